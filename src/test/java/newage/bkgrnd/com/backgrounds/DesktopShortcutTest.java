/*
 * Checks the home-screen shortcut that the main screen sets up. Starting the main screen shows a
 * single toast and pins one shortcut. That shortcut's intent opens ChangeWallpaperActivity, which
 * asks the server for a random image, sets it as the system wallpaper and closes.
 */
package newage.bkgrnd.com.backgrounds;

import android.app.WallpaperManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.Gravity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DesktopShortcutTest extends AppTestBase {

    @Test
    public void pinnedShortcutShowsACentredToast() throws Exception {
        serve(0, 0);
        startMain();
        // Runs what the start posted, so the toast is there to be counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(Gravity.CENTER_VERTICAL, ShadowToast.getLatestToast().getGravity());
    }

    @Test
    public void shortcutChangesTheWallpaperToARandomOne() throws Exception {
        serve(1, 0);
        startMain();
        ShortcutManager shortcuts = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
        List<ShortcutInfo> pinned = shortcuts.getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("Change wallpaper", pinned.get(0).getShortLabel());

        // Builds the activity from the pinned shortcut's own intent, as the launcher would start
        // it.
        ChangeWallpaperActivity activity = Robolectric.buildActivity(ChangeWallpaperActivity.class, pinned.get(0).getIntent()).setup().get();
        idleUntil(() -> ShadowToast.showedToast(activity.getString(R.string.set_wallpaper_done)));
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/random?")));
        assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // The activity closes itself once the wallpaper is set.
        assertTrue(activity.isFinishing());
    }
}
