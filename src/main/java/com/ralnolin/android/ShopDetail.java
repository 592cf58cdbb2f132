/*
 * Shows one mall product whose id arrives in the "id" extra. initView binds the views, reads the
 * cart badge count from the local SQLite table and fetches the product JSON; initData then fills a
 * ShopProduct, the image gallery, the dots and the shipping texts. The buy and cart buttons need a
 * logged-in user and open a popup whose value buttons are enabled or disabled against the
 * combinations in AttributeSelectJson, tracked through tvMap, oncheckedMap and oncheckedList.
 * Confirming builds a ShopCarProduct that either goes into payMap on the application object for
 * ShopOrderView, or is written to the local cart with a two-step fly-to-cart animation. Price,
 * stock, attributeId, shopCarProduct and buyFlag are fields shared between the click handlers, the
 * popup and the quantity buttons.
 */
package com.ralnolin.android;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;

import com.ralnolin.android.DAO.ShopcarDAO;
import com.ralnolin.android.baseactivities.BaseActivity;
import com.ralnolin.android.baseactivities.BaseApplication;
import com.ralnolin.android.baseservice.NetworkService;
import com.ralnolin.android.entities.RalnolinProduct;
import com.ralnolin.android.entities.ShopCarProduct;
import com.ralnolin.android.entities.ShopProduct;
import com.ralnolin.android.interface1.ShopProductNum;
import com.ralnolin.android.myloading.LoadingDialog1;
import com.ralnolin.android.utils.Config;
import com.ralnolin.android.utils.HttpManager;
import com.ralnolin.android.utils.NetUtil;
import com.ralnolin.android.utils.QQService;
import com.ralnolin.android.utils.Util;
import com.ralnolin.android.widgets.AdGallery;
import com.ralnolin.android.widgets.MyScrollView;
import com.ralnolin.android.widgets.NetImageView;
import com.ralnolin.android.widgets.PullToRefreshView;
import com.ralnolin.android.widgets.PullToRefreshView.OnFooterRefreshListener;
import com.ralnolin.android.widgets.PullToRefreshView.OnHeaderRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every bound view routes its clicks to onClick; Callback receives the share results posted
 * through UIHandler, and ShopProductNum supplies the add and modif quantity steps used by the
 * popup.
 */
