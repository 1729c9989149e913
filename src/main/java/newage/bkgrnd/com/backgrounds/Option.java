/*
 * Holds app-wide settings as static fields and SharedPreferences values: the selected tab, the
 * saved view format, the daily auto-set switch and the user's liked images. Likes are stored in
 * three forms kept in step: likesSet for lookups, likesAll as a comma-joined string written to the
 * "likes" key of "root", and myLikesList, newest first. Each liked image's create time goes to the
 * "det" file under the image key. The likes are loaded lazily on the first count, add or lookup.
 */
package newage.bkgrnd.com.backgrounds;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.LinkedList;

public class Option {
	public static final int TAB_RECENT = 0;
	public static final int TAB_MOST_LIKES = 1;
	public static final int TAB_MY_LIKES = 2;
	/**
	 * Reset to TAB_RECENT by init, changed by the drawer through setTab.
	 */
	public static int mMyTab;

	public static final int VIEW_FORMAT_FULL_PAGE = 0;
	public static final int VIEW_FORMAT_GRID = 1;

	/**
	 * Null until the first initMyLikes call; after that it is never null again, even when no likes
	 * are stored.
	 */
	private static HashSet<String> likesSet;
	/**
	 * Stays null when no likes are stored, until the first addLike sets it.
	 */
	private static String likesAll;
	public static final LinkedList<Img> myLikesList
			= new LinkedList<Img>();

	public static boolean isAutoSetWallpaerEveryday(Context activity) {
		return activity.getSharedPreferences("root", Activity.MODE_MULTI_PROCESS).getBoolean("aswe", false);
	}

	public static void setAutoSetWallpaerEveryday(Context activity, boolean check) {
		activity.getSharedPreferences("root", Activity.MODE_MULTI_PROCESS)
				.edit().putBoolean("aswe", check).apply();
	}

	public static void init(Context activity) {
		mMyTab = TAB_RECENT;
	}

	public static int getTab() {
		return mMyTab;
	}

	public static void setTab(int tab) {
		mMyTab = tab;
	}

	private static void initMyLikes(Activity activity) {
		if (likesSet == null) {
			likesSet = new HashSet<String>();
		}

		if (likesAll == null) {
			String likesStr = activity.getSharedPreferences("root",
					Activity.MODE_MULTI_PROCESS).getString("likes", null);
			// With nothing stored, the set stays empty and the list unfilled, and later calls do
			// not load again because likesSet is no longer null.
			if (likesStr == null || likesStr.length() == 0)
				return;
			likesAll = likesStr;
			String likes[] = likesAll.split(",");
			int length = likes.length;

			SharedPreferences spf = activity.getSharedPreferences("det",
					Activity.MODE_MULTI_PROCESS);
			for (int i = 0; i < length; i++) {
				likesSet.add(likes[i]);
				myLikesList.add(new Img(activity, likes[i], -1, _getCreateTime(spf, likes[i])));
			}
		}
	}

	private static long _getCreateTime(SharedPreferences sharedPreferences, String key) {
		// A key with no stored time gets the current time.
		return sharedPreferences.getLong(key, System.currentTimeMillis());
	}

	public static int getMyLikesCount(Activity activity) {
		if (likesSet == null) {
			initMyLikes(activity);
		}
		return likesSet.size();
	}

	public static void addLike(Activity activity, Img img) {
		if (likesSet == null) {
			initMyLikes(activity);
		}
		// A key that is already liked makes add return false, so nothing is written twice.
		if(likesSet.add(img.key)) {
			SharedPreferences sharedPreferences = activity.getSharedPreferences("root", Activity.MODE_MULTI_PROCESS);

			if (likesAll == null) {
				likesAll = img.key;
			} else {
				// New keys are put at the front; likesAll "b,a" plus key "c" becomes "c,b,a", the
				// same order as myLikesList.
				likesAll = img.key + "," + likesAll;
			}

			myLikesList.add(0, img);
			sharedPreferences.edit().putString("likes", likesAll).apply();
			SharedPreferences detPreferences = activity.getSharedPreferences("det", Activity.MODE_MULTI_PROCESS);
			detPreferences.edit().putLong(img.key, img.createTime).apply();
		}
	}

	/**
	 * likesAll and likesSet must already be loaded by an earlier count, add or lookup call. For
	 * example, removing "b" from "c,b,a" gives ",c,b,a", then ",c,a", then "c,a".
	 */
	public static void removeLike(Context activity, String key) {
		// The last key has no comma after it, so it is removed bare. Any other key is removed
		// together with its following comma. Only a whole key matches, not a part of another.
		if (likesAll.equals(key) || likesAll.endsWith("," + key)) {
			likesAll = likesAll.substring(0, likesAll.length() - key.length());
		} else {
			likesAll = ("," + likesAll).replace("," + key + ",", ",").substring(1);
		}

		if (likesSet.remove(key)) {
			activity.getSharedPreferences("root", Activity.MODE_MULTI_PROCESS)
					.edit().putString("likes", likesAll).apply();
			int i=0;
			// Finds the first Img with that key by a linear scan; if none matches, i ends equal to
			// the size and nothing is removed.
			for(;i<myLikesList.size();i++){
				if(myLikesList.get(i).key.equals(key)) break;
			}
			if(i<myLikesList.size()) myLikesList.remove(i);
		}
	}

	public static boolean isMyLike(Activity activity, String key) {

		if (likesSet == null) {
			initMyLikes(activity);
		}
		return likesSet.contains(key);
	}

	public static void setViewFormat(Activity act, int format) {
		act.getSharedPreferences("root", Activity.MODE_MULTI_PROCESS)
				.edit().putInt("vF", format).apply();
	}

	public static int getViewFormat(Activity act) {
		return act.getSharedPreferences("root", Activity.MODE_MULTI_PROCESS)
				.getInt("vF", VIEW_FORMAT_FULL_PAGE);
	}
}
