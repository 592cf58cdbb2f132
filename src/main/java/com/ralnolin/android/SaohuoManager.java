/*
 * Lists the signed-in member's listings under three tabs, with pull-to-refresh paging, sharing,
 * deletion and editing. The first load, a tab click, a pull and a return from editing all set
 * index (list type) and pageNums, then call PhonePI_ListEidtList. That method runs an AsyncTask
 * through HttpManager, fetches the page from NetworkService, and hands a non-empty result to
 * initData, which builds one row per item. A row's delete button confirms first, then calls
 * PhonePI_ListDel, whose success message makes handler remove that row. The list and delete tasks
 * share myLoadingDialog1, and the list task also reads footRefsh.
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
import android.view.View;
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
import com.ralnolin.android.entities.SaohuoManagerEntity;
import com.ralnolin.android.myloading.LoadingDialog1;
import com.ralnolin.android.utils.Config;
import com.ralnolin.android.utils.HttpManager;
import com.ralnolin.android.utils.Util;
import com.ralnolin.android.widgets.MyScrollView;
import com.ralnolin.android.widgets.NetImageView;
import com.ralnolin.android.widgets.PullToRefreshView;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫货管理
 */
public class SaohuoManager extends BaseActivity implements View.OnClickListener,
		Handler.Callback {

	private LinearLayout back_order;// 返回
	private LinearLayout saohuo_new;// 新建扫货

	/**
	 * Tab labels and their underline bars; initViewBlackground greys all three, then the caller
	 * colours the chosen pair goodbuy_moey.
	 */
	private TextView tab_order1, tab_order2, tab_order3;
	private View view_order1, view_order2, view_order3;

	// 列表容器
	private LinearLayout content_ll_order1;

	// 刷新
	private PullToRefreshView pulltorefresh_view;
	private MyScrollView refreshScrollview_shop;

	private static final String TAG = "SaohuoManager";
	/**
	 * Message code for handler; the row view to remove travels in msg.obj.
	 */
	private static final int DEL_SAOHUO_VIEW = 10001;
	/**
	 * Request code for opening SaohuoManagerModify; onActivityResult reloads on this code whatever
	 * the resultCode is.
	 */
	private static final int SAOHUO_MODIFY = 10002;
	/**
	 * Selected list type, sent to the server as "0", "1" or "2" for tab 1, 2 or 3; any other value
	 * makes doInBackground return an empty string.
	 */
	private int index = 0;
	/**
	 * Starts at 1. Page 1 replaces the rows and higher pages append to them; a footer pull adds 1
	 * before requesting, and takes it back if that page fails or comes back empty.
	 */
	private int pageNums = 1;// 请求第几页的数据

	/**
	 * Shared by the list and delete tasks; each onPreExecute that shows a dialog replaces it, and
	 * onPostExecute dismisses whichever one is current.
	 */
	private LoadingDialog1 myLoadingDialog1;// 加载数据

	/**
	 * Set just before a footer request so that onPreExecute skips the loading dialog; onPreExecute
	 * clears it again.
	 */
	private boolean footRefsh;// 是否是脚部刷新

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_saohuo_manager);
		initView();
		pageNums = 1;// 默认从第一页開始加载
		index = 0;// 默认全部
		// Runs after initView because onPostExecute writes rows into content_ll_order1.
		PhonePI_ListEidtList(index, pageNums + "");
	}

	/**
	 * Receives share results posted by OneKeyShareCallback: -1 error, 0 cancelled, 1 success;
	 * other codes are ignored.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// 分享结果
		switch (msg.what) {
		case -1:
			Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
			break;
		case 0:
			Toast.makeText(this, "取消分享", Toast.LENGTH_SHORT).show();
			break;
		case 1:
			Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}

		return false;
	}

	/**
	 * Passed to Util.shareNoRecommend; rather than showing toasts itself, it forwards each outcome
	 * as a message code to this activity's handleMessage through UIHandler.
	 */
	class OneKeyShareCallback implements PlatformActionListener {

		public void onCancel(Platform platform, int action) {
			// 取消分享
			UIHandler.sendEmptyMessage(0, SaohuoManager.this);
		}

		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			// 分享成功
			UIHandler.sendEmptyMessage(1, SaohuoManager.this);
		}

		public void onError(Platform platform, int action, Throwable t) {
			Message msg = new Message();
			msg.what = -1;
			// The Throwable is attached, but handleMessage reads only what.
			msg.obj = t;
			// 分享出错
			UIHandler.sendMessage(msg, SaohuoManager.this);

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 停止SDK
		ShareSDK.stopSDK(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Created on the main thread, so the row removal it performs runs on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DEL_SAOHUO_VIEW:
				View delView = (View) msg.obj;
				content_ll_order1.removeView(delView);
				break;

			default:
				break;
			}
		}
	};

	// 修改页面返回后刷新
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reload resets to tab 0, page 1 without clearing the rows first; initData replaces them
		// only when the reload returns at least one item.
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case SAOHUO_MODIFY:
			// 直接刷新页面
			pageNums = 1;
			index = 0;// 默认全部
			PhonePI_ListEidtList(index, pageNums + "");
			initViewBlackground();
			tab_order1.setTextColor(getResources().getColor(R.color.goodbuy_moey));
			view_order1.setBackgroundColor(getResources().getColor(R.color.goodbuy_moey));
			break;

		default:
			break;
		}

	}

	/**
	 * Binds views and listeners; it must run before any load because the tasks and callbacks use
	 * these fields.
	 */
	private void initView() {
		back_order = (LinearLayout) findViewById(R.id.back_order);
		back_order.setOnClickListener(this);

		saohuo_new = (LinearLayout) findViewById(R.id.saohuo_new);
		saohuo_new.setOnClickListener(this);

		tab_order1 = (TextView) findViewById(R.id.tab_order1);
		tab_order1.setOnClickListener(this);
		tab_order2 = (TextView) findViewById(R.id.tab_order2);
		tab_order2.setOnClickListener(this);
		tab_order3 = (TextView) findViewById(R.id.tab_order3);
		tab_order3.setOnClickListener(this);

		view_order1 = findViewById(R.id.view_order1);
		view_order2 = findViewById(R.id.view_order2);
		view_order3 = findViewById(R.id.view_order3);

		// 显示界面的LinearLayout容器
		content_ll_order1 = (LinearLayout) findViewById(R.id.content_ll_order1);
		// 刷新
		pulltorefresh_view = (PullToRefreshView) findViewById(R.id.pulltorefresh_view);
		// Header pull reloads page 1 of the current tab; the "更新时间" label appears after a fixed
		// 1500 ms, not when the response arrives.
		pulltorefresh_view
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						// 下拉刷新，重新加载第一页
						pageNums = 1;
						PhonePI_ListEidtList(index, pageNums + "");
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

		// Footer pull asks for the next page, e.g. pageNums 2 requests "3"; the rows are appended,
		// or pageNums returns to 2 if the page fails or is empty.
		pulltorefresh_view
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(
							final PullToRefreshView pullToRefreshView) {
						// 上拉刷新腳部，添加数据
						footRefsh = true;
						pageNums++;
						PhonePI_ListEidtList(index, pageNums + "");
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

	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {
		// Each tab greys all tabs, highlights itself, clears the rows at once, then loads page 1
		// of its type (0, 1 or 2).
		switch (v.getId()) {
		case R.id.back_order:
			finish();
			break;
		case R.id.saohuo_new:
			// Started without a request code, so coming back from SaohuoNew does not reload the
			// list.
			startActivity(new Intent(this, SaohuoNew.class));
			break;
		case R.id.tab_order1:
			initViewBlackground();
			tab_order1.setTextColor(getResources().getColor(
					R.color.goodbuy_moey));
			view_order1.setBackgroundColor(getResources().getColor(
					R.color.goodbuy_moey));
			content_ll_order1.removeAllViews();
			// 全部
			pageNums = 1;
			index = 0;
			PhonePI_ListEidtList(index, pageNums + "");

			break;
		case R.id.tab_order2:
			initViewBlackground();
			tab_order2.setTextColor(getResources().getColor(
					R.color.goodbuy_moey));
			view_order2.setBackgroundColor(getResources().getColor(
					R.color.goodbuy_moey));
			content_ll_order1.removeAllViews();

			pageNums = 1;
			index = 1;
			PhonePI_ListEidtList(index, pageNums + "");
			break;
		case R.id.tab_order3:
			initViewBlackground();
			tab_order3.setTextColor(getResources().getColor(
					R.color.goodbuy_moey));
			view_order3.setBackgroundColor(getResources().getColor(
					R.color.goodbuy_moey));
			content_ll_order1.removeAllViews();

			pageNums = 1;
			index = 2;
			PhonePI_ListEidtList(index, pageNums + "");
			break;

		default:
			break;
		}
	}

	@SuppressLint("ResourceAsColor")
	private void initViewBlackground() {
		view_order1.setBackgroundColor(getResources().getColor(R.color.gray));
		view_order2.setBackgroundColor(getResources().getColor(R.color.gray));
		view_order3.setBackgroundColor(getResources().getColor(R.color.gray));
		tab_order1.setTextColor(getResources().getColor(R.color.goodbuy_dolor));
		tab_order2.setTextColor(getResources().getColor(R.color.goodbuy_dolor));
		tab_order3.setTextColor(getResources().getColor(R.color.goodbuy_dolor));
	}

	/**
	 * 分页获取扫货列表：index 为列表类型（0、1、2），PageNums 为第几页
	 */
	private void PhonePI_ListEidtList(final int index, final String PageNums) {
		// PageNums is the page this request asked for; onPostExecute compares it with the current
		// pageNums and passes it to initData.
		new HttpManager(SaohuoManager.this)
				.Excute(new AsyncTask<Void, Void, String>() {

					@Override
					protected void onPostExecute(String result) {
						if (myLoadingDialog1 != null && myLoadingDialog1.isShowing()) {
							myLoadingDialog1.dismiss();
						}

						// True only when ResponseStatus is 0 and ResponseData is a non-empty
						// array; an empty result or a JSONException leaves it false.
						boolean loaded = false;
						if (!Util.isEmpty(result)) {
							try {
								JSONObject o = new JSONObject(result);
								// Response状态 0：成功
								if (o.optInt("ResponseStatus") == 0) {
									JSONArray array = o
											.optJSONArray("ResponseData");

									if (array != null && array.length() > 0) {
										initData(array, PageNums);
										loaded = true;
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// A later page that failed or came back empty is asked for again by the next
						// footer pull.
						if (!loaded && !PageNums.equals("1") && PageNums.equals(pageNums + "")) {
							// The equality check skips the rollback if the counter changed during
							// the request, e.g. a header pull reset it to 1 while page "3" was
							// pending; then it stays 1.
							pageNums--;
						}
						super.onPostExecute(result);
					}

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						// Footer loads show no dialog, and clearing the flag here keeps the next
						// load showing one.
						if (!footRefsh) {

							myLoadingDialog1 = new LoadingDialog1(
									SaohuoManager.this);
							myLoadingDialog1.show();
						} else {
							// 底部刷新，不显示“加载中...”布局
							footRefsh = false;
						}
					}

					@Override
					protected String doInBackground(Void... params) {
						String result = "";
						// Only the type argument differs between cases; the member id comes from
						// the application's user.
						switch (index) {
						case 0:
							result = NetworkService.getInstance()
									.PhonePI_ListEidtList(
											getApp().user.UId + "", "0",
											PageNums);
							break;
						case 1:
							result = NetworkService.getInstance()
									.PhonePI_ListEidtList(
											getApp().user.UId + "", "1",
											PageNums);
							break;
						case 2:
							result = NetworkService.getInstance()
									.PhonePI_ListEidtList(
											getApp().user.UId + "", "2",
											PageNums);
							break;

						default:
							break;
						}
						return result;
					}
				});
	}

	/**
	 * Builds one inflated row per array element and adds it to content_ll_order1 in array order;
	 * each row's listeners capture that row's entity and view.
	 */
	private void initData(JSONArray jsonModel, String PageNums) throws JSONException {
		// Page 1 (first load, header refresh, return from edit) replaces the rows; later pages are
		// appended below them. The page is the answered request's, not the last one asked for.
		if (PageNums.equals("1")) { // 刷新或默认显示
			content_ll_order1.removeAllViews();
		}

		for (int i = 0; i < jsonModel.length(); i++) {
			final SaohuoManagerEntity saohuoManagerEntity = new SaohuoManagerEntity();
			// Fills the entity's fields, which are read for display, sharing, deletion and editing
			// below.
			saohuoManagerEntity.Json2Self(jsonModel.optJSONObject(i));

			final View v = View.inflate(this, R.layout.saohuo_manager_item,
					null);

			NetImageView img_niv = (NetImageView) v.findViewById(R.id.img_niv);
			// The thumbnail URL is requested at 79dp square, converted to pixels for this screen.
			img_niv.setImageUrl(Util.GetImageUrl(saohuoManagerEntity.FPic,
					Util.dip2px(this, 79), Util.dip2px(this, 79)), Config.PATH, null);
			TextView ListingTitle_tv = (TextView) v
					.findViewById(R.id.ListingTitle_tv);
			ListingTitle_tv.setText(saohuoManagerEntity.ListingTitle + "");

			TextView EstimateRef_tv = (TextView) v
					.findViewById(R.id.EstimateRef_tv);
			EstimateRef_tv.setText("￥" + saohuoManagerEntity.EstimateRef);

			TextView StartTime_tv = (TextView) v
					.findViewById(R.id.StartTime_tv);
			StartTime_tv.setText("上架时间：" + saohuoManagerEntity.StartTime);

			TextView Stock_tv = (TextView) v.findViewById(R.id.Stock_tv);
			Stock_tv.setText("库存：" + saohuoManagerEntity.Stock);

			
			// 分享
			v.findViewById(R.id.share_tv).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							
							// A blank title stops the share and shows the still-loading toast
							// instead.
							if (saohuoManagerEntity == null || StringUtils.isBlank(saohuoManagerEntity.ListingTitle)) {
								Toast.makeText(SaohuoManager.this, "商品信息努力加载中...", Toast.LENGTH_LONG).show();
								return;
							}
							
							//内置分享
							ShareSDK.initSDK(SaohuoManager.this);
							// The shared image is requested at 300dp square, larger than the 79dp
							// row thumbnail.
							Util.shareNoRecommend(saohuoManagerEntity.ListingTitle, Util.GetImageUrl(saohuoManagerEntity.FPic,
									Util.dip2px(SaohuoManager.this, 300), Util.dip2px(SaohuoManager.this, 300)), 
									SaohuoManager.this, new OneKeyShareCallback());
						}
					});

			// 删除
			(v.findViewById(R.id.del_tv))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							new AlertDialog.Builder(
									SaohuoManager.this)
									.setTitle("删除")// 设置对话框的标题
									.setMessage("是否删除该产品？")// 设置对话框要显示的一个String类型的消息
									// 设置对话框图标
									.setIcon(
											getResources().getDrawable(
													R.drawable.ic_launcher))
									// 设置一个"是"按钮
									.setPositiveButton(
											"是",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													// Passes this row's view so that a successful delete
													// removes exactly this row and leaves the others in
													// place.
													PhonePI_ListDel(getApp().user.UId,
															saohuoManagerEntity.PhoneListingId,
															v);
												}
											})
									// 设置一个"否"按钮
									.setNegativeButton("否", null).show();// 显示对话框
						}
					});

			// 修改
			LinearLayout saohuo_manager_item_center_ll = (LinearLayout) v
					.findViewById(R.id.saohuo_manager_item_center_ll);
			saohuo_manager_item_center_ll
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// 跳转至商品修改，返回后刷新界面数据
							Intent intent = new Intent(SaohuoManager.this,
									SaohuoManagerModify.class);
							intent.putExtra("Pid",
									saohuoManagerEntity.PhoneListingId);
							// Editing returns through onActivityResult with SAOHUO_MODIFY, which
							// reloads page 1 of the first tab.
							startActivityForResult(intent, SAOHUO_MODIFY);
						}
					});

			// 修改
			img_niv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(SaohuoManager.this,
							SaohuoManagerModify.class);
					intent.putExtra("Pid", saohuoManagerEntity.PhoneListingId);
					startActivityForResult(intent, SAOHUO_MODIFY);
				}
			});

			// 将一桩一桩的放进容器中
			content_ll_order1.addView(v);
		}
	}

	/**
	 * 删除发布商品：MemberId 会员 ID，PhoneListingId 商品编号
	 * 
	 * @param delView
	 */
	private void PhonePI_ListDel(final int memid, final String pid,
			final View delView) {
		// Shows a "删除商品..." dialog, calls the delete service off the UI thread, and on status 0
		// toasts the server's ResponseMsg and posts DEL_SAOHUO_VIEW. On any other status or on a
		// parse error the row stays and no message is shown.
		new HttpManager(SaohuoManager.this)
				.Excute(new AsyncTask<Void, Void, String>() {

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						myLoadingDialog1 = new LoadingDialog1(SaohuoManager.this,
								"删除商品...");
						myLoadingDialog1.show();
					}

					@Override
					protected void onPostExecute(String result) {
						if (myLoadingDialog1 != null && myLoadingDialog1.isShowing()) {
							myLoadingDialog1.dismiss();
						}

						if (!Util.isEmpty(result)) {
							try {
								JSONObject o = new JSONObject(result);
								// Response状态 0：成功
								String ResponseMsg = null;
								if (o.optInt("ResponseStatus") == 0) {
									ResponseMsg = o.optString("ResponseMsg");
									ShowToast(ResponseMsg);
									
									Message msg = Message.obtain();
									msg.what = DEL_SAOHUO_VIEW;
									msg.obj = delView;
									// Removal goes through handler with the view in msg.obj, using
									// the same path that handler handles for DEL_SAOHUO_VIEW.
									handler.sendMessage(msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					protected String doInBackground(Void... params) {
						return NetworkService.getInstance()
								.PhonePI_ListDel(memid, pid);
					}
				});
	}

}
