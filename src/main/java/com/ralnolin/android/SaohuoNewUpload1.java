/*
 * Fills in a form for a new activity, validates it and uploads it with one chosen picture. Tapping
 * the picture opens SaohuoNew1 for a result and keeps the first returned image. The start and end
 * buttons open setDataTime, which writes the chosen text into StartTime or EndTime. upload checks
 * these fields, builds a JSON body and sends it with the picture path through Client on a
 * background task behind a loading dialog. A reply with status 0 shows the server's message and
 * closes the screen.
 */
package com.ralnolin.android;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnolin.android.baseactivities.BaseActivity;
import com.ralnolin.android.baseactivities.BaseApplication;
import com.ralnolin.android.myloading.LoadingDialog1;
import com.ralnolin.android.saohuonew.CallbackImpl;
import com.ralnolin.android.saohuonew.Constant;
import com.ralnolin.android.saohuonew.Images;
import com.ralnolin.android.utils.HttpManager;
import com.ralnolin.android.utils.dt.Client;
import com.ralnolin.android.utils.dt.NumericWheelAdapter;
import com.ralnolin.android.utils.dt.OnWheelChangedListener;
import com.ralnolin.android.utils.dt.WheelView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建活动：填写活动名称、地点、介绍、起止时间，选一张活动图片（SaohuoNew1），提交后回到发布商品页
 */
public class SaohuoNewUpload1 extends BaseActivity implements OnClickListener {

