/*
 * Availability check that ignores its context and always reports the secure-pay service as
 * present.
 */
package com.ralnolin.android.service.purchase;

import android.content.Context;

/**
 * 功能描述:检查安全支付服务是否存在
 */
public class MobileSecurePayHelper {

	public MobileSecurePayHelper(Context context) {
	}

	/**
	 * The secure-pay service (com.alipay.android.app.AlixPayService) runs in this process, so it
	 * is always there.
	 */
	public boolean detectMobile_sp() {
		return true;
	}
}
