/*
 * Message ids for payment requests, with a base id of zero.
 */
package com.ralnolin.android.service.purchase;

/**
 * 功能描述:支付请求的消息id
 * 
 */
public final class AlixId 
{
	public static final int RQF_PAY 		   = 1;    //支付宝支付请求
	public static final int RQF_INSTALL_CHECK    = 2;
	public static final int BASE_ID 		   = 0;

}
