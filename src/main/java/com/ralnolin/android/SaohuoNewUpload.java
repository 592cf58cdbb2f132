/*
 * Collects a listing's text fields, a start and end time, a tariff choice, a country and an
 * activity, then posts them as JSON together with the file paths of the images passed in through
 * the launching Intent. Country and activity lists are fetched in background tasks; each parsed
 * result goes into a list field, and a message to the handler opens the matching popup, whose
 * adapter writes the chosen id back into a field that upload() later checks. Three share icons
 * toggle a checked flag and start a ShareSDK share when switched on, with callbacks reporting back
 * through the same handler. ShareSDK is started in onCreate and stopped in onDestroy, and the
 * display metrics must be read before initView because GridViewAdapter sizes its cells from them.
 */
package com.ralnolin.android;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.ralnolin.android.baseactivities.BaseActivity;
import com.ralnolin.android.baseactivities.BaseApplication;
import com.ralnolin.android.baseservice.NetworkService;
import com.ralnolin.android.entities.ActityEntity;
import com.ralnolin.android.entities.Country;
import com.ralnolin.android.myloading.LoadingDialog1;
import com.ralnolin.android.saohuonew.Bucket;
import com.ralnolin.android.saohuonew.CallbackImpl;
import com.ralnolin.android.saohuonew.Constant;
import com.ralnolin.android.saohuonew.Images;
import com.ralnolin.android.utils.HttpManager;
import com.ralnolin.android.utils.Util;
import com.ralnolin.android.utils.dt.Client;
import com.ralnolin.android.utils.dt.NumericWheelAdapter;
import com.ralnolin.android.utils.dt.OnWheelChangedListener;
import com.ralnolin.android.utils.dt.WheelView;
import com.ralnolin.android.widgets.MyGridView;
import com.ralnolin.android.widgets.MyListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaohuoNewUpload extends BaseActivity implements OnClickListener{

	private static final String TAG = "SaohuoNewUpload";
	private LinearLayout back_saohuo_new;
	private LinearLayout upload_new_ll;
	private ImageView weixin_share;
	private ImageView qzone_share;
	private TextView tariffs_content_tv;
	private TextView country_content_tv;
	private TextView activity_content_tv;
	private TextView start_time_content;
	private TextView end_time_content;
	private RelativeLayout StartTime_rl;
	private RelativeLayout EndTime_rl;
	private LinearLayout tariffs_ll;
	private LinearLayout CountryId_ll;
	private LinearLayout ActivityId_ll;
	/**
	 * Bounds of the year wheel; a year is stored on the wheel as its index from START_YEAR, so
	 * 2024 sits at index 34 and index 34 reads back as 2024.
	 */
	private static int START_YEAR = 1990, END_YEAR = 2100;
	private Dialog dialog;
	private PopupWindow tariffsPop;
	private PopupWindow countryPop;
	private PopupWindow activityPop;
	private RelativeLayout wai_rl;
	private MyGridView content_img_gv;
	private GridViewAdapter gridViewAdapter;
	private DisplayMetrics dm;
	private int w_screen;
	private int h_screen;
	/**
	 * Starts as an empty list so the grid adapter and the photo loop in upload() work when the
	 * Intent carries no images; onCreate replaces it with the Intent's list when the extra is
	 * present.
	 */
	private List<Images> imageChose = new ArrayList<Images>();
	private EditText Explanation;
	private EditText ListingTitle;
	private EditText EstimateRef;
	private EditText Stock;
	private int tariffs = -1;//-1没选   0买家承担 1卖家承担
	/**
	 * These four strings stay empty until a popup row or the date dialog fills them, and upload()
	 * treats a blank value as "not chosen yet".
	 */
	private String CountryId = "";
	private String ActivityId = "";
	private String StartTime = "";
	private String EndTime = "";
	/**
	 * Both lists are null until their first fetch succeeds; the adapters only read them after the
	 * handler message that follows a fetch.
	 */
	private List<Country> countryList;
	private List<ActityEntity> activityList;
	private ImageView sina_share ;
	/**
	 * On/off state of the three share icons, flipped on each click of the icon in onClick.
	 */
	private boolean sinaCheck = false;
	private boolean weixinCheck = false;
	private boolean qzoneCheck = false;
	/**
	 * Message codes for the handler below; the fetch and share callbacks only post these codes and
	 * leave all view work to handleMessage.
	 */
	private static final int COUNTRY_GET_OK = 10001;
	private static final int ACTIVITY_GET_OK = 10002;
	private static final int SHARE_SUCCESS = 10003;
	private static final int SHARE_FAIL = 10004;
	private static final int SHARE_CANCEL = 10005;
	private LoadingDialog1 myLoadingDialog1;
	
	private Bucket bucket;
	
	/**
	 * Created with the activity, so its messages are handled on the thread that built the
	 * activity; share callbacks and list parsing post here instead of touching popups or toasts
	 * directly.
	 */
	private Handler handler = new Handler(){



		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case COUNTRY_GET_OK:
				countryPopWindow();
				break;
				
			case ACTIVITY_GET_OK:
				activityPopWindow();
				break;
			case SHARE_SUCCESS:
				Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_SHORT).show();
				break;
				
			case SHARE_FAIL:
				Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_SHORT).show();
				break;
				
			case SHARE_CANCEL:
				Toast.makeText(getApplicationContext(), "分享取消", Toast.LENGTH_SHORT).show();
				break;
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_saohuo_new_upload);
		ShareSDK.initSDK(this);
		Intent intent = getIntent();
		if(intent.hasExtra("imageChose")){
			// The list replaces the empty default and becomes the same list the grid adapter shows
			// and upload() turns into photo paths.
			imageChose = (List<Images>) intent.getSerializableExtra("imageChose");
		}
		// dm must be set before initView, because the GridViewAdapter constructor reads
		// dm.widthPixels to size its cells.
		dm = getResources().getDisplayMetrics();
		w_screen = dm.widthPixels;
		h_screen = dm.heightPixels;
		initView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with ShareSDK.initSDK in onCreate.
		ShareSDK.stopSDK(this);
	}
	
	/**
	 *  初始化
	 */
	private void initView(){
		// Every clickable view registers this activity as its listener, so all taps end up in the
		// id switch in onClick.
		sina_share = (ImageView) findViewById(R.id.sina_share);
		sina_share.setOnClickListener(this);
		weixin_share = (ImageView) findViewById(R.id.weixin_share);
		weixin_share.setOnClickListener(this);
		qzone_share = (ImageView) findViewById(R.id.qzone_share);
		qzone_share.setOnClickListener(this);
		Explanation = (EditText) findViewById(R.id.Explanation);
		ListingTitle = (EditText) findViewById(R.id.ListingTitle);
		EstimateRef = (EditText) findViewById(R.id.EstimateRef);
		Stock = (EditText) findViewById(R.id.Stock);
		StartTime_rl = (RelativeLayout) findViewById(R.id.StartTime);
		StartTime_rl.setOnClickListener(this);
		EndTime_rl = (RelativeLayout) findViewById(R.id.EndTime);
		EndTime_rl.setOnClickListener(this);
		start_time_content = (TextView) findViewById(R.id.start_time_content);
		end_time_content = (TextView) findViewById(R.id.end_time_content);
		tariffs_content_tv = (TextView) findViewById(R.id.tariffs_content_tv);
		country_content_tv = (TextView) findViewById(R.id.country_content_tv);
		activity_content_tv = (TextView) findViewById(R.id.activity_content_tv);
		tariffs_ll = (LinearLayout) findViewById(R.id.tariffs);
		tariffs_ll.setOnClickListener(this);
		CountryId_ll = (LinearLayout) findViewById(R.id.CountryId);
		CountryId_ll.setOnClickListener(this);
		ActivityId_ll = (LinearLayout) findViewById(R.id.ActivityId);
		ActivityId_ll.setOnClickListener(this);
		wai_rl = (RelativeLayout) findViewById(R.id.wai_rl);
		back_saohuo_new = (LinearLayout) findViewById(R.id.back_saohuo_new);
		back_saohuo_new.setOnClickListener(this);
		upload_new_ll = (LinearLayout) findViewById(R.id.upload_new_ll);
		upload_new_ll.setOnClickListener(this);
		content_img_gv = (MyGridView) findViewById(R.id.content_img_gv);
		// The adapter keeps a reference to imageChose itself, so the grid and the upload read the
		// same list.
		gridViewAdapter = new GridViewAdapter(this, imageChose);
		content_img_gv.setAdapter(gridViewAdapter);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_saohuo_new:
			finish();
			break;
			
		case R.id.upload_new_ll:
			upload();
			break;
			
		case R.id.StartTime:
			//自定义DatePickDialog
			setDataTime(true);
			break;
			
		case R.id.EndTime:
			//自定义DatePickDialog
			setDataTime(false);
			break;
			
		case R.id.tariffs:
			//弹出关税类型选择窗口
			tariffsPopWindow();
			break;
			
		case R.id.CountryId:
			//发送请求，获取地区
			GetPI_ListContiry();
			break;
			
		case R.id.ActivityId:
			//发送请求，获取用户拥有的所有活动
			getApp();
			// The list is fetched per user; its arrival opens the activity popup through
			// ACTIVITY_GET_OK.
			GetActivityListCanSubmit(BaseApplication.user.UId);
			break;
			
		case R.id.sina_share:
			// Switching an icon on swaps in the coloured logo and shares at once with a fixed
			// label as text and no image; switching it off only restores the other logo and clears
			// the flag.
			if(!sinaCheck){
				sina_share.setImageResource(R.drawable.logo_sinaweibo);
				sinaCheck = true;
				sinaShare("新浪", null);
			}else{
				sina_share.setImageResource(R.drawable.logo_sinaweibo1);
				sinaCheck = false;
			}
			break;
			
		case R.id.weixin_share:
			if(!weixinCheck){
				weixin_share.setImageResource(R.drawable.logo_wechat);
				weixinCheck = true;
				weixinShare("微信",null);
			}else{
				weixin_share.setImageResource(R.drawable.logo_wechat1);
				weixinCheck = false;
			}
			break;
			
		case R.id.qzone_share:
			if(!qzoneCheck){
				qzone_share.setImageResource(R.drawable.logo_qzone);
				qzoneCheck = true;
				qzoneShare("QQ",null);
			}else{
				qzone_share.setImageResource(R.drawable.logo_qzone1);
				qzoneCheck = false;
			}
			break;
		}
	}
	
	

	/**
	 * A null photopath leaves imagePath unset, giving a text-only post. onError and onCancel both
	 * post SHARE_FAIL, and only onComplete posts SHARE_SUCCESS, so a cancelled share shows the
	 * failure toast.
	 */
	private void sinaShare(String text,String photopath){
		 Platform.ShareParams sp = new SinaWeibo.ShareParams();
			sp.text = text;
		  
		  if(photopath!=null){
			  sp.imagePath = photopath;
		  }
		
		 Platform weibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
		 weibo.setPlatformActionListener(new PlatformActionListener() {
				@Override
				public void onError(Platform platform, int i, Throwable throwable) {
					handler.sendEmptyMessage(SHARE_FAIL);
				}
				
				@Override
				public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
					handler.sendEmptyMessage(SHARE_SUCCESS);
				}
				
				@Override
				public void onCancel(Platform platform, int i) {
					handler.sendEmptyMessage(SHARE_FAIL);
				}
			});
		  weibo.share(sp);
	}
	
	private void qzoneShare(String text, String imagePath){
		
		// Title, title link and site fields are fixed values; only the text and the optional image
		// path come from the caller. Callback handling matches sinaShare.
		Platform.ShareParams sp = new QZone.ShareParams();    
		sp.setTitle("QQ控件测试");    
		sp.setTitleUrl("http://app.example/APP.aspx");    
		 
			sp.setText(text);
		
		if(imagePath!=null){
		    sp.setImagePath(imagePath);
		}
		   
		sp.setSite("site");    
		sp.setSiteUrl("http://app.example/APP.aspx");    
		Platform qzone = ShareSDK.getPlatform (this, QZone.NAME);    
		qzone.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int i, Throwable throwable) {
				handler.sendEmptyMessage(SHARE_FAIL);
			}
			
			@Override
			public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
				handler.sendEmptyMessage(SHARE_SUCCESS);
			}
			
			@Override
			public void onCancel(Platform platform, int i) {
				handler.sendEmptyMessage(SHARE_FAIL);
			}
		});
		qzone.share(sp);    
	}
	
	private void weixinShare(String text, String imagePath){
		// Posts to WechatMoments with a fixed title and the caller's text; results are reported
		// through the handler the same way as in sinaShare.
		Platform.ShareParams sp = new WechatMoments.ShareParams();
        sp.setTitle("title");
        sp.setText(text);
        sp.setShareType(1);
        Platform weixin = ShareSDK.getPlatform(this, WechatMoments.NAME);
        weixin.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                handler.sendEmptyMessage(SHARE_FAIL);
            }

            @Override
            public void onComplete(Platform platform, int i,
                    HashMap<String, Object> hashMap) {
            	 handler.sendEmptyMessage(SHARE_SUCCESS);
            }

            @Override
            public void onCancel(Platform platform, int i) {
            	handler.sendEmptyMessage(SHARE_FAIL);
            }
        });

        // 执行分享
        weixin.share(sp);
	}
	
	/**
	 * Checks run in a fixed order and stop at the first missing value with a toast naming it:
	 * description, title, price, stock, start time, end time, tariff, country, activity. With
	 * every text filled in but no start time chosen, only the start-time toast appears and nothing
	 * is sent.
	 */
	private void upload(){
		String Explanation1 = Explanation.getText().toString();
		String ListingTitle1 = ListingTitle.getText().toString();
		String EstimateRef1 = EstimateRef.getText().toString();
		String Stock1 = Stock.getText().toString();
		if(StringUtils.isBlank(Explanation1)){
			Toast.makeText(this, "请填写商品描述", Toast.LENGTH_SHORT).show();
			return;
		}
		if(StringUtils.isBlank(ListingTitle1)){
			Toast.makeText(this, "请填写商品名称", Toast.LENGTH_SHORT).show();
			return;
		}
		if(StringUtils.isBlank(EstimateRef1)){
			Toast.makeText(this, "请填写到手价", Toast.LENGTH_SHORT).show();
			return;
		}
		if(StringUtils.isBlank(Stock1)){
			Toast.makeText(this, "请填写库存数量", Toast.LENGTH_SHORT).show();
			return;
		}
		if(StringUtils.isBlank(StartTime)){
			Toast.makeText(this, "请选择活动开始时间", Toast.LENGTH_SHORT).show();
			return;
		}
		if(StringUtils.isBlank(EndTime)){
			Toast.makeText(this, "请选择活动截止时间", Toast.LENGTH_SHORT).show();
			return;
		}
		if(tariffs == -1){
			Toast.makeText(this, "请选择关税类型", Toast.LENGTH_SHORT).show();
			return;
		}
		if(StringUtils.isBlank(CountryId)){
			Toast.makeText(this, "请选择地区", Toast.LENGTH_SHORT).show();
			return;
		}
		if(StringUtils.isBlank(ActivityId)){
			Toast.makeText(this, "请选择活动", Toast.LENGTH_SHORT).show();
			return;
		}else{
			// MemId comes from the logged-in user; tariffs goes into the JSON as a number, while
			// every other value is the raw string taken from the form or chosen in a popup.
			JSONObject jsonObject = new JSONObject();
			try {
			 getApp(); jsonObject.put("MemId", BaseApplication.user.UId);
			 jsonObject.put("ActivityId",ActivityId);
			 jsonObject.put("ListingTitle", ListingTitle1);
			 jsonObject.put("EstimateRef", EstimateRef1);
			 jsonObject.put("Explanation", Explanation1);
			 jsonObject.put("CountryId",CountryId);
			 jsonObject.put("Stock",Stock1);
			 jsonObject.put("tariffs",tariffs);
			 jsonObject.put("StartTime",StartTime);
			 jsonObject.put("EndTime",EndTime);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Each selected image contributes its get_data() value as a path, in grid order; with
			// no images the list is empty and the JSON is still sent.
			ArrayList<String> photoList = new ArrayList<String>();
			for(Images images :  imageChose){
				photoList.add(images.get_data());
			}
			SubmitPhonePI_List("SubmitPhonePI_List", jsonObject.toString(),photoList);
		}
	}
	
	


   /**
    * Runs the submit through HttpManager.Excute with an AsyncTask: onPreExecute shows a loading
    * dialog kept in the shared myLoadingDialog1 field, doInBackground hands the method name, JSON
    * text and paths to Client.SubmitPhonePI_List, and onPostExecute closes the dialog and reports
    * the outcome.
    */
   private void SubmitPhonePI_List(final String postMethod,final String json,final ArrayList<String> listPath){
	   new HttpManager(this).Excute(new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				myLoadingDialog1 = new LoadingDialog1(SaohuoNewUpload.this, "上传数据...");
		        myLoadingDialog1.show();
			}
			
			@Override
			protected String doInBackground(Void... params) {
				// Any exception from the client leaves this empty string, which onPostExecute
				// treats as a failed upload.
				String result = "";
				try {
					Client client = new Client();
				    result = client.SubmitPhonePI_List(postMethod, json, listPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}
			
			@Override
			protected void onPostExecute(String result) {
				// The null and isShowing checks let the dismiss run safely even if the dialog is
				// already gone.
				if (myLoadingDialog1!=null&&myLoadingDialog1.isShowing()) {
					myLoadingDialog1.dismiss();
				}
				System.out.println("sh:"+result);
				// The server's ResponseMsg is shown for every status. Blank and "-1" results (the
				// request or the image preparation failed) and unreadable answers show a failure.
				if(StringUtils.isNotBlank(result)&& !result.equals("-1")){
					JSONObject o;
					try {
						o = new JSONObject(result);
						Toast.makeText(getApplicationContext(), o.optString("ResponseMsg"), Toast.LENGTH_SHORT).show();
						return;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Toast.makeText(getApplicationContext(), "发布失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
	
   }
   
   /**
    *  此popupwindow为关税类型选择窗口
    */
   private void tariffsPopWindow(){
	   // A new popup is built on every tap. sale_tv stores 1 and shows the seller-pays label,
	   // buy_tv stores 0 and shows the buyer-pays label, matching the codes on the tariffs field.
	   View v = View.inflate(this, R.layout.tariffs_pop, null);
	   tariffsPop = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView sale_tv = (TextView) v.findViewById(R.id.sale_tv);
		sale_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				tariffs = 1;
				tariffs_content_tv.setVisibility(View.VISIBLE);
				tariffs_content_tv.setText("卖家承担");
				if(tariffsPop!=null && tariffsPop.isShowing()){
					tariffsPop.dismiss();
				}
			}
		});
		TextView buy_tv = (TextView) v.findViewById(R.id.buy_tv);
		buy_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				tariffs = 0;
				tariffs_content_tv.setVisibility(View.VISIBLE);
				tariffs_content_tv.setText("买家承担");
				if(tariffsPop!=null && tariffsPop.isShowing()){
					tariffsPop.dismiss();
				}
			}
		});
		// 一定不要忘记了设置获取焦点  
        tariffsPop.setFocusable(true);
        // With a background drawable set and focus enabled, a PopupWindow also closes on the back
        // key and on touches outside it.
        Drawable background = getResources().getDrawable(R.color.white_dark);
        tariffsPop.setBackgroundDrawable(background);
        tariffsPop.setAnimationStyle(R.style.popupAnimation_tariffs);
        // Anchored to wai_rl and pinned to the bottom of the window, where the shared slide
        // animation style applies.
        tariffsPop.showAtLocation(wai_rl, Gravity.BOTTOM, 0, 0);
        tariffsPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
			}
		});
   }
   
   /**
    *  此popupwindow为国家地区选择窗口
    */
   private void countryPopWindow(){
	   // Only reached through COUNTRY_GET_OK, which getCountryList posts after filling
	   // countryList, so CountryAdapter never starts with a null list.
	   View v = View.inflate(this, R.layout.country_pop, null);
	   countryPop = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	   ListView countryListview = (ListView) v.findViewById(R.id.countryListview);
	   CountryAdapter countryAdapter = new CountryAdapter();
	   countryListview.setAdapter(countryAdapter);
	   // 一定不要忘记了设置获取焦点  
	   countryPop.setFocusable(true);
	   Drawable background = getResources().getDrawable(R.color.white_dark);
	   countryPop.setBackgroundDrawable(background);
	   countryPop.setAnimationStyle(R.style.popupAnimation_tariffs);
	   countryPop.showAtLocation(wai_rl, Gravity.BOTTOM, 0, 0);
	   countryPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
			}
		});
   }
   
   /**
    *  此popupwindow为活动选择窗口
    */
   private void activityPopWindow(){
	   // Rows of the list set ActivityId through ActivityAdapter; the separate activity_name row
	   // opens SaohuoNewUpload1 and closes this popup without choosing anything.
	   View v = View.inflate(this, R.layout.activity_pop, null);
	   activityPop = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	   MyListView activityListview = (MyListView) v.findViewById(R.id.activityListview);
	   ActivityAdapter activityAdapter = new ActivityAdapter();
	   activityListview.setAdapter(activityAdapter);
	   
	   RelativeLayout activity_name = (RelativeLayout) v.findViewById(R.id.activity_name);
	   activity_name.setOnClickListener(new OnClickListener() {
		   
		   @Override
		   public void onClick(View arg0) {
			   Intent intent = new Intent(SaohuoNewUpload.this,SaohuoNewUpload1.class);
			   startActivity(intent);
			   if(activityPop!=null && activityPop.isShowing()){
				   activityPop.dismiss();
			   }
		   }
	   });
	   
	   // 一定不要忘记了设置获取焦点  
	   activityPop.setFocusable(true);
	   Drawable background = getResources().getDrawable(R.color.white_dark);
	   activityPop.setBackgroundDrawable(background);
	   activityPop.setAnimationStyle(R.style.popupAnimation_tariffs);
	   activityPop.showAtLocation(wai_rl, Gravity.BOTTOM, 0, 0);
	   activityPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
		   
		   @Override  
		   public void onDismiss() {
		   }
	   });
   }
   
   /**
    * 获取所有国家地区
    */
   private void GetPI_ListContiry(){
	   // The popup opens only when the reply parses, ResponseStatus is 0 and ResponseData is a
	   // non-empty array; in every other case the loading dialog just closes with no message.
	   new HttpManager(this).Excute(new AsyncTask<Void, Void, String>() {
			/**
			 * 请求数据
			 */
			@Override
			protected String doInBackground(Void... params) {
				return NetworkService.getInstance().GetPI_ListContiry();
			}
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				myLoadingDialog1 = new LoadingDialog1(SaohuoNewUpload.this);
		        myLoadingDialog1.show();
			}
			/**
			 * 返回数据
			 */
			@Override
			protected void onPostExecute(String result) {
				if (myLoadingDialog1!=null&&myLoadingDialog1.isShowing()) {
					myLoadingDialog1.dismiss();
				}
				if(!Util.isEmpty(result)){
					JSONObject o;
					try {
						o = new JSONObject(result);
						if(o.optInt("ResponseStatus") == 0){
							JSONArray dataCountry = o.optJSONArray("ResponseData");
							if(dataCountry!=null && dataCountry.length()>0){
								getCountryList(dataCountry);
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
    * 获取所有活动
    */
   private void GetActivityListCanSubmit(final int UserId){
	   // Unlike the country fetch, ResponseStatus is not checked here; whatever ResponseData
	   // holds, including null, goes to getActivityList.
	   new HttpManager(this).Excute(new AsyncTask<Void, Void, String>() {
			/**
			 * 请求数据
			 */
			@Override
			protected String doInBackground(Void... params) {
				return NetworkService.getInstance().GetActivityListCanSubmit(UserId);
			}
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				myLoadingDialog1 = new LoadingDialog1(SaohuoNewUpload.this);
		        myLoadingDialog1.show();
			}
			/**
			 * 返回数据
			 */
			@Override
			protected void onPostExecute(String result) {
				if (myLoadingDialog1!=null&&myLoadingDialog1.isShowing()) {
					myLoadingDialog1.dismiss();
				}
				if(!Util.isEmpty(result)){
					JSONObject o;
					try {
						o = new JSONObject(result);
							JSONArray dataActivity = o.optJSONArray("ResponseData");
							// optJSONArray returns null when ResponseData is missing or not an
							// array; getActivityList accepts that and still opens the popup with
							// an empty list.
							getActivityList(dataActivity);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
   }
   
   /**
    * countryList is replaced only for a non-empty array, so an empty reply keeps any earlier list
    * and opens no popup.
    */
   private void getCountryList(JSONArray data){
	   if(data!=null && data.length()>0){
		   countryList = new ArrayList<Country>();
		   for(int i=0;i<data.length();i++){
			   final Country country = new Country();
			   // Each entry is read with optJSONObject and passed to Country.Json2Self to fill the
			   // object's fields.
			   JSONObject o = data.optJSONObject(i);
			   country.Json2Self(o);
			   countryList.add(country);
		   }
		   handler.sendEmptyMessage(COUNTRY_GET_OK);
	   }
   }
   
   /**
    * A fresh list is made on every call, and both branches post ACTIVITY_GET_OK, so the popup
    * opens even when there are no activities to pick.
    */
   private void getActivityList(JSONArray data){
	   activityList = new ArrayList<ActityEntity>();
	   if(data!=null && data.length()>0){
		   for(int i=0;i<data.length();i++){
			   ActityEntity actityEntity = new ActityEntity();
			   JSONObject o = data.optJSONObject(i);
			   actityEntity.Json2Self(o);
			   activityList.add(actityEntity);
		   }
		   handler.sendEmptyMessage(ACTIVITY_GET_OK);
	   }else{
		   handler.sendEmptyMessage(ACTIVITY_GET_OK);
	   }
   }
   
   /**
    *  地区适配器
    */
   private class CountryAdapter extends BaseAdapter{
	/**
	 * Row count and rows come straight from countryList as it stood when the popup was built.
	 */
	@Override
	public int getCount() {
		return countryList.size();
	}

	@Override
	public Object getItem(int position) {
		return countryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// The listener is set again on every getView, so a reused row view always writes the
		// country now at this position.
		final Country country = countryList.get(position);
		if(v == null){
			v = View.inflate(SaohuoNewUpload.this, R.layout.country_pop_item, null);
		}
		   TextView country_name = (TextView) v.findViewById(R.id.country_name);
		   country_name.setText(country.CountryName+"");
		   v.setOnClickListener(new OnClickListener() {
			   @Override
			   public void onClick(View arg0) {
				   // Choosing a row stores the country's id for upload(), shows its name in the
				   // form and closes the popup.
				   CountryId = country.CountryId;
				   country_content_tv.setVisibility(View.VISIBLE);
				   country_content_tv.setText(country.CountryName+"");
				   if(countryPop!=null && countryPop.isShowing()){
					   countryPop.dismiss();
				   }
			   }
		   });
		return v;
	}

   }
   
   /**
    * Same pattern as CountryAdapter over activityList: a row tap stores the entity's ActityId in
    * ActivityId, shows its name and closes the activity popup.
    */
   private class ActivityAdapter extends BaseAdapter{
   	@Override
   	public int getCount() {
   		return activityList.size();
   	}

   	@Override
   	public Object getItem(int position) {
   		return activityList.get(position);
   	}

   	@Override
   	public long getItemId(int position) {
   		return position;
   	}

   	@Override
   	public View getView(int position, View v, ViewGroup parent) {
   		
   		// Row views are inflated once and reused; the text and click listener are rebound each
   		// time.
   		if(v == null){
   			v = View.inflate(SaohuoNewUpload.this, R.layout.activity_pop_item, null);
   		}
   		TextView activity_name = (TextView) v.findViewById(R.id.activity_name);
   		final ActityEntity actityEntity = activityList.get(position);
   		activity_name.setText(actityEntity.ActityName+"");
   		v.setOnClickListener(new OnClickListener() {
   			@Override
   			public void onClick(View arg0) {
   				ActivityId = actityEntity.ActityId;
   				activity_content_tv.setVisibility(View.VISIBLE);
   				activity_content_tv.setText(actityEntity.ActityName+"");
   				if(activityPop!=null && activityPop.isShowing()){
   					activityPop.dismiss();
   				}
   			}
   		});
   		return v;
   	}
   }
   
   /**
    * Builds a dialog of five wheels (year, month, day, hour, minute) preset to now; confirming
    * writes one formatted value to StartTime when isStart is true, otherwise to EndTime, and shows
    * it in the matching TextView.
    */
   private void setDataTime(final boolean isStart){
		// 每次点击都显示当前时间
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
        //判断大小月及是否闰年,用来确定"日"的数据
		String[] months_big = new String[]{"1","3","5","7","8","10","12"};
		String[] months_little = new String[]{"4","6","9","11"};
		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);

		// 弹出日期时间选择框 
		dialog = new Dialog(this);
		dialog.setTitle("请选择日期与时间");
		View view = View.inflate(this, R.layout.time_layout, null);
		
		//年
		final WheelView wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));// 设置"年"的显示数据
		wv_year.setCyclic(true);// 可循环滚动
		wv_year.setLabel("年");// 添加文字
		// The wheel holds years from START_YEAR, so the current year is selected by its offset
		// from it.
		wv_year.setCurrentItem(year - START_YEAR);// 初始化时显示的数据
		
		//月
		final WheelView wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		// Calendar.MONTH counts from 0, which lines up with the month wheel's index 0 showing 1.
		wv_month.setCurrentItem(month);
		
		//日	
		final WheelView wv_day = (WheelView) view.findViewById(R.id.day);
		wv_day.setCyclic(true);

		//判断大小月及是否闰年,用来确定"日"的数据
		if (list_big.contains(String.valueOf(month + 1))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (list_little.contains(String.valueOf(month + 1))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
			// 闰年
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
				wv_day.setAdapter(new NumericWheelAdapter(1, 29));
			else
				wv_day.setAdapter(new NumericWheelAdapter(1, 28));
		}
		wv_day.setLabel("日");
		// The day wheel starts at 1, so day 10 is index 9.
		wv_day.setCurrentItem(day - 1);

		  final WheelView wv_hours = (WheelView) view.findViewById(R.id.hour);
		  wv_hours.setAdapter(new NumericWheelAdapter(0, 23));
		  wv_hours.setCyclic(true);
		  wv_hours.setCurrentItem(hour);

		  final WheelView wv_mins = (WheelView) view.findViewById(R.id.mins);
		  wv_mins.setAdapter(new NumericWheelAdapter(0, 59,"%02d"));
		  wv_mins.setCyclic(true);
		  wv_mins.setCurrentItem(minute);

		// A year change only alters the day range for February; for other months it sets the same
		// 31- or 30-day adapter again. The new year is newValue + START_YEAR, so index 10 gives
		// 2000, which is divisible by 400 and so gets 29 days.
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener(){
			public void onChanged(WheelView wheel, int oldValue, int newValue){
				int year_num = newValue + START_YEAR;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(wv_month.getCurrentItem()+1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(wv_month.getCurrentItem()+1))) {
				wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
				// 闰年
				if ((year_num % 4 == 0 && year_num % 100 != 0)
				|| year_num % 400 == 0)
				wv_day.setAdapter(new NumericWheelAdapter(1, 29));
				else
				wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};
		
		// A month change rebuilds the day range for the new month, reading the year from the year
		// wheel for the February leap-year test.
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener(){
			public void onChanged(WheelView wheel, int oldValue, int newValue){
				int month_num = newValue + 1;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(month_num))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(month_num))) {
				wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
				if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year
				.getCurrentItem() + START_YEAR) % 100 != 0)
				|| (wv_year.getCurrentItem() + START_YEAR) % 400 == 0)
				wv_day.setAdapter(new NumericWheelAdapter(1, 29));
				else
				wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};

		// 添加"年"监听
		wv_year.addChangingListener(wheelListener_year);
		// 添加"月"监听
		wv_month.addChangingListener(wheelListener_month);
		
		// All five wheels share one text size so the columns line up.
		int textSize = 20;
		wv_day.TEXT_SIZE = textSize;
		wv_hours.TEXT_SIZE = textSize;
		wv_mins.TEXT_SIZE = textSize;
		wv_month.TEXT_SIZE = textSize;
		wv_year.TEXT_SIZE = textSize;
		Button btn_sure = (Button) view.findViewById(R.id.btn_datetime_sure);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_datetime_cancel);
		
		// 确定
		btn_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// "00" pads to two digits: month index 2 gives 3, written as "03", and minute 7
				// gives "07".
				DecimalFormat decimal = new DecimalFormat("00");
				String dataTime = new StringBuilder()
				.append((wv_year.getCurrentItem() + START_YEAR)).append("-")
				.append(decimal.format((wv_month.getCurrentItem() + 1))).append("-")
				.append(decimal.format((wv_day.getCurrentItem() + 1))).append(" ")
				.append(decimal.format((wv_hours.getCurrentItem()))).append(":")
				.append(decimal.format((wv_mins.getCurrentItem()))).toString();
				if(StringUtils.isNotBlank(dataTime)){
					if(isStart){
						// Seconds are always written as 01, giving a value like "2024-03-05
						// 09:07:01". isStart decides whether the value goes to StartTime or EndTime.
						StartTime = dataTime+":01";
						start_time_content.setText(StartTime);
					}else{
						EndTime = dataTime+":01";
						end_time_content.setText(EndTime);
					}
				}
				// The dialog closes after the value is stored; Cancel closes it without touching
				// StartTime or EndTime.
				dialog.dismiss();
			}
		});
		
		// 取消
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
   }
   
   /**
    *  显示从本地读取图片
    */
   public class GridViewAdapter extends BaseAdapter{
	   private List<Images> imagesList;
	   private Context context;
	   
	   /**
	    * Sets the shared Constant.width and height to a third of the screen width less 10 pixels,
	    * so a 1080-pixel-wide screen gives 350-pixel square cells; these same values size every
	    * cell in getView.
	    */
	   public GridViewAdapter(Context context,List<Images> imagesList){
		   this.imagesList = imagesList;
		   this.context = context;
		   Constant.width = dm.widthPixels / 3 - 10;
		   Constant.height = dm.widthPixels / 3 - 10;
	   }
	   
	@Override
	public int getCount() {
		// One extra cell after the images holds the add tile, so two images give three cells and
		// an empty list still shows the tile.
		return imagesList.size()+1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null ;
		// 最后一格为添加图片按钮
		if(position==getCount()-1){
			LinearLayout linearLayout = new LinearLayout(context);
			v = linearLayout;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Constant.width,Constant.height);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setGravity(Gravity.CENTER);
			linearLayout.setBackgroundResource(R.drawable.compose_pic_add_highlighted);
			TextView textView = new TextView(context);
			linearLayout.addView(textView,params);
			linearLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
		}else{
			// Image cells are built new on every call and ignore convertView; each is a grey
			// square with the photo on top.
			final Images image = imagesList.get(position);
			RelativeLayout layout = new RelativeLayout(SaohuoNewUpload.this);
			v = layout;
			ImageView photo = new ImageView(SaohuoNewUpload.this);
			photo.setBackgroundResource(R.color.hui);
			RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(Constant.width,Constant.height);  
	        photo.setId(1);  
	        photo.setLayoutParams(lp);  
	        layout.addView(photo);
			if (image!=null){
			// Constant.loader gets the image's file path and a CallbackImpl wrapping the
			// ImageView; a bitmap it returns at once is shown here, and a null return leaves the
			// grey background.
			CallbackImpl callbackImpl = new CallbackImpl(photo);
			Bitmap cacheImage = Constant.loader.loadDrawable(image.get_data(), callbackImpl);
			if (cacheImage != null) {
				photo.setImageBitmap(cacheImage);
			}
			}
			layout.setOnClickListener(null);
		}
		
		return v;
	}
}
}
