/*
 * Cart item bean with private string fields and getters and setters. Json2Self fills it from one
 * JSON row, and BaseApplication.payMapApp holds lists of these items keyed by string. All values,
 * including num and price, stay as text, so callers must convert them before doing arithmetic.
 */
package com.ralnolin.android.entities;

import org.json.JSONObject;

/**
 * 购物车商品 (a row of the device cart, or of the server's copy of it).
 */
public class ShopCarProduct {

	private String listId;
	private String id;
	private String fMemId;
	private String value;
	private String num;
	private String price;
	private String url;
	private String fName;
	private String fShopName;
	private String userId;
	private String addressId;
	/**
	 * Selection flag for the cart UI. Json2Self leaves it untouched, so a freshly parsed item
	 * keeps the default false.
	 */
	private boolean check;

	public String getListId() {
		return listId;
	}

	public void setListId(String listId) {
		this.listId = listId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getfMemId() {
		return fMemId;
	}

	public void setfMemId(String fMemId) {
		this.fMemId = fMemId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getfName() {
		return fName;
	}

	public void setfName(String fName) {
		this.fName = fName;
	}

	public String getfShopName() {
		return fShopName;
	}

	public void setfShopName(String fShopName) {
		this.fShopName = fShopName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAddressId() {
		return addressId;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	/** GetShopCart rows use the cart table's column names as keys. */
	public ShopCarProduct Json2Self(JSONObject jo) {
		listId = jo.optString("listId");
		id = jo.optString("id");
		fMemId = jo.optString("fMemId");
		value = jo.optString("value");
		num = jo.optString("num");
		price = jo.optString("price");
		url = jo.optString("url");
		fName = jo.optString("fName");
		fShopName = jo.optString("fShopName");
		userId = jo.optString("userId");
		return this;
	}
}
