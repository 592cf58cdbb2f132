/*
 * Builds a checkout screen from the app-wide payMapApp map, which groups cart products by shop
 * key, and submits it as an order. initData draws one block per shop: a title with a hidden shop
 * id, product rows tagged with their product, a freight label, a message box and a subtotal. It
 * records these views in viewMap, editTextMap and expressMap, which every later step reads. For
 * OrderType "2", getExpressJsons turns those views into a freight request and getOrderFreightPrice
 * fetches it in the background. showExpress then rewrites the labels, and submission is allowed
 * only after a successful quote. commit reads the displayed freight text, the messages and the
 * view tags back into the order JSON, and placeOrderMall posts it and on success opens
 * ShopOrderPay with the displayed total.
 */
package com.ralnolin.android;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnolin.android.baseactivities.BaseActivity;
import com.ralnolin.android.baseactivities.BaseApplication;
import com.ralnolin.android.baseservice.NetworkService;
import com.ralnolin.android.entities.Address;
import com.ralnolin.android.entities.ShopCarProduct;
import com.ralnolin.android.myloading.LoadingDialog1;
import com.ralnolin.android.utils.Config;
import com.ralnolin.android.utils.HttpManager;
import com.ralnolin.android.utils.JsonParseUtil;
import com.ralnolin.android.utils.Util;
import com.ralnolin.android.widgets.MyScrollView;
import com.ralnolin.android.widgets.NetImageView;
import com.ralnolin.android.widgets.PullToRefreshView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 结算（订单）页
 * **/
public class ShopOrderView extends BaseActivity implements OnClickListener,Callback {

