/*
 * Fills a grid of square thumbnails for whichever tab Option reports: recent or most-liked images
 * from Data, or the user's liked images from Option. Each bound cell shows its like count, a
 * formatted date and its image, and stores its position as a tag. A click reads that tag back,
 * looks up the image in the current tab's list and opens the preview screen. Count, binding and
 * clicks all read the tab at call time, so a tab change shows only after the adapter is told its
 * data changed.
 */
package newage.bkgrnd.com.backgrounds;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import common.utils.Util;

import welbevex.MyViewHolder;

public class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
	private final LayoutInflater mInflater;
	private final Activity mContext;
	private int IMAGE_WIDTH;
	private Typeface mTypeface;

	public GridAdapter(Activity activity) {
		mInflater = activity.getLayoutInflater();
		mContext = activity;
		mTypeface = Typeface.createFromAsset(activity.getAssets(), "slim.ttf");
		Display display = mContext.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		// Cells are a quarter of the screen width in landscape and half in portrait; a
		// 1080-pixel-wide portrait screen gives 540-pixel squares. The width is fixed when the
		// adapter is built.
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			IMAGE_WIDTH = outMetrics.widthPixels / 4;
		} else {
			IMAGE_WIDTH = outMetrics.widthPixels / 2;
		}
	}

	@Override
	public int getItemCount() {
		int currentTab = Option.getTab();
		switch (currentTab) {
		case Option.TAB_RECENT:
			return Data.getInstance().recentList.size();
		case Option.TAB_MOST_LIKES:
			return Data.getInstance().mostLikeList.size();
		case Option.TAB_MY_LIKES:
			// The count comes from Option.getMyLikesCount, while binding and clicks index
			// Option.myLikesList, so the two must agree.
			return Option.getMyLikesCount(mContext);
		}
		return 0;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = null;
		MyViewHolder vh = null;
		switch (viewType) {
		case 0:
			v = mInflater.inflate(R.layout.item_grid, parent, false);
			vh = new MyViewHolder(v);
			// Fonts are applied once per created holder rather than on every bind.
			TextView likes = v.findViewById(R.id.likes);
			likes.setTypeface(mTypeface);
			TextView date = v.findViewById(R.id.date);
			date.setTypeface(mTypeface);
			break;
		}
		// The adapter handles clicks for every cell.
		v.setOnClickListener(this);
		return vh;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public void onClick(View v) {
		// The position is the tag set in onBindViewHolder, so it reflects this view's latest bind.
		int position = (Integer) v.getTag();
		Img img = null;
		int currentTab = Option.getTab();
		switch (currentTab) {
		case Option.TAB_RECENT:
			img = Data.getInstance().recentList.get(position);
			Crossing.startPreviewActivity(mContext, img);
			break;
		case Option.TAB_MOST_LIKES:
			img = Data.getInstance().mostLikeList.get(position);
			Crossing.startPreviewActivity(mContext, img);
			break;
		case Option.TAB_MY_LIKES:
			img = Option.myLikesList.get(position);
			Crossing.startPreviewActivity(mContext, img);
			break;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		Img img = null;
		int currentTab = Option.getTab();
		switch (currentTab) {
		case Option.TAB_RECENT:
			img = Data.getInstance().recentList.get(position);
			break;
		case Option.TAB_MOST_LIKES:
			img = Data.getInstance().mostLikeList.get(position);
			break;
		case Option.TAB_MY_LIKES:
			img = Option.myLikesList.get(position);
			break;
		}

		ImageView iv = holder.itemView.findViewById(R.id.iv);
		ViewGroup.LayoutParams params = iv.getLayoutParams();
		// Setting width and height to the same value makes each cell square.
		params.width = params.height = IMAGE_WIDTH;
		TextView likes = holder.itemView.findViewById(R.id.likes);
		likes.setText(String.valueOf(img.getLikes()));
		TextView date = holder.itemView.findViewById(R.id.date);
		date.setText(Util.parseDate(img.createTime));

		// Both the cell and its image view carry the position; onClick reads the cell's tag.
		holder.itemView.setTag(position);
		iv.setTag(position);
		img.fillImage(iv, position, this);
	}
}
