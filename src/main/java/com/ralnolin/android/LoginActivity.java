/*
 * Checks the username and password, then sends them through NetworkService on a background task
 * behind a loading dialog. On status 0 it builds a BaseApplication.User from ResponseData and
 * stores it in the static BaseApplication.user, which other screens read for the user id. It then
 * signs in the chat account before closing.
 */
package com.ralnolin.android;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.ralnolin.android.baseactivities.BaseActivity;
import com.ralnolin.android.baseactivities.BaseApplication;
import com.ralnolin.android.baseservice.NetworkService;
import com.ralnolin.android.myloading.LoadingDialog1;
import com.ralnolin.android.utils.HttpManager;
import com.ralnolin.android.utils.Util;

import org.json.JSONObject;

/**
 * 登录页, 由 BaseActivity.UserLogin() 打开; 登录成功后设置 BaseApplication.user 并返回
 */
public class LoginActivity extends BaseActivity implements OnClickListener {

	private EditText username;
	private EditText password;
	private LoadingDialog1 dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		findViewById(R.id.btn_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The name is trimmed, but the password is sent exactly as typed.
		final String name = username.getText().toString().trim();
		final String pwd = password.getText().toString();
		if (Util.isEmpty(name)) {
			ShowToast("请输入用户名");
			return;
		}
		if (Util.isEmpty(pwd)) {
			ShowToast("请输入密码");
			return;
		}
		new HttpManager(this).Excute(new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				dialog = new LoadingDialog1(LoginActivity.this, "登录中...");
				dialog.show();
			}

			@Override
			protected String doInBackground(Void... params) {
				return NetworkService.getInstance().UserLogin(name, pwd);
			}

			@Override
			protected void onPostExecute(String result) {
				// The dialog is dismissed first so it closes on every outcome, including an empty
				// reply.
				dialog.dismiss();
				if (Util.isEmpty(result)) {
					return;
				}
				try {
					JSONObject jo = new JSONObject(result);
					// A missing status reads as -1 and is shown as a failure with the server's
					// message.
					if (jo.optInt("ResponseStatus", -1) != 0) {
						ShowToast(jo.optString("ResponseMsg"));
						return;
					}
					// getJSONObject throws when ResponseData is absent, and the catch below then
					// leaves the screen open with no toast.
					JSONObject data = jo.getJSONObject("ResponseData");
					BaseApplication.User user = new BaseApplication.User();
					user.UId = data.optInt("UId");
					user.UName = data.optString("UName");
					user.HeadStr = data.optString("HeadStr");
					user.IsBuyer = data.optInt("IsBuyer");
					// The user is set before the chat login below, whose account id is "ralnolin_"
					// followed by the user id; for example, UId 42 gives "ralnolin_42".
					BaseApplication.user = user;
					// 同时登录环信聊天
					Util.loginChat("ralnolin_" + user.UId, "YOUR_CHAT_PASSWORD");
					ShowToast("登录成功");
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
