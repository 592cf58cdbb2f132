/*
 * Serializes the products selected in a shopping-cart view list into JSON request bodies. Each
 * view's tag must be a ShopCarProduct. Both methods walk the list in order, copy a few getters
 * into one object per product, and wrap the array under a single root key. getJsonStr builds order
 * items that include the attribute text; getFreightJsonStr builds a shorter list under
 * OrderItemsList, with the id stored as Aid.
 */
package com.ralnolin.android.utils;

import android.view.View;

import com.ralnolin.android.entities.ShopCarProduct;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParseUtil {

	/**
	 * For example, two views give {"OrderItems":[{...},{...}]}, and an empty list gives
	 * {"OrderItems":[]}. A JSONException makes the method return null instead.
	 */
	public static String getJsonStr(List<View> chooseProductList) {

		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject root = new JSONObject();

			for (View view : chooseProductList) {
				ShopCarProduct product = (ShopCarProduct) view.getTag();

				String listId = product.getListId();
				String Num = product.getNum();
				String AttributeId = product.getId();
				String AttributeStr = product.getValue();

				JSONObject jsonObject = new JSONObject();

				jsonObject.put("ListId", listId);
				jsonObject.put("Num", Num);
				jsonObject.put("AttributeId", AttributeId);
				jsonObject.put("AttributeStr", AttributeStr);
				jsonArray.put(jsonObject);

			}

			root.put("OrderItems", jsonArray);

			return root.toString();

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	
	
	public static String getFreightJsonStr(List<View> chooseProductList) {

		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject root = new JSONObject();

			for (View view : chooseProductList) {
				ShopCarProduct product = (ShopCarProduct) view.getTag();

				String listId = product.getListId();
				String Num = product.getNum();
				String AttributeId = product.getId();

				JSONObject jsonObject = new JSONObject();

				jsonObject.put("Num", Num);
				jsonObject.put("ListId", listId);
				jsonObject.put("Aid", AttributeId);
				jsonArray.put(jsonObject);

			}

			root.put("OrderItemsList", jsonArray);

			return root.toString();

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
