/*
 * Feeds a vertical pager with wallpaper pages from whichever list the current tab selects. It also
 * tints the action bar, drawer list, status bar and a shared label from a per-page color table.
 * Pages are inflated or reused in instantiateItem, kept in mPagerViews by position while attached,
 * and moved to mViewRecycler in destroyItem. The page-change listener shifts images vertically
 * while scrolling, blends colors between pages, and on selection moves the pan animation to the
 * new page. A single click handler serves every page, reading view tags to decide between preview,
 * like, download and set-wallpaper.
 */
package welbevex;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.instantapps.InstantApps;
import com.loopj.android.http.JsonHttpResponseHandler;

import common.utils.Log;
import common.utils.NetUtil;
import common.utils.ROMInfo;
import common.utils.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

import newage.bkgrnd.com.backgrounds.Cache;
import newage.bkgrnd.com.backgrounds.Config;
import newage.bkgrnd.com.backgrounds.Crossing;
import newage.bkgrnd.com.backgrounds.Data;
import newage.bkgrnd.com.backgrounds.Img;
import newage.bkgrnd.com.backgrounds.Option;
import newage.bkgrnd.com.backgrounds.R;

import org.apache.http.Header;
import org.json.JSONObject;

public class VerticalViewPagerAdapter extends PagerAdapter implements View.OnClickListener {
    private final Activity mContext;
    private final ListView mDrawerListView;
    private final LayoutInflater mInflater;
    /**
     * Pool of detached page views. instantiateItem takes from its head before inflating a new
     * view.
     */
    private final LinkedList<View> mViewRecycler;
    /**
     * Attached page views keyed by pager position. The scroll and selection handlers use it to
     * reach each page's OffsetImageView.
     */
    private final SparseArray<View> mPagerViews;
    private final ActionBar mActionBar;
    private final Typeface mTypeface;
    private final VerticalViewPager mViewPager;
    /**
     * The same tv_back_set label that OffsetImageView shows and hides; it is recolored together
     * with the bars.
     */
    private final TextView mTvBackSet;

    public VerticalViewPagerAdapter(final AppCompatActivity context, final VerticalViewPager viewPager,
                                    ListView _mDrawerListView) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mViewPager = viewPager;
        mActionBar = context.getSupportActionBar();
        mDrawerListView = _mDrawerListView;
        mPagerViews = new SparseArray<View>();
        mViewRecycler = new LinkedList<View>();

        // Loaded once here and applied to the likes and date text of each newly bound page.
        mTypeface = Typeface.createFromAsset(context.getAssets(), "slim.ttf");
        mTvBackSet = context.findViewById(R.id.tv_back_set);

        initDataSet(context);

