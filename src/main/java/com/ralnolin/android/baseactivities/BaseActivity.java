/*
 * Base activity that gives every page the shared application object, a short toast helper, two
 * loading dialogs that are each created once per activity and then reused, and a shortcut to the
 * login page.
 */
package com.ralnolin.android.baseactivities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Toast;

import com.ralnolin.android.LoginActivity;
import com.ralnolin.android.myloading.LoadingDialog1;

/**
 * 所有页面的基类
 */
public class BaseActivity extends Activity {

	private Dialog dialogReplay;
	private Dialog dialogGuanzhu;

	public BaseApplication getApp() {
		return (BaseApplication) getApplication();
	}

	public void ShowToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 回复时的加载框, 每次返回同一个
	 */
	public Dialog GetDialogReplay() {
		// Created lazily on the first call and then kept, so every show and dismiss call acts on
		// the same dialog instance.
		if (dialogReplay == null) {
			dialogReplay = new LoadingDialog1(this, "回复中...");
		}
		return dialogReplay;
	}

	/**
	 * 关注时的加载框, 每次返回同一个
	 */
	public Dialog GetDialog_guanzhu() {
		if (dialogGuanzhu == null) {
			dialogGuanzhu = new LoadingDialog1(this, "提交数据...");
		}
		return dialogGuanzhu;
	}

	/**
	 * 未登录时打开登录页
	 */
	public void UserLogin() {
		startActivity(new Intent(this, LoginActivity.class));
	}
}
