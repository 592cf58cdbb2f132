/*
 * Shows one order's details and lets the user pay for it or confirm receipt. onCreate reads the
 * order id from the Intent extra "Oid", binds the views, and starts a background fetch unless the
 * id is "-1". initData parses the response into an OrederEntity, fills the labels, picks which
 * bottom buttons to show from the state, shows the courier block, and inflates one row per ordered
 * item. Pull-down and pull-up gestures repeat the same fetch. The footRefsh flag is shared between
 * the footer listener and the request's onPreExecute so that a pull-up shows no loading dialog.
 * The pay button opens RalnolinPay1 with a RalnolinOrder built from the loaded entity, while
 * confirm-receipt asks first, then posts and closes the screen on success.
 */
package com.ralnolin.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnolin.android.baseactivities.BaseActivity;
import com.ralnolin.android.baseservice.NetworkService;
import com.ralnolin.android.entities.RalnolinOrder;
import com.ralnolin.android.myloading.LoadingDialog1;
import com.ralnolin.android.utils.Config;
import com.ralnolin.android.utils.HttpManager;
import com.ralnolin.android.utils.Util;
import com.ralnolin.android.widgets.MyScrollView;
import com.ralnolin.android.widgets.NetImageView;
import com.ralnolin.android.widgets.PullToRefreshView;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * handleMessage returns false, so the Handler.Callback role consumes no messages.
 */
public class OrderDetail extends BaseActivity implements View.OnClickListener,Handler.Callback{

