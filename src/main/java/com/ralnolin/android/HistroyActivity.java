/*
 * Lists ended group-buy products in a pull-to-refresh column. The first load draws the rows cached
 * in BaseApplication.data when that array is non-empty; otherwise, and on every refresh,
 * getOverData fetches the list in the background. initLayout turns each ResponseData element into
 * an Item and inflates one clickable row for it. firstLoad and footRefsh are state shared between
 * the refresh listeners and the request: the first chooses between cache and network, and the
 * second keeps the loading dialog off for pull-up loads.
 */
package com.ralnolin.android;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnolin.android.baseactivities.BaseActivity;
import com.ralnolin.android.baseactivities.BaseApplication;
import com.ralnolin.android.baseservice.NetworkService;
import com.ralnolin.android.myloading.LoadingDialog1;
import com.ralnolin.android.utils.Config;
import com.ralnolin.android.utils.HttpManager;
import com.ralnolin.android.utils.Util;
import com.ralnolin.android.widgets.MyScrollView;
import com.ralnolin.android.widgets.NetImageView;
import com.ralnolin.android.widgets.PullToRefreshView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows ended group-buy products. Each row opens the detail screen for its ralnolinId.
 */
public class HistroyActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Holds the rows currently shown. It starts as the application-wide cached array and is
	 * replaced by each non-empty fetched result.
	 */
	private JSONArray JSONdata;
	private static final String TAG = "HistroyActivity";
	private DisplayMetrics dm;
	private int w_screen;
	private int h_screen;
	private LinearLayout histroy_top_back_btn;
	private PullToRefreshView pulltorefresh_view;
	private MyScrollView refreshScrollview_shop;
	private LinearLayout histroy_content_ll;
	private BaseApplication myApp;
	private LoadingDialog1 myLoadingDialog1;
	/**
	 * A pull-up refresh sets this so that the next request skips its loading dialog. It is cleared
	 * by that request's onPreExecute or by the 1500 ms footer runnable.
	 */
	private boolean footRefsh;
	private boolean firstLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.histroy_list);
		JSONdata = BaseApplication.data;
		myApp = (BaseApplication) getApplication();
		dm = getResources().getDisplayMetrics();
		w_screen = dm.widthPixels;
		h_screen = dm.heightPixels;
		initView();
	}

	private void initView() {
		histroy_top_back_btn = (LinearLayout) findViewById(R.id.histroy_top_back_btn);
		histroy_top_back_btn.setOnClickListener(this);
		histroy_content_ll = (LinearLayout) findViewById(R.id.histroy_content_ll);
		// Set before the first getOverData so that call may use the cached rows. getOverData
		// clears it on either path.
		firstLoad = true;
		// Runs before the refresh view is looked up, which works because getOverData never touches
		// that view.
		getOverData();
		pulltorefresh_view = (PullToRefreshView) findViewById(R.id.pulltorefresh_view);
		pulltorefresh_view.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				getOverData();
				// The header is closed after a fixed 1500 ms delay, regardless of whether the
				// fetch has returned.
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
				// Set before getOverData so that onPreExecute sees it. firstLoad is already false
				// by now, so this call always fetches.
				footRefsh = true;
				getOverData();
				pulltorefresh_view.postDelayed(new Runnable() {
					@Override
					public void run() {
						pulltorefresh_view.onFooterRefreshComplete();
						footRefsh = false;
					}
				}, 1500);
			}
		});
	}

	private void getOverData() {
		// Only the first call may draw the cached rows; every later call, and a first call
		// without cache, fetches.
		if (firstLoad && JSONdata != null && JSONdata.length() > 0) {
			initLayout(JSONdata);
			firstLoad = false;
		} else {
			firstLoad = false;
			new HttpManager(this).Excute(new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					return NetworkService.getInstance().GetRalnoLinProductsOver();
				}

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// A pull-up load consumes the flag here, so only that load goes without the
					// dialog.
					if (!footRefsh) {
						myLoadingDialog1 = new LoadingDialog1(HistroyActivity.this);
						myLoadingDialog1.show();
					} else {
						footRefsh = false;
					}
				}

				@Override
				protected void onPostExecute(String result) {
					// The field is null when every load so far came from the cache or was a footer
					// load, hence the null check.
					if (myLoadingDialog1 != null && myLoadingDialog1.isShowing()) {
						myLoadingDialog1.dismiss();
					}
					if (!Util.isEmpty(result)) {
						JSONObject o;
						try {
							o = new JSONObject(result);
							// A non-zero status, an empty array or unparsable JSON leaves the
							// current rows untouched and shows no message.
							if (o.optInt("ResponseStatus") == 0) {
								JSONArray data = o.optJSONArray("ResponseData");
								if (data != null && data.length() > 0) {
									// Kept as the latest rows shown.
									JSONdata = data;
									initLayout(data);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	protected void initLayout(JSONArray data) {
		// The container is cleared first so that a refresh replaces the rows rather than appending
		// to them.
		histroy_content_ll.removeAllViews();
		for (int i = 0; i < data.length(); i++) {
			final Item item = new Item();
			item.Json2Self(data.optJSONObject(i));

			View v = View.inflate(this, R.layout.item_layout22, null);
			NetImageView image = (NetImageView) v.findViewById(R.id.image);
			// Asks for the picture sized to the full screen width and height in pixels.
			image.setImageUrl(Util.GetImageUrl2(item.Pic, w_screen, h_screen), Config.PATH, null);

			TextView text22 = (TextView) v.findViewById(R.id.text22);
			// Each label wraps its value in a red font tag that Html.fromHtml parses. Values are
			// inserted as they are, so any markup inside them is interpreted too.
			text22.setText(Html.fromHtml("原价:<font color=\"#ff6666\">"+item.NowPrice+"</font>"));
			TextView text4 = (TextView) v.findViewById(R.id.text4);
			text4.setText(item.PayPrice+"");
			TextView text2 = (TextView) v.findViewById(R.id.text2);
			text2.setText(Html.fromHtml("下单人数:<font color=\"#ff6666\">"+item.HaveJionNum+"人</font>"));
			TextView TimeOver = (TextView) v.findViewById(R.id.jwg_time2);
			TimeOver.setText(Html.fromHtml("本活动结束于:<font color=\"#ff6666\">"+item.TimeOver+"</font>"));
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A missing ralnolinId was read as 0 and is passed on as 0.
					startActivity(new Intent(HistroyActivity.this,HistroyDetail.class).putExtra("ralnolinId", item.ralnolinId));		
				}
			});
			histroy_content_ll.addView(v);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.histroy_top_back_btn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * One product row parsed from a ResponseData element. initLayout draws only some of these
	 * fields.
	 */
	class Item {
		String Pic;
		long HaveTime;
		int HaveJionNum;
		String MinPrice;
		String NextNum;
		String cutPrice;
		String YPrice;
		String NextNeedNum;
		int ralnolinId;
		String Title;
		String PayPrice;
		String NowPrice;
		String TimeOver;

		/**
		 * optInt and optLong give 0 for missing or non-numeric keys, so a row without HaveJionNum
		 * shows 0 people instead of failing.
		 */
		public Item Json2Self(JSONObject obj) {
			this.Pic = obj.optString("Pic");
			this.HaveTime = obj.optLong("HaveTime");
			this.HaveJionNum = obj.optInt("HaveJionNum");
			this.MinPrice = obj.optString("MinPrice");
			this.NextNum = obj.optString("NextNum");
			this.cutPrice = obj.optString("cutPrice");
			this.YPrice = obj.optString("YPrice");
			this.NextNeedNum = obj.optString("NextNeedNum");
			this.ralnolinId = obj.optInt("ralnolinId");
			this.Title = obj.optString("Title");
			this.PayPrice = obj.optString("PayPrice");
			this.NowPrice = obj.optString("NowPrice");
			this.TimeOver = obj.optString("TimeOver");
			return this;
		}

	}
}
