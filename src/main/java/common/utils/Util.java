/*
 * Collects helpers the wallpaper app shares: cached screen and wallpaper sizes, color blending and
 * shading, file and directory handling, launcher shortcut creation, date labels, bar heights and a
 * preference flag. setWallpaper is the main flow. It applies a local file directly, or it
 * downloads the file through NetUtil.get behind a progress dialog and then hands it to
 * WallpaperManager. The two size arrays and Config.PATH_WALLPAPER are static state, filled on use
 * and shared by every caller. Preference writes go through apply, so they reach memory at once and
 * disk later.
 */
package common.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.palette.graphics.Palette;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;

import newage.bkgrnd.com.backgrounds.Cache;
import newage.bkgrnd.com.backgrounds.ChangeWallpaperActivity;
import newage.bkgrnd.com.backgrounds.Config;
import newage.bkgrnd.com.backgrounds.R;

import org.apache.http.Header;

public class Util {
    private static final String TAG = "Util";
    /**
     * Filled on the first call, from whichever Activity is passed, and never refreshed. Later
     * calls return the same array even after rotation or from another window.
     */
    private static int[] screenWidthHeight;
    /**
     * Cached like screenWidthHeight: the first Activity's desired wallpaper size is kept for the
     * rest of the process.
     */
    private static int[] wallpaperPreferedWidthHeight;

    /**
     * Indexed by Calendar.MONTH, which runs from 0 for January to 11.
     */
    private static final String[] MONTH_LIST = new String[]{"JAN",
            "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"
    };

    /**
     * Returns the shared cached array itself, so a caller that writes into it changes what every
     * later caller sees.
     */
    public static int[] getScreenWidthHeight(Activity activity) {
        if (screenWidthHeight == null) {
            screenWidthHeight = new int[2];
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenWidthHeight[0] = dm.widthPixels;
            screenWidthHeight[1] = dm.heightPixels;
        }
        return screenWidthHeight;
    }

    public static int[] getWallpaperPreferedWidthHeight(Activity activity) {
        if (wallpaperPreferedWidthHeight == null) {
            wallpaperPreferedWidthHeight = new int[2];
            WallpaperManager wmManager = WallpaperManager.getInstance(activity);
            wallpaperPreferedWidthHeight[0] = wmManager.getDesiredMinimumWidth();
            wallpaperPreferedWidthHeight[1] = wmManager.getDesiredMinimumHeight();
        }
        return wallpaperPreferedWidthHeight;
    }

    /**
     * Blends each color channel separately and forces alpha to fully opaque; the alpha of either
     * input is ignored.
     */
    private static int getColor(int fromColor, int toColor, float p) {
        int r = getColor(fromColor, toColor, 0xFF0000, p);
        int g = getColor(fromColor, toColor, 0x00FF00, p);
        int b = getColor(fromColor, toColor, 0x0000FF, p);

        return 0xff000000 | r | g | b;
    }

    /**
     * Blends the channel selected by mask of two colors, weighting the first by p.
     */
    private static int getColor(int fromColor, int toColor, int mask, float p) {
        // The final mask drops the fraction that multiplication spills into the lower channels.
        // Example: the red channel 0xFF0000 times 0.5 gives 0x7F8000, and masking leaves 0x7F0000.
        return ((int) ((fromColor & mask) * p + (toColor & mask) * (1 - p))) & mask;
    }

    /**
     * Creates one directory level only, because mkdir does not create parents. If a plain file
     * holds the path, it is deleted first so the directory can take its place. Any exception is
     * logged and swallowed, so callers cannot tell whether the directory exists.
     */
    public static void _createDirIfNecessary(String path) {
        try {
            File file = new File(path);
            if (!file.exists()) file.mkdir();
            else if(!file.isDirectory()){
                if(file.exists()) file.delete();
                file.mkdir();
            }
        } catch (Exception ex) {
            Log.e(TAG, "ERROR in _createDirIfNecessary!!!!!!");
        }
    }

