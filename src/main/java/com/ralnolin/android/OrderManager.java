/*
 * Shows the orders of BaseApplication.user, grouped by shop, under seven status tabs, fetching
 * them page by page from NetworkService. A tab click, a pull on the header or a confirmed receipt
 * resets pageNums to 1 and calls getRalnolinOrderList with the tab's index, while a pull on the
 * footer advances pageNums and appends. Each reply's JSON array goes to initData, which builds one
 * block per shop inside content_ll_order1, with a pay or confirm-receipt button chosen by the
 * shop's StateInt. The fields index, pageNums and footRefsh are shared between the listeners and
 * the asynchronous request callbacks, so a reply is judged against the paging state at the moment
 * it arrives.
 */
package com.ralnolin.android;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnolin.android.adapter.RalnolinOrderAdapter.BtnListener;
import com.ralnolin.android.baseactivities.BaseActivity;
import com.ralnolin.android.baseactivities.BaseApplication;
import com.ralnolin.android.baseservice.NetworkService;
import com.ralnolin.android.entities.CopyOfOrderManagerEntityProduct;
import com.ralnolin.android.entities.RalnolinOrder;
import com.ralnolin.android.entities.OrderManagerEntityShop;
import com.ralnolin.android.myloading.LoadingDialog1;
import com.ralnolin.android.utils.Config;
import com.ralnolin.android.utils.HttpManager;
import com.ralnolin.android.utils.Util;
import com.ralnolin.android.widgets.MyScrollView;
import com.ralnolin.android.widgets.NetImageView;
import com.ralnolin.android.widgets.PullToRefreshView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 所有订单
 * 订单列表中的商品可进入订单详情
 */
public class OrderManager extends BaseActivity implements OnClickListener,BtnListener{

