/*
 * Runs the first step of a password change: the user enters a mobile number, asks the server for a
 * verification code, and may go on to Password2 only once the typed code matches the one the
 * server returned. Tapping send starts a five-minute countdown on the button and a background
 * request. isSent and the timer block a second request until the countdown ends or the request
 * fails. onDestroy cancels the timer.
 */
package com.ralnolin.android;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnolin.android.baseactivities.BaseActivity;
import com.ralnolin.android.baseservice.NetworkService;
import com.ralnolin.android.utils.HttpManager;
import com.ralnolin.android.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码1
 */
public class Password extends BaseActivity implements View.OnClickListener {

	private CountDownTimer timer;
	/**
	 * True from a valid send until the countdown finishes or the request fails; while true, taps
	 * on send are ignored.
	 */
	private boolean isSent = false;
	/**
	 * phone is the number checked at the last send; code is the ResponseData of the last
	 * successful response and stays null until one arrives.
	 */
	private String phone,code;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is created only after the first valid send, so it may still be null here.
		if (timer != null) {
			timer.cancel();
		}
	}

	private void initView() {
		((TextView) findViewById(R.id.title)).setText("修改密码");
		findViewById(R.id.back_ll).setOnClickListener(this);
		findViewById(R.id.send).setOnClickListener(this);
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.top_img).setBackgroundResource(R.drawable.pass_top);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			// Rejects an empty field, a code that has not been received yet, or a mismatch. A code
			// from an earlier successful send still matches after the countdown has ended.
			if (Util.isEmpty(((EditText) findViewById(R.id.code)).getText()
					.toString())
					|| Util.isEmpty(code)
					|| !code.equals(((EditText) findViewById(R.id.code))
							.getText().toString())) {
				ShowToast("请输入正确的验证码");
				return;
			}
			// Passes the number captured at the last send under the "email" key, not what the
			// field holds now.
			startActivity(new Intent(Password.this, Password2.class).putExtra(
					"email", phone));
			break;
		case R.id.back_ll:
			finish();
			break;
		case R.id.send:
			if (!isSent) {
				phone = ((EditText) findViewById(R.id.email)).getText()
						.toString();
				if (Util.isEmpty(phone) || !Util.isMobileNO(phone)) {
					ShowToast("请输入正确手机号");
					return;
				}
				isSent = true;
				((Button) findViewById(R.id.send)).setEnabled(false);
				// 5*60*1000 = 300000 ms with a 1000 ms tick, so the button label counts down
				// roughly once a second for five minutes.
				timer = new CountDownTimer(5 * 60 * 1000, 1000) {

					@Override
					public void onTick(long millisUntilFinished) {
						((Button) findViewById(R.id.send)).setText(Util
								.calculate(millisUntilFinished));
					}

					@Override
					public void onFinish() {
						((Button) findViewById(R.id.send)).setText("发送");
						((Button) findViewById(R.id.send)).setEnabled(true);
						isSent = false;
					}
				};
				timer.start();
				// The timer is started before the request so that a failed response in
				// onPostExecute can cancel it.
				sendCode(phone);
			}
			break;
		default:
			break;
		}
	}

	private void sendCode(final String phoneNo) {
		new HttpManager(this).Excute(new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return NetworkService.getInstance().EidtPassWordStart(phoneNo);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// 无返回或返回无法解析时同样算发送失败
				String msg = "发送失败，请稍后再试";
				if (!Util.isEmpty(result)) {
					JSONObject ob;
					try {
						ob = new JSONObject(result);
						// Status 0 is success; any other status shows the server's ResponseMsg
						// instead of the default text.
						if (ob.optInt("ResponseStatus") == 0) {
							ShowToast("发送成功");
							code = ob.optString("ResponseData");
							return;
						}
						msg = ob.optString("ResponseMsg");
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				// Every failure path resets the button and isSent, so the user can ask again at
				// once instead of waiting out the countdown.
				timer.cancel();
				((Button) findViewById(R.id.send)).setText("发送");
				((Button) findViewById(R.id.send))
						.setEnabled(true);
				isSent = false;
				ShowToast(msg);
			}
		});
	}

}
