/*
 * Maps a JSON object's ActityId and ActityName keys onto two string fields. Json2Self fills them
 * and returns the same instance.
 */
package com.ralnolin.android.entities;

import org.json.JSONObject;

public class ActityEntity extends BaseObject {
	
	private static final long serialVersionUID = 1L;
	public String ActityId;
	public String ActityName;
	
	
	public ActityEntity Json2Self(JSONObject jo){
		ActityId=jo.optString("ActityId");
		ActityName=jo.optString("ActityName");
		return this;
	}
	


}
