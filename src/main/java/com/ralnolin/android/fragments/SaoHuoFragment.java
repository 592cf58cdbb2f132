/*
 * Shows two lists of shopping activities fetched from the server: ongoing ones in layout2 and
 * upcoming ones in layout3. Each list comes as JSON from its own AsyncTask run through
 * HttpManager, and each entry is parsed into a SaoHuoEntity. initView loads both lists when the
 * view is created, and the pull-down and pull-up gestures load them again. Ongoing rows open
 * SaoHuoLive or send a follow request through doFance, while upcoming rows only show a toast.
 * Replies that arrive after the host activity is gone are dropped, and the ongoing-list path casts
 * its host to MainActivity.
 */
package com.ralnolin.android.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnolin.android.MainActivity;
import com.ralnolin.android.R;
import com.ralnolin.android.SaoHuoLive;
import com.ralnolin.android.baseactivities.BaseApplication;
import com.ralnolin.android.baseservice.NetworkService;
import com.ralnolin.android.entities.SaoHuoEntity;
import com.ralnolin.android.myloading.LoadingDialog1;
import com.ralnolin.android.utils.Config;
import com.ralnolin.android.utils.HttpManager;
import com.ralnolin.android.utils.NetUtil;
import com.ralnolin.android.utils.Util;
import com.ralnolin.android.widgets.CircleNetImageView;
import com.ralnolin.android.widgets.MyScrollView;
import com.ralnolin.android.widgets.NetImageView;
import com.ralnolin.android.widgets.PullToRefreshView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫货
 */
public class SaoHuoFragment extends Fragment implements View.OnClickListener  {
	private View view;
	private PullToRefreshView pulltorefresh_view;
	/**
	 * Click counters that handler sets back to 0; no other code in this class changes them.
	 */
	private int onLeftClick=0;
	private int onRightClick=0;
	private Animation leftInAnimation;
	private Animation leftOutAnimation;
	private Animation rightInAnimation;
	private Animation rightOutAnimation;
	/**
	 * Message codes read by handler: SHOWNEXT clears onRightClick and SHOWPREVIOUS clears
	 * onLeftClick.
	 */
	private static final int SHOWNEXT = 1001;
	private static final int SHOWPREVIOUS =1002;
	private DisplayMetrics dm;
	/**
	 * Screen size in pixels, read once in onCreate; initLayout2 sizes the activity picture from
	 * these values.
	 */
	private int w_screen;
	private int h_screen;
	private LayoutInflater mInflater;
	private BaseApplication myApp;
	
