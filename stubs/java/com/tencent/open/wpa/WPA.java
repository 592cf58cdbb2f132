// Stand-in for the Tencent QQ open SDK's com.tencent.open.wpa.WPA (QQ customer-service chat).
// There is no QQ on this machine, so no conversation starts and startWPAConversation answers
// non-zero.
package com.tencent.open.wpa;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.auth.QQToken;

public class WPA {

	/** The answer when QQ is not installed. */
	public static final int QQ_NOT_INSTALLED = -1;

	public WPA(Context context, QQToken token) {
	}

	public int startWPAConversation(Activity activity, String uin, String welcome) {
		return QQ_NOT_INSTALLED;
	}
}
