/*
 * Reads thirteen string keys of one JSON record into the fields of a serializable entity.
 */
package com.ralnolin.android.entities;

import org.json.JSONObject;

public class SaoHuoEntity extends BaseObject {
	
	public String ActivityPic;
	public String Time;
	public String AId;
	public String WhereToBuy;
	public String FLoginName;  //店铺名字
	public String SellerId;
	public String HeadStr;
	
	/**
	 * Counts such as FansNum and ANum are stored as text. A JSON number 12 becomes "12", and a
	 * missing key becomes an empty string, so these values must be parsed before any arithmetic.
	 */
	public String FansNum;
	public String Explanation;
	public String ANum;
	public String ProductsDate;
	public String Title;
	public String CountryPic;
	
	/**
	 * Returns this, so creating and filling the object fit in one expression.
	 */
	public SaoHuoEntity Json2Self(JSONObject jo){
		ActivityPic=jo.optString("ActivityPic");
		Time=jo.optString("Time");
		AId=jo.optString("AId");
		WhereToBuy=jo.optString("WhereToBuy");
		FLoginName=jo.optString("FLoginName");
		SellerId=jo.optString("SellerId");
		HeadStr=jo.optString("HeadStr");
		FansNum=jo.optString("FansNum");
		Explanation=jo.optString("Explanation");
		ANum=jo.optString("ANum");
		ProductsDate=jo.optString("ProductsDate");
		Title=jo.optString("Title");
		CountryPic=jo.optString("CountryPic");
		return this;
	}
	


}