	private static final String TAG = "ShopOrderView";
	//返回 
	private LinearLayout back_shoporder;
	//提交订单
	private TextView ok_shoporder;
	//合计
	private TextView sum_shoporder;
	//刷新滚动视图
	private MyScrollView refreshScrollview_shop;
	//订单列表容器
	private LinearLayout orderlist_shoporder;
	//联系人管理
	private LinearLayout contract_manager_shoporder;
	//收货人信息
	private TextView name_shoporder,phone_shoporder,address_shoporder;
	//下拉刷新上拉加载
	private PullToRefreshView pulltorefresh_view;
	//订单类型
	private String OrderType = "-1";
	//默认地址
	private Address address;
	//加载数据对话框
	private LoadingDialog1 myLoadingDialog1;
	//订单合计总支付金额
	private float orderPriceSum = 0;
	//订单支付金额；总价
	private String OrderAmout;
	//是否获得邮费
	protected boolean getExpress = false;
	//每个商家的店铺标题控件及其产品控件集合，用作JSON
	private Map<View,List<View>> viewMap;
	//留言文本框
	private Map<View,EditText> editTextMap;
	//运费和合计文本框
	private Map<String,List<View>> expressMap;
	//脚部刷新
	private boolean footRefsh;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shoporder);
		Intent intent = this.getIntent();
		// Read before initView, because the refresh listeners installed there test OrderType.
		OrderType = intent.getStringExtra("OrderType");
		initView();
		// Only type "2" asks for freight here; initView has already built the order views, and
		// getExpressJsons reads them.
		if(OrderType.equals("2")){
			String express = getExpressJsons();
			if(!express.equals("-1")){
				getOrderFreightPrice(express);
			}
		}
	}

	/**
	 * Returns the sentinel "-1" unless the guards pass; otherwise it returns a JSON array with one
	 * object per shop. With no shops, sb stays "[", which has no comma for substringBeforeLast to
	 * cut, so the result is "[]".
	 */
	private String getExpressJsons() {
		String result = "-1";
		if(viewMap!=null||viewMap.size()>=1){
			if(editTextMap!=null||editTextMap.size()>=1){
				Set<Entry<View, List<View>>> set = viewMap.entrySet();
				StringBuffer sb = new StringBuffer("[");
				for (Iterator<Entry<View, List<View>>> iterator = set.iterator(); iterator
						.hasNext();) {
					Entry<View, List<View>> entry = iterator.next();
					List<View> list = entry.getValue();
					//获得商家id
					String ShopId  = ((TextView)entry.getKey().findViewById(R.id.fMemId_tv1)).getText().toString();
					// Opens each shop object with its ShopId, read from the hidden fMemId_tv1
					// label that initData filled. The JsonParseUtil text after its first "{"
					// supplies the rest of the object, so two shops give
					// [{"ShopId":"A",...},{"ShopId":"B",...}].
					ShopId = "{\"ShopId\":\""+ShopId+"\",";
					String json = JsonParseUtil.getFreightJsonStr(list);
					json = StringUtils.substringAfter(json, "{");
					sb.append(ShopId+json+",");
				}
				// Drops the comma after the last shop object before the array is closed.
				result = StringUtils.substringBeforeLast(sb.toString(), ",");
				result+="]";
			}
		}
		return result;
	}

	/**
	 * Posts the freight request off the main thread and applies the reply on the main thread
	 * through onPostExecute.
	 */
	private void getOrderFreightPrice(final String jsons) {
		HttpManager manager = new HttpManager(this);
		manager.Excute(new AsyncTask<Void, Void, String>(){

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if(!Util.isEmpty(result)){
					JSONObject o;
					try {
						o = new JSONObject(result);
						// Status 0 enables submission even when the array is empty. OrderAmout
						// holds the server's grand total, but only showExpress displays it, so an
						// empty array leaves the locally computed total on screen.
						if(o.optInt("ResponseStatus")==0){
							getExpress = true;
							JSONArray array = o.optJSONArray("ResponseData");
							OrderAmout = o.optString("OrderAmout");
							if(array!=null&&array.length()>0){
								showExpress(array);
							}
						}else{
							// On a failure status, getExpress keeps the false that initData set,
							// so onClick keeps blocking a type "2" order.
							Toast.makeText(ShopOrderView.this, o.optString("ResponseMsg"), Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {

						e.printStackTrace();
					}
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				return NetworkService.getInstance().GetOrderFreightPrice(jsons);
			}

		});
	}

	//运费返回会在这些商家
	class ExpressBack{
		public String ShopId;
		public String OrderAmount;
		public String FieghtAmout;
		/**
		 * optString turns missing keys into empty strings, so an entry without ShopId matches no
		 * expressMap key; it returns this so a call can be chained.
		 */
		public ExpressBack Json2Self(JSONObject o) {
			this.ShopId = o.optString("ShopId");
			this.OrderAmount = o.optString("OrderAmount");
			this.FieghtAmout = o.optString("FieghtAmout");
			return this;
		}
	}
	/**
	 * Matches each server entry to its shop block by ShopId. Index 0 of the list is the freight
	 * label and index 1 is the subtotal label, in the order initData added them. The lookup only
	 * hits when the payMapApp key equals the shop id that was sent.
	 */
	protected void showExpress(JSONArray array) {
		for(int i = 0;i<array.length();i++){
			try {
				JSONObject o = array.getJSONObject(i);
				ExpressBack e = new ExpressBack();
				e.Json2Self(o);
				if(expressMap.containsKey(e.ShopId)){
					// Only the exact text "0" shows the free-shipping label, which commit turns
					// back into "0"; a value such as "0.00" is shown as a price.
					if(e.FieghtAmout.equals("0")){
						((TextView)expressMap.get(e.ShopId).get(0)).setText("免运费");
					}else{
						((TextView)expressMap.get(e.ShopId).get(0)).setText("运费：￥"+e.FieghtAmout);
					}
					((TextView)expressMap.get(e.ShopId).get(1)).setText("合计：￥"+e.OrderAmount);
				}

			} catch (JSONException ee) {

				ee.printStackTrace();
			}
		}
		// Replaces the locally rounded total with the server total; placeOrderMall later parses
		// this label for the payment screen.
		sum_shoporder.setText("合计：￥"+OrderAmout);
	}

	/**
	 * 初始化视图
	 * **/
	private void initView() {
		//返回 
		back_shoporder = (LinearLayout)findViewById(R.id.back_shoporder);
		back_shoporder.setOnClickListener(this);
		//提交订单
		ok_shoporder = (TextView)findViewById(R.id.ok_shoporder);
		ok_shoporder.setOnClickListener(this);
		//合计
		sum_shoporder = (TextView)findViewById(R.id.sum_shoporder);
		// The total label gets a listener too, but onClick has no case for its id, so tapping it
		// falls to default.
		sum_shoporder.setOnClickListener(this);
		//联系人管理
		contract_manager_shoporder = (LinearLayout)findViewById(R.id.contract_manager_shoporder);
		contract_manager_shoporder.setOnClickListener(this);
		//收货人信息
		name_shoporder = (TextView)findViewById(R.id.name_shoporder);
		phone_shoporder = (TextView)findViewById(R.id.phone_shoporder);
		address_shoporder = (TextView)findViewById(R.id.address_shoporder);
		//订单列表容器
		orderlist_shoporder = (LinearLayout)findViewById(R.id.orderlist_shoporder);
		//下拉刷新上拉加载
		pulltorefresh_view = (PullToRefreshView)findViewById(R.id.pulltorefresh_view);
		// Reloads the address, rebuilds every block from payMapApp and asks for freight again. The
		// finish call is posted after a fixed 1500 ms and does not wait for the requests to
		// return.
		pulltorefresh_view.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				LoadDefaultAddress();
				initData(getApp().payMapApp);
				if(OrderType.equals("2")){
					String express = getExpressJsons();
					if(!express.equals("-1")){
						getOrderFreightPrice(express);
					}
				}
				pulltorefresh_view.postDelayed(new Runnable() {

					@Override
					public void run() {
						String time = Util.getNowTime();
						pulltorefresh_view.onHeaderRefreshComplete("更新时间："+time);
					}
				}, 1500);

			}
		});
		pulltorefresh_view.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// Set before LoadDefaultAddress so its onPreExecute can skip the loading dialog
				// for a footer pull; both that method and the delayed runnable reset it.
				footRefsh = true;
				LoadDefaultAddress();
				initData(getApp().payMapApp);
				if(OrderType.equals("2")){
					String express = getExpressJsons();
					if(!express.equals("-1")){
						getOrderFreightPrice(express);
					}
				}
				pulltorefresh_view.postDelayed(new Runnable() {

					@Override
					public void run() {
						pulltorefresh_view.onFooterRefreshComplete();
						footRefsh = false;
					}
				}, 1500);
			}
		});
		//获取默认地址和初始化订单列表
		LoadDefaultAddress();
		// The first load at screen start; the two refresh listeners repeat the same steps.
		initData(this.getApp().payMapApp);
	}
	/**
	 * Discards all old views and maps and rebuilds them, so references taken before a refresh
	 * point to removed views. Each shop's list must hold at least one product, because the shop
	 * name and id come from element 0.
	 */
	private void initData(Map<String, List<ShopCarProduct>> map) {

		orderlist_shoporder.removeAllViews();
		// The new freight labels are empty until a new quote fills them.
		getExpress = false;
		expressMap  = new HashMap<String, List<View>>();
		orderPriceSum = 0;
		viewMap = new HashMap<View, List<View>>();
		editTextMap  = new HashMap<View, EditText>();
		//循环商家
		Set<Entry<String, List<ShopCarProduct>>> set = map.entrySet();
		StringBuilder sb = new StringBuilder();
		for (Iterator<Entry<String, List<ShopCarProduct>>> iterator = set.iterator(); iterator.hasNext();) {
			Entry<String, List<ShopCarProduct>> entry = iterator.next();
			List<ShopCarProduct> list = entry.getValue();//list 集合 同一商家的 产品信息
			List<View> viewList = new ArrayList<View>();
			//一个商家邮费和合计
			List<View> exList = new ArrayList<View>();
			//加载店铺
			View shopView = View.inflate(ShopOrderView.this, R.layout.shop_order_item_title, null);
			((TextView)shopView.findViewById(R.id.title_shoporder_tv)).setText(list.get(0).getfShopName());
			((TextView)shopView.findViewById(R.id.fMemId_tv1)).setText(list.get(0).getfMemId());
			orderlist_shoporder.addView(shopView);
			//显示产品列表
			LinearLayout llProductShopList = new LinearLayout(this);
			llProductShopList.setOrientation(LinearLayout.VERTICAL);
			float shopPrice = 0;
			float shopCount = 0;
			//展示同一号商家的产品
			for(ShopCarProduct p : list){
				//分割线
				TextView textView3 = new TextView(this);
				LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,1);
				layoutParams3.setMargins(7, 13, 7, 13);
				textView3.setLayoutParams(layoutParams3);
				textView3.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
				llProductShopList.addView(textView3);
				View view = View.inflate(ShopOrderView.this, R.layout.shop_order_item, null);
				// The tag carries the product to commit, which reads the first row's tag to find
				// the shop id for the freight lookup.
				view.setTag(p);
				((NetImageView)view.findViewById(R.id.product_img_item_shoporder_ll)).setImageUrl(Util.GetImageUrl(p.getUrl(), 69, 69),Config.PATH,null);
				((TextView)view.findViewById(R.id.product_name_item_shoporder_tv)).setText(p.getfName());
				((TextView)view.findViewById(R.id.product_value_item_shoporder_tv)).setText(p.getValue());
				((TextView)view.findViewById(R.id.price_item_shoporder_tv)).setText("￥"+p.getPrice());
				((TextView)view.findViewById(R.id.num_item_shoporder_tv)).setText("x"+p.getNum());
				//计算
				float px = new Float(p.getPrice());
				float nx = new Float(p.getNum());
				shopPrice+=(px*nx);
				shopCount+=nx;
				viewList.add(view);
				llProductShopList.addView(view);//加至容器
			}
			orderlist_shoporder.addView(llProductShopList);
			//分割线
			TextView textView = new TextView(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,1);
			layoutParams.setMargins(7, 13, 7, 13);
			textView.setLayoutParams(layoutParams);
			textView.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
			orderlist_shoporder.addView(textView);
			//加载本商家快递公司
			View viewExpress = View.inflate(ShopOrderView.this, R.layout.shop_order_view_express, null);
			//邮费
			TextView express = (TextView) viewExpress.findViewById(R.id.express_order_tv);
			orderlist_shoporder.addView(viewExpress);
			// The freight label must be added before the subtotal label, because showExpress and
			// commit rely on index 0 being freight and index 1 being subtotal.
			exList.add(express);
			//分割线
			TextView textView1 = new TextView(this);
			LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,1);
			layoutParams1.setMargins(7, 13, 7, 13);
			textView1.setLayoutParams(layoutParams);
			textView1.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
			orderlist_shoporder.addView(textView1);
			//添加店家留言
			EditText messageEdit = new EditText(this);
			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			layoutParams2.setMargins(3, 3, 3, 3);
			messageEdit.setLayoutParams(layoutParams2);
			messageEdit.setHint("给卖家留言：");
			messageEdit.setTextColor(getResources().getColor(android.R.color.darker_gray));
			messageEdit.setTextSize(14);
			orderlist_shoporder.addView(messageEdit);
			//分割线
			TextView textView2 = new TextView(this);
			LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,1);
			layoutParams4.setMargins(7, 13, 7, 13);
			textView2.setLayoutParams(layoutParams4);
			textView2.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
			orderlist_shoporder.addView(textView2);
			//合计
			View view = View.inflate(ShopOrderView.this, R.layout.shop_car_item_count, null);
			//单个商家支付总价
			TextView price = (TextView) view.findViewById(R.id.count_price_shopcar_tv);
			// Rounds half up to two decimals for display only; floatValue drops trailing zeros, so
			// a subtotal of 37.5 shows as 37.5, not 37.50.
			BigDecimal b = new BigDecimal(shopPrice);
			float roundedShopPrice=b.setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
			price.setText("合计：￥"+roundedShopPrice);
			exList.add(price);
			//加订单合计总支付金额
			orderPriceSum+=shopPrice;
			((TextView)view.findViewById(R.id.count_num_shopcar_tv)).setText("共 "+(int)shopCount+" 件商品");
			orderlist_shoporder.addView(view);
			//记录本商家产品布局集合
			viewMap.put(shopView, viewList);
			//记录留言
			editTextMap.put(shopView, messageEdit);
			//记录邮费和合计
			expressMap.put(entry.getKey(), exList);
		}
		//合计
		BigDecimal bs = new BigDecimal(orderPriceSum);
		float orderPriceSum1 = bs.setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
		sum_shoporder.setText("合计：￥"+orderPriceSum1);
	}
	@Override
	public boolean handleMessage(Message msg) {
		// Returning false leaves every message unhandled.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_shoporder:
			//返回
			this.finish();
			break;
		case R.id.ok_shoporder:
			//提交订单
			if(getExpress&&OrderType.equals("2")){
				commit(OrderType);
			}else if(!getExpress&&OrderType.equals("2")){
				Toast.makeText(ShopOrderView.this, "获取运费失败，请重新加载页面", Toast.LENGTH_LONG).show();
			}else if(OrderType.equals("6")||OrderType.equals("7")){
				commit(OrderType);
			}
			break;

		case R.id.contract_manager_shoporder:
			//联系人管理
			Intent intent = new Intent(ShopOrderView.this,AddressManagerActivity.class);
			// Request code 1 is the only one onActivityResult accepts.
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An address picked in AddressManagerActivity replaces the default one, but a later
		// refresh reloads the server default over it.
		if(resultCode==RESULT_OK&&requestCode==1){
			address = (Address) data.getSerializableExtra("ADDRESS");
			initAddress();
		}
	}
	/**
	 * 提交订单 
	 * **/
	private void commit(String OrderType) {
		// Builds the order JSON by hand: header fields, then one object per shop inside OrderList.
		// A valid address with a nonzero AddressId is required first.
		if(OrderType.equals("-1")){
			this.ShowToast("网络出错，请稍后再试");
		}else{
			//提取产品id号，num，备注，金额，总金额
			if(address==null||address.AddressId==0){
				this.ShowToast("请选择地址");
			}else{
				if(viewMap!=null||viewMap.size()>=1){
					if(editTextMap!=null||editTextMap.size()>=1){//留言
						//提取每一个view
						Set<Entry<View, List<View>>> set = viewMap.entrySet();
						String jsonAll = "";
						StringBuffer sb = null;
						String SourceId = "1";//来源
						SourceId = "{\"SourceId\":\""+SourceId+"\",";
						String OrderType1 = "\"OrderType\":\""+OrderType+"\",";//订单类型
						String BuyerId = this.getApp().user.UId+"";//买家id
						BuyerId = "\"BuyerId\":\""+BuyerId+"\",";
						String OrderList = "\"OrderList\":[";
						// The header has the shape
						// {"SourceId":"1","OrderType":"2","BuyerId":"<uid>","OrderList":[ ; shop
						// objects are appended after it.
						sb = new StringBuffer(SourceId+OrderType1+BuyerId+OrderList);//拼接
						for (Iterator<Entry<View, List<View>>> iterator = set.iterator(); iterator
								.hasNext();) {
							Entry<View, List<View>> entry = iterator.next();
							List<View> list = entry.getValue();
							String json = "";
							//一个商家
							//取备注
							View shopView = entry.getKey();
							String BuyerMessage = editTextMap.get(shopView).getText().toString();
							// A blank or whitespace-only message is replaced with placeholder
							// text, so BuyerMessage is never empty.
							if(StringUtils.isBlank(BuyerMessage))BuyerMessage="无留言信息";
							//加入地址id
							String AddressId = address.AddressId+"";
							AddressId = "\"AddressId\":\""+AddressId+"\",";
							ShopCarProduct p = (ShopCarProduct) list.get(0).getTag();
							//取邮费
							String FreightAmout = ((TextView)expressMap.get(p.getfMemId()).get(0)).getText().toString();
							if(!FreightAmout.equals("免运费")){
								FreightAmout = StringUtils.substringAfter(FreightAmout, "运费：￥");
								FreightAmout = "\"FreightAmout\":\""+FreightAmout+"\",";
							}else{
								FreightAmout = "\"FreightAmout\":\"0\",";
							}
							//整理商家产品数据
							json = JsonParseUtil.getJsonStr(list);
							// Cuts the closing brace of the product JSON so the address, freight
							// and message can be appended before the object is closed again.
							json = StringUtils.substringBeforeLast(json, "}");
							json+=",";
							//拼接备注和地址，留言需转义
							json = json+AddressId+FreightAmout+"\"BuyerMessage\":"+JSONObject.quote(BuyerMessage)+"},";
							sb.append(json);
						}
						// Removes the comma after the last shop object, then closes the OrderList
						// array and the outer object.
						jsonAll = StringUtils.substringBeforeLast(sb.toString(), ",");
						jsonAll+="]}";
						placeOrderMall(jsonAll);
					}

				}
			}
		}
	}
	/**
	 * 调用下单接口
	 * **/
	private void placeOrderMall(final String jsons) {
		// Posts the order in the background and handles the server reply on the main thread.
		HttpManager manager = new HttpManager(this);
		manager.Excute(new AsyncTask<Void, Void, String>(){
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {
				if(!Util.isEmpty(result)){
					JSONObject o;
					try {
						o = new JSONObject(result);
						// Moves on only when status is 0, ResponseData is a non-empty object and
						// OrderInfo is not blank; any other reply leaves the screen unchanged.
						if(o.optInt("ResponseStatus")==0){
							JSONObject data = o.optJSONObject("ResponseData");
							if(data!=null&&data.length()>0){
								String OrderInfo = data.optString("OrderInfo");
								System.out.println("OrderInfo:"+OrderInfo);
								if(StringUtils.isNotBlank(OrderInfo)){
									//进入支付页面
									String orderSum =StringUtils.substringAfter(sum_shoporder.getText().toString(), "合计：￥");//订单合计总支付金额
									System.out.println("orderSum:"+orderSum);
									Intent intent = new Intent(ShopOrderView.this,ShopOrderPay.class);
									intent.putExtra("orderSum", orderSum);
									intent.putExtra("OrderInfo", OrderInfo);
									startActivity(intent);
									// Finishing triggers onDestroy, which clears payMapApp, so
									// this screen cannot be rebuilt after a successful order.
									finish();
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			protected String doInBackground(Void... params) {
				return NetworkService.getInstance().PlaceOrderMall(jsons);
			}

		});
	}
	/**
	 * 加载默认地址
	 * **/
	private void LoadDefaultAddress(){
		HttpManager manager = new HttpManager(ShopOrderView.this);
		manager.Excute(new AsyncTask<Void, Void, String>(){
			@Override
			protected void onPostExecute(String result) {
				// The dialog is dismissed first so it closes on every outcome, including failures.
				if(myLoadingDialog1!=null&&myLoadingDialog1.isShowing())myLoadingDialog1.dismiss();
				super.onPostExecute(result);
				if(!Util.isEmpty(result)){
					JSONObject o;
					try {
						o = new JSONObject(result);
						// The default of -1 makes a reply with no status count as a failure.
						if(o.optInt("ResponseStatus", -1)==0){
							// getString throws when ResponseData is missing; the catch below then
							// shows the choose-address prompt.
							String data = o.getString("ResponseData");
							if(!Util.isEmpty(data)){
								// The address is replaced only on success, so failures keep
								// whatever address was set before.
								address = new Address();
								JSONObject jsonObject = new JSONObject(data);
								address.Json2Self(jsonObject);
								initAddress();
							}else{
								// The prompt goes into the phone label, and the name and address
								// labels keep their earlier text.
								phone_shoporder.setText("     请选择收货地址！");
							}
						}else{
							phone_shoporder.setText("     请选择收货地址！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						phone_shoporder.setText("     请选择收货地址！");
					}
				}else{
					phone_shoporder.setText("     请选择收货地址！");
				}

			}

			@Override
			protected void onPreExecute() {
				// A footer pull skips the loading dialog and clears the flag here, so later loads
				// show the dialog again.
				if(!footRefsh){
					myLoadingDialog1 = new LoadingDialog1(ShopOrderView.this);
					myLoadingDialog1.show();
				}else{
					footRefsh = false;
				}
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				// Runs on the worker thread and reads the user id from the application object.
				return NetworkService.getInstance().GetUserAddress(getApp().user.UId);
			}

		});
	}

	private void initAddress() {
		// Labels change only when FullAddress has text, so an address without one leaves the
		// previous display unchanged.
		if(address!=null&&StringUtils.isNotBlank(address.FullAddress)){
			name_shoporder.setText("收货人："+address.Name);
			phone_shoporder.setText("联系电话："+address.Telephone);
			address_shoporder.setText("收货地址："+address.FullAddress);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties and drops the shared product map, so anything reading payMapApp afterwards gets
		// null.
		if(getApp().payMapApp!=null){
			this.getApp().payMapApp.clear();
			this.getApp().payMapApp = null;
		}
	}
}
