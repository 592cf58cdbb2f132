/*
 * Edits an existing listing whose id arrives as the "Pid" intent extra. The form is filled from
 * the server, and the user can change the text fields. The tariff, country and activity are picked
 * from bottom popups, and the start and end times from a wheel dialog. The photo grid is driven by
 * three shared lists: picList holds pictures already on the server, imageChose holds images picked
 * locally, and delPicList holds server picture ids the user removed. Country and activity fetches
 * run as AsyncTasks, parse into lists and post a Handler message that opens the matching popup. A
 * successful submit clears the three lists and reloads the listing.
 */
package com.ralnolin.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnolin.android.baseactivities.BaseActivity;
import com.ralnolin.android.baseactivities.BaseApplication;
import com.ralnolin.android.baseservice.NetworkService;
import com.ralnolin.android.entities.ActityEntity;
import com.ralnolin.android.entities.Country;
import com.ralnolin.android.entities.SaohuoManagerDetailEntity;
import com.ralnolin.android.myloading.LoadingDialog1;
import com.ralnolin.android.saohuonew.Bucket;
import com.ralnolin.android.saohuonew.CallbackImpl;
import com.ralnolin.android.saohuonew.Constant;
import com.ralnolin.android.saohuonew.Images;
import com.ralnolin.android.utils.Config;
import com.ralnolin.android.utils.HttpManager;
import com.ralnolin.android.utils.Util;
import com.ralnolin.android.utils.dt.Client;
import com.ralnolin.android.utils.dt.NumericWheelAdapter;
import com.ralnolin.android.utils.dt.OnWheelChangedListener;
import com.ralnolin.android.utils.dt.WheelView;
import com.ralnolin.android.widgets.MyGridView;
import com.ralnolin.android.widgets.MyListView;
import com.ralnolin.android.widgets.NetImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every form row registered in initView, and onClick dispatches
 * on the view id.
 */
public class SaohuoManagerModify extends BaseActivity implements OnClickListener {
	private static final String TAG = "SaohuoManagerModify";
	private static final int ACTIVITY_GET_OK = 10002; // 获取活动列表成功
	private static final int COUNTRY_GET_OK = 10001; // 获取国家列表成功
	/**
	 * Sent after deleting either a server picture or a locally chosen image, so the grid redraws
	 * with the new count.
	 */
	private static final int DEL_IMG_OLD = 10003; // 删除图片后刷新
	private static final int MANAGER_PHOTO_REQUEST = 10004; // 选择图片请求码
	private EditText Explanation;// 商品描述
	private EditText ListingTitle; // 商品名称
	private EditText EstimateRef; //到手价
	private EditText Stock; // 库存量
	private RelativeLayout StartTime_rl;
	private RelativeLayout EndTime_rl;// 开始时间 结束时间
	private DisplayMetrics dm;
	private Dialog dialog;
	private int w_screen;
	private int h_screen;

	private LinearLayout back_saohuo_new; // 返回
	private TextView country_content_tv; // 地区
	private TextView start_time_content;// 活动开始时间
	private TextView end_time_content;// 活动结束时间
	private TextView tariffs_content_tv; // 关税类型
	private TextView activity_content_tv; // 选择的活动
	private MyGridView content_img_gv; //　ｇｒｉｄｖｉｅｗ
	/**
	 * Images picked through the picker activity. onActivityResult replaces this list as a whole,
	 * and only these paths are uploaded as files.
	 */
	private List<Images> imageChose = new ArrayList<Images>();
	private GridViewAdapter gridViewAdapter; // 图片适配器
	private Bucket bucket;
	/** 上传 */
	private LinearLayout upload_new_ll;

