// Stand-in for the Tencent QQ open SDK's com.tencent.connect.auth.QQToken, the app's token that
// QQAuth hands to WPA.
package com.tencent.connect.auth;

public class QQToken {

	final String appId;

	QQToken(String appId) {
		this.appId = appId;
	}
}
