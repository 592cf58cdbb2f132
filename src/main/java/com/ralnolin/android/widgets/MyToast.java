/*
 * Shows custom toasts and a floating reconnect dialog for the chat login. showLoginOutHX adds an
 * overlay view through the WindowManager. Its login button calls Util.loginChat and swaps the
 * dialog for a progress view; five seconds later a worker thread asks the static handler to drop
 * that view and report success or failure. On failure the handler reopens the dialog, so the cycle
 * repeats until login succeeds or the user cancels. The static fields contextToast, appToast and
 * wm carry the latest context, app and window manager between these steps.
 */
package com.ralnolin.android.widgets;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnolin.android.R;
import com.ralnolin.android.baseactivities.BaseApplication;
import com.ralnolin.android.utils.Util;

public class MyToast {

	/**
	 * Reassigned on every showLoginOutHX call; the click listeners and the handler's removal use
	 * whichever manager is current.
	 */
	static WindowManager wm;
	private static final int LOGIN_OK = 10001;
	private static final int LOGIN_NO = 10002;
	/**
	 * Last context passed to any show method; the handler's toasts and the reopened dialog use it.
	 */
	private static Context contextToast;
	private static BaseApplication appToast;

	/**
	 * Inflates my_toast, puts value into its text view and shows it centered for the long
	 * duration.
	 */
	public static void showToast(Context context, int id, final String value) {
	
	    View toastView = View.inflate(context, R.layout.my_toast, null);
		((TextView) toastView.findViewById(R.id.tv_my_toast)).setText(value);
		contextToast = context;
		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(toastView);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	

	}

	/**
	 * Same as above, but with the my_toast1 layout and no text set.
	 */
	public static void showToast(Context context) {

		View toastView = View.inflate(context, R.layout.my_toast1, null);
		contextToast = context;
		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(toastView);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();

	}

	@SuppressWarnings("deprecation")
	public static void showLoginOutHX(final Context context,
			final BaseApplication app) {

		contextToast = context;
		appToast = app;
		
		// Built once when the dialog opens, so a retry started by the handler rebuilds it from the
		// current user.
		final String userAppId = "ralnolin_" + BaseApplication.user.UId + "";
	

		wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		
		final WindowManager.LayoutParams para = new WindowManager.LayoutParams();
		para.height = WindowManager.LayoutParams.WRAP_CONTENT;
		para.width = WindowManager.LayoutParams.MATCH_PARENT;
		para.format = PixelFormat.RGBA_8888;
		para.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		// TYPE_SYSTEM_ALERT lets the dialog float over any activity; Android requires the overlay
		// permission for this window type.
		para.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

		final View reconnectView = View.inflate(context,
				R.layout.activity_huanxin_out, null);

		wm.addView(reconnectView, para);

		// 取消
		TextView hx_login_cancel = (TextView) reconnectView
				.findViewById(R.id.hx_login_cancel);
		hx_login_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				wm.removeView(reconnectView);
			}
		});

		// 登录
		TextView hx_login_ok = (TextView) reconnectView.findViewById(R.id.hx_login_ok);
		hx_login_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Util.loginChat(userAppId, "YOUR_CHAT_PASSWORD");
				wm.removeView(reconnectView);

				final View progressView = View.inflate(context,
						R.layout.activity_huanxin_login_progress, null);

				// The progress view reuses the dialog's layout params, so it also spans the full
				// width and wraps its height.
				wm.addView(progressView, para);

				// 等待登录结果后移除进度提示
				new Thread() {

					@Override
					public void run() {

						try {
							// A fixed five-second wait; the result is then read from app.hxOut,
							// not from the login call itself.
							Thread.sleep(5000);
							// 视图只能在添加它的主线程上移除
							handler.post(new Runnable() {

								@Override
								public void run() {
									wm.removeView(progressView);
								}
							});

							// A true hxOut is reported as LOGIN_NO, anything else as LOGIN_OK.
							if (app.hxOut) {

								handler.sendEmptyMessage(LOGIN_NO);
							} else {

								handler.sendEmptyMessage(LOGIN_OK);
							}

						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						// This Thread was built without a Runnable, so this call does nothing
						// further.
						super.run();

					}
				}.start();

			}
		});

	}

	/**
	 * new Handler() binds to the looper of the thread that initializes MyToast, so the class must
	 * first be used on the main thread for the view removal and toasts to run there.
	 */
	static Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {

			case LOGIN_OK:

				
				Toast.makeText(contextToast, "连接服务器成功",
						Toast.LENGTH_LONG).show();

				break;

			case LOGIN_NO:
				
				// Reopens the dialog with the stored context and app, restarting the login cycle
				// before the failure toast appears.
				showLoginOutHX(contextToast, appToast);

				Toast.makeText(contextToast, "连接失败，请稍后再试",
						Toast.LENGTH_LONG).show();

				break;

			default:
			
				break;

			}
		}
	};

}
