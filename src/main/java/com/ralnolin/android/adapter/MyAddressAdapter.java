/*
 * Renders address rows from a list it shares with the caller, in one of two modes. In manage mode
 * every row shows a default toggle and a delete button, which report the row position and action
 * type to ItemListener. In the other mode only the default address shows a plain tag, and nothing
 * in the row is clickable.
 */
package com.ralnolin.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnolin.android.R;
import com.ralnolin.android.entities.Address;

import java.util.List;

/**
 * 收货地址列表, 直接使用调用者的 list
 */
public class MyAddressAdapter extends BaseAdapter {

	public interface ItemListener {
		// type: 1 设为默认, 2 删除
		void ClickListener(int index, int type);
	}

	private Context context;
	/**
	 * This is the caller's own list, so changes made there show up after notifyDataSetChanged.
	 */
	private List<Address> list;
	/**
	 * The listener is called only in manage mode, so pick-mode callers may pass null.
	 */
	private ItemListener listener;
	// 管理模式: 显示设为默认和删除
	private boolean manageMode;

	public MyAddressAdapter(Context context, List<Address> list,
			ItemListener listener, boolean manageMode) {
		this.context = context;
		this.list = list;
		this.listener = listener;
		this.manageMode = manageMode;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.address_item, null);
		}
		Address address = list.get(position);
		((TextView) convertView.findViewById(R.id.user_name_textview))
				.setText(address.Name);
		((TextView) convertView.findViewById(R.id.user_phoneNo_textview))
				.setText(address.Telephone);
		((TextView) convertView.findViewById(R.id.user_address_textview))
				.setText(address.FullAddress);
		TextView is_default = (TextView) convertView
				.findViewById(R.id.is_default_textview);
		TextView del = (TextView) convertView.findViewById(R.id.del_tv);
		if (manageMode) {
			is_default.setVisibility(View.VISIBLE);
			del.setVisibility(View.VISIBLE);
			// Recycled rows may have shown another address, so text, visibility and listeners are
			// set again on every bind.
			is_default.setText(address.UserDefault == 1 ? "默认地址" : "设为默认");
			is_default.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is captured at each bind, so the callback gets the index of the row
					// as it is currently shown.
					listener.ClickListener(position, 1);
				}
			});
			del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.ClickListener(position, 2);
				}
			});
		} else {
			is_default.setVisibility(address.UserDefault == 1 ? View.VISIBLE
					: View.GONE);
			is_default.setText("默认地址");
			// This clears a listener that a recycled manage-mode row may still carry.
			is_default.setOnClickListener(null);
			del.setVisibility(View.GONE);
		}
		return convertView;
	}
}
