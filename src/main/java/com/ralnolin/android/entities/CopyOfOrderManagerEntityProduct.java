/*
 * Reads one product line of an order from JSON into six string fields.
 */
package com.ralnolin.android.entities;

import org.json.JSONObject;

public class CopyOfOrderManagerEntityProduct {

	// 单个商品
	public  String ListName;

	public  String ListId;
	public  String ProName;
	public  String Num;
	public  String Price;
	public  String Pic;

	/**
	 * Numeric values such as Num and Price are kept as text, and a missing key becomes an empty
	 * string rather than null.
	 */
	public CopyOfOrderManagerEntityProduct Json2Self(JSONObject jo) {

		ListName = jo.optString("ListName");
		ListId = jo.optString("ListId");
		ProName = jo.optString("ProName");
		Num = jo.optString("Num");
		Price = jo.optString("Price");
		Pic = jo.optString("Pic");
		return this;
	}

}
