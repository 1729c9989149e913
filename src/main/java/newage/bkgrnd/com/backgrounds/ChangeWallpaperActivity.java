package newage.bkgrnd.com.backgrounds;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.loopj.android.http.JsonHttpResponseHandler;

import common.utils.Log;
import common.utils.NetUtil;
import common.utils.Util;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches one random wallpaper when created and applies it through Util.setWallpaper.
 */
public class ChangeWallpaperActivity extends Activity {
	private static final String TAG = "ChangWpAct";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both directories are created before the request starts, so they exist when the response
		// is handled.
		Util._createDirIfNecessary(Config.FILE_DIR);
		Util._createDirIfNecessary(Config.PATH_CACHE);
		NetUtil.obtainRandomWallpaper(this, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// Field "d" holds a JSON array encoded as a string. Only the first element's
					// "i" is used, as the wallpaper key.
					JSONArray array = new JSONArray(response.getString("d"));
					JSONObject object = array.getJSONObject(0);
					String key = object.getString("i");
					Log.i(TAG, "key:" + key);
					Util.setWallpaper(ChangeWallpaperActivity.this, key, true, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
				super.onFailure(statusCode, headers, e, response);
			}
		});
	}

	@Override
	public void onBackPressed() {
		Log.i(TAG, "back down");
		this.finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_change_wallpaper, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends the whole process once this activity is destroyed, so static state such as Cache
		// and Data goes with it.
		System.exit(0);
	}
}
