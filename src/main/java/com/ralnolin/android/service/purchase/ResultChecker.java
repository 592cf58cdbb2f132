/*
 * Tells from a payment result string whether payment succeeded, by cutting out its status field
 * and comparing it with RESULT_PAY_OK.
 */
package com.ralnolin.android.service.purchase;

/**
 * 功能描述:对支付宝返回的结果进行检查，resultStatus={9000} 表示支付成功
 */
public class ResultChecker {

	public static final String RESULT_PAY_OK = "9000";

	private final String mContent;

	public ResultChecker(String content) {
		this.mContent = content;
	}

	/** The status is the text between "resultStatus={" and "};memo=". */
	public boolean isPayOk() {
		String start = "resultStatus={";
		// Both markers must be present, with the status marker first, or the substring indexes are
		// invalid.
		String status = mContent.substring(mContent.indexOf(start) + start.length(), mContent.indexOf("};memo="));
		return RESULT_PAY_OK.equals(status);
	}
}