	private static final int PHOTO_REQUEST = 10001;
	/**
	 * These are the bounds of the year wheel; year item 0 is START_YEAR, so every year index
	 * converts by adding it.
	 */
	private static int START_YEAR = 1990, END_YEAR = 2100;
	private EditText ActivityTitle;
	private EditText WhereToBuy;
	private EditText Explanation;
	private TextView start_time_content;
	private TextView end_time_content;
	private ImageView ActivityPic;
	/**
	 * These stay empty until a time is picked, and upload treats a blank value as not chosen.
	 */
	private String StartTime = "";
	private String EndTime = "";
	/**
	 * This is set only by a successful picker result, and upload refuses to send while it is null.
	 */
	private Images image;
	private Dialog dialog;
	private LoadingDialog1 myLoadingDialog1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_saohuo_new_upload1);
		ActivityTitle = (EditText) findViewById(R.id.ActivityTitle);
		WhereToBuy = (EditText) findViewById(R.id.WhereToBuy);
		Explanation = (EditText) findViewById(R.id.Explanation);
		start_time_content = (TextView) findViewById(R.id.start_time_content);
		end_time_content = (TextView) findViewById(R.id.end_time_content);
		ActivityPic = (ImageView) findViewById(R.id.ActivityPic);
		ActivityPic.setOnClickListener(this);
		findViewById(R.id.StartTime).setOnClickListener(this);
		findViewById(R.id.EndTime).setOnClickListener(this);
		findViewById(R.id.back_saohuo_new).setOnClickListener(this);
		findViewById(R.id.upload_new_ll).setOnClickListener(this);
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
		case R.id.ActivityPic:
			// 只选一张图片
			startActivityForResult(new Intent(this, SaohuoNew1.class), PHOTO_REQUEST);
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PHOTO_REQUEST && resultCode == RESULT_OK) {
			// Only the first image of the returned list is used.
			image = ((List<Images>) data.getSerializableExtra("imageChose")).get(0);
			// A non-null bitmap is shown at once; the null case is left to the CallbackImpl built
			// around ActivityPic.
			Bitmap cacheImage = Constant.loader.loadDrawable(image.get_data(), new CallbackImpl(ActivityPic));
			if (cacheImage != null) {
				ActivityPic.setImageBitmap(cacheImage);
			}
		}
	}

	private void upload() {
		String title = ActivityTitle.getText().toString();
		// The checks run in the order title, start, end, picture, and the first missing one stops
		// the upload with its own toast.
		if (StringUtils.isBlank(title)) {
			Toast.makeText(this, "请填写活动名称", Toast.LENGTH_SHORT).show();
			return;
		}
		if (StringUtils.isBlank(StartTime)) {
			Toast.makeText(this, "请选择活动开始时间", Toast.LENGTH_SHORT).show();
			return;
		}
		if (StringUtils.isBlank(EndTime)) {
			Toast.makeText(this, "请选择活动截止时间", Toast.LENGTH_SHORT).show();
			return;
		}
		if (image == null) {
			Toast.makeText(this, "请选择活动图片", Toast.LENGTH_SHORT).show();
			return;
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("MemId", BaseApplication.user.UId);
			jsonObject.put("ActivityTitle", title);
			// WhereToBuy and Explanation may be empty, because only the title, times and picture
			// are required.
			jsonObject.put("WhereToBuy", WhereToBuy.getText().toString());
			jsonObject.put("Explanation", Explanation.getText().toString());
			jsonObject.put("StartTime", StartTime);
			jsonObject.put("EndTime", EndTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String json = jsonObject.toString();
		// The picture is sent as a file path in a one-item list beside the JSON text.
		final ArrayList<String> photoList = new ArrayList<String>();
		photoList.add(image.get_data());
		new HttpManager(this).Excute(new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				myLoadingDialog1 = new LoadingDialog1(SaohuoNewUpload1.this, "上传数据...");
				myLoadingDialog1.show();
			}

			@Override
			protected String doInBackground(Void... params) {
				try {
					return new Client().SubmitPhoneActivity("SubmitPhoneActivity", json, photoList);
				} catch (Exception e) {
					e.printStackTrace();
					// An exception becomes an empty string, which onPostExecute treats like a
					// failed reply.
					return "";
				}
			}

			@Override
			protected void onPostExecute(String result) {
				// The dialog is dismissed on every outcome, before the result is checked.
				if (myLoadingDialog1 != null && myLoadingDialog1.isShowing()) {
					myLoadingDialog1.dismiss();
				}
				// 成功后回到发布商品页，再打开活动列表即可选到新活动
				if (StringUtils.isNotBlank(result) && !result.equals("-1")) {
					// Blank and "-1" replies are skipped without parsing, and any nonzero status
					// also leaves the screen open with no message.
					try {
						JSONObject o = new JSONObject(result);
						if (o.optInt("ResponseStatus") == 0) {
							Toast.makeText(getApplicationContext(), o.optString("ResponseMsg"), Toast.LENGTH_SHORT).show();
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 日期时间滚轮，结果为 "yyyy-MM-dd HH:mm:01"；日的个数随年月变化
	 */
	private void setDataTime(final boolean isStart) {
		Calendar calendar = Calendar.getInstance();
		dialog = new Dialog(this);
		dialog.setTitle("请选择日期与时间");
		View view = View.inflate(this, R.layout.time_layout, null);
		// Year item i stands for START_YEAR + i, month item m for month m+1 and day item d for day
		// d+1, while hour and minute items equal their values.
		final WheelView wv_year = wheel(view, R.id.year, new NumericWheelAdapter(START_YEAR, END_YEAR), "年");
		final WheelView wv_month = wheel(view, R.id.month, new NumericWheelAdapter(1, 12), "月");
		// The day wheel gets its adapter from the days listener, because its length depends on the
		// year and month.
		final WheelView wv_day = wheel(view, R.id.day, null, "日");
		final WheelView wv_hours = wheel(view, R.id.hour, new NumericWheelAdapter(0, 23), null);
		final WheelView wv_mins = wheel(view, R.id.mins, new NumericWheelAdapter(0, 59, "%02d"), null);
		OnWheelChangedListener days = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				Calendar month = Calendar.getInstance();
				month.clear();
				// Month items are 0-based like Calendar months, so they pass straight in; for
				// example, year item 34 with month item 1 is February 2024 and gives a 29-day
				// wheel.
				month.set(wv_year.getCurrentItem() + START_YEAR, wv_month.getCurrentItem(), 1);
				wv_day.setAdapter(new NumericWheelAdapter(1, month.getActualMaximum(Calendar.DAY_OF_MONTH)));
			}
		};
		wv_year.setCurrentItem(calendar.get(Calendar.YEAR) - START_YEAR);
		wv_month.setCurrentItem(calendar.get(Calendar.MONTH));
		// This runs once by hand so the day wheel has an adapter before its current item is set.
		days.onChanged(null, 0, 0);
		wv_day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
		wv_hours.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
		wv_mins.setCurrentItem(calendar.get(Calendar.MINUTE));
		// After this, every year or month change rebuilds the day wheel's range.
		wv_year.addChangingListener(days);
		wv_month.addChangingListener(days);
		view.findViewById(R.id.btn_datetime_sure).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DecimalFormat decimal = new DecimalFormat("00");
				// For example, year item 34, month item 0, day item 4, hour 9 and minute 5 give
				// "2024-01-05 09:05:01".
				String dataTime = (wv_year.getCurrentItem() + START_YEAR) + "-"
						+ decimal.format(wv_month.getCurrentItem() + 1) + "-"
						+ decimal.format(wv_day.getCurrentItem() + 1) + " "
						+ decimal.format(wv_hours.getCurrentItem()) + ":"
						+ decimal.format(wv_mins.getCurrentItem()) + ":01";
				// One dialog routine serves both buttons, and isStart decides which field and
				// label receive the text.
				if (isStart) {
					StartTime = dataTime;
					start_time_content.setText(StartTime);
				} else {
					EndTime = dataTime;
					end_time_content.setText(EndTime);
				}
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.btn_datetime_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	private WheelView wheel(View view, int id, NumericWheelAdapter adapter, String label) {
		WheelView wheelView = (WheelView) view.findViewById(id);
		if (adapter != null) {
			wheelView.setAdapter(adapter);
		}
		// Every wheel wraps around, so scrolling past the last value comes back to the first.
		wheelView.setCyclic(true);
		wheelView.setLabel(label);
		wheelView.TEXT_SIZE = 20;
		return wheelView;
	}
}
