/*
 * Holds a buyer summary read from JSON, made of two strings and three integer counters.
 */
package com.ralnolin.android.entities;

import org.json.JSONObject;

public class Buyer extends BaseObject {
	
	private static final long serialVersionUID = 1L;
	
	public String FShopName, Headstr;
	public int FanNum, PhoneListNum,ActivityNum;
	
	/**
	 * Missing keys give an empty string for the texts and 0 for the counters, because optInt falls
	 * back to 0.
	 */
	public Buyer Json2Self(JSONObject jo){
		FShopName=jo.optString("FShopName");
		Headstr=jo.optString("Headstr");
		FanNum=jo.optInt("FanNum");
		PhoneListNum=jo.optInt("PhoneListNum");
		ActivityNum=jo.optInt("ActivityNum");
		return this;
	}
	


}
