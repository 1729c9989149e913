/*
 * Feeds the navigation drawer: one text row per title, in a font loaded from assets, plus a final
 * checkbox row that turns the daily automatic wallpaper change on or off. The checkbox starts from
 * the stored option and writes back through Option when toggled.
 */
package newage.bkgrnd.com.backgrounds;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

public class DrawerAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private final Typeface mTypeface;
	private String[] TITLES;
	private Activity mContext;

	public DrawerAdapter(Activity context, String[] titles) {
		mContext = context;
		mInflater = context.getLayoutInflater();
		TITLES = titles;
		mTypeface = Typeface.createFromAsset(context.getAssets(), "big.ttf");
	}

	@Override
	public int getCount() {
		// One extra row after the titles holds the checkbox, so three titles give four rows, with
		// the checkbox at position 3.
		return TITLES.length + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Only the last row is type 1. getViewTypeCount reports both types, so a recycled text
		// view is never handed to the checkbox row.
		if (position == getCount() - 1)
			return 1;
		else
			return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) != 0) {
			// The checkbox is set up only when first inflated; a recycled view keeps its own
			// checked state and listener.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.drawer_item_auto_set, parent, false);
				CheckBox checkBox = (CheckBox) convertView;
				if (Option.isAutoSetWallpaerEveryday(mContext)) {
					checkBox.setChecked(true);
			    }

				// The listener is attached after the initial setChecked, so restoring the stored
				// value does not write it back.
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						setAutoChangeWallpaperEveryDay(isChecked);
					}
				});
			}
			return convertView;

		} else

		{
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.drawer_item, parent, false);
			TextView tv = (TextView) convertView;
			tv.setText(TITLES[position]);
			tv.setTypeface(mTypeface);
		}

		return convertView;

	}
	
	private void setAutoChangeWallpaperEveryDay(boolean isChecked) {
		// Writes only when the value actually differs from the stored one.
		if (Option.isAutoSetWallpaerEveryday(mContext) != isChecked) {
			Option.setAutoSetWallpaerEveryday(mContext, isChecked);
		}
	}

}
