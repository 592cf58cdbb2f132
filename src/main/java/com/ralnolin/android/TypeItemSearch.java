/*
 * Shows the products of one category, whose id and name come from the launching Intent, in a grid
 * that loads page by page and can be re-sorted from a row of header tabs. The first load, a
 * pull-down, a pull-up and a quick downward scroll each set pageNum and call GetData, which runs
 * the request as an AsyncTask through HttpManager. A non-empty result goes to initData, which
 * replaces or extends saleList and posts SALE_DATA_CHANGE to the handler. The handler then
 * refreshes the adapter and later clears loadflag. pageNum, SortState, loadflag and footRefsh are
 * shared between the listeners and the request callbacks.
 */
package com.ralnolin.android;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnolin.android.baseactivities.BaseActivity;
import com.ralnolin.android.baseservice.NetworkService;
import com.ralnolin.android.entities.ShopProduct;
import com.ralnolin.android.interface1.ScrollViewListener;
import com.ralnolin.android.myloading.LoadingDialog1;
import com.ralnolin.android.utils.Config;
import com.ralnolin.android.utils.HttpManager;
import com.ralnolin.android.utils.Util;
import com.ralnolin.android.widgets.MyGridView;
import com.ralnolin.android.widgets.MyScrollView;
import com.ralnolin.android.widgets.NetImageView;
import com.ralnolin.android.widgets.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 类功能描述：三级分类商品搜索界面
 *
 */
public class TypeItemSearch extends BaseActivity implements View.OnClickListener,Handler.Callback {

	private static final String TAG = "TypeItemSearch";
	/**
	 * Posted by initData after items were added; the handler then refreshes the grid and schedules
	 * LOAD_FLAG.
	 */
	private static final int SALE_DATA_CHANGE = 10001;//有数据更新
	private static final int LOAD_FLAG = 10003;//用于3秒后重置滚动加载标志
	/**
	 * Last page requested. It starts at 1, is raised before each follow-up request and lowered
	 * again in onPostExecute when that page brought no items. For example, at 3 a scroll asks for
	 * page 4, the reply is empty, and it returns to 3.
	 */
	private int pageNum = 1;
	/** 排序参数：默认 1，销量 21/22，价格 31/32 */
	private String SortState = "1";//默认参数
	
	private MyGridView result_search_ll;//商品展示列表
	private TextView select_moren_item;//默认排序
	private LinearLayout select_xiaoliang_item;//销量
	private TextView select_xiaoliang_tv_item;//销量
	private TextView select_xiaoliang_img_item;
	/** 价格 */
	private LinearLayout select_money_item;
	private TextView select_money_tv_item;
	private TextView select_money_img_item;
	private MySaleAdapter mySaleAdapter;
	private List<ShopProduct> saleList ;
	private DisplayMetrics dm;//屏幕参数
	/**
	 * Set by the scroll listener when it starts a load and cleared by LOAD_FLAG or by an empty
	 * reply, so one scroll gesture cannot fire many page requests.
	 */
	private boolean loadflag;
	private int h_screen;
	/**
	 * Read in getView to choose a divider background by screen width band.
	 */
	private int w_screen;
	private MyScrollView refreshScrollview;
	
