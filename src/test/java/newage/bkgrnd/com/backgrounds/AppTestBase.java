package newage.bkgrnd.com.backgrounds;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.LruCache;
import android.view.MotionEvent;
import android.view.View;

import androidx.startup.InitializationProvider;

import common.utils.NetUtil;
import common.utils.Util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.WallpaperServer;
import welbevex.VerticalViewPagerAdapter;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the device would, against the wallpaper server stand-in, with the statics the
 * app keeps for the whole process set back as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final long DAY = 24L * 3600 * 1000;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected WallpaperServer server;

    @Before
    public void newProcess() throws Exception {
        Robolectric.setupContentProvider(InitializationProvider.class, "newage.bkgrnd.com.backgrounds.androidx-startup");
        Data.getInstance().recentList.clear();
        Data.getInstance().mostLikeList.clear();
        Option.myLikesList.clear();
        setStatic(Option.class, "likesSet", null);
        setStatic(Option.class, "likesAll", null);
        Option.setTab(Option.TAB_RECENT);
        Cache.LIKED_SET.clear();
        Field memoryCache = Cache.class.getDeclaredField("mMemoryCache");
        memoryCache.setAccessible(true);
        ((LruCache<?, ?>) memoryCache.get(null)).evictAll();
        Cache.DOWNLOADING_SET.clear();
        NetUtil.sLastRecentTS = 0;
        NetUtil.type = null;
        setStatic(Util.class, "screenWidthHeight", null);
        Arrays.fill(VerticalViewPagerAdapter.mPagerColors, 0);
        Config.showApp = false;
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Serves count images, wp00.jpg the newest and each next one a day older. */
    protected void serve(int count, int versionNumber) throws IOException {
        File folder = tmp.newFolder();
        File[] samples = new File("stubs/wallpapers").listFiles();
        Arrays.sort(samples);
        long now = System.currentTimeMillis();
        for (int i = 0; i < count; i++) {
            File f = new File(folder, String.format("wp%02d.jpg", i));
            Files.copy(samples[i % samples.length].toPath(), f.toPath());
            f.setLastModified(now - i * DAY);
        }
        server = new WallpaperServer(folder, versionNumber);
        Config.URL = server.url();
        Config.URL_IMAGE = server.imageUrl();
    }

    protected MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Serves count images and starts the main screen once its first page and the images it shows have come. */
    protected MainActivity startLoaded(int count) throws Exception {
        return startLoaded(count, 0);
    }

    protected MainActivity startLoaded(int count, int versionNumber) throws Exception {
        serve(count, versionNumber);
        MainActivity activity = startMain();
        idleUntil(() -> Data.getInstance().recentList.size() == Math.min(count, WallpaperServer.PAGE)
                && Cache.getBitmapFromMemCache("wp00.jpg") != null && Cache.DOWNLOADING_SET.isEmpty());
        return activity;
    }

    /** Runs the main looper, as the device does, until done holds. */
    protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
        }
        fail("timed out");
    }

    /** The next activity the app started that matches, those before it passed over. */
    protected static Intent nextStarted(Predicate<Intent> match) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (!match.test(intent)) intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent;
    }

    protected static Intent nextStarted(Class<? extends Activity> activity) {
        return nextStarted(i -> i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName()));
    }

    /** Taps a download button while the server's images can't be found, until its dialog closes. */
    protected void failDownload(View button) throws InterruptedException {
        String url = Config.URL_IMAGE;
        Config.URL_IMAGE = server.url() + "gone/";
        click(button);
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        Config.URL_IMAGE = url;
    }

    /** A tap, and the main looper run after it. */
    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the window's animations and scrolls run for a second, drawing a frame each 20 ms. */
    protected static void frames(Activity activity) {
        View window = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            window.draw(canvas);
        }
    }

    /** A finger moved in ten steps from (x0, y0) to (x1, y1) and lifted. */
    protected static void drag(View view, float x0, float y0, float x1, float y1) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, x1, y1, 0));
    }
}