	private static final String TAG="OrderDetail";
	private TextView pay_order_detail;
	private LinearLayout back_order_detail;
	private TextView money_state_order_detail;//订单状态
	private TextView money_pay_order_detail;//订单金额
	private TextView name_order_detail;
	private TextView phone_order_detail;
	private TextView address_order_detail;
	private TextView shop_name_order_detail;
	private TextView id_order_detail;
	private TextView date_order_detail;
	private TextView date1_order_detail;
	private TextView mark_order_detail;
	/**
	 * "-1" is the sentinel for no order: every fetch is guarded by a comparison against it, and
	 * onCreate replaces it with the Intent extra.
	 */
	private String Oid="-1";
	private PullToRefreshView pulltorefresh_view;
	private MyScrollView refreshScrollview_shop;
	private LinearLayout orderlist_order_detail;
	private LoadingDialog1 myLoadingDialog1;
	private RelativeLayout bottomlayout_order_detail;
	private TextView get_good_order_detail;
	/**
	 * Set to true by the footer listener just before a fetch, so onPreExecute skips the loading
	 * dialog and then clears the flag; the footer's delayed runnable also clears it after 1500 ms.
	 */
	private boolean footRefsh;
	private LinearLayout express_order_detail_ll;
	private TextView express_name_order_detail;
	private TextView express_num_order_detail;
	private TextView express_money_order_detail;
	private TextView express_link_order_detail;
	/**
	 * Replaced on each successful load by initData, and read later by the click handlers and the
	 * courier-link listener, so they always use the most recently parsed response.
	 */
	private OrederEntity orederEntity;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		Oid=getIntent().getStringExtra("Oid");
		initView();
		if(!Oid.equals("-1")){
			GetRalnolinOrderListDetail(Oid);
		}
	}
	private void initView() {
		back_order_detail=(LinearLayout) findViewById(R.id.back_order_detail);
		back_order_detail.setOnClickListener(this);
		
		bottomlayout_order_detail=(RelativeLayout)findViewById(R.id.bottomlayout_order_detail);
		pay_order_detail=(TextView)findViewById(R.id.pay_order_detail);
		pay_order_detail.setOnClickListener(this);
		get_good_order_detail=(TextView) findViewById(R.id.get_good_order_detail);
		get_good_order_detail.setOnClickListener(this);
		
		money_state_order_detail=(TextView) findViewById(R.id.money_state_order_detail);
		money_pay_order_detail=(TextView) findViewById(R.id.money_pay_order_detail);
		name_order_detail=(TextView) findViewById(R.id.name_order_detail);
		phone_order_detail=(TextView)findViewById(R.id.phone_order_detail);
		address_order_detail=(TextView) findViewById(R.id.address_order_detail);
		shop_name_order_detail=(TextView)findViewById(R.id.shop_name_order_detail);
		id_order_detail=(TextView) findViewById(R.id.id_order_detail);
		date_order_detail=(TextView) findViewById(R.id.date_order_detail);
		date1_order_detail=(TextView) findViewById(R.id.date1_order_detail);
		mark_order_detail=(TextView) findViewById(R.id.mark_order_detail);
		orderlist_order_detail=(LinearLayout) findViewById(R.id.orderlist_order_detail);
		
		express_order_detail_ll=(LinearLayout)findViewById(R.id.express_order_detail_ll);
		express_name_order_detail=(TextView) findViewById(R.id.express_name_order_detail);
		express_num_order_detail=(TextView) findViewById(R.id.express_num_order_detail);
		express_money_order_detail=(TextView) findViewById(R.id.express_money_order_detail);
		express_link_order_detail=(TextView) findViewById(R.id.express_link_order_detail);
		
		pulltorefresh_view=(PullToRefreshView) findViewById(R.id.pulltorefresh_view);
		// Pull-down re-fetches, then ends the header animation after a fixed 1500 ms, stamped with
		// the current time, whether or not the request has returned by then.
		pulltorefresh_view.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// 下拉刷新的时候调用的方法
				if(!Oid.equals("-1")){
					GetRalnolinOrderListDetail(Oid);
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
		// Pull-up only marks footRefsh and re-fetches the same order; the item list is rebuilt,
		// not extended, because initData clears it first.
		pulltorefresh_view.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// 上拉加载的时候
				if(!Oid.equals("-1")){
					footRefsh=true;
					GetRalnolinOrderListDetail(Oid);
				}
				pulltorefresh_view.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						pulltorefresh_view.onFooterRefreshComplete();
						footRefsh=false;
					}
					
				}, 1500);
			}
		});
	}
	
	/**
	 * The parameter shadows the field of the same name. HttpManager.Excute runs the task, whose
	 * doInBackground does the network call off the UI thread and whose pre/post hooks touch the
	 * views.
	 */
	private void GetRalnolinOrderListDetail(final String Oid){
		HttpManager manager=new HttpManager(this);
		manager.Excute(new AsyncTask<Void, Void, String>(){

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The dialog is created only for a non-footer fetch; for a footer fetch the flag
				// is consumed here so the next fetch shows a dialog again.
				if(!footRefsh){
					myLoadingDialog1=new LoadingDialog1(OrderDetail.this);
					myLoadingDialog1.show();
				}else{
					footRefsh=false;
				}
				
			}

			@Override
			protected void onPostExecute(String result) {
				// After a footer fetch this field can still hold an older, already dismissed
				// dialog, which is why isShowing is checked before dismissing.
				if(myLoadingDialog1!=null && myLoadingDialog1.isShowing()){
					myLoadingDialog1.dismiss();
				}
				// An empty result does nothing. org.json's optInt returns 0 when "ResponseStatus"
				// is missing, so such a response is treated as success. Any non-zero status shows
				// "ResponseMsg" as a toast, and parse errors are only logged.
				if(!Util.isEmpty(result)){
					try {
						JSONObject o =new JSONObject(result);
						if(o.optInt("ResponseStatus")==0){
						JSONObject data=o.optJSONObject("ResponseData");
							if(data!=null){
								initData(data);
							}
						}else{
							ShowToast(o.optString("ResponseMsg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			protected String doInBackground(Void... params) {
				return NetworkService.getInstance().GetRalnolinOrderListDetail(Oid);
			}
			
		});
	}
	/**
	 * Item rows are removed first so that a refresh does not stack a second copy under the first.
	 */
	protected void initData(JSONObject data) {
		if(data!=null){
			
			orderlist_order_detail.removeAllViews();
			orederEntity=new OrederEntity();
			orederEntity.Json2Self(data);
			// StateInt "0" means awaiting payment, which shows the pay button. "2" means awaiting
			// receipt, which shows the confirm-receipt button. Other states show neither.
			bottomlayout_order_detail.setVisibility(View.GONE);
			// All three are hidden before the state checks, so buttons from a previous load do not
			// stay visible after the state changes.
			pay_order_detail.setVisibility(View.GONE);
			get_good_order_detail.setVisibility(View.GONE);
			if (orederEntity.StateInt.equals("0")) {// 待支付
				bottomlayout_order_detail.setVisibility(View.VISIBLE);
				pay_order_detail.setVisibility(View.VISIBLE);
			}
			if (orederEntity.StateInt.equals("2")) { //待收货
				bottomlayout_order_detail.setVisibility(View.VISIBLE);
				get_good_order_detail.setVisibility(View.VISIBLE);
			}
			money_state_order_detail.setText("订单状态："+orederEntity.State);
			money_pay_order_detail.setText("订单金额(含运费)：￥"+orederEntity.ResultPrice);
			// The comparison is on the exact text "0.0": for example "0" or "0.00" would still be
			// shown as a freight amount. When it matches, the label keeps whatever text it already
			// had.
			if(!orederEntity.FFreight.equals("0.0")){
				express_money_order_detail.setText("运费金额："+"￥"+orederEntity.FFreight);
			}
			
			name_order_detail.setText("收货人："+orederEntity.FFullName);
			phone_order_detail.setText(orederEntity.FPhone);
			address_order_detail.setText("收货地址："+orederEntity.FullAddress);
			shop_name_order_detail.setText(orederEntity.ShopName);
			id_order_detail.setText("订单编号："+orederEntity.OrderID);
			date_order_detail.setText("下单时间："+orederEntity.AddDate);
			// optString yields "" for a missing key, so a missing BuyDate also shows the
			// not-yet-paid text; the same holds for BuyerMessage below.
			if(orederEntity.BuyDate.equals("")){
				date1_order_detail.setText("付款时间："+"您还没有付款");
			}else{
				date1_order_detail.setText("付款时间："+orederEntity.BuyDate);
			}
			
			if(orederEntity.BuyerMessage.equals("")){
				mark_order_detail.setText("备注信息："+"无");
			}else{
				mark_order_detail.setText("备注信息："+orederEntity.BuyerMessage);
			}
			
			// The courier block appears if either the name or the number is non-blank, and only
			// the non-blank one is written. If both are blank, the block's visibility is left as
			// it was.
			if(StringUtils.isNotBlank(orederEntity.ExpressName) || StringUtils.isNotBlank(orederEntity.ExpressNum)){
				//有信息
				express_order_detail_ll.setVisibility(View.VISIBLE);
				
				if (StringUtils.isNotBlank(orederEntity.ExpressName)) {
					express_name_order_detail.setText("物流公司：" + orederEntity.ExpressName);
				}
				if (StringUtils.isNotBlank(orederEntity.ExpressNum)) {
					express_num_order_detail.setText("物流编号：" + orederEntity.ExpressNum);
				}
				
				// The listener is attached again on each load and reads orederEntity when tapped,
				// so it always uses the latest ExpressLink. A blank link or a failed start both
				// show the no-link toast.
				express_link_order_detail.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (StringUtils.isNotBlank(orederEntity.ExpressLink)) {
							try {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(orederEntity.ExpressLink));
								intent = Intent.createChooser(intent, null);
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(OrderDetail.this, "暂无链接！", Toast.LENGTH_SHORT)
										.show();
							}

						} else {
							Toast.makeText(OrderDetail.this, "暂无链接！", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			
			// OrderItemsList holds a JSON array as text. For each element, one inflated row and a
			// 1-pixel divider with 3-pixel margins are appended. An element that is not an object
			// gives a null here.
			if(StringUtils.isNotBlank(orederEntity.OrderItemsList)){
				try {
					JSONArray array =new JSONArray(orederEntity.OrderItemsList);
					if(array!=null && array.length()>0){
						for (int i = 0; i < array.length(); i++) {
							JSONObject o = array.optJSONObject(i);
							OrderItemsList itemsList=new OrderItemsList();
							itemsList.Json2Self(o);
							View productView = View.inflate(this, R.layout.item_order_detail,null);
							NetImageView product_img_item_orderdetail=(NetImageView) productView.findViewById(R.id.product_img_item_orderdetail);
							// The image is requested square, at 79dp converted to pixels for both
							// width and height, for example 237 px at a density of 3.
							product_img_item_orderdetail.setImageUrl(Util.GetImageUrl(itemsList.Pic, Util.dip2px(this,79), Util.dip2px(this,79)), Config.PATH, null);
							((TextView)productView.findViewById(R.id.product_name_item_orderdetail_tv)).setText(itemsList.ListName);
							((TextView)productView.findViewById(R.id.product_value_item_orderdetail_tv)).setText( itemsList.ProName);
							((TextView)productView.findViewById(R.id.price_item_orderdetail_tv)).setText("￥"+itemsList.Price);
							((TextView)productView.findViewById(R.id.num_item_orderdetail_tv)).setText("x"+itemsList.Num);
							
							orderlist_order_detail.addView(productView);
							TextView divide = new TextView(this);
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
									1);
							lp.setMargins(3, 3, 3, 3);
							divide.setLayoutParams(lp);
							divide.setBackgroundColor(getResources().getColor(R.color.white_dark));
							orderlist_order_detail.addView(divide);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_order_detail:
			finish();
			break;
		case R.id.pay_order_detail:
			RalnolinOrder o=new RalnolinOrder();
			o.AddTime=orederEntity.AddDate;
			o.BuyerMessage=orederEntity.BuyerMessage;
			// ResultPrice and Oid must be numeric strings, or these constructors throw
			// NumberFormatException. This also requires that a load has already set orederEntity.
			o.NowPrice=new Float(orederEntity.ResultPrice);
			o.OrderId=new Integer(Oid);
			o.OrderId_bianhao=orederEntity.OrderID;
			o.Title=orederEntity.ShopName;
			// The order travels to the payment screen as the "ORDER" extra.
			Intent intent=new Intent(this,RalnolinPay1.class);
			intent.putExtra("ORDER", o);
			startActivity(intent);
			break;
		case R.id.get_good_order_detail:
			RalnolinOrder o1=new RalnolinOrder();
			o1.AddTime=orederEntity.AddDate;
			o1.BuyerMessage=orederEntity.BuyerMessage;
			o1.NowPrice=new Float(orederEntity.ResultPrice);
			o1.OrderId=new Integer(Oid);
			o1.OrderId_bianhao=orederEntity.OrderID;
			o1.Title=orederEntity.ShopName;
			// Receipt is only posted after the user confirms in the dialog built by GetGoods.
			GetGoods(o1);
			break;
		default:
			break;
		}
	}
	/**
	 * Overwritten on every GetGoods call; the shown code keeps it only to build the dialog.
	 */
	AlertDialog.Builder builder;
	public void GetGoods(final RalnolinOrder o){
		builder = new AlertDialog.Builder(this);
		builder.setIcon(getResources().getDrawable(R.drawable.ic_launcher))
				.setTitle("确认收货").setMessage("是否确认收货？")
				.setNegativeButton("否", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						// Only the positive button triggers the network call; the negative one
						// just closes the dialog.
						Receive(o);
						dialog.dismiss();
					}
				}).create().show();
	}
	/**
	 * Posts the confirmation for o.OrderId with no loading dialog. Status 0 shows a success toast
	 * and closes this screen; any other status, or unparsable JSON, shows the failure toast. An
	 * empty result shows nothing.
	 */
	private void Receive(final RalnolinOrder o){
		HttpManager manager=new HttpManager(this);
		manager.Excute(new AsyncTask<Void, Void, String>(){
			
			@Override
			protected void onPostExecute(String result) {
				if(!Util.isEmpty(result)){
					try {
						JSONObject json = new JSONObject(result);
						if(json.optInt("ResponseStatus")==0){
							Toast.makeText(OrderDetail.this, "操作成功！", Toast.LENGTH_LONG).show();
							finish();
						}else{
							Toast.makeText(OrderDetail.this, "确认失败，请稍后再试！", Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(OrderDetail.this, "确认失败，请稍后再试！", Toast.LENGTH_LONG).show();
					}
					
				}
			}
			@Override
			protected String doInBackground(Void... params) {
				return NetworkService.getInstance().GetGoods(o.OrderId);
			}
			
		});
	}
	/**
	 * One entry of the item array. Every field comes from optString, so missing keys become "" and
	 * Num and Price stay text, shown as "x" + Num and "￥" + Price.
	 */
	class OrderItemsList{
		public String ListName;
		public String ListId;
		public String ProName;
		public String Num;
		public String Price;
		public String Pic;
		
		public OrderItemsList Json2Self(JSONObject o){
			this.ListName=o.optString("ListName");
			this.ListId=o.optString("ListId");
			this.ProName=o.optString("ProName");
			this.Num=o.optString("Num");
			this.Price=o.optString("Price");
			this.Pic=o.optString("Pic");
			return this;
		}
	}
	/**
	 * Flat string view of "ResponseData". StateInt drives the buttons, State is shown as text, and
	 * OrderItemsList and FFreight are kept unparsed for initData to handle.
	 */
	class OrederEntity{
		public String AddDate;
		public String BuyDate;//付款时间
		public String OrderID;//订单编号
		public String Num;
		public String State;
		public String OId;//订单id
		public String StateInt;
		public String BuyerMessage;//买家留言
		public String ShopName;//卖家店铺名称
		public String ResultPrice;//订单总价含运费
		public String FFullName;//收货人姓名
		public String FPhone;//电话
		public String FullAddress;//地址
		public String OrderItemsList;
		
		public String ExpressName;//物流公司
		public String ExpressLink;
		public String ExpressNum;
		public String FFreight;
		public OrederEntity Json2Self(JSONObject o){
			this.AddDate=o.optString("AddDate");
			this.BuyDate=o.optString("BuyDate");
			this.OrderID=o.optString("OrderID");
			this.Num=o.optString("Num");
			this.State=o.optString("State");
			this.OId=o.optString("OId");
			this.StateInt=o.optString("StateInt");
			this.BuyerMessage=o.optString("BuyerMessage");
			this.ShopName=o.optString("ShopName");
			this.ResultPrice=o.optString("ResultPrice");
			this.FFullName=o.optString("FFullName");
			this.FPhone=o.optString("FPhone");
			this.FullAddress=o.optString("FullAddress");
			this.OrderItemsList=o.optString("OrderItemsList");
			
			this.ExpressName=o.optString("ExpressName");
			this.ExpressLink=o.optString("ExpressLink");
			this.ExpressNum=o.optString("ExpressNum");
			this.FFreight=o.optString("FFreight");
			
			return this;
		}
	}
	
	/**
	 * Only delegates to the base class; nothing shown sends messages to it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
}
