/*
 * Holds shared settings: the preference name, server base addresses for two modes, and folders on
 * external storage for files, cache, wallpapers and downloads.
 */
package newage.bkgrnd.com.backgrounds;

import android.os.Environment;

public class Config {
	public static final boolean DEBUG = false;
	public static final String PREFERENCE = "root";
	public static final String URLForApp = "http://api.wallpapers.example/";
	public static final String URLForInstant = "https://api.wallpapers.example/";
	public static final String URL_ICONForInstant = "https://icons.wallpapers.example/";
	public static String URL_IMAGE = "http://images.wallpapers.example/";
	public static final String URL_IMAGEForApp = "http://images.wallpapers.example/";
	public static final String URL_IMAGEForInstant = "https://images.wallpapers.example/";
	/**
	 * Ends with a slash, so the cache and wallpaper paths below append their names directly.
	 */
	public static final String FILE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Bkgrnds/";
	public static String PATH_CACHE = FILE_DIR + "cache/";
	public static String PATH_WALLPAPER = FILE_DIR + "wp/";
	/**
	 * Starts as the app address; being non-final, it and the other non-final fields can be
	 * reassigned at runtime.
	 */
	public static String URL = URLForApp;
	public static String URL_ICON = "http://icons.wallpapers.example/";
	public static String DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/";
	public static boolean showApp = false;

}
