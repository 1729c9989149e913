/*
 * Draws its image shifted sideways by a fraction given to setOffset, so an image wider than the
 * view can pan across the part that does not fit. setOffset stores the fraction and invalidates.
 * onDraw then translates the canvas by a pixel shift before letting ImageView draw. That shift
 * comes from the drawable's intrinsic size and the view's size.
 */
package welbevex;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BackgroundOffsetImageView extends ImageView {
    /**
     * Pan fraction in which 0.5 means no shift, while 0 and 1 give the largest shifts in opposite
     * directions.
     */
    private float mOffset;

    public BackgroundOffsetImageView(Context context) {
        this(context, null);
    }

    public BackgroundOffsetImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackgroundOffsetImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // save and restore keep this translation from affecting later drawing on the same canvas.
        canvas.translate(getHorizontalOffset(mOffset), 0);
        super.onDraw(canvas);
        canvas.restore();
    }

    private float getHorizontalOffset(float offset) {
        if (getDrawable() == null) {
            return 0f;
        }
        // maps the 0..1 offset to -1..1
        offset = (float) (offset - 0.5d) * 2;

        final int backgroundWidth = getDrawable().getIntrinsicWidth();
        final int backgroundHeight = getDrawable().getIntrinsicHeight();

        final int actualWidth = getWidth();
        final int actualHeight = getHeight();
        final int paddingX;
        // This cross-multiplied test is true when the view is relatively narrower than the image.
        // For example, a 200x100 image in a 100x100 view scales to width 200, which gives paddingX
        // 50.
        if (actualHeight * backgroundWidth > actualWidth * backgroundHeight) {
            final int backgroundScaledWidth = backgroundWidth * actualHeight / backgroundHeight;
            paddingX = (backgroundScaledWidth - actualWidth) / 2;
        } else {
            paddingX = 0;
        }

        // With paddingX 50, offset 1 gives a shift of -49 and offset 0 gives +49.
        return -(paddingX == 0 ? 0 : paddingX - 1) * offset;
    }

    public void setOffset(final float offset) {
        this.mOffset = offset;
        invalidate();
    }
}
