/*
 * Shows the detail page of one daily-buy item, loaded by the "Id" string extra from the launching
 * intent. getDailyBuy fetches the item in the background, on start and on each pull-to-refresh,
 * and hands the parsed response to initData. initData fills the text views and the single-image
 * gallery with its dot indicator. The item can be liked, shared through ShareSDK, have its
 * quantity stepped, or be bought. Liking and buying need a logged-in user. Share results come back
 * through UIHandler to handleMessage, and buying passes a one-product pay map through
 * BaseApplication.payMapApp to ShopOrderView.
 */
package com.ralnolin.android;

import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;

import com.ralnolin.android.baseactivities.BaseActivity;
import com.ralnolin.android.baseactivities.BaseApplication;
import com.ralnolin.android.baseservice.NetworkService;
import com.ralnolin.android.entities.GoodBuyEntity;
import com.ralnolin.android.entities.ShopCarProduct;
import com.ralnolin.android.interface1.ShopProductNum;
import com.ralnolin.android.myloading.LoadingDialog1;
import com.ralnolin.android.utils.Config;
import com.ralnolin.android.utils.HttpManager;
import com.ralnolin.android.utils.QQService;
import com.ralnolin.android.utils.Util;
import com.ralnolin.android.widgets.AdGallery;
import com.ralnolin.android.widgets.MyScrollView;
import com.ralnolin.android.widgets.NetImageView;
import com.ralnolin.android.widgets.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每日一搜
 */
