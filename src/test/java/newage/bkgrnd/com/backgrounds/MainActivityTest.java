/*
 * Checks the main screen from its first start to the rating prompt. The first start should create
 * the folders, open the tutorial, clear a notification and schedule periodic work. Other tests
 * cover the drawer rows and the pages they fill, the dialog that ends the screen without a
 * network, and the grid or full-page format kept across starts. The launch-count prompt is checked
 * with each of its answers. Every test starts through AppTestBase, so each one begins as a new
 * process.
 */
package newage.bkgrnd.com.backgrounds;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import common.utils.Appirater;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import welbevex.VerticalViewPager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsTheNewestPageAndSchedulesTheReminder() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is posted under id 15211 before the start, and the start must remove it.
        nm.notify(15211, new Notification());

        MainActivity activity = startLoaded(3);

        assertTrue(new File(Config.PATH_WALLPAPER).isDirectory());
        assertTrue(new File(Config.DOWNLOAD_PATH).isDirectory());
        // The first activity the start opened is the tutorial.
        assertEquals(TutorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(nm).getNotification(15211));
        // Exactly one work is queued under the unique name "PeriodicWork".
        List<WorkInfo> work = WorkManager.getInstance(activity).getWorkInfosForUniqueWork("PeriodicWork").get();
        assertEquals(1, work.size());

        assertEquals("Most recent", activity.getSupportActionBar().getTitle());
        ListView drawer = activity.findViewById(R.id.start_drawer);
        // The first four rows are text rows, and the fifth is a CheckBox.
        String[] rows = {"Most recent", "Most liked", "My likes", "Feeling lucky"};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], ((TextView) drawer.getAdapter().getView(i, null, drawer)).getText());
        }
        assertTrue(drawer.getAdapter().getView(4, null, drawer) instanceof CheckBox);

        VerticalViewPager pager = activity.findViewById(R.id.vp);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // With three images served, all three fit in the first page, one pager page each.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("wp00.jpg", Data.getInstance().recentList.get(0).key);
        assertEquals("wp02.jpg", Data.getInstance().recentList.get(2).key);

        // The tutorial comes with the first start only.
        assertNull(shadowOf(startMain()).getNextStartedActivity());
    }

    @Test
    public void withoutNetworkADialogClosesTheScreen() throws Exception {
        serve(1, 0);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the start must show the error dialog and send no request.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = startMain();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.error_network_not_available), shadowOf(dialog).getMessage());
        assertTrue(server.requests.isEmpty());
        // The dialog's positive button closes the screen.
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void formatToggleIsRememberedForTheNextStart() throws Exception {
        MainActivity activity = startLoaded(2);
        View grid = activity.findViewById(R.id.content);
        View pager = activity.findViewById(R.id.vp);

        // The menu item toggles the format, and its title names the format it would switch to.
        shadowOf(activity).clickMenuItem(R.id.action_format);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, pager.getVisibility());
        assertEquals("Full page", ((ActionMenuItemView) activity.findViewById(R.id.action_format)).getItemData().getTitle());
        assertEquals(Option.VIEW_FORMAT_GRID, Option.getViewFormat(activity));

        // A new activity reads the stored format, so it opens as a grid.
        MainActivity again = startMain();
        assertEquals(View.VISIBLE, again.findViewById(R.id.content).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.vp).getVisibility());

        shadowOf(again).clickMenuItem(R.id.action_format);
        assertEquals(View.VISIBLE, again.findViewById(R.id.vp).getVisibility());
        assertEquals("Grid", ((ActionMenuItemView) again.findViewById(R.id.action_format)).getItemData().getTitle());
        assertEquals(Option.VIEW_FORMAT_FULL_PAGE, Option.getViewFormat(again));
    }

    @Test
    public void drawerRowsPickTheTab() throws Exception {
        // Two stored likes, wp01.jpg liked last.
        RuntimeEnvironment.getApplication().getSharedPreferences("root", 0).edit().putString("likes", "wp01.jpg,wp00.jpg").commit();
        MainActivity activity = startLoaded(3);
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        ListView drawer = activity.findViewById(R.id.start_drawer);
        VerticalViewPager pager = activity.findViewById(R.id.vp);

        drawerLayout.openDrawer(GravityCompat.START, false);
        // Row 1 is Most liked; waiting for three items lets its first page arrive.
        drawer.performItemClick(null, 1, 0);
        idleUntil(() -> Data.getInstance().mostLikeList.size() == 3);
        frames(activity);
        assertEquals(Option.TAB_MOST_LIKES, Option.getTab());
        assertEquals("Most liked", activity.getSupportActionBar().getTitle());
        // The latest request is the Most liked query.
        assertTrue(server.requests.get(server.requests.size() - 1).startsWith("/mostlike?dt=0&st="));
        assertEquals(3, pager.getAdapter().getCount());

        drawerLayout.openDrawer(GravityCompat.START, false);
        // Row 2 is My likes, and its two pages come from the two stored likes.
        drawer.performItemClick(null, 2, 0);
        frames(activity);
        assertEquals("My likes", activity.getSupportActionBar().getTitle());
        assertEquals(2, pager.getAdapter().getCount());
        // The list keeps the stored order, so the last like comes first.
        assertEquals("wp01.jpg", Option.myLikesList.get(0).key);
        // Picking a row closes the drawer.
        assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    /** Starts the app until the rating prompt's launch and returns the prompt, or null. */
    private AlertDialog launchUntilPrompt() {
        // Forgets earlier dialogs, so getLatestAlertDialog sees only those from these launches.
        ShadowAlertDialog.reset();
        // With a threshold of 5, starts 1 to 4 show no dialog and the fifth returns the prompt.
        for (int i = 1; i < Appirater.LAUNCHES_UNTIL_PROMPT; i++) {
            startMain();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        startMain();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void ratingPromptComesAtTheSetLaunchAndFollowsTheAnswer() throws Exception {
        // Zero images are enough, as the prompt does not wait for any.
        serve(0, 0);
        // Later: asked again after as many launches.
        click(launchUntilPrompt().getButton(AlertDialog.BUTTON_NEUTRAL));
        // No thanks: never again.
        click(launchUntilPrompt().getButton(AlertDialog.BUTTON_NEGATIVE));
        // After No thanks the flag stops the count, so even the fifth start shows nothing.
        assertNull(launchUntilPrompt());

        // Rate: the market page, and never again.
        RuntimeEnvironment.getApplication().getSharedPreferences("appirater", 0).edit().clear().commit();
        AlertDialog dialog = launchUntilPrompt();
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // Passes over the activities started earlier and returns the first VIEW intent.
        Intent market = nextStarted(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("market://details?id=newage.bkgrnd.com.backgrounds", market.getDataString());
        // Rated now stops the prompt, as No thanks did.
        assertNull(launchUntilPrompt());

        // Without a store app, Rate opens nothing.
        RuntimeEnvironment.getApplication().getSharedPreferences("appirater", 0).edit().clear().commit();
        // From here Robolectric throws ActivityNotFoundException for an intent that no activity
        // resolves, so this Rate tap goes through the catch. The test passes as long as nothing
        // escapes it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(launchUntilPrompt().getButton(AlertDialog.BUTTON_POSITIVE));
    }
}