        init();
    }

    private void initDataSet(Context context) {
        // The worker thread only posts back to the pager. The refresh and the first coloring
        // therefore run on the UI thread through the pager's message queue.
        new Thread(new Runnable() {

            @Override
            public void run() {
                mViewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                        Log.i(TAG, mViewPager.getCurrentItem() % 1000 + "");
                        // Taking the item modulo 1000 keeps the index inside the 1000-entry color
                        // table for any current item.
                        onUpdateColorPalette(mPagerColors[mViewPager.getCurrentItem() % 1000]);
                    }
                });
            }
        }).start();
    }

    private void init() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // Skips coloring and offsets while the current tab's list is empty.
                if (getCount() == 0) {
                    return;
                }

                int color = 0;
                // For example, position 1003 uses entry 3 and blends toward entry 4.
                int colorIndex = position % 1000;

                // Entry 999 has no successor, so its color is used as-is with alpha forced to
                // opaque.
                if (colorIndex + 1 >= mPagerColors.length) {
                    color = mPagerColors[colorIndex] | 0xFF000000;
                } else {
                    // The weight 1 - positionOffset falls from 1 to 0 as the next page scrolls in.
                    color = Util.getTransitionColor(mPagerColors[colorIndex],
                            mPagerColors[(position + 1) % 1000], 1 - positionOffset);
                }
                Log.i(TAG, color + "");
                onUpdateColorPalette(color);

                onScrollOffset(position, positionOffset, positionOffsetPixels);
            }


            @Override
            public void onPageSelected(int position) {
                // Records whether the page above had a running pan. The page below is stopped only
                // if it did not, so at most one neighbour is stopped per selection.
                boolean isStopedLeft = false;
                if (position > 0) {
                    View v = mPagerViews.get(position - 1);
                    if (v != null) {
                        OffsetImageView iv = v.findViewById(R.id.iv);
                        if (iv != null) {
                            isStopedLeft = iv.stopAnimation();
                        }
                    }

                }

                if (!isStopedLeft) {
                    View v = mPagerViews.get(position + 1);
                    if (v != null) {
                        OffsetImageView iv = v.findViewById(R.id.iv);
                        if (iv != null) {
                            iv.stopAnimation();
                        }
                    }
                }

                // The selected position must already have a bound view in mPagerViews. The 0.2
                // amplitude is used only when that image has no drawable.
                View currv = mPagerViews.get(position);
                ((OffsetImageView) currv.findViewById(R.id.iv)).startAnimation(8000, 0.2f);
            }

        });
    }

    protected void onScrollOffset(int position, float positionOffset,
                                  int positionOffsetPixels) {
        // Null when the page is not bound, in which case nothing moves.
        View v = getViewByPosition(position);
        if (v == null)
            return;
        final OffsetImageView iv = v.findViewById(R.id.iv);
        // With a pager height of 1000 and 400px scrolled, the current image shifts by +200 and the
        // next by -300. The next image reaches 0 as the scroll completes.
        iv.setOffset(positionOffsetPixels / 2);

        View v1 = getViewByPosition(position + 1);
        if (v1 != null) {
            OffsetImageView iv1 = v1.findViewById(R.id.iv);
            iv1.setOffset(-((mViewPager.getHeight() - positionOffsetPixels) / 2));
        }
    }

    public View getViewByPosition(int pos) {
        return mPagerViews.get(pos);
    }

    protected void onUpdateColorPalette(int color) {

        // This black drawable is replaced at once by the next call.
        mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        // A zero color becomes opaque black.
        if (color == 0)
            color = Color.BLACK;
        mActionBar.setBackgroundDrawable(new ColorDrawable(color));
        // The mask keeps RGB and limits alpha to bits of 0x9F, so opaque 0xFF alpha becomes 0x9F
        // and the drawer stays partly see-through.
        mDrawerListView.setBackgroundColor((color & 0x9FFFFFFF));

        // Window.setStatusBarColor exists from API 21. It takes effect only when the window draws
        // system bar backgrounds and the status bar is not translucent.
        if (ROMInfo.sdkVersion() > 20) {
            final Window window = mContext.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(color);
        }

        mTvBackSet.setBackgroundColor(color);
    }

    @Override
    public int getCount() {
        // The page count follows the current tab; any other tab value yields 0 pages.
        int defTab = Option.getTab();
        switch (defTab) {
            case Option.TAB_RECENT:
                return Data.getInstance().recentList.size();
            case Option.TAB_MOST_LIKES:
                return Data.getInstance().mostLikeList.size();
            case Option.TAB_MY_LIKES:
                return Option.getMyLikesCount(mContext);
            default:
                return 0;
        }
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // A view still mapped to this position skips the setup below. In that case only its image,
        // like icon and count are refreshed.
        View view = mPagerViews.get(position);
        TextView likes = null;
        Img img = null;
        int defTab = Option.getTab();
        switch (defTab) {
            case Option.TAB_RECENT:
                img = Data.getInstance().recentList.get(position);
                break;
            case Option.TAB_MOST_LIKES:
                img = Data.getInstance().mostLikeList.get(position);
                break;
            case Option.TAB_MY_LIKES:
                img = Option.myLikesList.get(position);
                break;
            // For an unknown tab, the pager receives null instead of a view.
            default:
                return null;
        }

        if (view == null) {

            // A recycled view gets new position tags here, so its controls stop pointing at its
            // previous page.
            if (mViewRecycler.size() > 0) {
                view = mViewRecycler.removeFirst();
            } else {
                view = mInflater.inflate(R.layout.list_item, container, false);
            }
            mPagerViews.put(position, view);
            likes = view.findViewById(R.id.likes);
            likes.setTypeface(mTypeface);

            likes.setOnClickListener(this);
            // Position tags let onClick map each control back to its Img in the current tab's
            // list.
            likes.setTag(position);

            view.findViewById(R.id.download).setTag(position);
            view.findViewById(R.id.download).setOnClickListener(this);

            view.findViewById(R.id.preview).setTag(position);
            view.findViewById(R.id.preview).setOnClickListener(this);

            TextView date = view.findViewById(R.id.date);
            date.setTypeface(mTypeface);
            date.setText(Util.parseDate(img.createTime));

        }
        container.addView(view);
        OffsetImageView iv = view.findViewById(R.id.iv);
        iv.setOnClickListener(this);
        img.fillImage(mContext, iv, this, position);
        // Tagging the image with its Img makes onClick open a preview for it. OffsetImageView's
        // release handling also reads this tag for the wallpaper key.
        iv.setTag(img);
        if (likes == null)
            likes = view.findViewById(R.id.likes);

        // The icon reflects the stored like state, while the count comes from the Img.
        if (!Option.isMyLike(mContext, img.key)) {
            likes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bt_like, 0, 0, 0);
        } else {
            likes.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.like_full, 0, 0, 0);
        }
        likes.setText(String.valueOf(img.getLikes()));
        return view;
    }


    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

        // The view leaves the position map and joins the pool, so a later instantiateItem for any
        // position may take it.
        View view = mPagerViews.get(position);
        if (view != null) {
            mPagerViews.remove(position);
            mViewRecycler.add(view); // 放入缓存池
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void onClick(View v) {
        // Two tag kinds arrive here: an Img from the image view, and an Integer position from the
        // other controls.
        Object obj = v.getTag();
        if (obj == null) {
            return;
        }

        try {
            if (obj instanceof Img) {
                Crossing.startPreviewActivity(mContext, (Img) obj);
                return;
            }
            // Unboxing cast, so a tag of any other type throws here.
            int position = (int) obj;
            Img img = null;
            int defTab = Option.getTab();
            switch (defTab) {
                case Option.TAB_RECENT:
                    img = Data.getInstance().recentList.get(position);
                    break;
                case Option.TAB_MOST_LIKES:
                    img = Data.getInstance().mostLikeList.get(position);
                    break;
                case Option.TAB_MY_LIKES:
                    img = Option.myLikesList.get(position);
                    break;
                default:
                    return;
            }

            final String key = img.key;

            switch (v.getId()) {
                case R.id.likes:

                    TextView likes = (TextView) v;
                    // Liking fills the icon, raises the local count and stores the like. The
                    // network like is sent only once per key per Cache.LIKED_SET, so liking again
                    // after an unlike sends no second request.
                    if (!Option.isMyLike(mContext, key)) {

                        likes.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.like_full, 0, 0, 0);
                        img.increaseLikes();
                        likes.setText(String.valueOf(img.getLikes()));

                        Option.addLike(mContext, img);
                        if (!Cache.LIKED_SET.contains(key)) {
                            NetUtil.like(mContext, key,
                                    new JsonHttpResponseHandler() {
                                        @Override
                                        public void onSuccess(int statusCode,
                                                              Header[] headers, JSONObject response) {
                                            Log.i(TAG, "like succeed!:" + response.toString());
                                        }
                                    });
                            Cache.LIKED_SET.add(key);
                        }

                    } else {
                        likes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bt_like, 0, 0, 0);
                        // Unliking only changes local and stored state and makes no network call.
                        img.decreaseLikes();

                        Option.removeLike(mContext, img.key);
                        likes.setText(String.valueOf(img.getLikes()));

                    }

                    break;
                case R.id.preview:
                    Crossing.startPreviewActivity(mContext, img);
                    break;
                case R.id.download:
                    // In an instant app the install prompt replaces the download.
                    if(InstantApps.isInstantApp(mContext)){
                        Intent postInstallIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://wallpaper-app.example/")).addCategory(Intent.CATEGORY_DEFAULT).addCategory(Intent.CATEGORY_BROWSABLE);
                        InstantApps.showInstallPrompt(mContext, postInstallIntent, 7, "PreviewActivity");
                    } else {
                        Crossing.download(mContext, img.key);
                    }
                    break;
                case R.id.iv:
                default:
                    // Reads the cached file at Config.PATH_CACHE plus the key and hands the stream
                    // to WallpaperManager. A missing file throws FileNotFoundException, which the
                    // catch below handles.
                    File file = new File(Config.PATH_CACHE + key);
                    BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));

                    final WallpaperManager wallpaperManager = WallpaperManager.getInstance(mContext);
                    wallpaperManager.setStream(buf);
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static final String TAG = "VerticalViewPagerAdapter";

    /**
     * Public and static, so every instance shares it. Positions index it modulo its length of
     * 1000, and a 0 entry is shown as black.
     */
    public static final int[] mPagerColors = new int[1000];

    /**
     * Two-pass bitmap decoding helpers that downsample by a power of two.
     */
    private static class Utils {
        /**
         * Decode and sample down a bitmap from a stream to the requested width and height.
         *
         * @param inputStream The buffered file input stream
         * @param reqWidth    The requested width of the resulting bitmap
         * @param reqHeight   The requested height of the resulting bitmap
         * @return A bitmap sampled down from the original with the same aspect ratio
         */
        private static Bitmap decodeSampledBitmapFromStream(
                final InputStream inputStream,
                final int reqWidth, final int reqHeight) {

            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the bounds into options and returns no bitmap. The mark
            // lets the second pass read the stream again from its start.
            final BufferedInputStream in = new BufferedInputStream(inputStream);
            // Marking with Integer.MAX_VALUE lets reset succeed however many bytes the bounds pass
            // consumed.
            in.mark(Integer.MAX_VALUE);
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);

            // Calculate inSampleSize based on the BitmapFactory
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            try {
                // If the stream cannot be rewound, null is returned instead of a bitmap.
                in.reset();
            } catch (IOException e) {
                return null;
            }
            return BitmapFactory.decodeStream(in, null, options);
        }

        /**
         * Calculating the largest inSampleSize value that is a power of 2 and keeps both
         * halved height and width larger than the requested height and width.
         */
        private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
            // Raw height and width of image
            final int height = options.outHeight;
            final int width = options.outWidth;
            // Example: for a 4000x3000 image and a 1000x750 request, the halves are 2000x1500. The
            // loop doubles once to 2 and stops because 2000/2 is not above 1000, so the decoded
            // size is 2000x1500.
            int inSampleSize = 1;

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Images no larger than the request in either dimension keep a sample size of 1.
            if (height > reqHeight || width > reqWidth) {
                while ((halfHeight / inSampleSize) > reqHeight
                        && (halfWidth / inSampleSize) > reqWidth) {
                    inSampleSize *= 2;
                }
            }

            return inSampleSize;
        }
    }
}
