/*
 * Checks the full-page pager of the main screen. It covers vertical paging and where each page is
 * placed, and the palette colour given to the bar and drawer. It also checks that a failed image
 * is not cached, the like button's count, icon, stored likes and single server call, and that the
 * full image is saved only once. Dragging an image left should set it as the wallpaper.
 */
package newage.bkgrnd.com.backgrounds;

import android.app.WallpaperManager;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import common.utils.NetUtil;
import common.utils.Util;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import welbevex.OffsetImageView;
import welbevex.VerticalViewPager;
import welbevex.VerticalViewPagerAdapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PagerTest extends AppTestBase {

    private static View page(VerticalViewPager pager, int position) {
        return ((VerticalViewPagerAdapter) pager.getAdapter()).getViewByPosition(position);
    }

    private static boolean shown(VerticalViewPager pager, int position) {
        View page = page(pager, position);
        // A page counts as shown once its image is set and its palette colour is non-zero. The
        // base class resets mPagerColors to zero before each test.
        return page != null && ((ImageView) page.findViewById(R.id.iv)).getDrawable() != null
                && VerticalViewPagerAdapter.mPagerColors[position] != 0;
    }

    @Test
    public void swipeUpPagesDownwardAndSidewaysDoesNot() throws Exception {
        MainActivity activity = startLoaded(3);
        VerticalViewPager pager = activity.findViewById(R.id.vp);
        idleUntil(() -> shown(pager, 0) && shown(pager, 1));
        int w = pager.getWidth();
        int h = pager.getHeight();

        // A finger moving up from 80% to 20% of the height turns to the next page.
        drag(pager, w / 2f, h * 0.8f, w / 2f, h * 0.2f);
        frames(activity);
        assertEquals(1, pager.getCurrentItem());
        View previous = page(pager, 0);
        View current = page(pager, 1);
        // Both pages stand at the pager's left edge, the previous one a whole height above.
        assertEquals(0, current.getLeft() + current.getTranslationX() - pager.getScrollX(), 0.5f);
        assertEquals(0, current.getTranslationY(), 0.5f);
        assertEquals(0, previous.getLeft() + previous.getTranslationX() - pager.getScrollX(), 0.5f);
        // The previous page is moved up by a full height, -h, so it sits just above the current
        // one.
        assertEquals(-h, previous.getTranslationY(), 0.5f);
        // The date label is the item's createTime formatted by Util.parseDate, and a new item
        // shows 0 likes.
        assertEquals(Util.parseDate(Data.getInstance().recentList.get(1).createTime), ((TextView) current.findViewById(R.id.date)).getText());
        assertEquals("0", ((TextView) current.findViewById(R.id.likes)).getText());
        // Bar and drawer take the page's palette colour; only the selected page pans.
        int color = VerticalViewPagerAdapter.mPagerColors[1] | 0xFF000000;
        assertEquals(color & 0x9FFFFFFF, ((ColorDrawable) activity.findViewById(R.id.start_drawer).getBackground()).getColor());
        assertEquals(color, ((ColorDrawable) activity.findViewById(R.id.tv_back_set).getBackground()).getColor());
        assertFalse(((OffsetImageView) previous.findViewById(R.id.iv)).stopAnimation());

        // A sideways drag leaves the current page where it is.
        drag(pager, w * 0.6f, h / 2f, w * 0.3f, h / 2f);
        frames(activity);
        assertEquals(1, pager.getCurrentItem());

        // Dragging down goes back to page 0.
        drag(pager, w / 2f, h * 0.2f, w / 2f, h * 0.8f);
        frames(activity);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(((OffsetImageView) page(pager, 0).findViewById(R.id.iv)).stopAnimation());
    }

    @Test
    public void anImageThatFailedToComeIsNotKept() throws Exception {
        serve(1, 0);
        // Images are asked for at a path the server does not serve.
        Config.URL_IMAGE = server.url() + "gone/";
        startMain();
        // Waits until the image request was made and no download is left in progress.
        idleUntil(() -> server.requests.stream().anyMatch(r -> r.startsWith("/gone/")) && Cache.DOWNLOADING_SET.isEmpty());
        // A failed download must leave no file under the image's key in the cache folder.
        assertFalse(new File(Config.PATH_CACHE + "wp00.jpg").exists());
    }

    @Test
    public void heartLikesAndUnlikesAndTheServerHearsOnce() throws Exception {
        MainActivity activity = startLoaded(2);
        VerticalViewPager pager = activity.findViewById(R.id.vp);
        TextView likes = page(pager, 0).findViewById(R.id.likes);

        click(likes);
        // One tap likes the image. The count rises and the icon fills. The key goes into the
        // "root" likes list, the item's createTime is stored under its key in "det", and the key
        // heads myLikesList.
        assertEquals("1", likes.getText().toString());
        assertEquals(R.mipmap.like_full, shadowOf(likes.getCompoundDrawables()[0]).getCreatedFromResId());
        assertEquals("wp00.jpg", activity.getSharedPreferences("root", 0).getString("likes", null));
        assertEquals(Data.getInstance().recentList.get(0).createTime, activity.getSharedPreferences("det", 0).getLong("wp00.jpg", 0));
        assertEquals("wp00.jpg", Option.myLikesList.get(0).key);
        idleUntil(() -> server.likes("wp00.jpg") == 1);

        click(likes);
        assertEquals("0", likes.getText().toString());
        assertEquals(R.drawable.bt_like, shadowOf(likes.getCompoundDrawables()[0]).getCreatedFromResId());
        assertFalse(Option.isMyLike(activity, "wp00.jpg"));
        assertTrue(Option.myLikesList.isEmpty());

        click(likes);
        assertEquals("1", likes.getText().toString());
        // Waits so that a late /like request would be counted.
        Thread.sleep(300);
        assertEquals(1, server.likes("wp00.jpg"));
        // The second like sends no request, so the server hears of each image once.
        assertEquals(1, server.requests.stream().filter(r -> r.startsWith("/like")).count());
    }

    @Test
    public void downloadSavesTheFullSizeImageOnce() throws Exception {
        MainActivity activity = startLoaded(1);
        VerticalViewPager pager = activity.findViewById(R.id.vp);
        idleUntil(() -> shown(pager, 0));
        // The file is saved under the key with .jpeg added. The server path puts the download type
        // between /img/ and the key.
        File saved = new File(Config.DOWNLOAD_PATH + "wp00.jpg.jpeg");
        String path = "/img/" + NetUtil.obtainDownloadType(activity) + "wp00.jpg";

        // A failed download leaves nothing that a later one would take as saved.
        failDownload(page(pager, 0).findViewById(R.id.download));
        assertFalse(saved.exists());

        click(page(pager, 0).findViewById(R.id.download));
        idleUntil(() -> ShadowToast.showedToast("Saved to " + Config.DOWNLOAD_PATH));
        // wp00.jpg is a copy of the first sample by name, so the saved bytes must match that
        // sample.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/wallpapers/aurora.jpg")), Files.readAllBytes(saved.toPath()));
        assertTrue(server.requests.contains(path));
        // The saved file is handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));

        long fetched = server.requests.stream().filter(path::equals).count();
        ShadowToast.reset();
        click(page(pager, 0).findViewById(R.id.download));
        // Tapping again reports the image as saved at once and, after the wait, has fetched
        // nothing more.
        assertTrue(ShadowToast.showedToast("Saved to " + Config.DOWNLOAD_PATH));
        Thread.sleep(300);
        assertEquals(fetched, server.requests.stream().filter(path::equals).count());
    }

    @Test
    public void draggingAnImageLeftSetsItAsWallpaper() throws Exception {
        MainActivity activity = startLoaded(1);
        VerticalViewPager pager = activity.findViewById(R.id.vp);
        idleUntil(() -> shown(pager, 0));
        int w = pager.getWidth();
        int h = pager.getHeight();

        // Starts 10 pixels in from the right edge and moves 260 pixels left at mid-height.
        drag(pager, w - 10, h / 2f, w - 10 - 260, h / 2f);
        idleUntil(() -> ShadowToast.showedToast(activity.getString(R.string.set_wallpaper_done)));
        assertTrue(new File(Config.PATH_WALLPAPER, "wp00.jpg").length() > 0);
        assertNotNull(shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication())).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // The page stays put and the screen stays open, unlike the shortcut's activity.
        assertEquals(0, pager.getCurrentItem());
        assertFalse(activity.isFinishing());
    }
}
