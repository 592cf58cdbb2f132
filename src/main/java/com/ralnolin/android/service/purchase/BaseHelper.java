/*
 * Static helper that shows a one-button alert with the given icon, title and message; the OK
 * button has no listener and only closes the alert.
 */
package com.ralnolin.android.service.purchase;

import android.app.Activity;
import android.app.AlertDialog;

import com.ralnolin.android.R;

/**
 * 功能描述:支付的辅助方法
 */
public class BaseHelper {

	/** 显示对话框：图标、标题、内容和确定按钮 */
	public static void showDialog(Activity context, String strTitle, String strText, int icon) {
		AlertDialog.Builder tDialog = new AlertDialog.Builder(context);
		tDialog.setIcon(icon);
		tDialog.setTitle(strTitle);
		tDialog.setMessage(strText);
		tDialog.setPositiveButton(R.string.ensure, null);
		tDialog.show();
	}
}
