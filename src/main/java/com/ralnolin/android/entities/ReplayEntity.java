/*
 * Turns one JSON reply record into six string fields and can be serialized through BaseObject.
 */
package com.ralnolin.android.entities;

import org.json.JSONObject;

/**
 * There is no serialVersionUID here, so the runtime computes one from the class layout, and any
 * change to the fields alters it.
 */
public class ReplayEntity  extends BaseObject{
	
	public String FromUserLoginName;
	public String ToUserName;
	public String ReplyId;
	public String ReplyDateTime;
	public String ReplyContent;
	public String HeadStr;
	
	public ReplayEntity Json2Self(JSONObject jo){
		FromUserLoginName=jo.optString("FromUserLoginName");
		ToUserName=jo.optString("ToUserName");
		ReplyId=jo.optString("ReplyId");
		ReplyDateTime=jo.optString("ReplyDateTime");
		ReplyContent=jo.optString("ReplyContent");
		HeadStr=jo.optString("HeadStr");
		return this;
	}
	


}
