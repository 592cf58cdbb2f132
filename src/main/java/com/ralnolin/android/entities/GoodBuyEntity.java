/*
 * Flattens one JSON record of sixteen keys into same-named string fields. Json2Self copies each
 * key and returns this, so a caller can write new GoodBuyEntity().Json2Self(jo).
 */
package com.ralnolin.android.entities;

import org.json.JSONObject;

public class GoodBuyEntity {

	public String ShopName;
	public String ShopId;
	public String Id;
	public String DBB_Title;
	public String DBB_Url;
	public String DBB_GetPrice;
	public String DBB_OffPrice;
	public String DBB_OriginalPrice;
	public String Percentage;
	public String FPic;
	public String DBB_Feight;
	public String SourceName;
	public String SourceUrl;
	public String SourcePic;
	public String DBB_PhoneContent;
	public String ZanNum;

	/**
	 * Each call overwrites every field, so reusing an instance for a second record keeps nothing
	 * from the first. Prices and counts such as ZanNum arrive as strings; for example, a JSON
	 * number 3 becomes "3".
	 */
	public GoodBuyEntity Json2Self(JSONObject jo) {

		ShopName = jo.optString("ShopName");
		ShopId = jo.optString("ShopId");
		Id = jo.optString("Id");
		DBB_Title = jo.optString("DBB_Title");
		DBB_Url = jo.optString("DBB_Url");
		DBB_GetPrice = jo.optString("DBB_GetPrice");
		DBB_OffPrice = jo.optString("DBB_OffPrice");
		DBB_OriginalPrice = jo.optString("DBB_OriginalPrice");
		Percentage = jo.optString("Percentage");
		FPic = jo.optString("FPic");
		DBB_Feight = jo.optString("DBB_Feight");
		SourceName = jo.optString("SourceName");
		SourceUrl = jo.optString("SourceUrl");
		SourcePic = jo.optString("SourcePic");
		DBB_PhoneContent = jo.optString("DBB_PhoneContent");
		ZanNum = jo.optString("ZanNum");

		return this;
	}

}
