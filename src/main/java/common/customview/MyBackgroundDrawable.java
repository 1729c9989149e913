/*
 * Wraps one drawable, or a bitmap turned into a BitmapDrawable, as a single-layer LayerDrawable
 * whose look follows view state: tinted darker while pressed and translucent while disabled.
 * Because isStateful reports true, a hosting view passes state changes in, and onStateChange maps
 * them to a color filter and alpha before redrawing.
 */
package common.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class MyBackgroundDrawable extends LayerDrawable
{
	/**
	 * Multiplies each color channel by light gray and adds 1, so pressed content looks darker.
	 */
	protected ColorFilter _pressedFilter = new LightingColorFilter(Color.LTGRAY, 1);
	/**
	 * Alpha on the 0–255 scale, so disabled content is drawn at about 40% opacity.
	 */
	protected int _disabledAlpha = 100;

	
	public MyBackgroundDrawable(Drawable d)
	{
		super(new Drawable[]{d});
	}
	
	public MyBackgroundDrawable(Context c,Bitmap bm)
	{
		this(new BitmapDrawable(c.getResources(), bm));
	}
	
	/**
	 * Only enabled plus pressed gets the pressed filter; a disabled state clears the filter and
	 * applies _disabledAlpha instead, and an enabled one brings full alpha back.
	 */
	@Override
	protected boolean onStateChange(int[] states)
	{
		boolean enabled = false;
		boolean pressed = false;

		for (int state : states)
		{
			if (state == android.R.attr.state_enabled)
			{
				enabled = true;
			}
			else if (state == android.R.attr.state_pressed)
			{
				pressed = true;
			}
		}

		if (enabled && pressed)
		{
			setColorFilter(_pressedFilter);
			setAlpha(255);
		}
		else if (!enabled)
		{
			setColorFilter(null);
			setAlpha(_disabledAlpha);
		}
		else
		{
			setColorFilter(null);
			setAlpha(255);
		}

		// Requests a redraw so the new filter and alpha show at once.
		invalidateSelf();

		return super.onStateChange(states);
	}

	/**
	 * A hosting view only pushes state to drawables that report themselves stateful; without this,
	 * onStateChange would not run for press or enable changes.
	 */
	@Override
	public boolean isStateful()
	{
		return true;
	}
}
