/*
 * Checks two rules on their own. The first is NetUtil's image tier, which is picked from the
 * screen width and sent as the st digit of the fetch_bg request. The second is Option's stored
 * likes list: newest first, with no duplicate keys, removal by exact key, and create times that
 * survive a new process.
 */
package newage.bkgrnd.com.backgrounds;

import android.app.Activity;

import com.loopj.android.http.JsonHttpResponseHandler;

import common.utils.NetUtil;
import common.utils.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class RulesTest extends AppTestBase {

    @Test
    public void halfTheScreenWidthPicksTheImageTierAndItsDigit() throws Exception {
        serve(0, 0);
        // Width pairs straddle each tier boundary at mdpi, where one dp is one pixel. Half of 1838
        // is 919, which still gives 720, while half of 1840 is 920, which gives 1080. Likewise,
        // half of 2758 is 1379 and half of 2760 is 1380, which starts 1920.
        Object[][] cases = {{600, NetUtil.TYPE_240, "0"}, {1280, NetUtil.TYPE_480, "1"}, {1838, NetUtil.TYPE_720, "2"},
                {1840, NetUtil.TYPE_1080, "3"}, {2758, NetUtil.TYPE_1080, "3"}, {2760, NetUtil.TYPE_1920, "4"}};
        for (Object[] c : cases) {
            RuntimeEnvironment.setQualifiers("w" + c[0] + "dp-h3000dp-mdpi");
            // Clearing NetUtil.type and Util's screenWidthHeight makes each case compute its tier
            // afresh, not reuse what the previous case left.
            NetUtil.type = null;
            setStatic(Util.class, "screenWidthHeight", null);
            Activity activity = Robolectric.buildActivity(Activity.class).create().get();
            assertEquals(c[1], NetUtil.obtainType(activity));
            // Counting the requests first makes the index below point at this case's request once
            // the asynchronous call arrives.
            int sent = server.requests.size();
            NetUtil.getRecentImgList(activity, new JsonHttpResponseHandler());
            idleUntil(() -> server.requests.size() > sent);
            assertEquals("/fetch_bg?dt=0&st=" + c[2], server.requests.get(sent));
        }
    }

    @Test
    public void likesAreKeptNewestFirstAndRemovedFromAnyPlace() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // cb.jpg ends with b.jpg, which must not take it along.
        String[] keys = {"a.jpg", "b.jpg", "c.jpg", "cb.jpg"};
        // Four likes are created with times 1000 to 1003, so the list order follows the order they
        // were added.
        for (int i = 0; i < keys.length; i++) Option.addLike(activity, new Img(activity, keys[i], 0, 1000 + i));
        // Liking b.jpg again with a newer time neither duplicates it nor moves it. The stored list
        // still holds four keys.
        Option.addLike(activity, new Img(activity, "b.jpg", 0, 5000));
        assertEquals("cb.jpg,c.jpg,b.jpg,a.jpg", activity.getSharedPreferences("root", 0).getString("likes", null));
        assertEquals("cb.jpg", Option.myLikesList.get(0).key);
        assertEquals(4, Option.getMyLikesCount(activity));

        Option.removeLike(activity, "b.jpg");
        assertEquals("cb.jpg,c.jpg,a.jpg", activity.getSharedPreferences("root", 0).getString("likes", null));
        Option.removeLike(activity, "a.jpg");
        assertEquals(2, Option.myLikesList.size());

        // A new process reads back what is left, with the time it was made.
        newProcess();
        assertEquals(2, Option.getMyLikesCount(activity));
        assertEquals("c.jpg", Option.myLikesList.get(1).key);
        // The key keeps the createTime it was first added with, 1000 + 2, not the later 5000.
        assertEquals(1002, Option.myLikesList.get(1).createTime);
    }
}
