/*
 * Adapter for the album drop-down. It reads ImageManager.bucketList directly on every call, so
 * that list must be filled before the adapter is shown, and changes appear on the next refresh.
 */
package com.ralnolin.android.saohuonew;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnolin.android.R;

/**
 * 相册下拉列表，顺序与 ImageManager.bucketList 相同
 */
public class BucketListAdapter extends BaseAdapter {

	private Context context;

	public BucketListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return ImageManager.bucketList.size();
	}

	@Override
	public Object getItem(int position) {
		return ImageManager.bucketList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are plain TextViews; a recycled row is reused as is, and only its text is reset.
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = new TextView(context);
			// Converts 14dp to pixels; for example, 28 px at density 2.
			int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
			textView.setPadding(padding, padding, padding, padding);
			textView.setTextSize(16);
			textView.setTextColor(context.getResources().getColor(R.color.goodbuy_dolor));
		}
		Bucket bucket = ImageManager.bucketList.get(position);
		// The label is the album name followed by its image count, for example Camera（12）.
		textView.setText(bucket.getName() + "（" + bucket.getImages().size() + "）");
		return textView;
	}
}
