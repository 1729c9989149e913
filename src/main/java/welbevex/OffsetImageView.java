/*
 * An ImageView used as a wallpaper page. The pager sets a vertical offset for scrolling, and while
 * an animation runs, the view adds a horizontal back-and-forth pan computed from uptime on every
 * frame. Touches drag the view left by half the finger distance, using its FrameLayout left
 * margin. On release, a long enough drag sets the tagged Img as wallpaper, or shows the install
 * prompt in an instant app. The context must be an Activity that contains a tv_back_set view,
 * which is shown while dragging and hidden otherwise.
 */
package welbevex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.instantapps.InstantApps;

import common.utils.Util;

import newage.bkgrnd.com.backgrounds.Img;
import newage.bkgrnd.com.backgrounds.R;

public class OffsetImageView extends ImageView {
    String TAG = "OffsetImageView";

    /**
     * Cast from the constructor context, so creating this view with a context that is not an
     * Activity throws ClassCastException.
     */
    Activity mContext;

    public OffsetImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = (Activity) context;
    }

    public OffsetImageView(Context context) {
        this(context, null, 0);
    }

    public OffsetImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setOffset(int offset) {
        this.offset = offset;
        invalidate();
    }

    /**
     * Vertical translation in pixels, applied in onDraw. The pager adapter updates it while pages
     * scroll.
     */
    private int offset = 0;

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(getHorizontalOffset(), offset);
        super.onDraw(canvas);
        canvas.restore();
        // Requesting another draw from inside onDraw keeps the pan moving frame after frame.
        // stopAnimation ends this loop by setting the duration to 0.
        if (animationDuration > 0) {
            invalidate();
        }
    }

    /**
     * 动画每执行一周的时间，单位毫秒
     */
    private int animationDuration = -1;
    /**
     * Uptime in milliseconds recorded by startAnimation; the pan phase is measured from this
     * point.
     */
    private long startTimer;
    /**
     * Pan amplitude, used only when there is no drawable. With a drawable, the amplitude is the
     * image's horizontal overflow.
     */
    private float maxAnimationOffset;

    /**
     * @param animationDurationMS  一个周期的时长（一般是一个大图片从左边滑动到右边，然后再滑动回来）
     * @param maxAnimationOffsetPx 最大滑动距离
     */
    public void startAnimation(final int animationDurationMS, final float maxAnimationOffsetPx) {
        startTimer = getTimer();
        this.maxAnimationOffset = maxAnimationOffsetPx;
        this.animationDuration = animationDurationMS;
        invalidate();
    }

    /**
     * Returns true only if an animation was running, so callers can tell whether anything was
     * stopped.
     */
    public boolean stopAnimation() {
        if (this.animationDuration > 0) {
            animationDuration = 0;
            return true;
        }
        return false;
    }

    private long getTimer() {
        return SystemClock.uptimeMillis();
    }

    private float getHorizontalOffset() {
        // A duration of 0 or less, whether never started or stopped, means no horizontal shift.
        if (animationDuration <= 0)
            return 0;

        final long offsetTime = getTimer() - startTimer;
        float offset;
        // With a duration of 8000, step is 2000. At 3000 ms into the cycle, currTime falls in the
        // second quarter, so offset = -(1 - 1000/2000) = -0.5.
        float currTime = offsetTime % animationDuration;
        float step = animationDuration / 4f;
        // The four quarters trace a triangle wave from 0 down to -1, back to 0, up to 1 and back
        // to 0.
        if (currTime < step) {
            offset = -currTime / step;
        } else if (currTime < 2 * step) {
            offset = -(1f - (currTime - step) / step);
        } else if (currTime < 3 * step) {
            offset = (currTime - 2 * step) / step;
        } else {
            offset = 1f - (currTime - 3 * step) / step;
        }

        final float animationRange;
        if (getDrawable() == null) {
            // Without a drawable, the unit offset is scaled by the view width and then by
            // maxAnimationOffset. The peak shift is therefore width times that value.
            offset *= getWidth();
            animationRange = this.maxAnimationOffset;
        } else {
            final int backgroundWidth = getDrawable().getIntrinsicWidth();
            final int backgroundHeight = getDrawable().getIntrinsicHeight();

            final int actualWidth = getWidth();
            final int actualHeight = getHeight();
            final int paddingX;
            // When the image is relatively wider than the view, scaling it to the view height
            // makes it overflow each side by paddingX. That overflow becomes the pan amplitude.
            if (actualHeight * backgroundWidth > actualWidth * backgroundHeight) {
                final int backgroundScaledWidth = backgroundWidth * actualHeight / backgroundHeight;
                paddingX = (backgroundScaledWidth - actualWidth) / 2;
            } else {
                paddingX = 0;
            }

            animationRange = paddingX;
        }
        return offset * animationRange;
    }


    private float startX;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no image loaded, the event is not consumed, so no drag or wallpaper action can
        // begin.
        if (getDrawable() == null) {
            Log.i(TAG, "getDrawable is null");
            return false;
        } else {
            Log.i(TAG, "ImageView has loaded");
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mContext.findViewById(R.id.tv_back_set).setVisibility(View.GONE);
                // Raw screen X is used because the view itself moves as its margin changes;
                // view-relative X would shift under the finger.
                startX = event.getRawX();
                break;
            case MotionEvent.ACTION_CANCEL:
                mContext.findViewById(R.id.tv_back_set).setVisibility(View.GONE);
                setViewHorizontalOffset(0);
                break;
            case MotionEvent.ACTION_UP:
                // The margin is read before it is reset, because it still holds half the drag
                // distance from the last move.
                int whereToGo = ((FrameLayout.LayoutParams) getLayoutParams()).leftMargin;
                setViewHorizontalOffset(0);

                // More than 100dp of margin, which is about 200dp of finger travel, triggers the
                // wallpaper action. More than 5dp of margin, or more than 20dp of raw travel in
                // either direction, only swallows the release. Returning true skips ImageView's
                // release handling, so those drags do not count as clicks.
                if (Math.abs(whereToGo) > Util.getPixelsByDpi(this.getContext(), 100)) {
                    if(InstantApps.isInstantApp(mContext)){
                        Intent postInstallIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://wallpaper-app.example/")).addCategory(Intent.CATEGORY_DEFAULT).addCategory(Intent.CATEGORY_BROWSABLE);
                        InstantApps.showInstallPrompt(mContext, postInstallIntent, 7, "PreviewActivity");
                    } else {
                        // The view's tag must be an Img, which the adapter sets after binding the
                        // image.
                        Util.setWallpaper(mContext, ((Img) this.getTag()).key, false, true);
                    }
                    mContext.findViewById(R.id.tv_back_set).setVisibility(View.GONE);
                    return true;
                } else if (Math.abs(whereToGo) > Util.getPixelsByDpi(this.getContext(), 5)) {
                    mContext.findViewById(R.id.tv_back_set).setVisibility(View.GONE);
                    return true;
                } else if (Math.abs(event.getRawX() - startX) > Util.getPixelsByDpi(this.getContext(), 20)) {
                    mContext.findViewById(R.id.tv_back_set).setVisibility(View.GONE);
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A rightward move gives a positive distance, which setViewHorizontalOffset
                // ignores.
                setViewHorizontalOffset(event.getRawX() - startX);
                mContext.findViewById(R.id.tv_back_set).setVisibility(View.VISIBLE);
                break;
        }
        return super.onTouchEvent(event);
    }

    private void setViewHorizontalOffset(float offset) {
        // Only leftward drags move the view.
        if (offset > 0) {
            return;
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        // Width and height are pinned to the current pixel size so that a growing margin shifts
        // the view instead of shrinking it.
        if (layoutParams.width != getWidth()) {
            layoutParams.width = getWidth();
            layoutParams.height = getHeight();
        }

        // Half the finger distance: dragging 300px left gives leftMargin -150.
        layoutParams.leftMargin = (int) (offset / 2);
        requestLayout();
    }
}
