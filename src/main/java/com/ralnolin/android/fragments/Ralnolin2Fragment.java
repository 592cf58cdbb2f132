/*
 * Shows the signed-in user's shopping cart from a local SQLite store, grouped into one block per
 * shop, with checkboxes, a running total, an edit mode and checkout. getData reads the store on a
 * worker thread and reports through the handler, which builds or clears the layout on the
 * handler's thread. If the local read finds nothing, the server cart is fetched once, written into
 * the store, and the read is repeated. The built views are kept in viewMap, and each product row
 * is tagged with its ShopCarProduct. Selection, totals, quantity edits, deletion and checkout all
 * work from those tags.
 */
package com.ralnolin.android.fragments;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnolin.android.DAO.ShopcarDAO;
import com.ralnolin.android.MainActivity;
import com.ralnolin.android.R;
import com.ralnolin.android.ShopDetail;
import com.ralnolin.android.ShopOrderView;
import com.ralnolin.android.baseactivities.BaseApplication;
import com.ralnolin.android.baseservice.NetworkService;
import com.ralnolin.android.entities.ShopCarProduct;
import com.ralnolin.android.myloading.LoadingDialog1;
import com.ralnolin.android.utils.Config;
import com.ralnolin.android.utils.HttpManager;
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

public class Ralnolin2Fragment extends Fragment implements OnClickListener{
	
