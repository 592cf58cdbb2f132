/*
 * Shows one product's details, fetched by the int id passed in the launching intent under
 * "ralnolinId", and lets the user refresh, share it or open its web detail page.
 * getRalnoLinProduct_Old runs the request in the background through HttpManager and hands the
 * ResponseData of a status-0 reply to initLayout, which fills item, imageList, the dot row, the
 * gallery adapter and the text views. The gallery reports a near-endless count and wraps each
 * position by the image count, and selecting an item recolours the dots. item and ListId stay null
 * until a load succeeds, so sharing does nothing and the detail button shows a toast until then.
 * ShareSDK is started in onCreate and stopped in onDestroy, and share results come back to
 * handleMessage as toasts.
 */
package com.ralnolin.android;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.ralnolin.android.myloading.LoadingDialog1;
import com.ralnolin.android.utils.Config;
import com.ralnolin.android.utils.HttpManager;
import com.ralnolin.android.utils.QQService;
import com.ralnolin.android.utils.Util;
import com.ralnolin.android.widgets.AdGallery;
import com.ralnolin.android.widgets.MyScrollView;
import com.ralnolin.android.widgets.NetImageView;
import com.ralnolin.android.widgets.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明：历史商品详情页面
 */
public class HistroyDetail extends BaseActivity implements View.OnClickListener, Handler.Callback {

