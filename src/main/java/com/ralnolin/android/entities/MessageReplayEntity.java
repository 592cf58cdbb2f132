/*
 * Copies nineteen keys of one JSON object into same-named string fields. Json2Self is its only
 * logic and returns the instance itself.
 */
package com.ralnolin.android.entities;

import org.json.JSONObject;

/**
 * It is Serializable through BaseObject but declares no serialVersionUID, so the runtime derives
 * one from the class shape. Adding or removing a field changes that value, and copies serialized
 * earlier no longer load.
 */
public class MessageReplayEntity extends BaseObject {

	public String ToMeReplyContent;
	public String ToMeReplyTime;
	public String ToUserName;
	public String MyContent;
	public String MyLetterTime;
	public String HeadStr;
	public String EstimateRef;

	public String StartTime;
	public String Explanation;
	public String ListingTitle;
	public String Pic;
	public String PhoneListingId;
	public String ToUserId;
	public String FromUserId;
	public String ReplyId;
    public String Stock;
    public String ToOtherContent;
    public String ToOtherLetterTime;
    public String SellerId;

	/**
	 * Keys are case-sensitive and must match the JSON spelling exactly. An absent key yields an
	 * empty string rather than null, so null checks on these fields do not reveal missing data.
	 */
	public MessageReplayEntity Json2Self(JSONObject jo) {

		ToMeReplyContent = jo.optString("ToMeReplyContent");
		ToMeReplyTime = jo.optString("ToMeReplyTime");
		ToUserName = jo.optString("ToUserName");
		MyContent = jo.optString("MyContent");
		MyLetterTime = jo.optString("MyLetterTime");
		HeadStr = jo.optString("HeadStr");
		EstimateRef = jo.optString("EstimateRef");
		StartTime = jo.optString("StartTime");
		Explanation = jo.optString("Explanation");
		ListingTitle = jo.optString("ListingTitle");
		Pic = jo.optString("Pic");
		PhoneListingId = jo.optString("PhoneListingId");
		ToUserId = jo.optString("ToUserId");
		FromUserId = jo.optString("FromUserId");
		ReplyId = jo.optString("ReplyId");
		Stock = jo.optString("Stock");
		ToOtherContent = jo.optString("ToOtherContent");
		ToOtherLetterTime = jo.optString("ToOtherLetterTime");
		SellerId = jo.optString("SellerId");
		return this;
	}

}
