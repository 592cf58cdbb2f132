/*
 * Reads fifteen keys of one JSON record into same-named string fields. Unlike the BaseObject
 * subclasses, this class is not Serializable.
 */
package com.ralnolin.android.entities;

import org.json.JSONObject;

public class SaohuoManagerDetailEntity {
	
	public String ListingTitle;
	public String PhoneListingId;
	public String EstimateRef;     //货号
	public String Stock; //剩货
	
	public String StartTime;
	public String EndTime;
	public String WhereToBuy; //	购物地
	public String HeadStr;   //店铺名字缩写
	
	/**
	 * ActityId, ActityName and CountryId use the same JSON keys that ActityEntity and Country
	 * read.
	 */
	public String ActityId;
	public String ActityName;
	public String CountryId;
	public String Explanation;
	public String FPiclist;
	/**
	 * TariffType is kept as raw text, and no mapping of its values happens here.
	 */
	public String TariffType;
    public String Country;
	
	/**
	 * The order of assignments has no effect, since each field depends only on its own key. An
	 * absent key leaves an empty string.
	 */
	public SaohuoManagerDetailEntity Json2Self(JSONObject jo){
		PhoneListingId = jo.optString("PhoneListingId");
		ListingTitle = jo.optString("ListingTitle");
		EstimateRef = jo.optString("EstimateRef");
		Stock = jo.optString("Stock");
		StartTime = jo.optString("StartTime");
		EndTime = jo.optString("EndTime");
		WhereToBuy = jo.optString("WhereToBuy");
		HeadStr = jo.optString("HeadStr");
		ActityId= jo.optString("ActityId");
		ActityName = jo.optString("ActityName");
		CountryId = jo.optString("CountryId");
		Explanation = jo.optString("Explanation");
		FPiclist = jo.optString("FPiclist");
		TariffType =jo.optString("TariffType"); 
		Country =jo.optString("Country"); 
		
		
		return this;
	}
	


}