	protected static final String TAG = "Jwgou2Fragment";
	private View view;
	private RelativeLayout bottom_shopcar;
	private LinearLayout back_shopcar;
	private TextView edit_shopcar;
	private TextView edit_commit_shopcar;
	private LinearLayout content_ll_shopcar;
	private CheckBox check_all_shopcar;
	private TextView count_shopcar;
	private TextView payoff_shopcar;
	private TextView del_shopcar;
	/**
	 * Products whose quantity was changed in edit mode; rebuilt empty by editShow, written by
	 * editSave, and cleared once the write succeeds.
	 */
	private List<ShopCarProduct> editList;
	/**
	 * Cart rows keyed by shop, as returned by the DAO; written on the worker thread in getData and
	 * read by the handler when LOC_DATA_INIT arrives.
	 */
	private Map<String, List<ShopCarProduct>> map;
	private ShopcarDAO shopcarDAO;
	/**
	 * Checked products gathered by delProduct for deletion; cleared after a successful delete.
	 */
	private List<ShopCarProduct> delList;
	/**
	 * Message codes posted to handler; each OK or data code leads either to a reload through
	 * getData or to a layout being built.
	 */
	private static final int EDIT_NUM_LIST_OK = 0;
	private static final int EDIT_NUM_LIST_ERR = 1;
	private static final int DEL_NUM_LIST_OK = 2;
	private static final int DEL_NUM_LIST_ERR = 3;
	private static final int DOWNLOAD_SERVICE_OK = 10;
	private static final int LOC_DATA_INIT = 11;
	private static final int LOC_DATA_NO = 12;
	private LayoutInflater mInflater;
	/**
	 * Per-shop checkout lists built by payoffProduct; the finished map is handed to
	 * BaseApplication.payMapApp.
	 */
	private List<ShopCarProduct> payList;
	private Map<String, List<ShopCarProduct>> payMap;
	/**
	 * Each shop title view mapped to its product row views, in the order they were added; rebuilt
	 * by every initLayout and used by all selection, edit, delete and checkout code.
	 */
	private Map<View, List<View>> viewMap;
	private PullToRefreshView pulltorefresh_view;
	private MyScrollView refreshScrollview_shop;
	private LinearLayout edit_shopcar_ll;
	private LoadingDialog1 myLoadingDialog1;
	private BaseApplication myApp;
	/**
	 * True until the first getData finishes; together with the application flag it allows at most
	 * one server fetch in this instance.
	 */
	private boolean isFirst = true;
	private TextView shopCarCountTip;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached so noLocData can read and clear the application-wide shopCarDataFlag.
		myApp = (BaseApplication) getActivity().getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.shopcar, container, false);
		// Kept for inflating shop, row and empty-cart layouts later, after onCreateView has
		// returned.
		mInflater = LayoutInflater.from(getActivity());
		initView(view);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Consumes every touch that reaches the fragment's root view, so touches on empty areas do
		// not fall through to views beneath it.
		view.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The reload is asynchronous, so the resets below take effect first; the rebuilt rows then
		// start unchecked, which matches the zero total and zero count shown.
		getData();
		edit_shopcar.setVisibility(View.VISIBLE);
		edit_commit_shopcar.setVisibility(View.GONE);
		count_shopcar.setVisibility(View.VISIBLE);
		count_shopcar.setText("合计：￥0.0");
		del_shopcar.setVisibility(View.GONE);
		payoff_shopcar.setVisibility(View.VISIBLE);
		payoff_shopcar.setText("结算(0)");
		
		// Unchecking select-all also unchecks every row in the current viewMap through its
		// listener, but only if it was checked before.
		check_all_shopcar.setChecked(false);
	}
	
	private void initView(View v){
		
		// The badge is looked up in the activity's layout, not the fragment's, so the cart count
		// stays visible outside this screen.
		shopCarCountTip = (TextView) getActivity().findViewById(R.id.shopCarCountTip);
		pulltorefresh_view = (PullToRefreshView)v.findViewById(R.id.pulltorefresh_view);
		// A pull on the header shows a new loading dialog and reloads; the LOC_DATA_INIT and
		// LOC_DATA_NO handlers dismiss the dialog.
		pulltorefresh_view.setOnHeaderRefreshListener(new com.ralnolin.android.widgets.PullToRefreshView.OnHeaderRefreshListener() {
			public void onHeaderRefresh(PullToRefreshView view) {
				myLoadingDialog1 = new LoadingDialog1(getActivity());
				myLoadingDialog1.show();
                getData();
                // The header is closed after a fixed 1.5 seconds, whether or not the reload has
                // finished by then.
                pulltorefresh_view.postDelayed(new Runnable() {  
                    public void run() {  
                        String time = Util.getNowTime();
                        pulltorefresh_view.onHeaderRefreshComplete("更新时间：" + time);  
                    }  
                }, 1500); 
            }
        });
		// Pulling up from the footer reloads the same cart; there is no paging, and the footer is
		// closed after 1.5 seconds.
		pulltorefresh_view.setOnFooterRefreshListener(new com.ralnolin.android.widgets.PullToRefreshView.OnFooterRefreshListener(){

			public void onFooterRefresh(PullToRefreshView view) {
				getData();
				pulltorefresh_view.postDelayed(new Runnable() {  
                    public void run() {  
                        pulltorefresh_view.onFooterRefreshComplete();  
                    }  
                }, 1500);  
			}
			
		});
		edit_shopcar_ll = (LinearLayout) v.findViewById(R.id.edit_shopcar_ll);
		bottom_shopcar = (RelativeLayout) v.findViewById(R.id.bottom_shopcar);
		content_ll_shopcar = (LinearLayout)v.findViewById(R.id.content_ll_shopcar);
		back_shopcar = (LinearLayout)v.findViewById(R.id.back_shopcar);
		back_shopcar.setOnClickListener(this);
		edit_shopcar =(TextView) v.findViewById(R.id.edit_shopcar);
		edit_shopcar.setOnClickListener(this);
		edit_commit_shopcar =(TextView)v.findViewById(R.id.edit_commit_shopcar);
		edit_commit_shopcar.setOnClickListener(this);
		
		check_all_shopcar = (CheckBox)v.findViewById(R.id.check_all_shopcar);
		// Select-all cascades to every shop title and every product row; each row's own listener
		// then updates its product's check flag before the total is recomputed.
		check_all_shopcar.setOnCheckedChangeListener(new OnCheckedChangeListener(){

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Before the first layout is built there are no rows to change, so the event is
				// ignored.
				if(viewMap == null || viewMap.size() < 1){
					return;
				}
				
				if (buttonView.isChecked()) {//选中复选框
					Set<Entry<View, List<View>>> set = viewMap.entrySet();
					for (Iterator<Entry<View, List<View>>> it = set.iterator(); it
							.hasNext();) {
						Entry<View, List<View>> entry = it.next();
						((CheckBox) entry.getKey().findViewById(R.id.check_title_shopcar_cb))
								.setChecked(true);
						for (View v : entry.getValue()) {
							((CheckBox) v.findViewById(R.id.check_item_shopcar_cb))
									.setChecked(true);
						}
					}
					// 计算订单
					getAllChecked();
				} else {// 取消选中
					Set<Entry<View, List<View>>> set = viewMap.entrySet();
					for (Iterator<Entry<View, List<View>>> it = set.iterator(); it
							.hasNext();) {
						Entry<View, List<View>> entry = it.next();
						((CheckBox) entry.getKey().findViewById(R.id.check_title_shopcar_cb))
								.setChecked(false);
						for (View v : entry.getValue()) {
							((CheckBox) v.findViewById(R.id.check_item_shopcar_cb))
									.setChecked(false);
						}
					}
					
					getAllChecked();
				}
			}});
		// The click listener only reaches the default branch of onClick; select-all is handled
		// entirely by the checked-change listener above.
		check_all_shopcar.setOnClickListener(this);
		payoff_shopcar = (TextView)v.findViewById(R.id.payoff_shopcar);
		payoff_shopcar.setOnClickListener(this);
		del_shopcar = (TextView)v.findViewById(R.id.del_shopcar);
		del_shopcar.setOnClickListener(this);
		count_shopcar = (TextView)v.findViewById(R.id.count_shopcar);
		count_shopcar.setOnClickListener(this);
		
	}
	/**
	 * Loads the cart on a new worker thread and reports the result to handler: LOC_DATA_INIT when
	 * rows are found, otherwise through noLocData. Each call replaces map and shopcarDAO, so
	 * overlapping reloads can finish in any order.
	 */
	private void getData() {
		
		new Thread(){

			@Override
			public void run() {
				super.run();

				// The DAO is given the activity, so this expects the fragment to still be attached
				// when the thread runs.
				shopcarDAO = new ShopcarDAO(getActivity());
				SQLiteDatabase db = null;
				try {
					db = shopcarDAO.getDbHelper().getWritableDatabase();
					map = shopcarDAO.getAllPro(BaseApplication.user.UId+"", db);
					// Only a non-empty map posts LOC_DATA_INIT. A null or empty result is handled
					// like a failed read.
					if(map!=null && map.size()>0){
						handler.sendEmptyMessage(LOC_DATA_INIT);
					}else{
						noLocData();
					}
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
					noLocData();
				} finally {
					if(db != null && db.isOpen()){
						db.close();
					}
					// This runs after noLocData, so noLocData still sees isFirst as true on the
					// first load.
					if(isFirst){
						isFirst = false;
					}
				}
				
			}
			
		}.start();
	}
	/**
	 * The local cart failed to read or is empty. The server copy is fetched at most once: only on
	 * this instance's first load and while the application flag is set. Both flags are then
	 * cleared, so later loads show the empty layout. The return skips LOC_DATA_NO because
	 * getShopCart reports the outcome itself.
	 */
	private void noLocData(){
		if(myApp.shopCarDataFlag && isFirst){
			getShopCart(BaseApplication.user.UId);
			isFirst = false;
			myApp.shopCarDataFlag = false;
			return;
		}
		handler.sendEmptyMessage(LOC_DATA_NO);
	}
	/**
	 * Fetches the user's cart from the server in an async task. A status of 0 with a non-empty
	 * ResponseData array goes to getServiceData; any other status, an empty array or a JSON error
	 * posts LOC_DATA_NO.
	 */
	private void getShopCart(final int UserId) {
		HttpManager manager = new HttpManager(getActivity());
		manager.Excute(new AsyncTask<Void, Void, String>() {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected void onPostExecute(String result) {
				// An empty response posts no message, so the loading dialogs are left as they are.
				if(!Util.isEmpty(result)){
					try {
						JSONObject o = new JSONObject(result);
						if(o.optInt("ResponseStatus") == 0){
							JSONArray data = o.optJSONArray("ResponseData");
							if(data == null || data.length() <= 0){
								handler.sendEmptyMessage(LOC_DATA_NO);
							}else{
								getServiceData(data);
							}
						}else{
							handler.sendEmptyMessage(LOC_DATA_NO);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(LOC_DATA_NO);
					}
				}
			}

			@Override
			protected String doInBackground(Void... params) {
				return NetworkService.getInstance().GetShopCart(UserId);
			}

		});
	
	}
	
	/**
	 * Turns each element of the server array into a ShopCarProduct and stores the products and
	 * their shops in one transaction. On success it posts DOWNLOAD_SERVICE_OK, which reloads from
	 * the store; on failure it posts LOC_DATA_NO.
	 */
	private void getServiceData(JSONArray array) {
		if(array == null || array.length() <1){
			return;
		}
		List<ShopCarProduct> list = new ArrayList<ShopCarProduct>();
		ShopCarProduct shopCarProduct = null;
		
		if (array != null && array.length() > 0)
			for (int i = 0; i < array.length(); i++) {
				
				shopCarProduct = new ShopCarProduct();
				// optJSONObject gives null for an element that is not an object; Json2Self then
				// receives that null.
				shopCarProduct.Json2Self(array.optJSONObject(i));
				list.add(shopCarProduct);
			}
		
		if(list != null && list.size() > 0){
			ShopcarDAO shopcarDAO = new ShopcarDAO(getActivity());
			SQLiteDatabase db = shopcarDAO.getDbHelper().getWritableDatabase();
			// Both inserts commit together or not at all; endTransaction in finally rolls back if
			// setTransactionSuccessful was not reached.
			db.beginTransaction();
			try {
				shopcarDAO.addproductByList(list,db);
				shopcarDAO.addshopByList(list,db);
				
				db.setTransactionSuccessful();
				handler.sendEmptyMessage(DOWNLOAD_SERVICE_OK);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(LOC_DATA_NO);
			}  finally{
				db.endTransaction();
				db.close();
			}
		}else{
			handler.sendEmptyMessage(LOC_DATA_NO);
		}
		
	}
	/**
	 * The Handler binds to the looper of the thread that creates the fragment. Every view change
	 * from a background load goes through its messages, never straight from the worker.
	 */
	private Handler handler = new Handler(){
		@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case EDIT_NUM_LIST_OK :
					// Saved quantities are now in the store, so the pending edits are dropped and
					// the cart is reread to refresh the rows and totals.
					editList.clear();;
					getData();
					break;
				case EDIT_NUM_LIST_ERR :
					Toast.makeText(getActivity(), "修改数量失败，请稍后尝试", Toast.LENGTH_SHORT).show();
					break;
				case DEL_NUM_LIST_OK :
					delList.clear();
					getData();
					break;
				case DEL_NUM_LIST_ERR :
					Toast.makeText(getActivity(), "删除商品失败，请稍后尝试", Toast.LENGTH_SHORT).show();
					break;
				// The server data is now stored locally; with isFirst and the application flag
				// cleared, a second empty read shows the empty layout and does not fetch again.
				case DOWNLOAD_SERVICE_OK :
					getData();
					break;
				case LOC_DATA_INIT :
					if(myLoadingDialog1!=null && myLoadingDialog1.isShowing()){
						myLoadingDialog1.dismiss();
					}
					// Also closes the loading dialog the main activity may be showing for this
					// tab.
					if(((MainActivity)getActivity()).loadingDialog1!=null && ((MainActivity)getActivity()).loadingDialog1.isShowing()){
						((MainActivity)getActivity()).loadingDialog1.dismiss();
					}
					initLayout(map);
					
					// getCount reads viewMap, so it must run after initLayout has rebuilt it; the
					// badge shows the total quantity, not the number of distinct rows.
					shopSaleNumChangeTip(getCount());
					
					break;
				case LOC_DATA_NO :
					if(myLoadingDialog1!=null && myLoadingDialog1.isShowing()){
						myLoadingDialog1.dismiss();
					}
					if(((MainActivity)getActivity()).loadingDialog1!=null && ((MainActivity)getActivity()).loadingDialog1.isShowing()){
						((MainActivity)getActivity()).loadingDialog1.dismiss();
					}
					// Replaces any old rows, but viewMap is kept; the edit, delete and checkout
					// actions can still reach those detached views.
					initEmptyLayout();
					shopSaleNumChangeTip(0);
					break;
				}
			}
			
			
		
	};
	/**
	 * Rereads the cart synchronously on the calling thread, replacing map; if the read fails it
	 * shows the empty layout instead.
	 */
	private void getLocData(){
		
		shopcarDAO = new ShopcarDAO(getActivity());
		SQLiteDatabase db = shopcarDAO.getDbHelper().getWritableDatabase();
		try {
			map = null;
			map = shopcarDAO.getAllPro(BaseApplication.user.UId+"", db);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			initEmptyLayout();
		} finally {
			if(db.isOpen()){
				db.close();
			}
		}
	}

	/**
	 * Hides the edit bar and the bottom total bar and fills the content area with the empty-cart
	 * tip, whose button switches the main activity to its first tab.
	 */
	private void initEmptyLayout(){
		edit_shopcar_ll.setVisibility(View.GONE);
		bottom_shopcar.setVisibility(View.GONE);
		
		content_ll_shopcar.removeAllViews();
		View shop_car_def = mInflater.inflate(R.layout.shop_car_noshop_tip, null);
		
		shop_car_def.findViewById(R.id.shop_car_kong_buy).setOnClickListener(
				new OnClickListener() {
					public void onClick(View arg0) {
						((MainActivity) getActivity()).setTab(0);
					}
				});
		
		content_ll_shopcar.addView(shop_car_def);
	}
	/**
	 * Rebuilds the whole cart view from the given map: for each shop, a title row, a list of
	 * product rows split by dividers, a divider, and a subtotal row. It also rebuilds viewMap and
	 * tags each product row with its ShopCarProduct, which the listeners and totals read later.
	 */
	protected void initLayout(Map<String, List<ShopCarProduct>> map) {
		edit_shopcar_ll.setVisibility(View.VISIBLE);
		bottom_shopcar.setVisibility(View.VISIBLE);
		// 所有商品
		content_ll_shopcar.removeAllViews();
		viewMap = new HashMap<View, List<View>>();
		// The shop title and fMemId come from the first product, so every list in the map must
		// hold at least one product or get(0) throws.
		Set<Entry<String, List<ShopCarProduct>>> set = map.entrySet();
		for(Iterator<Entry<String, List<ShopCarProduct>>> it = set.iterator(); it.hasNext();){
			Entry<String, List<ShopCarProduct>> entry = it.next();
			final List<ShopCarProduct> list = entry.getValue();
			final List<View> viewList = new ArrayList<View>();
			// 店铺标题
			final View titleView = mInflater.inflate(R.layout.shop_car_item_title, null);
			((TextView)titleView.findViewById(R.id.title_shopcar_tv)).setText(list.get(0).getfShopName());
			((TextView)titleView.findViewById(R.id.fMemId_tv)).setText(list.get(0).getfMemId());
			// fMemId_tv holds the shop key that payoffProduct later reads back as the checkout map
			// key.
			content_ll_shopcar.addView(titleView);
			
			// 选中店铺
			((CheckBox)titleView.findViewById(R.id.check_title_shopcar_cb)).setOnCheckedChangeListener(new OnCheckedChangeListener(){

				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
						// viewMap.get(titleView) works here because the lookup happens at click
						// time, after the loop has put this title in.
						if (buttonView.isChecked()) {
							titleView.setTag(true);
							//下面的商品
							for (View v : viewMap.get(titleView)) {
								((CheckBox) v
										.findViewById(R.id.check_item_shopcar_cb))
										.setChecked(true);
							}
							//计算订单
							getAllChecked();
						} else {
							titleView.setTag(false);
							for (View v : viewMap.get(titleView)) {
								((CheckBox) v
										.findViewById(R.id.check_item_shopcar_cb))
										.setChecked(false);
							}
							
							getAllChecked();
						}
				}});
			
			// All product rows of one shop sit in this vertical container so the shop block stays
			// together.
			LinearLayout productListView = new LinearLayout(getActivity());
			productListView.setOrientation(LinearLayout.VERTICAL);
			// 商品
			
			float priceSum = 0;
			float numCount = 0;
			
			for(final ShopCarProduct shopCarProduct : list){
				
				// 分割线
				TextView divide = new TextView(getActivity());
				// A divider goes above every product, so a shop with two products gets two
				// dividers inside its list.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 1);
				lp.setMargins(7, 13, 7, 13);
				divide.setLayoutParams(lp);
				divide.setBackgroundColor(getResources().getColor(
						android.R.color.darker_gray));
				productListView.addView(divide);
				// 商品
				final View productItemView = mInflater.inflate(R.layout.shop_car_item, null);
				LinearLayout product_item_shopcar_ll = (LinearLayout)productItemView.findViewById(R.id.product_item_shopcar_ll);
				// Tapping the row body opens the product detail screen with the product's list id.
				product_item_shopcar_ll.setOnClickListener(new OnClickListener(){

					public void onClick(View arg0) {
						Intent intent = new Intent(getActivity(), ShopDetail.class);
						startActivity(intent.putExtra("id", shopCarProduct.getListId()));
					}
				});
				// 选中商品
				((CheckBox)productItemView.findViewById(R.id.check_item_shopcar_cb)).setOnCheckedChangeListener(new OnCheckedChangeListener(){

					// Keeps the product's check flag, its shop title checkbox and select-all
					// consistent, then recomputes the total.
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						if (buttonView.isChecked()) {					// 选中
							// The flag is set before the scans below, which read it back through
							// each row's tag.
							shopCarProduct.setCheck(true);
							
							// 更改标题栏
							Set<Entry<View, List<View>>> set = viewMap.entrySet();
							// The shop title becomes checked only when every row in this shop is
							// checked; checking it re-runs setChecked(true) on the rows, which
							// does not fire again for rows already checked.
							for (Iterator<Entry<View, List<View>>> it = set.iterator(); it
									.hasNext();) {
								Entry<View, List<View>> entry = it.next();
								if(titleView == entry.getKey()){
									boolean checkItemAll = true;
									for (View v : entry.getValue()) {
										if (!((ShopCarProduct) v.getTag()).isCheck()) {
											checkItemAll = false;
										}
									}
									if(checkItemAll){
										((CheckBox)titleView.findViewById(R.id.check_title_shopcar_cb)).setChecked(true);
										titleView.setTag(true);
									}
								}
							}

							// 更改全选
							boolean checkALL = true;
							// Select-all is turned on only when every row in every shop is
							// checked.
							Set<Entry<View, List<View>>> set1 = viewMap.entrySet();
							for (Iterator<Entry<View, List<View>>> it = set1.iterator(); it
									.hasNext();) {
								Entry<View, List<View>> entry = it.next();
								for (View v : entry.getValue()) {
									if (!((ShopCarProduct) v.getTag()).isCheck()) {
										checkALL = false;
									}
								}
							}
							if (checkALL)
								check_all_shopcar.setChecked(true);
							getAllChecked();
							
						} else { // 取消
							shopCarProduct.setCheck(false);
							
							// 取消全选会清空所有勾选，先记下仍选中的商品，之后再恢复
							final List<View> onCheckeds = new ArrayList<View>();
							Set<Entry<View, List<View>>> set1 = viewMap.entrySet();
							for (Iterator<Entry<View, List<View>>> it = set1.iterator(); it
									.hasNext();) {
								Entry<View, List<View>> entry = it.next();
								for (View v : entry.getValue()) {
									if (((ShopCarProduct) v.getTag()).isCheck()) {
										onCheckeds.add(v);
									}
								}
							}
							
							// setChecked only notifies when the state changes, so it is forced to
							// true first; the following false then always runs the clear-all
							// branch, which also unchecks the shop titles.
							if(!check_all_shopcar.isChecked()){
								check_all_shopcar.setChecked(true);
							}
							check_all_shopcar.setChecked(false);
							// Rechecking the saved rows fires their listeners again, which
							// rechecks any shop title whose rows are all still selected.
							for(View view : onCheckeds) {
								((CheckBox)view.findViewById(R.id.check_item_shopcar_cb)).setChecked(true);
							}
							getAllChecked();
						}
						
					}});
				// Every selection, total, edit, delete and checkout routine gets this product back
				// through the row's tag.
				productItemView.setTag(shopCarProduct);
				
				// 商品图片
				((NetImageView) productItemView.findViewById(R.id.product_img_item_shopcar_ll)).setImageUrl(
						Util.GetImageUrl(shopCarProduct.getUrl(), 79, 79), Config.PATH,null);
				// 商品名称
				((TextView)productItemView.findViewById(R.id.product_name_item_shopcar_tv)).setText(shopCarProduct.getfName());
				// 属性值
				((TextView)productItemView.findViewById(R.id.product_value_item_shopcar_tv)).setText(shopCarProduct.getValue());
				// 价格
				((TextView)productItemView.findViewById(R.id.price_item_shopcar_tv)).setText("￥"+shopCarProduct.getPrice());
				// 数量
				((TextView)productItemView.findViewById(R.id.num_item_shopcar_tv)).setText("x"+shopCarProduct.getNum());
				// 加减
				final LinearLayout layout = (LinearLayout)productItemView.findViewById(R.id.shop_car_num_add_mod_ll);
				
				// 价格处理
				float priceItem = new Float(shopCarProduct.getPrice());
				// Price and quantity strings are parsed as floats here; a non-numeric string
				// throws NumberFormatException and stops the whole layout build.
				float numItem = new Float(shopCarProduct.getNum());
				// Subtotal accumulation: price 19.9 with quantity 2 and price 5 with quantity 1
				// gives 44.8.
				priceSum = priceSum + priceItem * numItem;
				numCount = numCount+numItem;
		
				viewList.add(productItemView);
				productListView.addView(productItemView);
			}
			
			content_ll_shopcar.addView(productListView);
			
			// One divider closes each shop's product list, before its subtotal row.
			TextView divide = new TextView(getActivity());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 1);
			lp.setMargins(7, 13, 7, 13);
			divide.setLayoutParams(lp);
			divide.setBackgroundColor(getResources().getColor(
					android.R.color.darker_gray));
			content_ll_shopcar.addView(divide);
			
			// 合计
			View productItemCountView = mInflater.inflate(R.layout.shop_car_item_count, null);
			// The float subtotal is rounded to two places half-up. For example, 39.8f is held as
			// 39.7999992…, which rounds to 39.80 and prints as 39.8.
			BigDecimal b = new BigDecimal(priceSum);
			float priceSum1 = b.setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
			((TextView)productItemCountView.findViewById(R.id.count_price_shopcar_tv)).setText("合计：￥"+priceSum1);
			((TextView)productItemCountView.findViewById(R.id.count_num_shopcar_tv)).setText("共 "+(int)numCount+" 件商品");
			
			content_ll_shopcar.addView(productItemCountView);
			
			// The title is registered only after all its rows are built, so viewMap never holds a
			// shop with a partial row list.
			viewMap.put(titleView, viewList);
		}
	}

	/**
	 * Routes clicks from the bar buttons; edit and edit-done first clear every selection so that
	 * no leftover checks survive the mode switch.
	 */
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_shopcar:
			((MainActivity)getActivity()).setTab(0);
			break;
		// Toggling select-all on and then off makes sure the clear-all listener fires even if
		// select-all was already off.
		case R.id.edit_shopcar:
			if (!check_all_shopcar.isChecked()) {
				check_all_shopcar.setChecked(true);
			}
			check_all_shopcar.setChecked(false);
			editShow();
			break;
		case R.id.edit_commit_shopcar:
			// 先全选再取消，以清空所有勾选
			if (!check_all_shopcar.isChecked()) {
				check_all_shopcar.setChecked(true);
			}
			check_all_shopcar.setChecked(false);
			editSave();
			break;
		// Opens the order screen only when at least one product is checked; the chosen products
		// travel through BaseApplication.payMapApp, not the intent.
		case R.id.payoff_shopcar:
			if(payoffProduct()){
				Intent intent1 = new Intent();
				intent1.setClass(getActivity(), ShopOrderView.class);
				// The order type is passed as the string "2".
				intent1.putExtra("OrderType", "2");
				startActivity(intent1);
			}
			break;
		case R.id.del_shopcar:
			delProduct();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Groups the checked products by the shop key shown in each title and publishes the map for
	 * the order screen. Returns true only when something is checked; any exception is printed and
	 * gives false.
	 */
	private boolean payoffProduct() {
		boolean payFlag = false;
		try {
			payMap = new HashMap<String, List<ShopCarProduct>>();
			Set<Entry<View, List<View>>> set = viewMap.entrySet();
			for(Iterator<Entry<View, List<View>>> it = set.iterator(); it.hasNext();){
				Entry<View, List<View>> entry = it.next();
				// If two shop titles carry the same key, the one iterated later replaces the
				// earlier entry in payMap.
				String fMemId_tv = ((TextView) entry.getKey().findViewById(R.id.fMemId_tv)).getText().toString();
				payList = new ArrayList<ShopCarProduct>();
				for(View v : entry.getValue()){
					ShopCarProduct shopCarProduct = (ShopCarProduct) v.getTag();
					if(shopCarProduct.isCheck()){
						payList.add(shopCarProduct);
					}
				}
				// A shop with no checked products is left out of the map.
				if(payList.size() > 0){
					payMap.put(fMemId_tv, payList);
				}
			}
			
			if(payMap != null && payMap.size() >0){
				BaseApplication.payMapApp = payMap;
				payFlag = true;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return payFlag;
	}

	/**
	 * Deletes every checked product, and the shop entries for them, from the local store. It does
	 * nothing when none is checked.
	 */
	private void delProduct() {
		delList = new ArrayList<ShopCarProduct>();
		Set<Entry<View, List<View>>> set = viewMap.entrySet();
		for(Iterator<Entry<View, List<View>>> it = set.iterator(); it.hasNext();){
			Entry<View, List<View>> entry = it.next();
			for(View v : entry.getValue()){
				ShopCarProduct shopCarProduct = (ShopCarProduct) v.getTag();
				if(shopCarProduct.isCheck()){
					delList.add(shopCarProduct);
				}
			}
		}
		
		// delList is never null here; the size check alone decides whether the store is touched.
		if(delList != null && delList.size()>0){
			ShopcarDAO shopcarDAO = new ShopcarDAO(getActivity());
			SQLiteDatabase db = shopcarDAO.getDbHelper().getWritableDatabase();
			// Product and shop deletions share one transaction, so a failure in either leaves both
			// tables unchanged.
			db.beginTransaction();
			try {
				shopcarDAO.deleteproductList(delList,db);
				shopcarDAO.deleteshopList(delList,db);
				
				db.setTransactionSuccessful();
				// Posted before endTransaction commits, but the handler runs the reload later,
				// after this method has returned and the database is closed.
				handler.sendEmptyMessage(DEL_NUM_LIST_OK);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(DEL_NUM_LIST_ERR);
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * Leaves edit mode: hides the quantity controls, restores the total and checkout buttons, and
	 * writes the changed quantities in one transaction. A success triggers a reload; a failure
	 * shows a toast.
	 */
	private void editSave() {
		count_shopcar.setVisibility(View.VISIBLE);
		del_shopcar.setVisibility(View.GONE);
		payoff_shopcar.setVisibility(View.VISIBLE);
		
		// Rows keep the new quantity in their tagged product, but their x-count labels and
		// subtotals change only after the reload that follows a successful save.
		Set<Entry<View, List<View>>> set = viewMap.entrySet();
		for(Iterator<Entry<View, List<View>>> it = set.iterator(); it.hasNext();){
			
			Entry<View, List<View>> entry = it.next();
			List<View> list = entry.getValue();
			for(View view : list){
				view.findViewById(R.id.shop_car_num_add_mod_ll).setVisibility(View.GONE);
			}
		}
		
		edit_commit_shopcar.setVisibility(View.GONE);
		edit_shopcar.setVisibility(View.VISIBLE);
		
		// editList is null if edit mode was never entered, and empty if no quantity changed; in
		// both cases nothing is written.
		if(editList!=null&&editList.size()>0){
			ShopcarDAO shopcarDAO = new ShopcarDAO(getActivity());
			SQLiteDatabase db = shopcarDAO.getDbHelper().getWritableDatabase();
			db.beginTransaction();
			try {
				shopcarDAO.updateList(editList,db);
				db.setTransactionSuccessful();
				handler.sendEmptyMessage(EDIT_NUM_LIST_OK);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(EDIT_NUM_LIST_ERR);
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * Enters edit mode: starts a fresh editList, swaps the total and checkout buttons for delete,
	 * and wires the minus and plus controls on each row to its tagged product.
	 */
	private void editShow() {
		// A new list on every entry drops edits from an earlier session that was left without
		// saving.
		editList = new ArrayList<ShopCarProduct>();
		edit_commit_shopcar.setVisibility(View.VISIBLE);
		edit_shopcar.setVisibility(View.GONE);
		
		count_shopcar.setVisibility(View.GONE);
		payoff_shopcar.setVisibility(View.GONE);
		del_shopcar.setVisibility(View.VISIBLE);
		
		Set<Entry<View, List<View>>> set = viewMap.entrySet();
		for(Iterator<Entry<View, List<View>>> it = set.iterator(); it.hasNext();){
			
			Entry<View, List<View>> entry = it.next();
			List<View> list = entry.getValue();
			for(View v : list){
				// 显示加减框
				v.findViewById(R.id.shop_car_num_add_mod_ll).setVisibility(View.VISIBLE);
				// The starting value comes from the row label, such as "x3", after the text
				// following the first x; a label without an x gives an empty string, and the
				// Integer parse in the buttons then throws.
				String numPre = ((TextView)v.findViewById(R.id.num_item_shopcar_tv)).getText().toString();
				numPre = StringUtils.substringAfter(numPre, "x");
				final TextView numjj = (TextView) v.findViewById(R.id.shop_car_item_num1);
				numjj.setText(numPre);
				final ShopCarProduct shopCarProduct = (ShopCarProduct) v.getTag();
				// Minus never goes below 1; at 1 the tap is ignored, and removing a product is
				// left to the delete button.
				v.findViewById(R.id.shop_car_jian).setOnClickListener(new OnClickListener(){

					public void onClick(View arg0) {
						int numj =new Integer(numjj.getText().toString());
						if(numj>1){
							numj = numj-1;
						}else{
							return;
						}
						numjj.setText(numj+"");
						shopCarProduct.setNum(numj+"");
						// The contains check keeps a product from being added again on repeated
						// taps, so editList holds each changed product once.
						if(!editList.contains(shopCarProduct)){
							editList.remove(shopCarProduct);
							editList.add(shopCarProduct);
						}
						
					}});
				// Plus has no upper bound; each tap adds one and records the product as edited.
				v.findViewById(R.id.shop_car_add).setOnClickListener(new OnClickListener(){

					public void onClick(View arg0) {
						int numj =new Integer(numjj.getText().toString());
						numj = numj+1;
						numjj.setText(numj+"");
						shopCarProduct.setNum(numj+"");
						if(!editList.contains(shopCarProduct)){
							editList.remove(shopCarProduct);
							editList.add(shopCarProduct);
						}
					}});
			}
		}
	}
	
	/**
	 * Recomputes the checkout total and count from the tagged products whose check flag is set.
	 * Both are rebuilt from scratch on each call, so the order in which listeners call it does not
	 * matter.
	 */
	private void getAllChecked(){
		int count = 0;
		float moneySum = 0;
		Set<Entry<View, List<View>>> set = viewMap.entrySet();
		for (Iterator<Entry<View, List<View>>> it = set.iterator(); it.hasNext();) {
			Entry<View, List<View>> entry = it.next();
			List<View> list = entry.getValue();
			for (View v : list) {
				if (((ShopCarProduct) v.getTag()).isCheck()) {
					ShopCarProduct shopCarProduct = (ShopCarProduct) v.getTag();
					// The count is the sum of quantities, not of rows: two checked rows with
					// quantities 2 and 3 show as 结算(5). The quantity must be an integer string
					// here, while initLayout parses it as a float.
					count += new Integer(shopCarProduct.getNum());
					// 总和计算
					moneySum = moneySum
							+ (new Float(shopCarProduct.getPrice()) * new Integer(
									shopCarProduct.getNum()));
				}
			}
		}
		
		// Rounded two places half-up before display: price 3.35 with quantity 3 sums to about
		// 10.05 and is shown as 10.05.
		BigDecimal b = new BigDecimal(moneySum);
		float moneySum1 = b.setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
		
		count_shopcar.setText("合计：￥" + moneySum1);
		payoff_shopcar.setText("结算(" + count + ")");	
	}
	/**
	 * Shows the cart quantity on the activity's badge, or hides the badge when the count is zero.
	 */
	private void shopSaleNumChangeTip(int conut) {
		if(conut==0){
			shopCarCountTip.setVisibility(View.GONE);
		}else{
			shopCarCountTip.setVisibility(View.VISIBLE);
			shopCarCountTip.setText(String.valueOf(conut));
		}
	}
	/**
	 * Totals the quantities of all rows in viewMap, checked or not; it reads whatever layout
	 * initLayout last built.
	 */
	private int getCount(){
		int count = 0;
		Set<Entry<View, List<View>>> set = viewMap.entrySet();
		for (Iterator<Entry<View, List<View>>> it = set.iterator(); it.hasNext();) {
			Entry<View, List<View>> entry = it.next();
			List<View> list = entry.getValue();
			for (View v : list) {
				ShopCarProduct shopCarProduct = (ShopCarProduct) v.getTag();
				count += new Integer(shopCarProduct.getNum());
			}
		}
		return count;
	}
}
