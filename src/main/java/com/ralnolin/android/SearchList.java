/*
 * Runs a product search screen with keyword entry, a search history kept in a local database
 * through ShopcarDAO, three sort buttons and a paged result grid. Each way of starting a search
 * first sets the shared fields textContent, PageNum, SortState and btnSearch: the search button, a
 * history row, a sort button, a "search_c" intent extra on resume, pull-to-refresh and scrolling.
 * It then calls getPruductMallList, which fetches the page in an AsyncTask through NetworkService.
 * A non-empty result goes to getResultData, which fills saleList and posts SALE_DATA_CHANGE so the
 * handler redraws the grid. A request that yields no items puts PageNum and loadflag back so the
 * same page can be asked for again.
 */
package com.ralnolin.android;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnolin.android.DAO.ShopcarDAO;
import com.ralnolin.android.baseactivities.BaseActivity;
import com.ralnolin.android.baseservice.NetworkService;
import com.ralnolin.android.entities.ShopProduct;
import com.ralnolin.android.interface1.ScrollViewListener;
import com.ralnolin.android.myloading.LoadingDialog1;
import com.ralnolin.android.utils.Config;
import com.ralnolin.android.utils.HttpManager;
import com.ralnolin.android.utils.NetUtil;
import com.ralnolin.android.utils.Util;
import com.ralnolin.android.widgets.MyGridView;
import com.ralnolin.android.widgets.MyScrollView;
import com.ralnolin.android.widgets.NetImageView;
import com.ralnolin.android.widgets.PullToRefreshView;
import com.ralnolin.android.widgets.PullToRefreshView.OnFooterRefreshListener;
import com.ralnolin.android.widgets.PullToRefreshView.OnHeaderRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品搜索列表
 * 
 */
