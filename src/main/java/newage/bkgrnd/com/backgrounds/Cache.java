/*
 * Holds process-wide image state: a bitmap memory cache sized to a quarter of the maximum heap,
 * plus shared sets of liked keys and keys being downloaded. Every member is static, so all callers
 * share one copy.
 */
package newage.bkgrnd.com.backgrounds;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.HashSet;

public class Cache {
	private static final LruCache<String, Bitmap> mMemoryCache;
	public static final HashSet<String> LIKED_SET = new HashSet<String>();
	public static final HashSet<String> DOWNLOADING_SET = new HashSet<String>();
	static {
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		 final int cacheSize = maxMemory / 4;
		 mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			    @Override
			    protected int sizeOf(String key, Bitmap bitmap) {
			        // Sizes are counted in kilobytes to match the capacity unit: a bitmap with
			        // 4096 row bytes and 1000 rows counts as 4000.
			        return bitmap.getRowBytes() * bitmap.getHeight() >> 10;
			    }

		};
	}
	
	public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
	    // An existing entry is kept rather than replaced, and a null bitmap is ignored.
	    if (getBitmapFromMemCache(key) == null && bitmap != null) {
	        mMemoryCache.put(key, bitmap);
	    }
	}

	public static Bitmap getBitmapFromMemCache(String key) {
	    return mMemoryCache.get(key);
	}
	
	public static void removeBitmapFromMemCache(String key) {
		mMemoryCache.remove(key);
	}
}
