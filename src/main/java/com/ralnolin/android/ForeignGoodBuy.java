/*
 * Lists daily deals as inflated row views inside a scrollable LinearLayout and loads them page by
 * page. A header pull reloads page 1. A footer pull, or scrolling down more than 50 units between
 * scroll callbacks, requests the next page. getDailyBuyList passes any rows to initLayout, which
 * clears the container only for page 1 and then appends one view per deal; when no rows come,
 * pageNum steps back. loadflag blocks further scroll loads until the running request finishes, and
 * footRefsh suppresses the loading dialog for one request.
 */
package com.ralnolin.android;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnolin.android.baseactivities.BaseActivity;
import com.ralnolin.android.baseservice.NetworkService;
import com.ralnolin.android.entities.GoodBuyEntity;
import com.ralnolin.android.interface1.ScrollViewListener;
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

/**
 * 
 * 日购好单
 */
public class ForeignGoodBuy extends BaseActivity implements View.OnClickListener,
		Handler.Callback {
	// 返回
	private LinearLayout back_fg_buy;
	// 内容
	private LinearLayout content_fg_buy;
	//下拉刷新
	private PullToRefreshView pulltorefresh_view;
	// 分页
	private int pageNum = 1;
	// 等待动画
	private LoadingDialog1 myLoadingDialog1;
	// 加载更多中，不显示等待动画
	private boolean footRefsh;
	
	private MyScrollView refreshScrollview_shop;
	// 正在加载下一页的标记
	private boolean loadflag;
	private static final String TAG = ForeignGoodBuy.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.foreign_good_buy);
		initView();
		// Only onCreate starts the first load; onResume does not reload, so the rows already shown
		// stay when the user returns to this screen.
		pageNum = 1;
		getDailyBuyList(pageNum + "");
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	// 页面
	private void initView() {
		back_fg_buy = (LinearLayout) findViewById(R.id.back_fg_buy);
		back_fg_buy.setOnClickListener(this);
		content_fg_buy = (LinearLayout) findViewById(R.id.content_fg_buy);
		pulltorefresh_view = (PullToRefreshView) findViewById(R.id.pulltorefresh_view);
		pulltorefresh_view
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						// initLayout clears the old rows only for a page-1 request, so this reset
						// makes the refresh replace the rows instead of appending them.
						pageNum = 1;
						getDailyBuyList(pageNum + "");
						pulltorefresh_view.postDelayed(new Runnable() {
							@Override
							public void run() {
								String newTime = Util.getNowTime();
								pulltorefresh_view
										.onHeaderRefreshComplete("更新时间："
												+ newTime);
							}
						}, 1500);
					}
				});
		pulltorefresh_view
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						pageNum++;
						footRefsh = true;
						// The page is turned into a string now, and that string travels with the
						// request into initLayout, so a later change to pageNum does not affect
						// this request.
						getDailyBuyList(pageNum + "");
						pulltorefresh_view.postDelayed(new Runnable() {
							@Override
							public void run() {
								pulltorefresh_view.onFooterRefreshComplete();
								footRefsh = false;
							}
						}, 1500);
					}
				});

		//获取滚动的
		refreshScrollview_shop = (MyScrollView) findViewById(R.id.refreshScrollview_shop);
		refreshScrollview_shop.setScrollViewListener(new ScrollViewListener() {
			// 向下滚动超过50时加载下一页
			@Override
			public void onScrollChanged(MyScrollView myScrollView, int x, int y,
					int oldx, int oldy) {
				if(!loadflag){
					// For example, oldy 300 and y 360 give a difference of 60, which loads the
					// next page. loadflag then stays true until that request's onPostExecute or
					// initLayout clears it, which stops repeated scroll events from each turning a
					// page.
					if(y-oldy>50){
						loadflag=true;
						footRefsh=true;
						pageNum++;
						getDailyBuyList(pageNum + "");
						footRefsh=false;
					}
				}
			}
		});
	}

	private void getDailyBuyList(final String PageNums) {
		new HttpManager(this).Excute(new AsyncTask<Void, Void, String>() {
			protected void onPreExecute() {
				// Using footRefsh here consumes it, so only this request skips the dialog.
				if (!footRefsh) {
					myLoadingDialog1 = new LoadingDialog1(
							ForeignGoodBuy.this);
					myLoadingDialog1.show();
				} else {
					footRefsh = false;
				}
				
				super.onPreExecute();
			}

			protected void onPostExecute(String result) {
				if (myLoadingDialog1 != null && myLoadingDialog1.isShowing()) {
					myLoadingDialog1.dismiss();
				}

				if (!Util.isEmpty(result)) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						// optInt without a fallback gives 0 when ResponseStatus is absent, so a
						// reply without that key is also treated as a success here.
						if (jsonObject.optInt("ResponseStatus") == 0) {
							JSONArray data = jsonObject
									.optJSONArray("ResponseData");
							if (data != null && data.length() > 0) {
								initLayout(data, PageNums);
								return;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// No rows came (failed, unparsable, error status or empty page): the counter steps
				// back so this page is asked again, and scrolling may load again.
				if (pageNum > 1 && PageNums.equals(pageNum + "")) {
					// For example, if request "3" fails while pageNum is still 3, pageNum goes
					// back to 2. If another load has already moved pageNum to 4, the strings don't
					// match and the counter is left alone.
					pageNum--;
				}
				loadflag = false;
			};

			@Override
			protected String doInBackground(Void... params) {
				return NetworkService.getInstance()
						.GetDailyBuyList(PageNums);
			}
		});
	}

	/**
	 * Rows are appended in the order the server sends them. A page-1 result first removes every
	 * existing row view.
	 */
	private void initLayout(final JSONArray data, String PageNums) {
		if (data != null && data.length() > 0) {
			if (PageNums.equals("1")) {
				content_fg_buy.removeAllViews();
			}
		
			for (int i = 0; i < data.length(); i++) {
				 final GoodBuyEntity goodBuyEntity =new GoodBuyEntity();
				 goodBuyEntity.Json2Self(data.optJSONObject(i));
				 
				View v = View.inflate(this, R.layout.item_foreign_good_buy,
						null);
				NetImageView pimg_good_buy = (NetImageView) v.findViewById(R.id.pimg_good_buy);
				// The image is requested at 90 dp square, converted to pixels for this screen.
				String url = Util.GetImageUrl(
						goodBuyEntity.FPic, Util.dip2px(ForeignGoodBuy.this,
								90), Util.dip2px(ForeignGoodBuy.this, 90));
				pimg_good_buy.setImageUrl(url,
						Config.PATH, null);
				TextView link_good_buy = (TextView) v.findViewById(R.id.link_good_buy);
				//购买
				link_good_buy.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						try {
							 // Any exception while parsing the link or starting the chooser, such
							 // as a missing DBB_Url, ends in the "no link" toast.
							 Intent intent=new Intent(Intent.ACTION_VIEW);  
							 intent.setData(Uri.parse(goodBuyEntity.DBB_Url));  
							 intent=intent.createChooser(intent,null);
							 ForeignGoodBuy.this.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(ForeignGoodBuy.this,"无链接！",Toast.LENGTH_SHORT).show();
						}	                 	    	 
					}
				});
				// 名称
				TextView pname_good_buy = (TextView) v
						.findViewById(R.id.pname_good_buy);
				pname_good_buy.setText(goodBuyEntity.DBB_Title);
				// 价格
				TextView pmoneyjwj_good_buy = (TextView) v
						.findViewById(R.id.pmoneyjwj_good_buy);
				pmoneyjwj_good_buy.setText("￥" + goodBuyEntity.DBB_GetPrice);
				TextView pmoneylit_good_buy = (TextView) v.findViewById(R.id.pmoneylit_good_buy);
				pmoneylit_good_buy.setText(goodBuyEntity.Percentage);
				TextView pmoneyjwj1_good_buy = (TextView) v.findViewById(R.id.pmoneyjwj1_good_buy);
				pmoneyjwj1_good_buy.setText("$"+goodBuyEntity.DBB_OffPrice);
				// 原价，带删除线
				TextView pmoneyjwj11_good_buy = (TextView) v
						.findViewById(R.id.pmoneyjwj11_good_buy);
				pmoneyjwj11_good_buy.setText("$" + goodBuyEntity.DBB_OriginalPrice);
				// OR-ing in the strike-through flag keeps the paint flags the view already had.
				pmoneyjwj11_good_buy.getPaint().setFlags(
						pmoneyjwj11_good_buy.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				TextView express1_good_buy = (TextView) v.findViewById(R.id.express1_good_buy);
				express1_good_buy.setText("$"+goodBuyEntity.DBB_Feight);
				TextView sours_good_buy = (TextView) v.findViewById(R.id.sours_good_buy);
				sours_good_buy.setText(goodBuyEntity.SourceUrl);

				// 点击
				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								ForeignGoodBuy.this,
								GoodBuyDetail.class);
						// The detail screen receives the deal under the extra key "Id".
						intent.putExtra("Id", goodBuyEntity.Id);
						startActivity(intent);
					}
				});
				content_fg_buy.addView(v);
			}
			loadflag=false;//标记
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_fg_buy:
			this.finish();
			break;
		}
	}

	@Override
	public boolean handleMessage(Message message) {
		// Returning false leaves any message to the Handler's own handling.
		return false;
	}

}