	private LinearLayout tariffs_ll; // 关税选择
	private PopupWindow tariffsPop;
	private int tariffs = -1;// -1 为未选择 0为买家承担 1 为卖家承担
	private LinearLayout CountryId_ll;// 地址
	private PopupWindow countryPop;
	private List<Country> countryList;
	/**
	 * A blank value means no country is chosen, and upload refuses to submit until one is set.
	 */
	private String CountryId = ""; // 地区ID
	private LinearLayout ActivityId_ll; // 活动
	private List<ActityEntity> activityList;
	private PopupWindow activityPop;
	private String ActivityId = ""; // 活动ID
	private RelativeLayout wai_rl;
	/**
	 * Pictures already stored on the server, parsed from FPiclist. They fill the first cells of
	 * the grid.
	 */
	private List<Pic> picList = new ArrayList<Pic>();
	/**
	 * PicIds of server pictures the user removed. They are sent comma-joined as DelPicId on the
	 * next submit.
	 */
	private List<String> delPicList = new ArrayList<String>();
	/**
	 * One loading dialog field is shared by every request; each request's onPreExecute overwrites
	 * it with a new dialog.
	 */
	private LoadingDialog1 myLoadingDialog1;
	private String Pid;// 控货ID
	/**
	 * Range of the year wheel. A wheel index maps to START_YEAR + index, so index 10 stands for
	 * START_YEAR + 10.
	 */
	private static int START_YEAR = 1990, END_YEAR = 2100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_saohuo_manager_modify);
		// Read before initView, because initView uses it to decide whether to load the listing.
		Pid = getIntent().getStringExtra("Pid");
		// Kept as a field because the GridViewAdapter constructor sizes the grid cells from
		// widthPixels.
		dm = getResources().getDisplayMetrics();
		w_screen = dm.widthPixels;
		h_screen = dm.heightPixels;
		initView();
		// Set here, as finish() delivers the result before onDestroy runs.
		setResult(RESULT_OK);
	}

	private void initView() {
		Explanation = (EditText) findViewById(R.id.Explanation);
		ListingTitle = (EditText) findViewById(R.id.ListingTitle);
		EstimateRef = (EditText) findViewById(R.id.EstimateRef);
		Stock = (EditText) findViewById(R.id.Stock);
		StartTime_rl = (RelativeLayout) findViewById(R.id.StartTime);
		StartTime_rl.setOnClickListener(this);
		EndTime_rl = (RelativeLayout) findViewById(R.id.EndTime);
		EndTime_rl.setOnClickListener(this);
		start_time_content = (TextView) findViewById(R.id.start_time_content); // 开始时间
		end_time_content = (TextView) findViewById(R.id.end_time_content); // 结束时间
		tariffs_content_tv = (TextView) findViewById(R.id.tariffs_content_tv); // 关税
		country_content_tv = (TextView) findViewById(R.id.country_content_tv); // 地区
		activity_content_tv = (TextView) findViewById(R.id.activity_content_tv); // 所选活动
		tariffs_ll = (LinearLayout) findViewById(R.id.tariffs);
		tariffs_ll.setOnClickListener(this);
		CountryId_ll = (LinearLayout) findViewById(R.id.CountryId);
		CountryId_ll.setOnClickListener(this);
		ActivityId_ll = (LinearLayout) findViewById(R.id.ActivityId);
		ActivityId_ll.setOnClickListener(this);
		wai_rl = (RelativeLayout) findViewById(R.id.wai_rl);
		back_saohuo_new = (LinearLayout) findViewById(R.id.back_saohuo_new);
		back_saohuo_new.setOnClickListener(this);
		upload_new_ll = (LinearLayout) findViewById(R.id.upload_new_ll);
		upload_new_ll.setOnClickListener(this);
		content_img_gv = (MyGridView) findViewById(R.id.content_img_gv);
		// Without a Pid nothing is fetched, and the grid gets no adapter, since the adapter is
		// created only in initData.
		if (StringUtils.isNotBlank(Pid)) {
			GetOnePhonePI_ListEidt(Pid);
		}
	}

	/**
	 * Loads the listing in the background behind a loading dialog. The result is handed to
	 * initData only when ResponseStatus is 0; an empty result or bad JSON just dismisses the
	 * dialog and leaves the form as it was.
	 */
	private void GetOnePhonePI_ListEidt(final String Pid) {
		new HttpManager(this).Excute(new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				myLoadingDialog1 = new LoadingDialog1(SaohuoManagerModify.this, "加载数据...");
				myLoadingDialog1.show();
			}

			@Override
			protected String doInBackground(Void... params) {
				return NetworkService.getInstance().GetOnePhonePI_ListEidt(Pid);
			}

			@Override
			protected void onPostExecute(String result) {
				if (myLoadingDialog1 != null && myLoadingDialog1.isShowing()) {
					myLoadingDialog1.dismiss();
				}
				System.out.println("sh:" + result);
				if (!Util.isEmpty(result)) {
					try {
						JSONObject o = new JSONObject(result);
						// optInt yields 0 when the key is absent, so a response without
						// ResponseStatus also counts as success here.
						if (o.optInt("ResponseStatus") == 0) {
							initData(o.optJSONObject("ResponseData"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		});
	}

	/**
	 * Copies the parsed entity into the form and rebuilds the photo grid. Appending "" turns each
	 * field into display text whatever its type.
	 */
	private void initData(JSONObject o) {
		if (o != null) {
			SaohuoManagerDetailEntity detailEntity = new SaohuoManagerDetailEntity();
			detailEntity.Json2Self(o);
			Explanation.setText(detailEntity.Explanation + "");
			ListingTitle.setText(detailEntity.ListingTitle + "");
			EstimateRef.setText(detailEntity.EstimateRef + "");
			Stock.setText(detailEntity.Stock + "");
			start_time_content.setText(detailEntity.StartTime + "");
			end_time_content.setText(detailEntity.EndTime + "");
			// "0" maps to buyer-pays (0), and every other value maps to seller-pays (1). After a
			// load, tariffs is therefore never -1.
			if (detailEntity.TariffType.equals("0")) {
				tariffs = 0;
				tariffs_content_tv.setText("买家承担");
			} else {
				tariffs = 1;
				tariffs_content_tv.setText("卖家承担");
			}
			// Country and activity ids are taken from the loaded data, so upload passes its checks
			// without the user picking them again.
			CountryId = detailEntity.CountryId;
			country_content_tv.setText(detailEntity.Country);
			ActivityId = detailEntity.ActityId;
			activity_content_tv.setText(detailEntity.ActityName + "");
			try {
				// FPiclist arrives as a string holding a JSON array. If the key is missing,
				// getString throws and the catch skips creating the grid adapter.
				JSONArray FPiclist = new JSONArray(o.getString("FPiclist"));
				if (FPiclist != null && FPiclist.length() > 0) {
					for (int i = 0; i < FPiclist.length(); i++) {
						Pic pic = new Pic();
						pic.Json2Self(FPiclist.getJSONObject(i));
						// Appended, not replaced. A reload after a successful submit clears
						// picList first, so entries are not duplicated.
						picList.add(pic);
					}
				}
				// A new adapter is made on every load, and its constructor resets the shared cell
				// size in Constant.
				gridViewAdapter = new GridViewAdapter();
				content_img_gv.setAdapter(gridViewAdapter);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_saohuo_new:
			finish();
			break;
		case R.id.upload_new_ll:
			upload();
			break;
		case R.id.StartTime:
			setDataTime(true);
			break;
		case R.id.EndTime:
			setDataTime(false);
			break;
		case R.id.tariffs: // 关税
			tariffsPopWindow();
			break;
		case R.id.CountryId: // 地区
			GetPI_ListContiry();
			break;
		case R.id.ActivityId: // 活动
			getApp();
			// Requests the activities the current user may submit to, keyed by that user's UId.
			GetActivityListCanSubmit(BaseApplication.user.UId);
			break;
		default:
			break;
		}
	}

	/**
	 * Checks the inputs in a fixed order: description, title, price, stock, start time, end time,
	 * tariff, country, activity. It stops at the first missing one with a toast, so only one
	 * message shows at a time. The time fields are only checked for being non-blank.
	 */
	private void upload() {
		String Explanation1 = Explanation.getText().toString();
		String ListingTitle1 = ListingTitle.getText().toString();
		String EstimateRef1 = EstimateRef.getText().toString();
		String Stock1 = Stock.getText().toString();
		String starttime = start_time_content.getText().toString();
		String endtime = end_time_content.getText().toString();
		if (StringUtils.isBlank(Explanation1)) {
			Toast.makeText(this, "请填写商品描述", Toast.LENGTH_SHORT).show();
			return;
		} else if (StringUtils.isBlank(ListingTitle1)) {
			Toast.makeText(this, "请填写商品名称", Toast.LENGTH_SHORT).show();
			return;
		} else if (StringUtils.isBlank(EstimateRef1)) {
			Toast.makeText(this, "请填写到手价", Toast.LENGTH_SHORT).show();
			return;
		} else if (StringUtils.isBlank(Stock1)) {
			Toast.makeText(this, "请填写库存数量", Toast.LENGTH_SHORT).show();
			return;
		} else if (StringUtils.isBlank(starttime)) {
			Toast.makeText(this, "请选择活动开始时间", Toast.LENGTH_SHORT).show();
			return;
		} else if (StringUtils.isBlank(endtime)) {
			Toast.makeText(this, "请选择活动截止时间", Toast.LENGTH_SHORT).show();
			return;
		} else if (tariffs == -1) {
			Toast.makeText(this, "请选择关税类型", Toast.LENGTH_SHORT).show();
			return;
		} else if (StringUtils.isBlank(CountryId)) {
			Toast.makeText(this, "请选择地区", Toast.LENGTH_SHORT).show();
			return;
		} else if (StringUtils.isBlank(ActivityId)) {
			Toast.makeText(this, "请选择活动", Toast.LENGTH_SHORT).show();
			return;
		} else {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("ActivityId", ActivityId);
				jsonObject.put("PI_Id", Pid);
				jsonObject.put("ListingTitle", ListingTitle1);
				jsonObject.put("EstimateRef", EstimateRef1);
				jsonObject.put("Explanation", Explanation1);
				jsonObject.put("CountryId", CountryId);
				jsonObject.put("Stock", Stock1);
				// Sent as the integer 0 (buyer) or 1 (seller); the -1 case has already returned
				// above.
				jsonObject.put("tariffs", tariffs);
				jsonObject.put("StartTime", starttime);
				jsonObject.put("EndTime", endtime);
				// For example, delPicList ["12","15"] builds ",12,15" in the loop, and
				// substring(1) drops the leading comma to give "12,15". An empty list sends "".
				if (delPicList != null && delPicList.size() > 0) {
					String delpicStr = "";
					for (String delPicId : delPicList) {
						delpicStr = delpicStr + "," + delPicId;
					}
					jsonObject.put("DelPicId", delpicStr.substring(1));
				}else{
					jsonObject.put("DelPicId", "");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.i(TAG, jsonObject.toString());

			// Only newly chosen local images are uploaded as files. Server pictures are not resent
			// and stay unless listed in DelPicId.
			ArrayList<String> photoList = new ArrayList<String>();
			for (Images images : imageChose) {
				photoList.add(images.get_data());
			}
			// The method name is passed as a string, alongside the JSON body and the file paths,
			// to Client.
			SubmitPhonePI_ListEidt("SubmitPhonePI_ListEidt",
					jsonObject.toString(), photoList);
		}

	}

	/**
	 * Posts the edit JSON together with the local image paths. Any exception during the post
	 * leaves result as "", which is treated like "-1": a failure toast is shown.
	 */
	private void SubmitPhonePI_ListEidt(final String postMethod,
			final String json, final ArrayList<String> listPath) {
		new HttpManager(this).Excute(new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				myLoadingDialog1 = new LoadingDialog1(
						SaohuoManagerModify.this, "上传数据...");
				myLoadingDialog1.show();
			}

			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				try {
					Client client = new Client();
					result = client.SubmitPhonePI_ListEidt(postMethod, json,
							listPath);

				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				if (myLoadingDialog1 != null && myLoadingDialog1.isShowing()) {
					myLoadingDialog1.dismiss();
				}
				System.out.println("sh:" + result);
				// A blank result and "-1" both fall through to the generic failure toast below.
				if (StringUtils.isNotBlank(result) && !result.equals("-1")) {
					try {
						JSONObject o = new JSONObject(result);
						// The server's message is shown for every status: a non-zero one says why
						// nothing was saved.
						Toast.makeText(getApplicationContext(),
								o.optString("ResponseMsg"),
								Toast.LENGTH_SHORT).show();
						if (o.optInt("ResponseStatus") == 0) {
							// The new pictures and deletions are saved now: reload the listing
							// so they are not sent again.
							picList.clear();
							imageChose.clear();
							delPicList.clear();
							GetOnePhonePI_ListEidt(Pid);
						}
						// Any parseable response returns here, so the generic toast shows only for
						// a blank result, "-1", or a body that is not JSON.
						return;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Toast.makeText(getApplicationContext(), "修改失败，请稍后再试",
						Toast.LENGTH_SHORT).show();
			}

		});
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker is started with no extras, and its result list replaces imageChose instead of
		// adding to it.
		switch (requestCode) {
		case MANAGER_PHOTO_REQUEST:
			if (resultCode == Activity.RESULT_OK) {
				imageChose = (List<Images>) data
						.getSerializableExtra("imageChose");
				// Needed so getCount picks up the new size of imageChose and the new cells are
				// drawn.
				gridViewAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	// 点击关税按钮 选择关税类型
	private void tariffsPopWindow() {
		// Builds a new popup on each click. Being focusable with a background drawable lets the
		// back key and outside touches dismiss it.
		View v = View.inflate(this, R.layout.tariffs_pop, null);
		tariffsPop = new PopupWindow(v, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		TextView sale_tv = (TextView) v.findViewById(R.id.sale_tv);
		sale_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Seller-pays is 1 and buyer-pays is 0, the same mapping initData uses when
				// loading.
				tariffs = 1;
				tariffs_content_tv.setText("卖家承担");
				if (tariffsPop != null && tariffsPop.isShowing()) {
					tariffsPop.dismiss();
				}
			}
		});
		TextView buy_tv = (TextView) v.findViewById(R.id.buy_tv);
		buy_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tariffs = 0;
				tariffs_content_tv.setText("买家承担");
				if (tariffsPop != null && tariffsPop.isShowing()) {
					tariffsPop.dismiss();
				}
			}
		});
		tariffsPop.setFocusable(true);
		Drawable background = getResources().getDrawable(R.color.white_dark);
		tariffsPop.setBackgroundDrawable(background);
		tariffsPop.setAnimationStyle(R.style.popupAnimation_tariffs);
		// Shown at the bottom of wai_rl, as are the country and activity popups.
		tariffsPop.showAtLocation(wai_rl, Gravity.BOTTOM, 0, 0);
		tariffsPop.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
	}

	/**
	 * Created during activity construction, so it runs on the main thread. The fetch callbacks
	 * post here instead of opening popups directly, which defers the popup to the next pass of the
	 * message loop.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case COUNTRY_GET_OK: // 获取国家数据成功
				countryPopWindow();
				break;
			case ACTIVITY_GET_OK: // 获取活动数据成功
				activityPopWindow();
				break;
			case DEL_IMG_OLD:
				gridViewAdapter.notifyDataSetChanged();
				break;
			}
		};
	};

	// 国家弹窗
	private void countryPopWindow() {
		// Reads countryList through CountryAdapter, so it must only run after getCountryList has
		// filled that list.
		View v = View.inflate(this, R.layout.country_pop, null);
		countryPop = new PopupWindow(v, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		ListView countryListview = (ListView) v
				.findViewById(R.id.countryListview);
		CountryAdapter countryAdapter = new CountryAdapter();
		countryListview.setAdapter(countryAdapter);
		countryPop.setFocusable(true);
		Drawable background = getResources().getDrawable(R.color.white_dark);
		countryPop.setBackgroundDrawable(background);
		countryPop.setAnimationStyle(R.style.popupAnimation_tariffs);
		countryPop.showAtLocation(wai_rl, Gravity.BOTTOM, 0, 0);
		countryPop.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
	}

	// 选择活动
	private void activityPopWindow() {
		// Reads activityList through ActivityAdapter; it is reached only after getActivityList
		// found at least one entry.
		View v = View.inflate(this, R.layout.activity_pop1, null);
		activityPop = new PopupWindow(v, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		MyListView activityListview = (MyListView) v
				.findViewById(R.id.activityListview);
		ActivityAdapter activityAdapter = new ActivityAdapter();
		activityListview.setAdapter(activityAdapter);
		activityPop.setFocusable(true);
		Drawable background = getResources().getDrawable(R.color.white_dark);
		activityPop.setBackgroundDrawable(background);
		activityPop.setAnimationStyle(R.style.popupAnimation_tariffs);
		activityPop.showAtLocation(wai_rl, Gravity.BOTTOM, 0, 0);
		activityPop.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
	}

	// 获取国家
	private void GetPI_ListContiry() {
		// Opens the popup only for status 0 with a non-empty ResponseData array; every other
		// outcome shows nothing beyond the dismissed dialog.
		new HttpManager(this).Excute(new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return NetworkService.getInstance().GetPI_ListContiry();
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				myLoadingDialog1 = new LoadingDialog1(SaohuoManagerModify.this);
				myLoadingDialog1.show();
			}

			@Override
			protected void onPostExecute(String result) {
				if (myLoadingDialog1 != null && myLoadingDialog1.isShowing()) {
					myLoadingDialog1.dismiss();
				}
				if (!Util.isEmpty(result)) {
					try {
						JSONObject o = new JSONObject(result);
						if (o.optInt("ResponseStatus") == 0) {
							JSONArray dataCountry = o.optJSONArray("ResponseData");
							if (dataCountry != null && dataCountry.length() > 0) {
								getCountryList(dataCountry);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	// 获取活动
	private void GetActivityListCanSubmit(final int UserId) {
		// Unlike the country fetch, ResponseStatus is not checked. A missing or empty ResponseData
		// array reaches getActivityList, which then posts no message.
		new HttpManager(this).Excute(new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return NetworkService.getInstance().GetActivityListCanSubmit(
						UserId);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				myLoadingDialog1 = new LoadingDialog1(SaohuoManagerModify.this);
				myLoadingDialog1.show();
			}

			@Override
			protected void onPostExecute(String result) {
				if (myLoadingDialog1 != null && myLoadingDialog1.isShowing()) {
					myLoadingDialog1.dismiss();
				}
				if (!Util.isEmpty(result)) {
					try {
						JSONObject o = new JSONObject(result);
						JSONArray dataActivity = o.optJSONArray("ResponseData");
						getActivityList(dataActivity);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	// 将json数据转化为Country对象
	private void getCountryList(JSONArray data) {
		// An empty or null array leaves the previous countryList in place and sends no message.
		if (data != null && data.length() > 0) {
			countryList = new ArrayList<Country>();
			for (int i = 0; i < data.length(); i++) {
				Country country = new Country();
				country.Json2Self(data.optJSONObject(i));
				countryList.add(country);
			}
			handler.sendEmptyMessage(COUNTRY_GET_OK);
		}
	}

	// 将json数据转化为ActityEntity对象
	private void getActivityList(JSONArray data) {
		// The list is replaced before the emptiness check, so an empty response clears it even
		// though no popup opens.
		activityList = new ArrayList<ActityEntity>();
		if (data != null && data.length() > 0) {
			for (int i = 0; i < data.length(); i++) {
				ActityEntity actityEntity = new ActityEntity();
				actityEntity.Json2Self(data.optJSONObject(i));
				activityList.add(actityEntity);
			}
			handler.sendEmptyMessage(ACTIVITY_GET_OK);
		}
	}

	/**
	 * Each row binds a new click listener on every getView call, so a recycled row always selects
	 * the country at its current position. A click stores the id, shows the name and closes the
	 * popup.
	 */
	private class CountryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return countryList.size();
		}

		@Override
		public Object getItem(int position) {
			return countryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			final Country country = countryList.get(position);
			if (v == null) {
				v = View.inflate(SaohuoManagerModify.this,
						R.layout.country_pop_item, null);
			}
			TextView country_name = (TextView) v
					.findViewById(R.id.country_name);
			country_name.setText(country.CountryName + "");
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CountryId = country.CountryId;
					country_content_tv.setVisibility(View.VISIBLE);
					country_content_tv.setText(country.CountryName + "");
					if (countryPop != null && countryPop.isShowing()) {
						countryPop.dismiss();
					}
				}
			});
			return v;
		}
	}

	/**
	 * Mirrors CountryAdapter: a row click stores ActivityId, shows the activity name and dismisses
	 * the popup.
	 */
	private class ActivityAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return activityList.size();
		}

		@Override
		public Object getItem(int position) {
			return activityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			if (v == null) {
				v = View.inflate(SaohuoManagerModify.this,
						R.layout.activity_pop_item, null);
			}
			TextView activity_name = (TextView) v
					.findViewById(R.id.activity_name);
			final ActityEntity actityEntity = activityList.get(position);
			activity_name.setText(actityEntity.ActityName + "");
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityId = actityEntity.ActityId;
					activity_content_tv.setVisibility(View.VISIBLE);
					activity_content_tv.setText(actityEntity.ActityName + "");
					if (activityPop != null && activityPop.isShowing()) {
						activityPop.dismiss();
					}
				}
			});
			return v;
		}
	}

	/**
	 * FPic feeds Util.GetImageUrl2 to build the thumbnail address, and PicId is what goes into
	 * delPicList. optString gives "" for a missing key.
	 */
	private class Pic {
		String FPic;
		String PicId;

		public Pic Json2Self(JSONObject o) {
			FPic = o.optString("FPic");
			PicId = o.optString("PicId");
			return this;
		}
	}

	/**
	 * Shows a date/time wheel dialog. isStart true fills the start time, false fills the end time.
	 * The wheels start at the current time: month index is 0-based like Calendar.MONTH, and day
	 * index is day - 1.
	 */
	private void setDataTime(final boolean isStart) {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		// Months are listed 1-based as strings: the first list has the 31-day months and the
		// second the 30-day ones. Any other month is February, whose length comes from the
		// leap-year test.
		String str_big[] = new String[] { "1", "3", "5", "7", "8", "10", "12" };
		String str_little[] = new String[] { "4", "6", "9", "11" };
		final List<String> list_big = Arrays.asList(str_big);
		final List<String> list_little = Arrays.asList(str_little);
		dialog = new Dialog(this);
		dialog.setTitle("请选择日期与时间");
		View view = View.inflate(this, R.layout.time_layout, null);
		// 年
		final WheelView wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		wv_year.setCyclic(true);
		wv_year.setLabel("年");
		// The wheel index is the year minus START_YEAR.
		wv_year.setCurrentItem(year - START_YEAR);
		// 月
		final WheelView wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		wv_month.setCurrentItem(month);
		// 日
		final WheelView wv_day = (WheelView) view.findViewById(R.id.day);
		wv_day.setCyclic(true);
		// Calendar.MONTH is 0-based, hence the + 1. For example, index 1 gives "2", which is in
		// neither list, so the leap test picks 29 or 28. A year divisible by 100 but not by 400
		// gets 28.
		if (list_big.contains(String.valueOf(month + 1))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (list_little.contains(String.valueOf(month + 1))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 30));
		} else { // 闰年
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
				wv_day.setAdapter(new NumericWheelAdapter(1, 29));
			else
				wv_day.setAdapter(new NumericWheelAdapter(1, 28));
		}
		wv_day.setLabel("日");
		// Day wheel items start at 1, so day d sits at index d - 1.
		wv_day.setCurrentItem(day - 1);
		// 时
		final WheelView wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_hours.setAdapter(new NumericWheelAdapter(0, 23));
		wv_hours.setCyclic(true);
		wv_hours.setCurrentItem(hour);
		// 分
		final WheelView wv_mins = (WheelView) view.findViewById(R.id.mins);
		// "%02d" pads minutes to two digits, so 5 shows as 05.
		wv_mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		wv_mins.setCyclic(true);
		wv_mins.setCurrentItem(minute);

		// 添加"年"监听
		final OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int year_num = newValue + START_YEAR;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big
						.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(wv_month
						.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if ((year_num % 4 == 0 && year_num % 100 != 0)
							|| year_num % 400 == 0)
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};
		// 添加"月"监听
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			// newValue is a 0-based index, so + 1 gives the month number. The year for the
			// February leap test is read from the year wheel.
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int month_num = newValue + 1;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(month_num))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(month_num))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year
							.getCurrentItem() + START_YEAR) % 100 != 0)
							|| (wv_year.getCurrentItem() + START_YEAR) % 400 == 0)
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};
		// Added after the initial setCurrentItem calls, so those calls cannot trigger these
		// listeners.
		wv_year.addChangingListener(wheelListener_year);
		wv_month.addChangingListener(wheelListener_month);

		// 选择器字体大小
		int textSize = 20;
		// TEXT_SIZE is a field on each wheel, so each one is set separately.
		wv_day.TEXT_SIZE = textSize;
		wv_hours.TEXT_SIZE = textSize;
		wv_mins.TEXT_SIZE = textSize;
		wv_month.TEXT_SIZE = textSize;
		wv_year.TEXT_SIZE = textSize;

		Button btn_sure = (Button) view.findViewById(R.id.btn_datetime_sure);
		Button btn_cancel = (Button) view
				.findViewById(R.id.btn_datetime_cancel);
		// 确定
		btn_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DecimalFormat decimal = new DecimalFormat("00");
				// DecimalFormat("00") pads each part. Month index 2, day index 4, hour 9 and
				// minute 5 give "-03-05 09:05" after the year.
				String dataTime = (wv_year.getCurrentItem() + START_YEAR)
						+ "-" + decimal.format((wv_month.getCurrentItem() + 1))
						+ "-" + decimal.format((wv_day.getCurrentItem() + 1))
						+ " " + decimal.format(wv_hours.getCurrentItem())
						+ ":" + decimal.format(wv_mins.getCurrentItem());
				if (StringUtils.isNotBlank(dataTime)) {
					if (isStart) {
						// Appends ":01" as the seconds, so the stored text reads like "…-03-05
						// 09:05:01".
						start_time_content.setText(dataTime + ":01");
					} else {
						end_time_content.setText(dataTime + ":01");
					}
				}
				dialog.dismiss();
			}
		});
		// 关闭
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * Cells run as server pictures, then local images, then one add tile last. With 2 server and 3
	 * local pictures there are 6 cells: positions 0–1 are server pictures, 2–4 are local images at
	 * index position − 2, and 5 is the add tile.
	 */
	public class GridViewAdapter extends BaseAdapter {
		public GridViewAdapter() {

			// Square cells a third of the screen width minus 10 px, stored in the static fields of
			// Constant that getView reads for every cell.
			Constant.width = dm.widthPixels / 3 - 10;
			Constant.height = dm.widthPixels / 3 - 10;
		}

		@Override
		public int getCount() {
			return picList.size() + imageChose.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// The last position is always the add tile, which opens SaohuoNewManager for a result
			// under MANAGER_PHOTO_REQUEST. Views are built fresh on each call, and convertView is
			// ignored.
			if (position == getCount() - 1) {
				LinearLayout photoLl = new LinearLayout(
						SaohuoManagerModify.this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						Constant.width, Constant.height);
				photoLl.setOrientation(LinearLayout.HORIZONTAL);
				photoLl.setGravity(Gravity.CENTER);
				photoLl.setBackgroundResource(R.drawable.compose_pic_add_highlighted);
				TextView textView = new TextView(SaohuoManagerModify.this);
				photoLl.addView(textView, params);
				photoLl.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(SaohuoManagerModify.this,
								SaohuoNewManager.class);
						startActivityForResult(intent,
								MANAGER_PHOTO_REQUEST);
					}
				});
				return photoLl;
			} else {
				// Server-picture cell: the photo and delete badge are stacked in a RelativeLayout,
				// with the badge pinned to the top-right corner.
				if (picList.size() > 0 && position < picList.size()) {
					final Pic pic = picList.get(position);
					String FPic = pic.FPic;
					final String PicId = pic.PicId;
					RelativeLayout layout = new RelativeLayout(
							SaohuoManagerModify.this);
					NetImageView photo = new NetImageView(
							SaohuoManagerModify.this);
					photo.setBackgroundResource(R.color.hui);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							Constant.width, Constant.height);
					photo.setId(1);
					photo.setLayoutParams(lp);
					// The thumbnail address is built from FPic and the cell size; Config.PATH and
					// null are passed through to NetImageView.
					photo.setImageUrl(
							Util.GetImageUrl2(FPic, Constant.width,
									Constant.height), Config.PATH, null);
					layout.addView(photo);
					TextView delText = new TextView(SaohuoManagerModify.this);
					delText.setBackgroundResource(R.drawable.bg_saohuo_new_delete);
					RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					lp1.rightMargin = 5;
					lp1.topMargin = 5;
					delText.setId(2);
					delText.setLayoutParams(lp1);
					layout.addView(delText);
					// The whole cell, not only the badge, opens the delete confirmation.
					layout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							new AlertDialog.Builder(SaohuoManagerModify.this)
									.setTitle("删除")
									.setMessage("是否删除该图片？")
									.setIcon(
											getResources().getDrawable(
													R.drawable.ic_launcher))
									.setPositiveButton("是",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Removes the picture only locally and records its
													// PicId; the server keeps it until the next upload
													// succeeds.
													picList.remove(position);
													delPicList.add(PicId);
													handler.sendEmptyMessage(DEL_IMG_OLD);
												}
											}).setNegativeButton("否", null)
									.show();

						}
					});

					return layout;
				} else if (imageChose.size() > 0
						&& position >= picList.size()) {
					final Images image = imageChose.get(position
							- picList.size());
					RelativeLayout layout = new RelativeLayout(
							SaohuoManagerModify.this);
					ImageView photo = new ImageView(SaohuoManagerModify.this);
					photo.setBackgroundResource(R.color.hui);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							Constant.width, Constant.height);
					photo.setId(1);
					photo.setLayoutParams(lp);
					layout.addView(photo);
					if (image != null) {
						CallbackImpl callbackImpl = new CallbackImpl(photo);
						// loadDrawable returns a bitmap when one is ready at once; otherwise the
						// grey background stays here and CallbackImpl is given the view.
						Bitmap cacheImage = Constant.loader.loadDrawable(
								image.get_data(), callbackImpl);

						if (cacheImage != null) {
							photo.setImageBitmap(cacheImage);
						}

					}
					TextView delText = new TextView(SaohuoManagerModify.this);
					delText.setBackgroundResource(R.drawable.bg_saohuo_new_delete);
					RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					lp1.rightMargin = 5;
					lp1.topMargin = 5;
					delText.setId(2);
					delText.setLayoutParams(lp1);
					layout.addView(delText);
					layout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							new AlertDialog.Builder(SaohuoManagerModify.this)
									.setTitle("删除")
									.setMessage("是否删除该图片？")
									.setIcon(
											getResources().getDrawable(
													R.drawable.ic_launcher))
									.setPositiveButton("是",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Removes by the same offset used to draw the cell.
													// No id is recorded, since a local image was never
													// uploaded.
													imageChose
															.remove(position
																	- picList
																			.size());
													handler.sendEmptyMessage(DEL_IMG_OLD);
												}
											}).setNegativeButton("否", null)
									.show();

						}
					});
					return layout;
				}
				return null;
			}
		}

	}
}
