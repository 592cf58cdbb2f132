/*
 * Opens a QQ customer-service chat: builds QQAuth from the app id, hands its token to WPA and
 * starts a conversation with the service number.
 */
package com.ralnolin.android.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.tencent.connect.auth.QQAuth;
import com.tencent.open.wpa.WPA;

public class QQService {

	//QQ客服
	public static void getQQService(Context context, Activity activity) {
		QQAuth mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", context);
		WPA mWPA = new WPA(context, mQQAuth.getQQToken());

		String number = "YOUR_SERVICE_QQ_NUMBER";
		String welcomeString = "";
		int ret = mWPA.startWPAConversation(activity, number, welcomeString);
		// Any nonzero result shows the apology toast and prints the code.
		if (ret != 0) {
			Toast.makeText(context, "抱歉，客服MM潜水去啦~", Toast.LENGTH_LONG).show();
			System.out.println("ret:" + ret);
		}

	}

}
