/*
 * Public-field order record: a numeric OrderId next to the order number string, plus the title,
 * times, buyer message and a float price.
 */
package com.ralnolin.android.entities;

/**
 * 订单 (handed to the pay page as "ORDER").
 */
public class RalnolinOrder extends BaseObject {

	private static final long serialVersionUID = 1L;

	public int OrderId;
	// 订单编号
	public String OrderId_bianhao;
	public String Title;
	public String AddTime;
	public String BuyerMessage;
	public float NowPrice;
}
