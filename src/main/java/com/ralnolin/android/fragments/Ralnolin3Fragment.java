/*
 * Builds a shop home screen with four sections: a rotating banner, a grid of categories, a row of
 * recommended products and a paged product list. Each section is loaded by its own AsyncTask run
 * through HttpManager, which calls NetworkService in the background. The JSON reply is used only
 * when ResponseStatus is 0 and ResponseData is a non-empty array. Pull-to-refresh reloads all four
 * sections, while pulling the footer or scrolling down appends the next page. A scheduled task
 * started in onStart advances the banner every 3 seconds by posting to the handler, and onStop
 * shuts that task down. The paging fields pageNums, loadflag and loadfoot, and the banner index
 * currentItem, are shared between the listeners, the network callbacks and the handler.
 */
package com.ralnolin.android.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnolin.android.ForeignGoodBuy;
import com.ralnolin.android.MainActivity;
import com.ralnolin.android.R;
import com.ralnolin.android.SaleTpyeShop;
import com.ralnolin.android.SearchList;
import com.ralnolin.android.ShopDetail;
import com.ralnolin.android.TypeItemSearch;
import com.ralnolin.android.adapter.MyAddressAdapter;
import com.ralnolin.android.baseactivities.BaseApplication;
import com.ralnolin.android.baseservice.NetworkService;
import com.ralnolin.android.entities.ShopProduct;
import com.ralnolin.android.interface1.ScrollViewListener;
import com.ralnolin.android.myloading.LoadingDialog1;
import com.ralnolin.android.utils.Config;
import com.ralnolin.android.utils.HttpManager;
import com.ralnolin.android.utils.NetUtil;
import com.ralnolin.android.utils.QQService;
import com.ralnolin.android.utils.Util;
import com.ralnolin.android.widgets.CircleNetImageView;
import com.ralnolin.android.widgets.MyGridView;
import com.ralnolin.android.widgets.MyScrollView;
import com.ralnolin.android.widgets.NetImageView;
import com.ralnolin.android.widgets.PullToRefreshView;
import com.ralnolin.android.widgets.PullToRefreshView.OnFooterRefreshListener;
import com.ralnolin.android.widgets.PullToRefreshView.OnHeaderRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品分区
 */
