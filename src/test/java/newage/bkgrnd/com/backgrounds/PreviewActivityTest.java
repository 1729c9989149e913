/*
 * Drives PreviewActivity under Robolectric from three starts: the main screen's preview button,
 * the drawer's lucky row, and a bare start with no extras. The version number given to the server
 * decides whether the row of app links appears after a delay: 17 shows it and 16 leaves it
 * invisible. Other tests cover the like toggle, checked against the in-memory list, the stored
 * likes and the server's count. They also cover download, setting the wallpaper, the random
 * fetch's progress dialog and request, and the error toast that closes the activity when that
 * fetch fails.
 */
package newage.bkgrnd.com.backgrounds;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import welbevex.VerticalViewPager;
import welbevex.VerticalViewPagerAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PreviewActivityTest extends AppTestBase {

    /** Taps the main screen's preview button on the first page and opens what it starts. */
    private PreviewActivity previewFirstPage(int versionNumber) throws Exception {
        MainActivity main = startLoaded(2, versionNumber);
        VerticalViewPager pager = main.findViewById(R.id.vp);
        // Page 0's view holds the preview button that starts PreviewActivity with the page's
        // image.
        click(((VerticalViewPagerAdapter) pager.getAdapter()).getViewByPosition(0).findViewById(R.id.preview));
        Intent intent = nextStarted(PreviewActivity.class);
        // Passing the captured intent gives the new activity the extras the main screen put there.
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        // setup returns before the image has loaded. Waiting for a drawable on iv lets every
        // caller start from a shown image.
        idleUntil(() -> ((ImageView) preview.findViewById(R.id.iv)).getDrawable() != null);
        return preview;
    }

    /**
     * getNextStartedActivity consumes the started intent, so each call returns only the data URI
     * its own click produced.
     */
    private static String appLink(PreviewActivity preview, int id) {
        click(preview.findViewById(id));
        return shadowOf(preview).getNextStartedActivity().getDataString();
    }

    @Test
    public void previewPansTheImageAndLinksTheAppsOfANewServer() throws Exception {
        PreviewActivity preview = previewFirstPage(17);
        assertEquals("0", ((TextView) preview.findViewById(R.id.likes)).getText().toString());
        ViewPager pager = preview.findViewById(R.id.vp);
        assertEquals(3, pager.getAdapter().getCount());
        // A drag from 80% to 10% of the width at a fixed y is a leftward swipe. After the frames
        // settle, the pager shows page 1 of its 3.
        drag(pager, pager.getWidth() * 0.8f, 100, pager.getWidth() * 0.1f, 100);
        frames(preview);
        assertEquals(1, pager.getCurrentItem());

        // The link row appears only after a delay on the real clock, so the wait is a real sleep
        // before frames are run.
        Thread.sleep(2300);
        frames(preview);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.ads_link).getVisibility());
        // Each app link opens its own market page.
        Set<String> links = new HashSet<>();
        for (int id : new int[] {R.id.sayhiIm, R.id.meetyaIm, R.id.ahaIm, R.id.alohaIm, R.id.halaIm, R.id.tensIm}) {
            String link = appLink(preview, id);
            assertTrue(link.startsWith("market://details?id="));
            links.add(link);
        }
        // Six distinct links prove that no two app buttons share a market page.
        assertEquals(6, links.size());
        // Without a store app a link does nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(preview.findViewById(R.id.sayhiIm));
    }

    @Test
    public void appLinksStayHiddenUpToServerVersion16() throws Exception {
        PreviewActivity preview = previewFirstPage(16);
        Thread.sleep(2300);
        frames(preview);
        // Up to version 16 the row stays INVISIBLE, not GONE, after the same wait.
        assertEquals(View.INVISIBLE, preview.findViewById(R.id.ads_link).getVisibility());
    }

    @Test
    public void buttonsLikeDownloadAndSetTheWallpaper() throws Exception {
        PreviewActivity preview = previewFirstPage(0);
        TextView likes = preview.findViewById(R.id.likes);

        // The first click likes the image: the count shows 1, the full heart is set, the list item
        // counts 1 and the key heads myLikesList.
        click(likes);
        assertEquals("1", likes.getText().toString());
        assertEquals(R.mipmap.like_full, shadowOf(likes.getCompoundDrawables()[0]).getCreatedFromResId());
        assertEquals(1, Data.getInstance().recentList.get(0).getLikes());
        assertEquals("wp00.jpg", Option.myLikesList.get(0).key);
        // The server's count changes asynchronously, so the test polls until it reads 1.
        idleUntil(() -> server.likes("wp00.jpg") == 1);
        // A second click undoes the like locally, in both the item's count and the stored list.
        click(likes);
        assertEquals("0", likes.getText().toString());
        assertEquals(0, Data.getInstance().recentList.get(0).getLikes());
        assertTrue(Option.myLikesList.isEmpty());

        click(preview.findViewById(R.id.bt_download));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        idleUntil(() -> ShadowToast.showedToast("Saved to " + Config.DOWNLOAD_PATH));
        // The saved file takes the key plus ".jpeg", so wp00.jpg becomes wp00.jpg.jpeg.
        assertTrue(new File(Config.DOWNLOAD_PATH, "wp00.jpg.jpeg").length() > 0);

        // A failed download closes its dialog and leaves no empty file to be set later.
        failDownload(preview.findViewById(R.id.bt_set_wallpaper));
        assertFalse(new File(Config.PATH_WALLPAPER, "wp00.jpg").exists());

        // After the failed attempt, a new click downloads again and sets the bitmap as the system
        // wallpaper. A toast confirms it, and the activity finishes.
        click(preview.findViewById(R.id.bt_set_wallpaper));
        idleUntil(() -> ShadowToast.showedToast(preview.getString(R.string.set_wallpaper_done)));
        assertNotNull(shadowOf(WallpaperManager.getInstance(preview)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertTrue(preview.isFinishing());
    }

    @Test
    public void luckyRowPreviewsOneRandomWallpaper() throws Exception {
        MainActivity main = startLoaded(3);
        ListView drawer = main.findViewById(R.id.start_drawer);
        // Drawer row 3 starts PreviewActivity with no extras and switches the tab to recent.
        drawer.performItemClick(null, 3, 0);
        Intent intent = nextStarted(PreviewActivity.class);
        assertNull(intent.getExtras());
        assertEquals(Option.TAB_RECENT, Option.getTab());

        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        idleUntil(() -> ((ImageView) preview.findViewById(R.id.iv)).getDrawable() != null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // Without extras, the activity fetches one image through /random with dt=0. It shows a
        // progress dialog while waiting and closes it once the image is in place.
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/random?dt=0&st=")));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("0", ((TextView) preview.findViewById(R.id.likes)).getText().toString());
    }

    @Test
    public void failedRandomFetchToastsAndCloses() throws Exception {
        serve(1, 0);
        // The API paths do not exist under this base URL, so the random fetch fails.
        Config.URL = server.url() + "gone/";
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        // The failure ends in the network-error toast, a closed dialog and a finishing activity.
        idleUntil(preview::isFinishing);
        assertEquals(preview.getString(R.string.error_network_not_available), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