public class ShopDetail extends BaseActivity implements OnClickListener , Callback, ShopProductNum {
	private static final String TAG = "ShopDetail";
	private RalnolinProduct p;
	// 获得屏幕高宽
	private DisplayMetrics dm;
	/**
	 * Target image size in pixels for gallery URLs: the screen width divided by 1.3, so a 1080 px
	 * wide screen gives about 830.8. getItemUrl converts it to dip.
	 */
	private float w_screen;
	private float h_screen;
	private LoadingDialog1 myLoadingDialog1;
	private Button shop_commit_bottom_btn;
	/**
	 * Product list id from the launching intent; it is reused for the fetch, the web page, sharing
	 * and the listId of every cart item built here.
	 */
	private String id;
	private int shop_product_num1;
	private TextView shop_share_shopdetail;
	private boolean isActive;
	/**
	 * True between onStart and onStop; the five-second tip thread checks it before posting the
	 * dismissal message.
	 */
	private boolean isStarted;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopdetail);
		ShareSDK.initSDK(this);
		dm = getResources().getDisplayMetrics();
		w_screen = (float) (dm.widthPixels / 1.3);
		h_screen = (float) (dm.heightPixels / 1.3);
		// Read before initView, because initView starts the fetch with this id.
		id = getIntent().getStringExtra("id");
		System.out.println(id);
		// Cached before initView; attributePopWindow reads heightDisplay from it to size the
		// popup.
		myApp=getApp();
		initView();
	}

	private TextView shop_car_shopdetail;//购物车角标
	private LinearLayout shopcar_shopdetail;
	/**
	 * Sums the num column over every cart row of the current user and shows the total on the
	 * badge, so rows holding "2" and "3" give 5. Each value is parsed as an Integer; a row that
	 * fails to parse ends the loop in the catch, and the sum so far is still shown.
	 */
	private void getShopCarNum(){
		int num=0;
		ShopcarDAO shopcarDAO = new ShopcarDAO(ShopDetail.this);
		SQLiteDatabase db = shopcarDAO.getDbHelper().getWritableDatabase();
		Cursor cursor = null;
		try {
			// The user id is bound as a string parameter, not concatenated into the SQL.
			cursor = db.rawQuery("select num from shopcarproduct where userId = ? ", new String[] { String.valueOf(getApp().user.UId) });
			while (cursor.moveToNext()){
				String num1 = cursor.getString(0);
				num+=new Integer(num1);
			}
		} catch (Exception e){
			e.printStackTrace();
		} finally{
			cursor.close();
			db.close();
		}
		// Runs after the finally block, so the badge is updated even when the query loop threw
		// part way through.
		shop_car_shopdetail.setText(String.valueOf(num));
	}
	
	/**
	 * Loads the product for listId. With no network it only dismisses the loading dialog and sends
	 * no request. Otherwise doInBackground calls NetworkService off the UI thread, and
	 * onPostExecute dismisses the dialog and hands ResponseData to initData. An empty result is
	 * dropped without a message.
	 */
	private void GetMallProduct(final String listId) {
		if (!NetUtil.checkNet(ShopDetail.this)) {
			if (myLoadingDialog1 != null && myLoadingDialog1.isShowing())
				myLoadingDialog1.dismiss();
		} else {
			new HttpManager(ShopDetail.this).Excute(new AsyncTask<Void, Void, String>() {
				protected void onPreExecute() {
					super.onPreExecute();
				}
				@Override
				protected void onPostExecute(String result) {
					if (myLoadingDialog1 != null && myLoadingDialog1.isShowing())
						myLoadingDialog1.dismiss();
					if (!Util.isEmpty(result)) {
						try {
							JSONObject o = new JSONObject(result);
							// org.json optInt returns 0 for a missing key, so a reply without
							// ResponseStatus is handled like a success; any other status shows
							// ResponseMsg as a toast.
							if (o.optInt("ResponseStatus") == 0) {
								JSONObject data = o.optJSONObject("ResponseData");
								if (data != null) 
									initData(data);
							}else
								ShowToast(o.optString("ResponseMsg"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				@Override
				protected String doInBackground(Void... params) {
					return NetworkService.getInstance().GetMallProduct(listId);
				}
			});
		}
	}
	/**
	 * Rebuilds the indicator row with one dot per image and marks the first one red; a size of 0
	 * leaves the row empty.
	 */
	private void initDotLayout(int size) {
		dotLayout.removeAllViews();
		for (int i = 0; i < size; i++) {
			ImageView dot = new ImageView(this);
			// The dot size is 11 by 11 in raw pixels, while the gap is converted from 5 dp.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(11,11);
			lp.leftMargin = Util.dip2px(this, 5);
			dot.setLayoutParams(lp);
			dot.setImageResource(R.drawable.ic_dot_black);
			dotLayout.addView(dot);
		}
		if (size > 0)
			((ImageView) dotLayout.getChildAt(0)).setImageResource(R.drawable.ic_dot_red);
	}
	@Override
	public void onPause() {
		super.onPause();
		// isActive follows onResume/onPause; the delayed tip dismissal uses isStarted instead,
		// which follows onStart/onStop.
		isActive = false;
	}
	@Override
	public void onResume() {
		super.onResume();
		isActive = true;
	}
	private List<String> imageList = new ArrayList<String>();

	private TextView money1_shopdetail,money2_shopdetail,pinpai_shopdetail,express_shopdetail;

	private TextView qq_service;//在线客服
	private RelativeLayout shopdetail_rl_wai;
	/**
	 * 用商品数据填充页面
	 * @param data
	 */
	protected void initData(JSONObject data) {
		// A new ShopProduct is created on each call, so a pull refresh replaces every field that
		// was parsed earlier. getSelectJson runs first, because the popup's availability logic
		// reads selectJsonList.
		shopProduct =new ShopProduct();
		shopProduct.Json2Self(data);
		
		// getSelectJson appends to selectJsonList without clearing it, so each refresh adds the
		// combinations again. refreshAvailable deduplicates the values it enables, so repeated
		// entries do not change its result.
		getSelectJson();
		
		// Images are parsed only when the product has a name. Pic must be a JSON array of objects
		// holding FPic. The old list is cleared only when the new array is non-empty, so an empty
		// Pic keeps the earlier images, and a malformed Pic skips both the dots and the gallery.
		if (!Util.isEmpty(shopProduct.FName)) {
			try {
				JSONArray array = new JSONArray(shopProduct.Pic);
				if (array != null && array.length() > 0) {
					imageList.clear();
				}
				for (int i = 0; i < array.length(); i++) {
					imageList.add(array.optJSONObject(i).optString("FPic"));
				}
				initDotLayout(imageList.size());// 初始化轮播图标
				initGallery();// 初始化轮播图片
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		title_main_shopdetail.setText(shopProduct.FName);
		money1_shopdetail.setText(shopProduct.FPrice);
		money2_shopdetail.setText("专柜价："+shopProduct.FMartPrice);
		// OR-ing the flag keeps the paint's existing flags and adds the strike-through for the
		// counter price.
		money2_shopdetail.getPaint().setFlags(money2_shopdetail.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中划线
		pinpai_shopdetail.setText("商品品牌："+shopProduct.BrandName);

		//如果运费类型为2，则打开运费模板布局
		if (!shopProduct.FfreightState.equals("2")) {
			if (shopProduct.FfreightState.equals("0"))
				express_shopdetail.setText("洽谈");
			if (shopProduct.FfreightState.equals("1"))
				express_shopdetail.setText("免运费");
		} else {
			express_state_shopdetail.setVisibility(View.VISIBLE);
			// The freight fields are compared as exact strings, so only "0.0" shows free; a value
			// such as "5.0" is shown as "￥5.0".
			if(shopProduct.FfreightOnly.equals("0.0")){
				FfreightOnly_shopdetail.setText("首件：免运费");
			}else{
				FfreightOnly_shopdetail.setText("首件：￥"+shopProduct.FfreightOnly);
			}
			if(shopProduct.FfreightMany.equals("0.0")){
				FfreightMany_shopdetail.setText("续件：免运费");
			}else {
				FfreightMany_shopdetail.setText("续件：￥"+shopProduct.FfreightMany);
			}
			// Only the exact string "0.0" counts as mergeable; every other value, including an
			// empty one, shows the not-mergeable text.
			if(shopProduct.IfMerge.equals("0.0")){
				IfMerge_shopdetail.setText("该运费可合并");
			}else {
				IfMerge_shopdetail.setText("该运费不可合并");
			}
		}
		
		// An exact "0.00" hides the free-shipping line; any other amount is shown inside an HTML
		// font tag so it renders in colour.
		if(shopProduct.FreeFeeAmount.equals("0.00")){
			express_bao_shopdetail.setVisibility(View.GONE);
		}else{
			express_bao_shopdetail.setText(
					Html.fromHtml(
							"店铺优惠：满<font color=\"#ff6666\">"+shopProduct.FreeFeeAmount+"</font>包邮"));
		}
		
		type_source_shopdetail.setText(shopProduct.FGoodsClass);
		// FmoContent is rendered as HTML, so its tags become styling and are not shown as text.
		content_shopdetail.setText(Html.fromHtml(shopProduct.FmoContent));
	}
	
	/**
	 * 处理AttributeSelectJson为可调用类型
	 */
	private void getSelectJson(){
		try {
			JSONArray array=new JSONArray(shopProduct.AttributeSelectJson);
			for (int i = 0; i < array.length(); i++) {
				String AttributeSelectVlaue=array.optJSONObject(i).optString("AttributeSelectVlaue");
				JSONArray array1=new JSONArray(AttributeSelectVlaue);
				ArrayList<String> selectItemJson=new ArrayList<String>();
				for (int j = 0; j < array1.length(); j++) {
					selectItemJson.add(array1.optJSONObject(j).optString("Sort"));
				}
				selectJsonList.add(selectItemJson);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置轮播图片
	 */
	private void initGallery() {
		// The adapter reads imageList directly, so notifying it is enough to show the new images.
		mImageAdapter.notifyDataSetChanged();
	}

	/**
	 * Reports Integer.MAX_VALUE items so the gallery can scroll without end. Each position maps
	 * onto imageList by modulo, so with 3 images position 7 shows image 1.
	 */
	public class MyImageAdapter extends BaseAdapter {
		public int getCount() {
			return Integer.MAX_VALUE;
		}
		public Object getItem(int position) {
			return null;
		}
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Returns "" when there are no images yet. Otherwise it asks Util.GetImageUrl for the
		 * image sized to w_screen by h_screen, converted to dip.
		 */
		public String getItemUrl(int position) {
			String itemUrl = "";
			if (imageList.size() > 0) {
				String url = imageList.get(position % imageList.size());
				itemUrl = Util.GetImageUrl(url,
						Util.px2dip(ShopDetail.this, w_screen),
						Util.px2dip(ShopDetail.this, h_screen));
			}
			return itemUrl;
		}

		/**
		 * Each call inflates a fresh item view and starts its image load from the modulo-mapped
		 * URL.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = View.inflate(ShopDetail.this,
					R.layout.activity_shop_img_item, null);
			NetImageView img_netiv = (NetImageView) v
					.findViewById(R.id.img_netiv);
			img_netiv.setImageUrl(getItemUrl(position),
					Config.PATH, null);
			return v;
		}
	}

	private MyImageAdapter mImageAdapter;
	private String ResponseData;
	private AdGallery gallery;
	private ImageView bg_img_showpre;
	private LinearLayout img_url_shopdetail;
	/**
	 * Binds every view and listener before the loading dialog, the badge read and the fetch at the
	 * end. initData writes to these fields when the reply arrives, so the fetch must stay last.
	 */
	private void initView() {
		shop_car_anim_rl = (RelativeLayout) findViewById(R.id.shop_car_anim_rl);
		shop_car_anim_content = (TextView) findViewById(R.id.shop_car_anim_content);
		bottomlayout_shopdetail=(LinearLayout) findViewById(R.id.bottomlayout_shopdetail);
		img_url_shopdetail=(LinearLayout) findViewById(R.id.img_url_shopdetail);
		img_url_shopdetail.setOnClickListener(this);
		qq_service=(TextView) findViewById(R.id.qq_service);
		qq_service.setOnClickListener(this);
		shopdetail_rl_wai=(RelativeLayout) findViewById(R.id.shopdetail_rl_wai);
		gallery = (AdGallery) findViewById(R.id.gallery_shopdetail);
		mImageAdapter = new MyImageAdapter();
		
		pulltorefresh_view=(PullToRefreshView) findViewById(R.id.pulltorefresh_view);
		// A header pull opens a new loading dialog and fetches again. The refresh indicator is
		// closed after a fixed 2000 ms whether or not the reply has arrived.
		pulltorefresh_view.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			// 请求数据
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				myLoadingDialog1 = new LoadingDialog1(ShopDetail.this);
				myLoadingDialog1.show();
				GetMallProduct(id);
				pulltorefresh_view.postDelayed(new Runnable() {
					@Override
					public void run() {
						String time = Util.getNowTime();
						pulltorefresh_view.onHeaderRefreshComplete("更新时间："+time);
					}
				}, 2000);
			}
		});
		// A footer pull fetches again without a dialog and closes its indicator after 2500 ms.
		pulltorefresh_view.setOnFooterRefreshListener(new OnFooterRefreshListener() {
			// 请求数据
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				GetMallProduct(id);
				pulltorefresh_view.postDelayed(new Runnable() {
					@Override
					public void run() {
						pulltorefresh_view.onFooterRefreshComplete();
					}
				}, 2500);
			}
		});
		
		findViewById(R.id.back_shopdetail).setOnClickListener(this);
		findViewById(R.id.shop_share_shopdetail).setOnClickListener(this);
		findViewById(R.id.buy_shopdetail).setOnClickListener(this);
		findViewById(R.id.shopcar_shopdetail).setOnClickListener(this);
		shop_car_shopdetail = (TextView) findViewById(R.id.shop_car_shopdetail);
		shop_car_shopdetail.setOnClickListener(this);
		dotLayout = (LinearLayout) findViewById(R.id.dot_images_shopdetail);
		gallery.setAdapter(mImageAdapter);
		gallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,int position, long arg3) {
				
			}
		});
		
		// Gallery positions run far past the image count, so the red dot is picked by position
		// modulo the number of images. Nothing happens while the list is empty.
		gallery.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long arg3) {
				if (imageList.size() > 0)
					setDotImage(position % imageList.size());
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
		title_main_shopdetail=(TextView) findViewById(R.id.title_main_shopdetail);
		shopcar_shopdetail=(LinearLayout) findViewById(R.id.shopcar_shopdetail);
		buy_shopdetail=(TextView) findViewById(R.id.buy_shopdetail);
		money1_shopdetail=(TextView) findViewById(R.id.money1_shopdetail);
		money2_shopdetail=(TextView) findViewById(R.id.money2_shopdetail);
		pinpai_shopdetail=(TextView) findViewById(R.id.pinpai_shopdetail);
		express_shopdetail=(TextView) findViewById(R.id.express_shopdetail);
		express_state_shopdetail=(LinearLayout) findViewById(R.id.express_state_shopdetail);
		FfreightOnly_shopdetail=(TextView) findViewById(R.id.FfreightOnly_shopdetail);
		FfreightMany_shopdetail=(TextView) findViewById(R.id.FfreightMany_shopdetail);
		IfMerge_shopdetail=(TextView) findViewById(R.id.IfMerge_shopdetail);
		check_express_shopdetail=(TextView) findViewById(R.id.check_express_shopdetail);
		check_express_shopdetail.setOnClickListener(this);
		express_explain_shopdetail=(TextView) findViewById(R.id.express_explain_shopdetail);
		express_bao_shopdetail=(TextView) findViewById(R.id.express_bao_shopdetail);
		type_source_shopdetail=(TextView) findViewById(R.id.type_source_shopdetail);
		content_shopdetail=(TextView) findViewById(R.id.content_shopdetail);
		
		// Shown before the first fetch; onPostExecute dismisses it, or GetMallProduct dismisses it
		// at once when there is no network.
		myLoadingDialog1 = new LoadingDialog1(this);
		myLoadingDialog1.show();
		
		getShopCarNum();
		GetMallProduct(id);
	}
	/**
	 * Paints the dot at position modulo the dot count red and all the others black. With no dots
	 * the loop body never runs, so the modulo never divides by zero.
	 */
	private void setDotImage(int position) {
		for (int i = 0; i < dotLayout.getChildCount(); i++) {
			if (i == position % dotLayout.getChildCount()) {
				((ImageView) dotLayout.getChildAt(i))
						.setImageResource(R.drawable.ic_dot_red);
			} else {
				((ImageView) dotLayout.getChildAt(i))
						.setImageResource(R.drawable.ic_dot_black);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with RESULT_OK opens the order commit page, passing p as "PRODUCT".
		if(resultCode==RESULT_OK && requestCode==1){
			startActivity(new Intent(this,RalnolinCommitOrder.class).putExtra("PRODUCT", p));
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
			break;
		case 0:
			Toast.makeText(this, "取消分享", Toast.LENGTH_SHORT).show();
			break;
		case -1:
			Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
			break;
		}
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with ShareSDK.initSDK in onCreate.
		ShareSDK.stopSDK(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qq_service:
			QQService.getQQService(ShopDetail.this,ShopDetail.this);
			break;
		case R.id.img_url_shopdetail://产品主要网址
			Intent intentWeb = new Intent(ShopDetail.this,ShopWebViewActivity.class);
			intentWeb.putExtra("id", id);
			startActivity(intentWeb);
			break;
		case R.id.shop_car_shopdetail:
			// A UId of 0 sends the user to UserLogin instead of the cart.
			if(getApp().user.UId==0){
				UserLogin();
			}else{
				// Opens the cart tab of MainActivity (INDEX 3) with CLEAR_TOP, clears
				// shopCarDataFlag on the application and closes this page.
				startActivity(new Intent(this,MainActivity.class)
				.putExtra("INDEX", 3)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				getApp().shopCarDataFlag=false;
				ShopDetail.this.finish();
			}
			break;
		case R.id.buy_shopdetail:
			if(getApp().user.UId==0){
				UserLogin();
			}else{
				// buyFlag is raised only for a logged-in user, so the popup's confirm button knows
				// to go to the order page instead of the cart.
				buyFlag=true;
				// A shopCarProduct that already carries user and list ids goes straight to the
				// order page as a one-item payMap keyed by the shop member id. Otherwise the
				// attribute popup opens, but only after the product has loaded.
				if(buyFlag && shopCarProduct != null && StringUtils.isNotBlank(shopCarProduct.getUserId())
						&& StringUtils.isNotBlank(shopCarProduct.getListId())){
					payMap = new HashMap<String, List<ShopCarProduct>>();
					List<ShopCarProduct> list = new ArrayList<ShopCarProduct>();
					list.add(shopCarProduct);
					payMap.put(shopCarProduct.getfMemId(), list);
					// ShopOrderView reads the items to pay from the application object, not from
					// the intent; OrderType "2" travels in the intent.
					getApp().payMapApp=payMap;
					
					if(pop.isShowing()){
						pop.dismiss();
					}
					Intent intent = new Intent(ShopDetail.this, ShopOrderView.class);
					intent.putExtra("OrderType", "2");
					startActivity(intent);
					shopCarProduct = null;
					buyFlag = false;
				}else{
					// FName is set only after a successful load, so a blank name means the product
					// data is not ready yet.
					if(shopProduct != null && !StringUtils.isBlank(shopProduct.FName)){
						attributePopWindow();
					}else{
						Toast.makeText(ShopDetail.this, "商品信息努力加载中...", Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		case R.id.shopcar_shopdetail:
			if(getApp().user.UId==0){
				UserLogin();
			}else{
				if(shopProduct != null && !StringUtils.isBlank(shopProduct.FName)){
					addShopCar();
				}else{
					Toast.makeText(ShopDetail.this, "商品信息努力加载中...", Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.check_express_shopdetail:
			if(express_explain_shopdetail.getVisibility()==View.GONE){
				express_explain_shopdetail.setVisibility(View.VISIBLE);
			}else {
				express_explain_shopdetail.setVisibility(View.GONE);
			}
			break;
		case R.id.back_shopdetail:
			this.finish();
			break;
		case R.id.shop_share_shopdetail:
			// Sharing needs a loaded product. It passes the name, a 300 dp square image URL, the
			// product id and the user id to Util.share, with results returned through
			// OneKeyShareCallback.
			if(shopProduct != null && !StringUtils.isBlank(shopProduct.FName)){
				String title = shopProduct.FName;
				// Uses the first image, or none when the product has no images.
				String img = Util.GetImageUrl(imageList.isEmpty() ? "" : imageList.get(0),Util.dip2px(ShopDetail.this, 300),Util.dip2px(ShopDetail.this, 300));
				Util.share(title, img, ShopDetail.this, new OneKeyShareCallback(), id, getApp().user.UId);
			}else{
				Toast.makeText(ShopDetail.this, "商品信息努力加载中...", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 添加购物车的方法
	 */
	private void addShopCar(){
		// Writes an already confirmed shopCarProduct straight to the local cart and then clears
		// it; otherwise the popup opens so the user can pick values and a quantity.
		if(shopCarProduct != null && StringUtils.isNotBlank(shopCarProduct.getUserId())
				&& StringUtils.isNotBlank(shopCarProduct.getListId())){
			addLocalSql(shopCarProduct.getNum());
			shopCarProduct = null;
		}else{
			attributePopWindow();
		}
	}
	
	/**
	 * 添加数据到本地
	 */
	private void addLocalSql(String num){
		// The animation starts before the insert and shows num as "+n". Its second step re-reads
		// the badge from the database when it ends, after this method has committed.
		initAnimation(num);
		ShopcarDAO shopcarDAO = new ShopcarDAO(ShopDetail.this);
		SQLiteDatabase db = shopcarDAO.getDbHelper().getWritableDatabase();
		// Both inserts share one transaction. setTransactionSuccessful is reached only when
		// addproduct and addshop both succeed, so a failure in addshop also rolls back addproduct
		// when endTransaction runs in the finally block.
		db.beginTransaction();
		try {
			shopcarDAO.addproduct(shopCarProduct, db);
			shopcarDAO.addshop(shopCarProduct, db);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("插入本地数据库出错！");
		} finally{
			db.endTransaction();
			db.close();
		}
	}
	
	private PopupWindow pop;
	private NetImageView shop_name_img;
	private ImageView shop_cacel_iv;
	private LinearLayout content_ll_attribute;
	private TextView shop_money_tv;
	private TextView shop_num_tv;
	private TextView shop_type_top_tv;
	private TextView shop_product_num;
	private ShopProduct shopProduct;
	private MyScrollView refreshScrollview_shop;
	private LinearLayout bottomlayout_shopdetail;
	private String Price;
	private String attributeId;
	private BaseApplication myApp;
	/***
	 * 创建自定义pop
	 */
	private void attributePopWindow() {
		View popupview = View.inflate(ShopDetail.this, R.layout.activity_attribute_pop, null);//自定义布局popupview
		shop_name_img = (NetImageView) popupview.findViewById(R.id.shop_name_img);//图标
		shop_cacel_iv = (ImageView) popupview.findViewById(R.id.shop_cacel_iv);//取消按钮
		shop_cacel_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (pop.isShowing()) {
					pop.dismiss();
				}
			}
		});
		shop_commit_bottom_btn = (Button) popupview.findViewById(R.id.shop_commit_bottom_btn);//确定按钮
		shop_commit_bottom_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String attributeContent = shop_type_top_tv.getText().toString();
				String json = shopProduct.AttributeSelectJson;
				// Three cases: a full selection matching a combination, no selection on a product
				// whose AttributeSelectJson is the text "null", and anything else, which only shows
				// a toast.
				if(!attributeContent.equals("请选择分类") && !json.equals("null") && attributeId != null){
					// Strips the "已选：" prefix that tipTypeContent writes, leaving the comma-joined
					// values, so "已选：红,XL" becomes "红,XL". Price and attributeId come from the
					// same tipTypeContent call.
					attributeContent = StringUtils.substringAfter(attributeContent, "已选：");
					shopCarProduct = new ShopCarProduct();
					shopCarProduct.setListId(id);
					shopCarProduct.setId(attributeId);
					shopCarProduct.setfMemId(shopProduct.FMemId);
					shopCarProduct.setValue(attributeContent);
					shopCarProduct.setNum(shop_product_num.getText().toString());
					shopCarProduct.setPrice(Price);
					shopCarProduct.setUrl(imageList.isEmpty() ? "" : imageList.get(0));
					shopCarProduct.setfName(shopProduct.FName);
					shopCarProduct.setfShopName(shopProduct.FShopName);
					shopCarProduct.setUserId(String.valueOf(getApp().user.UId));
					
					// A buy goes to the order page as a single-item payMap; a cart add dismisses
					// the popup, writes the item locally and starts the animation.
					if(buyFlag && shopCarProduct != null && StringUtils.isNotBlank(shopCarProduct.getUserId())
							&& StringUtils.isNotBlank(shopCarProduct.getListId())){
						payMap = new HashMap<String, List<ShopCarProduct>>();
						List<ShopCarProduct> list = new ArrayList<ShopCarProduct>();
						list.add(shopCarProduct);
						payMap.put(shopCarProduct.getfMemId(), list);
						getApp().payMapApp=payMap;
						if(pop.isShowing()){
							pop.dismiss();
						}
						Intent intent = new Intent(ShopDetail.this, ShopOrderView.class);
						intent.putExtra("OrderType", "2");
						startActivity(intent);
						buyFlag = false;
						shopCarProduct = null;
					}else if(shopCarProduct != null && StringUtils.isNotBlank(shopCarProduct.getUserId())
							&& StringUtils.isNotBlank(shopCarProduct.getListId())){
						if(pop.isShowing()){
							pop.dismiss();
						}
						addLocalSql(shopCarProduct.getNum());
						shopCarProduct = null;
					}
				}else if(attributeContent.equals("请选择分类") && json.equals("null")){
					shopCarProduct = new ShopCarProduct();
					shopCarProduct.setListId(id);
					shopCarProduct.setId("0");
					shopCarProduct.setfMemId(shopProduct.FMemId);
					shopCarProduct.setValue("无分类");
					shopCarProduct.setNum(shop_product_num.getText().toString());
					// With no combinations the price is taken from FPrice after the "￥" sign, so
					// "￥99.00" becomes "99.00", and the item id is "0".
					shopCarProduct.setPrice(StringUtils.substringAfter(shopProduct.FPrice, "￥"));
					shopCarProduct.setUrl(imageList.isEmpty() ? "" : imageList.get(0));
					shopCarProduct.setfName(shopProduct.FName);
					shopCarProduct.setfShopName(shopProduct.FShopName);
					shopCarProduct.setUserId(String.valueOf(getApp().user.UId));
					
					if(buyFlag && shopCarProduct != null && StringUtils.isNotBlank(shopCarProduct.getUserId())
							&& StringUtils.isNotBlank(shopCarProduct.getListId())){
						payMap = new HashMap<String, List<ShopCarProduct>>();
						List<ShopCarProduct> list = new ArrayList<ShopCarProduct>();
						list.add(shopCarProduct);
						payMap.put(shopCarProduct.getfMemId(), list);
						getApp().payMapApp=payMap;
						if(pop.isShowing()){
							pop.dismiss();
						}
						Intent intent = new Intent(ShopDetail.this, ShopOrderView.class);
						intent.putExtra("OrderType", "2");
						startActivity(intent);
						buyFlag = false;
						shopCarProduct = null;
					}else if(shopCarProduct != null && StringUtils.isNotBlank(shopCarProduct.getUserId())
							&& StringUtils.isNotBlank(shopCarProduct.getListId())){
						if(pop.isShowing()){
							pop.dismiss();
						}
						addLocalSql(shopCarProduct.getNum());
						shopCarProduct = null;
					}
				}else{
					Toast.makeText(getApplicationContext(), "请选择分类", Toast.LENGTH_SHORT).show();
				}
			}
		});
		shop_money_tv = (TextView) popupview.findViewById(R.id.shop_money_tv);//价格
		shop_num_tv = (TextView) popupview.findViewById(R.id.shop_num_tv);
		shop_type_top_tv = (TextView) popupview.findViewById(R.id.shop_type_top_tv);//已选
		content_ll_attribute = (LinearLayout) popupview.findViewById(R.id.content_ll_attribute);
		//适配不同分率情况下的popupwindow的高度
		int height=myApp.heightDisplay;
		if(height!=0){
			// The popup is full width; its height is computed in pixels from the stored display
			// height.
			pop = new PopupWindow(popupview, LayoutParams.FILL_PARENT,(int)(height*0.7));//宽度：全屏 高度：屏幕高度的70%
		}else{
			pop = new PopupWindow(popupview, LayoutParams.FILL_PARENT,590);//宽度：全屏 高度：590
		}
		initAttributeData();
		pop.setFocusable(true);
		Drawable dw = ShopDetail.this.getResources().getDrawable(R.color.white_dark);
		pop.setBackgroundDrawable(dw);//设置背景色
		pop.setAnimationStyle(R.style.popupAnimation);
		// 在底部显示
		pop.showAtLocation(shopdetail_rl_wai, Gravity.BOTTOM, 0, 0);
		// Any dismissal, including one from a confirm, clears buyFlag and the current selection.
		// The next popup is rebuilt from scratch, so no stale selection carries over.
		pop.setOnDismissListener(new OnDismissListener(){
			@Override
			public void onDismiss() {
				buyFlag = false;
				oncheckedMap.clear();
				oncheckedList.clear();
				
			}
		});
		
	}
	
	@SuppressLint("ResourceAsColor")
	private void initAttributeData(){
		// Reads the first image, or none when the product has no images.
		shop_name_img.setImageUrl(Util.GetImageUrl(imageList.isEmpty() ? "" : imageList.get(0),Util.dip2px(ShopDetail.this, 69),Util.dip2px(ShopDetail.this, 69)),Config.PATH, null);
		shop_name_img.setScaleType(ScaleType.FIT_XY);
		shop_money_tv.setText(shopProduct.FPrice);
		shop_num_tv.setText("库存"+shopProduct.FInventoryNum);
		// Stock starts at the product's total inventory until a full combination supplies its own.
		stock=shopProduct.FInventoryNum;
		if(!Util.isEmpty(shopProduct.Attribute)){
			try {
				String attributeJson=shopProduct.Attribute;//获得属性的json
				JSONArray array=new JSONArray(attributeJson);
				if(array!=null && array.length()>0){
					// The number of groups; a selection is complete when oncheckedMap reaches this
					// size.
					typeCount=array.length();//typeCount:数组长度
					// tvMap is replaced here by a HashMap, so the rows are visited in no
					// particular order by the availability methods.
					tvMap = new HashMap<String, List<TextViewIndex>>();
					for (int i = 0; i < array.length(); i++) {
						List<TextViewIndex> tvList = new ArrayList<TextViewIndex>();
						if(i>0){//第一个不用添加线条
							//添加线条
							TextView divide=new TextView(this);
							LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,1);//线条高度为1
							lp.setMargins(1, 13, 1, 13);
							divide.setLayoutParams(lp);
							divide.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
							content_ll_attribute.addView(divide);
						}
						//添加属性名称
						LayoutParams lpAtrr=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
						lpAtrr.setMargins(13, 9, 13, 9);
						String AttributeName=array.optJSONObject(i).optString("AttributeName");
						TextView attributeNameView=new TextView(this);//对应属性名称(比如：颜色、尺寸)
						attributeNameView.setLayoutParams(lpAtrr);
						attributeNameView.setTextColor(getResources().getColor(android.R.color.background_dark));//颜色：黑色
						attributeNameView.setTextSize(17);//字体大小
						attributeNameView.setText(AttributeName+"");
						content_ll_attribute.addView(attributeNameView);
						
						//添加属性值
						String AttributeValue=array.optJSONObject(i).optString("AttributeValue");
						JSONArray array1=new JSONArray(AttributeValue);//获得一项属性的所有值的json
						LinearLayout ll=new LinearLayout(this);
						ll.setOrientation(LinearLayout.HORIZONTAL);//水平放置
						if(array1!=null && array1.length()>0){
							for (int j = 0; j < array1.length(); j++) {
								String Value=array1.optJSONObject(j).optString("Value");
								TextView valueView=new TextView(this);
								LayoutParams lp1=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
								lp1.setMargins(13, 9, 13, 9);//属性值之间间隔大小：13
								valueView.setGravity(Gravity.CENTER);//位置居中显示
								valueView.setLayoutParams(lp1);
								valueView.setTextColor(getResources().getColor(android.R.color.background_dark));//属性值颜色：黑色
								valueView.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_attr_no_selected));//属性值背景：默认背景
								valueView.setPadding(15, 6, 15, 6);
								valueView.setTextSize(15);
								valueView.setText(Value);
								valueView.setSingleLine();
								valueView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
								ll.addView(valueView);
								final int groupIndex=i;//组定位
								final int itemIndex=j;//元素定位
								TextViewIndex indexView=new TextViewIndex();//创建实例自定义对象
								indexView.index=(i+1)+""+(j+1)+"";//创建View的位置索引
								indexView.first=i+1;
								indexView.second=j+1;
								indexView.textView=valueView;
								tvList.add(indexView);
								valueView.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										// Tapping a value that is already selected deselects it
										// and resets the price, stock and label to the product's
										// defaults. Availability is then recomputed: with two or
										// more still selected, from those; with one left, from a
										// full reset followed by that one; with none, back to the
										// initial state.
										if(oncheckedMap.containsKey((groupIndex+1)+""+(itemIndex+1)+"")){//再次点击已选中的项：取消选中
											shop_type_top_tv.setText("请选择分类");
											shop_money_tv.setText(shopProduct.FPrice);
											shop_num_tv.setText("库存"+shopProduct.FInventoryNum);
											stock=shopProduct.FInventoryNum;
											oncheckedMap.remove((groupIndex+1)+""+(itemIndex+1)+"");//移出已选
											//恢复未选中背景
											valueView.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_attr_no_selected));
											valueView.setPadding(15, 6, 15, 6);
											oncheckedList.remove((groupIndex+1)+""+(itemIndex+1)+"");
											if(oncheckedList.size()>1){//多条数据
												refreshAvailable(oncheckedList);
												if (oncheckedMap!=null && oncheckedMap.size()>0){
													Set<Entry<String, TextViewIndex>> set3=oncheckedMap.entrySet();
													Iterator<Entry<String, TextViewIndex>> iterator3=set3.iterator();
													while(iterator3.hasNext()){
														Entry<String, TextViewIndex> entry=iterator3.next();
														entry.getValue().textView.setTextColor(getResources().getColor(android.R.color.white));//点击后字体颜色变白
														entry.getValue().textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_attr_on_selected));//选中时背景
														entry.getValue().textView.setPadding(15, 6, 15, 6);
													}
												}
											}
											if(oncheckedList.size()==1){//只剩一条数据
												setMapEntryChangeInit(tvMap);
												refreshAvailable(oncheckedList);
												if (oncheckedMap!=null && oncheckedMap.size()>0){
													Set<Entry<String, TextViewIndex>> set3=oncheckedMap.entrySet();
													Iterator<Entry<String, TextViewIndex>> iterator3=set3.iterator();
													while(iterator3.hasNext()){
														Entry<String, TextViewIndex> entry=iterator3.next();
														entry.getValue().textView.setTextColor(getResources().getColor(android.R.color.white));//点击后字体颜色变白
														entry.getValue().textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_attr_on_selected));//选中时背景
														entry.getValue().textView.setPadding(15, 6, 15, 6);
													}
												}
											}
											if(oncheckedList.size()==0){//全部可选
												setMapEntryChangeInit(tvMap);
											}
										}else{//选中新项
											// Clears any earlier pick in the same group first, so
											// oncheckedMap holds at most one value per group.
											onlyOneofMap(groupIndex+1);//取消同组中已选的项
											TextViewIndex index=new TextViewIndex();
											index.first=groupIndex+1;
											index.second=itemIndex+1;
											index.textView=valueView;
											oncheckedMap.put((groupIndex+1)+""+(itemIndex+1)+"", index);//put放入数据
											oncheckedList.add((groupIndex+1)+""+(itemIndex+1)+"");
											final int group = groupIndex+1;
											final int item = itemIndex+1;
											// Availability is recomputed before the selected
											// buttons are repainted, because refreshAvailable
											// resets the background of every value it enables.
											refreshAvailable(oncheckedList);
											if (oncheckedMap!=null && oncheckedMap.size()>0){
												Set<Entry<String, TextViewIndex>> set3=oncheckedMap.entrySet();
												Iterator<Entry<String, TextViewIndex>> iterator3=set3.iterator();
												while(iterator3.hasNext()){
													Entry<String, TextViewIndex> entry=iterator3.next();
													entry.getValue().textView.setTextColor(getResources().getColor(android.R.color.white));//点击后字体颜色变白
													entry.getValue().textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_attr_on_selected));//选中时背景
													entry.getValue().textView.setPadding(15, 6, 15, 6);
												}
											}
													
											// Only a full selection, one value per group, looks up
											// the combination's price and stock; a partial one
											// shows the prompt and the default price.
											if(oncheckedMap.size()==typeCount){
												tipTypeContent(oncheckedMap);
											}else{
												shop_type_top_tv.setText("请选择分类");
												shop_money_tv.setText(shopProduct.FPrice);
												shop_num_tv.setText("库存"+shopProduct.FInventoryNum);
								 				stock=shopProduct.FInventoryNum;
											}	
										}
									}
								});
							}
							// Rows are keyed by group index followed by "1", so group 0 is "01"
							// and group 1 is "11"; a group with no values gets no entry.
							tvMap.put(i+"1", tvList);
						}
						content_ll_attribute.addView(ll);//添加属性对应的可选项的布局
					}
					//添加线条
					TextView divide=new TextView(this);
					LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,1);//线条高度为1
					lp.setMargins(1, 13, 1, 13);
					divide.setLayoutParams(lp);
					divide.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
					content_ll_attribute.addView(divide);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		//添加商品数量对应布局
		shopNum = View.inflate(ShopDetail.this, R.layout.attribute_content_num, null);
		TextView shop_product_num_add = (TextView) shopNum.findViewById(R.id.shop_product_num_add);
		TextView shop_product_num_jian = (TextView) shopNum.findViewById(R.id.shop_product_num_jian);
		shop_product_num = (TextView) shopNum.findViewById(R.id.shop_product_num);//商品数量
		shop_product_num_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				add();
			}
		});
		shop_product_num_jian.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				modif();
			}
		});
		content_ll_attribute.addView(shopNum);
		//添加线条
		TextView divide1=new TextView(this);
		LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT,1);//线条高度为1
		lp1.setMargins(1, 13, 1, 13);
		divide1.setLayoutParams(lp1);
		divide1.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
		content_ll_attribute.addView(divide1);
		
		// Sets the initial state: values that appear in some combination are enabled and the rest
		// are disabled.
		setMapEntryChangeInit(tvMap);
	}
	
	/**
	 * Writes the label from the selected texts in insertion order, such as "已选：红,XL", then looks
	 * for a combination holding every selected key. With keys "12" and "21" and a combination
	 * holding both, the count reaches 1 and then 2, and Price, Stock and Id are read. The break
	 * leaves only the inner loop, so when several combinations match, the values of the last one
	 * remain.
	 */
	protected void tipTypeContent(Map<String, TextViewIndex> oncheckedMap) {
		List<String> typeList=new ArrayList<String>();
		Set<Entry<String, TextViewIndex>> set1=oncheckedMap.entrySet();
		StringBuilder type=new StringBuilder();
		Iterator<Entry<String, TextViewIndex>> iterator=set1.iterator();
		while(iterator.hasNext()){
			Entry<String, TextViewIndex> entry=iterator.next();
			type.append(","+entry.getValue().textView.getText().toString());
			typeList.add(entry.getKey());
		}
		shop_type_top_tv.setText("已选："+type.substring(1));
		// Left null when no combination matches, so the selection cannot be confirmed.
		Price=null;
		attributeId=null;
		
		List<String> tipTvS=new ArrayList<String>();
		try {
			JSONArray array=new JSONArray(shopProduct.AttributeSelectJson);
			for (int i = 0; i < array.length(); i++) {
				String AttributeSelectVlaue=array.optJSONObject(i).optString("AttributeSelectVlaue");
				JSONArray array1=new JSONArray(AttributeSelectVlaue);
				// matches counts the selected keys found in one combination; a match is reached
				// when matches equals the number of selected keys.
				int matches=0;
				for (int j = 0; j < array1.length(); j++) {
					for (int g = 0; g < typeList.size(); g++) {
						if(array1.optJSONObject(j).optString("Sort").equals(typeList.get(g))){
							matches++;
						}
					}
					if(matches==typeList.size()){
						Price=array.optJSONObject(i).optString("Price");
						shop_money_tv.setText("￥"+Price);
						shop_num_tv.setText("库存"+array.optJSONObject(i).optString("Stock"));
						// A blank Stock leaves stock at its earlier value, while the shown text
						// still becomes "库存" with nothing after it.
						if(StringUtils.isNotBlank(array.optJSONObject(i).optString("Stock"))){
							stock=array.optJSONObject(i).optString("Stock");
						}
						attributeId=array.optJSONObject(i).optString("Id");
						break;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * Enables every value, narrows the options once for each selected key through
	 * setMapEntryOkChange, and then repaints the selected buttons as chosen.
	 */
	private void selectPre(Map<String, TextViewIndex> oncheckedMap){
		selectFirst();//全可选
		
		Set<Entry<String, TextViewIndex>> set2=oncheckedMap.entrySet();
		Iterator<Entry<String,TextViewIndex>> iterator2=set2.iterator();
		while(iterator2.hasNext()){
			Map.Entry<String, TextViewIndex> entry=iterator2.next();
			setMapEntryOkChange(entry.getKey(),tvMap);
		}
		
		Set<Entry<String, TextViewIndex>> set3=oncheckedMap.entrySet();
		Iterator<Entry<String,TextViewIndex>> iterator3=set3.iterator();
		while(iterator3.hasNext()){
			Map.Entry<String, TextViewIndex> entry=iterator3.next();
			entry.getValue().textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_attr_on_selected));
			entry.getValue().textView.setPadding(15, 6, 15, 6);
		}
	}

	private PopupWindow popAnim;
	private RelativeLayout shop_car_anim_rl;
	private TextView shop_car_anim_content;
	private static final int POP_ANIM_TIP = 10001;
	/**
	 * Created on the main thread, so the dismissal posted from the timer thread runs on the UI
	 * thread. It clears popAnimTip so a later tip starts anew.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case POP_ANIM_TIP:
				if(popAnimTip != null && popAnimTip.isShowing()){
					popAnimTip.dismiss();
					popAnimTip = null;
				}
				break;
			}
		}
	};
	
	/**
	 * Built by the popup's confirm button and consumed by either the order page or addLocalSql,
	 * after which it is set back to null.
	 */
	private ShopCarProduct shopCarProduct;
	/**
	 * Raised by the buy button; it is cleared by a confirmed order and by any dismissal of the
	 * popup.
	 */
	private boolean buyFlag;
	/**
	 * Maps a shop member id to the items to pay for. It is published through getApp().payMapApp
	 * for ShopOrderView.
	 */
	private Map<String, List<ShopCarProduct>> payMap;
	/**
	 * Kept as text: the product's inventory, or the stock of the fully selected combination. add
	 * compares the quantity against it.
	 */
	private String stock;
	private View shopNum;
	
	/****数量加一****/
	@Override
	public void add() {
		String num=shop_product_num.getText().toString();
		if(StringUtils.isNotBlank(num)){
			try {
				// The limit is a numeric comparison with stock; a stock that is not a number caps
				// nothing.
				if(new Integer(num) >= NumberUtils.toInt(stock, Integer.MAX_VALUE)){
					Toast.makeText(ShopDetail.this, "已达库存上限！", Toast.LENGTH_SHORT).show();
				}else{
					shop_product_num1 = new Integer(num);
					shop_product_num1=shop_product_num1+1;
					shop_product_num.setText(String.valueOf(shop_product_num1));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/***数量减一***/
	@Override
	public void modif() {
		String num=shop_product_num.getText().toString();
		if(StringUtils.isNotBlank(num)){
			try {
				shop_product_num1 = new Integer(num);
				// The quantity never goes below 1: "3" becomes 2, and "1" stays 1.
				if(shop_product_num1!=1){
					shop_product_num1=shop_product_num1-1;
					shop_product_num.setText(String.valueOf(shop_product_num1));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows the "+n" label over its start position and measures the offset to the cart badge, so a
	 * start at (100, 900) and a badge at (40, 1700) give dx -60 and dy 800. The first 700 ms step
	 * grows the label to 1.3 times and nudges it 10 px up and left; its end listener starts the
	 * flight with that offset.
	 */
	private void initAnimation(String num) {
		shop_car_anim_rl.setVisibility(View.VISIBLE);
		shop_car_anim_content.setText("+"+num);
		
		int[] startLocation = new int[2];
		shop_car_anim_rl.getLocationOnScreen(startLocation);
		int startX = startLocation[0];
		int startY = startLocation[1];
		
		int[] endLocation = new int[2];
		shop_car_shopdetail.getLocationOnScreen(endLocation);  
		int endX = endLocation[0];
		int endY = endLocation[1];
		
		// The offset from the animated view to the cart badge on screen, used as the target of the
		// second step.
		int dx=endX-startX;
		int dy=endY-startY;
		
		AnimationSet animationSet=new AnimationSet(true);  
		ScaleAnimation scaleAnim=new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f);
		TranslateAnimation shopAnim=new TranslateAnimation(0, -10, 0, -10);  
		animationSet.addAnimation(scaleAnim);  
		animationSet.addAnimation(shopAnim);
		animationSet.setDuration(700);  
		shop_car_anim_rl.startAnimation(animationSet);
		
		
		animationSet.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				startAnimation(dx,dy);
			}
		});
	}

	/**
	 * After a 500 ms delay, the label fades out, halves in size and moves by dx and dy over 2000
	 * ms with a bouncing curve. fillAfter keeps it at the end position until it is hidden. At the
	 * end the badge is re-read from the database, and a tip popup is shown unless the attribute
	 * popup is open.
	 */
	private void startAnimation(int dx,int dy){
		AnimationSet animationSet=new AnimationSet(true);  
		AlphaAnimation alphaAnim=new AlphaAnimation(1.0F, 0.0F);
		ScaleAnimation scaleAnim=new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f);
		TranslateAnimation translateAnim=new TranslateAnimation(0, dx, 0, dy);  
		animationSet.addAnimation(alphaAnim);
		animationSet.addAnimation(scaleAnim);
		animationSet.addAnimation(translateAnim);
		animationSet.setDuration(2000);
		animationSet.setFillEnabled(true);
		animationSet.setFillAfter(true);
		animationSet.setStartOffset(500);
		//弹跳插值器
		BounceInterpolator bounceInterpolator = new BounceInterpolator();  
		animationSet.setInterpolator(bounceInterpolator);
		shop_car_anim_rl.startAnimation(animationSet);
		animationSet.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				shop_car_anim_rl.setVisibility(View.INVISIBLE);
				getShopCarNum();
				
				
				if(pop == null || !pop.isShowing()){
					View popupview = View.inflate(ShopDetail.this, R.layout.pop_anim_tip, null);//自定义布局popupview
					popupview.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Tapping the tip goes to the cart tab the same way the badge does,
							// and dismisses the tip first.
							if(getApp().user.UId==0){
								UserLogin();
							}else{
								startActivity(new Intent(ShopDetail.this,MainActivity.class)
								.putExtra("INDEX", 3)
								.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
								getApp().shopCarDataFlag=false;
								popAnimTip.dismiss();
								ShopDetail.this.finish();
							}
						}
					});
					popAnimTip = new PopupWindow(popupview, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);//宽高：适应内容
					// 需要设置一下此参数，点击外边可消失
					popAnimTip.setFocusable(true);
					Drawable dw = ShopDetail.this.getResources().getDrawable(android.R.color.transparent);
					popAnimTip.setBackgroundDrawable(dw);//设置背景色
					popAnimTip.setAnimationStyle(R.style.popupAnimation_alpha);
					
					// Lifts the tip above the bottom bar: a bar 120 px tall gives an offset of
					// -163 px below the badge anchor.
					int yoffInPixels=-bottomlayout_shopdetail.getHeight()-43;
					popAnimTip.showAsDropDown(shop_car_shopdetail,3,yoffInPixels);
					// 5秒后自动关闭提示
					new Thread(){
						@Override
						public void run() {
							super.run();
							try {
								Thread.sleep(1000*5);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// When the page has been stopped, no dismissal is sent and the tip
							// stays until it is dismissed another way.
							if(isStarted){
								handler.sendEmptyMessage(POP_ANIM_TIP);
							}
						};
					}.start();
				}
			}
		});
	}
	
	private PopupWindow popAnimTip;
	/**
	 * One value button with its two-character index key and the 1-based group (first) and item
	 * (second) it came from; oncheckedMap keys use the same format.
	 */
	class TextViewIndex{
		TextView textView;
		String index;
		int first;
		int second;
	}
	
	private int shopCarNum=0;
	private TextView type_source_shopdetail;
	private TextView content_shopdetail;
	private TextView title_main_shopdetail;
	private TextView check_express_shopdetail;
	private TextView express_explain_shopdetail;
	private TextView express_bao_shopdetail;
	private LinearLayout express_state_shopdetail;
	private TextView FfreightOnly_shopdetail;
	private TextView FfreightMany_shopdetail;
	private TextView IfMerge_shopdetail;
	
	//根据索引对应textview关系判断
	private List<String> onNotvMap = new ArrayList<String>();//不可选项索引的缓存
	private Map<String, List<TextViewIndex>> tvMap = new LinkedHashMap<String, List<TextViewIndex>>();//属性组对应的可选项控件
	private int typeCount;//属性种类总和
	/**
	 * Selected index to its button, kept in insertion order so the label lists values in the order
	 * they were picked.
	 */
	private Map<String, TextViewIndex> oncheckedMap = new LinkedHashMap<String, TextViewIndex>();
	/**
	 * Same keys as oncheckedMap, as a list passed to refreshAvailable.
	 */
	private List<String> oncheckedList = new ArrayList<String>();
	
	@Override
	protected void onStart() {
		super.onStart();
		isStarted=true;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		isStarted=false;
	}
	
	private List<ArrayList<String>> selectJsonList=new ArrayList<ArrayList<String>>();// 每个可选组合的Sort列表
	private PullToRefreshView pulltorefresh_view;
	private LinearLayout dotLayout;
	private TextView buy_shopdetail;
	
	/**
	 * Forwards share results to handleMessage through UIHandler: 1 for success, 0 for cancel and
	 * -1 for error, with the throwable attached as obj.
	 */
	class OneKeyShareCallback implements PlatformActionListener {
		public void onComplete(Platform platform, int action,HashMap<String, Object> res) {
			// 在这里添加分享操作成功的提示
			UIHandler.sendEmptyMessage(1, ShopDetail.this);
		}

		public void onError(Platform platform, int action, Throwable t) {
			// 在这里添加分享操作出错的提示
			Message msg = new Message();
			msg.what = -1;
			msg.obj = t;
			UIHandler.sendMessage(msg, ShopDetail.this);
		}

		public void onCancel(Platform platform, int action) {
			// 在这里添加分享操作取消的提示
			UIHandler.sendEmptyMessage(0, ShopDetail.this);
		}
	}
	/**
	 * Enables every value button and paints it unselected.
	 */
	private void selectFirst(){
		Set<Entry<String, List<TextViewIndex>>> set1=tvMap.entrySet();
		Iterator<Entry<String, List<TextViewIndex>>> iterator=set1.iterator();
		while(iterator.hasNext()){
			Map.Entry<String, List<TextViewIndex>> entry=iterator.next();
			for (TextViewIndex textViewIndex : entry.getValue()) {
				textViewIndex.textView.setEnabled(true);
				textViewIndex.textView.setTextColor(getResources().getColor(android.R.color.background_dark));
				textViewIndex.textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_attr_no_selected));
				textViewIndex.textView.setPadding(15, 6, 15, 6);
			}
		}
	}
	
	/**
	 * Unselects and removes the first selected entry of the given group and returns true.
	 * Returning right after the removal keeps the iterator from advancing over a modified map,
	 * which would throw ConcurrentModificationException. It returns false when the group has
	 * nothing selected.
	 */
	private boolean onlyOneofMap(int group){
		boolean flag=false;
		Set<Entry<String, TextViewIndex>> set2=oncheckedMap.entrySet();
		Iterator<Entry<String, TextViewIndex>> iterator2=set2.iterator();
		while(iterator2.hasNext()){
			Map.Entry<String, TextViewIndex> entry=iterator2.next();
			if(entry.getValue().first==group){
				flag=true;
				entry.getValue().textView.setTextColor(getResources().getColor(android.R.color.background_dark));
				entry.getValue().textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_attr_no_selected));//恢复未选中背景
				entry.getValue().textView.setPadding(15, 6, 15, 6);
				oncheckedMap.remove(entry.getKey());
				oncheckedList.remove(entry.getKey());
				return flag;
			}else{
				continue;
			}
		}
		return flag;
	}
	//将strIndex对应行中可选的元素恢复为未选中背景
	private void setMapEntryBlackground(String strIndex,Map<String, List<TextViewIndex>> map){
		Set<Entry<String, List<TextViewIndex>>> set1=map.entrySet();
		Iterator<Entry<String, List<TextViewIndex>>> iterator1=set1.iterator();
		while(iterator1.hasNext()){
			Entry<String, List<TextViewIndex>> entry=iterator1.next();
			if(entry.getKey().equals(strIndex)){
				for (int i = 0; i < entry.getValue().size(); i++) {
					if(entry.getValue().get(i).textView.isEnabled()){
						entry.getValue().get(i).textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_attr_no_selected));
						entry.getValue().get(i).textView.setPadding(15, 6, 15, 6);
					}
				}
			}
		}
	}
	
	/**
	 * Disables every value in every row except the row keyed strIndex.
	 */
	private void setMapEntryNoChange(String strIndex,Map<String, List<TextViewIndex>> map){
		Set<Entry<String, List<TextViewIndex>>> set1=map.entrySet();
		Iterator<Entry<String, List<TextViewIndex>>> iterator1=set1.iterator();
		while(iterator1.hasNext()){
			Entry<String, List<TextViewIndex>> entry=iterator1.next();
			if(entry.getKey().equals(strIndex)){
				continue;
			}else{//找非本行，给属性对应值设定不可选
				for (int i = 0; i < entry.getValue().size(); i++) {
					entry.getValue().get(i).textView.setEnabled(false);
					entry.getValue().get(i).textView.setTextColor(getResources().getColor(android.R.color.darker_gray));
					entry.getValue().get(i).textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_attr_nocan_selected));
					entry.getValue().get(i).textView.setPadding(15, 6, 15, 6);
				}
			}
		}
	}
	
	/**
	 * Disables every value whose group number differs from indexFt, leaving the single selected
	 * group untouched so the user can still switch within it; an indexFt of -1 disables all
	 * values.
	 */
	private void setAllNoChange(Map<String, List<TextViewIndex>> map, int indexFt){
		Set<Entry<String, List<TextViewIndex>>> set1=map.entrySet();
		Iterator<Entry<String, List<TextViewIndex>>> iterator1=set1.iterator();
		while(iterator1.hasNext()){
			Entry<String, List<TextViewIndex>> entry=iterator1.next();
			for (int i = 0; i < entry.getValue().size(); i++) {
				if(entry.getValue().get(i).first==indexFt){
					continue;
				}else{
					entry.getValue().get(i).textView.setEnabled(false);
					entry.getValue().get(i).textView.setTextColor(getResources().getColor(android.R.color.darker_gray));
					entry.getValue().get(i).textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_attr_nocan_selected));
					entry.getValue().get(i).textView.setPadding(15, 6, 15, 6);
				}
			}
		}
	}
	
	/**
	 * Disables values outside the exempt group, keeps the combinations holding every selected key,
	 * and re-enables each value found in any of them. With ["12"] selected and combinations
	 * ["12","21"], ["12","22"] and ["13","21"], the enabled set is 12, 21 and 22, so "23" stays
	 * disabled. An empty list matches every combination.
	 */
	private void refreshAvailable(List<String> selecteds){
		int indexFt = -1;
		if(selecteds.size()==1){
			// The group is the key divided by 10, so "23" gives 2; this exemption applies only
			// when exactly one value is selected.
			indexFt = new Integer(selecteds.get(0))/10;
		}
		List<ArrayList<String>> index=new ArrayList<ArrayList<String>>();
		setAllNoChange(tvMap, indexFt);
		for (int i = 0; i < selectJsonList.size(); i++) {
			int num=0;
			for (String str : selecteds) {
				if(selectJsonList.get(i).contains(str)){
					num++;
					continue;
				}else{
					continue;
				}
			}
			// Only combinations that hold every selected value stay available.
			if(num==selecteds.size()){
				index.add(selectJsonList.get(i));
			}
		}
		List<String> tipStrs=new ArrayList<String>();
		for (ArrayList<String> arrayList : index) {
			for (String str : arrayList) {
				if(!tipStrs.contains(str)){
					tipStrs.add(str);
				}
			}
		}
		
		//点亮可选项
		Set<Entry<String, List<TextViewIndex>>> set1=tvMap.entrySet();
		Iterator<Entry<String, List<TextViewIndex>>> iterator1=set1.iterator();
		while(iterator1.hasNext()){
			Entry<String, List<TextViewIndex>> entry=iterator1.next();
			for (int i = 0; i < entry.getValue().size(); i++) {
				if(tipStrs.size()>0){
					for (int j = 0; j < tipStrs.size(); j++) {
						if(entry.getValue().get(i).index.equals(tipStrs.get(j))){//只有调用点亮的可选项给定可选状态
							entry.getValue().get(i).textView.setEnabled(true);//可选
							entry.getValue().get(i).textView.setTextColor(getResources().getColor(android.R.color.background_dark));
							entry.getValue().get(i).textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_attr_no_selected));
							entry.getValue().get(i).textView.setPadding(15, 6, 15, 6);
						}else{
							continue;
						}
					}
				}else{
					continue;
				}
			}
		}
	}
	
	/**
	 * Gathers every Sort from the combinations containing strIndex, enables the matching values
	 * and disables the rest, recording the disabled ones in onNotvMap. The scan of indexTv stops
	 * at the first entry already in onNotvMap. When no combination contains strIndex, every value
	 * except strIndex is disabled.
	 */
	private void setMapEntryOkChange(String strIndex,Map<String, List<TextViewIndex>> map){
		List<String> indexTv = new ArrayList<String>();
		try {
			JSONArray array=new JSONArray(shopProduct.AttributeSelectJson);
			for (int i = 0; i < array.length(); i++) {
				String AttributeSelectVlaue=array.optJSONObject(i).optString("AttributeSelectVlaue");
				JSONArray array1=new JSONArray(AttributeSelectVlaue);
				for (int j = 0; j < array1.length(); j++) {
					if(array1.optJSONObject(j).optString("Sort").equals(strIndex)){//找同Sort对应的Select
						for (int j1 = 0; j1 < array1.length(); j1++) {
							if(!indexTv.contains(array1.optJSONObject(j1).optString("Sort"))){
								indexTv.add(array1.optJSONObject(j1).optString("Sort"));//存取同Sort对应的可选
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Set<Entry<String, List<TextViewIndex>>> set1=map.entrySet();
		Iterator<Entry<String, List<TextViewIndex>>> iterator1=set1.iterator();
		while(iterator1.hasNext()){
			Map.Entry<String, List<TextViewIndex>> entry=iterator1.next();
			for (int i = 0; i < entry.getValue().size(); i++) {
				if(indexTv.size()>0){
					boolean isExist=false;
					for (int j = 0; j < indexTv.size(); j++) {
						// Only entries before the first recorded index can enable a value, so the
						// order of indexTv and earlier calls both affect the result.
						if(onNotvMap.contains(indexTv.get(j))){
							break;
						}
						if(entry.getValue().get(i).index.equals(indexTv.get(j))){//只有调用点亮的可选项给定可选状态
							entry.getValue().get(i).textView.setEnabled(true);//可选
							entry.getValue().get(i).textView.setTextColor(getResources().getColor(android.R.color.background_dark));
							entry.getValue().get(i).textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_attr_no_selected));
							entry.getValue().get(i).textView.setPadding(15, 6, 15, 6);
							isExist=true;
						}
					}			
					if(!isExist){
						entry.getValue().get(i).textView.setEnabled(false);//不可选
						entry.getValue().get(i).textView.setTextColor(getResources().getColor(android.R.color.darker_gray));
						entry.getValue().get(i).textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_attr_nocan_selected));
						entry.getValue().get(i).textView.setPadding(15, 6, 15, 6);
						if (!onNotvMap.contains(entry.getValue().get(i).index)) {
							onNotvMap.add(entry.getValue().get(i).index);//OnNotvMap为不可选时，出现隐藏干扰项时缓存区
						}
					}
				}else{
					if(entry.getValue().get(i).index.equals(strIndex)){
						continue;
					}else{
						entry.getValue().get(i).textView.setEnabled(false);//不可选
						entry.getValue().get(i).textView.setTextColor(getResources().getColor(android.R.color.darker_gray));
						entry.getValue().get(i).textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_attr_nocan_selected));
						entry.getValue().get(i).textView.setPadding(15, 6, 15, 6);
					}
				}
			}
		}
	}
	
	/**
	 * Enables each value whose index appears in any combination and disables the others. When
	 * AttributeSelectJson does not parse as an array, for example "null", indexTv stays empty and
	 * every button keeps its current state, so products without combinations leave all values
	 * enabled.
	 */
	private void setMapEntryChangeInit(Map<String, List<TextViewIndex>> map){
		List<String> indexTv = new ArrayList<String>();
		try {
			JSONArray array=new JSONArray(shopProduct.AttributeSelectJson);
			for (int i = 0; i < array.length(); i++) {
				String AttributeSelectVlaue = array.optJSONObject(i).optString("AttributeSelectVlaue");
				JSONArray array1 = new JSONArray(AttributeSelectVlaue);
				for (int j = 0; j < array1.length(); j++) {
					indexTv.add(array1.optJSONObject(j).optString("Sort"));//存取同Sort对应的可选
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Set<Entry<String, List<TextViewIndex>>> set1=map.entrySet();
		Iterator<Entry<String, List<TextViewIndex>>> iterator1=set1.iterator();
		while(iterator1.hasNext()){
			Map.Entry<String, List<TextViewIndex>> entry=iterator1.next();
			for (int i = 0; i < entry.getValue().size(); i++) {
				if(indexTv.size()>0){
					boolean isExist=false;
					for (int j = 0; j < indexTv.size(); j++) {
						if(entry.getValue().get(i).index.equals(indexTv.get(j))){//只有调用点亮的可选项给定可选状态
							entry.getValue().get(i).textView.setEnabled(true);//可选
							entry.getValue().get(i).textView.setTextColor(getResources().getColor(android.R.color.background_dark));
							isExist=true;
							entry.getValue().get(i).textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_attr_no_selected));
							entry.getValue().get(i).textView.setPadding(15, 6, 15, 6);
							break;
						}
					}			
					if(!isExist){
						entry.getValue().get(i).textView.setEnabled(false);//不可选
						entry.getValue().get(i).textView.setTextColor(getResources().getColor(android.R.color.darker_gray));
						entry.getValue().get(i).textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_attr_nocan_selected));
						entry.getValue().get(i).textView.setPadding(15, 6, 15, 6);
					}
				}else{
					continue;
				}
			}
		}
	}
}
