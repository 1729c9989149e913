/*
 * Represents one remote background image identified by key, with a like counter and creation time,
 * and loads its bitmap into a view. Each fillImage overload tries three sources in turn: the
 * shared memory cache in Cache, then a file under Config.PATH_CACHE named by the key, then an HTTP
 * download from Config.URL_IMAGE plus NetUtil.obtainType plus the key, written to that same file.
 * File decoding runs on Crossing.THREAD_POOL, and results are posted back with runOnUiThread so
 * views are only touched on the UI thread. The pager overload also fills
 * VerticalViewPagerAdapter.mPagerColors with a palette color per page.
 */
package newage.bkgrnd.com.backgrounds;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import common.customview.MyBackgroundDrawable;
import common.utils.Log;
import common.utils.NetUtil;
import common.utils.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

import welbevex.BackgroundOffsetImageView;
import welbevex.VerticalViewPagerAdapter;

import org.apache.http.Header;

//网络图片
public class Img {

    /**
     * 调试
     */
    private static final String TAG = "Img";
    /**
     * 上下文
     */
    private final Activity mContext;
    /**
     * key
     */
    public String key;
    /**
     * 点赞次数
     */
    private int likes;
    /**
     * 创建时间
     */
    public long createTime;

    /**
     * mContext is kept for the grid overload, which uses it for the download URL, drawables,
     * animations and posting to the UI thread. The likes value is stored as given, even when
     * negative.
     */
    public Img(Activity context, String key, int likes, long createTime) {
        this.mContext = context;
        this.key = key;
        this.likes = likes;
        this.createTime = createTime;
    }

    /**
     * 获取点赞次数
     *
     * @return 点赞次数，负数时返回0
     */
    public int getLikes() {
        // A stored negative count is reported as 0 while the raw value is kept: likes = -3 gives 0
        // here.
        return likes < 0 ? 0 : likes;
    }

    /**
     * Equality rests on key alone, so two Img objects for the same image are equal even when likes
     * or createTime differ.
     */
    @Override
    public boolean equals(Object o) {
        return this.key.equals(((Img) o).key);
    }

    /**
     * 增加点赞次数
     */
    public void increaseLikes() {
        // Only a non-negative count grows. A negative stored count stays as it is, so getLikes
        // keeps returning 0 for it.
        if (likes >= 0) {
            likes++;
        }
    }

    /**
     * Floors at zero: from 1 it goes to 0, and further calls leave 0. A negative count is also
     * left unchanged.
     */
    public void decreaseLikes() {
        if (likes > 0) {
            likes--;
        }
    }

