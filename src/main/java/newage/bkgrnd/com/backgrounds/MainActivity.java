/*
 * Shows a browsable wallpaper feed that can be viewed either as a two-column grid or as a vertical
 * full-page pager, with a side drawer that switches between the recent, most liked and my likes
 * lists. onCreate sets storage paths and schedules PeriodicWork, then _initView builds the views
 * and fetches the first recent page. Both views read the same lists held by Data, and the two JSON
 * handlers append to those lists and refresh both adapters. The mMoreRecentLoading and
 * mMostLikeLoading flags are set before each request and cleared by the handlers, so scrolling
 * never starts a second request for a list while one is running.
 */
package newage.bkgrnd.com.backgrounds;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.android.instantapps.InstantApps;
import com.loopj.android.http.JsonHttpResponseHandler;

import common.utils.Appirater;
import common.utils.Log;
import common.utils.NetUtil;
import common.utils.Util;

import java.io.File;
import java.util.concurrent.TimeUnit;

import me.leolin.shortcutbadger.ShortcutBadger;

import welbevex.VerticalViewPager;
import welbevex.VerticalViewPagerAdapter;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
{
	private static final String TAG = "MainAct";

	/**
	 * Keeps the drawer title and the current list title, swapped in and out by DemoDrawerListener
	 * as the drawer opens and closes.
	 */
	private ActionBarHelper mActionBar;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private ListView mDrawer;
	/**
	 * Drawer labels; indices 0 to 2 match the Option tab numbers, and index 3 opens
	 * PreviewActivity instead of a tab.
	 */
	private String[] TITLES;

	private VerticalViewPager mVerticalViewPager;
	private VerticalViewPagerAdapter mPagerAdapter;
	private Menu mMenu;
	private Animation mFadeOutAnim;
	private Animation mFadeInAnim;

	private RecyclerView mListView;
	private GridAdapter mListAdapter;

	/**
	 * True from when a recent-list request is sent until its handler runs; the scroll listener
	 * skips new requests while it is set.
	 */
	private boolean mMoreRecentLoading = false;
	private boolean mMostLikeLoading = false;

	private PeriodicWorkRequest mPeriodicWorkRequest;

	/**
	 * Appends each entry of the "d" array to Data's recentList as an Img built from its "i", "l"
	 * and "c" fields, then refreshes both the grid and the pager.
	 */
	private JsonHttpResponseHandler mRecentHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			try {
				Log.i(TAG, "get list succeed:" + response.toString());
				JSONArray jsonArray = response.getJSONArray("d");
				int len = jsonArray.length();
				long createTime;
				for (int i = 0; i < len; i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					createTime = obj.getLong("c");
					Img img = new Img(MainActivity.this,
							obj.getString("i"), obj.getInt("l"), createTime);
					Data.getInstance().recentList.add(img);
					// Stores the "c" value of the final entry in NetUtil.sLastRecentTS; an empty
					// "d" array leaves it unchanged.
					if (i == len - 1) // last one
						NetUtil.sLastRecentTS = createTime;
				}

				mListAdapter.notifyDataSetChanged();
				mPagerAdapter.notifyDataSetChanged();
				mMoreRecentLoading = false;
				// A missing "vn" field counts as 0, so showApp is then false.
				Config.showApp = response.optInt("vn", 0) > 16;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			Log.e(TAG, "get list failed:" + responseString);
			mMoreRecentLoading = false;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			mMoreRecentLoading = false;
		}
	};

	/**
	 * Same as mRecentHandler but fills mostLikeList and does not touch NetUtil.sLastRecentTS.
	 */
	private JsonHttpResponseHandler mMostLikeHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			try {
				Log.i(TAG, "get most liked succeed:" + response.toString());
				JSONArray jsonArray = response.getJSONArray("d");
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					Img img = new Img(MainActivity.this,
							obj.getString("i"), obj.getInt("l"), obj.getLong("c"));
					Data.getInstance().mostLikeList.add(img);
				}

				mListAdapter.notifyDataSetChanged();
				mPagerAdapter.notifyDataSetChanged();
				mMostLikeLoading = false;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			Log.e(TAG, "get list failed:" + responseString);
			mMostLikeLoading = false;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			mMostLikeLoading = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Instant apps read from different base URLs than the installed app.
		if(InstantApps.isInstantApp(this)){
            Config.URL = "https://bg.example/";
			Config.URL_IMAGE = "https://img.example/";
			Config.URL_ICON = "https://icon.example/";
		}
		// From API 19 on, paths are built from app-specific storage, internal for instant apps and
		// external otherwise; below 19 the preset Config paths are created as they are.
		if (Build.VERSION.SDK_INT >= 19) {
            if(InstantApps.isInstantApp(this)) {
				Config.PATH_WALLPAPER = getFilesDir().getAbsolutePath()
						+ "/wp/";
				Config.PATH_CACHE = getFilesDir().getAbsolutePath()
						+ "/cache";
				Config.DOWNLOAD_PATH = getFilesDir().getAbsolutePath()
						+ "/Download/";
			}else {
				Config.PATH_WALLPAPER = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()
						+ "/wp/";
				Config.PATH_CACHE = getExternalCacheDir().getAbsolutePath()
						+ "/cache";
				Config.DOWNLOAD_PATH = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()
						+ "/Download/";
			}
			Util._createDirIfNecessary(Config.PATH_WALLPAPER);
			Util._createDirIfNecessary(Config.DOWNLOAD_PATH);
		} else {
			Util._createDirIfNecessary(Config.FILE_DIR);
			Util._createDirIfNecessary(Config.PATH_CACHE);
			Util._createDirIfNecessary(Config.PATH_WALLPAPER);
		}

		// Resets the selected tab to recent on every create.
		Option.init(this);
		TITLES = new String[] {getString(R.string.most_recent), getString(R.string.most_like),
				getString(R.string.my_likes), getString(R.string.plugin_tab_lucky)};

		// When this returns true the tutorial screen is started on top of this activity.
		boolean show = Util.createShortcutOnDesktopIfNecessary(this);
		if (show) {
			startActivity(new Intent(this, TutorActivity.class));
		}
		
		try {
			new Appirater(this).appLaunched(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes the new-wallpaper reminder that PeriodicWork posts under the same id 15211, once
		// the app has been opened.
		notificationManager.cancel(15211);

		// 15 minutes is the shortest interval WorkManager accepts for periodic work.
		mPeriodicWorkRequest =
				new PeriodicWorkRequest.Builder(PeriodicWork.class, 15L, TimeUnit.MINUTES)
						.addTag("periodicWorkRequest")
						.build();
		// KEEP leaves an already scheduled "PeriodicWork" in place, so a relaunch does not restart
		// its timer.
		WorkManager.getInstance(this).enqueueUniquePeriodicWork("PeriodicWork", ExistingPeriodicWorkPolicy.KEEP,mPeriodicWorkRequest);
		_initView();
	}

	private void cancelPeriodicWork(){
		// Uses the request built in onCreate, so this must run after onCreate.
		WorkManager.getInstance(this).cancelWorkById(mPeriodicWorkRequest.getId());
	}

	private void _initView() {
		setContentView(R.layout.activity_main);

		getSupportActionBar().setTitle(R.string.most_recent);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));

		SharedPreferences prefs = getSharedPreferences("root", Activity.MODE_PRIVATE);
		prefs.edit().putBoolean("Tutor", true).apply();

		mDrawerLayout = findViewById(R.id.drawer_layout);
		mDrawer = findViewById(R.id.start_drawer);
		mListView = findViewById(R.id.content);

		// Six columns with every item spanning three gives two items per row; for example items 0
		// and 1 share row one and item 2 starts row two.
		final GridLayoutManager layoutManager = new GridLayoutManager(this, 6);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				return 3;
			}
		});
		mListView.setLayoutManager(layoutManager);
		mListAdapter = new GridAdapter(this);
		mListView.setAdapter(mListAdapter);
		mListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// Loads the next page when the last item is visible and no request for that tab is
				// running; with 20 items, a last visible position of 19 meets 19 >= 20 - 1 and
				// triggers a fetch. The my likes tab has no case, so it never pages.
				switch (Option.getTab()) {
				case Option.TAB_RECENT:
					if (layoutManager.findLastVisibleItemPosition() >= mListAdapter.getItemCount() - 1
							&& !mMoreRecentLoading) {
						mMoreRecentLoading = true;
						NetUtil.getRecentImgList(MainActivity.this, mRecentHandler);
					}
					break;
				case Option.TAB_MOST_LIKES:
					if (layoutManager.findLastVisibleItemPosition() >= mListAdapter.getItemCount() - 1
							&& !mMostLikeLoading) {
						mMostLikeLoading = true;
						NetUtil.getMostLikesImgList(MainActivity.this, mMostLikeHandler);
					}
					break;
				}
			}
		});

		mVerticalViewPager = findViewById(R.id.vp);
		// The pager adapter is given the drawer list as well as the pager.
		mPagerAdapter = new VerticalViewPagerAdapter(this, mVerticalViewPager, mDrawer);
		mVerticalViewPager.setAdapter(mPagerAdapter);

		mDrawerLayout.setDrawerListener(new DemoDrawerListener());
		mDrawerLayout.setDrawerTitle(Gravity.START, getString(R.string.app_name));
		mDrawer.setAdapter(new DrawerAdapter(this, TITLES));
		mDrawer.setOnItemClickListener(new DrawerItemClickListener());

		// Must run after setContentView, because ActionBarHelper reads the support action bar in
		// its constructor.
		mActionBar = createActionBarHelper();
		mActionBar.init();

		mDrawerToggle = new ActionBarDrawerToggle(
				this, mDrawerLayout, R.string.app_name, R.string.app_name);

		Log.i(TAG, " judge network");
		if (NetUtil.isNetworkAvailable(this)) {
			// Data keeps its lists across activity instances, so an already filled recent list is
			// not fetched again.
			if (Data.getInstance().recentList.size() == 0) {
				Log.i(TAG, "init recentList  ");
				mMoreRecentLoading = true;
				NetUtil.getRecentImgList(this, mRecentHandler);
				Log.i(TAG, " init recentList finished ");
			}
		} else {
			// Without a network the dialog cannot be dismissed except by OK, which closes the
			// activity.
			new AlertDialog.Builder(this).setMessage(R.string.error_network_not_available).
					setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setCancelable(false).create().show();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		if (mDrawerToggle != null)
			mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggls
		if (mDrawerToggle != null)
			mDrawerToggle.onConfigurationChanged(newConfig);
	}

	private ActionBarHelper createActionBarHelper() {
		return new ActionBarHelper();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		mMenu = menu;

		// Full page needs no change; a saved grid format runs the same flip as the menu button,
		// without animation, so the shown view follows the saved choice.
		switch(Option.getViewFormat(this)) {
		case Option.VIEW_FORMAT_FULL_PAGE:
			break;
		case Option.VIEW_FORMAT_GRID:
			toggleViewFormat(false);
			break;
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home/up action should open or close the drawer.
		// ActionBarDrawerToggle will take care of this.
		if (mDrawerToggle.onOptionsItemSelected(item))
			return true;

		switch (item.getItemId()) {
		case R.id.action_format:
			toggleViewFormat(true);
			return true;
		case android.R.id.home:	// like home button
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Flips between grid and pager based on which one is visible now, and saves the new format.
	 * mMenu must already be set, so this is only valid after onCreateOptionsMenu.
	 */
	private void toggleViewFormat(boolean animate) {
		MenuItem item = mMenu.findItem(R.id.action_format);

		// The fade animations are loaded once, on the first animated flip, and then reused.
		if (animate) {
			if (mFadeOutAnim == null)
				mFadeOutAnim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
			if (mFadeInAnim == null)
				mFadeInAnim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		}

		if (mListView.getVisibility() == View.VISIBLE) {
			mListView.setVisibility(View.GONE);
			if (animate) mListView.startAnimation(mFadeOutAnim);

			// The menu icon and title name the format that the next press switches to, not the
			// current one.
			item.setIcon(R.mipmap.action_page);
			item.setTitle(R.string.format_grid);

			mVerticalViewPager.setVisibility(View.VISIBLE);
			if (animate) mVerticalViewPager.startAnimation(mFadeInAnim);

			((TextView) findViewById(R.id.tv_back_set)).setText(R.string.set_wallpaper);
			Option.setViewFormat(this, Option.VIEW_FORMAT_FULL_PAGE);
		} else {
			mVerticalViewPager.setVisibility(View.GONE);
			((TextView) findViewById(R.id.tv_back_set)).setText("");
			if (animate) mVerticalViewPager.startAnimation(mFadeOutAnim);

			item.setIcon(R.mipmap.action_grid);
			item.setTitle(R.string.format_page);

			mListView.setVisibility(View.VISIBLE);
			if (animate) mListView.startAnimation(mFadeInAnim);
			Option.setViewFormat(this, Option.VIEW_FORMAT_GRID);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (ShortcutBadger.isBadgeCounterSupported(getApplicationContext())) {
			try {
				// Clears the launcher badge that PeriodicWork sets to 1; any failure from the
				// badge library is ignored.
				ShortcutBadger.applyCount(this, 0);
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			// Below API 19 the cache lives in the preset Config.PATH_CACHE, which is removed on
			// exit; from 19 on it is left in place.
			if (Build.VERSION.SDK_INT < 19) {
				Util.deleteRecursive(new File(Config.PATH_CACHE));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Forwards every drawer event to the toggle so the home icon follows the drawer, and swaps the
	 * action bar title on open and close.
	 */
	private class DemoDrawerListener implements DrawerLayout.DrawerListener {
		@Override
		public void onDrawerOpened(View drawerView) {
			mDrawerToggle.onDrawerOpened(drawerView);
			mActionBar.onDrawerOpened();
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			mDrawerToggle.onDrawerClosed(drawerView);
			mActionBar.onDrawerClosed();
		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			mDrawerToggle.onDrawerSlide(drawerView, slideOffset);
		}

		@Override
		public void onDrawerStateChanged(int newState) {
			mDrawerToggle.onDrawerStateChanged(newState);
		}
	}

	/**
	 * Like {@link android.app.ActionBar}, but delegates to the concrete action bar.
	 */
	private class ActionBarHelper {
		private final ActionBar mActionBar;
		private CharSequence mDrawerTitle;
		private CharSequence mTitle;

		/**
		 * Reads the support action bar, so it requires setContentView to have run first.
		 */
		ActionBarHelper() {
			mActionBar = getSupportActionBar();
		}

		public void init() {
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setDisplayShowHomeEnabled(false);
			int color = Color.parseColor("#000000");
			ColorDrawable colorDrawable = new ColorDrawable(color);
			mActionBar.setBackgroundDrawable(colorDrawable);
			// Both titles start as the activity title until a drawer row sets mTitle.
			mTitle = mDrawerTitle = getTitle();
		}

		/**
		 * When the drawer is closed we restore the action bar state reflecting the specific content
		 * in view.
		 */
		public void onDrawerClosed() {
			mActionBar.setTitle(mTitle);
		}

		/**
		 * When the drawer is open we set the action bar to a generic title. The action bar should only
		 * contain data relevant at the top level of the nav heirarchy represented by the drawer,
		 * as the rest of your content will be dimmed down an non-interactive.
		 */
		public void onDrawerOpened() {
			mActionBar.setTitle(mDrawerTitle);
		}

		public void setTitle(CharSequence title) {
			// Only stores the title; it appears when onDrawerClosed runs, which follows from the
			// closeDrawer call after each row click.
			mTitle = title;

		}
	}

	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Rows 0 to 2 are tabs; tapping the tab that is already selected only sets the title
			// again and closes the drawer.
			if (position < 3) {
				mActionBar.setTitle(TITLES[position]);
				if (Option.getTab() != position) {
					Option.setTab(position);

					mListAdapter.notifyDataSetChanged();
					// The pager is given a new adapter instead of a refresh, so it starts from the
					// new tab's first item.
					mVerticalViewPager.removeAllViewsInLayout();
					mPagerAdapter = new VerticalViewPagerAdapter(MainActivity.this, mVerticalViewPager, mDrawer);
					mVerticalViewPager.setAdapter(mPagerAdapter);

					// Most liked is fetched lazily, only the first time its tab is opened while
					// its list is empty.
					if (position == Option.TAB_MOST_LIKES &&
							Data.getInstance().mostLikeList.size() == 0) {
						mMostLikeLoading = true;
						NetUtil.getMostLikesImgList(MainActivity.this, mMostLikeHandler);
					}
				}
			} else if (position == 3) {
				Intent intent = new Intent(MainActivity.this, PreviewActivity.class);
				startActivity(intent);
			}
			mDrawerLayout.closeDrawer(mDrawer);
		}
	}
}
