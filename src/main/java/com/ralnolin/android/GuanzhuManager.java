/*
 * Shows the list of shops the current user follows and lets the user open each shop or toggle it.
 * At start and on each pull-down or pull-up refresh, focusBuyer fetches the list for
 * getApp().user.UId in the background. When ResponseStatus is 0 and the array is not empty,
 * initData rebuilds the rows from Guanzhu records. Each row's avatar opens BuyIndex with that
 * row's SellerId, and its cancel button calls doFance, which recolours only that button from the
 * reply. The footRefsh flag is shared between the refresh listeners and focusBuyer to keep the
 * loading dialog off during pull-up loads.
 */
package com.ralnolin.android;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnolin.android.baseactivities.BaseActivity;
import com.ralnolin.android.baseservice.NetworkService;
import com.ralnolin.android.myloading.LoadingDialog1;
import com.ralnolin.android.utils.Config;
import com.ralnolin.android.utils.HttpManager;
import com.ralnolin.android.utils.Util;
import com.ralnolin.android.widgets.CircleNetImageView;
import com.ralnolin.android.widgets.MyScrollView;
import com.ralnolin.android.widgets.PullToRefreshView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuanzhuManager extends BaseActivity implements View.OnClickListener {

	private DisplayMetrics dm_pop;
	private int w_screen_pop;
	private int h_screen_pop;
	private PullToRefreshView pulltorefresh_view;
	private MyScrollView refreshScrollview_shop;
	private LinearLayout wai_ll;
	private LinearLayout content_ll_order1;
	private LoadingDialog1 myLoadingDialog1;
	private static final String TAG = "MessageManager";
	/**
	 * A pull-up refresh sets this so that the next focusBuyer skips its loading dialog. It is
	 * cleared by that call's onPreExecute or, 1500 ms later, by the footer runnable, whichever
	 * runs first.
	 */
	private boolean footRefsh;
	private LinearLayout back_order;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guanzhu_manager);
		dm_pop = getResources().getDisplayMetrics();
		w_screen_pop = dm_pop.widthPixels;
		h_screen_pop = dm_pop.heightPixels;

		initView();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	private void initView() {
		wai_ll = (LinearLayout) findViewById(R.id.wai_ll);

		back_order = (LinearLayout) this.findViewById(R.id.back_order);
		back_order.setOnClickListener(this);

		content_ll_order1 = (LinearLayout) findViewById(R.id.content_ll_order1);
		pulltorefresh_view = (PullToRefreshView) findViewById(R.id.pulltorefresh_view);
		// Pull-down fetches the whole list again. The header is closed after a fixed 1500 ms delay
		// with the current time, whether or not the request has finished.
		pulltorefresh_view.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				focusBuyer(getApp().user.UId);
				pulltorefresh_view.postDelayed(new Runnable() {
					@Override
					public void run() {
						// set last refresh time
						String time = Util.getNowTime();
						pulltorefresh_view.onHeaderRefreshComplete("更新时间：" + time);
					}
				}, 1500);
			}
		});
		pulltorefresh_view.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// This must be set before focusBuyer so that its onPreExecute can see it and skip
				// the dialog.
				footRefsh = true;
				focusBuyer(getApp().user.UId);
				pulltorefresh_view.postDelayed(new Runnable() {
					@Override
					public void run() {
						pulltorefresh_view.onFooterRefreshComplete();
						footRefsh = false;
					}
				}, 1500);
			}
		});
		// The initial load shows the dialog, since footRefsh starts out false.
		focusBuyer(getApp().user.UId);
	}

	private void focusBuyer(final int UserId) {
		new HttpManager(this).Excute(new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return NetworkService.getInstance().FocusBuyer(UserId);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// A footer load consumes the flag here, so a later header or initial load shows
				// the dialog again.
				if (!footRefsh) {
					myLoadingDialog1 = new LoadingDialog1(GuanzhuManager.this);
					myLoadingDialog1.show();
				} else {
					footRefsh = false;
				}
			}

			@Override
			protected void onPostExecute(String result) {
				// The field may be null when this load skipped the dialog, or it may still hold a
				// dialog from an earlier call, hence both checks.
				if (myLoadingDialog1 != null && myLoadingDialog1.isShowing()) {
					myLoadingDialog1.dismiss();
				}
				if (!Util.isEmpty(result)) {
					JSONObject o;
					try {
						o = new JSONObject(result);
						// Only status 0 with at least one element redraws the list. An empty or
						// missing array leaves the previous rows on screen, and an unparsable
						// reply is only logged.
						if (o.optInt("ResponseStatus") == 0) {
							JSONArray data = o.optJSONArray("ResponseData");
							if (data != null && data.length() > 0) {
								initData(data);
							}
						} else {
							// Any non-zero status shows the server's message and keeps the current
							// rows.
							Toast.makeText(GuanzhuManager.this, o.optString("ResponseMsg"), Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_order:
			finish();
			break;
		default:
			break;
		}
	}

	// 关注的店铺列表
	private void initData(JSONArray data) {

		// Rows are rebuilt from scratch on each load, so a refresh never duplicates entries.
		content_ll_order1.removeAllViews();

		for (int i = 0; i < data.length(); i++) {
			final Guanzhu entity = new Guanzhu();
			entity.Json2Self(data.optJSONObject(i));

			View view = View.inflate(this, R.layout.guanzhu_item, null);

			CircleNetImageView Headstr = (CircleNetImageView) view.findViewById(R.id.Headstr);

			// Requests the avatar sized to 69 dp square, converted to pixels for the current
			// density.
			Headstr.setImageUrl(Util.GetImageUrl(entity.Headstr, Util.dip2px(this, 69), Util.dip2px(this, 69)),
					Config.PATH, null);
			// entity is final per iteration, so each row's listener opens its own seller.
			Headstr.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GuanzhuManager.this, BuyIndex.class);
					intent.putExtra("SellerId", entity.SellerId);
					startActivity(intent);
				}
			});

			TextView FShopName = (TextView) view.findViewById(R.id.FShopName);
			FShopName.setText(entity.FShopName + "");
			TextView FanNum = (TextView) view.findViewById(R.id.FanNum);
			FanNum.setText(entity.FanNum + "");
			TextView PhoneListNum = (TextView) view.findViewById(R.id.PhoneListNum);
			PhoneListNum.setText(entity.PhoneListNum + "");
			TextView ActivityNum = (TextView) view.findViewById(R.id.ActivityNum);
			ActivityNum.setText(entity.ActivityNum + "");

			final TextView guanzhu_cancel = (TextView) view.findViewById(R.id.guanzhu_cancel);
			// The button is passed into doFance so that the reply recolours only the row that was
			// tapped.
			guanzhu_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					doFance(getApp().user.UId, entity.SellerId, guanzhu_cancel);
				}
			});

			content_ll_order1.addView(view);

		}

	}

	/**
	 * Sends the follow toggle for the user and the given id (callers pass the row's SellerId) and
	 * reports the result in place on the row.
	 */
	private void doFance(final int UserId, final String BuyerId, final TextView guanzhu_cancel) {
		new HttpManager(this).Excute(new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return NetworkService.getInstance().DoFance(UserId, BuyerId);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// GetDialog_guanzhu is shown before the request and dismissed at the start of
				// onPostExecute, whatever the reply.
				GetDialog_guanzhu().show();

			}

			@Override
			protected void onPostExecute(String result) {
				GetDialog_guanzhu().dismiss();
				if (!Util.isEmpty(result)) {
					JSONObject o;
					try {
						o = new JSONObject(result);
						// Status 0 sets the table_on background and status 1 sets table_off. Any
						// other status only shows the message and leaves the button as it was.
						if (o.optInt("ResponseStatus") == 0) {
							Toast.makeText(GuanzhuManager.this, o.optString("ResponseMsg"), Toast.LENGTH_SHORT).show();
							guanzhu_cancel.setBackgroundResource(R.drawable.table_on);
						} else if (o.optInt("ResponseStatus") == 1) {
							Toast.makeText(GuanzhuManager.this, o.optString("ResponseMsg"), Toast.LENGTH_SHORT).show();
							guanzhu_cancel.setBackgroundResource(R.drawable.table_off);
						} else {
							Toast.makeText(GuanzhuManager.this, o.optString("ResponseMsg"), Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// An empty reply gets a fixed failure message, while a malformed reply is only
					// logged.
					Toast.makeText(GuanzhuManager.this, "处理失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * One followed shop parsed from a ResponseData element. Every field is kept as text, so the
	 * counts are shown exactly as received.
	 */
	class Guanzhu {
		public String FShopName;
		public String Headstr;
		public String FanNum;
		public String ActivityNum;
		public String PhoneListNum;
		public String SellerId;

		/**
		 * optString returns a default instead of throwing on missing keys, so a partial object
		 * still yields a row.
		 */
		public Guanzhu Json2Self(JSONObject obj) {
			this.FShopName = obj.optString("FShopName");
			this.Headstr = obj.optString("Headstr");
			this.FanNum = obj.optString("FanNum");
			this.ActivityNum = obj.optString("ActivityNum");
			this.PhoneListNum = obj.optString("PhoneListNum");
			this.SellerId = obj.optString("SellerId");
			return this;
		}
	}
}
