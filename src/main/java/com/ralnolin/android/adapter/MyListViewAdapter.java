/*
 * Feeds a ListView one row per Action from the list given at construction. Each row fills an
 * item_coming_live layout with the seller's avatar, name, time, fan count and the WhereToBuy text.
 * The field holds the list reference passed in, so count and rows follow whatever that list holds
 * when the view asks.
 */
package com.ralnolin.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnolin.android.R;
import com.ralnolin.android.entities.Action;
import com.ralnolin.android.utils.Config;
import com.ralnolin.android.utils.Util;
import com.ralnolin.android.widgets.CircleNetImageView;

import java.util.ArrayList;

public class MyListViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private ArrayList<Action> actionList;
	public MyListViewAdapter(Context context, ArrayList<Action> list){
		this.actionList = list;
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// A null list throws here, so the constructor needs a non-null list.
		return actionList.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Action action = actionList.get(position);
		View view;  
		// A fresh row is inflated on every call; convertView is not reused.
		view=mInflater.inflate(R.layout.item_coming_live ,null); 
		CircleNetImageView ivSellerIcon = (CircleNetImageView)view.findViewById(R.id.ivSellerIcon);
		// The avatar is requested at 64dp square, converted to pixels for the current screen
		// density.
		ivSellerIcon.setImageUrl(Util.GetImageUrl(action.HeadStr, Util.dip2px(mContext, 64.0F), Util.dip2px(mContext, 64.0F)), Config.PATH, null);
		TextView tvSellerName = (TextView)view.findViewById(R.id.tvSellerName);
		tvSellerName.setText(action.FLoginName);
		TextView tvLiveBeginTime = (TextView)view.findViewById(R.id.tvLiveBeginTime);
		// Concatenating with an empty string turns the value into text; an int passed straight to
		// setText would be read as a resource id.
		tvLiveBeginTime.setText(action.Time+"");
		TextView tvFansNum = (TextView)view.findViewById(R.id.tvFansNum);
		tvFansNum.setText(action.FansNum+"");
		TextView tvLiveTime = (TextView)view.findViewById(R.id.tvLiveTime);
		tvLiveTime.setText(action.WhereToBuy);
		TextView tvLiveDescription = (TextView)view.findViewById(R.id.tvLiveDescription);
		// The description is cleared on every row.
		tvLiveDescription.setText("");
		
		return view;
	}

}