	protected static final String TAG = "SaoHuoFragment";
	private LinearLayout layout2;
	private MyScrollView refreshScrollview;
	/**
	 * A new dialog is created on each pull-down refresh. The ongoing-list reply dismisses it, or
	 * it is dismissed at once when there is no network; a pull-up refresh shows no dialog.
	 */
	private LoadingDialog1 myLoadingDialog1;
	private LinearLayout layout3;
	private TextView right_viewflipper;
	private TextView left_viewflipper;
	private RelativeLayout tab_rl2;
	private RelativeLayout tab_rl3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dm = getResources().getDisplayMetrics();
		w_screen = dm.widthPixels;
		h_screen = dm.heightPixels;
		myApp = (BaseApplication) getActivity().getApplication();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		view = inflater.inflate(R.layout.fragment_saohuo, container,false);
		mInflater = LayoutInflater.from(getActivity());
		// initView also starts the first fetch of both lists, so data loads each time the view is
		// created.
		initView(view);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
	}

	private void initView(View v) {
		
		tab_rl2 = (RelativeLayout)v.findViewById(R.id.tab_rl2);
		tab_rl3 = (RelativeLayout)v.findViewById(R.id.tab_rl3);
		
		leftInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.left_in);
		leftOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.left_out);
		rightInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.right_in);
		rightOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.right_out);
		
		layout2 = (LinearLayout)v.findViewById(R.id.layout2);
		layout3 = (LinearLayout)v.findViewById(R.id.layout3);
		
		pulltorefresh_view = (PullToRefreshView)v.findViewById(R.id.pulltorefresh_view);
		// Pull-down shows a new loading dialog and fetches both lists again. The header closes
		// after a fixed 1500 ms with the current time, whether or not the replies have arrived.
		pulltorefresh_view.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				myLoadingDialog1 = new LoadingDialog1(getActivity());
				myLoadingDialog1.show();
				getActivityDoingNew();
				getActivityWillDoing();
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
	
		// Pull-up fetches both lists again without a dialog and closes the footer after the same
		// fixed 1500 ms.
		pulltorefresh_view.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				getActivityDoingNew();
				getActivityWillDoing();
				pulltorefresh_view.postDelayed(new Runnable() {
					@Override
					public void run() {
						pulltorefresh_view.onFooterRefreshComplete();
					}
				}, 1500);
			}
		});
		// The upcoming list is requested even when getActivityDoingNew finds no network, because
		// only that method checks the connection.
		getActivityDoingNew();
		getActivityWillDoing();
	}
	
	/**
	 * Fetches the upcoming list in the background and passes a non-empty ResponseData array to
	 * initLayout3. optInt returns 0 for a missing ResponseStatus, so such a reply counts as
	 * success. An empty reply, an unparsable reply or an empty array leaves the current rows and
	 * tab unchanged.
	 */
	private void getActivityWillDoing() {
		HttpManager mHttpManager = new HttpManager(getActivity());
		mHttpManager.Excute(new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				return NetworkService.getInstance().GetActivityWillDoing();
			}
			

			@Override
			protected void onPostExecute(String result) {
				// The host activity is gone when the user left before the reply.
				if (getActivity() == null) {
					return;
				}
				if(!Util.isEmpty(result)){
					JSONObject o;
					try {
						o = new JSONObject(result);
						if (o.optInt("ResponseStatus") == 0) {
							JSONArray data = o.optJSONArray("ResponseData");
							if(data!=null&&data.length()>0){
								initLayout3(data);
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
	 * 即将开始的活动列表
	 * @param data
	 */
	protected void initLayout3(JSONArray data) {
		// Rebuilds layout3 from scratch, with one activity_saohuo_item2 row per entry and a 90 dp
		// square avatar. Appending "" turns a null field into the text "null". A JSONException
		// stops the loop but keeps the rows already added.
		tab_rl3.setVisibility(View.VISIBLE);
		
		layout3.removeAllViews();
		if(data!=null&&data.length()>0){
			try {
				for (int i = 0; i < data.length(); i++) {
					JSONObject jsonObject = data.getJSONObject(i);
					final SaoHuoEntity entity = new SaoHuoEntity();
					entity.Json2Self(jsonObject);
					View view = View.inflate(getActivity(), R.layout.activity_saohuo_item2, null);
					NetImageView HeadStr = (NetImageView)view.findViewById(R.id.HeadStr);
					HeadStr.setImageUrl(Util.GetImageUrl(entity.HeadStr,Util.dip2px(getActivity(),90),Util.dip2px(getActivity(),90)), Config.PATH, null);
					TextView FLoginName = (TextView)view.findViewById(R.id.FLoginName);
					FLoginName.setText(entity.FLoginName+"");
					TextView Time = (TextView)view.findViewById(R.id.Time);
					Time.setText(entity.Time+"");
					TextView FansNum = (TextView)view.findViewById(R.id.FansNum);
					FansNum.setText(entity.FansNum+"");
					TextView WhereToBuy = (TextView)view.findViewById(R.id.WhereToBuy);
					WhereToBuy.setText(entity.WhereToBuy+"");
					view.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
						Toast.makeText(getActivity(), "活动还没开始，敬请期待", Toast.LENGTH_LONG).show();
						}
					});
					layout3.addView(view);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
		}
	}
	
	
	/**
	 * 设置圆点
	 */
	private void initDotLayout(LinearLayout dotLayout, int size,final int index) {
		// Draws size red dots, each 11 by 11 px with a 5 dp left margin, then turns the dot at
		// index black. For size 3 and index 1 the result is red, black, red. index must lie in
		// 0..size-1, because getChildAt returns null outside that range and the cast call then
		// throws.
		dotLayout.removeAllViews();
		for (int i = 0; i < size; i++) {
			ImageView dot = new ImageView(getActivity());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(11, 11);
			lp.leftMargin = Util.dip2px(this.getActivity(), 5);

			dot.setLayoutParams(lp);
			dot.setImageResource(R.drawable.ic_dot_red);
			dotLayout.addView(dot);
		}
		((ImageView) dotLayout.getChildAt(index))
				.setImageResource(R.drawable.ic_dot_black);
	}
	
	/**
	 * With no network, this method closes both loading dialogs and sends no request. getActivity()
	 * is cast to MainActivity here, so this fragment needs that host.
	 */
	private void getActivityDoingNew() {
		if (!NetUtil.checkNet(getActivity())) {
			if (myLoadingDialog1 != null && myLoadingDialog1.isShowing()) {
				myLoadingDialog1.dismiss();
			}
			if (((MainActivity) getActivity()).loadingDialog1 != null
					&& ((MainActivity) getActivity()).loadingDialog1.isShowing()) {
				((MainActivity) getActivity()).loadingDialog1.dismiss();
			}
		} else {
			HttpManager mHttpManager = new HttpManager(getActivity());
			mHttpManager.Excute(new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {
					return NetworkService.getInstance().GetActivityDoingNew();
				}
				
				@Override
				protected void onPostExecute(String result) {
					// Both this fragment's dialog and the host activity's dialog close on any
					// reply, even an empty or failed one. The upcoming list's request never closes
					// them. A reply that comes after the user left the host activity is dropped.
					if (myLoadingDialog1 != null && myLoadingDialog1.isShowing()) {
						myLoadingDialog1.dismiss();
					}
					if (getActivity() == null) {
						return;
					}
					if (((MainActivity) getActivity()).loadingDialog1 != null
							&& ((MainActivity) getActivity()).loadingDialog1.isShowing()) {
						((MainActivity) getActivity()).loadingDialog1.dismiss();
					}
					// As with the upcoming list, a missing ResponseStatus counts as 0. Only a
					// non-empty ResponseData array replaces the rows in layout2.
					if(!Util.isEmpty(result)){
						JSONObject o;
						try {
							o = new JSONObject(result);
							if (o.optInt("ResponseStatus") == 0) {
								JSONArray data = o.optJSONArray("ResponseData");
								if(data!=null&&data.length()>0){
									initLayout2(data);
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

	protected void ShowToast(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}

	protected void initLayout2(JSONArray data) {
		// Rebuilds layout2 with one row per ongoing activity. Images are requested at the size of
		// their slot: a 43 dp avatar, a 37 by 25 dp flag, and a picture as wide as the screen and
		// a third as tall, e.g. 1080 by 640 px on a 1080 by 1920 screen. A JSONException, such as
		// a product with no PPic or EstimateRef, drops that row and every later one, because
		// addView runs only after the row is filled.
		tab_rl2.setVisibility(View.VISIBLE);
		layout2.removeAllViews();
		if(data!=null&&data.length()>0){
			try {
				for (int i = 0; i < data.length(); i++) {
					JSONObject jsonObject = data.getJSONObject(i);
					final SaoHuoEntity entity = new SaoHuoEntity();
					entity.Json2Self(jsonObject);
					View view = View.inflate(getActivity(), R.layout.activity_saohuo_item2, null);
					CircleNetImageView HeadStr = (CircleNetImageView)view.findViewById(R.id.HeadStr);
					HeadStr.setImageUrl(Util.GetImageUrl(entity.HeadStr,Util.dip2px(getActivity(),43),Util.dip2px(getActivity(),43)), Config.PATH, null);
					TextView FLoginName = (TextView)view.findViewById(R.id.FLoginName);
					FLoginName.setText(entity.FLoginName+"");
					TextView Time = (TextView)view.findViewById(R.id.Time);
					Time.setText(entity.Time+"");
					TextView FansNum = (TextView)view.findViewById(R.id.FansNum);
					FansNum.setText(entity.FansNum+"位粉丝");
					TextView WhereToBuy = (TextView)view.findViewById(R.id.WhereToBuy);
					WhereToBuy.setText(entity.WhereToBuy+"");
					NetImageView ActivityPic = (NetImageView)view.findViewById(R.id.ActivityPic);
					ActivityPic.setImageUrl(Util.GetImageUrl(entity.ActivityPic,w_screen,h_screen/3), Config.PATH, null);
					TextView Title = (TextView)view.findViewById(R.id.Title);
					Title.setText(entity.Title+"");
					NetImageView CountryPic = (NetImageView)view.findViewById(R.id.CountryPic);
					CountryPic.setImageUrl(Util.GetImageUrl(entity.CountryPic,Util.dip2px(getActivity(),37),Util.dip2px(getActivity(),25)), Config.PATH, null);
					TextView Explanation = (TextView)view.findViewById(R.id.Explanation);
					Explanation.setText(entity.Explanation+"");
					LinearLayout images_saohuo = (LinearLayout)view.findViewById(R.id.images_saohuo);
					// Both the product strip and the activity picture open SaoHuoLive, with this
					// row's entity under the key "entity".
					images_saohuo.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), SaoHuoLive.class);
							intent.putExtra("entity", entity);
							startActivity(intent);
						}
					});
					
					LinearLayout images_saohuo1_ll = (LinearLayout)view.findViewById(R.id.images_saohuo1_ll);
					
					LinearLayout images_saohuo2_ll = (LinearLayout)view.findViewById(R.id.images_saohuo2_ll);
					LinearLayout images_saohuo3_ll = (LinearLayout)view.findViewById(R.id.images_saohuo3_ll);
					
					NetImageView images_saohuo1 = (NetImageView)view.findViewById(R.id.images_saohuo1);
					NetImageView images_saohuo2 = (NetImageView)view.findViewById(R.id.images_saohuo2);
					NetImageView images_saohuo3 = (NetImageView)view.findViewById(R.id.images_saohuo3);
					TextView money_images_saohuo1 = (TextView)view.findViewById(R.id.money_images_saohuo1);
					TextView money_images_saohuo2 = (TextView)view.findViewById(R.id.money_images_saohuo2);
					TextView money_images_saohuo3 = (TextView)view.findViewById(R.id.money_images_saohuo3);
					// ProductsDate holds the products as JSON array text, and the literal text
					// "null" hides the strip.
					if(!entity.ProductsDate.equals("null")){
						JSONArray jsonArray = new JSONArray(entity.ProductsDate);
						// One product fills slot 1 and hides slots 2 and 3. Two fill slots 1 and 2
						// and hide slot 3. Three or more fill only the first three. An empty array
						// hides the strip, as "null" does.
						switch (jsonArray.length()) {
						case 0:
							images_saohuo.setVisibility(View.GONE);
							break;
						case 1:
							// Each product slot shows its PPic at 90 dp square and its EstimateRef
							// after a yen sign.
							images_saohuo1.setImageUrl(Util.GetImageUrl(jsonArray.getJSONObject(0).getString("PPic"),Util.dip2px(getActivity(),90),Util.dip2px(getActivity(),90)), Config.PATH, null);
							money_images_saohuo1.setText("￥"+jsonArray.getJSONObject(0).getString("EstimateRef"));
							images_saohuo2_ll.setVisibility(View.INVISIBLE);
							images_saohuo3_ll.setVisibility(View.INVISIBLE);
							break;
						case 2:
							images_saohuo1.setImageUrl(Util.GetImageUrl(jsonArray.getJSONObject(0).getString("PPic"),Util.dip2px(getActivity(),90),Util.dip2px(getActivity(),90)), Config.PATH, null);
							money_images_saohuo1.setText("￥"+jsonArray.getJSONObject(0).getString("EstimateRef"));
							images_saohuo2.setImageUrl(Util.GetImageUrl(jsonArray.getJSONObject(1).getString("PPic"),Util.dip2px(getActivity(),90),Util.dip2px(getActivity(),90)), Config.PATH, null);
							money_images_saohuo2.setText("￥"+jsonArray.getJSONObject(1).getString("EstimateRef"));
							
							images_saohuo3_ll.setVisibility(View.INVISIBLE);
							break;
						default:
							images_saohuo1.setImageUrl(Util.GetImageUrl(jsonArray.getJSONObject(0).getString("PPic"),Util.dip2px(getActivity(),90),Util.dip2px(getActivity(),90)), Config.PATH, null);
							money_images_saohuo1.setText("￥"+jsonArray.getJSONObject(0).getString("EstimateRef"));
							images_saohuo2.setImageUrl(Util.GetImageUrl(jsonArray.getJSONObject(1).getString("PPic"),Util.dip2px(getActivity(),90),Util.dip2px(getActivity(),90)), Config.PATH, null);
							money_images_saohuo2.setText("￥"+jsonArray.getJSONObject(1).getString("EstimateRef"));
							images_saohuo3.setImageUrl(Util.GetImageUrl(jsonArray.getJSONObject(2).getString("PPic"),Util.dip2px(getActivity(),90),Util.dip2px(getActivity(),90)), Config.PATH, null);
							money_images_saohuo3.setText("￥"+jsonArray.getJSONObject(2).getString("EstimateRef"));
							break;
						}
					}else{
						images_saohuo.setVisibility(View.GONE);
					}
					LinearLayout guanzhu_ll = (LinearLayout)view.findViewById(R.id.guanzhu_ll);
					// The follow button sends the signed-in user's UId and this row's SellerId
					// through doFance, so BaseApplication.user must be set before a tap.
					guanzhu_ll.setOnClickListener(new View.OnClickListener() {
					
						
						@Override
						public void onClick(View v) {
							BaseApplication application = (BaseApplication)getActivity().getApplication();
							doFance(BaseApplication.user.UId,entity.SellerId);
						}
					});
					layout2.addView(view);
					ActivityPic.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), SaoHuoLive.class);
							intent.putExtra("entity", entity);
							startActivity(intent);
						}
					});
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
		}
	}
	
	@Override
	public void onClick(View v) {
		// Every click routed here falls to default and does nothing.
		switch (v.getId()) {
		default:
			break;
		}
		
	}
	/**
	 * Created along with the fragment, so it runs on the looper of the thread that creates the
	 * fragment. Codes other than SHOWNEXT and SHOWPREVIOUS have no effect.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOWNEXT:
					onRightClick = 0;
				break;
			case SHOWPREVIOUS:
					onLeftClick = 0;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 关注粉丝
	 * @param UserId 
	 * @param BuyerId 卖家id
	 */
	private void doFance(final int UserId,final String BuyerId) {
		// Sends a follow request for UserId on BuyerId, which the caller fills with the seller id.
		// The server's ResponseMsg is shown whatever the status, and optString gives empty toast
		// text when the message is missing. An empty reply, or one that arrives after the host is
		// gone, shows nothing.
		HttpManager mHttpManager = new HttpManager(getActivity());
		mHttpManager.Excute(new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				return NetworkService.getInstance().DoFance(UserId,BuyerId);
			}
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {
				if (getActivity() == null) {
					return;
				}
				if(!Util.isEmpty(result)){
					JSONObject o;
					try {
						o = new JSONObject(result);
						if (o.optInt("ResponseStatus") == 0) {
							Toast.makeText(getActivity(), o.optString("ResponseMsg"),Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getActivity(), o.optString("ResponseMsg"),Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}
			
		});
	}
}