    /**
     * Deletes depth first, so a directory is already empty when its own delete runs. A missing
     * path throws FileNotFoundException before anything is removed.
     */
    public static boolean deleteRecursive(File fileOrDirectory) throws FileNotFoundException {
        if (!fileOrDirectory.exists()) throw new FileNotFoundException(fileOrDirectory.getAbsolutePath());

        boolean ret = true;
        if (fileOrDirectory.isDirectory()){
            // deleteRecursive(child) is evaluated before ret, so every child is still tried after
            // an earlier one fails.
            for (File child : fileOrDirectory.listFiles())
                ret = deleteRecursive(child) && ret;
        }

        // If any child failed, ret is false, the short-circuit skips this delete, and the
        // directory stays in place.
        ret = ret && fileOrDirectory.delete();

        return ret;
    }

    /**
     * Uses the "shcut" key in the "root" preferences as a once-only flag. It returns false without
     * doing anything once the flag exists, and true after sending a request or after an exception,
     * since both set the flag. On API 26 and up, a launcher that cannot pin shortcuts gets false
     * with the flag unset, so the next call tries again.
     */
    public static boolean createShortcutOnDesktopIfNecessary(Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences("root", Context.MODE_MULTI_PROCESS);
        // check if has shcut in sharedpreferences
        if (sp.contains("shcut")) {
            return false;
        }

        try {
            Intent shortcutintent = new Intent();
            Intent i = new Intent(activity, ChangeWallpaperActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Before API 26 the legacy install-shortcut broadcast is used; from API 26 the
            // ShortcutManager pin request is used instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, i);
                shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(R.string.app_name_shortcut));
                shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(activity, R.mipmap.ic_launcher_change));
                // Asks the launcher not to add a second icon when one already exists.
                shortcutintent.putExtra("duplicate", false);
                shortcutintent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                activity.sendBroadcast(shortcutintent);
                // Save value into sharedpreference
                sp.edit().putBoolean("shcut", true).apply();
                return true;
            } else {
                ShortcutManager shortcutManager = (ShortcutManager) activity.getSystemService(Context.SHORTCUT_SERVICE);
                if (shortcutManager.isRequestPinShortcutSupported()) {
                    // The shortcut id is the fixed string "ID", so every request refers to the
                    // same shortcut.
                    ShortcutInfo.Builder builder = new ShortcutInfo.Builder(activity, "ID");
                    builder.setIcon(Icon.createWithResource(activity, R.mipmap.ic_launcher_change));
                    // The pinned shortcut's intent is given an action; ShortcutInfo rejects
                    // intents that have none.
                    i.setAction(Intent.ACTION_MAIN);
                    builder.setShortLabel(activity.getString(R.string.app_name_shortcut));
                    builder.setIntent(i);

                    ShortcutInfo info = builder.build();
                    // When the user accepts the pin, the launcher sends this broadcast to
                    // ShortcutReceiver with action "shortcut_created".
                    PendingIntent shortcutCallbackIntent = PendingIntent.getBroadcast(activity, 0,
                            new Intent(activity, ShortcutReceiver.class).setAction("shortcut_created"),
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    shortcutManager.requestPinShortcut(info, shortcutCallbackIntent.getIntentSender());
                    // Save value into sharedpreference
                    sp.edit().putBoolean("shcut", true).apply();
                    return true;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "ERROR in createShortcutOnDesktop", ex);
            // Save value into sharedpreference
            sp.edit().putBoolean("shcut", true).apply();
            return true;
        }

        return false;
    }

