/*
 * Sends a new password for a phone number, taken from the "email" extra, through NetworkService on
 * a background task. Status 0 shows success and closes the screen. Any other status shows the
 * server's message, and an empty or unparsable reply does nothing visible.
 */
package com.ralnolin.android;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ralnolin.android.baseactivities.BaseActivity;
import com.ralnolin.android.baseservice.NetworkService;
import com.ralnolin.android.utils.HttpManager;
import com.ralnolin.android.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码2：为验证过的手机号设置新密码
 */
public class Password2 extends BaseActivity implements View.OnClickListener {

	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_2);
		// The number is kept for the life of the screen and sent unchanged with each submit.
		phone = getIntent().getStringExtra("email");
		findViewById(R.id.back_ll).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			finish();
			break;
		case R.id.submit:
			// The password is read when submit is tapped and captured as final, so the background
			// task sends that exact value.
			final String password = ((EditText) findViewById(R.id.password)).getText().toString();
			new HttpManager(this).Excute(new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					return NetworkService.getInstance().EidtPassWordEnd(phone, password);
				}

				@Override
				protected void onPostExecute(String result) {
					if (!Util.isEmpty(result)) {
						try {
							JSONObject o = new JSONObject(result);
							if (o.optInt("ResponseStatus") == 0) {
								ShowToast("修改成功");
								finish();
							} else {
								ShowToast(o.optString("ResponseMsg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
			break;
		default:
			break;
		}
	}
}