public class GoodBuyDetail extends BaseActivity implements View.OnClickListener,
		Handler.Callback, ShopProductNum {
	private static final String TAG="GoodBuyDetail";
	private DisplayMetrics dm;
	/**
	 * Screen width and height divided by 1.3, set in onCreate and later converted to dip in
	 * getItemUrl to size the requested gallery image.
	 */
	private float w_screen;
	private float h_screen;
	private boolean isActive;
	// 返回
	private LinearLayout back_goodby_detail;
	// 分享
	private TextView share_goodby_detail;
	// 名称
	private TextView name_goodby_detail;
	// 赞的个数
	private TextView zan_goodby_detail;
	// 领取价格
	private TextView getPrice_goodby_detail;
	/** 打几折 */
	private TextView offPrice_goodby_detail;
	/** 原价 */
	private TextView originalPrice_goodby_detail;
	// 运费
	private TextView feight_goodby_detail;
	// 减商品个数
	private TextView jian_goodby_detail;
	// 商品个数
	private TextView num_goodby_detail;
	// 加商品个数
	private TextView jia_goodby_detail;
	// 备注内容
	private EditText remark_goodby_detail;
	// 购买
	private TextView buy_goodbuy_tv;
	// 商品详情内容
	private TextView content_goodbuy_tv;
	/** 滚动监听的控件* */
	private MyScrollView refreshScrollview_shop;
	// 每于一搜Id
	private String id;
	private BaseApplication myApp;
	// 实体
	private GoodBuyEntity goodBuyEntity;
	private LoadingDialog1 myLoadingDialog1;
	/** 广告图片 */
	private List<String> imageList = new ArrayList<String>();
	private AdGallery gallery;
	private MyImageAdapter mImageAdapter;
	// 点布局
	private LinearLayout dotLayout;
	/**
	 * Last quantity parsed from num_goodby_detail, shared by add and modif.
	 */
	private int num;
	//联系客服
	private TextView qq_service;
	//刷新
	private PullToRefreshView pulltorefresh_view;
	/**
	 * Set by the footer refresh so the next getDailyBuy skips its loading dialog; cleared again in
	 * onPreExecute or after the 1500 ms completion delay.
	 */
	private boolean  footRefsh;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goodbuydetail);
		// Paired with ShareSDK.stopSDK in onDestroy.
		ShareSDK.initSDK(this);
		dm = getResources().getDisplayMetrics();
		// The int pixel count is divided as a double, then cast, e.g. 720 px wide gives 720 / 1.3
		// ≈ 553.85.
		w_screen = (float) (dm.widthPixels / 1.3);
		h_screen = (float) (dm.heightPixels / 1.3);
		// Kept in a field because every refresh listener re-requests the same item with it.
		id = getIntent().getStringExtra("Id");
		myApp = getApp();
		initView();
	}

	/*
	 * 初始化视图
	 */
	private void initView() {
		qq_service=(TextView) findViewById(R.id.qq_service);
		qq_service.setOnClickListener(this);
		//返回
		back_goodby_detail = (LinearLayout) findViewById(R.id.back_goodby_detail);
		back_goodby_detail.setOnClickListener(this);
		
		name_goodby_detail = (TextView) findViewById(R.id.name_goodby_detail);
		// 赞的个数
		zan_goodby_detail = (TextView) findViewById(R.id.zan_goodby_detail);
		zan_goodby_detail.setOnClickListener(this);
		//分享
		share_goodby_detail = (TextView) findViewById(R.id.share_goodby_detail);
		share_goodby_detail.setOnClickListener(this);
		//领取价格
		getPrice_goodby_detail = (TextView) findViewById(R.id.getPrice_goodby_detail);
		// 打几折
		offPrice_goodby_detail = (TextView) findViewById(R.id.offPrice_goodby_detail);
		//原价
		originalPrice_goodby_detail = (TextView) findViewById(R.id.originalPrice_goodby_detail);
		//运费
		feight_goodby_detail = (TextView) findViewById(R.id.feight_goodby_detail);
		// 减商品个数
		jian_goodby_detail = (TextView) findViewById(R.id.jian_goodby_detail);
		jian_goodby_detail.setOnClickListener(this);
		// 商品个数
		num_goodby_detail = (TextView) findViewById(R.id.num_goodby_detail);
		// 加商品个数
		jia_goodby_detail = (TextView) findViewById(R.id.jia_goodby_detail);
		jia_goodby_detail.setOnClickListener(this);
		// 备注内容
		remark_goodby_detail = (EditText) findViewById(R.id.remark_goodby_detail);
		// 购买
		buy_goodbuy_tv = (TextView) findViewById(R.id.buy_goodbuy_tv);
		buy_goodbuy_tv.setOnClickListener(this);
		// 商品详情内容
		content_goodbuy_tv = (TextView) findViewById(R.id.content_goodbuy_tv);
		// 图片轮换
		gallery = (AdGallery) findViewById(R.id.gallery_goodby_detail);
		dotLayout = (LinearLayout) findViewById(R.id.dot_images_goodby_detail);
		mImageAdapter = new MyImageAdapter();
		// The adapter is attached before any data exists; its getItemUrl returns an empty URL
		// until imageList is filled.
		gallery.setAdapter(mImageAdapter);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Guards the modulo below against division by zero before the first successful
				// load.
				if (imageList.size() > 0) {
					// Maps the gallery's very large position onto a real image, e.g. position 7
					// with 3 images selects dot 1.
					setDotImage(position % imageList.size());
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		pulltorefresh_view=(PullToRefreshView) findViewById(R.id.pulltorefresh_view);
		pulltorefresh_view.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// footRefsh is false here, so the reload shows the loading dialog; the header is
				// marked complete after a fixed 1500 ms, whether or not the request has finished.
				getDailyBuy(id);
				pulltorefresh_view.postDelayed(new Runnable() {
					@Override
					public void run() {
						String time=Util.getNowTime();
						pulltorefresh_view.onHeaderRefreshComplete("更新时间："+ time);
					}
				}, 1500);
			}
		});
		pulltorefresh_view.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// Must be set before getDailyBuy, because that call's onPreExecute reads it to
				// decide whether to show the dialog.
				footRefsh=true;
				getDailyBuy(id);
				pulltorefresh_view.postDelayed(new Runnable() {
					@Override
					public void run() {
						pulltorefresh_view.onFooterRefreshComplete();
						footRefsh=false;
					}
				}, 1500);
			}
		});
		// Initial load, run once all views and listeners are bound, since initData writes into
		// those views.
		getDailyBuy(id);
	}
	
	/*
	 * 获取每日一搜详情
	 */
	private void getDailyBuy(final String Id){
		new HttpManager(this).Excute(new AsyncTask<Void, Void, String>() {
			protected void onPreExecute() {
				super.onPreExecute();
				// Footer refreshes load without a dialog and consume the flag here, so a later
				// header refresh shows the dialog again.
				if(!footRefsh){
					myLoadingDialog1 = new LoadingDialog1(GoodBuyDetail.this);
					myLoadingDialog1.show();
				}else{
					footRefsh=false;
				}
				
			};
			protected void onPostExecute(String result) {
				// The null and isShowing check covers footer refreshes, where no new dialog was
				// created and the field may hold an older, already dismissed one.
				if (null != myLoadingDialog1 && myLoadingDialog1.isShowing()) {
					myLoadingDialog1.dismiss();
				}
				if (!Util.isEmpty(result)) {
					try {
						JSONObject o = new JSONObject(result);
						// optInt yields 0 when the key is missing, so a response without
						// ResponseStatus counts as success and depends only on ResponseData being
						// present.
						if (0 == o.optInt("ResponseStatus")) {
							JSONObject data = o.optJSONObject("ResponseData");
							if (null != data) {
								initData(data);
							}
						}else{
							// Any non-zero status shows the server's ResponseMsg and leaves the
							// current views unchanged.
							ShowToast(o.optString("ResponseMsg"));
						}
					} catch (JSONException e) {
						// Malformed JSON is only logged; the screen keeps what it showed before.
						e.printStackTrace();
					}
				}
			};
			@Override
			protected String doInBackground(Void... params) {
				// Runs off the UI thread; an empty result skips all parsing in onPostExecute.
				return NetworkService.getInstance().GetDailyBuy(Id);
			}
		});
	}

	

	/**
	 * 动态向集合中添加POINT图片
	 * 
	 * @param size
	 */
	private void initDotLayout(int size) {
		// Clearing first keeps repeated refreshes from stacking extra dots.
		dotLayout.removeAllViews();
		for (int i = 0; i < size; i++) {
			ImageView dot = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					11, 11);
			lp.leftMargin = Util.dip2px(this, 5);
			dot.setLayoutParams(lp);
			dot.setImageResource(R.drawable.ic_dot_black);
			dotLayout.addView(dot);
		}
		((ImageView) dotLayout.getChildAt(0))
				.setImageResource(R.drawable.ic_dot_red);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		isActive=false;
	}
	@Override
	public void onResume() {
		super.onResume();
		isActive=true;
	}

	/**
	 * 解析JSON
	 * 
	 * @param data
	 */
	protected void initData(JSONObject data) {
		// A new entity replaces the old one on every successful load, so onClick always works with
		// the latest response.
		goodBuyEntity = new GoodBuyEntity();
		goodBuyEntity.Json2Self(data);
		// When the parsed Id is empty, nothing is updated and imageList keeps its previous
		// contents.
		if (!Util.isEmpty(goodBuyEntity.Id)) {
			imageList.clear();
			// Only FPic is added, so the gallery cycles a single image and exactly one dot is
			// drawn.
			imageList.add(goodBuyEntity.FPic);
			initGallery();
			initDotLayout(imageList.size());
			name_goodby_detail.setText(goodBuyEntity.DBB_Title);
			getPrice_goodby_detail.setText("￥"+goodBuyEntity.DBB_GetPrice);
			offPrice_goodby_detail.setText("$"+goodBuyEntity.DBB_OffPrice);
			// ORs the strike-through flag into the existing paint flags so the original price
			// shows crossed out.
			originalPrice_goodby_detail.getPaint().setFlags(originalPrice_goodby_detail.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			originalPrice_goodby_detail.setText("$"+goodBuyEntity.DBB_OriginalPrice);
			feight_goodby_detail.setText("$"+goodBuyEntity.DBB_Feight);
			content_goodbuy_tv.setText(goodBuyEntity.DBB_PhoneContent);
			zan_goodby_detail.setText(goodBuyEntity.ZanNum);
		}
	}

	/** 刷新图片 */
	private void initGallery() {
		// Forces the gallery to call getView again so it picks up the new imageList.
		mImageAdapter.notifyDataSetChanged();
	}

	/*** 图片轮换适配器 */
	public class MyImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reports an effectively endless count so the gallery can keep scrolling; every
			// position is folded back onto imageList by modulo.
			return Integer.MAX_VALUE;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Returns an empty string while imageList is empty, otherwise the image URL built for the
		 * screen-derived size converted to dip.
		 */
		public String getItemUrl(int position) {
			String url_s = "";
			if (imageList.size() > 0) {
				String url = imageList.get(position % imageList.size());
				url_s = Util.GetImageUrl(url,Util.px2dip(GoodBuyDetail.this, w_screen), Util.px2dip(GoodBuyDetail.this, h_screen));
			}
			return url_s;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = View.inflate(GoodBuyDetail.this,R.layout.activity_shop_img_item, null);
			NetImageView img_netiv = (NetImageView) v
					.findViewById(R.id.img_netiv);
			img_netiv.setImageUrl(getItemUrl(position), Config.PATH, null);
			return v;
		}

	}

	/**
	 * 改变点布局选中的position
	 * 
	 * @param position
	 */
	protected void setDotImage(int position) {
		for (int i = 0; i < dotLayout.getChildCount(); i++) {
			// The modulo lets a caller pass any position, e.g. 5 with 2 dots highlights dot 1.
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
	}
	// 处理分享回调
	@Override
	public boolean handleMessage(Message msg) {
		// The codes 1, 0 and -1 are the ones OneKeyShareCallback sends for complete, cancel and
		// error.
		switch (msg.what) {
		case 1: {
			// 成功
			Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
		}
			break;
		case 0: {
			// 取消
			Toast.makeText(this, "取消分享", Toast.LENGTH_SHORT).show();
		}
			break;
		case -1: {
			// 失败
			Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
		}
			break;
		}
		return false;
	}

	class OneKeyShareCallback implements PlatformActionListener {
		@Override
		public void onCancel(Platform platform, int action) {
			// Hands a bare message to UIHandler with this activity as the Handler.Callback, so the
			// toast comes from handleMessage.
			UIHandler.sendEmptyMessage(0, GoodBuyDetail.this);
		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			UIHandler.sendEmptyMessage(1, GoodBuyDetail.this);
		}

		@Override
		public void onError(Platform platform, int action, Throwable t) {
			Message msg = new Message();
			msg.what = -1;
			// The throwable is attached, but handleMessage reads only what.
			msg.obj = t;
			UIHandler.sendMessage(msg, GoodBuyDetail.this);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qq_service:
			QQService.getQQService(this,this);
			break;
		case R.id.back_goodby_detail:
			finish();
			break;
		case R.id.zan_goodby_detail:
			// A UId of 0 means no user is logged in, so the login flow is started instead of
			// liking.
			if(BaseApplication.user.UId==0){
				UserLogin();
			}else{
				if(goodBuyEntity!=null){
					if(!StringUtils.isBlank(goodBuyEntity.Id)){
						addzan(goodBuyEntity.Id,BaseApplication.user.UId+"");
					}
				}
			}
			break;
		case R.id.share_goodby_detail:
			if(goodBuyEntity!=null){
				if(!StringUtils.isBlank(goodBuyEntity.Id)){
					// Shares the title and the first gallery image, requested at 300 by 300 dip
					// converted to pixels.
					Util.shareNoRecommend(goodBuyEntity.DBB_Title, Util.GetImageUrl(imageList.get(0), Util.dip2px(this, 300),Util.dip2px(this, 300)),this, new OneKeyShareCallback());
				}
			}
			break;
		case R.id.jian_goodby_detail:
			modif();
			break;
		case R.id.jia_goodby_detail:
			add();
			break;
		case R.id.buy_goodbuy_tv:
			if(BaseApplication.user.UId==0){
				UserLogin();
			}else{
				if (goodBuyEntity != null && !Util.isEmpty(goodBuyEntity.Id)) {
					// 跳转到订单详情
					ShopCarProduct shopCarProduct = new ShopCarProduct();
					shopCarProduct.setfMemId(goodBuyEntity.ShopId);
					shopCarProduct.setListId(goodBuyEntity.Id);
					shopCarProduct.setfName(goodBuyEntity.DBB_Title);
					shopCarProduct.setfShopName(goodBuyEntity.ShopName);
					shopCarProduct.setUrl(goodBuyEntity.FPic);
					shopCarProduct.setPrice(goodBuyEntity.DBB_GetPrice);
					// A blank quantity field falls back to "1".
					String numText=num_goodby_detail.getText().toString();
					if(StringUtils.isBlank(numText)){
						shopCarProduct.setNum("1");
					}else{
						shopCarProduct.setNum(numText);
					}
					shopCarProduct.setId("0");
					String reMarkStr = remark_goodby_detail.getText().toString();
					if(StringUtils.isBlank(reMarkStr)){
						shopCarProduct.setValue("无备注信息");
					}else{
						shopCarProduct.setValue(reMarkStr);
					}
					// One-entry map keyed by the item's ShopId holding just this product; it is
					// handed over in the static BaseApplication.payMapApp rather than in the
					// intent.
					Map<String, List<ShopCarProduct>> payMap = new HashMap<String, List<ShopCarProduct>>();
					List<ShopCarProduct> list = new ArrayList<ShopCarProduct>();
					list.add(shopCarProduct);
					payMap.put(goodBuyEntity.ShopId, list);
					BaseApplication.payMapApp=payMap;
					Intent intent = new Intent(GoodBuyDetail.this,ShopOrderView.class);
					// OrderType "6" is passed as a string extra alongside the pay map.
					intent.putExtra("OrderType", "6");
					startActivity(intent);
				}
			}
			break;

		default:
			break;
		}
		
	}

	@Override
	public void add() {
		String textNum = num_goodby_detail.getText().toString();
		// A blank field is left alone; non-numeric text throws inside the try and is only logged.
		if(StringUtils.isNotBlank(textNum)){
			try {
				num = new Integer(textNum);
				num++;
				num_goodby_detail.setText(num + "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void modif() {
		String textNum = num_goodby_detail.getText().toString();
		if(StringUtils.isNotBlank(textNum)){
			try {
				num = new Integer(textNum);
				// A quantity of 1 is not decremented, so stepping down from 1 leaves the text
				// unchanged.
				if(num!=1){
					num--;
					num_goodby_detail.setText(num + "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void addzan(final String DailyId,final String UserId){
		new HttpManager(this).Excute(new AsyncTask<Void, Void, String>() {
			protected void onPreExecute() {
				// Unlike getDailyBuy, always shows a dialog, with its own message, while the like
				// is submitted.
				myLoadingDialog1 = new LoadingDialog1(GoodBuyDetail.this,"提交数据...");
				myLoadingDialog1.show();
				super.onPreExecute();
			}

			protected void onPostExecute(String result) {
				if (null != myLoadingDialog1 && myLoadingDialog1.isShowing()) {
					myLoadingDialog1.dismiss();
				}
				if (!Util.isEmpty(result)) {
					try {
						JSONObject o = new JSONObject(result);
						if (0 == o.optInt("ResponseStatus")) {
							// On success ResponseData is shown as the new like count text.
							zan_goodby_detail.setText(o.optString("ResponseData")+"");
						} else {
							ShowToast(o.optString("ResponseMsg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};

			@Override
			protected String doInBackground(Void... params) {
				return NetworkService.getInstance().Addzan(
						DailyId, UserId);
			}
		});
	}
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
	};
}
