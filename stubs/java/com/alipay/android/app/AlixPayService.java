// Stand-in for the Alipay secure-pay service (the remote pay service of the Alipay "MSP" app that
// the classic Alipay client flow hands an order to). Nothing is paid on this machine: every order
// is answered unpaid (6001, cancelled) unless a test's own call setPaying(true) makes it answer paid
// (9000). The answer has the service's raw form resultStatus={..};memo={..};result={..}.
package com.alipay.android.app;

public class AlixPayService {

	private static volatile boolean paying;

	/** For tests only: true makes every later order answer paid, false unpaid again. */
	public static void setPaying(boolean pay) {
		paying = pay;
	}

	/** Takes the order and answers with the raw result string. */
	public static String Pay(String orderInfo) {
		// orderInfo goes unchecked here, whereas Alipay verifies its signature; only the paid
		// answer echoes it.
		if (paying) {
			return "resultStatus={9000};memo={操作成功};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消支付操作};result={}";
	}
}
