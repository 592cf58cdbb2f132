/*
 * Shows the signed-in user's address list with pull-to-refresh paging, and lets the user add an
 * address, mark one as default or delete one. Every resume and every header pull resets to page 1,
 * empties the shared list and fetches again through getData; a footer pull asks for the next page
 * and appends it to the same list. The list is shared by the adapter, getData and the Default and
 * Delete callbacks, and each of them changes it and then notifies the adapter. A footer pull sets
 * footRefsh so that the next request's onPreExecute skips the loading dialog, and that
 * onPreExecute clears the flag.
 */
package com.ralnolin.android;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralnolin.android.adapter.MyAddressAdapter;
import com.ralnolin.android.baseactivities.BaseActivity;
import com.ralnolin.android.baseservice.NetworkService;
import com.ralnolin.android.entities.Address;
import com.ralnolin.android.myloading.LoadingDialog1;
import com.ralnolin.android.utils.HttpManager;
import com.ralnolin.android.utils.Util;
import com.ralnolin.android.widgets.MyListView;
import com.ralnolin.android.widgets.PullToRefreshView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter reports row actions back through ClickListener, because this activity is passed to
 * it as the ItemListener.
 */
public class AddressManagerActivityForUser extends BaseActivity implements
		View.OnClickListener, MyAddressAdapter.ItemListener {
	private ImageView address_img_no;
	private View v;
	private MyListView listview;
	// 下拉刷新
	private PullToRefreshView pulltorefresh_view;
	/**
	 * The adapter is given this one list object when it is built, so the list is cleared and
	 * refilled in place and never replaced.
	 */
	private ArrayList<Address> list = new ArrayList<Address>();
	// 适配器
	private MyAddressAdapter mAdapter;
	// 分页
	private int pageNums = 1;
	/**
	 * Holds the dialog of the latest request that showed one. A newer request overwrites it, and
	 * every onPostExecute dismisses whatever this field points to at that moment.
	 */
	private LoadingDialog1 myLoadingDialog1;
	/**
	 * Message code that switches the screen to the empty-address image. getData sends it only for
	 * status 1 on page 1; Delete sends it when the last row is removed.
	 */
	private static final int NO_ADDRESS = 10001;
	/**
	 * Set by a footer pull so that the following request shows no dialog. Either that request's
	 * onPreExecute clears it, or the delayed runnable does 1500 ms later.
	 */
	private boolean footRefsh;
	private static final String TAG = AddressManagerActivityForUser.class
			.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_address);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so this reset doubles as the first load. It
		// also reloads the list when the user comes back from AddAddressActivity, so a new address
		// appears.
		pageNums = 1;
		list.clear();
		mAdapter.notifyDataSetChanged();
		getData();
	}

	/**
	 * 获取页面
	 */
	private void initView() {
		address_img_no = (ImageView) findViewById(R.id.address_img_no);
		findViewById(R.id.addaddress1).setOnClickListener(this);
		findViewById(R.id.address_back1).setOnClickListener(this);
		listview = (MyListView) findViewById(R.id.listview1);
		// 下拉刷新
		pulltorefresh_view = (PullToRefreshView) findViewById(R.id.pulltorefresh_view);
		pulltorefresh_view
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						pageNums = 1;
						list.clear();
						mAdapter.notifyDataSetChanged();
						getData();
						// The header is marked complete after a fixed 1500 ms, whether or not the
						// request has answered by then.
						pulltorefresh_view.postDelayed(new Runnable() {

							@Override
							public void run() {
								String newTime = Util.getNowTime();
								pulltorefresh_view
										.onHeaderRefreshComplete("更新时间：" + newTime);
							}
						}, 1500);
					}
				});
		// 加载更多
		pulltorefresh_view
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						footRefsh = true;
						// The list is not cleared here, so the next page is appended. For example,
						// after page 1 this requests page 2 and adds its rows below the rows
						// already shown.
						pageNums = pageNums + 1;
						getData();

						pulltorefresh_view.postDelayed(new Runnable() {

							@Override
							public void run() {
								pulltorefresh_view.onFooterRefreshComplete();
								footRefsh = false;
							}
						}, 1500);
					}
				});

		// This activity is passed as the listener, so row taps come back to ClickListener.
		mAdapter = new MyAddressAdapter(this, list, this, true);
		listview.setAdapter(mAdapter);
	}

	/**
	 * 获取地址列表
	 */
	protected void getData() {
		// On status 0 with a non-empty ResponseData, each object becomes an Address through
		// Json2Self, is appended, and the list replaces the placeholder image. Status 1 on page 1
		// shows the empty image. Any other status, an empty array, or a parse error leaves the
		// list as it was.
		new HttpManager(this).Excute(new AsyncTask<Void, Void, String>() {
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (myLoadingDialog1 != null && myLoadingDialog1.isShowing()) {
					myLoadingDialog1.dismiss();
				}

				if (!Util.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						if (json.optInt("ResponseStatus", -1) == 0) {
							JSONArray jarr = json
									.optJSONArray("ResponseData");
							if (jarr != null && jarr.length() > 0) {
								for (int i = 0; i < jarr.length(); i++) {
									Address address = new Address();
									address.Json2Self(jarr.optJSONObject(i));
									list.add(address);
								}
								if (list.size() > 0) {
									listview.setVisibility(View.VISIBLE);
									address_img_no.setVisibility(View.GONE);
								}
								mAdapter.notifyDataSetChanged();
							}
						} else if (pageNums == 1
								&& json.optInt("ResponseStatus") == 1) {// 1为没有地址管理
							handler.sendEmptyMessage(NO_ADDRESS);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (!footRefsh) {
					myLoadingDialog1 = new LoadingDialog1(
							AddressManagerActivityForUser.this);
					myLoadingDialog1.show();
				} else {
					footRefsh = false;
				}

			}

			@Override
			protected String doInBackground(Void... params) {
				// pageNums is read when the background work runs, not when getData was called.
				return NetworkService.getInstance().GetAddressListing(
						getApp().user.UId, pageNums);

			}
		});
	}

	/**
	 * A Handler made with the no-argument constructor during field setup is bound to the main
	 * looper, so the view changes for NO_ADDRESS run on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case NO_ADDRESS:
				listview.setVisibility(View.GONE);
				address_img_no.setVisibility(View.VISIBLE);
				break;

			}
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.address_back1:
			finish();
			break;
		case R.id.addaddress1:
			// The "user" extra is set to true for the add screen.
			startActivity(new Intent(this, AddAddressActivity.class).putExtra(
					"user", true));
			break;

		}
	}

	@Override
	public void ClickListener(int index, int type) {
		// The row is looked up by the adapter's index before any request starts. Type 1 means set
		// as default, type 2 means delete, and other values do nothing.
		Address address = list.get(index);
		switch (type) {
		case 1:// 默认地址
			// The default mark is changed on screen before the server answers: every row is
			// cleared and then only the tapped row is marked. A failure reply only shows the
			// server message.
			for (int i = 0; i < list.size(); i++) {
				list.get(i).UserDefault = 0;
			}
			list.get(index).UserDefault = 1;
			mAdapter.notifyDataSetChanged();
			Default(address, index);
			break;
		case 2:// 删除
			Delete(address, index);
			break;
		default:
			break;
		}
	}

	/**
	 * 删除地址
	 */
	private void Delete(final Address address, final int index) {
		new HttpManager(this).Excute(new AsyncTask<Void, Void, String>() {
			protected void onPostExecute(String result) {
				if (myLoadingDialog1 != null && myLoadingDialog1.isShowing()) {
					myLoadingDialog1.dismiss();
				}

				if (!Util.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						if (json.optInt("ResponseStatus", -1) == 0) {
							// The row is removed only after the server confirms the delete, by
							// object: a reload meanwhile may have changed the click-time index.
							list.remove(address);
							// When the last row goes, the handler hides the list and shows the
							// image, and the adapter is not notified in that branch.
							if (list.size() == 0) {
								handler.sendEmptyMessage(NO_ADDRESS);
							} else {
								mAdapter.notifyDataSetChanged();
							}
						} else {
							// Any non-zero status shows the server's ResponseMsg as a toast, and
							// the list is left unchanged.
							Toast.makeText(getApplicationContext(),
									json.optString("ResponseMsg"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (!footRefsh) {
					myLoadingDialog1 = new LoadingDialog1(
							AddressManagerActivityForUser.this, "删除地址...");
					myLoadingDialog1.show();
				} else {
					footRefsh = false;
				}
			}

			@Override
			protected String doInBackground(Void... params) {
				// The delete is sent with the row's AddressId and the signed-in user's UId.
				return NetworkService.getInstance().DelAddress(
						address.AddressId, getApp().user.UId);

			}
		});
	}

	/**
	 * 默认地址
	 */
	private void Default(final Address address, final int index) {
		new HttpManager(this).Excute(new AsyncTask<Void, Void, String>() {
			protected void onPostExecute(String result) {
				if (myLoadingDialog1 != null && myLoadingDialog1.isShowing()) {
					myLoadingDialog1.dismiss();
				}

				if (!Util.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						if (json.optInt("ResponseStatus", -1) == 0) {
							// Applies the same single-default rule again once the server confirms
							// it, by AddressId: a reload meanwhile may have changed the click-time index.
							for (int i = 0; i < list.size(); i++) {
								list.get(i).UserDefault = list.get(i).AddressId == address.AddressId ? 1 : 0;
							}
							mAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(getApplicationContext(),
									json.optString("ResponseMsg"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (!footRefsh) {
					myLoadingDialog1 = new LoadingDialog1(
							AddressManagerActivityForUser.this, "设置默认地址...");
					myLoadingDialog1.show();
				} else {
					footRefsh = false;
				}
			}

			@Override
			protected String doInBackground(Void... params) {
				// The same pair of ids is sent as for a delete, so the server can move the user's
				// default to this address.
				return NetworkService.getInstance().EidtDefaultAddress(
						address.AddressId, getApp().user.UId);

			}
		});
	}
}