	private static final String TAG = "OrderManager";
	private LinearLayout back_order;
	private TextView tab_order1;
	private TextView tab_order2;
	private TextView tab_order3;
	private TextView tab_order4;
	private TextView tab_order5;
	private TextView tab_order6;
	private TextView tab_order7;
	private LinearLayout content_ll_order1; 
	private BaseApplication myApp;
	/**
	 * Replaced by a new dialog for each request not started from the footer; onPostExecute
	 * dismisses whichever dialog this field holds when the reply arrives.
	 */
	private LoadingDialog1 myLoadingDialog1;
	private PullToRefreshView pulltorefresh_view;
	private MyScrollView refreshScrollview_shop;
	/**
	 * Page currently requested, counted from 1. Tab clicks, header pulls and successful receipts
	 * set it to 1, each footer pull raises it by one, and onPostExecute lowers it again when that
	 * page fails to load; initData clears the list only when it is 1.
	 */
	private int pageNums=1;
	/**
	 * True from a footer pull until the next onPreExecute reads it, or until the footer completion
	 * runnable clears it 1500 ms later; while it is true, no loading dialog is shown.
	 */
	private boolean footRefsh;
	private HorizontalScrollView hsv;
	private View view_order1;
	private View view_order2;
	private View view_order3;
	private View view_order4;
	private View view_order5;
	private View view_order6;
	private View view_order7;
	/**
	 * Selected tab, 1 to 7, as set in onClick; doInBackground turns it into the status filter
	 * string sent to the server.
	 */
	private int index=1;
	/****
	 * 主线程消息：没有订单
	 */
	private static final int NOORDER=10001;
	private AlertDialog.Builder builder;
	/**
	 * Created during field initialisation on the main thread, so NOORDER is handled on the thread
	 * that may change views.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case NOORDER:
				// The empty state hides the tab strip and replaces the list content with the
				// no-order view.
				hsv.setVisibility(View.GONE);
				content_ll_order1.removeAllViews();
				View noOrderView = View.inflate(OrderManager.this, R.layout.order_no_view, null);
				TextView gotobuy = (TextView) noOrderView.findViewById(R.id.gotobuy);
				gotobuy.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(OrderManager.this,MainActivity.class);
						intent.putExtra("INDEX",0);
						// CLEAR_TOP brings an existing MainActivity forward and drops the
						// activities above it; INDEX 0 is passed along and this screen then
						// finishes.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				});
				content_ll_order1.setGravity(Gravity.CENTER);
				content_ll_order1.addView(noOrderView);
				break;
			default:
				break;
			}
		}
		
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jwgouorder1);
		myApp = getApp();
		// initView must run before the first load, because the request callbacks write into
		// content_ll_order1 and the other views it looks up.
		initView();
		pageNums=1;
		index = 1;
		getRalnolinOrderList(index,pageNums+"");
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	/****
	 * 初始控件
	 */
	private void initView() {
		hsv = (HorizontalScrollView) findViewById(R.id.hsv);
		back_order = (LinearLayout) findViewById(R.id.back_order);
		back_order.setOnClickListener(this);
		
		tab_order1 = (TextView) findViewById(R.id.tab_order1);
		tab_order1.setOnClickListener(this);
		tab_order2 = (TextView) findViewById(R.id.tab_order2);
		tab_order2.setOnClickListener(this);
		tab_order3 = (TextView) findViewById(R.id.tab_order3);
		tab_order3.setOnClickListener(this);
		tab_order4 = (TextView) findViewById(R.id.tab_order4);
		tab_order4.setOnClickListener(this);
		tab_order5 = (TextView) findViewById(R.id.tab_order5);
		tab_order5.setOnClickListener(this);
		tab_order6 = (TextView) findViewById(R.id.tab_order6);
		tab_order6.setOnClickListener(this);
		tab_order7 = (TextView) findViewById(R.id.tab_order7);
		tab_order7.setOnClickListener(this);
		
		view_order1 = findViewById(R.id.view_order1);
		view_order2 = findViewById(R.id.view_order2);
		view_order3 = findViewById(R.id.view_order3);
		view_order4 = findViewById(R.id.view_order4);
		view_order5 = findViewById(R.id.view_order5);
		view_order6 = findViewById(R.id.view_order6);
		view_order7 = findViewById(R.id.view_order7);
		
		content_ll_order1 = (LinearLayout) findViewById(R.id.content_ll_order1);
		
		pulltorefresh_view = (PullToRefreshView) findViewById(R.id.pulltorefresh_view);
		/****顶部刷新操作****/
		pulltorefresh_view.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// A header pull restarts paging at page 1 for the current tab, and initData clears
				// the old rows when the reply arrives.
				pageNums = 1;
				getRalnolinOrderList(index,pageNums + "");
				// Completion is timed at 1500 ms rather than tied to the reply, so the header
				// closes even while the request is still running or after it fails.
				pulltorefresh_view.postDelayed(new Runnable() {

					@Override
					public void run() {
						String time = Util.getNowTime();
						pulltorefresh_view.onHeaderRefreshComplete("更新时间："+ time);
					}
				}, 1500);
			}
		});

		/***底部刷新操作****/
		pulltorefresh_view.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// Set before the request so that onPreExecute skips the loading dialog for footer
				// loads.
				footRefsh = true;
				// The page advances before the reply; onPostExecute steps it back when the load
				// fails, so the next pull asks for the same page again.
				pageNums += 1;
				getRalnolinOrderList(index,pageNums + "");
				// Also timed at 1500 ms; it clears footRefsh as well, in case no onPreExecute has
				// consumed it.
				pulltorefresh_view.postDelayed(new Runnable() {

					@Override
					public void run() {
						pulltorefresh_view.onFooterRefreshComplete();
						footRefsh = false;
					}
				}, 1500);

			}
		});
		
	}
	

	/***
	 * 点击事件操作
	 */
	@Override
	@SuppressLint("ResourceAsColor")
	public void onClick(View v) {
		// Each tab case follows the same order: reset all tab colours, highlight this tab and its
		// underline, empty the list, restart at page 1, store the tab in index, then load.
		// Example: clicking tab_order4 sets index 4, which doInBackground sends as status "1".
		switch (v.getId()) {
		case R.id.back_order:
			finish();
			break;
		case R.id.tab_order1:
			initViewBlackground();
			tab_order1.setTextColor(getResources().getColor(R.color.goodbuy_moey));
			view_order1.setBackgroundColor(getResources().getColor(R.color.goodbuy_moey));
			content_ll_order1.removeAllViews();
			pageNums = 1;
			index = 1;
			// Passes the literal 1, equal to the index just set.
			getRalnolinOrderList(1,pageNums+"");
			break;
		case R.id.tab_order2:
			initViewBlackground();
			tab_order2.setTextColor(getResources().getColor(R.color.goodbuy_moey));
			view_order2.setBackgroundColor(getResources().getColor(R.color.goodbuy_moey));
			content_ll_order1.removeAllViews();
			pageNums = 1;
			index = 2;
			getRalnolinOrderList(index, pageNums + "");
			
			break;
		case R.id.tab_order3:
			initViewBlackground();
			tab_order3.setTextColor(getResources().getColor(R.color.goodbuy_moey));
			view_order3.setBackgroundColor(getResources().getColor(R.color.goodbuy_moey));
			content_ll_order1.removeAllViews();
			pageNums = 1;
			index = 3;
			getRalnolinOrderList(index, pageNums + "");
			
			break;
		case R.id.tab_order4:
			initViewBlackground();
			tab_order4.setTextColor(getResources().getColor(R.color.goodbuy_moey));
			view_order4.setBackgroundColor(getResources().getColor(R.color.goodbuy_moey));
			content_ll_order1.removeAllViews();
			pageNums = 1;
			index = 4;
			getRalnolinOrderList(index, pageNums + "");
			
			break;
		case R.id.tab_order5:
			initViewBlackground();
			tab_order5.setTextColor(getResources().getColor(R.color.goodbuy_moey));
			view_order5.setBackgroundColor(getResources().getColor(R.color.goodbuy_moey));
			content_ll_order1.removeAllViews();
			pageNums = 1;
			index = 5;
			getRalnolinOrderList(index, pageNums + "");
			
			break;
		case R.id.tab_order6:
			initViewBlackground();
			tab_order6.setTextColor(getResources().getColor(R.color.goodbuy_moey));
			view_order6.setBackgroundColor(getResources().getColor(R.color.goodbuy_moey));
			content_ll_order1.removeAllViews();
			pageNums = 1;
			index = 6;
			getRalnolinOrderList(index, pageNums + "");
			
			break;
		case R.id.tab_order7:
			initViewBlackground();
			tab_order7.setTextColor(getResources().getColor(R.color.goodbuy_moey));
			view_order7.setBackgroundColor(getResources().getColor(R.color.goodbuy_moey));
			content_ll_order1.removeAllViews();
			pageNums = 1;
			index = 7;
			getRalnolinOrderList(index, pageNums + "");
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns every tab and underline to the unselected colours so that the caller can then
	 * highlight exactly one.
	 */
	@SuppressLint("ResourceAsColor")
	private void initViewBlackground() {
		view_order1.setBackgroundColor(getResources().getColor(R.color.gray));
		view_order2.setBackgroundColor(getResources().getColor(R.color.gray));
		view_order3.setBackgroundColor(getResources().getColor(R.color.gray));
		view_order4.setBackgroundColor(getResources().getColor(R.color.gray));
		view_order5.setBackgroundColor(getResources().getColor(R.color.gray));
		view_order6.setBackgroundColor(getResources().getColor(R.color.gray));
		view_order7.setBackgroundColor(getResources().getColor(R.color.gray));
		
		tab_order1.setTextColor(getResources().getColor(R.color.goodbuy_dolor));
		tab_order2.setTextColor(getResources().getColor(R.color.goodbuy_dolor));
		tab_order3.setTextColor(getResources().getColor(R.color.goodbuy_dolor));
		tab_order4.setTextColor(getResources().getColor(R.color.goodbuy_dolor));
		tab_order5.setTextColor(getResources().getColor(R.color.goodbuy_dolor));
		tab_order6.setTextColor(getResources().getColor(R.color.goodbuy_dolor));
		tab_order7.setTextColor(getResources().getColor(R.color.goodbuy_dolor));
		
	}
	
	/****
	 * 获取订单信息
	 * @param index 当前标签
	 * @param PageNums 页码
	 */
	private void getRalnolinOrderList(final int index,final String PageNums) {
		// Runs one order-list request for tab index and page PageNums through HttpManager. Inside
		// the task the parameter index shadows the field, so the tab is fixed when the call is
		// made, while pageNums still reads the field when the reply comes back.
		new HttpManager(this).Excute(new AsyncTask<Void,Void,String>(){
			@Override
			protected void onPostExecute(String result) {
				// The dialog is dismissed on every reply, including empty or unparseable ones.
				if (myLoadingDialog1 !=null && myLoadingDialog1.isShowing()) {
					myLoadingDialog1.dismiss();
				}
				// loaded records whether the server answered with status 0; only when it stays
				// false can the page counter be handed back below.
				boolean loaded = false;
				if (!Util.isEmpty(result)) {
					try {
						JSONObject o = new JSONObject(result);
						if (o.optInt("ResponseStatus") == 0) {
							loaded = true;
							JSONArray array = o.optJSONArray("ResponseData");
							// Status 0 with a missing or empty array adds nothing, so a footer
							// pull past the last page leaves the list as it is and keeps the
							// advanced page number.
							if (array !=null && array.length()>0) {
								initData(array);
							}
						}else if (index == 1 && o.optInt("ResponseStatus") ==1 && pageNums ==1) {
							handler.sendEmptyMessage(NOORDER);
						}else {
							Toast.makeText(OrderManager.this, o.optString("ResponseMsg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// A failed footer page is handed back, unless the paging has moved on since.
				if (!loaded && pageNums > 1 && PageNums.equals(pageNums + "")) {
					// Example: a footer pull from page 2 requests "3". If it fails while pageNums
					// is still 3, the counter drops back to 2. If a tab click has since reset it
					// to 1, or another pull has moved it to 4, the check fails and nothing
					// changes.
					pageNums -= 1;
				}
				
				super.onPostExecute(result);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// A footer load consumes the flag here and shows no dialog; every other load
				// creates a fresh LoadingDialog1.
				if (!footRefsh) {
					myLoadingDialog1 = new LoadingDialog1(OrderManager.this);
					myLoadingDialog1.show();
				}else {
					footRefsh = false;
				}
			}

			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				// Tabs 1 and 3 to 7 map to the status strings "-1" and "0" to "4"; an index
				// outside these cases returns the empty string that result started with.
				switch (index) {
				case 1:
					result = NetworkService.getInstance().GetRalnolinOrderList( BaseApplication.user.UId+"", "-1",PageNums);
					break;
				case 3:
					result = NetworkService.getInstance().GetRalnolinOrderList( BaseApplication.user.UId+"", "0",PageNums);
					break;
				case 4:
					result = NetworkService.getInstance().GetRalnolinOrderList( BaseApplication.user.UId+"", "1",PageNums);
					break;
				case 5:
					result = NetworkService.getInstance().GetRalnolinOrderList( BaseApplication.user.UId+"", "2",PageNums);
					break;
				case 6:
					result = NetworkService.getInstance().GetRalnolinOrderList( BaseApplication.user.UId+"", "3",PageNums);
					break;
				case 7:
					result = NetworkService.getInstance().GetRalnolinOrderList( BaseApplication.user.UId+"", "4",PageNums);
					break;
				}
				return result;
			}
		});
	}
	/****
	 * 数据操作
	 * @param array
	 * @throws JSONException 
	 */
	private void initData(JSONArray array) throws JSONException {
		// Only page 1 replaces the list; later pages are appended below the blocks already shown.
		if (pageNums == 1) {
			content_ll_order1.removeAllViews();
		}
		// Each array element is one shop's order and becomes one vertical block: header, divider,
		// product rows each followed by a divider, a totals row, then an action view chosen by
		// StateInt.
		for (int i=0; i<array.length(); i++) {
			float moneySum=0;
			LinearLayout ll = new LinearLayout(this);
			ll.setOrientation(LinearLayout.VERTICAL);
			final OrderManagerEntityShop shop = new OrderManagerEntityShop();
			shop.Json2Self(array.optJSONObject(i));
			View shopView = View.inflate(this, R.layout.item_order_manager_shop, null);
			TextView shop_name_tv = (TextView) shopView.findViewById(R.id.shop_name_order);
			shop_name_tv.setText(shop.ShopName);
			TextView trade = (TextView) shopView.findViewById(R.id.shop_trade_info_order);
			trade.setText(shop.State);
			ll.addView(shopView);
			TextView divide = new TextView(this);
			// The divider is 1 pixel high with 7-pixel margins; these are raw pixels, not dp.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			lp.setMargins(7, 7, 7, 7);
			divide.setLayoutParams(lp);
			divide.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
			ll.addView(divide);
			// OrderItemsList holds the products as a JSON array string. If it cannot be parsed,
			// the JSONException leaves this method before ll is added, so this shop's block is
			// dropped and earlier blocks stay.
			JSONArray jsonArray = new JSONArray(shop.OrderItemsList);
			for (int j=0; j<jsonArray.length(); j++) {
				CopyOfOrderManagerEntityProduct product = new CopyOfOrderManagerEntityProduct();
				product.Json2Self(jsonArray.optJSONObject(j));
				View productView = View.inflate(this, R.layout.item_order_manager_product, null);
				NetImageView product_img = (NetImageView) productView.findViewById(R.id.product_img_item_shoporder_ll);
				// The image is requested at 79 dp square, converted to pixels for the current
				// screen.
				product_img.setImageUrl(Util.GetImageUrl(product.Pic,Util.dip2px(this, 79),Util.dip2px(this, 79)), Config.PATH, null);
				TextView listname_tv = (TextView) productView.findViewById(R.id.product_name_item_shoporder_tv);
				listname_tv.setText(product.ListName);
				TextView productname = (TextView) productView.findViewById(R.id.product_value_item_shoporder_tv);
				productname.setText(product.ProName);
				TextView price = (TextView) productView.findViewById(R.id.price_item_shoporder_tv);
				price.setText("￥"+product.Price);
				TextView num = (TextView) productView.findViewById(R.id.num_item_shoporder_tv);
				num.setText("x"+product.Num);
				
				// moneySum adds price times quantity for each product; for example, items of 12.5
				// x 2 and 3 x 1 give 28. Only the confirm-receipt order below uses it, while the
				// totals row shows the server's ResultPrice.
				float money = new Float(product.Price); 
				float num_pro = new Float(product.Num);
				moneySum = moneySum + (money*num_pro);
				// Tapping any product opens OrderDetail for the whole shop order, keyed by the
				// shop's OId under "Oid".
				productView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(OrderManager.this,OrderDetail.class);
						intent.putExtra("Oid", shop.OId);
						startActivity(intent);
					}
				});
				ll.addView(productView);
				TextView divide1 = new TextView(this);
				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
				lp1.setMargins(7, 13, 7, 13);
				divide1.setLayoutParams(lp1);
				divide1.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
				ll.addView(divide1);
			}
			View shopcar_count_shop_view = View.inflate(this, R.layout.order_manager_item_count, null);
			TextView num = (TextView) shopcar_count_shop_view.findViewById(R.id.count_num_shopcar_tv);
			num.setText("共 " +shop.Num+" 件商品");
			
			TextView money = (TextView) shopcar_count_shop_view.findViewById(R.id.count_price_shopcar_tv);
			money.setText("实付：￥"+shop.ResultPrice);
			ll.addView(shopcar_count_shop_view);
			// A final copy is needed because the click listener captures it, and moneySum itself
			// keeps changing inside the loop.
			final float moneySum1 = moneySum;
			// StateInt "0" adds a pay button, "2" a confirm-receipt button, and any other value a
			// plain view; the three checks exclude one another, so each block gets exactly one.
			if (shop.StateInt.equals("0")) {
				View payView = View.inflate(this, R.layout.order_pay_view, null);
				TextView pay = (TextView) payView.findViewById(R.id.pay);
				pay.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						RalnolinOrder order = new RalnolinOrder();
						order.AddTime = shop.AddDate;
						order.BuyerMessage = shop.BuyerMessage;
						// The pay order takes its price from the server's ResultPrice, carries the
						// order number OrderID as well, and is handed to RalnolinPay1 as the ORDER
						// extra.
						order.NowPrice = new Float(shop.ResultPrice);
						order.OrderId = new Integer(shop.OId);
						order.OrderId_bianhao = shop.OrderID;
						order.Title = shop.ShopName;
						Intent intent = new Intent(OrderManager.this,RalnolinPay1.class);
						intent.putExtra("ORDER",order);
						startActivity(intent);
					}
				});
				ll.addView(payView);
			}
			if (shop.StateInt.equals("2")) {
				View getView = View.inflate(this, R.layout.order_get_view, null);
				TextView get = (TextView) getView.findViewById(R.id.get);
				get.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						RalnolinOrder order = new RalnolinOrder();
						order.AddTime = shop.AddDate;
						order.BuyerMessage = shop.BuyerMessage;
						// Unlike the pay path, this order's price is the locally summed moneySum1
						// and no OrderId_bianhao is set; of its fields, only OrderId is used once
						// the user confirms.
						order.NowPrice = moneySum1;
						order.OrderId = new Integer(shop.OId);
						order.Title = shop.ShopName;
						GetGoods(order);
					}
				});
				ll.addView(getView);
			}
			if (!shop.StateInt.equals("0") && !shop.StateInt.equals("2")) {
				View otherView = View.inflate(this, R.layout.order_other_view, null);
				ll.addView(otherView);
			}
			content_ll_order1.addView(ll);
		}
	}
	/***
	 * 支付调用
	 */
	@Override
	public void Pay(RalnolinOrder o) {
	}

	/**
	 * Asks the user to confirm receipt. Only the positive button calls Receive, and both buttons
	 * close the dialog; the builder is kept in a field but rebuilt on each call.
	 */
	@Override
	public void GetGoods(final RalnolinOrder o) {
		builder = new AlertDialog.Builder(this);
		builder.setIcon(getResources().getDrawable(R.drawable.ic_launcher)).setTitle("确认收货").setMessage("是否确认收货？").setNegativeButton("否", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton("是", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Receive(o);
				dialog.dismiss();
			}
		}).create().show();
	}
	
	/**
	 * Sends the receipt confirmation for o.OrderId in the background, without a loading dialog. On
	 * status 0 it clears the list and reloads the selected tab from page 1. Any other status, or
	 * JSON that cannot be parsed, shows the failure toast, and a reply that Util.isEmpty rejects
	 * shows nothing.
	 */
	private void Receive(final RalnolinOrder o) {
		new HttpManager(this).Excute(new AsyncTask<Void,Void,String>(){
			@Override
			protected void onPostExecute(String result) {
				if (!Util.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						if (json.optInt("ResponseStatus") == 0) {
							Toast.makeText(OrderManager.this, "操作成功！", Toast.LENGTH_LONG).show();
							content_ll_order1.removeAllViews();
							pageNums=1;	
							// After a successful receipt the highlighted tab reloads from page 1.
							getRalnolinOrderList(index, pageNums + "");
						}else {
							Toast.makeText(OrderManager.this, "确认失败，请稍后再试！", Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(OrderManager.this, "确认失败，请稍后再试！", Toast.LENGTH_LONG).show();
					}
				}
			}

			@Override
			protected String doInBackground(Void... params) {
				return NetworkService.getInstance().GetGoods(o.OrderId);
			}
		});
	}
	
	
}
