/*
 * Holds one product record read from JSON. Json2Self copies twenty-seven keys into same-named
 * string fields and returns this for chaining. The class is not Serializable.
 */
package com.ralnolin.android.entities;

import org.json.JSONObject;

public class ShopProduct {

	public String Id;
	// 剩货名字
	public String FName;
	// 特惠价
	public String FPrice;
	// 市价
	public String FMartPrice;
	public String FreePrice;
	// 出处
	public String From;
	// 图片
	public String FPic;
	// 库存
	public String FInventoryNum;
	public String Pic;
	public String FMemId;
	public String FmoContent;
	public String Attribute;
	/**
	 * If AttributeSelectJson holds a JSON object or array, optString stores its JSON text, so it
	 * must be parsed again before use.
	 */
	public String AttributeSelectJson;
	/**
	 * Prices are kept as text. A JSON number 99.5 arrives as "99.5", and a missing key arrives as
	 * an empty string, which fails numeric parsing.
	 */
	public String OriginalPrice;
	public String RalnolinPrice;
	public String SavePrice;
	public String Discount;
	public String FShopName;
	
	public String ListId;
	public String FfreightState;
	
	public String IfMerge;
	public String FfreightOnly;
	public String FfreightMany;
	  public String FreeFeeAmount;
	public String FGoodsClass;
	public String CountryPic;
	public String BrandName;


	/**
	 * Keys are read in a different order from the declarations, which does no harm because each
	 * assignment touches only its own field. Keys are case-sensitive, so names such as
	 * FfreightState must match the JSON exactly.
	 */
	public ShopProduct Json2Self(JSONObject jo) {
		Id = jo.optString("Id");
		FName = jo.optString("FName");
		FPrice = jo.optString("FPrice");
		FMartPrice = jo.optString("FMartPrice");
		FreePrice = jo.optString("FreePrice");
		From = jo.optString("From");
		FPic = jo.optString("FPic");
		FInventoryNum = jo.optString("FInventoryNum");
		Pic = jo.optString("Pic");
		FMemId = jo.optString("FMemId");
		FmoContent = jo.optString("FmoContent");
		Attribute = jo.optString("Attribute");
		AttributeSelectJson = jo.optString("AttributeSelectJson");
		OriginalPrice = jo.optString("OriginalPrice");
		RalnolinPrice = jo.optString("RalnolinPrice");
		Discount = jo.optString("Discount");
		FShopName = jo.optString("FShopName");
		ListId = jo.optString("ListId");
		SavePrice = jo.optString("SavePrice");
		FfreightState = jo.optString("FfreightState");
		IfMerge = jo.optString("IfMerge");
		FfreightOnly = jo.optString("FfreightOnly");
		FfreightMany = jo.optString("FfreightMany");
		FreeFeeAmount = jo.optString("FreeFeeAmount");
		FGoodsClass = jo.optString("FGoodsClass");
		BrandName = jo.optString("BrandName");
		CountryPic = jo.optString("CountryPic");
		return this;
	}

}