@SuppressLint("HandlerLeak")
public class Ralnolin3Fragment extends Fragment implements OnClickListener,
		MyAddressAdapter.ItemListener {
	/***
	 * 定义变量
	 ***/
	private static final String TAG = "Jwgou3Fragment";
	/**
	 * Root view inflated in onCreateView; initView and initTop look up child views from it.
	 */
	private View v;// 父类view
	private MyGridView content_type_gv;// 内容分类列表
	/**
	 * Category entries parsed from the server plus a trailing entry with Id "all"; initLeimu
	 * builds it and MyAdapter reads it.
	 */
	private List<Type> list;
	// 导航栏
	private MyAdapter myAdapter;

	/**
	 * Created anew on each header refresh; closed when the recommended-products call returns, or
	 * at once when there is no network.
	 */
	private LoadingDialog1 myLoadingDialog1;
	private BaseApplication myApp;

	// 头部控制器start
	private ViewPager viewPager;// 广告栏
	private TextView qq_service;// qq客服
	private TextView foreign_good_buy;// 境外购物
	private DisplayMetrics dm;
	private MyImageAdapter mImageAdapter;
	/**
	 * Stays null until the first banner reply arrives; ScrollTask checks for that before rotating.
	 */
	private List<ShopProduct> bannerList;// 图片集合
	private LinearLayout dotLayout;// 圆点布局容器
	private int[] imageUrl;
	// 头部控制器end

	/** 定时任务 */
	private ScheduledExecutorService scheduledExecutorService;

	// 顶部搜索框
	private LinearLayout top_shop_ll;

	// 滚动scrollView
	private MyScrollView refreshScrollview;

	// 中部控制器start
	private LinearLayout middle_Advertisement_shop_ll;
	// 中部控制器end

	// 底部控制器start
	private LinearLayout week_cheap_shop;
	private MySaleAdapter mySaleAdapter;
	private List<ShopProduct> saleList;
	private PullToRefreshView pulltorefresh_view;

	/**
	 * Gate for scroll-triggered paging: true while a page is pending, cleared by the LOAD_FLAG
	 * message or when a page brings no items.
	 */
	private boolean loadflag;
	/**
	 * Set by a footer pull; cleared only when a page reply carries a non-zero status.
	 */
	private boolean loadfoot;
	private MyAddressAdapter mAdapter;
	/**
	 * Last page requested. It is reset to 1 on refresh, raised by footer pulls and scrolling, and
	 * stepped back when a page brings nothing.
	 */
	private int pageNums = 1;
	// 底部控制器end
	private int w_screen;
	private int h_screen;

	/**
	 * Reads the application and the display metrics before any view exists, because initView
	 * already needs w_screen.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the hosting application object to be a BaseApplication.
		myApp = (BaseApplication) getActivity().getApplication();
		dm = getResources().getDisplayMetrics();
		w_screen = dm.widthPixels;
		h_screen = dm.heightPixels;
	}

	/**
	 * initView runs on every view creation, so every new view fires all four initial requests
	 * again.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 实例化 xml
		v = inflater.inflate(R.layout.activity_shop, container, false);
		// 初始化控件
		initView();
		return v;
	}

	// 防止穿透
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The root view consumes every touch that its child views leave unhandled.
		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/** 初始化控件 */
	private void initView() {

		// 初始化组件
		content_type_gv = (MyGridView) v.findViewById(R.id.content_type_gv); // 内容分类列表
		viewPager = (ViewPager) v.findViewById(R.id.vp);// 获取页卡控件
		qq_service = (TextView) v.findViewById(R.id.qq_service);
		qq_service.setOnClickListener(this);
		top_shop_ll = (LinearLayout) v.findViewById(R.id.top_shop_ll);
		top_shop_ll.setOnClickListener(this);

		foreign_good_buy = (TextView) v.findViewById(R.id.foreign_good_buy);
		foreign_good_buy.setOnClickListener(this);
		refreshScrollview = (MyScrollView) v
				.findViewById(R.id.refreshScrollview_shop);
		week_cheap_shop = (LinearLayout) v.findViewById(R.id.week_cheap_shop);
		pulltorefresh_view = (PullToRefreshView) this.v
				.findViewById(R.id.pulltorefresh_view);

		// 下拉刷新监听
		pulltorefresh_view
				.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {

					// Reloads all four sections; the dialog shown here is closed in the callback
					// of getRecommendedPI_Listing.
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {

						// 显示精美商品
						myLoadingDialog1 = new LoadingDialog1(getActivity());
						myLoadingDialog1.show();
						getMallTop();
						getDefaultLm();
						getRecommendedPI_Listing();

						// Going back to page 1 makes initSaleList clear the list before filling
						// it.
						pageNums = 1;
						getRecommendedPI_ListingOver_PageList(pageNums);

						// 更新下来刷新文字
						pulltorefresh_view.postDelayed(new Runnable() {

							@Override
							public void run() {
								String time = Util.getNowTime();
								pulltorefresh_view
										.onHeaderRefreshComplete("更新时间：" + time);
							}
						}, 1500);

					}
				});

		// 滚动加载监听
		pulltorefresh_view
				.setOnFooterRefreshListener(new OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshView view) {

						// A footer pull requests the next page. If that page brings nothing, the
						// callback steps pageNums back.
						loadfoot = true;
						pageNums++;
						getRecommendedPI_ListingOver_PageList(pageNums);
						// 更新上拉刷新问题
						pulltorefresh_view.postDelayed(new Runnable() {
							@Override
							public void run() {
								pulltorefresh_view.onFooterRefreshComplete();
							}

						}, 1500);

					}
				});

		// 滚动监听
		refreshScrollview
				.setScrollViewListener(new ScrollViewListener() {

					@Override
					public void onScrollChanged(MyScrollView myScrollView,
							int x, int y, int oldx, int oldy) {
						// Loads the next page only when no load is pending and the view moved down
						// more than 50 px in one callback. loadflag is cleared 3 seconds after a
						// page has been appended, or at once when a page brings no items.
						if ((!loadflag) && (y - oldy) > 50) {
							loadflag = true;
							pageNums++;
							getRecommendedPI_ListingOver_PageList(pageNums);
						}
					}
				});

		middle_Advertisement_shop_ll = (LinearLayout) v
				.findViewById(R.id.middle_Advertisement_shop_ll);

		// 根据不同屏幕大小，加载不同背景
		if (w_screen > 500 && w_screen < 600) {
			foreign_good_buy.setBackgroundResource(R.drawable.bg_zdm_firstindex540);
		}
		if (w_screen >= 600 && w_screen < 700) {
			foreign_good_buy.setBackgroundResource(R.drawable.bg_zdm_firstindex640);
		}

		// First load of the same sections that the header refresh reloads, but without the refresh
		// dialog.
		getMallTop();
		getDefaultLm();
		// 中部广告数据
		getRecommendedPI_Listing();
		// 底部精美商品
		pageNums = 1;
		getRecommendedPI_ListingOver_PageList(pageNums);
	}

	/** 初始化默认类目 start */
	private void getDefaultLm() {
		// Category request; the grid is left unchanged unless the status is 0 and the array is
		// non-empty.
		HttpManager h = new HttpManager(getActivity());
		h.Excute(new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				return NetworkService.getInstance().GetDefaultLm();
			}

			@Override
			protected void onPostExecute(String result) {

				if (!Util.isEmpty(result)) {
					try {
						JSONObject o = new JSONObject(result);
						int code = o.optInt("ResponseStatus");
						if (code == 0) {
							JSONArray data = o.optJSONArray("ResponseData");

							if (data != null && data.length() > 0) {
								// 解析数据
								initLeimu(data);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		});
	}

	/**
	 * 初始化类目列表
	 * 
	 * @param data
	 */
	private void initLeimu(JSONArray data) {
		// Entries that are not JSON objects are skipped. The "更多" entry is always appended last,
		// so 7 categories give 8 grid cells.
		list = new ArrayList<Type>();

		if (data != null && data.length() > 0) {

			for (int i = 0; i < data.length(); i++) {
				Type type = new Type();
				try {
					type.Json2Self(data.getJSONObject(i));
					list.add(type);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			Type type = new Type();
			// MyAdapter checks this Id to give the last cell the "more" layout.
			type.Id = "all";
			type.xFName = "更多";
			list.add(type);
			myAdapter = new MyAdapter();
			content_type_gv.setAdapter(myAdapter);
		}
	}

	/** 初始化默认类目 end */

	/** 获取推荐的商品列表 start */
	private void getRecommendedPI_Listing() {
		// Without network no request is made, so only the dialogs are closed and the middle row
		// keeps its old items.
		if (!NetUtil.checkNet(getActivity())) {
			if (null != myLoadingDialog1) {
				if (myLoadingDialog1.isShowing() == true) {
					myLoadingDialog1.dismiss();
				}
			}
			// The cast requires the host activity to be MainActivity, whose own loadingDialog1 is
			// closed here as well.
			if (null != ((MainActivity) getActivity()).loadingDialog1) {
				if ((((MainActivity) getActivity()).loadingDialog1.isShowing() == true)) {
					((MainActivity) getActivity()).loadingDialog1.dismiss();
				}
			}
		} else {
			HttpManager h = new HttpManager(getActivity());
			h.Excute(new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {
					return NetworkService.getInstance()
							.GetRecommendedPI_Listing();
				}

				@Override
				protected void onPostExecute(String result) {
					// 页面已离开（碎片已脱离活动）时不再处理
					if (getActivity() == null) {
						return;
					}
					// Both dialogs are closed before parsing, so they also close when the reply is
					// empty or unparsable.
					if (null != ((MainActivity) getActivity()).loadingDialog1) {
						if ((((MainActivity) getActivity()).loadingDialog1
								.isShowing() == true)) {
							((MainActivity) getActivity()).loadingDialog1
									.dismiss();
						}
					}
					if (null != myLoadingDialog1) {
						if (myLoadingDialog1.isShowing() == true) {
							myLoadingDialog1.dismiss();
						}
					}

					if (!Util.isEmpty(result)) {
						// 解析数据
						try {
							JSONObject o = new JSONObject(result);
							int code = o.optInt("ResponseStatus");

							if (code == 0) {
								JSONArray data = o.optJSONArray("ResponseData");
								if (data != null && data.length() > 0) {
									initMiddle(data);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}
			});
		}
	}

	/**
	 * 根据服务器返回，填充中部内容
	 * 
	 * @param data
	 */
	protected void initMiddle(JSONArray data) {
		// The image width is one third of the screen minus 6 px. For a 1080 px
		// screen this is 1080 / 3 − 6 = 354.
		int itemWidth = ((dm.widthPixels) / 3 - 6);
		// This local shadows the field with the same value from the same metrics.
		int h_screen = dm.heightPixels;
		if (data != null && data.length() > 0) {
			// The row is cleared only when new data is non-empty, so a failed call keeps the
			// previous items.
			middle_Advertisement_shop_ll.removeAllViews();
			for (int i = 0; i < data.length(); i++) {
				final ShopProduct shopProduct = new ShopProduct();
				shopProduct.Json2Self(data.optJSONObject(i));

				View view = View.inflate(getActivity(),
						R.layout.item_three_firstindex, null);
				NetImageView FPic = (NetImageView) view
						.findViewById(R.id.FPic);

				String url = Util.GetImageUrl2(shopProduct.FPic, itemWidth,
						h_screen);
				FPic.setImageUrl(url, Config.PATH, null);
				TextView RalnolinPrice = (TextView) view
						.findViewById(R.id.RalnolinPrice);
				RalnolinPrice.setText("￥" + shopProduct.RalnolinPrice);
				TextView OriginalPrice = (TextView) view
						.findViewById(R.id.OriginalPrice);
				// setFlags replaces all paint flags with strike-through plus anti-aliasing.
				OriginalPrice.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);// 划线
				OriginalPrice.setText("￥" + shopProduct.OriginalPrice);
				// 点击事件
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								ShopDetail.class);
						// The product id reaches ShopDetail as the "id" extra.
						startActivity(intent.putExtra("id", shopProduct.Id));
					}
				});
				middle_Advertisement_shop_ll.addView(view);
			}
		}

	}

	/** 获取推荐的商品列表 end */

	@Override
	public void onStart() {
		// A fresh executor is made on each start: the first tick comes after 1 s, then one every 3
		// s. The task runs on its own thread, so it only moves currentItem and posts to the
		// handler.
		super.onStart();
		// 当Activity显示出来后，每三秒切换一次图片显示
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();

		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 3,
				TimeUnit.SECONDS);
	}

	// 当Activity不可见的时候停止切换
	@Override
	public void onStop() {
		// A shut-down executor cannot take new tasks, which is why onStart creates a new one each
		// time.
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	/**
	 * 获取轮播的商品集合
	 */
	private void getMallTop() {
		// Banner request; the callback quits if the fragment has already left its activity.
		HttpManager h = new HttpManager(getActivity());
		h.Excute(new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				return NetworkService.getInstance().GetMallTop();
			}

			@Override
			protected void onPostExecute(String result) {
				if (getActivity() == null) {
					return;
				}
				if (!Util.isEmpty(result)) {
					// 解析数据
					try {
						JSONObject o = new JSONObject(result);
						int code = o.optInt("ResponseStatus");

						if (code == 0) {
							JSONArray data = o.optJSONArray("ResponseData");

							if (data != null && data.length() > 0) {
								initTop(data);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	// 解析json
	private void initTop(JSONArray data) {
		// Each reply rebuilds the banner list, the pager adapter and the dots, so the dot count
		// always matches the banner count.
		bannerList = new ArrayList<ShopProduct>();

		for (int i = 0; i < data.length(); i++) {
			ShopProduct shopProduct = new ShopProduct();
			shopProduct.Json2Self(data.optJSONObject(i));
			bannerList.add(shopProduct);
		}

		mImageAdapter = new MyImageAdapter();
		// 设置banner
		viewPager.setAdapter(mImageAdapter);// 设置适配器
		viewPager.setOnPageChangeListener(new MyPageChangeListener());

		// dotLayout must be found before initDotLayout runs and before any page change reaches
		// setDotImage.
		dotLayout = (LinearLayout) v.findViewById(R.id.dot_images_shop);// 指示器容器
		// The caller passes only non-empty data, so there is always at least one dot to mark red.
		initDotLayout(bannerList.size());// 初始化圆点布局

		initGallery();

	}

	/**
	 * 获取商品数列表
	 * 
	 * @param PageNums
	 */
	private void getRecommendedPI_ListingOver_PageList(final int PageNums) {
		// The page number is captured as a final parameter, so the callback knows which page it
		// answered even if pageNums has moved on since.
		HttpManager h = new HttpManager(getActivity());
		h.Excute(new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				return NetworkService.getInstance()
						.GetRecommendedPI_ListingOver_PageList(PageNums);
			}

			@Override
			protected void onPostExecute(String result) {
				if (getActivity() == null) {
					return;
				}
				if (!Util.isEmpty(result)) {
					// 解析数据
					try {
						JSONObject o = new JSONObject(result);
						int code = o.optInt("ResponseStatus");

						if (code == 0) {
							JSONArray data = o.optJSONArray("ResponseData");

							if (data != null && data.length() > 0) {
								// The return skips the rollback below; loadflag then stays set
								// until LOAD_FLAG clears it 3 s later.
								initSaleList(data, PageNums);
								return;
							}

						} else {
							// A non-zero status is the only case that resets loadfoot.
							if (loadfoot == true) {
								loadfoot = false;
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// No items came (empty or unparsable response, non-zero status, empty page): the
				// scroll gate is cleared, and the counter steps back so this page is asked again.
				loadflag = false;
				// The counter steps back only if no later request has raised it meanwhile, and
				// never below 1. Example: pageNums is 3 and page 3 comes back empty, so it becomes
				// 2 and the next scroll asks for page 3 again. If pageNums had already reached 4,
				// it stays.
				if (PageNums > 1 && PageNums == pageNums) {
					pageNums--;
				}
			}

		});
	}

	/**
	 * 解析json数据
	 * 
	 * @param data
	 */
	private void initSaleList(JSONArray data, int PageNums) {
		if (data != null && data.length() > 0) {
			// Only page 1 clears the list; later pages are appended. The check reads the page
			// number that was requested, not the field, which a later scroll may have moved on.
			if (PageNums == 1) {
				week_cheap_shop.removeAllViews();
			}
			for (int i = 0; i < data.length(); i++) {
				final ShopProduct shopProduct = new ShopProduct();
				shopProduct.Json2Self(data.optJSONObject(i));

				View salesView = View.inflate(getActivity(),
						R.layout.item_product_shop1_new, null);
				NetImageView pimg = (NetImageView) salesView
						.findViewById(R.id.pimg);
				TextView pname = (TextView) salesView.findViewById(R.id.pname);
				TextView pmoneyjwj = (TextView) salesView
						.findViewById(R.id.pmoneyjwj);
				TextView pmoneyzgj = (TextView) salesView
						.findViewById(R.id.pmoneyzgj);
				TextView from = (TextView) salesView.findViewById(R.id.from);
				TextView plocation = (TextView) salesView
						.findViewById(R.id.plocation);
				NetImageView CountryPic = (NetImageView) salesView
						.findViewById(R.id.CountryPic);
				LinearLayout bg_shop_item_xian = (LinearLayout) salesView
						.findViewById(R.id.bg_shop_item_xian);
				// 根据不同屏幕大小，加载不同背景
				if (w_screen > 500 && w_screen < 600) {
					bg_shop_item_xian
							.setBackgroundResource(R.drawable.bg_shop_detail_divide540);
				}
				if (w_screen >= 600 && w_screen < 700) {
					bg_shop_item_xian
							.setBackgroundResource(R.drawable.bg_shop_detail_divide640);
				}
				// The product image is asked for as a square one third of the screen height, e.g.
				// 640×640 on a 1920 px tall screen. The country image is 37 dp square, converted
				// to pixels.
				pimg.setImageUrl(Util.GetImageUrl(shopProduct.FPic,
						(h_screen / 3), (h_screen / 3)), Config.PATH, null);
				CountryPic.setImageUrl(Util.GetImageUrl2(shopProduct.CountryPic,
						Util.dip2px(getActivity(), 37),
						Util.dip2px(getActivity(), 37)), Config.PATH, null);
				pname.setText(shopProduct.FName + "");
				pmoneyjwj.setText("￥" + shopProduct.FPrice);
				pmoneyzgj.setText("￥" + shopProduct.FMartPrice);
				pmoneyzgj.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);// 划线
				from.setText(shopProduct.From + "");
				plocation.setText(shopProduct.FShopName + "");

				// 点击事件
				salesView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								ShopDetail.class);
						startActivity(intent.putExtra("id", shopProduct.Id));
					}
				});

				week_cheap_shop.addView(salesView);

			}
			// Every appended page schedules its own LOAD_FLAG, which reopens scroll paging 3 s
			// later.
			handler.sendEmptyMessageDelayed(LOAD_FLAG, 3000);
		}
	}

	/**
	 * Binds saleList to list rows. Recycled rows read their views back from a ViewCache tag
	 * instead of looking them up again. The view fields hold only the row being bound during a
	 * getView call.
	 */
	class MySaleAdapter extends BaseAdapter {

		NetImageView pimg = null;
		TextView pname = null;
		TextView pmoneyjwj = null;
		TextView pmoneyzgj = null;
		TextView from = null;
		TextView plocation = null;
		TextView FGoodsClass = null;
		TextView zhekou = null;
		LinearLayout bg_shop_item_xian;

		@Override
		public int getCount() {
			return saleList.size();
		}

		@Override
		public Object getItem(int position) {
			return saleList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row inflates its layout and stores its views in the tag; a recycled row takes
			// them from the tag.
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.item_product_shop1_new, null);
				pimg = (NetImageView) convertView.findViewById(R.id.pimg);
				pname = (TextView) convertView.findViewById(R.id.pname);
				pmoneyjwj = (TextView) convertView.findViewById(R.id.pmoneyjwj);
				pmoneyzgj = (TextView) convertView.findViewById(R.id.pmoneyzgj);
				from = (TextView) convertView.findViewById(R.id.from);
				plocation = (TextView) convertView.findViewById(R.id.plocation);
				bg_shop_item_xian = (LinearLayout) convertView
						.findViewById(R.id.bg_shop_item_xian);

				ViewCache cache = new ViewCache();
				cache.pimg = pimg;
				cache.pname = pname;
				cache.pmoneyjwj = pmoneyjwj;
				cache.pmoneyzgj = pmoneyzgj;
				cache.from = from;
				cache.plocation = plocation;
				cache.bg_shop_item_xian = bg_shop_item_xian;

				convertView.setTag(cache);
			} else {
				ViewCache cache = (ViewCache) convertView.getTag();
				pimg = cache.pimg;
				pname = cache.pname;
				pmoneyjwj = cache.pmoneyjwj;
				pmoneyzgj = cache.pmoneyzgj;
				from = cache.from;
				plocation = cache.plocation;
				bg_shop_item_xian = cache.bg_shop_item_xian;
			}

			final ShopProduct shopProduct = saleList.get(position);

			// 根据不同屏幕大小，加载不同背景
			if (w_screen > 500 && w_screen < 600) {
				bg_shop_item_xian
						.setBackgroundResource(R.drawable.bg_shop_detail_divide540);
			}
			if (w_screen >= 600 && w_screen < 700) {
				bg_shop_item_xian
						.setBackgroundResource(R.drawable.bg_shop_detail_divide640);
			}

			// The image is asked for as a square half the screen width.
			pimg.setImageUrl(Util.GetImageUrl2(shopProduct.FPic,
					(w_screen / 2), (w_screen / 2)), Config.PATH, null);
			pname.setText(shopProduct.FName + "");
			pmoneyjwj.setText("￥" + shopProduct.FPrice);
			pmoneyzgj.setText("￥" + shopProduct.FMartPrice);
			pmoneyzgj.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);// 划线
			from.setText(shopProduct.From + "");
			plocation.setText(shopProduct.FShopName + "");
			// 点击事件
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), ShopDetail.class);
					startActivity(intent.putExtra("id", shopProduct.Id));
				}
			});
			return convertView;
		}
	}

	/**
	 * 动作对象
	 */
	private static final int SALE_DATA_CHANGE = 10001;
	/**
	 * Message codes handled by the handler below.
	 */
	private static final int IMG_CHANGE = 10002;
	private static final int LOAD_FLAG = 10003;
	/**
	 * Set by getItemUrl to the requested position wrapped into bannerList's range.
	 */
	private int index;
	/**
	 * Banner page to show. ScrollTask and the page listener write it under the viewPager lock, and
	 * the handler reads it.
	 */
	private int currentItem = 0;
	/** 动作创建 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SALE_DATA_CHANGE:
				mySaleAdapter.notifyDataSetChanged();
				// Once the adapter is refreshed, scroll paging reopens 3 s later, the same as
				// after an appended page.
				handler.sendEmptyMessageDelayed(LOAD_FLAG, 3000);
				break;
			case IMG_CHANGE:
				viewPager.setCurrentItem(currentItem);// 切换当前显示的图片
				break;
			case LOAD_FLAG:
				loadflag = false;
				break;
			}
		};
	};

	/**
	 * 类目
	 */
	class Type {
		/**
		 * Holds one category; optString gives an empty string for any missing key, so no field
		 * ends up null.
		 */
		public String xFName;
		public String FImgUrl;
		public String Id;

		/**
		 * Returns this so that parsing can be chained.
		 */
		public Type Json2Self(JSONObject o) {
			this.xFName = o.optString("xFName");
			this.FImgUrl = o.optString("FImgUrl");
			this.Id = o.optString("Id");
			return this;
		}

	}

	/**
	 * 初始化圆点布局
	 * 
	 * @param count
	 *            圆点数量
	 */
	private void initDotLayout(int count) {
		// Each dot is 11×11 px with a 5 dp left margin; dot 0 starts red. The count must be at
		// least 1, or getChildAt(0) has no view.
		dotLayout.removeAllViews();// 移除所有容器内部的文本

		for (int i = 0; i < count; i++) {
			ImageView dot = new ImageView(getActivity());

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(11, 11);
			lp.leftMargin = Util.dip2px(getActivity(), 5);
			dot.setLayoutParams(lp);

			dot.setImageResource(R.drawable.ic_dot_black);

			dotLayout.addView(dot);
		}

		((ImageView) dotLayout.getChildAt(0))
				.setImageResource(R.drawable.ic_dot_red);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_shop_ll:
			startActivity(new Intent(getActivity(), SearchList.class)
					.putExtra("search_c", "-1"));
			break;
		case R.id.foreign_good_buy:
			startActivity(new Intent(getActivity(), ForeignGoodBuy.class));
			break;
		case R.id.qq_service:
			QQService.getQQService(getActivity(), getActivity());
			break;
		}

	}

	/**
	 * Inflates a new view on every call without recycling. The "all" entry opens SaleTpyeShop;
	 * other entries open TypeItemSearch with their name and Id.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Type type = list.get(position);

			View view;
			// Type.Id is never null because Json2Self fills it with optString.
			if (type.Id.equals("all")) {
				view = View.inflate(getActivity(),
						R.layout.type_item_more_firstindex, null);
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								SaleTpyeShop.class);
						startActivity(intent);
					}
				});
			} else {
				view = View
						.inflate(getActivity(), R.layout.type_item_firstindex,
								null);
				CircleNetImageView type_content_img = (CircleNetImageView) view
						.findViewById(R.id.type_content_img);
				// The category image is asked for at 53 dp square, converted to pixels.
				type_content_img.setImageUrl(
						Util.GetImageUrl(type.FImgUrl,
								Util.dip2px(getActivity(), 53),
								Util.dip2px(getActivity(), 53)), Config.PATH,
						null);

				TextView type_content_tv = (TextView) view
						.findViewById(R.id.type_content_tv);
				type_content_tv.setText(type.xFName);
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								TypeItemSearch.class);
						intent.putExtra("xFName", type.xFName);
						intent.putExtra("Id", type.Id);
						startActivity(intent);
					}
				});
			}
			return view;
		}
	}

	/**
	 * 适配器中的图片存放位置 //0-1-2-3-4-5-6-7 0-1
	 */
	public class MyImageAdapter extends PagerAdapter {
		/**
		 * Page count equals the banner count, so positions run from 0 to size − 1.
		 */
		@Override
		public int getCount() {
			return bannerList.size();
		}

		/**
		 * Wraps the position by the banner count; for example, 5 banners and position 7 give index
		 * 2. An empty list gives "" instead of a URL.
		 */
		public String getItemUrl(int position) {
			String result = "";

			if (bannerList.size() > 0) {
				index = position % bannerList.size();
				String url = bannerList.get(index).Pic;
				result = Util.GetImageUrl2(url, w_screen, h_screen);
			}
			return result;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// 官方示例写法
			return view == object;
		}

		@SuppressLint("InflateParams")
		@Override
		public Object instantiateItem(View container, final int position) {
			// container == ViewPager,position==索引

			View itemView = View.inflate(getActivity(),
					R.layout.activity_shop_img_item, null);

			NetImageView img_netiv = (NetImageView) itemView
					.findViewById(R.id.img_netiv);

			// 图片是不能重复使用，所以每次都创建一个新的图片对象
			img_netiv.setImageUrl(getItemUrl(position), Config.PATH, null);

			// 把布局加入到容器中
			((ViewPager) container).addView(itemView);

			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A banner click sends ListId, not Id, for the banner at this page position.
					startActivity(new Intent(getActivity(), ShopDetail.class)
							.putExtra("id", bannerList.get(position).ListId));
				}
			});
			return itemView;// 把布局返回外部
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {

			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// container == ViewPager,position==索引,object==并且是instantiateItem（）方法的返回值
			((ViewPager) container).removeView((View) object);
		}
	}

	/**
	 * 当ViewPager中页面的状态发生改变时调用
	 */
	private class MyPageChangeListener implements OnPageChangeListener {
		private int oldPosition = 0;

		/**
		 * This method will be invoked when a new page becomes selected.
		 * position: Position index of the new selected page.
		 */
		@Override
		public void onPageSelected(int position) {
			synchronized (viewPager) {
				currentItem = position;
			}
			oldPosition = position;
			setDotImage(position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	}

	/**
	 * 轮播切换任务
	 */
	private class ScrollTask implements Runnable {

		/**
		 * The lock keeps the read-and-advance of currentItem whole against onPageSelected.
		 * Example: with 4 banners, currentItem 3 wraps to 0.
		 */
		public void run() {
			synchronized (viewPager) {
				// 轮播数据尚未加载时跳过本次切换
				if (bannerList == null || bannerList.isEmpty()) {
					return;
				}
				System.out.println("currentItem: " + currentItem);
				currentItem = (currentItem + 1) % bannerList.size();
				// Posting moves the setCurrentItem call onto the handler's thread.
				handler.sendEmptyMessage(IMG_CHANGE);
			}
		}

	}

	/**
	 * Marks only the dot at position modulo the dot count in red; with 5 dots, position 6 lights
	 * dot 1. With no dots the loop does nothing.
	 */
	protected void setDotImage(int position) {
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

	/** 刷新数据 */
	private void initGallery() {
		mImageAdapter.notifyDataSetChanged();
	}

	/**
	 * Row view references stored in each list row's tag by MySaleAdapter.
	 */
	private static final class ViewCache {
		public NetImageView pimg;
		public TextView pname;
		public TextView pmoneyjwj;
		public TextView pmoneyzgj;
		public TextView from;
		public TextView plocation;
		public TextView FGoodsClass;
		public TextView zhekou;
		public LinearLayout bg_shop_item_xian;
	}

	/**
	 * Required by MyAddressAdapter.ItemListener; the empty body means item clicks reported through
	 * it do nothing here.
	 */
	@Override
	public void ClickListener(int index, int type) {

	}

}
