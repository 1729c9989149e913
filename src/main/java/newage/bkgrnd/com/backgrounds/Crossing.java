/*
 * Saves a full image to the public Download folder and opens the preview screen for a grid item.
 * download first looks for a file saved earlier; otherwise it fetches the image with a progress
 * dialog. It then asks the media scanner to index the file so gallery apps list it.
 * startPreviewActivity packs an image's key, creation time and likes into an intent and waits for
 * a result.
 */
package newage.bkgrnd.com.backgrounds;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.widget.Toast;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import common.utils.Log;
import common.utils.NetUtil;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;

public class Crossing {
	private static final String TAG = "Crossing";
	public static final ExecutorService THREAD_POOL = Executors.newCachedThreadPool();

	public static void download(final Activity activity, final String key) {
		File dir = new File(Config.DOWNLOAD_PATH);
		// Makes the folder if absent; if a plain file holds that name, the file is deleted and a
		// folder made in its place. mkdir creates only the last level of the path.
		if (!dir.exists()) {
			dir.mkdir();
		} else if (!dir.isDirectory()) {
			dir.delete();
			dir = new File(Config.DOWNLOAD_PATH);
			dir.mkdir();
		}
		final File file = new File(Config.DOWNLOAD_PATH + key + ".jpeg");
		// A file saved earlier is reused: it is only rescanned and the user is told where it is,
		// with no network call.
		if (file.exists()) {
			MediaScannerConnection.scanFile(activity, new String[] { file.getAbsolutePath() }, null,
					new MediaScannerConnection.OnScanCompletedListener() {

						@Override
						public void onScanCompleted(String path, Uri uri) {
						}
					});
			Toast.makeText(activity, activity.getString(R.string.saved_to) + " " + Config.DOWNLOAD_PATH, Toast.LENGTH_LONG).show();
			return;
		}
		final ProgressDialog pd = ProgressDialog.show(activity, activity.getString(R.string.downloading_high), activity.getString(R.string.please_wait));
		// The address joins the image base, a type segment from NetUtil and the key. The same
		// string is rebuilt in both callbacks to remove the entry from DOWNLOADING_SET.
		NetUtil.get(Config.URL_IMAGE + NetUtil.obtainDownloadType(activity) + key, new FileAsyncHttpResponseHandler(file) {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File failedFile) {
				Cache.DOWNLOADING_SET.remove(Config.URL_IMAGE + NetUtil.obtainDownloadType(activity) + key);
				// The partial file is deleted, so the next call downloads it again.
				failedFile.delete();
				pd.dismiss();
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				super.onProgress(bytesWritten, totalSize);
				// Multiplies before dividing to keep integer precision. 512000 of 2048000 bytes
				// gives 25. An unknown size shows none.
				if (totalSize <= 0) return;
				int progress = bytesWritten * 100 / totalSize;
				pd.setMessage(progress + "%");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				Log.i(TAG, "success file name:" + file.getAbsolutePath() + " statusCode:" + statusCode);
				Cache.DOWNLOADING_SET.remove(Config.URL_IMAGE + NetUtil.obtainDownloadType(activity) + key);
				// Scanning after the write lets the media store pick up the new file; the
				// completion callback does nothing.
				MediaScannerConnection.scanFile(activity, new String[] { file.getAbsolutePath() }, null,
						new MediaScannerConnection.OnScanCompletedListener() {

							@Override
							public void onScanCompleted(String path, Uri uri) {
							}
						});
				pd.dismiss();
				Toast.makeText(activity, activity.getString(R.string.saved_to) + " " + Config.DOWNLOAD_PATH, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Request code under which the preview screen returns its result.
	 */
	public static final int ACTIVITY_PREVIEW = 125;

	public static void startPreviewActivity(Activity activity, Img img) {
		Intent intent = new Intent(activity, PreviewActivity.class);
		intent.putExtra("dt", img.key);
		intent.putExtra("dt2", img.createTime);
		intent.putExtra("dt3", img.getLikes());
		activity.startActivityForResult(intent, Crossing.ACTIVITY_PREVIEW);
	}
}
