/*
 * Checks TutorActivity's swipe-up hint by sending raw touch events to the total view. A drag
 * raises bkg by setting its bottomMargin to the distance moved. On release, a 100 px drag springs
 * back to 0 and a 200 px drag finishes the activity.
 */
package newage.bkgrnd.com.backgrounds;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class TutorActivityTest extends AppTestBase {

    private static void touch(View view, int action, float y) {
        // Down and event times are 0 and x stays at 100, so only the y coordinate varies between
        // calls.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, y, 0));
    }

    @Test
    public void longSwipeUpClosesAndShortOneSnapsBack() {
        // The hint slides up for ever: frames come only as the clock moves, as on a device.
        ShadowChoreographer.setPaused(true);
        TutorActivity activity = Robolectric.buildActivity(TutorActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.iv).getAnimation());
        View total = activity.findViewById(R.id.total);
        View bkg = activity.findViewById(R.id.bkg);

        touch(total, MotionEvent.ACTION_DOWN, 400);
        touch(total, MotionEvent.ACTION_MOVE, 300);
        // A move from 400 to 300 is 100 px upward, and the margin follows it exactly.
        assertEquals(100, ((RelativeLayout.LayoutParams) bkg.getLayoutParams()).bottomMargin);
        touch(total, MotionEvent.ACTION_UP, 300);
        // Releasing after only 100 px puts the margin back to 0 and leaves the activity open.
        assertEquals(0, ((RelativeLayout.LayoutParams) bkg.getLayoutParams()).bottomMargin);
        assertFalse(activity.isFinishing());

        touch(total, MotionEvent.ACTION_DOWN, 400);
        touch(total, MotionEvent.ACTION_MOVE, 200);
        touch(total, MotionEvent.ACTION_UP, 200);
        // A 200 px drag closes it, so the closing threshold lies above 100 and at most 200 px.
        assertTrue(activity.isFinishing());
    }
}
