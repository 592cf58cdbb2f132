/*
 * Loading dialog built with the MyDialog style and the activity_loading_jwg layout, with the
 * message placed in loading_tv.
 */
package com.ralnolin.android.myloading;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.ralnolin.android.R;

/**
 * 加载对话框
 */
public class LoadingDialog1 extends Dialog {

	public LoadingDialog1(Context context) {
		this(context, "加载中...");
	}

	/**
	 * The layout is set before findViewById, so loading_tv exists when the text is assigned.
	 */
	public LoadingDialog1(Context context, String msg) {
		super(context, R.style.MyDialog);
		setContentView(R.layout.activity_loading_jwg);
		((TextView) findViewById(R.id.loading_tv)).setText(msg);
	}
}