    /**
     * Formats the day of the month without padding, followed by the month abbreviation, in the
     * device's default time zone. A timestamp that falls on 5 March gives "5 MAR".
     */
    public static String parseDate(long date) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(date);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);

        StringBuilder sb = new StringBuilder();
        sb.append(day);
        sb.append(" ").append(MONTH_LIST[month]);

        return sb.toString();
    }

    /**
     * Runs Palette synchronously on the calling thread. If the dark vibrant swatch is missing,
     * getDarkVibrantColor returns defColor and the plain average color is used instead. The same
     * fallback happens when the swatch merely equals defColor.
     */
    public static int getPaletteColor(Bitmap bitmap, int defColor) {
        int darkVibrantColor = Palette.generate(bitmap).getDarkVibrantColor(defColor);
        if (darkVibrantColor == defColor)
            darkVibrantColor = getAverageColor(bitmap);
        return darkVibrantColor;
    }

    /**
     * Reads every pixel with getPixel and sums into longs, so large bitmaps cannot overflow the
     * totals. Each average rounds down: two pixels with red values 255 and 0 give 127. The result
     * is always opaque.
     */
    private static int getAverageColor(Bitmap bitmap) {
        long totalRed = 0;
        long totalGreen = 0;
        long totalBlue = 0;
        long count = 0;
        for (int i = 0; i < bitmap.getHeight(); i++){
            for (int j = 0; j < bitmap.getWidth(); j++){
                int pixel = bitmap.getPixel(j, i);
                count++;
                totalRed += Color.red(pixel);
                totalGreen += Color.green(pixel);
                totalBlue += Color.blue(pixel);
            }
        }

        int r = (int)(totalRed/count);
        int g = (int)(totalGreen/count);
        int b = (int)(totalBlue/count);

        return Color.rgb(r, g, b);
    }

    /**
     * A p of 1 returns fromColor, and a p of 0 returns toColor, both made opaque. With black and
     * white at 0.5, each channel becomes 0x7F, giving 0xFF7F7F7F.
     */
    public static int getTransitionColor(int fromColor, int toColor, float p) {
        int r = getColor(fromColor, toColor, 0xFF0000, p);
        int g = getColor(fromColor, toColor, 0x00FF00, p);
        int b = getColor(fromColor, toColor, 0x0000FF, p);

        return 0xff000000 | r | g | b;
    }

    /**
     * A positive percent moves each channel toward 255, and a negative one moves it toward 0, by
     * that fraction of the distance. Example: 0x808080 with 0.5 gives 128 + round(63.5) = 192 per
     * channel, which is 0xC0C0C0; with -0.5 it gives 0x404040. The result has no alpha byte, so
     * its top 8 bits are zero.
     */
    public static int shadeColor2(int color, float percent) {
        int t=percent<0? 0 :255;
        float p= percent <0? percent*-1 : percent;
        int R=color>>16&0x00FF;
        int G=color>>8&0x00FF;
        int B=color&0x0000FF;
        return (Math.round((t-R)*p)+R)*0x10000+(Math.round((t-G)*p)+G)*0x100+(Math.round((t-B)*p)+B);
    }

    /**
     * Applies the wallpaper saved as fileName. If that file is not yet on disk, it first downloads
     * the file for the device's wallpaper size behind a progress dialog. finishActivity closes the
     * activity after success. cancelable lets the user dismiss the dialog, which also deletes the
     * partial file.
     */
    public static void setWallpaper(final Activity activity, final String fileName, final boolean finishActivity, final boolean cancelable) {
        // From API 19 the shared Config.PATH_WALLPAPER is overwritten with the app's own external
        // pictures folder plus "/wp/"; on older versions it keeps its existing value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            Config.PATH_WALLPAPER = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/wp/";
        final File wpFile = new File(Config.PATH_WALLPAPER, fileName);
        if (!wpFile.exists()) {
            try{
                // Creates the empty target file that the download writes into; the download below
                // starts only if this leaves a regular file at the path.
                wpFile.createNewFile();
            } catch (Exception ex){
                ex.printStackTrace();
            }
            final ProgressDialog pd = ProgressDialog.show(activity, activity.getString(R.string.downloading_high),
                    activity.getString(R.string.please_wait));
            pd.setCanceledOnTouchOutside(false);
            // Back on ChangeWallpaperActivity closes that activity. The listener returns false, so
            // the dialog still handles the key itself.
            pd.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK){
                        if (activity instanceof ChangeWallpaperActivity) activity.finish();
                    }
                    return false;
                }
            });
            if (cancelable){
                pd.setCancelable(true);
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Removing the placeholder file means the next call sees no file and
                        // starts the download again instead of applying an empty file.
                        if (wpFile.exists())
                            wpFile.delete();
                    }
                });
            }
            if (wpFile.isFile()){
                // The URL is URL_IMAGE, then the download size bucket, then fileName. The
                // callbacks rebuild this exact string to remove it from Cache.DOWNLOADING_SET.
                NetUtil.get(Config.URL_IMAGE + NetUtil.obtainDownloadType(activity) + fileName,
                        new FileAsyncHttpResponseHandler(wpFile) {
                    @Override
                    public void onFailure(int statusCode,
                                          Header[] headers, Throwable throwable, File file) {
                        // Releases the URL so that a later NetUtil.get for it is not skipped.
                        Cache.DOWNLOADING_SET.remove(Config.URL_IMAGE
                                + NetUtil.obtainDownloadType(activity) + fileName);
                        // The partial file is deleted, so the next call downloads it again.
                        file.delete();
                        pd.dismiss();
                    }

                    @Override
                    public void onProgress(int bytesWritten, int totalSize) {
                        super.onProgress(bytesWritten, totalSize);
                        // For example, 512 of 2048 bytes shows "25%". An unknown size shows none.
                        if (totalSize > 0) pd.setMessage((100 * bytesWritten / totalSize) + "%");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File file) {
                        try {
                            // Released before applying, so a retry is possible even if setting the
                            // wallpaper then throws.
                            Cache.DOWNLOADING_SET.remove(Config.URL_IMAGE + NetUtil.obtainDownloadType(activity) + fileName);

                            WallpaperManager manager = WallpaperManager.getInstance(activity);
                            // try-with-resources closes the file stream after setStream, even if
                            // setStream throws.
                            try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
                                manager.setStream(in);
                            }

                            pd.dismiss();
                            // Show message
                            Toast.makeText(activity, R.string.set_wallpaper_done , Toast.LENGTH_SHORT).show();

                            if (finishActivity){
                                // finish
                                activity.finish();
                            }
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                            // The dialog is dismissed on failure too, so the screen is not
                            // blocked.
                            pd.dismiss();
                        }
                    }
                });
            }
        } else {
            // The file is already on disk, so it is applied at once with no dialog or download.
            try{
                WallpaperManager manager = WallpaperManager.getInstance(activity);
                try (InputStream in = new BufferedInputStream(new FileInputStream(wpFile))) {
                    manager.setStream(in);
                }

                // Show message
                Toast.makeText(activity, R.string.set_wallpaper_done, Toast.LENGTH_SHORT).show();

                if (finishActivity){
                    // finish
                    activity.finish();
                }
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Converts dp to pixels and rounds half up: 3 dp at density 1.5 is 4.5, plus 0.5 gives 5.
     */
    public static int getPixelsByDpi(Context context, int dpi) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpi * scale + 0.5f);
    }

    public static int getActionBarHeight(Context context) {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        // When the theme does not define actionBarSize, the method returns 0.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's "status_bar_height" dimension by name; if no such resource
        // exists, the id is 0 and the method returns 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static boolean hasShownPeriodicNotification(Context context) {
        SharedPreferences sp = context.getSharedPreferences("periodnotif", Context.MODE_PRIVATE);
        // Defaults to false when the flag has never been written.
        return sp.getBoolean("has_shown", false);
    }

    public static void setShownPeriodicNotification(Context context, boolean shown) {
        SharedPreferences sp = context.getSharedPreferences("periodnotif", Context.MODE_PRIVATE);
        _commit(sp.edit().putBoolean("has_shown", shown));
    }

    public static void _commit(SharedPreferences.Editor editor) {
        // apply updates the in-memory preferences immediately and writes to disk in the
        // background, without returning whether the write succeeded.
        editor.apply();
    }
}
