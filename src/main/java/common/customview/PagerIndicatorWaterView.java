/*
 * Draws a horizontal row of white page dots, the current one larger and more opaque. setPagerCount
 * stores the count and requests layout, since onMeasure sizes the width from it. setPager clamps a
 * page position plus fraction into mCurrentPager and mPagerOffset and redraws. While the offset is
 * nonzero, onDraw replaces the current dot and the next with two shapes from drawCoupleLeft and
 * drawCoupleRight, each a pair of circles joined by a curved neck built in setDrawPath, so the
 * highlight seems to flow across. The count should be set before positions, because clamping uses
 * it.
 */
package common.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class PagerIndicatorWaterView extends View
{
	private static final int SELECTED_RADIUS_DIP = 4;
	private static final int UNSELETC_RADIUS_DIP = 3;
	private static final int INDICATOR_GAP_DIP = 10;
	private static final int VERTICAL_PADDING_DIP = 2;// indicator上下内边距
	private static final int INDICATOR_COLOR = Color.WHITE;
	/**
	 * Integer math gives 99 here and 168 for MAX_ALPHA; scrolling shapes blend linearly between
	 * the two.
	 */
	private static final int MIN_ALPHA = 255 * 39 / 100;
	private static final int MAX_ALPHA = 255 * 66 / 100;
	private int mPagerCount = 0;
	private int mCurrentPager = 0;
	/**
	 * Fraction in [0, 1) of the way from mCurrentPager toward the next page; 0 means no scroll is
	 * in progress.
	 */
	private float mPagerOffset = 0;
	private final float mSelectedRadius;
	private final float mUnSelectRadius;
	private final float mIndicatorGap;
	private final float mVerticalPadding;
	private final Paint mIndicatorPaint;
	/**
	 * Reused on every draw to avoid allocation; drawIndicatorCoupleSide resets it before each
	 * shape.
	 */
	private final Path mPath;
	private final PointF mPointLeft;
	private final PointF mPointRight;

	public PagerIndicatorWaterView(Context context)
	{
		this(context, null);
	}

	public PagerIndicatorWaterView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public PagerIndicatorWaterView(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
		mSelectedRadius = getPxSize(context, SELECTED_RADIUS_DIP);
		mUnSelectRadius = getPxSize(context, UNSELETC_RADIUS_DIP);
		mIndicatorGap = getPxSize(context, INDICATOR_GAP_DIP);
		mVerticalPadding = getPxSize(context, VERTICAL_PADDING_DIP);
		mPath = new Path();
		mPointLeft = new PointF();
		mPointRight = new PointF();

		mIndicatorPaint = new Paint();
		mIndicatorPaint.setAntiAlias(true);
		mIndicatorPaint.setColor(INDICATOR_COLOR);
		mIndicatorPaint.setStyle(Paint.Style.FILL);
		mIndicatorPaint.setStrokeWidth(0);
	}

	/**
	 * Converts dip to pixels with the display density, e.g. 4 dip becomes 8 px at density 2.
	 */
	private static float getPxSize(Context context, float dipSize)
	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipSize,
				context.getResources().getDisplayMetrics());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Each dot gets a cell of one unselected diameter plus a gap; at density 2 (radius 6 px,
		// gap 20 px), 3 pages give 96 px.
		int width = (int) (mPagerCount * (mUnSelectRadius * 2 + mIndicatorGap));
		// Fits the larger radius plus padding above and below, e.g. (8 + 4) * 2 = 24 px at density
		// 2.
		int height = (int) ((Math.max(mSelectedRadius, mUnSelectRadius) + mVerticalPadding) * 2);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float centerY = getMeasuredHeight() / 2;
		boolean isPagerScroll = mPagerOffset != 0;
		// Since setCorrectPager keeps the offset in [0, 1), this is always mCurrentPager.
		int startPagerLeft = getCoupleStart(mCurrentPager, mPagerOffset,
				mPagerCount);
		int startPagerRight = startPagerLeft + 1;
		
		// Half a cell, so dot i is centered at (2i + 1) * interval, the middle of its cell; at
		// density 2 dot 0 sits at 16 px and dot 1 at 48 px.
		float indicatorInterval = mUnSelectRadius + mIndicatorGap / 2;
		for (int i = 0; i < mPagerCount; i++)
		{
			if (isPagerScroll
					&& (i == startPagerLeft || i == startPagerRight))
			{
				if (i == startPagerLeft)// 只算一次即可
				{
					// Centers of the current dot and the next one, one full cell apart.
					float left = ((i * 2) + 1) * indicatorInterval;
					float right = ((i * 2) + 3) * indicatorInterval;

					drawCoupleLeft(canvas, left, right, (int)centerY, mPagerOffset);
					drawCoupleRight(canvas, left, right, (int)centerY, mPagerOffset);
				}
			}
			else
			{
				drawSingleIndicator(canvas, i == mCurrentPager,
						((i * 2) + 1) * indicatorInterval, centerY);
			}
		}
	}

	private static int getCoupleStart(int currentPager, float pageOffset,
			int pageCount)
	{
		return (int) Math.round(Math.floor(currentPager + pageOffset));
	}

	private void drawSingleIndicator(Canvas canvas, boolean selected,
			float circleXOffset, float circleY)
	{
		float radius = mUnSelectRadius;
		int alpha = MIN_ALPHA;
		if (selected)
		{
			radius = mSelectedRadius;
			alpha = MAX_ALPHA;
		}
		mIndicatorPaint.setAlpha(alpha);
		canvas.drawCircle(circleXOffset, circleY, radius, mIndicatorPaint);
	}

	private void drawCoupleLeft(Canvas canvas, float pager0Left, float pager1Left,
			int circleY, float scrollOffset)
	{
		// Fades the leaving dot from MAX_ALPHA toward MIN_ALPHA, e.g. 168 - (int)(0.25 * 69) = 151
		// at offset 0.25.
		int pager0Alpha = MAX_ALPHA - (int) (scrollOffset * (MAX_ALPHA - MIN_ALPHA));
		float pager0ChangeRadius = 2 * mUnSelectRadius + mIndicatorGap;
		float pager0Radius = mUnSelectRadius;
		float pager1Radius = mUnSelectRadius;
		if(scrollOffset < 0.5f)
		{
			pager0ChangeRadius = 2 * mUnSelectRadius + mIndicatorGap;
			pager1Radius = mSelectedRadius * scrollOffset;
			pager0Radius = mSelectedRadius - pager1Radius;
			// In the first half, a circle starting at the right edge of the selected dot moves so
			// that at offset 0.5 it reaches the next dot's center; pager0ChangeRadius holds that x
			// coordinate.
			float xOffset = (pager0ChangeRadius - mSelectedRadius) * scrollOffset * 2;
			pager0ChangeRadius = pager0Left + mSelectedRadius + xOffset;
		}
		else
		{
			pager0ChangeRadius = pager1Left;
			// In the second half, the moving circle travels back left from the next dot's center
			// by up to one radius plus the gap, shrinking while the circle at the left dot grows
			// back to unselected size.
			float xOffset = (mUnSelectRadius + mIndicatorGap) * (2 * scrollOffset - 1);
			pager0ChangeRadius -=  xOffset;
			
			pager0Radius = mUnSelectRadius * scrollOffset;
			pager1Radius = mUnSelectRadius - pager0Radius;
			
		}
		
		mIndicatorPaint.setAlpha(pager0Alpha);
		drawIndicatorCoupleSide(canvas, pager0Left, pager0ChangeRadius, circleY, pager0Radius,
				pager1Radius, mIndicatorPaint);
	}

	private void drawCoupleRight(Canvas canvas, float pager0Left, float pager1Left,
			int circleY, float scrollOffset)
	{
		// The arriving dot's alpha rises from MIN_ALPHA to MAX_ALPHA, mirroring drawCoupleLeft.
		int pager1Alpha = MIN_ALPHA + (int) (scrollOffset * (MAX_ALPHA - MIN_ALPHA));
		float pager1ChangeRadius = pager1Left - mUnSelectRadius;
		float pager0Radius = mUnSelectRadius;
		float pager1Radius = mUnSelectRadius;
		
		if (scrollOffset < 0.5f)
		{
			// A circle leaves the next dot's left edge and moves left, reaching the current dot's
			// center at offset 0.5, growing while the dot at the right shrinks.
			float interval = 2 * scrollOffset * (mIndicatorGap + mUnSelectRadius);
			pager1ChangeRadius = pager1Left - mUnSelectRadius - interval;
			
			pager1Radius = mUnSelectRadius * scrollOffset;
			pager0Radius = mUnSelectRadius - pager1Radius;
		}
		else
		{
			// 移动距离
			float pager1Interval = 2 * mUnSelectRadius + mIndicatorGap;
			// In the second half it moves from the current dot's center toward the next dot,
			// shrinking, while the circle at the next dot grows to the selected radius.
			float xOffset = (pager1Interval - mSelectedRadius) * (2 * scrollOffset - 1);
			pager1ChangeRadius = pager0Left + xOffset;
			
			pager0Radius = mSelectedRadius * scrollOffset;
			pager1Radius = mSelectedRadius - pager0Radius;
		}
		
		mIndicatorPaint.setAlpha(pager1Alpha);
		drawIndicatorCoupleSide(canvas, pager1ChangeRadius, pager1Left , circleY,
				pager1Radius, pager0Radius, mIndicatorPaint);
	}

	private void drawIndicatorCoupleSide(Canvas canvas, float pager0Left,
			float pager1Left, int circleY, float pager0Radius,
			float pager1Radius, Paint paint)
	{
		mPath.reset();
		
		// A zero radius adds nothing and would break the neck math, so that circle is skipped.
		if (pager0Radius != 0)
		{
			mPath.addCircle(pager0Left, circleY, pager0Radius,
					Path.Direction.CW);
		}
		if (pager1Radius != 0)
		{
			mPath.addCircle(pager1Left, circleY, pager1Radius,
					Path.Direction.CW);
		}
		if (pager0Radius != 0 && pager1Radius != 0)
		{
			setDrawPath(pager0Left, pager1Left, circleY, pager0Radius, pager1Radius);
		}
		canvas.drawPath(mPath, paint);
	}

	private void setDrawPath(float pager0Left, float pager1Left, int circleY,
			float pager0Radius, float pager1Radius)
	{
		// polar2 splits the center distance in the ratio of the radii; the tangent from that point
		// touches each circle r²/d along the axis, e.g. centers 32 apart with radii 4 and 4 give
		// polar2 16 and touch points 1 px in from each center.
		float polar2 = (pager1Left - pager0Left) * pager0Radius
				/ (pager0Radius + pager1Radius);
		float startLeft = (pager0Radius * pager0Radius) / polar2;
		mPointLeft.x = pager0Left + startLeft;
		mPointLeft.y = (float) (circleY - Math.sqrt(pager0Radius
				* pager0Radius - startLeft * startLeft));
		float endRight = (pager1Radius * pager1Radius)
				/ ((pager1Left - pager0Left) - polar2);
		mPointRight.x = pager1Left - endRight;
		mPointRight.y = (float) (circleY - Math.sqrt(pager1Radius
				* pager1Radius - endRight * endRight));

		mPath.moveTo(mPointLeft.x, mPointLeft.y);
		mPath.quadTo(pager0Left + polar2, circleY, mPointRight.x, mPointRight.y);
		// Lower points mirror the upper ones about circleY, and both curves bend through the same
		// control point, giving a symmetric neck.
		mPath.lineTo(mPointRight.x, circleY - mPointRight.y + circleY);
		mPath.quadTo(pager0Left + polar2, circleY, mPointLeft.x, circleY
				- mPointLeft.y + circleY);
		mPath.close();
	}
	
	private boolean setCorrectPager(int position, float positionOffset)
	{
		// Indexes outside 0..count-1 snap to the nearest end dot with no scroll and return false;
		// e.g. 2 plus 0.3 gives current 2 and offset 0.3.
		float pagerIndex = position + positionOffset;
		if (pagerIndex < 0)
		{
			mCurrentPager = 0;
			mPagerOffset = 0;
			return false;
		}
		else if (pagerIndex > mPagerCount - 1)
		{
			mCurrentPager = mPagerCount - 1;
			mPagerOffset = 0;
			return false;
		}
		mCurrentPager = (int) Math.round(Math.floor(pagerIndex));
		mPagerOffset = pagerIndex - mCurrentPager;
		return true;
	}
	
	/**
	 * 设置当前分页信息
	 * @param position ViewPager当前页
	 * @param positionOffset 偏移量, 如果偏移了一半到右边一页，则偏移 0.5
	 */
	public void setPager(int position, float positionOffset)
	{
		setCorrectPager(position, positionOffset);
		// Only a redraw is needed, since size depends on the count alone.
		invalidate();
	}



	public void setPagerCount(int pagerCount)
	{
		// Non-positive counts are ignored, so the previous count stays.
		if (pagerCount <= 0)
		{
			return;
		}

		mPagerCount = pagerCount;
		// Width comes from the count, so a new measure pass is needed.
		requestLayout();
	}
}