	private LinearLayout select_type_item;
	private LinearLayout back_type_item;
	/** 页头三级分类名称 */
	private TextView title_type_item;
	//上拉加载更多下拉刷新更新数据
	private PullToRefreshView pulltorefresh_view;
	//加载等待对话框
	/** loading动画 */
	private LoadingDialog1 myLoadingDialog1;
	/**是否在页脚刷新状态**/
	private boolean footRefsh;
	/**三级分类的Id**/
	private String Id;
	/**
	 * Category name shown in the page title.
	 */
	private String xFName;
	/**
	 * Created on the main thread with no explicit looper, so its messages run on the main thread
	 * where the adapter and views may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SALE_DATA_CHANGE:
				// The adapter reads saleList directly, so this redraw shows the items initData
				// just added.
				mySaleAdapter.notifyDataSetChanged();
				// Scroll-triggered loading stays blocked until LOAD_FLAG arrives 3 seconds after a
				// page is shown. SALE_DATA_CHANGE is sent only when a response carried at least one
				// item; a response without items clears loadflag at once.
				handler.sendEmptyMessageDelayed(LOAD_FLAG, 3000);
				break;
			case LOAD_FLAG:
				loadflag = false;
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.type_item_search);
		dm = getResources().getDisplayMetrics();
		w_screen = dm.widthPixels;
		h_screen = dm.heightPixels;
		// Both extras may be absent. A blank Id leaves the grid empty on open, because the first
		// load and all paging run only when Id is not blank.
		xFName = getIntent().getStringExtra("xFName");
		Id = getIntent().getStringExtra("Id");
		initView();
	}
	
	private void initView() {
		select_type_item = (LinearLayout) this.findViewById(R.id.select_type_item);
		//默认排序
		select_moren_item = (TextView) this.findViewById(R.id.select_moren_item);
		select_moren_item.setOnClickListener(this);
		//销量排序
		select_xiaoliang_item = (LinearLayout) this.findViewById(R.id.select_xiaoliang_item);
		select_xiaoliang_item.setOnClickListener(this);
		select_xiaoliang_tv_item = (TextView) this.findViewById(R.id.select_xiaoliang_tv_item);
		select_xiaoliang_img_item = (TextView) this.findViewById(R.id.select_xiaoliang_img_item);
		select_money_item = (LinearLayout) this.findViewById(R.id.select_money_item);
		select_money_item.setOnClickListener(this);
		select_money_tv_item = (TextView) this.findViewById(R.id.select_money_tv_item);
		select_money_img_item = (TextView) this.findViewById(R.id.select_money_img_item);
		//返回上一级
		back_type_item = (LinearLayout) findViewById(R.id.back_type_item);
		back_type_item.setOnClickListener(this);
		title_type_item = (TextView) findViewById(R.id.title_type_item);
		title_type_item.setText(xFName);
		result_search_ll = (MyGridView) findViewById(R.id.result_search_ll);
		// The list and adapter must exist before the first GetData below, since getCount reads
		// saleList.
		saleList = new ArrayList<ShopProduct>();
		mySaleAdapter = new MySaleAdapter();
		result_search_ll.setAdapter(mySaleAdapter);
		
		pulltorefresh_view = (PullToRefreshView) findViewById(R.id.pulltorefresh_view);
		pulltorefresh_view.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// 下拉时加载下一页数据
				if(StringUtils.isNotBlank(Id)){
					// A pull-down also moves to the next page instead of reloading page 1, so its
					// items are appended.
					pageNum = pageNum +1 ;
					GetData(Id,pageNum+"",SortState);
				}
				// The header is closed after a fixed 1.5 seconds, whether or not the request has
				// finished.
				pulltorefresh_view.postDelayed(new Runnable() {
					@Override
					public void run() {
						String label = Util.getNowTime();
						// 设置更新时间
						pulltorefresh_view.onHeaderRefreshComplete("更新时间：" + label);
					}
				}, 1500);
			}
		});
		pulltorefresh_view.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// 上拉刷新，在这里加载更多数据
				if(StringUtils.isNotBlank(Id)){
					// onPreExecute reads footRefsh, skips the loading dialog and resets the flag.
					footRefsh = true;
					pageNum = pageNum +1 ;
					GetData(Id,pageNum+"",SortState);
				}
				// 停止刷新
				pulltorefresh_view.postDelayed(new Runnable() {

					@Override
					public void run() {
						pulltorefresh_view.onFooterRefreshComplete();
						// Cleared again here in case no request consumed the flag.
						footRefsh = false;
					}
				}, 1500);
			}
		});
		refreshScrollview = ((MyScrollView) findViewById(R.id.refreshScrollview_search));
		refreshScrollview.setScrollViewListener(new ScrollViewListener() {
			@Override
			public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy) {
				// Loads only on a downward move of more than 50 px in one event. For example, oldy
				// 200 and y 260 gives 60, which triggers a load, while a drift from 200 to 230
				// does not. loadflag blocks further loads until the current page has settled.
				if (StringUtils.isNotBlank(Id)&&(!loadflag)&&(y-oldy > 50)) {
					loadflag = true;
					footRefsh = true;
					pageNum = pageNum +1 ;
					GetData(Id,pageNum+"",SortState);
					// Reset right after the call, so later requests show the loading dialog again.
					footRefsh = false;
				}
			}
		});
		// Initial load of page 1 with the default sort.
		if(StringUtils.isNotBlank(Id)){
			pageNum =1;
			GetData(Id,pageNum+"",SortState);
		}
	}
	
	/**
	 * 根据三级分类Id获取该类商品信息
	 * @param LmId
	 * @param PageNum
	 * @param SortState
	 */
	private void GetData(final String LmId,final String PageNum,final String SortState){
		new HttpManager(this).Excute(new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				// Paging from the footer or from scrolling shows no dialog. The flag is consumed
				// here so the next ordinary request shows one.
				if (!footRefsh) {
					myLoadingDialog1 = new LoadingDialog1(TypeItemSearch.this);
					myLoadingDialog1.show();
				}else {
					footRefsh = false;
				}
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {
				// Closes whichever dialog was last shown. The null check covers the case where
				// only footer-style requests have run, so no dialog was ever created.
				if (myLoadingDialog1 != null&&myLoadingDialog1.isShowing()) {
					myLoadingDialog1.dismiss();
				}
				if (!Util.isEmpty(result)) {
					try {
						JSONObject jObject = new JSONObject(result);
						// optInt yields 0 when the key is missing, so a reply without
						// ResponseStatus is handled like status 0.
						int ResponseStatus = jObject.optInt("ResponseStatus");
						if (ResponseStatus==0) {
							JSONArray jData = jObject.optJSONArray("ResponseData");
							// An empty or missing array leaves the list and the adapter untouched.
							if (jData!=null&&jData.length()>0) {
								initData(jData,PageNum);
								return;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// No items came (failed, unparsable, error status or empty page): the counter steps
				// back so this page is asked again, and scrolling may load again.
				if (pageNum > 1 && PageNum.equals(pageNum+"")) {
					pageNum--;
				}
				loadflag = false;
			}

			@Override
			protected String doInBackground(Void... params) {
				// Runs off the main thread and returns the raw JSON text, or nothing on failure,
				// to onPostExecute.
				return NetworkService.getInstance().GetPruductMallList_LM(LmId,PageNum,SortState);
			}
		});
	}
	/**
	 * Each element of the array is turned into a ShopProduct through Json2Self, in array order.
	 */
	private void initData(JSONArray jdata,String PageNum){
		if (jdata!=null&&jdata.length()>0) {
			// The page that was requested decides, not pageNum, which a later load may have moved
			// on. Page 1 replaces the list and adapter, and any other page appends.
			if (PageNum.equals("1")) {
				saleList = new ArrayList<ShopProduct>();
				mySaleAdapter = new MySaleAdapter();
				result_search_ll.setAdapter(mySaleAdapter);
			}
			for (int i = 0; i < jdata.length(); i++) {
				ShopProduct shopProduct = new ShopProduct();
				shopProduct.Json2Self(jdata.optJSONObject(i));
				saleList.add(shopProduct);
			}
			// Sent through the handler so the refresh and the 3-second reset of loadflag happen
			// together.
			handler.sendEmptyMessage(SALE_DATA_CHANGE);
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Returning false tells any Handler that uses this callback that the message was not
		// handled here.
		return false;
	}

	

	@Override
	public void onClick(View v) {
		// Each sort tab first resets all tabs through initBlackgrond, then highlights itself and
		// requests page 1 in its sort order.
		switch (v.getId()) {
		case R.id.select_moren_item:
			initBlackgrond();
			select_moren_item.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));  
			select_moren_item.setTextColor(getResources().getColor(android.R.color.white));
			select_moren_item.setBackgroundResource(R.color.goodbuy_moey);
			SortState = "1";
			search(SortState);
			break;
		case R.id.select_xiaoliang_item:
			initBlackgrond();
			select_xiaoliang_tv_item.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			select_xiaoliang_tv_item.setTextColor(getResources().getColor(android.R.color.white));
			select_xiaoliang_item.setBackgroundResource(R.color.goodbuy_moey);
			// Repeated taps toggle the sort direction. From the default "1", the first tap on
			// sales sets "21" with the xia arrow, the next sets "22" with shang, and the next sets
			// "21" again. initBlackgrond has already reset the arrow to xia, so only the "22" case
			// changes it.
			if (SortState.equals("21") || SortState.equals("22")) {
				if (SortState.equals("21")) {
					select_xiaoliang_img_item.setBackgroundDrawable(getResources().getDrawable(R.drawable.shang));
					SortState = "22";
					search(SortState);
				}else if(SortState.equals("22")){
					select_xiaoliang_img_item.setBackgroundDrawable(getResources().getDrawable(R.drawable.xia));
					SortState = "21";
					search(SortState);
				}
			} else{
				select_xiaoliang_img_item.setBackgroundDrawable(getResources().getDrawable(R.drawable.xia));
				SortState = "21";
				search(SortState);
			}
			
			break;
		case R.id.select_money_item:
			initBlackgrond();
			select_money_tv_item.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			select_money_tv_item.setTextColor(getResources().getColor(android.R.color.white));
			select_money_item.setBackgroundResource(R.color.goodbuy_moey);
			// Same toggle as sales, using 31 and 32 for price.
			if (SortState.equals("31") || SortState.equals("32")) {
				if (SortState.equals("31")) {
					select_money_img_item.setBackgroundDrawable(getResources().getDrawable(R.drawable.shang));
					SortState = "32";
					search(SortState);
				}else if(SortState.equals("32")){
					select_money_img_item.setBackgroundDrawable(getResources().getDrawable(R.drawable.xia));
					SortState = "31";
					search(SortState);
				}
			} else{
				select_money_img_item.setBackgroundDrawable(getResources().getDrawable(R.drawable.xia));
				SortState = "31";
				search(SortState);
			}
			break;
			
	
		case R.id.back_type_item:
			// Closes this screen and returns to the one that opened it.
			finish();
			break;
		default:
			break;
		}
	}
	private void search(String SortState){
		// Every sort change restarts at page 1, so the response replaces the list in initData
		// instead of appending.
		pageNum =1;
		GetData(Id,pageNum+"",SortState);
	}
	
	/**
	 * 初始化页头所有背景颜色
	 */
	private void initBlackgrond(){
		select_moren_item.setBackgroundResource(android.R.color.white);
		select_xiaoliang_item.setBackgroundResource(android.R.color.white);
		select_money_item.setBackgroundResource(android.R.color.white);
		
		select_xiaoliang_img_item.setBackgroundDrawable(getResources().getDrawable(R.drawable.xia));
		select_money_img_item.setBackgroundDrawable(getResources().getDrawable(R.drawable.xia));
		
		select_xiaoliang_tv_item.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		select_xiaoliang_tv_item.setTextColor(getResources().getColor(R.color.goodbuy_title));
		
		select_money_tv_item.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		select_money_tv_item.setTextColor(getResources().getColor(R.color.goodbuy_title));
		
		select_moren_item.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		select_moren_item.setTextColor(getResources().getColor(R.color.goodbuy_title));
	}
	
	/**
	 * Reads saleList through the activity field, so replacing that field in initData changes what
	 * the grid shows once the adapter is notified.
	 */
	class  MySaleAdapter extends BaseAdapter{
		/**
		 * These fields are reassigned on every getView call from the row's ViewCache, so they only
		 * point at the row being bound at that moment.
		 */
		NetImageView pimg = null;
		TextView pname = null;
		TextView pmoneyjwj = null;
		TextView pmoneyzgj = null;
		TextView from = null;
		TextView plocation = null;
		TextView FGoodsClass = null;
		TextView zhekou = null;
		LinearLayout bg_shop_item_xian;
		NetImageView CountryPic = null;
		
		@Override
		public int getCount() {
			return saleList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return saleList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row layout is inflated only when no recycled view is offered. Its child views are
			// found once and kept in a ViewCache attached as the tag.
			if (convertView==null) {
				convertView = View.inflate(TypeItemSearch.this, R.layout.item_product_shop1, null);
				pimg = (NetImageView) convertView.findViewById(R.id.pimg);
				pname = (TextView) convertView.findViewById(R.id.pname);
				pmoneyjwj = (TextView) convertView.findViewById(R.id.pmoneyjwj);
				pmoneyzgj = (TextView) convertView.findViewById(R.id.pmoneyzgj);
				from = (TextView) convertView.findViewById(R.id.from);
				plocation = (TextView) convertView.findViewById(R.id.plocation);
				CountryPic = (NetImageView) convertView.findViewById(R.id.CountryPic);
				bg_shop_item_xian = (LinearLayout) convertView.findViewById(R.id.bg_shop_item_xian);
				ViewCache cache = new ViewCache();
				cache.pimg = pimg;
				cache.pname = pname;
				cache.pmoneyjwj = pmoneyjwj;
				cache.pmoneyzgj = pmoneyzgj;
				cache.from = from;
				cache.plocation = plocation;
				cache.bg_shop_item_xian = bg_shop_item_xian;
				cache.CountryPic = CountryPic;
				convertView.setTag(cache);
			}else {
				ViewCache vc = (ViewCache) convertView.getTag();
				pimg = vc.pimg;
				pname = vc.pname;
				pmoneyjwj = vc.pmoneyjwj;
				pmoneyzgj = vc.pmoneyzgj;
				from = vc.from;
				plocation = vc.plocation;
				CountryPic= vc.CountryPic;
				bg_shop_item_xian= vc.bg_shop_item_xian;
			}
			final ShopProduct shopProduct = saleList.get(position);
			// Screens from 501 to 599 px wide get the 540 divider and those from 600 to 699 px get
			// the 640 one. For example, 540 px gives xian540 and 720 px keeps the layout's own
			// background.
			if (w_screen>500&&w_screen<600) {
				bg_shop_item_xian.setBackgroundResource(R.drawable.bg_shop_item_xian540);
			}
			if (w_screen>=600&&w_screen<700) {
				bg_shop_item_xian.setBackgroundResource(R.drawable.bg_shop_item_xian640);
			}
			// The product image is requested at 130 dp square, and the country icon below at 37
			// dp, each converted to pixels for the current density.
			pimg.setImageUrl(Util.GetImageUrl(shopProduct.FPic,Util.dip2px(TypeItemSearch.this,130),Util.dip2px(TypeItemSearch.this,130)),Config.PATH, null);
			//国家图标
			CountryPic.setImageUrl(Util.GetImageUrl2(shopProduct.CountryPic,Util.dip2px(TypeItemSearch.this,37),Util.dip2px(TypeItemSearch.this,37)),Config.PATH, null);
			pname.setText(shopProduct.FName+"");
			pmoneyjwj.setText("￥"+shopProduct.FPrice);
			pmoneyzgj.setText("￥"+shopProduct.FMartPrice);
			// setFlags replaces all paint flags with anti-aliasing plus strike-through, so the
			// market price shows crossed out.
			pmoneyzgj.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
			from.setText(shopProduct.From+"");
			plocation.setText(shopProduct.FShopName+"");
			// The listener is set again on every bind, so a recycled row opens the product it now
			// shows, passing its Id under "id".
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent sdintent = new Intent(TypeItemSearch.this, ShopDetail.class);
					startActivity(sdintent.putExtra("id",shopProduct.Id));
				}
			});
			return convertView;
		}
	}

	/**
	 * Holder for one row's child views, stored as that row's tag so recycled rows skip
	 * findViewById.
	 */
	private static final class ViewCache{
		public NetImageView pimg = null;
		public TextView pname = null;
		public TextView pmoneyjwj = null;
		public TextView pmoneyzgj = null;
		public TextView from = null;
		public TextView plocation = null;
		public TextView FGoodsClass = null;
		public TextView zhekou = null;
		public NetImageView CountryPic = null;
		public LinearLayout bg_shop_item_xian  = null;
	}

}
