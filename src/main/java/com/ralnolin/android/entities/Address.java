/*
 * Shipping address model that Json2Self fills from one server JSON object.
 */
package com.ralnolin.android.entities;

import org.json.JSONObject;

/**
 * 收货地址
 */
public class Address extends BaseObject {

	private static final long serialVersionUID = 1L;

	public int AddressId;
	// 1 为默认地址
	public int UserDefault;
	public String Name;
	public String Telephone;
	public String FullAddress;

	/**
	 * Missing keys become 0 or "" through optInt and optString; it returns this, so parsing and
	 * adding can be chained.
	 */
	public Address Json2Self(JSONObject jo) {
		AddressId = jo.optInt("AddressId");
		UserDefault = jo.optInt("UserDefault");
		Name = jo.optString("Name");
		Telephone = jo.optString("Telephone");
		FullAddress = jo.optString("FullAddress");
		return this;
	}
}
