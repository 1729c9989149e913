/*
 * The app's start where Robolectric is its host: does the device's part (WorkManager's start-up
 * provider, the main looper), runs MainActivity against the wallpaper server stand-in over a copy
 * of the sample wallpapers, prints what the screen shows and saves it as a PNG. The README's start
 * command runs it; plain `mvn test` leaves it out. Settings: -Dwallpapers=<folder> (default
 * stubs/wallpapers), -Dscreen=<png> (default target/screen.png).
 */
package stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import newage.bkgrnd.com.backgrounds.Cache;
import newage.bkgrnd.com.backgrounds.Config;
import newage.bkgrnd.com.backgrounds.Data;
import newage.bkgrnd.com.backgrounds.Img;
import newage.bkgrnd.com.backgrounds.MainActivity;
import newage.bkgrnd.com.backgrounds.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import welbevex.VerticalViewPager;
import welbevex.VerticalViewPagerAdapter;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void start() throws Exception {
        // The samples are copied with one day between them, the first name the newest.
        File folder = Files.createTempDirectory("wallpapers").toFile();
        File[] samples = new File(System.getProperty("wallpapers", "stubs/wallpapers")).listFiles(File::isFile);
        Arrays.sort(samples);
        long now = System.currentTimeMillis();
        for (int i = 0; i < samples.length; i++) {
            File copy = new File(folder, samples[i].getName());
            Files.copy(samples[i].toPath(), copy.toPath());
            copy.setLastModified(now - i * DAY);
        }
        WallpaperServer server = new WallpaperServer(folder, 17);
        Config.URL = server.url();
        Config.URL_IMAGE = server.imageUrl();
        Robolectric.setupContentProvider(InitializationProvider.class, "newage.bkgrnd.com.backgrounds.androidx-startup");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int expected = Math.min(samples.length, WallpaperServer.PAGE);
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (server.requests.size() > 0 && Data.getInstance().recentList.size() == expected && imagesShown()) break;
        }
        shadowOf(Looper.getMainLooper()).idle();

        // The screen as it stands after the start, before the pages are gone through.
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("screen", "target/screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to " + png.getAbsolutePath());
        System.out.println("title: " + activity.getSupportActionBar().getTitle());
        ListView drawer = activity.findViewById(R.id.start_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            System.out.println("drawer " + i + ": " + ((TextView) row).getText()
                    + (row instanceof CheckBox ? (((CheckBox) row).isChecked() ? " [x]" : " [ ]") : ""));
        }
        VerticalViewPager pager = activity.findViewById(R.id.vp);
        VerticalViewPagerAdapter adapter = (VerticalViewPagerAdapter) pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            View page = adapter.getViewByPosition(i);
            System.out.println("page " + i + ": " + ((Img) page.findViewById(R.id.iv).getTag()).key
                    + "  likes " + ((TextView) page.findViewById(R.id.likes)).getText()
                    + "  " + ((TextView) page.findViewById(R.id.date)).getText());
        }
        if (adapter.getCount() == 0) System.out.println("no wallpapers");

        server.stop();
    }

    private static boolean imagesShown() {
        for (Img img : Data.getInstance().recentList) {
            if (Cache.getBitmapFromMemCache(img.key) == null) return false;
        }
        return true;
    }
}
