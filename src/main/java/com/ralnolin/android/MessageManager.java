/*
 * Shows two paged lists of message replies for the logged-in user and lets the user answer a
 * reply. A tab click or a pull on the refresh view sets index and pageNums, then calls one of two
 * loaders. Each loader fetches JSON from NetworkService in an AsyncTask and hands the ResponseData
 * array to a row builder, which inflates one item view per entry into content_ll_order1. Tapping a
 * row opens an action popup. On tab 1 that popup can open a second popup whose text is posted
 * through postSendLetter. The fields index, pageNums and footRefsh are shared by the listeners,
 * loaders and row builders, and results are applied only if index still matches the tab that asked
 * for them.
 */
package com.ralnolin.android;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnolin.android.baseactivities.BaseActivity;
import com.ralnolin.android.baseactivities.BaseApplication;
import com.ralnolin.android.baseservice.NetworkService;
import com.ralnolin.android.baseservice.ReplayRecetService;
import com.ralnolin.android.entities.MessageReplayEntity;
import com.ralnolin.android.myloading.LoadingDialog1;
import com.ralnolin.android.utils.Config;
import com.ralnolin.android.utils.HttpManager;
import com.ralnolin.android.utils.Util;
import com.ralnolin.android.widgets.CircleNetImageView;
import com.ralnolin.android.widgets.MyScrollView;
import com.ralnolin.android.widgets.NetImageView;
import com.ralnolin.android.widgets.PullToRefreshView;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 消息回复管理 
 * 
 * 网络请求 + 消息回复（动态设置背景、pulltorefresh加载）
 * */