public class SearchList extends BaseActivity implements OnClickListener,
		Handler.Callback {

	private static final String TAG = "SearchList";
	/**
	 * Message code posted by getResultData once saleList holds new items; the handler then redraws
	 * the grid.
	 */
	private static final int SALE_DATA_CHANGE = 10001;
	/**
	 * Message code sent 3 s after a redraw to reopen scroll paging by clearing loadflag.
	 */
	private static final int LOAD_FLAG = 10003;
	/**
	 * Page counter for the current query. It is reset to 1 for each new search, raised by pull or
	 * scroll paging, lowered when a page brings no items, and sent to the server as a string.
	 */
	private int PageNum = 1;
	/**
	 * Keyword taken from the "search_c" intent extra; the value "-1" means onResume starts no
	 * search.
	 */
	private String reviceContent = "-1";
	private LinearLayout search_list_ll;
	private LinearLayout search_del_all;
	private LinearLayout select_type_item;
	private LinearLayout back_search_tv;
	private LinearLayout search_search_ll;
	private EditText content_search_et;
	private MyGridView result_search_ll;
	private ListView search_histroy;
	private MyAdapterHistroy myAdapterHistroy;
	private LinearLayout select_xiaoliang_item;
	private LinearLayout select_money_item;
	private TextView select_moren_item;
	private TextView select_xiaoliang_img_item;
	private TextView select_money_img_item;
	private TextView select_xiaoliang_tv_item;
	private TextView select_money_tv_item;
	private MySaleAdapter mySaleAdapter;
	private LoadingDialog1 myLoadingDialog1;
	private String textContent;
	/**
	 * Sort code sent to the server as is: "1" is the default order, "21"/"22" sort by sales with a
	 * down or up arrow, and "31"/"32" sort by price with a down or up arrow.
	 */
	private String SortState = "1";
	/**
	 * MyAdapterHistroy reads this field on each call, so replacing the list and notifying the
	 * adapter shows the new contents.
	 */
	private List<String> listHistroy = new ArrayList<String>();
	/**
	 * Items shown by MySaleAdapter, which reads this field directly; it is replaced for page "1"
	 * or a fresh search and appended to for later pages.
	 */
	private List<ShopProduct> saleList;
	private MyScrollView refreshScrollview;
	private PullToRefreshView pulltorefresh_view;
	/**
	 * Gate for scroll paging: set when a scroll request starts, cleared at once when a request
	 * brings nothing, or by LOAD_FLAG 3 s after results are drawn.
	 */
	private boolean loadflag;
	/**
	 * True while a fresh search is pending; the first successful result then swaps in a new list
	 * and adapter and clears it. A non-zero response status also clears it.
	 */
	private boolean btnSearch;
	/**
	 * Used by MySaleAdapter to choose an item background by pixel width.
	 */
	private int w_screen;// 屏幕宽
	@SuppressWarnings("unused")
	private int h_screen;// 屏幕高
	private DisplayMetrics dm;

	/**
	 * Created in a field initializer with no looper argument, so it is bound to the thread that
	 * constructs the activity; both messages are handled there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SALE_DATA_CHANGE:
				mySaleAdapter.notifyDataSetChanged();// 通知数据发生改变

				// Scroll paging stays blocked until 3 s after new results are drawn. This keeps
				// one swipe from firing several page requests in a row. A request that brings no
				// results clears loadflag at once.
				handler.sendEmptyMessageDelayed(LOAD_FLAG, 3000);
				break;

			case LOAD_FLAG:
				loadflag = false;
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchlist);
		// Screen size is read once here; only the width is used later.
		dm = getResources().getDisplayMetrics();
		w_screen = dm.widthPixels;
		h_screen = dm.heightPixels;
		
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so while the intent still carries a keyword other than "-1", each
		// return to this screen repeats the page-1 search and stores the keyword in history again.
		reviceContent = getIntent().getStringExtra("search_c");
		if (!reviceContent.equals("-1")) {
			textContent = reviceContent;
			PageNum = 1;
			// Marks a fresh search so the first results replace the list and the adapter.
			btnSearch = true;
			//发生请求加载搜索结果
			getPruductMallList(reviceContent, String.valueOf(PageNum),
					SortState);
			//将上一个页面传递过来的搜索内容变量设置到输入框中
			content_search_et.setText(reviceContent);
			//将搜索内容写入搜索历史记录数据库表中
			addSql(reviceContent);
		}
	}

	/**
	 * 初始化页面中各个控件
	 */
	private void initView() {
		search_list_ll = (LinearLayout) findViewById(R.id.search_list_ll);
		search_histroy = (ListView) findViewById(R.id.search_histroy);
		search_del_all = (LinearLayout) findViewById(R.id.search_del_all);
		search_del_all.setOnClickListener(this);
		select_type_item = (LinearLayout) findViewById(R.id.select_type_item);
		select_moren_item = (TextView) findViewById(R.id.select_moren_item);
		select_moren_item.setOnClickListener(this);
		select_xiaoliang_item = (LinearLayout) findViewById(R.id.select_xiaoliang_item);
		select_xiaoliang_item.setOnClickListener(this);
		select_xiaoliang_tv_item = (TextView) findViewById(R.id.select_xiaoliang_tv_item);
		select_xiaoliang_img_item = (TextView) findViewById(R.id.select_xiaoliang_img_item);
		select_money_item = (LinearLayout) findViewById(R.id.select_money_item);
		select_money_item.setOnClickListener(this);
		select_money_tv_item = (TextView) findViewById(R.id.select_money_tv_item);
		select_money_img_item = (TextView) findViewById(R.id.select_money_img_item);
		back_search_tv = (LinearLayout) findViewById(R.id.back_search_tv);
		back_search_tv.setOnClickListener(this);
		search_search_ll = (LinearLayout) findViewById(R.id.search_search_ll);
		search_search_ll.setOnClickListener(this);
		content_search_et = (EditText) findViewById(R.id.content_search_et);
		result_search_ll = (MyGridView) findViewById(R.id.result_search_ll);
		//显示查询商品列表数据的控件（GridView）
		saleList = new ArrayList<ShopProduct>();
		mySaleAdapter = new MySaleAdapter();
		result_search_ll.setAdapter(mySaleAdapter);
		//下拉上滑组件
		pulltorefresh_view = (PullToRefreshView) findViewById(R.id.pulltorefresh_view);
		pulltorefresh_view
				.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						// With a keyword, this asks for the next page behind a loading dialog;
						// with none, only the refresh indicator is closed.
						if (StringUtils.isNotBlank(textContent)) {
							myLoadingDialog1 = new LoadingDialog1(
									SearchList.this);//加载中的控件
							myLoadingDialog1.show();
							PageNum++;
							getPruductMallList(textContent,
									String.valueOf(PageNum), SortState);
						}

						// The indicator closes after a fixed 2 s whether or not the request has
						// finished, and the header shows the current time.
						pulltorefresh_view.postDelayed(new Runnable() {
							@Override
							public void run() {
								String time = Util.getNowTime();
								pulltorefresh_view
										.onHeaderRefreshComplete("更新时间：" + time);
							}
						}, 2000);
					}
				});

		pulltorefresh_view
				.setOnFooterRefreshListener(new OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						// Same paging as the header pull, but with no loading dialog.
						if (StringUtils.isNotBlank(textContent)) {
							PageNum++;
							getPruductMallList(textContent,
									String.valueOf(PageNum), SortState);
						}
						pulltorefresh_view.postDelayed(new Runnable() {
							@Override
							public void run() {
								pulltorefresh_view.onFooterRefreshComplete();
							}
						}, 2000);
					}
				});

		refreshScrollview = (MyScrollView) findViewById(R.id.refreshScrollview_search);
		refreshScrollview
				.setScrollViewListener(new ScrollViewListener() {
					@Override
					public void onScrollChanged(MyScrollView myScrollView,
							int x, int y, int old_x, int old_y) {

						// A downward scroll of more than 50 px between two callbacks requests the
						// next page. loadflag stops a second request until the request ends.
						if (!loadflag && y - old_y > 50) {
							// Set before the request so further scroll callbacks during the
							// request are ignored.
							loadflag = true;
							PageNum++;
							getPruductMallList(textContent,
									String.valueOf(PageNum), SortState);
						}
					}
				});
		// History is loaded once here and stays visible until results arrive, when getResultData
		// hides its panel.
		getAllHistroy();
	}

	/**
	 * 查询历史搜索记录
	 */
	private void getAllHistroy() {
		// Opens the database, reads every stored keyword, closes it, then binds a new history
		// adapter.
		ShopcarDAO shopcarDao = new ShopcarDAO(this);
		SQLiteDatabase db = shopcarDao.getDbHelper().getWritableDatabase();
		listHistroy = shopcarDao.getAllSearch(db);
		db.close();
		myAdapterHistroy = new MyAdapterHistroy();
		search_histroy.setAdapter(myAdapterHistroy);
	}
	
	/**
	 * 删除搜索记录
	 */
	private void delSearchAll() {
		ShopcarDAO shopcarDao = new ShopcarDAO(this);
		SQLiteDatabase db = shopcarDao.getDbHelper().getWritableDatabase();
		shopcarDao.deleteAllSearch(db);
		db.close();
		// Database rows and the in-memory list are both cleared; notifying the adapter shows an
		// empty history.
		listHistroy = new ArrayList<String>();
		myAdapterHistroy.notifyDataSetChanged();
	}

	/**
	 * 执行增加数据库操作
	 */
	private void addSql(String textContent) {
		// Stores a keyword only; the history list on screen is not reloaded here, because
		// getAllHistroy runs only from initView.
		ShopcarDAO shopcarDao = new ShopcarDAO(this);
		SQLiteDatabase db = shopcarDao.getDbHelper().getWritableDatabase();
		shopcarDao.addSearch(textContent, db);
		db.close();
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void onClick(View arg0) {

		switch (arg0.getId()) {
		case R.id.back_search_tv:
			finish();
			break;
		case R.id.search_search_ll:
			// A blank keyword only shows a toast. Otherwise the keyword is stored and a page-1
			// fresh search runs with the current SortState.
			textContent = content_search_et.getText().toString();//获取搜索关键字
			if (StringUtils.isNotBlank(textContent)) {
				myLoadingDialog1 = new LoadingDialog1(SearchList.this);
				myLoadingDialog1.show();
				addSql(textContent);//插入数据库中
				btnSearch = true;
				PageNum = 1;
				getPruductMallList(textContent, String.valueOf(PageNum),
						SortState); // 获取商品搜索结果列表数据
			} else {
				// 请输入关键字
				ShowToast("请输入查询关键字！");
			}
			break;
		// Clears all sort styling, highlights the default button and reloads page 1 in default
		// order.
		case R.id.select_moren_item:// 默认排序条件
			textContent = content_search_et.getText().toString();// 获取用户输入的搜索关键字
			if (StringUtils.isNotBlank(textContent)) {
				PageNum = 1;
				btnSearch = true;
				initBlackgrond();
				select_moren_item.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				select_moren_item.setTextColor(getResources().getColor(
						android.R.color.white));
				select_moren_item
						.setBackgroundResource(R.color.goodbuy_moey);
				SortState = "1";
				search(SortState);

			} else {
				ShowToast("请输入查询关键字！");
			}

			break;
		case R.id.select_xiaoliang_item:// 销量
			textContent = content_search_et.getText().toString();// 获取用户输入的搜索关键字
			if (StringUtils.isNotBlank(textContent)) {
				PageNum = 1;
				btnSearch = true;
				initBlackgrond();
				select_xiaoliang_tv_item.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				select_xiaoliang_tv_item.setTextColor(getResources().getColor(
						android.R.color.white));
				select_xiaoliang_item
						.setBackgroundResource(R.color.goodbuy_moey);

				// The first tap after another sort sets "21" with a down arrow, and later taps
				// flip between "22" (up) and "21" (down). Example: "1" → tap → "21" → tap → "22" →
				// tap → "21".
				if (SortState.equals("21") || SortState.equals("22")) {
					if (SortState.equals("21")) { // 第一次出现向上箭头
						SortState = "22";
						select_xiaoliang_img_item
								.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.shang));
						search(SortState);

					} else if (SortState.equals("22")) { // 第一次出现向下箭头
						SortState = "21";
						select_xiaoliang_img_item
								.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.xia));
						search(SortState);
					}

				} else {
					SortState = "21";
					select_xiaoliang_img_item.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.xia));
					search(SortState);
				}
			} else {
				ShowToast("请输入查询关键字！");
			}

			break;
		case R.id.select_money_item:// 价格排序
			textContent = content_search_et.getText().toString();// 获取用户输入的搜索关键字
			if (StringUtils.isNotBlank(textContent)) {
				PageNum = 1;
				btnSearch = true;
				initBlackgrond();
				select_money_tv_item.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				select_money_tv_item.setTextColor(getResources().getColor(
						android.R.color.white));
				select_money_item
						.setBackgroundResource(R.color.goodbuy_moey);
				// Same toggle as sales, using "31" for down and "32" for up; e.g. "21" → tap →
				// "31" → tap → "32".
				if (SortState.equals("31") || SortState.equals("32")) {
					if (SortState.equals("31")) { // 第一次出现向上箭头
						SortState = "32";
						select_money_img_item.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.shang));
						search(SortState);
					} else if (SortState.equals("32")) { // 第一次出现向下箭头
						SortState = "31";
						select_money_img_item.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.xia));
						search(SortState);
					}
				} else {
					SortState = "31";
					select_money_img_item.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.xia));
					search(SortState);
				}
			} else {
				ShowToast("请输入查询关键字！");
			}

			break;
		// Removes every stored keyword and empties the history list.
		case R.id.search_del_all:
			delSearchAll();
			break;
		}
	}

	/**
	 * 根据不同的排序条件加载商品列表数据
	 * */
	private void search(String SortState) {
		// Callers have already set btnSearch; this shows the dialog and fetches page 1 with the
		// given sort code.
		myLoadingDialog1 = new LoadingDialog1(SearchList.this);
		myLoadingDialog1.show();
		PageNum = 1;
		getPruductMallList(textContent, String.valueOf(PageNum), SortState);
	}

	/**
	 * 重置所有排序按钮的背景和文字样式
	 * */
	private void initBlackgrond() {
		// Puts all three sort buttons back to a transparent background, normal font, title color
		// and down arrows, so the caller can then highlight a single one.
		select_moren_item.setBackgroundResource(android.R.color.transparent);
		select_xiaoliang_item.setBackgroundResource(android.R.color.transparent);
		select_money_item.setBackgroundResource(android.R.color.transparent);
		select_xiaoliang_img_item.setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.xia));
		select_money_img_item.setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.xia));
		select_xiaoliang_tv_item.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		select_xiaoliang_tv_item.setTextColor(getResources().getColor(
				R.color.goodbuy_title));
		select_money_tv_item.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		select_money_tv_item.setTextColor(getResources().getColor(
				R.color.goodbuy_title));
		select_moren_item.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		select_moren_item.setTextColor(getResources().getColor(
				R.color.goodbuy_title));
	}

	/**
	 * 加载商品搜索结果列表数据
	 */
	private void getPruductMallList(final String Seach, final String PageNum,
			final String SortState) {
		// Without network the loading dialog is closed and the page counter and scroll gate are
		// put back. No request is made and no message is shown.
		if (!NetUtil.checkNet(this)) {
			// 没有网络
			if (myLoadingDialog1 != null && myLoadingDialog1.isShowing()) {
				myLoadingDialog1.dismiss();
			}
			// Example: a scroll raises PageNum from 3 to 4 and calls with "4"; offline, PageNum
			// returns to 3. The match check means only a request for the current page lowers the
			// counter, and page 1 is never lowered.
			if (this.PageNum > 1 && PageNum.equals(this.PageNum + "")) {
				this.PageNum--;
			}
			loadflag = false;
		} else {
			// HttpManager.Excute runs the task; doInBackground runs off the main thread and
			// onPostExecute back on it.
			HttpManager httpManager = new HttpManager(this);
			AsyncTask<Void, Void, String> async = new AsyncTask<Void, Void, String>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected String doInBackground(Void... params) {
					// Returns the raw JSON response text for this keyword, page and sort code.
					return NetworkService.getInstance().GetPruductMallListSeach(
							Seach, PageNum, SortState);
				}

				@Override
				protected void onPostExecute(String result) {
					if (myLoadingDialog1 != null && myLoadingDialog1.isShowing()) {
						myLoadingDialog1.dismiss();
					}

					if (!Util.isEmpty(result)) {
						JSONObject js;
						try {
							js = new JSONObject(result);
							// Status 0 with a non-empty ResponseData array counts as success; any
							// other status clears btnSearch.
							if (js.optInt("ResponseStatus") == 0) {
								JSONArray datas = js.optJSONArray("ResponseData");
								if (datas != null && datas.length() > 0) {
									// Returning here skips the page rollback below, so loadflag is
									// left for LOAD_FLAG to clear.
									getResultData(datas, PageNum);
									return;
								}
							} else {
								btnSearch = false;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// No items came (failed, unparsable, error status or empty page): the counter
					// steps back so this page is asked again, and scrolling may load again.
					if (SearchList.this.PageNum > 1 && PageNum.equals(SearchList.this.PageNum + "")) {
						SearchList.this.PageNum--;
					}
					loadflag = false;
				}
			};
			httpManager.Excute(async);
		}
	}

	/**
	 * Called from onPostExecute on the main thread. Each JSON object becomes a ShopProduct through
	 * Json2Self and is appended, so page "1" starts a new list and page "2" adds to it.
	 */
	protected void getResultData(JSONArray datas, String PageNum) {
		if (datas != null && datas.length() > 0) {
			if(this.btnSearch){
				btnSearch = false;
				this.saleList = new ArrayList<ShopProduct>();
				mySaleAdapter = new MySaleAdapter();
				result_search_ll.setAdapter(mySaleAdapter);
			}
			// While the default sort is active, for example after a history tap sets "1", each
			// result re-highlights the default button.
			if (SortState.equals("1")) {
				initBlackgrond();
				select_moren_item.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				select_moren_item.setTextColor(getResources().getColor(
						android.R.color.white));
				select_moren_item
						.setBackgroundResource(R.color.goodbuy_moey);
			}
			// Hides the history panel as soon as any results arrive.
			search_list_ll.setVisibility(View.GONE);
			if (PageNum.equals("1")) {
				saleList = new ArrayList<ShopProduct>();
			}
			for (int i = 0; i < datas.length(); i++) {
				ShopProduct shopProduct = new ShopProduct();
				shopProduct.Json2Self(datas.optJSONObject(i));
				saleList.add(shopProduct);
			}
			// Redraws through the handler so the delayed LOAD_FLAG reset is scheduled with it.
			handler.sendEmptyMessage(SALE_DATA_CHANGE);
		}
	}

	/**
	 * 搜索内容历史记录(适配器)
	 * 
	 */
	class MyAdapterHistroy extends BaseAdapter {

		@Override
		public int getCount() {
			return listHistroy.size();
		}

		@Override
		public Object getItem(int arg0) {
			return listHistroy.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is inflated fresh with no view reuse. A tap runs a page-1 search in default
			// order without storing the keyword again and without setting btnSearch.
			final String searcText = listHistroy.get(position);
			View view = View.inflate(SearchList.this,
					R.layout.activity_search_histroy_item, null);
			TextView search_content = (TextView) view
					.findViewById(R.id.search_content);
			search_content.setText(searcText + "");
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					PageNum = 1;
					SortState = "1";
					content_search_et.setText(searcText + "");
					textContent = searcText;
					myLoadingDialog1 = new LoadingDialog1(SearchList.this);
					myLoadingDialog1.show();
					getPruductMallList(searcText, String.valueOf(PageNum),
							SortState);

				}
			});
			return view;
		}
	}

	/**
	 * 加载商品搜索结果列表数据的适配器
	 * 
	 */
	class MySaleAdapter extends BaseAdapter {
		/**
		 * Hold the views of the row being bound; each getView call overwrites them, either from a
		 * new layout or from the row's ViewCache tag.
		 */
		NetImageView pimg = null;
		TextView pname = null;
		TextView pmoneyjwj = null;
		TextView pmoneyzgj = null;
		TextView from = null;
		TextView plocation = null;
		TextView FGoodsClass = null;
		TextView zhekou = null;
		NetImageView CountryPic = null;
		LinearLayout bg_shop_item_xian;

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
		public View getView(int position, View view, ViewGroup arg2) {
			// A new row has its views found once and kept in a ViewCache tag; a recycled row reads
			// them back from that tag.
			if (view == null) {
				view = View.inflate(SearchList.this,
						R.layout.item_product_shop1, null);
				pimg = (NetImageView) view.findViewById(R.id.pimg);
				pname = (TextView) view.findViewById(R.id.pname);
				pmoneyjwj = (TextView) view.findViewById(R.id.pmoneyjwj);
				pmoneyzgj = (TextView) view.findViewById(R.id.pmoneyzgj);
				from = (TextView) view.findViewById(R.id.from);
				plocation = (TextView) view.findViewById(R.id.plocation);
				CountryPic=(NetImageView) view.findViewById(R.id.CountryPic);
				bg_shop_item_xian = (LinearLayout) view
						.findViewById(R.id.bg_shop_item_xian);
				ViewCache viewCache = new ViewCache();
				viewCache.pimg = pimg;
				viewCache.pname = pname;
				viewCache.pmoneyjwj = pmoneyjwj;
				viewCache.pmoneyzgj = pmoneyzgj;
				viewCache.from = from;
				viewCache.plocation = plocation;
				viewCache.CountryPic=CountryPic;
				viewCache.bg_shop_item_xian = bg_shop_item_xian;
				view.setTag(viewCache);
			} else {
				ViewCache viewCache = (ViewCache) view.getTag();
				pimg = viewCache.pimg;
				pname = viewCache.pname;
				pmoneyjwj = viewCache.pmoneyjwj;
				pmoneyzgj = viewCache.pmoneyzgj;
				from = viewCache.from;
				plocation = viewCache.plocation;
				CountryPic=viewCache.CountryPic;
				bg_shop_item_xian = viewCache.bg_shop_item_xian;
			}

			final ShopProduct shopProduct = saleList.get(position);

			// Widths 501–599 px get the 540 background and 600–699 px the 640 background; any
			// other width keeps the layout's own background.
			if (w_screen > 500 && w_screen < 600) {
				bg_shop_item_xian
						.setBackgroundResource(R.drawable.bg_shop_item_xian540);
			}
			if (w_screen >= 600 && w_screen < 700) {
				bg_shop_item_xian
						.setBackgroundResource(R.drawable.bg_shop_item_xian640);
			}

			// The product image is asked for at 130 dp square and the country image at 37 dp, each
			// converted to pixels.
			pimg.setImageUrl(Util.GetImageUrl(shopProduct.FPic, Util.dip2px(
					SearchList.this, 130), Util.dip2px(SearchList.this, 130)),
					Config.PATH, null);
			CountryPic.setImageUrl(Util.GetImageUrl2(shopProduct.CountryPic, Util.dip2px(
					SearchList.this, 37), Util.dip2px(SearchList.this, 37)),
					Config.PATH, null);
			pname.setText(shopProduct.FName + "");
			pmoneyjwj.setText("￥" + shopProduct.FPrice);// 精品价
			pmoneyzgj.setText("￥" + shopProduct.FMartPrice);// 市场价
			// Draws the market price struck through, next to the price above it.
			pmoneyzgj.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			from.setText(shopProduct.From + "");
			plocation.setText(shopProduct.FShopName + "");

			// A tap opens ShopDetail with the product's Id under the "id" extra.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(SearchList.this, ShopDetail.class);
					startActivity(intent.putExtra("id", shopProduct.Id));
				}
			});
			return view;
		}
	}

	/**
	 * Per-row holder of looked-up views, stored as the row view's tag by MySaleAdapter.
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
		public NetImageView CountryPic;
		public LinearLayout bg_shop_item_xian;
	}
}