    /**
     * 填充图片
     *
     * @param iv        设置图片动画
     * @param vpAdapter 刷新view
     * @param position  刷新view
     */
    public void fillImage(final Activity activity, final ImageView iv, final VerticalViewPagerAdapter vpAdapter, final int position) {
        // Binds this image to the pager page at position. A memory hit is shown at once, and a
        // disk hit is decoded on the pool and shown without animation. Otherwise the view is
        // cleared and the file downloaded, then decoded and faded in.
        try {
            Bitmap b = Cache.getBitmapFromMemCache(key);
            if (b != null) { // 内存中有缓存
                // mPagerColors holds one color per slot, indexed by position % 1000, so position
                // 1234 uses slot 234. A value of 0 marks a slot with no color yet, so the palette
                // is computed only once while the bitmap stays cached.
                if (VerticalViewPagerAdapter.mPagerColors[position % 1000] == 0) {
                    Crossing.THREAD_POOL.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The palette color is worked out off the UI thread, with black as the
                            // fallback, and written straight into the shared array.
                            VerticalViewPagerAdapter.mPagerColors[position % 1000] = Util.getPaletteColor(b, Color.BLACK);
                        }
                    });
                }
                // The cached bitmap is set right away, without waiting for the color task.
                iv.setImageBitmap(b);
            } else {
                // The in-progress set is keyed by the full download URL. An entry for this key and
                // network type makes the call return without touching the view.
                if (Cache.DOWNLOADING_SET.contains(Config.URL_IMAGE + NetUtil.obtainType(activity) + key)) {
                    return; // 正在下载中
                }
                // This is the same path the download handler below writes to, so a finished
                // download is found here on the next bind.
                final File file = new File(Config.PATH_CACHE + key);
                if (file.exists()) { // 消除迟滞现象
                    Crossing.THREAD_POOL.execute(new Runnable() {
                        @Override
                        public void run() {
                            Log.i(TAG, "first fillImage Exists! " + position);
                            try {
                                // Decoding a whole file can be slow, so it runs on the shared pool
                                // rather than on the UI thread.
                                BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
                                // 根据流得到一个图片
                                final Bitmap b = BitmapFactory.decodeStream(bis);
                                try {
                                    bis.close();
                                } catch (Exception e) {
                                }
                                // A file that does not decode is deleted, so the next bind downloads it again.
                                if (b == null) { file.delete(); return; }

                                // Unlike the memory-hit branch, this write has no zero check, so a
                                // disk load always refreshes the page's color slot.
                                VerticalViewPagerAdapter.mPagerColors[position % 1000] = Util.getPaletteColor(b, Color.BLACK);

                                // Once the bitmap is in the memory cache, the next bind of this
                                // key takes the first branch.
                                Cache.addBitmapToMemoryCache(key, b);
                                // 最简单的用法回到主线程显示出来
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        iv.setImageBitmap(b);
                                    }
                                });
                                Log.i(TAG, "first fillImage Image set! width:" + b.getWidth() + "   " + position);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // 先清空图片
                    iv.setImageBitmap(null);
                    // The handler is given the cache file, and the library saves the response body
                    // there, so a successful download leaves the image on disk for later binds.
                    NetUtil.get(Config.URL_IMAGE + NetUtil.obtainType(mContext) + key, new FileAsyncHttpResponseHandler(file) { // 开始获取网络数据
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                            // Removing the in-progress key and the partial file on failure lets a
                            // later call for the same key try the download again.
                            Cache.DOWNLOADING_SET.remove(Config.URL_IMAGE + NetUtil.obtainType(activity) + key);
                            file.delete();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, final File file) {
                            // The in-progress entry is removed as soon as the file is complete,
                            // before decoding. A bind that arrives during decoding therefore takes
                            // the disk branch.
                            Cache.DOWNLOADING_SET.remove(Config.URL_IMAGE + NetUtil.obtainType(activity) + key);
                            Crossing.THREAD_POOL.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
                                        // 根据流得到一个图片
                                        final Bitmap b = BitmapFactory.decodeStream(bis);
                                        try {
                                            bis.close();
                                        } catch (Exception e) {
                                        }
                                        // As in the disk branch, a download that does not decode
                                        // is removed from disk, so it is fetched again later.
                                        if (b == null) { file.delete(); return; }

                                        VerticalViewPagerAdapter.mPagerColors[position % 1000] = Util.getPaletteColor(b, Color.BLACK);

                                        Cache.addBitmapToMemoryCache(key, b);

                                        // 最简单的用法回到主线程显示出来
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // 设置进入动画
                                                iv.setImageBitmap(b);
                                                // Only images that came from the network fade in.
                                                // Memory and disk hits in this overload appear
                                                // without animation.
                                                iv.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
                                                Log.i(TAG, "first fillImage Image set! width:" + b.getWidth() + "   " + position);
                                            }
                                        });

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                }
            }
        } catch (Exception e) { // 未知异常，防止程序闪退
            // Catches anything thrown while choosing a source. For example, a negative position
            // gives a negative remainder and an invalid index into mPagerColors. Exceptions inside
            // pool tasks are caught there.
            e.printStackTrace();
        }
    }

    /**
     * 填充图片
     */
    public static void fillImage(final Activity activity, final BackgroundOffsetImageView iv, final String key) {
        // Static variant for a BackgroundOffsetImageView that takes the key directly. It keeps the
        // same memory, disk, network order but tracks no page colors. When a file fails to decode,
        // it clears the view rather than deleting the file.
        Bitmap b = Cache.getBitmapFromMemCache(key);
        if (b != null) { // 内存中有缓存
            iv.setImageBitmap(b);
        } else {
            // If a download is already listed for this URL, the call returns and leaves whatever
            // the view shows.
            if (Cache.DOWNLOADING_SET.contains(Config.URL_IMAGE + NetUtil.obtainType(activity) + key)) {
                return; // 正在下载中
            }

            final File file = new File(Config.PATH_CACHE + key);
            // A disk hit is decoded on the pool and set as a plain bitmap, with no drawable
            // wrapper and no fade.
            if (file.exists()) { // 消除迟滞现象
                Crossing.THREAD_POOL.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
                            // 根据流得到一个图片
                            final Bitmap b = BitmapFactory.decodeStream(bis);
                            try {
                                bis.close();
                            } catch (Exception e) {
                            }
                            // A null decode clears the view on the UI thread. The file stays on
                            // disk, so the next call tries it again from disk instead of
                            // downloading.
                            if (b != null) {
                                Cache.addBitmapToMemoryCache(key, b);

                                // 最简单的用法回到主线程显示出来
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        iv.setImageBitmap(b);
                                        Log.i(TAG, "in second fillImage Image set! width:" + b.getWidth() + "  " + key);
                                    }
                                });
                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        iv.setImageBitmap(null);
                                    }
                                });
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // The response is written to the cache file. Unlike the other overloads, the view
                // is not cleared before the request starts.
                NetUtil.get(Config.URL_IMAGE + NetUtil.obtainType(activity) + key, new FileAsyncHttpResponseHandler(file) { // 开始获取网络数据
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                        Cache.DOWNLOADING_SET.remove(Config.URL_IMAGE + NetUtil.obtainType(activity) + key);
                        file.delete();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, final File file) {
                        Log.i(TAG, "success file name:" + file.getAbsolutePath() + " statusCode:" + statusCode);
                        // Removing the entry before decoding means a call that arrives in between
                        // finds the file and takes the disk branch.
                        Cache.DOWNLOADING_SET.remove(Config.URL_IMAGE + NetUtil.obtainType(activity) + key);

                        // Here the decode runs inside a runnable posted to the UI thread. The
                        // result is then posted again from there, so the drawable is set on a
                        // later pass of the main message queue.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
                                    // 根据流得到一个图片
                                    final Bitmap b = BitmapFactory.decodeStream(bis);
                                    try {
                                        bis.close();
                                    } catch (Exception e) {
                                    }
                                    if (b != null) {
                                        Cache.addBitmapToMemoryCache(key, b);

                                        // 最简单的用法回到主线程显示出来
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // 设置进入动画
                                                iv.setImageDrawable(new MyBackgroundDrawable(activity, b));
                                                // A downloaded image is wrapped in
                                                // MyBackgroundDrawable and faded in. The disk branch
                                                // above uses setImageBitmap with no animation.
                                                iv.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
                                                Log.i(TAG, "in second fillImage Image set! width:" + b.getWidth() + "  " + key);
                                            }
                                        });
                                    } else {
                                        // A failed decode blanks the view and leaves the file in
                                        // place.
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                iv.setImageBitmap(null);
                                            }
                                        });
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * 填充图片
     *
     * @param iv       设置图片动画
     * @param position 刷新view
     * @param adapter  刷新view
     */
    public void fillImage(final ImageView iv, final int position, final GridAdapter adapter) {
        // Grid variant that uses mContext. A memory hit is wrapped in MyBackgroundDrawable, and a
        // disk hit is decoded on the pool and faded in. A missing file is downloaded, and on
        // success the adapter is refreshed instead of setting the image here.
        Bitmap b = Cache.getBitmapFromMemCache(key);
        if (b != null) { // 内存中有缓存
            iv.setImageDrawable(new MyBackgroundDrawable(mContext, b));
        } else {
            // While a download for this URL is listed, the cell is blanked and any running fade
            // stopped, so a recycled cell does not keep showing another image.
            if (Cache.DOWNLOADING_SET.contains(Config.URL_IMAGE + NetUtil.obtainType(mContext) + key)) {
                iv.clearAnimation();   // 消除迟滞现象
                iv.setImageBitmap(null);
                return; // 正在下载中
            }

            final File file = new File(Config.PATH_CACHE + key);
            if (file.exists()) {
                // Clearing before the asynchronous decode keeps a recycled cell from showing its
                // previous bitmap or animation until the new one is ready.
                iv.clearAnimation();   // 消除迟滞现象
                iv.setImageBitmap(null);
                Crossing.THREAD_POOL.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
                            // 根据流得到一个图片
                            final Bitmap b = BitmapFactory.decodeStream(bis);

                            try {
                                bis.close();
                            } catch (Exception e) {
                            }
                            // A decode failure leaves the file on disk and only blanks the cell on
                            // the UI thread.
                            if (b != null) {
                                Cache.addBitmapToMemoryCache(key, b);

                                // 最简单的用法回到主线程显示出来
                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        iv.setImageDrawable(new MyBackgroundDrawable(mContext, b));

                                        iv.startAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in));
                                        Log.i(TAG, "in third fillImage  Image set! width:" + b.getWidth() + "   " + position);
                                    }
                                });
                            } else {
                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        iv.setImageBitmap(null);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            } else {
                // 先清空图片
                iv.setImageBitmap(null);
                // Nothing is decoded in this handler. The file it writes is picked up by the disk
                // branch on the next bind of this position.
                NetUtil.get(Config.URL_IMAGE + NetUtil.obtainType(mContext) + key, new FileAsyncHttpResponseHandler(file) {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                        Cache.DOWNLOADING_SET.remove(Config.URL_IMAGE + NetUtil.obtainType(mContext) + key);
                        file.delete();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File file) {
                        Log.i(TAG, "in third fillImage success file name:" + file.getAbsolutePath() + " statusCode:" + statusCode + " " + position);
                        // The entry must be removed before the refresh. Otherwise the rebind that
                        // follows would hit the in-progress check and return with an empty cell.
                        Cache.DOWNLOADING_SET.remove(Config.URL_IMAGE + NetUtil.obtainType(mContext) + key);
                        // Refreshing the whole adapter makes the grid bind its cells again. This
                        // position's call then finds the saved file, while cells whose bitmaps are
                        // in memory are filled at once.
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

}
