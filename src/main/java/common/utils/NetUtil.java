/*
 * Builds and sends the app's HTTP requests to the wallpaper server through one shared
 * AsyncHttpClient, which a static block configures once. The list and random requests first pick a
 * size bucket from the screen width with obtainType, which caches its answer in the static type
 * field. _getScreenType then turns that bucket into the digit sent as the st parameter. get()
 * checks Cache.DOWNLOADING_SET so that a URL already in that set is not requested again, and
 * whoever starts a download must remove the URL when it ends. Each response goes to the caller's
 * handler; if building a request throws, the error is only printed and the handler is never
 * called.
 */
package common.utils;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import newage.bkgrnd.com.backgrounds.Cache;
import newage.bkgrnd.com.backgrounds.Config;
import newage.bkgrnd.com.backgrounds.Data;

public class NetUtil {
    private static final String TAG = "NetUtil";

    /**
     * Path segments naming each image size bucket; _getScreenType compares against these exact
     * strings to choose the st digit.
     */
    public static final String TYPE_240 = "240_240/",
            TYPE_480 = "480_480/",
            TYPE_720 = "720_720/",
            TYPE_1080 = "1080_1080/",
            TYPE_1920 = "1920_1920/";

    public static final AsyncHttpClient client = new AsyncHttpClient();
    static {
        // Follows redirects, allows up to 120 connections at once, and retries a failed request up
        // to 2 times with a 20000 ms timeout.
        client.setEnableRedirects(true);
        client.setMaxConnections(120);
        client.setMaxRetriesAndTimeout(2, 20000);
        // Every request from this shared client carries the same basic-auth user and password.
        client.setBasicAuth("Background", "YOUR_PASSWORD");
    }

    public static void get(String url, FileAsyncHttpResponseHandler handler) {
        // The URL is recorded only after the request starts, and nothing here removes it. The
        // caller's handler must remove it when the request finishes, or every later call for that
        // URL does nothing.
        if (!Cache.DOWNLOADING_SET.contains(url)) {
            client.get(url, handler);
            Cache.DOWNLOADING_SET.add(url);
        }
    }

    public static void getRecentImgList(Activity activity, JsonHttpResponseHandler handler) {
        try {
            obtainType(activity);

            StringBuilder sb = new StringBuilder();
            sb.append(Config.URL)
                    .append("fetch_bg?dt=0&st=")
                    // 0 for 240_240, 1 for 480_480, 2 for 720_720, 3 for 1080_1080, 4 for 1920_1920
                    .append(_getScreenType(activity));
            // last timestamp
            if (sLastRecentTS != 0) sb.append("&ts=").append(sLastRecentTS);
            Log.i(TAG, "sb to string(last recent):" + sb.toString());

            client.get(sb.toString(), handler);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void getMostLikesImgList(Activity activity, JsonHttpResponseHandler handler) {
        try {
            obtainType(activity);

            StringBuilder sb = new StringBuilder();
            sb.append(Config.URL)
                    .append("mostlike?dt=0&st=")
                    // 0 for 240_240, 1 for 480_480, 2 for 720_720, 3 for 1080_1080, 4 for 1920_1920
                    .append(_getScreenType(activity));
            // number of items already loaded
            int offset = Data.getInstance().mostLikeList.size();
            // With 20 items already loaded, the query gains "&of=20". An empty list sends no
            // offset, so the first page is requested.
            if (offset > 0) sb.append("&of=").append(offset);
            Log.i(TAG, "sb to string(most like):" + sb.toString());

            client.get(sb.toString(), handler);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * While this stays 0, no ts parameter is sent, so getRecentImgList asks for the newest items
     * with no starting point.
     */
    public static long sLastRecentTS = 0L;
    /**
     * Cached bucket from obtainType; once set by the first Activity it is never recomputed, even
     * if a later window has a different width.
     */
    public static String type;
    public static String obtainType(Activity activity) {
        if (type == null) {
            int[] wh = Util.getScreenWidthHeight(activity);
            // Only half the width is compared. A 1080 px wide screen gives 540 and the 480 bucket,
            // 1440 gives 720 and the 720 bucket, and 2160 gives 1080 and the 1080 bucket.
            int halfScreen = wh[0] / 2;
            // Because the branches are tested in order, the effective ranges are up to 300, 301 to
            // 640, 641 to 919, 920 to 1379, and 1380 upward.
            if (halfScreen <= 300) {
                // 240*240
                type = TYPE_240;
            } else if(halfScreen <= 640){
                // 480*480
                type = TYPE_480;
            } else if (Math.abs(halfScreen - 720) < 200){
                // 720_720
                type = TYPE_720;
            } else if (Math.abs(halfScreen - 1080) < 300) {
                // 1080_1080
                type = TYPE_1080;
            } else {
                type = TYPE_1920;
            }
        }

        return type;
    }

    /**
     * Picks the download bucket from the larger of the wallpaper manager's desired minimum width
     * and height. The upper bounds are 640, 919 and 1379, so it never returns TYPE_240. The result
     * is not cached, and Util.setWallpaper calls it again in its callbacks to rebuild the same URL
     * key. Example: a desired size of 2160 by 1920 gives 2160, and therefore TYPE_1920.
     */
    public static String obtainDownloadType(Activity activity) {
        WallpaperManager wm = WallpaperManager.getInstance(activity);
        int maxSize = Math.max(wm.getDesiredMinimumWidth(), wm.getDesiredMinimumHeight());
        String type = "";
        //480*480
        if(maxSize <= 640){
            type = TYPE_480;
        } else if (Math.abs(maxSize - 720) < 200){
            // 720_720
            type = TYPE_720;
        } else if (Math.abs(maxSize - 1080) < 300) {
            // 1080_1080
            type = TYPE_1080;
        } else {
            // 1920_1920
            type = TYPE_1920;
        }

        return type;
    }

    /**
     * Sends the same screen-type parameter as the list requests, but with no timestamp or offset.
     */
    public static void obtainRandomWallpaper(Activity activity, JsonHttpResponseHandler handler) {
        try {
            obtainType(activity);

            StringBuilder sb = new StringBuilder();
            sb.append(Config.URL)
                    .append("random?dt=0&st=")
                    // 0 for 240_240, 1 for 480_480, 2 for 720_720, 3 for 1080_1080, 4 for 1920_1920
                    .append(_getScreenType(activity));

            client.get(sb.toString(), handler);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The id is appended as given, and no screen type is sent.
     */
    public static void like(Activity activity, String id, JsonHttpResponseHandler handler) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(Config.URL)
                    .append("like?dt=0&d=")
                    .append(id);

            client.get(sb.toString(), handler);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps the cached bucket to the st digit, for example TYPE_720 to "2". The "0" default remains
     * only if type matches none of the five constants.
     */
    private static String _getScreenType(Activity activity) {
        String type = obtainType(activity);

        String screenType = "0";
        switch (type) {
            case TYPE_240:
                screenType = "0";
                break;
            case TYPE_480:
                screenType = "1";
                break;
            case TYPE_720:
                screenType = "2";
                break;
            case TYPE_1080:
                screenType = "3";
                break;
            case TYPE_1920:
                screenType = "4";
                break;
        }

        return screenType;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as
        // unavailable.
        return info != null && info.isConnected();
    }
}
