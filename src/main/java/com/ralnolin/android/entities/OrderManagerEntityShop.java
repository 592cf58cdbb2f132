/*
 * Reads one order record from JSON into ten string fields and returns the same instance.
 */
package com.ralnolin.android.entities;

import org.json.JSONObject;

public class OrderManagerEntityShop {

	// 单个店铺的订单
	public String AddDate;
	public String OrderID;
	public String Num;
	public String State;
	public String OId;
	public String StateInt;
	public String BuyerMessage;

	public String ShopName;
	public String ResultPrice;
	public String OrderItemsList;
	
	public OrderManagerEntityShop Json2Self(JSONObject jo) {

		AddDate = jo.optString("AddDate");
		OrderID = jo.optString("OrderID");
		Num = jo.optString("Num");
		State = jo.optString("State");
		OId = jo.optString("OId");
		StateInt = jo.optString("StateInt");
		BuyerMessage = jo.optString("BuyerMessage");
		ShopName = jo.optString("ShopName");
		ResultPrice = jo.optString("ResultPrice");
		// If OrderItemsList holds a JSON array, optString stores its JSON text, so the items must
		// be parsed again from this string. StateInt is likewise kept as text even when a number
		// arrives.
		OrderItemsList = jo.optString("OrderItemsList"); 
		
		return this;
	}

}
