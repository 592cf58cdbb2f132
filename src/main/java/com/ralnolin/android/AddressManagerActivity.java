/*
 * Loads the user's addresses from the server into a list shared with the adapter and returns the
 * tapped one to the caller. The adapter is built in pick mode, with no listener and manageMode
 * false, so rows only show the default tag. onCreate starts the load, onPostExecute fills the
 * list, and onItemClick reads the same list by position.
 */
package com.ralnolin.android;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralnolin.android.adapter.MyAddressAdapter;
import com.ralnolin.android.baseactivities.BaseActivity;
import com.ralnolin.android.baseservice.NetworkService;
import com.ralnolin.android.entities.Address;
import com.ralnolin.android.utils.HttpManager;
import com.ralnolin.android.utils.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下单时选择收货地址，选中的地址以 "ADDRESS" 返回
 */
public class AddressManagerActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * This list is owned here but read directly by the adapter, so it must only change on the UI
	 * thread and be followed by notifyDataSetChanged.
	 */
	private ArrayList<Address> list = new ArrayList<Address>();
	private MyAddressAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		findViewById(R.id.address_back1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		ListView listview = (ListView) findViewById(R.id.listview1);
		mAdapter = new MyAddressAdapter(this, list, null, false);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(this);
		getData();
	}

	private void getData() {
		new HttpManager(this).Excute(new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return NetworkService.getInstance().GetAddressListing(getApp().user.UId, 1);
			}

			@Override
			protected void onPostExecute(String result) {
				if (!Util.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						JSONArray jarr = json.optJSONArray("ResponseData");
						// A missing status falls back to -1 so it is not taken as success, and a
						// missing ResponseData array also skips filling.
						if (json.optInt("ResponseStatus", -1) == 0 && jarr != null) {
							for (int i = 0; i < jarr.length(); i++) {
								// Rows are appended in order, so adapter positions match indexes
								// in this list.
								list.add(new Address().Json2Self(jarr.optJSONObject(i)));
							}
							mAdapter.notifyDataSetChanged();
						} else if (json.optInt("ResponseStatus") == 1) {// 1为没有地址
							findViewById(R.id.address_img_no).setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The caller receives the chosen Address under "ADDRESS" along with RESULT_OK.
		setResult(RESULT_OK, new Intent().putExtra("ADDRESS", list.get(position)));
		finish();
	}
}
