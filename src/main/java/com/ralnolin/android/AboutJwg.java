/*
 * Shows an introduction text fetched off the main thread through a network service and caches the
 * first non-blank reply. Header and footer pulls redisplay the cached text, or fetch again when
 * none is cached, and close their refresh indicator after a fixed 1.5-second delay whatever the
 * fetch is doing. The footRefsh flag lets a footer-triggered fetch skip the loading dialog that
 * other fetches show.
 */
package com.ralnolin.android;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralnolin.android.baseactivities.BaseActivity;
import com.ralnolin.android.baseservice.NetworkService;
import com.ralnolin.android.myloading.LoadingDialog1;
import com.ralnolin.android.utils.HttpManager;
import com.ralnolin.android.utils.Util;
import com.ralnolin.android.widgets.MyScrollView;
import com.ralnolin.android.widgets.PullToRefreshView;

import org.apache.commons.lang3.StringUtils;

/**
 * 关于金网购界面
 * 
 */
public class AboutJwg extends BaseActivity implements View.OnClickListener{
	
	private PullToRefreshView pulltorefresh_view;
	private MyScrollView refreshScrollview_shop;
	private LoadingDialog1 myLoadingDialog1;
	private TextView about_jwg_tv;
		
	private String result_about_content;
	/**
	 * Set only by the footer listener just before fetching; onPreExecute reads it to skip the
	 * dialog and clears it.
	 */
	private boolean footRefsh;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_about_jwg);
		 
		 // Must run before the fetch so the text view is found before onPostExecute writes to it.
		 initView();
		 getIntroduction();
	}
	
	/**
	 * 网络访问数据
	 */
	private void getIntroduction() {
		//使用自定义的异步访问类
	    new HttpManager(this).Excute(new AsyncTask<Void, Void, String>() {
	        @Override
	        protected void onPreExecute() {
	        	super.onPreExecute();
	        	//加载对话框
	        	if(!footRefsh){
	        		myLoadingDialog1 = new LoadingDialog1(AboutJwg.this);
	        		myLoadingDialog1.show();
	        	}else{
	        		footRefsh = false;
	        	}
	        }
	    	
	        @Override
	        protected String doInBackground(Void... aParams) {
	            // Runs on a worker thread; the reply may be null or blank.
	            return NetworkService.getInstance().GetIntroduction();
	 
	        }
	 
	        @Override
	        protected void onPostExecute(String result) {
	        	// The null check covers footer-triggered fetches, which create no dialog.
	        	if(myLoadingDialog1 != null && myLoadingDialog1.isShowing()){
					myLoadingDialog1.dismiss();
				}
	        	// A blank or null reply leaves the cache empty, so the next pull fetches again.
	        	if(StringUtils.isNotBlank(result)){
	        		result_about_content = result;
	        		about_jwg_tv.setText(result_about_content+"");
	        	}
	        }
	 
	    });
	}
	
	/**
	 * 初始化view
	 */
	private void initView() {
		findViewById(R.id.back_aboutjwg).setOnClickListener(this);	
		about_jwg_tv = (TextView)findViewById(R.id.about_jwg_tv);
		
		pulltorefresh_view = (PullToRefreshView)findViewById(R.id.pulltorefresh_view);
		pulltorefresh_view.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				//没有缓存才重新下载
				if(StringUtils.isNotBlank(result_about_content)){
					about_jwg_tv.setText(result_about_content);
				}else{
					getIntroduction();
				}
				// Completion is timed, not tied to the fetch: the header shows an update-time
				// label built from the current time 1500 ms after the pull.
				pulltorefresh_view.postDelayed(new Runnable() {
					@Override
					public void run() {
						String time = Util.getNowTime();
						pulltorefresh_view.onHeaderRefreshComplete("更新时间：" + time);
					}
				}, 1500);
			}
		});
		
		pulltorefresh_view.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				//没有缓存才重新下载
				if(StringUtils.isNotBlank(result_about_content)){
					about_jwg_tv.setText(result_about_content);
				}else{
					footRefsh = true;
					getIntroduction();
				}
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

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_aboutjwg:
			finish();
			break;
		}
	}
		
}
