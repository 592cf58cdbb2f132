/*
 * Copies twelve string keys of one JSON record, covering listing data and seller data, into a
 * serializable entity.
 */
package com.ralnolin.android.entities;

import org.json.JSONObject;

public class SaoHuoProductEntity extends BaseObject {
	
	public String ListingTitle;
	public String EstimateRef;
	public String PhoneListingId;
	
	public String StartTime;
	public String Stock;
	/**
	 * If FPiclist holds a JSON array, optString keeps its JSON text, so the list has to be parsed
	 * again from this string.
	 */
	public String FPiclist;
	/**
	 * The lower-case key "remain" must match the JSON exactly, because optString lookups are
	 * case-sensitive.
	 */
	public String remain;
	public String Reply;
	
	public String WhereToBuy;
	public String FLoginName;
	public String SellerId;
	public String HeadStr;
	
	
	
	public SaoHuoProductEntity Json2Self(JSONObject jo){
		ListingTitle=jo.optString("ListingTitle");
		EstimateRef=jo.optString("EstimateRef");
		PhoneListingId=jo.optString("PhoneListingId");
		StartTime=jo.optString("StartTime");
		Stock=jo.optString("Stock");
		FPiclist=jo.optString("FPiclist");
		remain=jo.optString("remain");
		Reply=jo.optString("Reply");
		WhereToBuy=jo.optString("WhereToBuy");
		FLoginName=jo.optString("FLoginName");
		SellerId=jo.optString("SellerId");
		HeadStr=jo.optString("HeadStr");
		return this;
	}
	


}