    private int h_screen;
    private int w_screen;
    private DisplayMetrics dm_fbl;
    private ImageView bg_jwg_active;
    private ImageView bg_jwg_service;
    private TextView qq_service;
    private PullToRefreshView pulltorefresh_view;
    private MyScrollView refreshScrollview_shop;
    private LinearLayout img_url_shopdetail;
    private LinearLayout back_h;
    private TextView share_h;
    /**
     * Picture URLs taken from the FPic field of each entry in item.Pic. The gallery adapter, the
     * dot row and the share image path all read this list, and only initLayout refills it.
     */
    private ArrayList<String> imageList = new ArrayList<String>();
    private AdGallery gallery_h;
    private LinearLayout dot_images_h;
    private MyImageAdapter mImageAdapter;
    private int picWidth;
    private int picHeight;
    private TextView title_main;
    private TextView oriprice;
    private TextView num;
    private TextView tonight;
    private TextView rule_p;
    private TextView rule_m;
    private TextView content;
    private TextView minprice;
    private BaseApplication myApp;
    private String ListId;
    /**
     * Null until the first successful load. The share button checks it before reading Title.
     */
    private Item item;
    /**
     * Set by the footer refresh so that the next request skips the loading dialog. onPreExecute
     * resets it, and so does the delayed footer-completion runnable.
     */
    private boolean footRefsh;
    /**
     * Id read from the intent. Both refresh listeners send it to getRalnoLinProduct_Old.
     */
    private int ralnolinId;
    private LoadingDialog1 myLoadingDialog1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.histroydetail);
        // Paired with ShareSDK.stopSDK in onDestroy, so the SDK lives exactly as long as this
        // activity.
        ShareSDK.initSDK(this);
        myApp = (BaseApplication) getApplication();
        dm_fbl = getResources().getDisplayMetrics();
        // Raw pixel sizes. onResume compares the width against its thresholds, and getItemUrl
        // scales both sizes to build the image request size.
        w_screen = dm_fbl.widthPixels;
        h_screen = dm_fbl.heightPixels;
        ralnolinId = this.getIntent().getIntExtra("ralnolinId", -1);
        this.initView();
    }

    private void initView() {
        bg_jwg_service = (ImageView) findViewById(R.id.bg_jwg_service);
        bg_jwg_active = (ImageView) findViewById(R.id.bg_jwg_active);

        this.qq_service = (TextView) findViewById(R.id.qq_service);
        qq_service.setOnClickListener(this);
        img_url_shopdetail = (LinearLayout) findViewById(R.id.img_url_shopdetail);
        img_url_shopdetail.setOnClickListener(this);
        this.back_h = (LinearLayout) findViewById(R.id.back_h);
        back_h.setOnClickListener(this);
        this.share_h = (TextView) findViewById(R.id.share_h);
        share_h.setOnClickListener(this);
        pulltorefresh_view = (PullToRefreshView) findViewById(R.id.pulltorefresh_view);
        pulltorefresh_view.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // The header refresh leaves footRefsh false, so it shows the loading dialog. The
                // header is marked complete after a fixed 1500 ms whatever the network outcome.
                getRalnoLinProduct_Old(ralnolinId);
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
                // Must be set before the fetch starts, because onPreExecute reads it on the UI
                // thread as execution begins.
                footRefsh = true;
                getRalnoLinProduct_Old(ralnolinId);
                pulltorefresh_view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pulltorefresh_view.onFooterRefreshComplete();
                        footRefsh = false;
                    }
                }, 1500);
            }
        });
        gallery_h = (AdGallery) findViewById(R.id.gallery);
        mImageAdapter = new MyImageAdapter();
        gallery_h.setAdapter(mImageAdapter);
        gallery_h.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        gallery_h.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's positions run far past the list size, so they are wrapped. The
                // guard avoids taking a modulo by zero while no pictures are loaded yet.
                if (imageList.size() > 0) {
                    setDotImage(position % imageList.size());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        dot_images_h = (LinearLayout) findViewById(R.id.dot_images);
        title_main = (TextView) findViewById(R.id.title_main);
        tonight = (TextView) findViewById(R.id.tonight);
        oriprice = (TextView) findViewById(R.id.oriprice);
        minprice = (TextView) findViewById(R.id.minprice);
        num = (TextView) findViewById(R.id.num);
        rule_p = (TextView) findViewById(R.id.rule_p);
        rule_m = (TextView) findViewById(R.id.rule_m);
        content = (TextView) findViewById(R.id.content);
        // -1 is the default when the intent has no ralnolinId. In that case nothing is fetched on
        // open.
        if (ralnolinId != -1) {
            getRalnoLinProduct_Old(ralnolinId);
        }
    }

    /**
     * Fetches the product on a background thread and applies it on the UI thread. A loading dialog
     * shows unless footRefsh is set. Empty results, non-zero statuses and JSON errors leave the
     * screen unchanged.
     */
    private void getRalnoLinProduct_Old(final int ralnolinId) {
        new HttpManager(this).Excute(new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return NetworkService.getInstance().GetRalnoLinProduct_Old(ralnolinId);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (!footRefsh) {
                    myLoadingDialog1 = new LoadingDialog1(HistroyDetail.this);
                    myLoadingDialog1.show();
                } else {
                    footRefsh = false;
                }
            }

            @Override
            protected void onPostExecute(String result) {
                // The dialog is dismissed before the result is checked, so it also closes on empty
                // or failed responses.
                if (myLoadingDialog1 != null && myLoadingDialog1.isShowing()) {
                    myLoadingDialog1.dismiss();
                }
                if (!Util.isEmpty(result)) {
                    try {
                        JSONObject o = new JSONObject(result);
                        // Only ResponseStatus 0 is applied. Any other status, or a missing key
                        // (optInt gives 0), falls through quietly.
                        if (o.optInt("ResponseStatus") == 0) {
                            JSONObject data = o.getJSONObject("ResponseData");
                            if (data != null) {
                                initLayout(data);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void initLayout(JSONObject data) {
        item = new Item();
        item.Json2Self(data);
        ListId = item.ListId;
        // An empty Pic leaves the current gallery and dots in place. A Pic that is not a JSON
        // array throws, and the exception is caught inside this block.
        if (!Util.isEmpty(item.Pic)) {
            try {
                JSONArray array = new JSONArray(item.Pic);
                // The old list is cleared only when the new array has entries. With an empty
                // array, the previous URLs and the dot count are kept.
                if (array != null && array.length() > 0) {
                    imageList.clear();
                }
                for (int i = 0; i < array.length(); i++) {
                    imageList.add(array.optJSONObject(i).optString("FPic"));
                }
                // The dots are rebuilt to one per URL first, and then the adapter is notified so
                // the gallery reloads its views from the new list.
                initDotLayout(imageList.size());
                initGallery();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The text fields are set outside the try, so a bad Pic value does not stop them from
        // being filled.
        title_main.setText(new StringBuilder(item.Title + ""));
        tonight.setText(new StringBuilder(item.NowPrice + ""));
        oriprice.setText(new StringBuilder(item.YPrice + ""));
        minprice.setText(new StringBuilder(item.MinPrice + ""));
        num.setText(new StringBuilder(item.Num + "").append("人"));
        // Rule is split at the first comma. "3,99" shows "3/人" and "￥99". With no comma, the whole
        // string goes to rule_p and money is empty.
        String persons = StringUtils.substringBefore(item.Rule, ",");
        String money = StringUtils.substringAfter(item.Rule, ",");
        rule_p.setText(new StringBuilder(persons + "").append("/人"));
        rule_m.setText("￥" + money);
    }
    /**
     * 各个平台的回调
     * @see android.os.Handler.Callback#handleMessage(android.os.Message)
     */
    @Override
    public boolean handleMessage(Message msg) {
        // msg.what comes from OneKeyShareCallback: 1 on completion, 0 on cancel, -1 on error.
        // Other values show nothing.
        switch (msg.what) {
            case 1:
                Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
                break;
            case 0:
                Toast.makeText(this, "取消分享", Toast.LENGTH_SHORT).show();
                break;
            case -1:
                Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
                break;
        }
        // Returning false lets any other handling of the message go ahead after the toast.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK(this);
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qq_service:
                QQService.getQQService(this, HistroyDetail.this);
                break;
            case R.id.back_h:
                this.finish();
                break;
            case R.id.share_h:
                // 分享
                if (item == null || StringUtils.isBlank(item.Title)) {
                    return;
                }
                String shareSubject = item.Title;
                // The first gallery picture, or "" when there is none, is passed to GetImageUrl
                // with 300 dp converted to pixels for both sides.
                String path = Util.GetImageUrl(imageList.isEmpty() ? "" : imageList.get(0),Util.dip2px(HistroyDetail.this, 300f),Util.dip2px(HistroyDetail.this, 300f));
                Util.shareNoRecommend(shareSubject, path, HistroyDetail.this, new OneKeyShareCallback());
                break;
            case R.id.img_url_shopdetail:
                // ListId is null before any load and "" when the response lacks it. In both cases
                // the toast is shown instead of opening the web page.
                if (StringUtils.isNotBlank(ListId)) {
                    Intent intentWeb = new Intent(this, ShopWebViewActivity.class);
                    intentWeb.putExtra("id", ListId);
                    this.startActivity(intentWeb);
                } else {
                    Toast.makeText(this, "该商品没有图文详情", Toast.LENGTH_LONG).show();
                }
                break;

            default:
                break;
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        // The width is in raw pixels. A 540-pixel-wide screen picks the 540 drawables and a
        // 640-pixel-wide one picks the 640 drawables. Any other width keeps the images set by the
        // layout.
        if (w_screen > 500 && w_screen < 600) {
            bg_jwg_service.setImageResource(R.drawable.bg_jwg_service540);
            bg_jwg_active.setImageResource(R.drawable.bg_jwg_active540);
        }
        if (w_screen >= 600 && w_screen < 700) {
            bg_jwg_service.setImageResource(R.drawable.bg_jwg_service640);
            bg_jwg_active.setImageResource(R.drawable.bg_jwg_active640);
        }
    }

    /**
     * Receives ShareSDK results and forwards them to handleMessage on the UI thread through
     * UIHandler, using the what codes that handleMessage switches on.
     */
    class OneKeyShareCallback implements PlatformActionListener {

        @Override
        public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
            UIHandler.sendEmptyMessage(1, HistroyDetail.this);
        }

        @Override
        public void onError(Platform platform, int action, Throwable t) {
            // 操作失败的处理代码
            Message msg = new Message();
            msg.what = -1;
            // The throwable is attached to the message, but handleMessage only reads what.
            msg.obj = t;
            UIHandler.sendMessage(msg, HistroyDetail.this);
        }

        @Override
        public void onCancel(Platform platform, int action) {
            // 操作取消的处理代码
            UIHandler.sendEmptyMessage(0, HistroyDetail.this);
        }
    }

    private void initGallery() {
        mImageAdapter.notifyDataSetChanged();
    }

    /**
     * The dot at position modulo the dot count turns red and all others black. With no dots the
     * loop does not run, so no modulo by zero takes place.
     */
    protected void setDotImage(int position) {
        for (int i = 0; i < dot_images_h.getChildCount(); i++) {
            if (i == position % (dot_images_h.getChildCount())) {
                ((ImageView) dot_images_h.getChildAt(i))
                        .setImageResource(R.drawable.ic_dot_red);
            } else {
                ((ImageView) dot_images_h.getChildAt(i))
                        .setImageResource(R.drawable.ic_dot_black);
            }
        }
    }

    /**
     * Dots are 11x11 raw pixels with a 5 dp left margin. The first one starts red to match the
     * first gallery item; with no pictures there are no dots.
     */
    private void initDotLayout(int size) {
        // Old dots are removed first, so repeated loads do not pile up extra dots.
        dot_images_h.removeAllViews();
        for (int i = 0; i < size; i++) {
            ImageView dot = new ImageView(HistroyDetail.this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(11, 11);
            lp.leftMargin = Util.dip2px(HistroyDetail.this, 5f);
            dot.setLayoutParams(lp);
            dot.setImageResource(R.drawable.ic_dot_black);
            dot_images_h.addView(dot);
        }
        if (size > 0) {
            ((ImageView) dot_images_h.getChildAt(0)).setImageResource(R.drawable.ic_dot_red);
        }
    }


    /**
     * Holds the product fields read from ResponseData. optString gives "" for missing keys, so no
     * field is null once Json2Self has run.
     */
    class Item {
        String Pic;
        String HaveJionNum;
        String YPrice;
        String NowPrice;
        String MinPrice;
        String EndTime;
        String Rule;
        String FmoContent;
        String Num;
        String Title;
        String ListId;

        public Item Json2Self(final JSONObject o) {
            this.Pic = o.optString("Pic");
            this.HaveJionNum = o.optString("HaveJionNum");
            this.YPrice = o.optString("YPrice");
            this.NowPrice = o.optString("NowPrice");
            this.MinPrice = o.optString("MinPrice");
            this.EndTime = o.optString("EndTime");
            this.Rule = o.optString("Rule");
            this.FmoContent = o.optString("FmoContent");
            this.Num = o.optString("Num");
            this.Title = o.optString("Title");
            this.ListId = o.optString("ListId");
            return this;
        }
    }

    public class MyImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // 近似无限循环滚动
            return Integer.MAX_VALUE;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds the URL for a wrapped position. On a 1080×1920 screen the request size is about
         * 830.8×1476.9 pixels, converted to dp with px2dip. It returns "" when no pictures are
         * loaded.
         */
        public String getItemUrl(int position) {
            String s = "";
            if (imageList.size() > 0) {
                s = imageList.get(position % imageList.size());
                float imgWidth = (float) (w_screen / 1.3);
                float imgHeight = (float) (h_screen / 1.3);
                s = Util.GetImageUrl(s, Util.px2dip(HistroyDetail.this, imgWidth), Util.px2dip(HistroyDetail.this, imgHeight));
            }
            return s;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new item view and starts loading its image from getItemUrl,
            // with Config.PATH passed as the second argument.
            View v = View.inflate(HistroyDetail.this, R.layout.activity_shop_img_item, null);
            NetImageView img_netiv = (NetImageView) v.findViewById(R.id.img_netiv);
            img_netiv.setImageUrl(getItemUrl(position), Config.PATH, null);
            return v;
        }
    }
}
