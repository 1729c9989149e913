/*
 * Checks the grid format of the main screen: its two square columns, loading the next page when
 * the user scrolls to the end, and asking again for a page whose request failed. The same is
 * checked for the Most liked list, and a tap on a cell opens a preview.
 */
package newage.bkgrnd.com.backgrounds;

import android.view.View;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GridTest extends AppTestBase {

    /** Scrolls the grid to its last cell with a finger, as a user reaches the end. */
    private static void scrollToEnd(MainActivity activity, RecyclerView grid) {
        // The jump alone is not a finger scroll, but the upward drag from 70% to 30% of the height
        // that follows it is; frames lets each one settle.
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        frames(activity);
        drag(grid, grid.getWidth() / 2f, grid.getHeight() * 0.7f, grid.getWidth() / 2f, grid.getHeight() * 0.3f);
        frames(activity);
    }

    /** Scrolls to the end while the server's API can't be found, until the request has failed. */
    private void failOnce(MainActivity activity, RecyclerView grid, String request) throws Exception {
        String url = Config.URL;
        // Requests go to a path the server does not serve, so the page fails. Restoring the URL
        // afterwards lets the next scroll reach the real API.
        Config.URL = server.url() + "gone/";
        scrollToEnd(activity, grid);
        idleUntil(() -> server.requests.contains(request));
        // Gives the app time to handle the failure before the URL is restored.
        frames(activity);
        Config.URL = url;
    }

    @Test
    public void gridShowsTwoSquareColumnsAndLoadsTheNextPageAtTheEnd() throws Exception {
        MainActivity activity = startLoaded(12);
        shadowOf(activity).clickMenuItem(R.id.action_format);
        RecyclerView grid = activity.findViewById(R.id.content);
        frames(activity);

        View first = grid.getLayoutManager().findViewByPosition(0);
        View second = grid.getLayoutManager().findViewByPosition(1);
        View cell = first.findViewById(R.id.iv);
        assertEquals(grid.getWidth() / 2, cell.getWidth());
        assertEquals(cell.getWidth(), cell.getHeight());
        assertEquals(first.getTop(), second.getTop());
        assertEquals(grid.getWidth() / 2, second.getLeft());

        // A page that fails to come is asked for again at the next scroll to the end.
        long lastTime = Data.getInstance().recentList.get(9).createTime;
        // ts is the createTime of the tenth item, the last one the first page brought, so the
        // failed request and its retry ask for the same page.
        failOnce(activity, grid, "/gone/fetch_bg?dt=0&st=0&ts=" + lastTime);
        scrollToEnd(activity, grid);
        idleUntil(() -> Data.getInstance().recentList.size() == 12);
        assertTrue(server.requests.contains("/fetch_bg?dt=0&st=0&ts=" + lastTime));
        assertEquals("wp11.jpg", Data.getInstance().recentList.get(11).key);
        assertEquals(12, grid.getAdapter().getItemCount());

        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        drawerLayout.openDrawer(GravityCompat.START, false);
        ((ListView) activity.findViewById(R.id.start_drawer)).performItemClick(null, 1, 0);
        idleUntil(() -> Data.getInstance().mostLikeList.size() == 10);
        frames(activity);
        // Most liked pages by offset instead, so of=10 asks for what follows its first ten items.
        failOnce(activity, grid, "/gone/mostlike?dt=0&st=0&of=10");
        scrollToEnd(activity, grid);
        idleUntil(() -> Data.getInstance().mostLikeList.size() == 12);
        assertTrue(server.requests.contains("/mostlike?dt=0&st=0&of=10"));

        grid.scrollToPosition(0);
        frames(activity);
        click(grid.getLayoutManager().findViewByPosition(0));
        // The preview gets the tapped item's key as its "dt" extra.
        assertEquals(Data.getInstance().mostLikeList.get(0).key, nextStarted(PreviewActivity.class).getStringExtra("dt"));
    }
}
