/*
 * Copies CountryId and CountryName from a JSON object into a serializable entity and returns the
 * same instance for chaining.
 */
package com.ralnolin.android.entities;

import org.json.JSONObject;

public class Country extends BaseObject {
	
	private static final long serialVersionUID = 1L;
	public String CountryId;
	public String CountryName;
	
	
	public Country Json2Self(JSONObject jo){
		CountryId=jo.optString("CountryId");
		CountryName=jo.optString("CountryName");
		return this;
	}
	


}