public class MessageManager extends BaseActivity implements android.view.View.OnClickListener{
	/**
	 * Tab 1 lists replies from others (loaded by getReplyMyLetterListing into showRepliesToMe); tab 2
	 * lists my own replies (loaded by getIReplyOtherLetterListing into showMyReplies). The fields
	 * index and pageNums decide which loader runs and whether rows are replaced or appended.
	 */
	private static final String TAG = "MessageManager";
	private PullToRefreshView pulltorefresh_view;
	private MyScrollView refreshScrollview_shop;
	/**
	 * The footer listener sets this so the next loader's onPreExecute skips the loading dialog.
	 * onPreExecute clears it as it reads it, and the delayed footer completion clears it again.
	 */
	private boolean footRefsh;//加载更多标识
	private LinearLayout back_order;
	/**
	 * Both popups are anchored to this root layout through showAtLocation.
	 */
	private LinearLayout wai_ll;
	private TextView tab_order1;
	private TextView tab_order2;
	/**对方回复tab指示条*/
	private View view_order1;
	/**我的回复tab指示条*/
	private View view_order2;
	/**
	 * Both tabs share this one container. A tab switch empties it at once, and a page-1 result
	 * replaces its children.
	 */
	private LinearLayout content_ll_order1;
	/**
	 * Each load that is not a footer refresh replaces this dialog. onPostExecute dismisses
	 * whichever dialog is current when the result arrives.
	 */
	private LoadingDialog1 myLoadingDialog1;
	/**tab标识——1对方回复、2我的回复*/
	private int index=1;
	/**页码*/
	private int pageNums=1;
	/**
	 * Kept in a field so the popup's buttons and postSendLetter can dismiss it. Each popShow call
	 * replaces it with a new window.
	 */
	private PopupWindow pop;
	/**屏幕宽度*/
	private int w_screen_pop;
	/**屏幕高度*/
	private int h_screen_pop;
	private PopupWindow popReplay;
	/**屏幕度量*/
	private DisplayMetrics dm_pop;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_manager);
		// The screen size is read once here. popShow and replayPopShow size their windows and
		// images from these pixel values.
		dm_pop = getResources().getDisplayMetrics();
		w_screen_pop= dm_pop.widthPixels;
		h_screen_pop= dm_pop.heightPixels;
		// initView calls findViewById, so it must run after setContentView.
		initView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void initView() {
		wai_ll = (LinearLayout) findViewById(R.id.wai_ll);
		back_order = (LinearLayout) findViewById(R.id.back_order);
		back_order.setOnClickListener(this);
		tab_order1 = (TextView) findViewById(R.id.tab_order1);
		tab_order1.setOnClickListener(this);
		tab_order2 = (TextView) findViewById(R.id.tab_order2);
		tab_order2.setOnClickListener(this);
		
		view_order1 = findViewById(R.id.view_order1);
		view_order2 = findViewById(R.id.view_order2);
		content_ll_order1 = (LinearLayout) findViewById(R.id.content_ll_order1);
		pulltorefresh_view = (PullToRefreshView) findViewById(R.id.pulltorefresh_view);
		// A pull-down reloads page 1 of the current tab. showRepliesToMe/showMyReplies see the field pageNums
		// == 1 and replace all rows.
		pulltorefresh_view.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				pageNums=1;
				switch (index) {
				case 1:
					// The same user id is sent as ToUserId for tab 1 and as FromUserId for tab 2.
					getReplyMyLetterListing(getApp().user.UId,pageNums);
					break;
				case 2:
					getIReplyOtherLetterListing(getApp().user.UId,pageNums);
					break;
				default:
					break;
				}
				// The header is closed on a fixed 1500 ms timer, whether or not the request has
				// finished by then.
				pulltorefresh_view.postDelayed(new Runnable() {
					@Override
					public void run() {
						String time = Util.getNowTime();
						pulltorefresh_view.onHeaderRefreshComplete("更新时间：" + time);
					}
				}, 1500);
			}
		});
		// The page number is raised before the request. Rows from page 2 onwards are appended,
		// because showRepliesToMe/showMyReplies only clear the list when pageNums is 1.
		pulltorefresh_view.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// Setting this before the loader runs makes its onPreExecute skip the loading
				// dialog for a load-more.
				footRefsh=true;
				pageNums++;
				switch (index) {
				case 1:
					getReplyMyLetterListing(getApp().user.UId,pageNums);
					break;
				case 2:
					getIReplyOtherLetterListing(getApp().user.UId,pageNums);
					break;
				default:
					break;
				}
				pulltorefresh_view.postDelayed(new Runnable() {
					@Override
					public void run() {
						pulltorefresh_view.onFooterRefreshComplete();
						footRefsh=false;
					}
				}, 1500);
			}
		});
		
		// The screen opens on tab 1, page 1.
		index=1;
		pageNums=1;
		getReplyMyLetterListing(getApp().user.UId,pageNums);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_order:
			finish();
			break;
		case R.id.tab_order1:
			// Both tabs are first reset to their unselected colours, and then only the tapped tab
			// is highlighted.
			initViewBlackground();
			tab_order1.setTextColor(getResources().getColor(R.color.goodbuy_moey));
			view_order1.setBackgroundColor(getResources().getColor(R.color.goodbuy_moey));
			// Rows are removed before the request, so the old tab's rows are never seen under the
			// new tab while the load runs.
			content_ll_order1.removeAllViews();
			pageNums=1;
			index=1;
			getReplyMyLetterListing(getApp().user.UId,pageNums);
			break;
		case R.id.tab_order2:
			initViewBlackground();
			tab_order2.setTextColor(getResources().getColor(R.color.goodbuy_moey));
			view_order2.setBackgroundColor(getResources().getColor(R.color.goodbuy_moey));
			content_ll_order1.removeAllViews();
			pageNums=1;
			index=2;
			getIReplyOtherLetterListing(getApp().user.UId,pageNums);
			break;
		}
	}

	/**
	 * "My replies" (tab 2). Only a ResponseStatus of 0 with a non-empty ResponseData array changes
	 * the list, and only while tab 2 is still shown. An empty result, an error status or
	 * unparsable JSON leaves the current rows as they are.
	 */
	private void getIReplyOtherLetterListing(final int FromUserId,final int pageNums) {
		// doInBackground runs on a worker thread. onPreExecute and onPostExecute run on the UI
		// thread, which is why they can touch views and the shared fields.
		new HttpManager(this).Excute(new AsyncTask<Void , Void , String>(){
			@Override
			protected String doInBackground(Void... params) {
				// The parameter pageNums hides the field. The request uses the value that was
				// passed in, but showMyReplies reads the field.
				return NetworkService.getInstance().GetIReplyOtherLetterListing(FromUserId,pageNums);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// On a footer load no dialog is created and the flag is used up here. A dialog
				// left over from an earlier load may still be referenced and is dismissed below if
				// it is showing.
				if(!footRefsh){//为true不加载
					myLoadingDialog1 = new LoadingDialog1(MessageManager.this);
					myLoadingDialog1.show();
				}else{
					footRefsh=false;
				}
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The dialog is closed before any parsing, so it also goes away on an empty result
				// or a JSON error.
				if(myLoadingDialog1!=null&&myLoadingDialog1.isShowing()){
					myLoadingDialog1.dismiss();	
				}
				if(!Util.isEmpty(result)){
					try {
						JSONObject o = new JSONObject(result);
						// If ResponseStatus is missing, the -1 fallback sends the result down the
						// failure path.
						int code = o.optInt("ResponseStatus",-1);
						if(code==0){
							JSONArray data = o.optJSONArray("ResponseData");
							// The index check drops a result that arrives after a tab switch. For
							// example, a tab 2 response that lands after the user tapped tab 1 is
							// ignored.
							if(data!=null&&data.length()>0&&index==2){
								showMyReplies(data);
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
	 * "Replies to me" (tab 1). It follows the same success rule as getIReplyOtherLetterListing:
	 * status 0 and at least one row, while tab 1 is still shown.
	 */
	private void getReplyMyLetterListing(final int ToUserId,final int pageNums) {
		new HttpManager(this).Excute(new AsyncTask<Void , Void , String>(){
			@Override
			protected String doInBackground(Void... params) {
				// The same user id is sent as the recipient, and the page is the passed value
				// rather than the field.
				return NetworkService.getInstance().GetReplyMyLetterListing(ToUserId,pageNums);
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if(!footRefsh){//为true不加载
					myLoadingDialog1 = new LoadingDialog1(MessageManager.this);
					myLoadingDialog1.show();
				}else{
					footRefsh=false;
				}
			}

			@Override
			protected void onPostExecute(String result) {
				if(myLoadingDialog1!=null&&myLoadingDialog1.isShowing()){
					myLoadingDialog1.dismiss();	
				}
				super.onPostExecute(result);
				if(!Util.isEmpty(result)){
					try {
						JSONObject o = new JSONObject(result);
						int code = o.optInt("ResponseStatus",-1);
						if(code==0){
							JSONArray data = o.optJSONArray("ResponseData");
							// A tab 1 result is applied only while index is still 1.
							if(data!=null&&data.length()>0&&index==1){
								showRepliesToMe(data);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	@SuppressLint("ResourceAsColor")
	private void initViewBlackground() {
		view_order1.setBackgroundColor(getResources().getColor(R.color.gray));
		view_order2.setBackgroundColor(getResources().getColor(R.color.gray));
		tab_order1.setTextColor(getResources().getColor(R.color.goodbuy_dolor));
		tab_order2.setTextColor(getResources().getColor(R.color.goodbuy_dolor));
	}
	
	private void showRepliesToMe(JSONArray data) {//对方回复
		// Each successful tab 1 load sets replayCount to 0. It also restarts ReplayRecetService
		// when no service intent is stored or when Util.isWorked returns false.
		getApp().replayCount=0;
		if(getApp().service==null||!Util.isWorked(MessageManager.this)){
			getApp().service=new Intent(MessageManager.this, ReplayRecetService.class);
			startService(getApp().service);
		}
		// The field is read here, so page 1 replaces the rows while later pages add to the ones
		// already shown.
		if(pageNums==1){
			content_ll_order1.removeAllViews();
		}
		for(int i=0;i<data.length();i++){
			// Each row has its own final entity, so its click listener opens the popup with that
			// row's data.
			final MessageReplayEntity entity=new MessageReplayEntity();
			entity.Json2Self(data.optJSONObject(i));
			View view = View.inflate(this, R.layout.replay_manager_item, null);
			CircleNetImageView civSelf = (CircleNetImageView) view.findViewById(R.id.civSelf);
			// The other user's avatar is requested at 49 dp square, converted to pixels by
			// Util.dip2px.
			civSelf.setImageUrl(Util.GetImageUrl(entity.HeadStr, Util.dip2px(this, 49), Util.dip2px(this, 49)), Config.PATH, null);
			TextView sell_name = (TextView) view.findViewById(R.id.sell_name);
			// Concatenating with "" turns any field value, including null, into a String before it
			// is set on the view.
			sell_name.setText(entity.ToUserName+"");
			TextView starttime = (TextView) view.findViewById(R.id.starttime);
			starttime.setText(entity.ToMeReplyTime+"");
			TextView replaycontent = (TextView) view.findViewById(R.id.replaycontent);
			replaycontent.setText(entity.ToMeReplyContent+"");
			TextView user_name = (TextView) view.findViewById(R.id.user_name);
			// In tab 1 the top half holds the other user's name, time and reply, and the bottom
			// half holds the current user's name and original message.
			user_name.setText(getApp().user.UName+"");
			TextView user_replay = (TextView) view.findViewById(R.id.user_replay);
			user_replay.setText(entity.MyContent+"");
			NetImageView pimg = (NetImageView) view.findViewById(R.id.pimg);
			pimg.setImageUrl(Util.GetImageUrl(entity.Pic, Util.dip2px(this, 49), Util.dip2px(this, 49)), Config.PATH, null);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The popup is given index as it stands at tap time. Rows are cleared on a tab
					// switch, so this matches the tab that built the row.
					popShow(index,entity);
				}
			});
			content_ll_order1.addView(view);
		}
	}
	
	private void showMyReplies(JSONArray data) {//我的回复
		if(pageNums==1){
			content_ll_order1.removeAllViews();
		}
		for(int i=0;i<data.length();i++){
			final MessageReplayEntity entity=new MessageReplayEntity();
			entity.Json2Self(data.optJSONObject(i));
			View view = View.inflate(this, R.layout.replay_manager_item, null);
			
			CircleNetImageView civSelf = (CircleNetImageView) view.findViewById(R.id.civSelf);
			// The literal text "null" marks a missing avatar and falls back to the default
			// drawable. HeadStr itself must not be null here.
			if(!getApp().user.HeadStr.equals("null")){
				// In this tab the current user's avatar is requested at 39 dp, while the listing
				// picture below stays at 49 dp.
				civSelf.setImageUrl(Util.GetImageUrl(getApp().user.HeadStr, Util.dip2px(this, 39), Util.dip2px(this, 39)), Config.PATH, null);	
			}else{
				civSelf.setImageDrawable(getResources().getDrawable(R.drawable.bg_user_login));
			}
			TextView sell_name = (TextView) view.findViewById(R.id.sell_name);
			sell_name.setText(getApp().user.UName+"");
			TextView starttime = (TextView) view.findViewById(R.id.starttime);
			starttime.setText(entity.ToMeReplyTime+"");
			TextView replaycontent = (TextView) view.findViewById(R.id.replaycontent);
			replaycontent.setText(entity.MyContent+"");
			TextView user_name = (TextView) view.findViewById(R.id.user_name);
			user_name.setText(entity.ToUserName+"");
			TextView user_replay = (TextView) view.findViewById(R.id.user_replay);
			// If the other user's content is null, empty or only whitespace, the listing title is
			// shown in its place.
			if(StringUtils.isNotBlank(entity.ToOtherContent)){
				user_replay.setText(entity.ToOtherContent+"");
			}else{
				user_replay.setText(entity.ListingTitle+"");
			}
			NetImageView pimg = (NetImageView) view.findViewById(R.id.pimg);
			pimg.setImageUrl(Util.GetImageUrl(entity.Pic, Util.dip2px(this, 49), Util.dip2px(this, 49)), Config.PATH, null);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					popShow(index,entity);
				}
			});
			content_ll_order1.addView(view);
		}
	}

	/**
	 * The index parameter decides the menu. The listing-detail action is always offered, and the
	 * reply action and its divider appear only for tab 1 rows.
	 */
	private void popShow(int index,final MessageReplayEntity entity) {
		View popupview = View.inflate(this, R.layout.message_pop, null);
        TextView pro_select = (TextView) popupview.findViewById(R.id.pro_select);
        pro_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(pop!=null&&pop.isShowing()){
					pop.dismiss();
				}
				// The listing detail screen receives only the PhoneListingId of the tapped row.
				Intent intent=new Intent(MessageManager.this, SaoHuoLiveDetail.class);
				intent.putExtra("PhoneListingId", entity.PhoneListingId);
				startActivity(intent);
			}
		});
        TextView back_replay = (TextView) popupview.findViewById(R.id.back_replay);
        if(index==1){
        	back_replay.setVisibility(View.VISIBLE);
        	back_replay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(pop!=null&&pop.isShowing()){
						pop.dismiss();
					}
					// The menu is dismissed before the reply popup opens, so only one of the two
					// windows is on screen.
					replayPopShow(entity);
				}
			});
        }else{
        	back_replay.setVisibility(View.GONE);
        }
        TextView divide = (TextView) popupview.findViewById(R.id.divide);
        if(index==1){
        	divide.setVisibility(View.VISIBLE);
        }else{
        	divide.setVisibility(View.GONE);
        }
        TextView cancel = (TextView) popupview.findViewById(R.id.cancel1);
        cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(pop!=null&&pop.isShowing()){
					pop.dismiss();
				}
			}
		});
        TextView cancel1 = (TextView) popupview.findViewById(R.id.cancel1);
        cancel1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(pop!=null&&pop.isShowing()){
					pop.dismiss();
				}
			}
		});
        // The width is the screen width less 90 px, so a 1080 px screen gives a 990 px popup, and
        // the height wraps the content.
        pop= new PopupWindow(popupview,w_screen_pop-90,ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable lets the popup take key input and touches while it is shown.
        pop.setFocusable(true);
        Drawable background = getResources().getDrawable(android.R.color.transparent);
        pop.setBackgroundDrawable(background);
        pop.setAnimationStyle(R.style.popupAnimation_alpha);
        // The popup is centred over wai_ll with no offset.
        pop.showAtLocation(wai_ll, Gravity.CENTER, 0, 0);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				
			}
		});
	}
	
	private void replayPopShow(final MessageReplayEntity entity) {
		View popupview = View.inflate(this, R.layout.saohuo_replay_pop, null);
        NetImageView saohuo_img = (NetImageView) popupview.findViewById(R.id.saohuo_img);
        // The listing image is requested through GetImageUrl2 at a third of the screen width and
        // the full screen height.
        String url = Util.GetImageUrl2(entity.Pic, w_screen_pop/3, h_screen_pop);
        saohuo_img.setImageUrl(url, Config.PATH, null);
        TextView saohuo_replay_name = (TextView) popupview.findViewById(R.id.saohuo_replay_name);
        saohuo_replay_name.setText(entity.ListingTitle+"");
        TextView saohuo_replay_stock = (TextView) popupview.findViewById(R.id.saohuo_replay_stock);
        saohuo_replay_stock.setText(entity.Stock+"");
        TextView saohuo_replay_money = (TextView) popupview.findViewById(R.id.saohuo_replay_money);
        saohuo_replay_money.setText(entity.EstimateRef+"");
        final EditText saohuo_replay_content = (EditText) popupview.findViewById(R.id.saohuo_replay_content);
        TextView replay_cancel = (TextView) popupview.findViewById(R.id.replay_cancel);
        replay_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(popReplay!=null&& popReplay.isShowing()){
						popReplay.dismiss();
					}
				}
			});
        TextView replay_ok = (TextView) popupview.findViewById(R.id.replay_ok);
        replay_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String replayContent = saohuo_replay_content.getText().toString();
					// Blank text shows a toast and keeps the popup open. Non-blank text starts the
					// send and closes the popup without waiting for the server.
					if(StringUtils.isNotBlank(replayContent)){
						// The current user is sent as the sender and entity.SellerId as the
						// recipient, along with the listing id, the typed text and the ReplyId.
						postSendLetter(entity.PhoneListingId,getApp().user.UId,replayContent,entity.SellerId,entity.ReplyId);
						if(popReplay!=null&& popReplay.isShowing()){
							popReplay.dismiss();
						}
					}else{
						Toast.makeText(MessageManager.this, "请输入评论内容", Toast.LENGTH_LONG).show();
					}
				}
			});
        // The window fills the screen width and half the height, so a 1080×1920 screen gives
        // 1080×960.
        popReplay= new PopupWindow(popupview,w_screen_pop,h_screen_pop/2);
        popReplay.setFocusable(true);
        Drawable background = getResources().getDrawable(android.R.color.transparent);
        popReplay.setBackgroundDrawable(background);
        popReplay.setAnimationStyle(R.style.popupAnimation_alpha);
        popReplay.showAtLocation(wai_ll, Gravity.CENTER, 0, 0);
        popReplay.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				
			}
		});
	}
	
	/**
	 * The server's ResponseMsg is shown as a short toast on success and a long toast on failure.
	 * Neither list is reloaded after a successful send.
	 */
	private void postSendLetter(final String PhoneListingId,final int FromUserId,final String ReplyContent,final String ToUserId,final String ReplyId) {
		new HttpManager(this).Excute(new AsyncTask<Void , Void , String>(){
			@Override
			protected String doInBackground(Void... params) {
				return NetworkService.getInstance().PostSendLetter(PhoneListingId,FromUserId,ReplyContent,ToUserId,ReplyId);
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The dialog from GetDialogReplay stays up for the whole request and is dismissed
				// first thing in onPostExecute.
				GetDialogReplay().show();
			}

			@Override
			protected void onPostExecute(String result) {
				GetDialogReplay().dismiss();
				if(!Util.isEmpty(result)){
					try {
						JSONObject o = new JSONObject(result);
						// Unlike the list loaders, no fallback is given here. A missing
						// ResponseStatus reads as 0 and takes the success branch.
						int code = o.optInt("ResponseStatus");
						if(code==0){
							o.optJSONArray("ResponseData");
							if(pop!=null&&pop.isShowing()){
								pop.dismiss();
							}
							Toast.makeText(MessageManager.this, o.optString("ResponseMsg"), Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(MessageManager.this, o.optString("ResponseMsg"), Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
