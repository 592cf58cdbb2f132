/*
 * Shows a seller's page: the seller's header and counts, the product feed of the seller's ongoing
 * activity, and lists of upcoming and ended activities, with pull-to-refresh, paging, follow,
 * comment, share, chat and buy actions. initView starts three parallel loads (buyerIndex,
 * willWorkPhoneActity, workendPhoneActity), and each parses a JSON reply in onPostExecute and
 * fills its own section. The feed is chained: buyerIndex hands the seller object to initSellInfo,
 * which stores buyInfo and then calls getActivityPhoneListing, whose rows are built by initContent
 * and later read buyInfo. The fields pageNum, footRefshLoadMore and footRefsh are shared by the
 * refresh listeners and the loaders to tell a fresh load from a load-more. The comment and buy
 * popups (replayPopShow, payPopShow) are opened from feed rows; ShareSDK is started in onCreate
 * and stopped in onDestroy.
 */
package com.ralnolin.android;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;

import com.easemob.chat.EMContact;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.ralnolin.android.baseactivities.BaseActivity;
import com.ralnolin.android.baseactivities.BaseApplication;
import com.ralnolin.android.baseservice.NetworkService;
import com.ralnolin.android.entities.SaoHuoProductEntity;
import com.ralnolin.android.entities.ShopCarProduct;
import com.ralnolin.android.myloading.LoadingDialog1;
import com.ralnolin.android.utils.Config;
import com.ralnolin.android.utils.HttpManager;
import com.ralnolin.android.utils.Util;
import com.ralnolin.android.widgets.CircleNetImageView;
import com.ralnolin.android.widgets.MyGridView;
import com.ralnolin.android.widgets.MyScrollView;
import com.ralnolin.android.widgets.MyToast;
import com.ralnolin.android.widgets.NetImageView;
import com.ralnolin.android.widgets.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyIndex extends BaseActivity implements OnClickListener,Handler.Callback{
	private static final String TAG = "BuyIndex";
	private PullToRefreshView pulltorefresh_view;
	private MyScrollView refreshScrollview_shop;
	private LinearLayout playing_ll;
	private LinearLayout will_ll;
	private LinearLayout over_ll;
	private LinearLayout layout2;
	private LinearLayout layout3;
	private LinearLayout layout4;
	/**
	 * Set by the footer (load-more) listener so that workendPhoneActity skips its loading dialog;
	 * onPreExecute and the footer's delayed runnable both clear it.
	 */
	private boolean footRefsh;
	private LinearLayout back;
	private TextView title;
	private CircleNetImageView HeadStr;
	private LinearLayout guanzhu_ll;
	private TextView guanzhu1;
	private TextView guanzhu2;
	private TextView FLoginName;
	/**
	 * Seller whose page is shown, taken from the launching intent; it is sent to every loader and
	 * also builds the chat id "ralnolin_" + SellerId.
	 */
	private String SellerId;
	private BuyInfo buyInfo;
	private TextView FansNum;//粉丝数
	private TextView PhoneListingNum;//相关商品
	private TextView PhoneActivityNum;//相关活动
	/**
	 * Created only by workendPhoneActity's onPreExecute and dismissed in the same task's
	 * onPostExecute; a later load replaces the reference.
	 */
	private LoadingDialog1 myLoadingDialog1;
	/**
	 * Comment popup; replaced on each replayPopShow call and dismissed either by its cancel button
	 * or after postSendLetter succeeds.
	 */
	private PopupWindow pop;
	private DisplayMetrics dm_pop;
	private int w_screen_pop;
	private int h_screen_pop;
	/**
	 * Buy popup from payPopShow; its dismiss listener resets num.
	 */
	private PopupWindow payPop;
	/**
	 * Quantity chosen in the buy popup; shared by its minus, plus and confirm buttons and reset to
	 * 1 whenever the popup closes.
	 */
	private int num=1;
	/**
	 * Page of the activity feed to request; header refresh and the first load set it to 1, and
	 * initSellInfo adds one on each load-more.
	 */
	private int pageNum=1;
	/**
	 * True while a load-more is in flight: initSellInfo then advances pageNum and initContent
	 * appends rows instead of replacing them. Only initContent (on a non-empty page) and a header
	 * refresh or the first load clear it.
	 */
	private boolean footRefshLoadMore=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buyindex);
		// Paired with ShareSDK.stopSDK in onDestroy; the share button also calls initSDK again
		// before sharing.
		ShareSDK.initSDK(this);
		dm_pop = getResources().getDisplayMetrics();
		w_screen_pop = dm_pop.widthPixels;
		// Both popups take the full screen width and half its height, e.g. a 1080 by 1920 screen
		// gives 1080 by 960.
		h_screen_pop = dm_pop.heightPixels/2;
		Intent data=getIntent();
		SellerId=data.getStringExtra("SellerId");
		initView();
	}
	/**
	 * Binds the views, wires the two refresh listeners and then starts the first load of all three
	 * sections.
	 */
	private void initView() {
		playing_ll=(LinearLayout)findViewById(R.id.playing_ll);
		will_ll=(LinearLayout)findViewById(R.id.will_ll);
		over_ll=(LinearLayout)findViewById(R.id.over_ll);
		layout2=(LinearLayout)findViewById(R.id.layout2);
		layout3=(LinearLayout)findViewById(R.id.layout3);
		layout4=(LinearLayout)findViewById(R.id.layout4);
		back=(LinearLayout)findViewById(R.id.back);
		back.setOnClickListener(this);
		title=(TextView)findViewById(R.id.title);
		HeadStr=(CircleNetImageView)findViewById(R.id.Headstr);
		guanzhu_ll=(LinearLayout)findViewById(R.id.guanzhu_ll);
		guanzhu_ll.setOnClickListener(this);
		guanzhu1=(TextView)findViewById(R.id.guanzhu1);
		guanzhu2=(TextView)findViewById(R.id.guanzhu2);
		FLoginName=(TextView)findViewById(R.id.FLoginName);
		FansNum=(TextView)findViewById(R.id.FansNum);
		PhoneListingNum=(TextView)findViewById(R.id.PhoneListingNum);
		PhoneActivityNum=(TextView)findViewById(R.id.PhoneActivityNum);
		
		//下拉刷新
		pulltorefresh_view=(PullToRefreshView)findViewById(R.id.pulltorefresh_view);
		//设置下拉刷新时监听
		pulltorefresh_view.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
            	// A header pull restarts the feed at page 1 and drops load-more mode, so
            	// initContent clears layout2 before adding rows.
            	footRefshLoadMore=false;
        		pageNum=1;
				buyerIndex(SellerId);
				willWorkPhoneActity(SellerId);
            	workendPhoneActity(SellerId);
            	// The refresh indicator is closed after a fixed 1.5 s, not when the requests
            	// finish, so it can close before or after the data arrives.
            	pulltorefresh_view.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // 设置最近更新时间
                        String time = Util.getNowTime();
                        // 显示最近更新时间
                        pulltorefresh_view.onHeaderRefreshComplete("更新时间：" + time);
                    }
                }, 1500);
            }
        });
		//设置上拉加载时监听
        pulltorefresh_view.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

            @Override
            public void onFooterRefresh(PullToRefreshView view) {
            	// footRefsh keeps the loading dialog hidden during a pull-up; footRefshLoadMore
            	// makes initSellInfo move to the next page and initContent append to the feed.
            	footRefsh=true;
            	footRefshLoadMore=true;
    			buyerIndex(SellerId);
				willWorkPhoneActity(SellerId);
            	workendPhoneActity(SellerId);
            	pulltorefresh_view.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        pulltorefresh_view.onFooterRefreshComplete();
                        // Clears the flag again in case workendPhoneActity's onPreExecute has not
                        // already reset it.
                        footRefsh=false;
                    }
                }, 1500);

            }
        });
		
		// The first load matches a header refresh: page 1, replace mode, all three sections
		// requested.
		pageNum=1;
		footRefshLoadMore=false;
		buyerIndex(SellerId);
		willWorkPhoneActity(SellerId);
    	workendPhoneActity(SellerId);
	}
	//活动结束的
    private void workendPhoneActity(final String sellerId) {
        new HttpManager(this).Excute(new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return NetworkService.getInstance().WorkendPhoneActity(sellerId);
			}
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// During a pull-up no dialog is shown and the flag is cleared here, so the next
				// load shows the dialog again.
				if(!footRefsh){
					myLoadingDialog1=new LoadingDialog1(BuyIndex.this);
					 myLoadingDialog1.show();
				}else{
					footRefsh=false;
				}
				
			}
			@Override
			protected void onPostExecute(String result) {
				// The dialog may never have been created (first call during a pull-up), hence the
				// null check.
				if(myLoadingDialog1!=null&&myLoadingDialog1.isShowing()){
					myLoadingDialog1.dismiss();
				}
				if(!Util.isEmpty(result)){
					try {
						JSONObject o=new JSONObject(result);
						// Status 0 with an empty or missing array leaves over_ll as it was; a
						// non-zero status or unparseable JSON hides it; an empty reply changes
						// nothing.
						if(o.optInt("ResponseStatus")==0){
							final JSONArray data=o.optJSONArray("ResponseData");
							if(data!=null&&data.length()>0){
								over_ll.setVisibility(View.VISIBLE);
								initEndContent(data);
							}
						}else{
							over_ll.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						over_ll.setVisibility(View.GONE);
						e.printStackTrace();
					}
				}
			}
		});
    
	}
    //即将开始的活动
	private void willWorkPhoneActity(final String sellerId) {
        new HttpManager(this).Excute(new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return NetworkService.getInstance().WillWorkPhoneActity(sellerId);
			}
			@Override
			protected void onPostExecute(String result) {
				if(!Util.isEmpty(result)){
					try {
						JSONObject o=new JSONObject(result);
						if(o.optInt("ResponseStatus")==0){
							final JSONArray data=o.optJSONArray("ResponseData");
							if(data!=null&&data.length()>0){
								will_ll.setVisibility(View.VISIBLE);
								initWillContent(data);
							}
						}else{
							will_ll.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						will_ll.setVisibility(View.GONE);
						e.printStackTrace();
					}
				}
			}
		});
	}
	//即将开始的活动
	private void initWillContent(JSONArray data) {
		// Clearing first makes every reload replace the list instead of growing it.
		layout3.removeAllViews();
		if(data!=null&&data.length()>0){
			try {
				for(int i=0;i<data.length();i++){
					System.out.println("will:"+i);
					JSONObject jsonObject = data.getJSONObject(i);
					Will will=new Will();
					will.Json2Self(jsonObject);
					View view=View.inflate(this, R.layout.buyindex_will_item, null);
					TextView ActivityTitle=(TextView)view.findViewById(R.id.ActivityTitle);
					ActivityTitle.setText(will.ActivityTitle+"");
					TextView WhereToBuy=(TextView)view.findViewById(R.id.WhereToBuy);
					WhereToBuy.setText(will.WhereToBuy+"");
					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Toast.makeText(BuyIndex.this, "活动即将开始", Toast.LENGTH_SHORT).show();
						}
					});
					layout3.addView(view);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	//活动结束
	private void initEndContent(JSONArray data) {
		layout4.removeAllViews();
		if(data!=null&&data.length()>0){
			try {
				for(int i=0;i<data.length();i++){
					System.out.println("will:"+i);
					JSONObject jsonObject = data.getJSONObject(i);
					Will will=new Will();
					will.Json2Self(jsonObject);
					View view=View.inflate(this, R.layout.buyindex_will_item, null);
					TextView ActivityTitle=(TextView)view.findViewById(R.id.ActivityTitle);
					ActivityTitle.setText(will.ActivityTitle+"");
					TextView WhereToBuy=(TextView)view.findViewById(R.id.WhereToBuy);
					WhereToBuy.setText(will.WhereToBuy+"");
					TextView tip=(TextView)view.findViewById(R.id.tip);
					// INVISIBLE hides the tip but keeps its space, so these rows keep the same
					// layout as the upcoming ones.
					tip.setVisibility(View.INVISIBLE);
					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Toast.makeText(BuyIndex.this, "该活动已经结束", Toast.LENGTH_SHORT).show();
						}
					});
					layout4.addView(view);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Loads the seller's header data; on status 0 the ResponseData object goes to initSellInfo,
	 * which also starts the feed load.
	 */
	private void buyerIndex(final String sellerId) {
        new HttpManager(this).Excute(new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected String doInBackground(Void... params) {
				return NetworkService.getInstance().BuyerIndex(sellerId);
			}

			@Override
			protected void onPostExecute(String result) {
				if(!Util.isEmpty(result)){
					try {
						JSONObject o=new JSONObject(result);
						if(o.optInt("ResponseStatus")==0){
							JSONObject jsonObject=o.optJSONObject("ResponseData");
							initSellInfo(jsonObject);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * Sends a comment on a product to the seller (ToUserId) with reply id "0" from replayPopShow.
	 * The comment row was already added to the list before this runs and stays whatever the reply
	 * says.
	 */
	private void postSendLetter(final String PhoneListingId,final int FromUserId,final String ReplyContent,final String ToUserId,final String ReplyId) {
        new HttpManager(this).Excute(new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return NetworkService.getInstance().PostSendLetter(PhoneListingId, FromUserId, ReplyContent, ToUserId, ReplyId);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// GetDialogReplay() is called again in onPostExecute to dismiss, so both calls
				// must return the same dialog for it to close.
				GetDialogReplay().show();
			}

			@Override
			protected void onPostExecute(String result) {
				GetDialogReplay().dismiss();
				if(!Util.isEmpty(result)){
					try {
						JSONObject o=new JSONObject(result);
						if(o.optInt("ResponseStatus")==0){
							o.optJSONArray("ResponseData");
							// Only a successful post closes the comment popup; on failure it stays
							// open with the typed text, and the message is shown longer.
							if(pop!=null&&pop.isShowing()){
								pop.dismiss();
							}
							Toast.makeText(BuyIndex.this, o.optString("ResponseMsg"), Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(BuyIndex.this, o.optString("ResponseMsg"), Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * Follows the seller for the logged-in user; the server's ResponseMsg is shown whether the
	 * status is 0 or not.
	 */
	private void doFance(final int UserId,final String BuyerId) {
        new HttpManager(this).Excute(new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return NetworkService.getInstance().DoFance(UserId, BuyerId);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {
				if(!Util.isEmpty(result)){
					try {
						JSONObject o=new JSONObject(result);
						if(o.optInt("ResponseStatus")==0){
							Toast.makeText(BuyIndex.this, o.optString("ResponseMsg"), Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(BuyIndex.this, o.optString("ResponseMsg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * Fills the header from the seller object and, when an ongoing activity exists, requests its
	 * feed page. buyInfo is set before the feed request starts, so rows built later by initContent
	 * can read it.
	 */
	protected void initSellInfo(JSONObject jsonObject) {
		if (jsonObject!=null) {
			buyInfo=new BuyInfo();
			buyInfo.Json2Self(jsonObject);
			// The avatar is requested at 69 dp square, so it scales with screen density, e.g. 207
			// px at density 3.
			HeadStr.setImageUrl(Util.GetImageUrl(buyInfo.Headstr,Util.dip2px(this, 69.0F), Util.dip2px(this, 69.0F)), Config.PATH, null);
			FLoginName.setText(buyInfo.FLoginName+"");
			FansNum.setText(buyInfo.FansNum+"");//粉丝数
			PhoneListingNum.setText(buyInfo.PhoneListingNum+"");//相关商品
			PhoneActivityNum.setText(buyInfo.PhoneActivityNum+"");//相关活动
			if(!buyInfo.ActivityId.equals("0")){//正在进行的活动id不为0  就显示正在进行中的相关商品
				// Example: the first load asks for page 1; a pull-up then sets pageNum to 2 and
				// asks for page 2; a header pull sets it back to 1. An ActivityId missing from the
				// JSON comes back from optString as "", which is not "0", so a request is still
				// made.
				if(footRefshLoadMore){
					pageNum++;
				}
				getActivityPhoneListing(buyInfo.ActivityId,pageNum);
			}
		}

	}
	/**
	 * Loads one page of the ongoing activity's products and shows playing_ll once a non-empty page
	 * arrives.
	 */
	private void getActivityPhoneListing(final String activityId, final int PageNums) {
        new HttpManager(this).Excute(new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected String doInBackground(Void... params) {
				return NetworkService.getInstance().GetActivityPhoneListing(activityId,PageNums);
			}
			@Override
			protected void onPostExecute(String result) {
				if(!Util.isEmpty(result)){
					try {
						JSONObject o=new JSONObject(result);
						if(o.optInt("ResponseStatus")==0){
							JSONArray data=o.optJSONArray("ResponseData");
							if(data!=null&&data.length()>0){
								playing_ll.setVisibility(View.VISIBLE);
								initContent(data);
							}
						}else{
							// An error status hides the section only on page 1; on later pages the
							// rows already shown stay and nothing is reported.
							if(pageNum==1){
								playing_ll.setVisibility(View.GONE);
								Toast.makeText(BuyIndex.this, o.optString("ResponseMsg"), Toast.LENGTH_LONG).show();
							}
						}
					} catch (JSONException e) {
						playing_ll.setVisibility(View.GONE);
						e.printStackTrace();
					}
				}
			}
		});
	
	}
	/**
	 * Turns each product into a feed row with chat, detail, picture grid, comments, comment, share
	 * and buy actions. In load-more mode the rows are appended, and the mode flag is cleared here.
	 */
	protected void initContent(JSONArray data) {
		// Outside load-more the old rows are removed, so a refresh replaces the feed.
		if(!footRefshLoadMore){
			layout2.removeAllViews();
		}else{
			footRefshLoadMore=false;
		}
		if(data!=null&&data.length()>0){
				try {
					for(int i=0;i<data.length();i++){
						final JSONObject jsonObject = data.getJSONObject(i);
						final SaoHuoProductEntity saoHuoProductEntity=new SaoHuoProductEntity();
						saoHuoProductEntity.Json2Self(jsonObject);
						View view=View.inflate(this, R.layout.saohuopro_item, null);
						LinearLayout huanxin=(LinearLayout)view.findViewById(R.id.huanxin);
						huanxin.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// A UId of 0 is the logged-out state, and every per-user action
								// here checks it first.
								if(getApp().user.UId==0){
									Toast.makeText(BuyIndex.this, "请您先登录再聊天", Toast.LENGTH_SHORT).show();
								}else{
									if(getApp().hxOut){
										MyToast.showLoginOutHX(getApplicationContext(), getApp());
									}else{
										// Both ids take the same "ralnolin_" prefix, so comparing
										// them stops a seller from opening a chat with themselves.
										String userAppId="ralnolin_"+getApp().user.UId;
										String sellId="ralnolin_"+SellerId;
										if(!userAppId.equals(sellId)){
											Intent intent = new Intent(BuyIndex.this, ChatActivity.class);
											// 环信的用户id
											EMContact emContact = null;
											// 群聊判断
											List<EMGroup> groups = EMGroupManager.getInstance().getAllGroups();
											// If a chat group exists whose id equals the seller's
											// chat id, the chat opens as a group chat (chatType
											// 2); otherwise it opens with the seller's user id.
											for (EMGroup group : groups) {
												if(group.getGroupId().equals(sellId)){
													emContact = group;
													break;
												}
											}
											if(emContact!=null&& emContact instanceof EMGroup){
												intent.putExtra("chatType", 2);
												intent.putExtra("groupId", (((EMGroup)emContact).getGroupId()));
											}else{
												// 用户
												intent.putExtra("userId", sellId);
											}
											String imgUrl="";
											try {
												// The first picture is used as the chat's product
												// image. It stays "" when FPiclist does not parse as
												// JSON or holds no picture.
												imgUrl=new JSONArray(saoHuoProductEntity.FPiclist).getJSONObject(0).optString("FPic");
											} catch (JSONException e) {
												e.printStackTrace();
											}
											intent.putExtra("sale_img", imgUrl);
											intent.putExtra("sale_money", saoHuoProductEntity.EstimateRef);
											intent.putExtra("sale_name", saoHuoProductEntity.ListingTitle);
											intent.putExtra("sale_id", saoHuoProductEntity.PhoneListingId);
											intent.putExtra("user_header", getApp().user.HeadStr);
											intent.putExtra("user_name", getApp().user.UName);
											// buyInfo is non-null here because initContent is
											// reached only through initSellInfo, which sets it
											// first.
											intent.putExtra("huanxinId", buyInfo.FLoginName);
											intent.putExtra("huanxinImg", buyInfo.Headstr);
											intent.putExtra("zixun", true);
											intent.putExtra("sell_id", sellId);
											startActivity(intent);
										}else{
											Toast.makeText(getApplicationContext(), "不能跟自己聊天", Toast.LENGTH_SHORT).show();
										}
									}
								}
							}
						});
						LinearLayout time_replay_ll=(LinearLayout)view.findViewById(R.id.time_replay_ll);
						time_replay_ll.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent=new Intent(BuyIndex.this,SaoHuoLiveDetail.class);
								intent.putExtra("PhoneListingId", saoHuoProductEntity.PhoneListingId);
								startActivity(intent);
							}
						});
						MyGridView FPiclist=(MyGridView)view.findViewById(R.id.FPiclist);
						// A FPiclist that does not parse throws into the outer catch, which ends
						// the loop, so this product and all later ones in the page are left out.
						JSONArray jsonArray=new JSONArray(saoHuoProductEntity.FPiclist);
						if(jsonArray!=null&&
								jsonArray.length()>0){
							// One, two or four pictures use 2 columns (four make a 2 by 2 square);
							// three or five and more use 3. The same count is passed to
							// PhotoAdapter so its cell width fits the columns.
							switch (jsonArray.length()) {
							case 1:
								PhotoAdapter photoAdapter0=new PhotoAdapter(jsonArray,2,saoHuoProductEntity.PhoneListingId);
								FPiclist.setNumColumns(2);
								FPiclist.setAdapter(photoAdapter0);
								break;
							case 2:
								PhotoAdapter photoAdapter1=new PhotoAdapter(jsonArray,2,saoHuoProductEntity.PhoneListingId);
								FPiclist.setNumColumns(2);
								FPiclist.setAdapter(photoAdapter1);
								break;
							case 4:
								PhotoAdapter photoAdapter4=new PhotoAdapter(jsonArray,2,saoHuoProductEntity.PhoneListingId);
								FPiclist.setNumColumns(2);
								FPiclist.setAdapter(photoAdapter4);
								break;
							default:
								PhotoAdapter photoAdapterO=new PhotoAdapter(jsonArray,3,saoHuoProductEntity.PhoneListingId);
								FPiclist.setNumColumns(3);
								FPiclist.setAdapter(photoAdapterO);
								break;
							}
						}
						TextView ListingTitle=(TextView)view.findViewById(R.id.ListingTitle);
						ListingTitle.setText(saoHuoProductEntity.ListingTitle+"");
						ListingTitle.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Stops ShareSDK before leaving for the detail page; the other
								// ways into the detail page do not.
								ShareSDK.stopSDK(BuyIndex.this);
								Intent intent=new Intent(BuyIndex.this,SaoHuoLiveDetail.class);
								intent.putExtra("PhoneListingId", saoHuoProductEntity.PhoneListingId);
								startActivity(intent);
							}
						});
						TextView StartTime=(TextView)view.findViewById(R.id.StartTime);
						StartTime.setText(saoHuoProductEntity.StartTime+"");
						TextView Stock=(TextView)view.findViewById(R.id.Stock);
						Stock.setText("仅剩"+saoHuoProductEntity.Stock+"件");
						TextView EstimateRef=(TextView)view.findViewById(R.id.EstimateRef);
						EstimateRef.setText("￥"+saoHuoProductEntity.EstimateRef);
//						评论
						final LinearLayout Reply_more_ll=(LinearLayout)view.findViewById(R.id.Reply_more_ll);
						final TextView Reply_more_tv=(TextView)view.findViewById(R.id.Reply_more_tv);
						final LinearLayout Reply_ll=(LinearLayout)view.findViewById(R.id.Reply_ll);
						Reply_more_ll.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent=new Intent(BuyIndex.this,SaoHuoLiveDetail.class);
								intent.putExtra("PhoneListingId", saoHuoProductEntity.PhoneListingId);
								startActivity(intent);
							}
						});
						// When remain is not "0" the link shows the hidden count, e.g.
						// "查看更多评论(5)", and the Reply array is parsed with no "null" check.
						if(!saoHuoProductEntity.remain.equals("0")){//还有未显示的评论
							Reply_more_tv.setText("查看更多评论("+saoHuoProductEntity.remain+")");
							JSONArray arrayReply = new JSONArray(saoHuoProductEntity.Reply);
							for(int j=0;j<arrayReply.length();j++){
								View plView=View.inflate(this, R.layout.saohuo_live_pl_item, null);
								TextView pl_content = (TextView) plView.findViewById(R.id.pl_content);
								pl_content.setText(arrayReply.optJSONObject(j).optString("content")+"");
								Reply_ll.addView(plView);
							}
						}else{
							Reply_more_ll.setVisibility(View.GONE);
							// With nothing hidden the link is removed, and the reply list is
							// skipped when Reply holds the text "null".
							if(!saoHuoProductEntity.Reply.equals("null")){
								JSONArray arrayReply = new JSONArray(saoHuoProductEntity.Reply);
								for(int j=0;j<arrayReply.length();j++){
									View plView=View.inflate(this, R.layout.saohuo_live_pl_item, null);
									TextView pl_content = (TextView) plView.findViewById(R.id.pl_content);
									pl_content.setText(arrayReply.optJSONObject(j).optString("content")+"");
									Reply_ll.addView(plView);
								}
							}
						}
						LinearLayout Reply=(LinearLayout)view.findViewById(R.id.Reply);
						Reply.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if(getApp().user.UId==0){
									Toast.makeText(BuyIndex.this, "请您登录后再评论", Toast.LENGTH_LONG).show();
								}else{
									// The reply list, the more link and its label go to the popup
									// so a new comment can update this row directly.
									replayPopShow(Reply, saoHuoProductEntity,Reply_ll,Reply_more_ll,Reply_more_tv);//评论方法
								}
							}
						});
						LinearLayout share=(LinearLayout)view.findViewById(R.id.share);
						share.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									ShareSDK.initSDK(BuyIndex.this);
									// Shares the product title with its first picture at 300 dp
									// square; an empty picture list makes getJSONObject(0) throw,
									// which ends in the same "please retry" toast.
									JSONArray fPiclist = new JSONArray(saoHuoProductEntity.FPiclist);
									JSONObject optJSONObject = fPiclist.getJSONObject(0);
									String url = optJSONObject.getString("FPic");
									if(!StringUtils.isBlank(url)&&saoHuoProductEntity!=null){
										Util.shareNoRecommend(saoHuoProductEntity.ListingTitle,Util.GetImageUrl(url,Util.dip2px(BuyIndex.this, 300.0F), Util.dip2px(BuyIndex.this, 300.0F)), BuyIndex.this, new OneKeyShareCallback());
									}else{
										Toast.makeText(BuyIndex.this, "信息加载中,请稍候再试", Toast.LENGTH_LONG).show();
									}
								} catch (JSONException e) {
									Toast.makeText(BuyIndex.this, "信息加载中,请稍候再试", Toast.LENGTH_LONG).show();
									e.printStackTrace();
								}
							}
						});
						LinearLayout buy=(LinearLayout)view.findViewById(R.id.buy);
						buy.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Buying needs a login.
								if(getApp().user.UId==0){
									Toast.makeText(BuyIndex.this, "请您登录后再购买", Toast.LENGTH_LONG).show();
								}else{
									// The buy popup reads the quantity from the shared num field,
									// which starts at 1.
									payPopShow(buy, saoHuoProductEntity);
								}
							}
						});
						layout2.addView(view);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}
	
	}
	
	@Override
	public void onClick(View v) {
		// Handles the back button and the follow button, both registered in initView.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.guanzhu_ll:
			if(getApp().user.UId==0){
				Toast.makeText(BuyIndex.this, "请您先登录再关注", Toast.LENGTH_SHORT).show();
			}else{
				doFance(getApp().user.UId,SellerId);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Seller header data taken from ResponseData; optString gives "" for a missing key, so no
	 * field is null after Json2Self.
	 */
	class BuyInfo{
		public String PhoneHomePic;//头部大图
		public String FLoginName;//用户名
		public String Headstr;//头像
		public String FansNum;//粉丝数
		public String PhoneActivityNum;//相关活动
		public String PhoneListingNum;//相关商品
		public String ActivityId;//正在进行中的活动id
		public BuyInfo Json2Self(JSONObject o){
			this.PhoneHomePic=o.optString("PhoneHomePic");
			this.FLoginName=o.optString("FLoginName");
			this.Headstr=o.optString("Headstr");
			this.FansNum=o.optString("FansNum");
			this.PhoneActivityNum=o.optString("PhoneActivityNum");
			this.PhoneListingNum=o.optString("PhoneListingNum");
			this.ActivityId=o.optString("ActivityId");
			return this;
		}
	}
	/**
	 * One upcoming or ended activity row; as with BuyInfo, missing keys become "".
	 */
	class Will{
		public String ActivityTitle;
		public String Id;
		public String WhereToBuy;
		public Will Json2Self(JSONObject o){
			this.WhereToBuy=o.optString("WhereToBuy");
			this.ActivityTitle=o.optString("ActivityTitle");
			this.Id=o.optString("Id");
			return this;
		}
	}
	//九宫格适配
		class  PhotoAdapter extends BaseAdapter{
			/**
			 * Adapter for a product's picture grid. Each cell is a square network image that opens
			 * the product detail.
			 */
			JSONArray jsonArray;
			/**
			 * Cell side in pixels, from the screen width, the column count and a margin that grows
			 * with the screen width.
			 */
			int cellWidth;
			int h_screen;
			String PhoneListingId;
			/**
			 * Example: 1080 px wide with 3 columns gives 1080/3 - 54 = 306; 720 px with 2 columns
			 * gives 360 - 36 = 324; 480 px with 3 columns gives 160 - 25 = 135.
			 */
			public PhotoAdapter(JSONArray jsonArray,int columns,String PhoneListingId) {
				this.jsonArray=jsonArray;
				DisplayMetrics dm = getResources().getDisplayMetrics();
				if(dm.widthPixels<700){
					cellWidth=dm.widthPixels/columns-25;
				}else if(dm.widthPixels>=700&&dm.widthPixels<1000){
					cellWidth=dm.widthPixels/columns-36;
				}else{
					cellWidth=dm.widthPixels/columns-54;
				}
				h_screen=dm.heightPixels;
				this.PhoneListingId=PhoneListingId;
			}
			@Override
			public int getCount() {
				return jsonArray.length();
			}

			@Override
			public Object getItem(int position) {
				// Returns the picture's FPic string, not the JSON object.
				return jsonArray.optJSONObject(position).optString("FPic");
			}

			@Override
			public long getItemId(int position) {
				return position;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new view is made for every cell, and the recycled convertView is not reused.
				NetImageView netImageView=new NetImageView(BuyIndex.this);
		    	netImageView.setImageResource(R.drawable.bg_shop_item);
		    	// The request size uses the cell width and the full screen height; the placeholder
		    	// set above stays until the image loads.
		    	String url = Util.GetImageUrl2(jsonArray.optJSONObject(position).optString("FPic"), cellWidth,h_screen);
		    	netImageView.setImageUrl(url, Config.PATH, null);
		    	netImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		    	// Cells are square, cellWidth by cellWidth. CENTER_CROP fills them whatever the
		    	// image's aspect ratio.
		    	AbsListView.LayoutParams param=new AbsListView.LayoutParams(cellWidth,cellWidth);
		    	netImageView.setLayoutParams(param);
		    	// PhoneListingId is fixed per adapter, so every cell of one product opens the same
		    	// detail page.
		    	netImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(BuyIndex.this,SaoHuoLiveDetail.class);
						intent.putExtra("PhoneListingId", PhoneListingId);
						startActivity(intent);
					}
				});
				return netImageView;
			}   
		}
		/**
		 * Runs the share results sent by OneKeyShareCallback: 1 success, -1 failure, 0 cancel.
		 * Other codes are ignored, and false is returned in all cases.
		 */
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				Toast.makeText(BuyIndex.this, "分享成功", Toast.LENGTH_SHORT).show();
			}
				break;
			case -1: {
				// 失败
				Toast.makeText(BuyIndex.this, "分享失败", Toast.LENGTH_LONG).show();
			}
				break;
			case 0: {
				// 取消
				Toast.makeText(BuyIndex.this, "取消分享", Toast.LENGTH_SHORT).show();
			}
				break;
			default:
				break;
			}
			return false;
		}
		/**
		 * Share listener given to Util.shareNoRecommend; it only forwards each outcome through
		 * UIHandler to handleMessage, with the error attached as msg.obj on failure.
		 */
		class OneKeyShareCallback implements PlatformActionListener {
			public void onComplete(Platform plat, int action,
					HashMap<String, Object> res) {
				UIHandler.sendEmptyMessage(1, BuyIndex.this);
			}

			public void onError(Platform plat, int action, Throwable t) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = t;
				UIHandler.sendMessage(msg, BuyIndex.this);
			}

			public void onCancel(Platform plat, int action) {
				UIHandler.sendEmptyMessage(0, BuyIndex.this);
			}
		}
		/**
		 * Ends the ShareSDK session started in onCreate.
		 */
		@Override
		protected void onDestroy() {
			super.onDestroy();
			ShareSDK.stopSDK(this);
		}
		/**
		 * 评论方法
		 * @param v 主view
		 * @param saoHuoProductEntity 所有信息
		 */
		private void replayPopShow(View v,final SaoHuoProductEntity saoHuoProductEntity,final View viewContent,final View viewMore,View viewNum) {
			// Builds the comment popup for a product: first picture, title, stock, price and a
			// text box. On confirm the comment is shown in the row's list at once and then sent
			// with postSendLetter.
			View popupview = View.inflate(this, R.layout.saohuo_replay_pop, null);
			final NetImageView saohuo_img=(NetImageView)popupview.findViewById(R.id.saohuo_img);
			// A missing or bad picture list leaves the image empty, but the popup still opens.
			try {
				JSONArray jsonArray=new JSONArray(saoHuoProductEntity.FPiclist);
				String url = Util.GetImageUrl2(jsonArray.getJSONObject(0).getString("FPic"), w_screen_pop/3,h_screen_pop);
				saohuo_img.setImageUrl(url, Config.PATH, null);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			TextView saohuo_replay_name=(TextView)popupview.findViewById(R.id.saohuo_replay_name);
			saohuo_replay_name.setText(saoHuoProductEntity.ListingTitle+"");
			TextView saohuo_replay_stock=(TextView)popupview.findViewById(R.id.saohuo_replay_stock);
			saohuo_replay_stock.setText("库存："+saoHuoProductEntity.Stock);
			TextView saohuo_replay_money=(TextView)popupview.findViewById(R.id.saohuo_replay_money);
			saohuo_replay_money.setText("预估到手价：￥"+saoHuoProductEntity.EstimateRef);
			final EditText saohuo_replay_content=(EditText)popupview.findViewById(R.id.saohuo_replay_content);
			TextView replay_cancel=(TextView)popupview.findViewById(R.id.replay_cancel);
			replay_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(pop!=null&&pop.isShowing()){
						pop.dismiss();
					}
				}
			});
			TextView replay_ok=(TextView)popupview.findViewById(R.id.replay_ok);
			replay_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Blank input (empty or only whitespace) is refused with a toast and nothing
					// is sent.
					final String replayContent=saohuo_replay_content.getText().toString();
					if(StringUtils.isNotBlank(replayContent)){
						int replyCount=((LinearLayout) viewContent).getChildCount();
						// The row list shows at most three comments. With 0, 1 or 2 rows the new
						// comment is put at the top; with 3 the oldest shown row goes and the
						// hidden count rises.
						switch (replyCount) {
						case 0:
							View plView0=View.inflate(BuyIndex.this, R.layout.saohuo_live_pl_item, null);
							TextView pl_content0=(TextView)plView0.findViewById(R.id.pl_content);
							pl_content0.setText(getApp().user.UName+"  :  "+replayContent);
							((LinearLayout) viewContent).addView(plView0,0);
							postSendLetter(saoHuoProductEntity.PhoneListingId, getApp().user.UId, replayContent, SellerId,"0");
							break;
						case 1:
							View plView1=View.inflate(BuyIndex.this, R.layout.saohuo_live_pl_item, null);
							TextView pl_content1=(TextView)plView1.findViewById(R.id.pl_content);
							pl_content1.setText(getApp().user.UName+"  :  "+replayContent);
							((LinearLayout) viewContent).addView(plView1,0);
							postSendLetter(saoHuoProductEntity.PhoneListingId, getApp().user.UId, replayContent, SellerId,"0");
							break;
						case 2:
							View plView2=View.inflate(BuyIndex.this, R.layout.saohuo_live_pl_item, null);
							TextView pl_content2=(TextView)plView2.findViewById(R.id.pl_content);
							pl_content2.setText(getApp().user.UName+"  :  "+replayContent);
							((LinearLayout) viewContent).addView(plView2,0);
							postSendLetter(saoHuoProductEntity.PhoneListingId, getApp().user.UId, replayContent, SellerId,"0");
							break;
						// The fourth comment pushes the bottom row out of view, so the more link
						// is shown even if it was hidden.
						case 3:
							viewMore.setVisibility(View.VISIBLE);
							((LinearLayout) viewContent).removeViewAt(2);
							View plView3=View.inflate(BuyIndex.this, R.layout.saohuo_live_pl_item, null);
							TextView pl_content3=(TextView)plView3.findViewById(R.id.pl_content);
							pl_content3.setText(getApp().user.UName+"  :  "+replayContent);
							((LinearLayout) viewContent).addView(plView3,0);
							try {
								// Example: remain "5" becomes "6" and the link reads "查看更多评论(6)";
								// a remain that is not a number leaves the label without a count.
								int remainInt = new Integer(saoHuoProductEntity.remain)+1;
								saoHuoProductEntity.remain=remainInt+"";
								((TextView) viewNum).setText("查看更多评论("+saoHuoProductEntity.remain+")");
							} catch (NumberFormatException e) {
								e.printStackTrace();
								((TextView) viewNum).setText("查看更多评论");
							}
							postSendLetter(saoHuoProductEntity.PhoneListingId, getApp().user.UId, replayContent, SellerId,"0");
							break;
						// With four or more rows already present (possible when the server sent
						// more), no row is added and nothing is sent.
						default:
							break;
						}
					}else{
						Toast.makeText(BuyIndex.this, "请输入评论内容", Toast.LENGTH_LONG).show();
					}
					
				}
			});
			// Stored in the field so the cancel button and postSendLetter can close it.
			pop = new PopupWindow(popupview, w_screen_pop, h_screen_pop);
			// Focusable so the EditText can take keyboard input inside the popup.
			pop.setFocusable(true);
			Drawable background = this.getResources().getDrawable(android.R.color.transparent); 
			pop.setBackgroundDrawable(background);
			pop.setAnimationStyle(R.style.popupAnimation_alpha);
			pop.showAtLocation(v, Gravity.CENTER, 0, 0);
			pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
				}
			});
		}
		/**
		 * 直接购买方法
		 * @param v
		 * @param saoHuoProductEntity
		 */
		private void payPopShow(View v,final SaoHuoProductEntity saoHuoProductEntity) {
			// Builds the buy popup: picture, title, stock, price and a quantity picker. On confirm
			// it hands one cart line to the order page.
			View popupview = View.inflate(this, R.layout.saohuo_pay_pop, null);
			final NetImageView saohuo_img=(NetImageView)popupview.findViewById(R.id.saohuo_img);
			try {
				JSONArray jsonArray=new JSONArray(saoHuoProductEntity.FPiclist);
				String url = Util.GetImageUrl2(jsonArray.getJSONObject(0).getString("FPic"), w_screen_pop/3,h_screen_pop);
				saohuo_img.setImageUrl(url, Config.PATH, null);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			TextView saohuo_replay_name=(TextView)popupview.findViewById(R.id.saohuo_replay_name);
			saohuo_replay_name.setText(saoHuoProductEntity.ListingTitle+"");
			TextView saohuo_replay_stock=(TextView)popupview.findViewById(R.id.saohuo_replay_stock);
			saohuo_replay_stock.setText("库存："+saoHuoProductEntity.Stock);
			TextView saohuo_replay_money=(TextView)popupview.findViewById(R.id.saohuo_replay_money);
			saohuo_replay_money.setText("预估到手价：￥"+saoHuoProductEntity.EstimateRef);
			TextView replay_cancel=(TextView)popupview.findViewById(R.id.replay_cancel);
			replay_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(payPop!=null&&payPop.isShowing()){
						payPop.dismiss();
					}
				}
			});
			// Shows the shared num, which is 1 on each opening because the dismiss listener resets
			// it.
			final TextView shop_product_num=(TextView)popupview.findViewById(R.id.shop_product_num);
			shop_product_num.setText(num+"");
			TextView replay_ok=(TextView)popupview.findViewById(R.id.replay_ok);
			replay_ok.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Builds a single cart line with id "0" and the attribute "无分类"; the seller id
					// comes from the product entity, not the page's SellerId.
					ShopCarProduct shopCarProduct=new ShopCarProduct();
					shopCarProduct.setListId(saoHuoProductEntity.PhoneListingId);//商品id
					shopCarProduct.setId("0");
					shopCarProduct.setfMemId(saoHuoProductEntity.SellerId);//卖家id
					shopCarProduct.setValue("无分类");//属性
					// The quantity is read before payPop is dismissed below, since the dismiss
					// listener resets num to 1.
					shopCarProduct.setNum(num+"");//数量
					shopCarProduct.setPrice(saoHuoProductEntity.EstimateRef);//价格
					String url="";
					try {
						JSONArray jsonArray=new JSONArray(saoHuoProductEntity.FPiclist);
						// optJSONObject returns null for an empty list, and the following
						// getString then throws a NullPointerException, so the wider catch keeps
						// url as "".
						url=jsonArray.optJSONObject(0).getString("FPic");
					} catch (Exception e) {
						e.printStackTrace();
					}
					shopCarProduct.setUrl(url);//图片
					shopCarProduct.setfName(saoHuoProductEntity.ListingTitle);//标题
					shopCarProduct.setfShopName(saoHuoProductEntity.FLoginName);
					shopCarProduct.setUserId(getApp().user.UId+"");//购买人
					// The order page reads its items from the application: a map from seller id to
					// that seller's lines, here one seller with one line.
					Map<String, List<ShopCarProduct>> payMap=new HashMap<String, List<ShopCarProduct>>();
					List<ShopCarProduct> list=new ArrayList<ShopCarProduct>();
					list.add(shopCarProduct);
					payMap.put(shopCarProduct.getfMemId(), list);
					getApp().payMapApp=payMap;
					if(payPop!=null&&payPop.isShowing()){
						payPop.dismiss();
					}
					Intent intent=new Intent(BuyIndex.this,ShopOrderView.class);
					intent.putExtra("OrderType", "7");
					startActivity(intent);
				}
			});
			final TextView shop_product_num_jian=(TextView)popupview.findViewById(R.id.shop_product_num_jian);
			shop_product_num_jian.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The quantity never drops below 1; the plus button has no upper limit.
					if(num>1){
						num--;
					}
					shop_product_num.setText(num+"");
				}
			});
			final TextView shop_product_num_add=(TextView)popupview.findViewById(R.id.shop_product_num_add);
			shop_product_num_add.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					num++;
					shop_product_num.setText(num+"");
				}
			});
			payPop = new PopupWindow(popupview, w_screen_pop, h_screen_pop);
			payPop.setFocusable(true);
			Drawable background = this.getResources().getDrawable(android.R.color.transparent); 
			payPop.setBackgroundDrawable(background);
			payPop.setAnimationStyle(R.style.popupAnimation_alpha);
			payPop.showAtLocation(v, Gravity.CENTER, 0, 0);
			payPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					// Each close, by cancel, by confirm or from outside, resets the quantity for
					// the next popup.
					num=1;
				}
			});
		}
}
