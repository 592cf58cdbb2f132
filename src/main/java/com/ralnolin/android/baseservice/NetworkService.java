/*
 * Backend client. Every public method turns its arguments into name/value pairs and hands them to
 * post, which sends one form-encoded POST to Client.SERVER_URL plus the method name and returns
 * the raw response text. Only GetIntroduction parses the reply; the other methods leave JSON
 * handling to their callers. Each call blocks on the network, so callers run it off the main
 * thread, as ReplayRecetService does on its worker thread.
 */
package com.ralnolin.android.baseservice;

import com.ralnolin.android.utils.dt.Client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台接口: 每个方法把参数按同名表单字段 POST 到 Client.SERVER_URL + 方法名, 返回应答正文(JSON),
 * 网络出错时返回 "".
 */
public class NetworkService {

	/**
	 * Holds no per-request state, so one shared instance serves every caller.
	 */
	private static NetworkService instance;

	/**
	 * synchronized so that two threads asking at the same moment still end up with a single
	 * instance.
	 */
	public static synchronized NetworkService getInstance() {
		if (instance == null) {
			instance = new NetworkService();
		}
		return instance;
	}

	/** names and values alternate: "PageNums", 1, ... */
	private String post(String method, Object... fields) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			// Walks the varargs two at a time. The condition i + 1 < length drops a trailing name
			// that has no value, and an empty list gives an empty body. Example: ("PageNums", 1,
			// "Seach", "a b") becomes PageNums=1&Seach=a+b.
			for (int i = 0; i + 1 < fields.length; i += 2) {
				if (body.length() > 0) {
					body.append('&');
				}
				// Names go out unencoded. Each value first passes through String.valueOf, so int
				// and String arguments look the same on the wire, and a null value is sent as the
				// text null.
				body.append(fields[i]).append('=')
						.append(URLEncoder.encode(String.valueOf(fields[i + 1]), "UTF-8"));
			}
			// The bytes are built before connecting because setFixedLengthStreamingMode needs the
			// exact length.
			byte[] out = body.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(Client.SERVER_URL + method).openConnection();
			// Connecting gives up after 10 seconds and each read after 30; a timeout surfaces as
			// an IOException and so as an empty result.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(out.length);
			OutputStream os = conn.getOutputStream();
			os.write(out);
			os.close();
			// For an HTTP error status getInputStream throws IOException, so error responses also
			// come back as "" rather than as their body.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				result.write(buf, 0, n);
			}
			in.close();
			// The whole body is buffered and decoded as UTF-8 only after the stream ends.
			return result.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			// The empty string is the only failure signal; callers such as ReplayRecetService
			// check for it before parsing.
			return "";
		} finally {
			// Runs on success and on failure, so the connection is released either way.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	// 商城: 首页、类目、商品
	public String GetMallTop() {
		return post("GetMallTop");
	}

	public String GetRecommendedPI_Listing() {
		return post("GetRecommendedPI_Listing");
	}

	/**
	 * Field names are sent exactly as written here, and their casing differs between endpoints
	 * (PageNums, pageNums, PageNum), so keep each one as it stands.
	 */
	public String GetRecommendedPI_ListingOver_PageList(int PageNums) {
		return post("GetRecommendedPI_ListingOver_PageList", "PageNums", PageNums);
	}

	public String GetDefaultLm() {
		return post("GetDefaultLm");
	}

	public String GetLmList() {
		return post("GetLmList");
	}

	public String GetPruductMallList_LM(String LmId, String PageNum, String SortState) {
		return post("GetPruductMallList_LM", "LmId", LmId, "PageNum", PageNum, "SortState", SortState);
	}

	public String GetPruductMallListSeach(String Seach, String PageNum, String SortState) {
		return post("GetPruductMallListSeach", "Seach", Seach, "PageNum", PageNum, "SortState", SortState);
	}

	public String GetMallProduct(String listId) {
		return post("GetMallProduct", "listId", listId);
	}

	// 日购好单
	public String GetDailyBuyList(String PageNums) {
		return post("GetDailyBuyList", "PageNums", PageNums);
	}

	public String GetDailyBuy(String Id) {
		return post("GetDailyBuy", "Id", Id);
	}

	public String Addzan(String DailyId, String UserId) {
		return post("Addzan", "DailyId", DailyId, "UserId", UserId);
	}

	// 往期团购
	public String GetRalnoLinProductsOver() {
		return post("GetRalnoLinProductsOver");
	}

	public String GetRalnoLinProduct_Old(int ralnolinId) {
		return post("GetRalnoLinProduct_Old", "ralnolinId", ralnolinId);
	}

	// 扫货活动与商品
	public String GetActivityDoingNew() {
		return post("GetActivityDoingNew");
	}

	public String GetActivityWillDoing() {
		return post("GetActivityWillDoing");
	}

	public String GetActivityPhoneListing(String ActivityId, int PageNums) {
		return post("GetActivityPhoneListing", "ActivityId", ActivityId, "PageNums", PageNums);
	}

	public String GetPhonelistMsg(String PhoneListingId) {
		return post("GetPhonelistMsg", "PhoneListingId", PhoneListingId);
	}

	public String BuyerIndex(String sellerId) {
		return post("BuyerIndex", "sellerId", sellerId);
	}

	public String WillWorkPhoneActity(String sellerId) {
		return post("WillWorkPhoneActity", "sellerId", sellerId);
	}

	public String WorkendPhoneActity(String sellerId) {
		return post("WorkendPhoneActity", "sellerId", sellerId);
	}

	// 扫货管理
	public String GetPI_ListContiry() {
		return post("GetPI_ListContiry");
	}

	public String GetActivityListCanSubmit(int UserId) {
		return post("GetActivityListCanSubmit", "UserId", UserId);
	}

	public String PhonePI_ListEidtList(String MemId, String Type, String PageNums) {
		return post("PhonePI_ListEidtList", "MemId", MemId, "Type", Type, "PageNums", PageNums);
	}

	public String GetOnePhonePI_ListEidt(String Pid) {
		return post("GetOnePhonePI_ListEidt", "Pid", Pid);
	}

	public String PhonePI_ListDel(int MemId, String Pid) {
		return post("PhonePI_ListDel", "MemId", MemId, "Pid", Pid);
	}

	// 评论
	public String PostSendLetter(String PhoneListingId, int FromUserId, String ReplyContent,
			String ToUserId, String ReplyId) {
		return post("PostSendLetter", "PhoneListingId", PhoneListingId, "FromUserId", FromUserId,
				"ReplyContent", ReplyContent, "ToUserId", ToUserId, "ReplyId", ReplyId);
	}

	public String GetReplyletterList(String PhoneListingId, int PageNums) {
		return post("GetReplyletterList", "PhoneListingId", PhoneListingId, "PageNums", PageNums);
	}

	/**
	 * ReplayRecetService calls this with page 1 to poll for replies addressed to the logged-in
	 * user.
	 */
	public String GetReplyMyLetterListing(int ToUserId, int pageNums) {
		return post("GetReplyMyLetterListing", "ToUserId", ToUserId, "pageNums", pageNums);
	}

	public String GetIReplyOtherLetterListing(int FromUserId, int pageNums) {
		return post("GetIReplyOtherLetterListing", "FromUserId", FromUserId, "pageNums", pageNums);
	}

	// 关注
	public String DoFance(int UserId, String BuyerId) {
		return post("DoFance", "UserId", UserId, "BuyerId", BuyerId);
	}

	public String FocusBuyer(int UserId) {
		return post("FocusBuyer", "UserId", UserId);
	}

	// 收货地址
	public String GetAddressListing(int UId, int pageNums) {
		return post("GetAddressListing", "UId", UId, "pageNums", pageNums);
	}

	public String GetUserAddress(int UId) {
		return post("GetUserAddress", "UId", UId);
	}

	public String DelAddress(int AddressId, int UId) {
		return post("DelAddress", "AddressId", AddressId, "UId", UId);
	}

	public String EidtDefaultAddress(int AddressId, int UId) {
		return post("EidtDefaultAddress", "AddressId", AddressId, "UId", UId);
	}

	public String AddAddress(int UserId, String Name, String Telephone, String FullAddress) {
		return post("AddAddress", "UserId", UserId, "Name", Name, "Telephone", Telephone,
				"FullAddress", FullAddress);
	}

	// 购物车、订单、支付
	public String GetShopCart(int UserId) {
		return post("GetShopCart", "UserId", UserId);
	}

	/**
	 * jsons is sent as one form field that holds JSON text built by the caller.
	 */
	public String GetOrderFreightPrice(String jsons) {
		return post("GetOrderFreightPrice", "jsons", jsons);
	}

	public String PlaceOrderMall(String jsons) {
		return post("PlaceOrderMall", "jsons", jsons);
	}

	public String GetRalnolinOrderList(String UId, String State, String PageNums) {
		return post("GetRalnolinOrderList", "UId", UId, "State", State, "PageNums", PageNums);
	}

	public String GetRalnolinOrderListDetail(String Oid) {
		return post("GetRalnolinOrderListDetail", "Oid", Oid);
	}

	public String GetGoods(int OrderId) {
		return post("GetGoods", "OrderId", OrderId);
	}

	public String PostPayOrderFun(int OrderId) {
		return post("PostPayOrderFun", "OrderId", OrderId);
	}

	// 账户
	public String UserLogin(String UserName, String PassWord) {
		return post("UserLogin", "UserName", UserName, "PassWord", PassWord);
	}

	public String EidtPassWordStart(String email) {
		return post("EidtPassWordStart", "email", email);
	}

	public String EidtPassWordEnd(String Phone, String PassWord) {
		return post("EidtPassWordEnd", "Phone", Phone, "PassWord", PassWord);
	}

	/** 关于我们: 页面直接显示结果, 所以返回 ResponseData 的文字 */
	public String GetIntroduction() {
		// An empty network result fails JSON parsing and lands in the catch, which gives "".
		String result = post("GetIntroduction");
		try {
			JSONObject o = new JSONObject(result);
			// optInt returns 0 for a missing ResponseStatus, so a reply without that key is
			// treated like success and its ResponseData is shown; any other status gives "".
			return o.optInt("ResponseStatus") == 0 ? o.optString("ResponseData") : "";
		} catch (JSONException e) {
			return "";
		}
	}
}
