/*
 * Collects a receiver's name, phone and address, checks that none is blank, and posts them with
 * the logged-in user's id through NetworkService on a background task. The reply is parsed on the
 * UI thread: status 0 closes the screen, any other status shows the server's message, and an empty
 * or unparsable reply leaves the screen open with no notice.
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

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增收货地址：收货人、电话、地址，保存到服务器后返回地址列表
 */
public class AddAddressActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addaddress);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.save:
			// Each field is required: a blank one is asked for by its hint and nothing is sent.
			for (int id : new int[] { R.id.name, R.id.mobile, R.id.address }) {
				EditText field = (EditText) findViewById(id);
				if (StringUtils.isBlank(field.getText().toString())) {
					ShowToast("请输入" + field.getHint());
					return;
				}
			}
			save(text(R.id.name), text(R.id.mobile), text(R.id.address));
			break;
		default:
			break;
		}
	}

	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString();
	}

	private void save(final String Name, final String Telephone, final String FullAddress) {
		new HttpManager(this).Excute(new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// The user id is read from the app object, so this screen relies on a login having
				// already happened.
				return NetworkService.getInstance().AddAddress(getApp().user.UId, Name, Telephone, FullAddress);
			}

			@Override
			protected void onPostExecute(String result) {
				if (!Util.isEmpty(result)) {
					try {
						JSONObject o = new JSONObject(result);
						if (o.optInt("ResponseStatus") == 0) {
							ShowToast("添加成功");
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
	}
}
