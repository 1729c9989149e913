/*
 * Shows a looping slide-up hint over a panel that the user drags upward to close the screen. Touch
 * events on the root view record the starting Y in mStartY, lift the panel by the upward drag
 * distance while the finger moves, and when the gesture ends either finish the activity after a
 * drag of more than 150 dp or snap the panel back.
 */
package newage.bkgrnd.com.backgrounds;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import common.utils.Log;
import common.utils.Util;

public class TutorActivity extends AppCompatActivity {

    private static final String TAG = "TutorAct";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutor);

        Log.i(TAG, "enter TutorActivity ");

        final View iv = findViewById(R.id.iv);
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        animation.setDuration(1500);
        // Restarting the animation when it ends makes the 1.5-second slide repeat for as long as
        // the screen is open.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iv.startAnimation(animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        iv.startAnimation(animation);

        final View bkg = findViewById(R.id.bkg);
        // Returning true consumes ACTION_DOWN, which is what makes the later MOVE and UP events of
        // the gesture arrive here.
        findViewById(R.id.total).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        mStartY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bkg.getLayoutParams();
                        // Starting at raw Y 1000 and moving to 700 gives a margin of 300 px;
                        // dragging below the start point is clamped to 0, so the panel never moves
                        // down.
                        lp.bottomMargin = (int) Math.max(0, mStartY - event.getRawY());

                        Log.i(TAG, "current Y : " + event.getRawY() + " startY:" + mStartY + " bottomMargin:" + lp.bottomMargin);
                        bkg.setLayoutParams(lp);
                        break;
                    }
                    // Any action other than DOWN and MOVE, such as UP or CANCEL, ends the gesture
                    // and triggers this check.
                    default:
                        // Close after swiping up far enough, otherwise snap back
                        if (mStartY - event.getRawY() > Util.getPixelsByDpi(TutorActivity.this, 150)) {
                            finish();
                        } else {
                            final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bkg.getLayoutParams();
                            lp.bottomMargin = 0;
                            bkg.setLayoutParams(lp);
                        }
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Shared between the separate touch events of one gesture and set only on ACTION_DOWN.
     */
    private float mStartY;
}
