/*
 * Pay bridge that runs AlixPayService.Pay on the AsyncTask thread pool and forwards the returned
 * string to the caller's Handler, so the result is handled on that Handler's thread.
 */
package com.ralnolin.android.service.purchase;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.alipay.android.app.AlixPayService;

/**
 * 功能描述:和安全支付服务通信，发送订单信息进行支付，接收支付宝返回信息
 */
public class MobileSecurePayer {

	/**
	 * Hands the order to the secure-pay service on a worker thread and posts the service's raw
	 * answer (String obj) to the handler with the given what.
	 */
	public void pay(final String strOrderInfo, final Handler callback, final int myWhat, final Activity activity) {
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... params) {
				String strRet = AlixPayService.Pay(strOrderInfo);
				Message msg = callback.obtainMessage(myWhat, strRet);
				callback.sendMessage(msg);
				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
