/*
 * Shows one wallpaper full-screen with download, set-as-wallpaper and like controls, over a
 * three-page pager whose scrolling shifts the background image and moves a page indicator. The
 * wallpaper comes either from intent extras or, when those are absent, from a random-wallpaper
 * request shown behind a progress dialog. Both paths build mImg and then call _refreshView, which
 * the later handlers rely on. A like tap updates the shown count, the stored likes, the matching
 * entries in the shared Data lists and, at most once per key as tracked in Cache.LIKED_SET, the
 * server. A row of link images opens store pages, and a background thread fades that row in after
 * two seconds.
 */
package newage.bkgrnd.com.backgrounds;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.instantapps.InstantApps;
import com.loopj.android.http.JsonHttpResponseHandler;

import common.customview.MyBackgroundDrawable;
import common.customview.PagerIndicatorWaterView;
import common.utils.Log;
import common.utils.NetUtil;
import common.utils.Util;

import welbevex.BackgroundOffsetImageView;
import welbevex.MyViewHolder;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is the one click listener for the action buttons, the like counter and the six link
 * images, and onClick tells them apart by view id.
 */
public class PreviewActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "PreviewActivity";

    /**
     * Stays null until one of the two loading paths in onCreate sets it; _refreshView and onClick
     * read mImg.key without a null check, so they must not run before that.
     */
    private Img mImg;
    /**
     * Lets the inner Runnable load the fade-in animation, since inside it `this` refers to the
     * Runnable rather than the activity.
     */
    private final Context mContext = this;
    private PagerAdapter mPagerAdapter;
    /**
     * Handed to the install prompt when the download or set-wallpaper button is tapped while
     * running as an instant app.
     */
    private Intent postInstallIntent = new Intent(Intent.ACTION_VIEW,
            Uri.parse("https://wallpaper-app.example/"))
            .addCategory(Intent.CATEGORY_DEFAULT)
            .addCategory(Intent.CATEGORY_BROWSABLE);
    /**
     * Kept as a field so the delayed fade-in thread can reach the row after onCreate returns.
     */
    private LinearLayout linearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        linearLayout = findViewById(R.id.ads_link);
        if(!Config.showApp) {
            linearLayout.setVisibility(View.INVISIBLE);
        }

        // Index i of this array is paired with the drawable picked for the same i below, and each
        // id here must have a matching branch in onClick for its tap to do anything.
        ImageView imageViews[] = new ImageView[6];
        imageViews[0] = findViewById(R.id.sayhiIm);
        imageViews[1] = findViewById(R.id.meetyaIm);
        imageViews[2] = findViewById(R.id.ahaIm);
        imageViews[3] = findViewById(R.id.alohaIm);
        imageViews[4] = findViewById(R.id.halaIm);
        imageViews[5] = findViewById(R.id.tensIm);
        for (int i = 0;i < imageViews.length; i++){
            Drawable drawable;
            if (i == 0){
                drawable = getResources().getDrawable(R.drawable.com_unearby_sayhi_ad);
            }else if (i == 1){
                drawable = getResources().getDrawable(R.drawable.live_meetya_ad);
            }else if (i == 2){
                drawable = getResources().getDrawable(R.drawable.live_aha_n_ad);
            }else if (i == 3){
                drawable = getResources().getDrawable(R.drawable.live_alohanow_ad);
            }else if (i == 4){
                drawable = getResources().getDrawable(R.drawable.live_hala_ad);
            }else{
               drawable = getResources().getDrawable(R.drawable.live_brainbattle_ad);
            }
            // Each drawable is wrapped in MyBackgroundDrawable, and every image routes its taps to
            // this activity's onClick.
            imageViews[i].setBackground(new MyBackgroundDrawable(drawable));
            imageViews[i].setOnClickListener(this);
        }

        // Fade in the app links after a 2 second delay
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The sleep runs off the UI thread so onCreate is not blocked; the check that
                    // follows skips posting UI work when the activity was closed during the wait.
                    Thread.sleep(2000);
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    // View changes must happen on the UI thread, so the fade-in is posted back
                    // there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
                                // The row is revealed only if it is GONE at this moment; the
                                // INVISIBLE state set earlier when Config.showApp is false does
                                // not match, so in that case the row stays hidden.
                                if (linearLayout.getVisibility() == View.GONE) {
                                    linearLayout.setVisibility(View.VISIBLE);
                                    linearLayout.startAnimation(animation);

                                }
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();


        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Extras path: "dt" is the key, "dt2" a long and "dt3" an int, each defaulting to 0 when
        // missing; note Img takes the int before the long.
        if (getIntent().hasExtra("dt")) {
            String key = getIntent().getStringExtra("dt");
            long c = getIntent().getLongExtra("dt2", 0L);
            int l = getIntent().getIntExtra("dt3", 0);
            mImg = new Img(this, key, l, c);
            _refreshView();
        } else {
            // Without extras the wallpaper must be fetched first, so a progress dialog covers the
            // screen until the request completes.
            final ProgressDialog pd = ProgressDialog.show(this,
                    getString(R.string.please_wait),
                    getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            // Either outcome dismisses the dialog; on failure the activity shows a toast and
            // finishes, so the screen is never left without mImg.
            NetUtil.obtainRandomWallpaper(this,new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // "d" holds a JSON array encoded as a string, and only its first entry is
                        // used. An empty array or a missing field throws, which closes the dialog
                        // and, as a failed request does, the screen.
                        JSONArray array = new JSONArray(response.getString("d"));
                        JSONObject object = array.getJSONObject(0);
                        String key = object.getString("i");
                        long c = object.getLong("c");
                        int l = object.getInt("l");
                        mImg = new Img(PreviewActivity.this, key, l, c);
                        // The view is built before the dialog is dismissed, so the user never sees
                        // an empty preview.
                        _refreshView();
                        pd.dismiss();
                    } catch (Exception e) {
                        pd.dismiss();
                        e.printStackTrace();
                        Toast.makeText(PreviewActivity.this, R.string.error_network_not_available, Toast.LENGTH_LONG).show();
                        PreviewActivity.this.finish();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    pd.dismiss();
                    Toast.makeText(PreviewActivity.this, R.string.error_network_not_available, Toast.LENGTH_LONG).show();
                    PreviewActivity.this.finish();
                }
            });
        }

    }

    /**
     * Builds everything that depends on mImg: the three-page pager, the background image, the
     * scroll hook that drives both the background offset and the indicator, the button listeners
     * and the like counter's initial state.
     */
    private void _refreshView() {
        final BackgroundOffsetImageView oiv = findViewById(R.id.iv);
        final PagerIndicatorWaterView indicator = findViewById(R.id.indicator);
        // The indicator's page count must equal the adapter's getCount of 3, or the indicator and
        // the pages drift apart.
        indicator.setPagerCount(3);
        ViewPager pager = findViewById(R.id.vp);
        mPagerAdapter = new PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The page is inflated without attaching and then added by hand; the returned view
                // is also the adapter's key object, which is why isViewFromObject compares by
                // identity and destroyItem casts it back to a View.
                final View view = LayoutInflater.from(container.getContext()).inflate(R.layout.preview_grid, container, false);
                container.addView(view);
                // The root of preview_grid is expected to be a RecyclerView; any other root makes
                // this cast throw.
                RecyclerView recyclerView = (RecyclerView) view;
                // Each page shows its items in a four-column grid.
                recyclerView.setLayoutManager(new GridLayoutManager(PreviewActivity.this, 4));
                _loadOfferWall(PreviewActivity.this, position, recyclerView);
                return view;
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };

        // The background is loaded before the pager is attached, so the image is there before the
        // first scroll callback sets its offset.
        _setBackgroundImage();

        pager.setAdapter(mPagerAdapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // A single scroll callback updates both views, keeping the background offset and
                // the indicator in step with the drag.
                oiv.setOffset(getProgress(position, positionOffset));
                indicator.setPager(position, positionOffset);
            }

            // Maps the pager position to a background offset clamped to [0, 1]
            private float getProgress(int position, float positionOffset) {
                // Over three pages this maps page 0 to 0, halfway between pages 1 and 2 (1 + 0.5)
                // to 0.75, and page 2 to 1; the clamp keeps overscroll values inside [0, 1].
                float rst = (position + positionOffset) / 2;
                if (rst < 0) {
                    rst = 0;
                } else if (rst > 1) {
                    rst = 1;
                }
                return rst;
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        findViewById(R.id.bt_download).setOnClickListener(this);
        findViewById(R.id.bt_set_wallpaper).setOnClickListener(this);

        final TextView likes = findViewById(R.id.likes);
        likes.setOnClickListener(this);
        // The filled icon shows when this key is already stored as liked; otherwise the layout's
        // default icon stays.
        final boolean isMyLike = Option.isMyLike(this, mImg.key);
        if (isMyLike) {
            likes.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.like_full, 0, 0, 0);
        }
        likes.setText(mImg.getLikes() + "");

    }


    private void _setBackgroundImage() {
        BackgroundOffsetImageView iv = findViewById(R.id.iv);
        // Img.fillImage loads the picture for mImg.key into the offset image view.
        Img.fillImage(this, iv, mImg.key);
    }

    private void _loadOfferWall(final Context context, final int position, final RecyclerView gridView) {
        // Each page's grid gets the same kind of adapter, built in _bindOfferWallView.
        _bindOfferWallView(gridView);
    }

    private void _bindOfferWallView(RecyclerView recyclerView) {
        try {
            // A new adapter is created for each page; if that throws, the error is logged and that
            // grid is left without an adapter.
            GridAdAdapter dataSetAdapter = new GridAdAdapter(this);
            recyclerView.setAdapter(dataSetAdapter);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    @Override
    public void onClick(View v) {
        final int vId = v.getId();
        if (vId == R.id.bt_download) {
            // In an instant app both actions show an install prompt instead of saving the image or
            // setting the wallpaper.
            if (InstantApps.isInstantApp(this)) {
                InstantApps.showInstallPrompt(this, postInstallIntent, 7, TAG);
            } else {
                Crossing.download(this, mImg.key);
            }

        } else if (vId == R.id.bt_set_wallpaper) {
            if (InstantApps.isInstantApp(this)) {
                InstantApps.showInstallPrompt(this, postInstallIntent, 7, TAG);
            } else {
                Util.setWallpaper(this, mImg.key, true, true);
            }
        } else if (vId == R.id.likes) {
            TextView likes = findViewById(R.id.likes);
            // Toggles the like: the stored like state decides the direction, and the icon, the
            // count in mImg, the stored likes and the shared lists are all updated together.
            if (!Option.isMyLike(this, mImg.key)) {
                likes.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.like_full, 0, 0, 0);
                mImg.increaseLikes();
                likes.setText(String.valueOf(mImg.getLikes()));
                Option.addLike(this, mImg);
                // The server request goes out at most once per key, because the key is added to
                // LIKED_SET as soon as the request is issued, not when it succeeds; a failed
                // request is therefore not retried on a later like.
                if (!Cache.LIKED_SET.contains(mImg.key)) {
                    NetUtil.like(this, mImg.key, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            Log.i(TAG, "like succeed!:" + response.toString());
                        }
                    });
                    Cache.LIKED_SET.add(mImg.key);
                }
                // The same wallpaper may also appear in the shared lists as a separate object, so
                // entries matched by indexOf get their counts adjusted too, and screens that read
                // those lists show the new number.
                int index = Data.getInstance().mostLikeList.indexOf(mImg);
                if (index != -1) {
                    Data.getInstance().mostLikeList.get(index).increaseLikes();
                }
                index = Data.getInstance().recentList.indexOf(mImg);
                if (index != -1) {
                    Data.getInstance().recentList.get(index).increaseLikes();
                }
            } else {
                // Unliking sends no request and leaves the key in LIKED_SET, so liking it again
                // updates only the local state and the server is not asked a second time.
                likes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bt_like, 0, 0, 0);
                mImg.decreaseLikes();
                Option.removeLike(this, mImg.key);
                likes.setText(String.valueOf(mImg.getLikes()));
                int index = Data.getInstance().mostLikeList.indexOf(mImg);
                if (index != -1) {
                    Data.getInstance().mostLikeList.get(index).decreaseLikes();
                }
                index = Data.getInstance().recentList.indexOf(mImg);
                if (index != -1) {
                    Data.getInstance().recentList.get(index).decreaseLikes();
                }
            }

        } else if (v.getId() == R.id.sayhiIm){
            // startActivity throws ActivityNotFoundException when no installed app handles market:
            // links; the tap then does nothing.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.unearby.sayhi&referrer=utm_source%3Dmojo%26utm_campaign%3Dapp"));
            // startActivity throws ActivityNotFoundException when no installed app can open a
            // market: link; the exception is caught and logged, and the tap does nothing.
            try { startActivity(intent); } catch (ActivityNotFoundException e) { e.printStackTrace(); }
        }else if (v.getId() == R.id.meetyaIm) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=app.meetya.hi&referrer=utm_source%3Dmojo%26utm_campaign%3Dapp"));
            try { startActivity(intent); } catch (ActivityNotFoundException e) { e.printStackTrace(); }
        } else if (v.getId() == R.id.ahaIm) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=live.aha.n&referrer=utm_source%3Dmojo%26utm_campaign%3Dapp"));
            try { startActivity(intent); } catch (ActivityNotFoundException e) { e.printStackTrace(); }
        } else if (v.getId() == R.id.alohaIm) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=live.alohanow&referrer=utm_source%3Dmojo%26utm_campaign%3Dapp"));
            try { startActivity(intent); } catch (ActivityNotFoundException e) { e.printStackTrace(); }
        } else if (v.getId() == R.id.halaIm) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=live.hala&referrer=utm_source%3Dmojo%26utm_campaign%3Dapp"));
            try { startActivity(intent); } catch (ActivityNotFoundException e) { e.printStackTrace(); }
        }else if (v.getId() == R.id.tensIm) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=live.brainbattle&referrer=utm_source%3Dmojo%26utm_campaign%3Dapp"));
            try { startActivity(intent); } catch (ActivityNotFoundException e) { e.printStackTrace(); }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_large, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("deprecation")
    private void setWallpaper() {
        final WallpaperManager wpm = WallpaperManager.getInstance(this);
        final int wallpaperWidth = wpm.getDesiredMinimumWidth();
        final int wallpaperHeight = wpm.getDesiredMinimumHeight();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Binds the cells of a preview grid: each cell inflates preview_content, and its position is
     * stored as the view tag for the click handlers to read back.
     */
    private static class GridAdAdapter extends RecyclerView.Adapter<MyViewHolder>
            implements View.OnClickListener, View.OnLongClickListener {

        private final Activity mContext;
        private final LayoutInflater mInflater;

        public GridAdAdapter(Activity context) {
            mContext = context;
            mInflater = mContext.getLayoutInflater();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.preview_content, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // The position is stored as a boxed Integer so the handlers can cast the tag straight
            // back to int.
            holder.itemView.setTag(position);
        }

        @Override
        public void onClick(View v) {
                int i = (int) v.getTag();
        }

        @Override
        public boolean onLongClick(View v) {
            int p = (int) v.getTag();
            return true;
        }

        @Override
        public int getItemCount() {
            return 0;
        }
    }

}
