/*
 * Activity that shows one seller's live listing session and lets the user browse, discuss and buy
 * its products. It takes a SaoHuoEntity from the launching intent and fills the header from it. It
 * then asks NetworkService for pages of listings and inflates one card per listing into
 * content_live. Pulling the header reloads page 1, which replaces every card, and pulling the
 * footer requests the next page, which is appended. Each card opens chat, the detail screen, a
 * comment popup, sharing or a buy popup; the buy popup puts a one-item order into the app-wide
 * payMapApp and opens ShopOrderView. The fields PageNums, footRefsh, RunTime/timer, pop, payPop
 * and num are shared between the network callbacks, the popups and the click handlers.
 */
package com.ralnolin.android;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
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
import com.ralnolin.android.baseservice.NetworkService;
import com.ralnolin.android.baseservice.ReplayRecetService;
import com.ralnolin.android.entities.SaoHuoEntity;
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

/**
 * 扫货直播
 */
public class SaoHuoLive extends BaseActivity implements OnClickListener ,Handler.Callback{
	private static final String TAG = "SaoHuoLive";
	private LinearLayout back;
	private TextView title,time;
	private CircleNetImageView HeadStr;
	private TextView FLoginName;
	private TextView WhereToBuy;
	private TextView guanzhu1;
	private TextView guanzhu2;
	private LoadingDialog1 myLoadingDialog1;
	private PullToRefreshView pulltorefresh_view;
	/**
	 * Page most recently requested. The header pull sets it to 1 and the footer pull adds one
	 * before the response arrives, so it still advances when a page comes back empty.
	 */
	private int PageNums;
	private LinearLayout content_live;
	private SaoHuoEntity entity;
	/**
	 * True from a footer pull until the next request starts. It makes onPreExecute skip the
	 * loading dialog, and it is cleared again there and in the footer's delayed runnable.
	 */
	private boolean footRefsh;
	private PopupWindow pop;
	/**
	 * Screen metrics read once in onCreate. Both popups are sized from them: full screen width by
	 * half the screen height.
	 */
	private DisplayMetrics dm_pop ;
	private int w_screen_pop ;
	private int h_screen_pop;
	/**
	 * Quantity shown in the buy popup. The minus button keeps it at 1 or more, and dismissing the
	 * popup resets it to 1, so each new buy popup starts at one.
	 */
	private int num = 1;
	private LinearLayout guanzhu_ll;
	/**
	 * Countdown length in milliseconds. It is overwritten from the response's RunTime just before
	 * endTimeStart runs, so the timer takes the server value. A missing key gives 0, and the timer
	 * then finishes at once.
	 */
	private int RunTime = 20000000;
	/**
	 * Created only once, by the first non-empty page. Later pages update RunTime but leave the
	 * running timer alone. It is cancelled in onDestroy.
	 */
	private CountDownTimer timer = null;
	private MyScrollView refreshScrollview_shop;
	private PopupWindow payPop;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.saohuo_live);
		// initView and initLayout1 read entity's fields directly, so the intent must carry a
		// SaoHuoEntity under "entity".
		entity = (SaoHuoEntity) getIntent().getSerializableExtra("entity");
		dm_pop = getResources().getDisplayMetrics();
		w_screen_pop = dm_pop.widthPixels;
		// Half the height, so the comment and buy popups cover the lower-middle half of the
		// screen.
		h_screen_pop = dm_pop.heightPixels/2;
		initView();
	}
	
	/**
	 * Finds the views and installs both pull listeners. It then fills the header from entity and
	 * requests page 1, which shows the loading dialog because footRefsh is still false.
	 */
	private void initView(){

		content_live = (LinearLayout) findViewById(R.id.content_live);
		
		back = (LinearLayout)findViewById(R.id.back);
		back.setOnClickListener(this);
		title = (TextView)findViewById(R.id.title);
		time = (TextView) findViewById(R.id.time);
		HeadStr = (CircleNetImageView)findViewById(R.id.HeadStr);
		guanzhu_ll = (LinearLayout) findViewById(R.id.guanzhu_ll);
		guanzhu_ll.setOnClickListener(this);
		
		
		guanzhu1 = (TextView)findViewById(R.id.guanzhu1);
		guanzhu2 = (TextView)findViewById(R.id.guanzhu2);
		FLoginName = (TextView)findViewById(R.id.FLoginName);
		WhereToBuy = (TextView)findViewById(R.id.WhereToBuy);
		
		pulltorefresh_view = (PullToRefreshView) findViewById(R.id.pulltorefresh_view);
		pulltorefresh_view.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Resetting to 1 makes initContent clear every existing card before adding the new
				// ones.
				PageNums = 1;
				getActivityPhoneListing(entity.AId,PageNums);
				// The header spinner stops after a fixed 1500 ms whether or not the request has
				// finished. The label then shows the current time.
				pulltorefresh_view.postDelayed(new Runnable() {

					@Override
					public void run() {
						String time = Util.getNowTime();
						pulltorefresh_view.onHeaderRefreshComplete("更新时间："
								+ time);
					}
				}, 1500);
			}
		});
		pulltorefresh_view.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// Set before the request so that its onPreExecute skips the full-screen loading
				// dialog for footer loads.
				footRefsh =true;
				PageNums = PageNums + 1;
				getActivityPhoneListing(entity.AId,PageNums);
				pulltorefresh_view.postDelayed(new Runnable() {
					@Override
					public void run() {
						pulltorefresh_view.onFooterRefreshComplete();
						// Clears the flag even if onPreExecute has not run yet, so a later header
						// pull shows the dialog again.
						footRefsh = false;
					}

				}, 1500);
			}
		});
		initLayout1();
		
		PageNums = 1;
		getActivityPhoneListing(entity.AId,PageNums);
		
		
	}
	/**
	 * Concatenating "" turns a null field into the text "null" rather than passing null to
	 * setText.
	 */
	private void initLayout1() {
		
		title.setText(entity.FLoginName + "");
		// Requests the avatar scaled to 69 dp square, converted to pixels for this screen.
		HeadStr.setImageUrl(Util.GetImageUrl(entity.HeadStr,
				Util.dip2px(this, 69), Util.dip2px(this,
						69)), Config.PATH, null);
		FLoginName.setText(entity.FLoginName + "");
		WhereToBuy.setText(entity.WhereToBuy + "");
	}
	
	/**
	 * Later calls do nothing because of the null check. The timer ticks once per second, showing
	 * the remaining time from Util.calculate in a pink font; when it finishes, the label changes
	 * to the "ended" text in the goodbuy_moey color.
	 */
	private void endTimeStart(){
		if(timer == null){
			time.setVisibility(View.VISIBLE);
			timer = new CountDownTimer(RunTime, 1000) {
				public void onTick(long millisUntilFinished) {
					time.setText(Html.fromHtml("剩余时间："+ "<font color=\"#ff0084\">"+
							Util.calculate(millisUntilFinished)+"</font>"));
				}
				public void onFinish() {
					time.setText("活动已结束");
					time.setTextColor(getResources().getColor(R.color.goodbuy_moey));
				}
			};
			timer.start();
		}
	}
	
	/**
	 * The PageNums parameter shadows the field. The task captures the page it asked for and passes
	 * it to initContent, so each response is cleared or appended by its own page number.
	 */
	private void getActivityPhoneListing(final String ActivityId,final int PageNums) {
		HttpManager manage= new HttpManager(this);
		manage.Excute(new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Only header and first loads show the dialog. A footer load consumes the flag
				// here, so the next request shows it again.
				if(!footRefsh){
					myLoadingDialog1 = new LoadingDialog1(SaoHuoLive.this);
					myLoadingDialog1.show();
				}else {
					footRefsh = false;
				}
			}

			@Override
			protected String doInBackground(Void... params) {
				return NetworkService.getInstance().GetActivityPhoneListing(ActivityId,PageNums);
			}

			@Override
			protected void onPostExecute(String result) {
				if(myLoadingDialog1 != null && myLoadingDialog1.isShowing()){
					myLoadingDialog1.dismiss();
				}
				// An empty result is ignored without a toast. ResponseStatus 0 means success, and
				// any other status shows ResponseMsg.
				if (!Util.isEmpty(result)) {
					try {
						JSONObject o = new JSONObject(result);
						if (o.optInt("ResponseStatus") == 0) {
							JSONArray data = o.optJSONArray("ResponseData");
							// An empty or missing ResponseData changes nothing: the timer is not
							// started and the old cards stay, even on a page 1 refresh.
							if (data != null && data.length() > 0) {
								RunTime  = o.optInt("RunTime");
								endTimeStart();
								initContent(data, PageNums);
							}
						} else {
							Toast.makeText(SaoHuoLive.this,
									o.optString("ResponseMsg"), Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * Sends one comment for a listing to the seller. GetDialogReplay is shown for the length of
	 * the request. On status 0 it closes the comment popup. In every parsed case it toasts the
	 * server's ResponseMsg.
	 */
	private void postSendLetter(final String PhoneListingId,
			final int FromUserId,final String ReplyContent,
			final String ToUserId,final String ReplyId) {
		HttpManager manage= new HttpManager(this);
		manage.Excute(new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return NetworkService.getInstance().PostSendLetter(PhoneListingId, FromUserId, ReplyContent, ToUserId, ReplyId);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				GetDialogReplay().show();
			}

			@Override
			protected void onPostExecute(String result) {
				GetDialogReplay().dismiss();
				if (!Util.isEmpty(result)) {
					try {
						JSONObject o = new JSONObject(result);
						if (o.optInt("ResponseStatus") == 0) {
							JSONArray data = o.optJSONArray("ResponseData");
							if(pop != null && pop.isShowing()){
								pop.dismiss();
							}
							Toast.makeText(SaoHuoLive.this, o.optString("ResponseMsg"),Toast.LENGTH_SHORT).show();
							
						} else {
							Toast.makeText(SaoHuoLive.this, o.optString("ResponseMsg"),Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * Sends a follow request for the current user and the given seller id. Both outcomes toast the
	 * server message and leave the view unchanged.
	 */
	private void doFance(final int UserId,final String BuyerId) {
		HttpManager manage= new HttpManager(this);
		manage.Excute(new AsyncTask<Void, Void, String>() {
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
				if (!Util.isEmpty(result)) {
					try {
						JSONObject o = new JSONObject(result);
						if (o.optInt("ResponseStatus") == 0) {
							Toast.makeText(SaoHuoLive.this, o.optString("ResponseMsg"),Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(SaoHuoLive.this, o.optString("ResponseMsg"),Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * Turns each listing object into a card: it is parsed with Json2Self, saohuopro_item is
	 * inflated, the listeners are wired and the card is appended. A JSONException from any item
	 * ends the loop, and cards already added stay.
	 */
	protected void initContent(JSONArray data, int page) {
		if (data != null && data.length() > 0) {
			// page is the page the data answers, not the field PageNums, which a footer pull may
			// have moved on already. Page 1 replaces every card, and later pages are appended below.
			if(page == 1){
				content_live.removeAllViews();
			}
			try {
				
				for (int i = 0; i < data.length(); i++) {
					
					final JSONObject jsonObject = data.getJSONObject(i);
					final SaoHuoProductEntity saoHuoProductEntity = new SaoHuoProductEntity();
					saoHuoProductEntity.Json2Self(jsonObject);
					View view = View.inflate(this, R.layout.saohuopro_item, null);
					LinearLayout huanxin = (LinearLayout) view.findViewById(R.id.huanxin);
					huanxin.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// UId 0 means no logged-in user, as in every login check here. Chat
							// also requires that hxOut is false, otherwise MyToast shows the
							// chat-logout notice.
							if (getApp().user.UId!=0) {
								if(getApp().hxOut){
									MyToast.showLoginOutHX(getApplicationContext(), getApp());
									return;
								}
								
								// Chat ids are the user id prefixed with "ralnolin_". If the buyer's
								// id equals the seller's, the chat is refused.
								String userAppId = "ralnolin_"+getApp().user.UId;
								final String sellId = "ralnolin_"+entity.SellerId;
								if(!userAppId.equals(sellId)){
									Intent intent = new Intent(SaoHuoLive.this, ChatActivity.class);
									EMContact emContact = null;
									// If the user belongs to a chat group whose id equals the
									// seller's chat id, the chat opens as a group chat (chatType
									// 2). Otherwise it opens a one-to-one chat with that id.
									List<EMGroup> groups = EMGroupManager.getInstance().getAllGroups();
									for (EMGroup group : groups) {
										if(group.getGroupId().equals(sellId)){
											emContact = group;
											break;
										}
									}
									if (emContact != null && emContact instanceof EMGroup) {
										intent.putExtra("chatType", 2);
										intent.putExtra("groupId",
												((EMGroup) emContact)
														.getGroupId());
									} else {
										intent.putExtra("userId", sellId);
									}
									// Stays empty if FPiclist cannot be parsed or holds no picture,
									// and the chat then opens without a product image.
									String saleImg = "";
									try {
										JSONArray jsonArray = new JSONArray(saoHuoProductEntity.FPiclist);
										JSONObject optJSONObject = jsonArray.getJSONObject(0);
										saleImg = optJSONObject.optString("FPic");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// The extras carry the product's picture, price, title and id,
									// plus both users' names and avatars, so the chat screen can
									// show the listing being asked about.
									intent.putExtra("sale_img",saleImg);
									intent.putExtra("sale_money",saoHuoProductEntity.EstimateRef);
									intent.putExtra("sale_name", saoHuoProductEntity.ListingTitle);
									intent.putExtra("sale_id", saoHuoProductEntity.PhoneListingId);
									intent.putExtra("huanxinId", entity.FLoginName);
									intent.putExtra("user_header", getApp().user.HeadStr);
									intent.putExtra("user_name", getApp().user.UName);
									intent.putExtra("huanxinImg", entity.HeadStr);
									intent.putExtra("zixun", true);
									intent.putExtra("sell_id", sellId);
									startActivity(intent);
								}else {
									Toast.makeText(getApplicationContext(), "不能跟自己聊天", Toast.LENGTH_SHORT).show();
								}
								
							} else {
								Toast.makeText(SaoHuoLive.this, "请您先登录再聊天", Toast.LENGTH_SHORT).show();
								
							}
						}
					});
					LinearLayout time_replay_ll = (LinearLayout) view.findViewById(R.id.time_replay_ll);
					time_replay_ll.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(SaoHuoLive.this,SaoHuoLiveDetail.class);
							intent.putExtra("PhoneListingId", saoHuoProductEntity.PhoneListingId);
							startActivity(intent);
						}
					});
					MyGridView FPiclist = (MyGridView) view.findViewById(R.id.FPiclist);
					JSONArray jsonArray = new JSONArray(saoHuoProductEntity.FPiclist);
					// An empty picture array leaves the grid without an adapter, so no picture
					// cells appear.
					if(jsonArray != null&&jsonArray.length()>0){
						PhotoAdapter photoAdapter;
						// 1, 2 or 4 pictures use two columns, so 4 forms a 2×2 grid. 3 pictures or
						// 5 and more use three columns. The adapter's column count must match
						// setNumColumns, because the cell width is derived from it.
						switch (jsonArray.length()) {
						case 1:
							photoAdapter = new PhotoAdapter(jsonArray,2,saoHuoProductEntity.PhoneListingId);
							FPiclist.setNumColumns(2);
							FPiclist.setAdapter(photoAdapter);
							break;
						case 2:
							photoAdapter = new PhotoAdapter(jsonArray,2,saoHuoProductEntity.PhoneListingId);
							FPiclist.setNumColumns(2);
							FPiclist.setAdapter(photoAdapter);
							break;
						case 4:
							photoAdapter = new PhotoAdapter(jsonArray,2,saoHuoProductEntity.PhoneListingId);
							FPiclist.setNumColumns(2);
							FPiclist.setAdapter(photoAdapter);
							break;
						default:
							photoAdapter = new PhotoAdapter(jsonArray,3,saoHuoProductEntity.PhoneListingId);
							FPiclist.setNumColumns(3);
							FPiclist.setAdapter(photoAdapter);
							break;
						}
					}
					TextView ListingTitle = (TextView) view.findViewById(R.id.ListingTitle);
					ListingTitle.setText(saoHuoProductEntity.ListingTitle+"");
					ListingTitle.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							
							// Stops the share SDK before leaving. onStart starts it again when
							// this screen returns to the foreground.
							ShareSDK.stopSDK(SaoHuoLive.this);
							Intent intent = new Intent(SaoHuoLive.this,SaoHuoLiveDetail.class);
							intent.putExtra("PhoneListingId", saoHuoProductEntity.PhoneListingId);
							startActivity(intent);
						}
					});
					TextView StartTime = (TextView) view.findViewById(R.id.StartTime);
					StartTime.setText(saoHuoProductEntity.StartTime+"");
					TextView Stock = (TextView) view.findViewById(R.id.Stock);
					Stock.setText("仅剩"+saoHuoProductEntity.Stock+"件");
					TextView EstimateRef = (TextView) view.findViewById(R.id.EstimateRef);
					EstimateRef.setText("￥"+saoHuoProductEntity.EstimateRef);
					LinearLayout Reply_more_ll = (LinearLayout) view.findViewById(R.id.Reply_more_ll);
					TextView Reply_more_tv = (TextView) view.findViewById(R.id.Reply_more_tv);
					LinearLayout Reply_ll = (LinearLayout) view.findViewById(R.id.Reply_ll);
					Reply_more_ll.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(SaoHuoLive.this,SaoHuoLiveDetail.class);
							intent.putExtra("PhoneListingId", saoHuoProductEntity.PhoneListingId);
							startActivity(intent);
						}
					});
					JSONArray arrayReply;
					// remain counts comments beyond those sent in Reply. For example, remain "5"
					// shows the "more" row labelled (5) and lists the sent comments. remain "0"
					// hides the row and lists the comments only if Reply is not the text "null".
					if(!saoHuoProductEntity.remain.equals("0")){
						Reply_more_tv.setText("查看更多评论"+"("+saoHuoProductEntity.remain+")");
						arrayReply = new JSONArray(saoHuoProductEntity.Reply);
						for(int j =0;j<arrayReply.length();j++){
							View plView = View.inflate(this, R.layout.saohuo_live_pl_item, null);
							TextView pl_content = (TextView) plView.findViewById(R.id.pl_content);
							pl_content.setText(arrayReply.optJSONObject(j).optString("content")+"");
							Reply_ll.addView(plView);
						}
					}else {
						Reply_more_ll.setVisibility(View.GONE);
						if(!saoHuoProductEntity.Reply.equals("null")){
							arrayReply = new JSONArray(saoHuoProductEntity.Reply);
							for(int j =0;j<arrayReply.length();j++){
								View plView = View.inflate(this, R.layout.saohuo_live_pl_item, null);
								TextView pl_content = (TextView) plView.findViewById(R.id.pl_content);
								pl_content.setText(arrayReply.optJSONObject(j).optString("content")+"");
								Reply_ll.addView(plView);
							}
						}
						
					}
					
					
					
					// Needs a logged-in user. The card's comment list, "more" row and its label
					// are passed so the popup can update this card in place.
					LinearLayout Reply = (LinearLayout) view.findViewById(R.id.Reply);
					Reply.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							
							if(getApp().user.UId==0){
								Toast.makeText(SaoHuoLive.this, "请您登录后再评论", Toast.LENGTH_LONG).show();
							}else {
								replayPopShow(Reply,saoHuoProductEntity,Reply_ll,Reply_more_ll,Reply_more_tv);
							}
							
						}
					});
					// Shares the title together with the first picture, scaled to 300 dp. A blank
					// picture URL, or a FPiclist that fails to parse or has no first entry, shows
					// the "loading, try again" toast instead. Results come back through
					// OneKeyShareCallback.
					LinearLayout share = (LinearLayout) view.findViewById(R.id.share);
					share.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								ShareSDK.initSDK(SaoHuoLive.this);
								JSONArray array = new JSONArray(saoHuoProductEntity.FPiclist);
								JSONObject optJSONObject = array.getJSONObject(0);
								String picUrl = optJSONObject.getString("FPic");
								if(StringUtils.isBlank(picUrl)&&saoHuoProductEntity!=null){
									Toast.makeText(SaoHuoLive.this, "信息加载中,请稍候再试", Toast.LENGTH_LONG).show();
								}else {
									String shareText = saoHuoProductEntity.ListingTitle;
									String imgUrl = Util.GetImageUrl(picUrl,
											Util.dip2px(SaoHuoLive.this, 300), Util.dip2px(SaoHuoLive.this, 300));
									Util.shareNoRecommend(shareText,imgUrl, SaoHuoLive.this,new OneKeyShareCallback());
								}
								
							} catch (JSONException e) {
								Toast.makeText(SaoHuoLive.this, "信息加载中,请稍候再试", Toast.LENGTH_LONG).show();
								e.printStackTrace();
							}
						}
					});
					// Buying needs a logged-in user and opens the quantity popup anchored on this
					// button.
					LinearLayout buy = (LinearLayout) view.findViewById(R.id.buy);
					buy.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(getApp().user.UId != 0){
								payPopShow(buy,saoHuoProductEntity);
							}else {
								Toast.makeText(SaoHuoLive.this, "请您登录后再购买", Toast.LENGTH_LONG).show();
							}
						}
					});
					content_live.addView(view);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds square picture cells for one card. Cell width is the screen width divided by the
	 * column count, minus 25, 36 or 54 px for screens under 700, under 1000, or wider. For
	 * example, 1080 px with 3 columns gives 360 − 54 = 306, and 720 px with 2 columns gives 360 −
	 * 36 = 324.
	 */
	class PhotoAdapter extends BaseAdapter{

		JSONArray jsonArray;
		int cellWidth ;
		int h_screen ;
		String PhoneListingId;
		public PhotoAdapter(JSONArray jsonArray,int columns,String PhoneListingId) {
			this.jsonArray = jsonArray;
			DisplayMetrics dm = getResources().getDisplayMetrics();
			if(dm.widthPixels<700){
				cellWidth = (dm.widthPixels) / columns -25;
			}else if(dm.widthPixels>=700&&dm.widthPixels<1000){
				cellWidth = (dm.widthPixels) / columns -36;
			}else {
				cellWidth = (dm.widthPixels) / columns -54;
			}
			h_screen = dm.heightPixels;
			this.PhoneListingId = PhoneListingId;
		}
		@Override
		public int getCount() {
			return jsonArray.length();
		}
		@Override
		public Object getItem(int position) {
			// Returns the picture URL string for the position, not the JSON object.
			return jsonArray.optJSONObject(position).optString("FPic");
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call builds a new NetImageView showing bg_shop_item until the network image
			// loads.
			NetImageView netImageView = new NetImageView(SaoHuoLive.this);
			netImageView.setImageResource(R.drawable.bg_shop_item);
			String url = Util.GetImageUrl2(jsonArray.optJSONObject(
					position).optString("FPic"), cellWidth, h_screen);
			netImageView.setImageUrl(url, Config.PATH, null);
			netImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Cells are square, cellWidth by cellWidth. The full screen height is only passed to the
			// image URL builder.
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(cellWidth, cellWidth);
			netImageView.setLayoutParams(param);
			// Every cell opens the same listing's detail screen, whatever picture is tapped.
			netImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SaoHuoLive.this,SaoHuoLiveDetail.class);
					intent.putExtra("PhoneListingId", PhoneListingId);
					startActivity(intent);
				}
			});
			return netImageView;
		}
		
	}
	
	/**
	 * Back closes the screen. The follow area sends a follow request for the seller, but only when
	 * a user is logged in.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.guanzhu_ll:
			if (getApp().user.UId!=0) {
				doFance(getApp().user.UId, entity.SellerId);
			} else {
				Toast.makeText(SaoHuoLive.this, "请您先登录再关注", Toast.LENGTH_SHORT).show();
			}
			break;
			
		default:
			break;
		}
	}
	/**
	 * Maps share results to message codes: cancel gives 0, success gives 1, and an error gives -1
	 * with the Throwable attached. UIHandler hands them to this activity's handleMessage.
	 */
	class OneKeyShareCallback implements PlatformActionListener {
		@Override
		public void onCancel(Platform platform, int action) {
			// 取消
			UIHandler.sendEmptyMessage(0, SaoHuoLive.this);
		}

		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			// 成功
			UIHandler.sendEmptyMessage(1, SaoHuoLive.this);
		}

		@Override
		public void onError(Platform platform, int action, Throwable t) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = t;
			UIHandler.sendMessage(msg, SaoHuoLive.this);
		}
	}
	/**
	 * Turns each share code into a toast. The error's Throwable is not shown. Returning false
	 * reports the message as not consumed.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case -1:
			Toast.makeText(SaoHuoLive.this, "分享失败", Toast.LENGTH_LONG).show();
			break;
		case 0:
			Toast.makeText(SaoHuoLive.this, "取消分享", Toast.LENGTH_SHORT).show();
			break;
		case 1:
			Toast.makeText(SaoHuoLive.this, "分享成功", Toast.LENGTH_SHORT).show();
			break;
		}
		return false;
	}
	/**
	 * Pairs with the stopSDK calls in onDestroy and on the title click, so the SDK is running
	 * whenever this screen is visible.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ShareSDK.initSDK(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
		// Cancelling stops ticks from updating the label after the screen is gone. timer is null
		// if no page ever loaded data.
		if(timer!=null){
			timer.cancel();
		}
	}
	/**
	 * Shows the comment popup for one listing, centered over v. viewContent must be a LinearLayout
	 * and viewNum a TextView, because both are cast below. Each call replaces pop, which
	 * postSendLetter and the cancel button dismiss.
	 */
	private void replayPopShow(View v, final SaoHuoProductEntity saoHuoProductEntity, final View viewContent, final View viewMore, final View viewNum) {
        View popupview = View.inflate(this, R.layout.saohuo_replay_pop, null);
        NetImageView saohuo_img = (NetImageView) popupview.findViewById(R.id.saohuo_img);
        try {
			// The header picture is requested at a third of the screen width by half its height. A
			// FPiclist that fails to parse or has no first entry leaves the image unset.
			String url = Util.GetImageUrl2(new JSONArray(saoHuoProductEntity.FPiclist).getJSONObject(0).getString("FPic"), w_screen_pop/3, h_screen_pop);
			saohuo_img.setImageUrl(url, Config.PATH, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        TextView saohuo_replay_name = (TextView) popupview.findViewById(R.id.saohuo_replay_name);
        saohuo_replay_name.setText(saoHuoProductEntity.ListingTitle+"");
        TextView saohuo_replay_stock = (TextView) popupview.findViewById(R.id.saohuo_replay_stock);
        saohuo_replay_stock.setText("库存："+saoHuoProductEntity.Stock);
        TextView saohuo_replay_money = (TextView) popupview.findViewById(R.id.saohuo_replay_money);
        saohuo_replay_money.setText("预估到手价：￥"+saoHuoProductEntity.EstimateRef+"");
        
        final EditText saohuo_replay_content = (EditText) popupview.findViewById(R.id.saohuo_replay_content);
        TextView replay_cancel = (TextView) popupview.findViewById(R.id.replay_cancel);
        replay_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(pop != null && pop.isShowing()){
					pop.dismiss();
				}
			}
		});
        TextView replay_ok = (TextView) popupview.findViewById(R.id.replay_ok);
        replay_ok.setOnClickListener(new OnClickListener() {
            @Override
			public void onClick(View v) {
				final String replayContent = saohuo_replay_content.getText().toString();
				// Blank or whitespace-only text sends nothing and only shows a toast.
				if(StringUtils.isNotBlank(replayContent)){
					LinearLayout linearLayout = (LinearLayout)viewContent;
					int replyCount = linearLayout.getChildCount();
					// The new comment is inserted at the top of the card before the request is
					// sent, and the card keeps at most three. With 0–2 shown it is just added;
					// with 3, the "more" row appears, the third is removed and remain goes up,
					// e.g. "4" becomes "5". With more than three shown, nothing is inserted or
					// sent.
					switch (replyCount) {
						case 0:
							View plView0 = View.inflate(SaoHuoLive.this, R.layout.saohuo_live_pl_item, null);
							TextView pl_content0 = (TextView) plView0.findViewById(R.id.pl_content);
							pl_content0.setText(getApp().user.UName+"  :  "+replayContent);
							linearLayout.addView(plView0, 0);
							postSendLetter(saoHuoProductEntity.PhoneListingId, getApp().user.UId, replayContent, entity.SellerId, "0");
							break;
						case 1:
							View plView1 = View.inflate(SaoHuoLive.this, R.layout.saohuo_live_pl_item, null);
							TextView pl_content1 = (TextView) plView1.findViewById(R.id.pl_content);
							pl_content1.setText(getApp().user.UName+"  :  "+replayContent);
							linearLayout.addView(plView1, 0);
							postSendLetter(saoHuoProductEntity.PhoneListingId, getApp().user.UId, replayContent, entity.SellerId, "0");
							break;
						case 2:
							View plView2 = View.inflate(SaoHuoLive.this, R.layout.saohuo_live_pl_item, null);
							TextView pl_content2 = (TextView) plView2.findViewById(R.id.pl_content);
							pl_content2.setText(getApp().user.UName+"  :  "+replayContent);
							linearLayout.addView(plView2, 0);
							postSendLetter(saoHuoProductEntity.PhoneListingId, getApp().user.UId, replayContent, entity.SellerId, "0");
							break;
						case 3:
							viewMore.setVisibility(View.VISIBLE);
							linearLayout.removeViewAt(2);
							View plView3 = View.inflate(SaoHuoLive.this, R.layout.saohuo_live_pl_item, null);
							TextView pl_content3 = (TextView) plView3.findViewById(R.id.pl_content);
							pl_content3.setText(getApp().user.UName+"  :  "+replayContent);
							linearLayout.addView(plView3, 0);
							try {
								String remain = saoHuoProductEntity.remain;
								// If remain is not a number, the exception is thrown before it is
								// changed, and the label falls back to the text without a count.
								int intValue = new Integer(remain).intValue();
								saoHuoProductEntity.remain =	(++intValue)+"";
								((TextView) viewNum).setText("查看更多评论"+"("+saoHuoProductEntity.remain+")");
							} catch (NumberFormatException e) {
								e.printStackTrace();
								((TextView) viewNum).setText("查看更多评论");
							}
							postSendLetter(saoHuoProductEntity.PhoneListingId, getApp().user.UId, replayContent, entity.SellerId, "0");
							break;
						default:
							break;
					}
					// For users with IsBuyer 0, ReplayRecetService is started when no service
					// intent is stored yet or Util.isWorked reports false. The intent is kept in
					// the app object.
					if(getApp().user.IsBuyer == 0){
						if(getApp().service == null||!Util.isWorked(SaoHuoLive.this)){
							getApp().service = new Intent(SaoHuoLive.this, ReplayRecetService.class);
							
							startService(getApp().service);
						}
					}
					
				}else {
					Toast.makeText(SaoHuoLive.this, "请输入评论内容", Toast.LENGTH_LONG).show();
				}
				
			}
        });
        // Focusable with a transparent background, so the popup takes keyboard input for the
        // EditText and a tap outside closes it.
        pop = new PopupWindow(popupview,w_screen_pop,h_screen_pop);
        pop.setFocusable(true);
        Drawable background = getResources().getDrawable(android.R.color.transparent);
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
	 * Shows the buy popup for one listing, centered over v, with the same header as the comment
	 * popup and a quantity stepper bound to num. Confirming builds a one-line order and opens
	 * ShopOrderView with OrderType "7".
	 */
	private void payPopShow(View v, final SaoHuoProductEntity saoHuoProductEntity) {
		View popupview = View.inflate(this, R.layout.saohuo_pay_pop, null);
		NetImageView saohuo_img = (NetImageView) popupview.findViewById(R.id.saohuo_img);
		try {
			JSONArray jsonArray = new JSONArray(saoHuoProductEntity.FPiclist);
			String url = Util.GetImageUrl2(
					jsonArray.getJSONObject(0)
							.getString("FPic"), w_screen_pop/3, h_screen_pop);
			saohuo_img.setImageUrl(url, Config.PATH,null);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		TextView saohuo_replay_name = (TextView) popupview.findViewById(R.id.saohuo_replay_name);
		saohuo_replay_name.setText(saoHuoProductEntity.ListingTitle+"");
		TextView saohuo_replay_stock = (TextView) popupview.findViewById(R.id.saohuo_replay_stock);
		saohuo_replay_stock.setText("库存："+saoHuoProductEntity.Stock);
		TextView saohuo_replay_money = (TextView) popupview.findViewById(R.id.saohuo_replay_money);
		saohuo_replay_money.setText("预估到手价：￥"+saoHuoProductEntity.EstimateRef+"");

		TextView replay_cancel = (TextView) popupview.findViewById(R.id.replay_cancel);
		replay_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (payPop != null && payPop.isShowing()) {
					payPop.dismiss();
				}
			}
		});
		final TextView shop_product_num=(TextView)popupview.findViewById(R.id.shop_product_num);
		// Shows num as it stands. The dismiss listener resets it, so this is 1 for every popup
		// after the first one closes.
		shop_product_num.setText(String.valueOf(num));
		
		
		TextView replay_ok = (TextView) popupview.findViewById(R.id.replay_ok);
		replay_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShopCarProduct shopCarProduct = new ShopCarProduct();
				shopCarProduct.setListId(saoHuoProductEntity.PhoneListingId);
				shopCarProduct.setId("0");
				shopCarProduct.setfMemId(saoHuoProductEntity.SellerId);
				shopCarProduct.setValue("无分类");
				shopCarProduct.setNum(String.valueOf(num));
				shopCarProduct.setPrice(saoHuoProductEntity.EstimateRef);
				// Any failure here, including a missing first entry, leaves the order line's
				// picture URL as "".
				String url = "";
				try {
					String fPiclist = saoHuoProductEntity.FPiclist;
					JSONArray jsonArray = new JSONArray(fPiclist);
					JSONObject optJSONObject = jsonArray.optJSONObject(0);
					url = optJSONObject.getString("FPic");
				} catch (Exception e) {
					e.printStackTrace();
				}
				shopCarProduct.setUrl(url);
				shopCarProduct.setfName(saoHuoProductEntity.ListingTitle);
				shopCarProduct.setfShopName(entity.FLoginName);
				shopCarProduct.setUserId(String.valueOf(getApp().user.UId));
				// The order map has one entry, keyed by the seller id, holding this single
				// product. It replaces whatever payMapApp held before.
				Map<String, List<ShopCarProduct>> payMap = new HashMap<String, List<ShopCarProduct>>();
				List<ShopCarProduct> list = new ArrayList<ShopCarProduct>();
				list.add(shopCarProduct);
				payMap.put(shopCarProduct.getfMemId(), list);
				getApp().payMapApp = payMap;
				if (payPop != null && payPop.isShowing()) {
					payPop.dismiss();
				}
				Intent intent = new Intent(SaoHuoLive.this, ShopOrderView.class);
				intent.putExtra("OrderType", "7");
				startActivity(intent);
			}
		});
		TextView shop_product_num_jian = (TextView) popupview.findViewById(R.id.shop_product_num_jian);
		shop_product_num_jian.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The count never drops below 1.
				if (num > 1) {
					num--;
				}
				shop_product_num.setText(String.valueOf(num));
			}

		
		});	
		TextView shop_product_num_add = (TextView) popupview.findViewById(R.id.shop_product_num_add);
		shop_product_num_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				num++;
				shop_product_num.setText(String.valueOf(num));
			}
		});

		payPop = new PopupWindow(popupview, w_screen_pop, h_screen_pop);
		payPop.setFocusable(true);
		Drawable background = getResources().getDrawable(android.R.color.transparent);
		payPop.setBackgroundDrawable(background);
		payPop.setAnimationStyle(R.style.popupAnimation_alpha);
		payPop.showAtLocation(v, Gravity.CENTER, 0, 0);
		payPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override  
            public void onDismiss() {
				// Resets the quantity for the next buy popup, whether it was closed by cancel, by
				// confirm or by a tap outside.
				num = 1;
            }  
        });
	}
}
