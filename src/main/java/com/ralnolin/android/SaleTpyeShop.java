/*
 * Shows a two-level category browser: a column of top-level rows built from the GetLmList
 * response, and a grid of the selected row's ParentList entries. getLmList fetches in the
 * background and hands the array to initNavigation, which rebuilds the rows. getList turns a
 * ParentList into Type objects in the shared list field and installs a fresh MyAdapter over it.
 * Tapping a grid cell opens TypeItemSearch with that entry's name and Id. Pressing enter or
 * tapping search opens SearchList with the keyword. Pulling down or up reloads the whole category
 * list.
 */
package com.ralnolin.android;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnolin.android.baseactivities.BaseActivity;
import com.ralnolin.android.baseservice.NetworkService;
import com.ralnolin.android.myloading.LoadingDialog1;
import com.ralnolin.android.utils.Config;
import com.ralnolin.android.utils.HttpManager;
import com.ralnolin.android.utils.Util;
import com.ralnolin.android.widgets.MyGridView;
import com.ralnolin.android.widgets.NetImageView;
import com.ralnolin.android.widgets.PullToRefreshView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleTpyeShop extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "SaleTpyeShop";

	private EditText type_search_et;
	private TextView type_search_tv;
	private LinearLayout back_type, navigation_type_ll;
	private MyGridView content_type_gv;
	private PullToRefreshView pulltorefresh_view;
	/**
	 * Set by a footer refresh so the next request's onPreExecute skips the loading dialog.
	 * onPreExecute clears it again, so it affects one request only.
	 */
	private boolean footResh;
	/**
	 * Replaced rather than cleared when the category changes. MyAdapter reads this field on every
	 * call, so a new adapter is set after each replacement.
	 */
	private List<Type> list = new ArrayList<Type>();
	private LoadingDialog1 myLoadingDialog1;
	private MyAdapter myAdapter;
	/**
	 * Holds the navigation rows in the order they sit in navigation_type_ll, so setBackgroundInit
	 * can reset every highlight.
	 */
	private List<View> views = new ArrayList<View>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_type);
		initView();
	}

	private void initView() {
		type_search_tv = (TextView) findViewById(R.id.type_search_tv);
		type_search_tv.setOnClickListener(this);
		back_type = (LinearLayout) findViewById(R.id.back_type);
		back_type.setOnClickListener(this);

		navigation_type_ll = (LinearLayout) findViewById(R.id.navigation_type_ll);
		content_type_gv = (MyGridView) findViewById(R.id.content_type_gv);
		type_search_et = (EditText) findViewById(R.id.type_search_et);

		type_search_et.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the enter key-down starts a search and is consumed; the matching key-up
				// returns false.
				if (KeyEvent.KEYCODE_ENTER == keyCode
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					String search_c = type_search_et.getText().toString();
					// isNotBlank also rejects input that is only whitespace.
					if (StringUtils.isNotBlank(search_c)) {
						Intent intent = new Intent(SaleTpyeShop.this,
								SearchList.class);
						intent.putExtra("search_c", search_c);
						startActivity(intent);
					} else {
						Toast.makeText(SaleTpyeShop.this, "请输入搜索关键字",
								Toast.LENGTH_LONG).show();
					}
					return true;
				}
				return false;
			}
		});
		pulltorefresh_view = (PullToRefreshView) findViewById(R.id.pulltorefresh_view);
		pulltorefresh_view.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				getLmList();
				// The completion label is shown after a fixed 1500 ms, whether or not the request
				// has finished by then.
				pulltorefresh_view.postDelayed(new Runnable() {
					@Override
					public void run() {
						String time = Util.getNowTime();
						pulltorefresh_view.onHeaderRefreshComplete("更新时间："+time);

					}
				}, 1500);
			}
		});
		pulltorefresh_view.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// The footer refresh loads the same full list as the header refresh; no paging
				// state is kept.
				footResh = true;
				getLmList();
				pulltorefresh_view.postDelayed(new Runnable() {
					@Override
					public void run() {
						pulltorefresh_view.onFooterRefreshComplete();

					}
				}, 1500);
			}
		});
		getLmList();
	}

	private void getLmList() {
		new HttpManager(this).Excute(new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return NetworkService.getInstance().GetLmList();
			}

			@Override
			protected void onPostExecute(String result) {
				// A footer-refresh request creates no dialog, so this only dismisses one still
				// showing.
				if (myLoadingDialog1 != null) {
					if (myLoadingDialog1.isShowing()) {
						myLoadingDialog1.dismiss();
					}
				}
				if (!Util.isEmpty(result)) {
					try {
						JSONObject ob = new JSONObject(result);
						if (ob.optInt("ResponseStatus") == 0) {
							JSONArray jsonArray = ob
									.optJSONArray("ResponseData");
							// A failed, unparsable or empty response leaves the existing rows and
							// grid unchanged, with no message.
							if (jsonArray != null && jsonArray.length() > 0) {
								initNavigation(jsonArray);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (!footResh) {
					myLoadingDialog1 = new LoadingDialog1(SaleTpyeShop.this);
					myLoadingDialog1.show();
				} else {
					footResh = false;
				}
			}
		});
	}

	private void initNavigation(JSONArray jsonArray) {
		if (jsonArray != null && jsonArray.length() >= 1) {
			// Both the layout and views are emptied first so a refresh does not duplicate rows.
			navigation_type_ll.removeAllViews();
			views.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				final View view = View.inflate(this,
						R.layout.navigation_item_type, null);
				TextView navigation_type_tv = (TextView) view
						.findViewById(R.id.navigation_type_tv);
				final JSONObject jsonObject = jsonArray.optJSONObject(i);
				navigation_type_tv.setText(jsonObject.optString("FName"));
				// Only the first row is auto-selected, and only when it has subcategories;
				// otherwise the grid keeps whatever it showed before.
				if (i == 0) {
					JSONArray parentList = jsonObject
							.optJSONArray("ParentList");
					if (parentList != null && parentList.length() > 0) {
						getList(parentList);
						view.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.background_type1));
					}
				}
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clears every row's highlight, then highlights the tapped row, so exactly
						// one row is marked.
						setBackgroundInit();
						view.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.background_type1));
						JSONArray parentList = jsonObject
								.optJSONArray("ParentList");
						if (parentList != null && parentList.length() > 0) {
							getList(parentList);
						} else {
							// A category without subcategories shows an empty grid by swapping in
							// an empty list.
							list = new ArrayList<Type>();
							myAdapter = new MyAdapter();
							content_type_gv.setAdapter(myAdapter);
						}
					}
				});
				navigation_type_ll.addView(view);
				views.add(view);
			}
		}
	}

	private void setBackgroundInit() {
		Iterator<View> iterator = views.iterator();
		while (iterator.hasNext()) {
			View navigationView = iterator.next();
			navigationView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.background_type));
		}
	}

	private void getList(JSONArray jsonArray) {
		list = new ArrayList<Type>();
		for (int i = 0; i < jsonArray.length(); i++) {
			Type type = new Type();
			try {
				// Json2Self fills and returns the same object. An entry that is not a JSON object
				// throws, is skipped, and the loop continues.
				type = type.Json2Self(jsonArray.getJSONObject(i));
				list.add(type);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// A new adapter is set so the grid reads the replaced list.
		myAdapter = new MyAdapter();
		content_type_gv.setAdapter(myAdapter);
	}

	@Override 
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_type:
			finish();
			break;
		case R.id.type_search_tv:
			String search_c = type_search_et.getText().toString();
			if (StringUtils.isNotBlank(search_c)) {
				Intent intent = new Intent(this, SearchList.class);
				intent.putExtra("search_c", search_c);
				startActivity(intent);
			} else {
				Toast.makeText(this, "请输入搜索关键字", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		} 
	}

	class Type {
		/**
		 * Filled from JSON keys of the same names; optString gives an empty string for a missing
		 * key.
		 */
		public String xFName, FImgUrl, Id;

		public Type Json2Self(JSONObject json) {
			this.xFName = json.optString("xFName");
			this.FImgUrl = json.optString("FImgUrl");
			this.Id = json.optString("Id");
			return this;
		}
	}

	class MyAdapter extends BaseAdapter {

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
			// The position doubles as the item id, since Type carries no numeric id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so each call inflates a new cell and attaches a new click
			// listener.
			final Type type = list.get(position);
			View view = View.inflate(SaleTpyeShop.this, R.layout.type_item,
					null);
			NetImageView type_content_img = (NetImageView) view
					.findViewById(R.id.type_content_img);
			// Requests the image at 70 dp square, converted to pixels by Util.dip2px for this
			// screen.
			type_content_img.setImageUrl(
					Util.GetImageUrl(type.FImgUrl, 
							Util.dip2px(SaleTpyeShop.this, 70),
							Util.dip2px(SaleTpyeShop.this, 70)), Config.PATH,
					null);
			TextView type_content_tv = (TextView) view
					.findViewById(R.id.type_content_tv);
			type_content_tv.setText(type.xFName);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SaleTpyeShop.this,
							TypeItemSearch.class);
					// The tapped entry's name and Id are the only data passed on.
					intent.putExtra("xFName", type.xFName);
					intent.putExtra("Id", type.Id);
					startActivity(intent);
				}
			});
			return view;
		}
	}

}
