/*
 * Keeps a launch count and two answer flags in the private preferences file "appirater".
 * appLaunched is called once per launch: it raises the count and, once the count reaches
 * LAUNCHES_UNTIL_PROMPT and the caller allows it, shows a three-button dialog whose buttons write
 * back to the same file. Rate and No thanks end the prompting for good, and Later sets the count
 * back to zero.
 */
package common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import newage.bkgrnd.com.backgrounds.R;

/**
 * Rating prompt. It counts the app's launches and, at LAUNCHES_UNTIL_PROMPT, asks the user to
 * rate the app on its market page, unless the user has already rated it or said no.
 */
public class Appirater {
	public static final int LAUNCHES_UNTIL_PROMPT = 5;
	private static final String PREFERENCE = "appirater";
	private static final String LAUNCH_COUNT = "launch_count";
	private static final String RATED = "rated";
	private static final String DECLINED = "declined";

	private final Activity mActivity;
	private final SharedPreferences mPrefs;

	public Appirater(Activity activity) {
		mActivity = activity;
		mPrefs = activity.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
	}

	public void appLaunched(boolean canPrompt) {
		// Once either answer flag is set, the count stops growing and no dialog comes.
		if (mPrefs.getBoolean(RATED, false) || mPrefs.getBoolean(DECLINED, false)) {
			return;
		}
		// Example: a stored 4 becomes 5, which meets the threshold of 5.
		int launches = mPrefs.getInt(LAUNCH_COUNT, 0) + 1;
		mPrefs.edit().putInt(LAUNCH_COUNT, launches).apply();
		// With canPrompt false the count still rises, so the next launch that may prompt shows the
		// dialog at once. Closing the dialog without a button leaves the count as it is, so the
		// dialog comes again at the next launch.
		if (canPrompt && launches >= LAUNCHES_UNTIL_PROMPT) {
			showRateDialog();
		}
	}

	private void showRateDialog() {
		final String appName = mActivity.getString(R.string.app_name);
		new AlertDialog.Builder(mActivity)
				.setTitle(mActivity.getString(R.string.rate_title, appName))
				.setMessage(mActivity.getString(R.string.rate_message, appName))
				.setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The flag is set before the store page is opened, so it holds even when
						// no app can show the page.
						mPrefs.edit().putBoolean(RATED, true).apply();
						try {
							mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=" + mActivity.getPackageName())));
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
				})
				// Later counts the launches anew, so the prompt comes back after as many.
				.setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mPrefs.edit().putInt(LAUNCH_COUNT, 0).apply();
					}
				})
				.setNegativeButton(R.string.rate_no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mPrefs.edit().putBoolean(DECLINED, true).apply();
					}
				})
				.show();
	}
}
