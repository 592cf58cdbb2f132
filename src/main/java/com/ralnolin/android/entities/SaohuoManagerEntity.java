/*
 * Reads six keys of a JSON record into string fields. These are five keys shared with
 * SaoHuoProductEntity, plus FPic in place of FPiclist.
 */
package com.ralnolin.android.entities;

import org.json.JSONObject;

public class SaohuoManagerEntity {
	
	public String ListingTitle;
	public String EstimateRef;
	public String PhoneListingId;
	
	public String StartTime;
	public String Stock;
	public String FPic;
	
	/**
	 * Missing keys become empty strings, and every call overwrites all six fields.
	 */
	public SaohuoManagerEntity Json2Self(JSONObject jo){
		ListingTitle=jo.optString("ListingTitle");
		EstimateRef=jo.optString("EstimateRef");
		PhoneListingId=jo.optString("PhoneListingId");
		StartTime=jo.optString("StartTime");
		Stock=jo.optString("Stock");
		FPic=jo.optString("FPic");
		return this;
	}
	


}
