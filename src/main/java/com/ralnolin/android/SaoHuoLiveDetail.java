/*
 * Shows one product listing with its pictures, seller, price and reply thread, and lets a
 * logged-in user follow the seller, share, buy, reply or open a chat. On creation it reads the
 * listing id from the launching intent and starts two async requests: one for the listing and one
 * for the first page of replies. Their JSON results fill the header fields, an endlessly looping
 * picture gallery with a dot indicator, and the reply list. Pulling the header reloads both from
 * page 1, and pulling the footer appends the next reply page. Most buttons need a nonzero user id
 * and a loaded listing entity; buy and reply open centered popups, and share outcomes come back
 * through handleMessage.
 */
package com.ralnolin.android;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Gallery;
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
import com.ralnolin.android.entities.ReplayEntity;
import com.ralnolin.android.entities.SaoHuoProductEntity;
import com.ralnolin.android.entities.ShopCarProduct;
import com.ralnolin.android.myloading.LoadingDialog1;
import com.ralnolin.android.utils.Config;
import com.ralnolin.android.utils.HttpManager;
import com.ralnolin.android.utils.Util;
import com.ralnolin.android.widgets.AdGallery;
import com.ralnolin.android.widgets.CircleNetImageView;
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
 * The activity is the click listener for every bottom button and the Handler.Callback that
 * receives the share outcome codes posted by OneKeyShareCallback.
 */
public class SaoHuoLiveDetail extends BaseActivity implements View.OnClickListener, Handler.Callback {

    private static final String TAG = "SaoHuoLiveDetail";
    /**
     * Comes from the "PhoneListingId" intent extra and is passed to every listing and reply
     * request; initContent also copies it into the entity.
     */
    private String PhoneListingId;//商品ID
    private CircleNetImageView HeadStr;
    private TextView guanzhu1;
    private LinearLayout back;
    private TextView FLoginName;
    private AdGallery gallery_saohuodetail;
    /**
     * Picture URLs for the gallery, read by the adapter modulo its size. initContent clears it
     * only when a new non-empty picture array arrives.
     */
    private List<String> imageList = new ArrayList<String>();
    private LinearLayout dot_images_saohuodetail;
    private TextView ListingTitle;
    private TextView StartTime;
    private TextView EstimateRef;
    private TextView guanzhu2;
    private TextView WhereToBuy;
    private TextView Stock;
    private LinearLayout Reply_ll;
    private MyImageAdapter mImageAdapter;
    /**
     * Stays null until the first successful listing response, so click handlers check it before
     * using seller id, title or pictures.
     */
    private SaoHuoProductEntity saoHuoProductEntity;

    /**
     * Screen height in pixels is used by the adapter to size gallery images; the popup size is
     * full width by half height.
     */
    private int h_screen_img, w_screen_img;
    private int h_screen_pop, w_screen_pop;
    private LinearLayout Reply, share, buy;
    private MyScrollView refreshScrollview_shop;
    private DisplayMetrics dm_pop;
    private PopupWindow pop, payPop;
    /**
     * Quantity shown in the buy popup. The minus button keeps it at 1 or more, and the popup's
     * dismiss listener resets it to 1.
     */
    private int num = 1;
    private PullToRefreshView pulltorefresh_view;
    /**
     * When true, the next listing request skips its loading dialog once and clears the flag again.
     */
    private boolean footRefsh;
    /**
     * Reply page number: set to 1 by the initial load and by header refresh, raised by footer
     * refresh. initReply reads the field when the response arrives to decide whether to clear the
     * list.
     */
    private int PageNums;
    private LoadingDialog1 myLoadingDialog1;

    private LinearLayout guanzhu_ll, huanxin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.saohuo_live_detail);
        // ShareSDK is set up here so the share button can use it, and it is stopped again in
        // onDestroy.
        ShareSDK.initSDK(this);
        PhoneListingId = getIntent().getStringExtra("PhoneListingId");
        dm_pop = getResources().getDisplayMetrics();
        h_screen_img = dm_pop.heightPixels;
        w_screen_img = dm_pop.widthPixels;
        w_screen_pop = dm_pop.widthPixels;
        // For example, a 1080×1920 screen gives popups of 1080×960 pixels.
        h_screen_pop = dm_pop.heightPixels / 2;
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK(this);//结束分享
    }

    /**
     * Looks up every view and registers every listener before the first fetch at the end, so
     * responses always find their target views in place.
     */
    private void initView() {
        huanxin = (LinearLayout) findViewById(R.id.huanxin);
        huanxin.setOnClickListener(this);
        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(this);
        HeadStr = (CircleNetImageView) findViewById(R.id.HeadStr);
        guanzhu_ll = (LinearLayout) findViewById(R.id.guanzhu_ll);
        guanzhu_ll.setOnClickListener(this);
        guanzhu1 = (TextView) findViewById(R.id.guanzhu1);
        guanzhu2 = (TextView) findViewById(R.id.guanzhu2);
        FLoginName = (TextView) findViewById(R.id.FLoginName);
        WhereToBuy = (TextView) findViewById(R.id.WhereToBuy);
        gallery_saohuodetail = (AdGallery) findViewById(R.id.gallery_saohuodetail);
        mImageAdapter = new MyImageAdapter();
        gallery_saohuodetail.setAdapter(mImageAdapter);
        gallery_saohuodetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
            }
        });
        gallery_saohuodetail.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Skips the indicator until pictures exist, which avoids a modulo by zero. The
                // gallery's huge virtual position is folded onto a real picture: position 7 with 3
                // pictures selects dot 1.
                if (imageList.size() > 0) {
                    setDotImage(position % imageList.size());
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        dot_images_saohuodetail = (LinearLayout) findViewById(R.id.dot_images_saohuodetail);
        ListingTitle = (TextView) findViewById(R.id.ListingTitle);
        StartTime = (TextView) findViewById(R.id.StartTime);
        EstimateRef = (TextView) findViewById(R.id.EstimateRef);
        Stock = (TextView) findViewById(R.id.Stock);
        Reply = (LinearLayout) findViewById(R.id.Reply);
        Reply.setOnClickListener(this);
        share = (LinearLayout) findViewById(R.id.share);
        share.setOnClickListener(this);
        buy = (LinearLayout) findViewById(R.id.buy);
        buy.setOnClickListener(this);
        Reply_ll = (LinearLayout) findViewById(R.id.Reply_ll);

        pulltorefresh_view = (PullToRefreshView) findViewById(R.id.pulltorefresh_view);
        pulltorefresh_view
                .setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
                    @Override
                    public void onHeaderRefresh(PullToRefreshView view) {
                        // Resetting to page 1 makes initReply clear the old rows before adding the
                        // fresh first page.
                        PageNums = 1;
                        getPhonelistMsg(PhoneListingId);
                        getReplyletterList(PhoneListingId, PageNums);
                        // The refresh indicator is closed after a fixed 1500 ms, whether or not
                        // the two requests have finished.
                        pulltorefresh_view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                String time = Util.getNowTime();
                                pulltorefresh_view.onHeaderRefreshComplete("更新时间：" + time);
                            }
                        }, 1500);
                    }
                });
        pulltorefresh_view
                .setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
                    @Override
                    public void onFooterRefresh(PullToRefreshView view) {
                        // If the next page comes back empty, getReplyletterList never calls
                        // initReply, so the rows already shown stay and the page number keeps its
                        // raised value.
                        PageNums++;
                        getReplyletterList(PhoneListingId, PageNums);
                        pulltorefresh_view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pulltorefresh_view.onFooterRefreshComplete();
                            }
                        }, 1500);
                    }
                });
        // First load: the listing and page 1 of the replies are requested in parallel, and either
        // response may arrive first.
        PageNums = 1;
        getPhonelistMsg(PhoneListingId);
        getReplyletterList(PhoneListingId, PageNums);
    }

    /**
     * Rebuilds the indicator with one 11×11 pixel dot per picture and a 5 dp left margin, then
     * marks the first dot red. A length of 0 leaves the container empty.
     */
    private void initDotLayout(int Length) {
        dot_images_saohuodetail.removeAllViews();
        ImageView dot;
        for (int i = 0; i < Length; i++) {
            dot = new ImageView(this);
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(11,
                    11);
            dotParams.leftMargin = Util.dip2px(this, 5);
            dot.setLayoutParams(dotParams);
            dot.setImageResource(R.drawable.ic_dot_black);
            dot_images_saohuodetail.addView(dot);
        }
        if (Length > 0) {
            ((ImageView) dot_images_saohuodetail.getChildAt(0))
                    .setImageResource(R.drawable.ic_dot_red);
        }
    }

    private void setDotImage(int index) {
        for (int i = 0; i < dot_images_saohuodetail.getChildCount(); i++) {
            // With no children the loop body never runs, so the modulo by the child count cannot
            // divide by zero.
            if (i == index % dot_images_saohuodetail.getChildCount()) {
                ((ImageView) (dot_images_saohuodetail.getChildAt(i)))
                        .setImageResource(R.drawable.ic_dot_red);
            } else {
                ((ImageView) (dot_images_saohuodetail.getChildAt(i)))
                        .setImageResource(R.drawable.ic_dot_black);
            }
        }
    }

    /**
     * 所有商品信息
     */
    private void getPhonelistMsg(final String PhoneListingId) {
        // The listing request runs through HttpManager. onPreExecute shows a loading dialog on the
        // UI thread, doInBackground makes the network call, and onPostExecute hands a status-0
        // ResponseData object to initContent. Any other status shows ResponseMsg as a toast. An
        // empty result or bad JSON shows nothing beyond a stack trace.
        HttpManager manager = new HttpManager(this);
        manager.Excute(new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (!footRefsh) {
                    // Each request creates a new dialog and overwrites the field, so onPostExecute
                    // dismisses whichever dialog was created last.
                    myLoadingDialog1 = new LoadingDialog1(SaoHuoLiveDetail.this);
                    myLoadingDialog1.show();
                } else {
                    footRefsh = false;
                }

            }

            @Override
            protected String doInBackground(Void... params) {
                return NetworkService.getInstance().GetPhonelistMsg(
                        PhoneListingId);
            }

            @Override
            protected void onPostExecute(String result) {
                // The dialog is dismissed before the result is checked, so it also closes on an
                // empty or unparsable response.
                if (myLoadingDialog1 != null && myLoadingDialog1.isShowing()) {
                    myLoadingDialog1.dismiss();
                }
                if (!Util.isEmpty(result)) {
                    try {
                        JSONObject o = new JSONObject(result);
                        // optInt yields 0 when the key is missing, so a response without
                        // ResponseStatus takes the success branch.
                        int status = o.optInt("ResponseStatus");
                        if (status == 0) {
                            JSONObject data = o.optJSONObject("ResponseData");
                            if (data != null) {
                                initContent(data);
                            }
                        } else {
                            Toast.makeText(SaoHuoLiveDetail.this,
                                    o.optString("ResponseMsg"), Toast.LENGTH_LONG)
                                    .show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 所有评论信息
     */
    private void getReplyletterList(final String PhoneListingId, final int PageNums) {
        // The page number is passed as a parameter and captured when the task is built, so later
        // changes to the field do not alter this request. Only a status-0, non-empty ResponseData
        // array reaches initReply. Failures and empty pages are silent.
        HttpManager manager = new HttpManager(this);
        manager.Excute(new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected String doInBackground(Void... params) {
                return NetworkService.getInstance().GetReplyletterList(
                        PhoneListingId, PageNums);
            }

            @Override
            protected void onPostExecute(String result) {
                if (!Util.isEmpty(result)) {
                    try {
                        JSONObject o = new JSONObject(result);
                        int status = o.optInt("ResponseStatus");
                        if (status == 0) {
                            JSONArray data = o.optJSONArray("ResponseData");
                            if (data != null && data.length() > 0) {
                                initReply(data);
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
     * Fills the entity from the listing JSON, then pushes its fields into the header views,
     * rebuilds the picture list, dots and gallery, and sets title, start time, stock and price.
     */
    protected void initContent(JSONObject data) {
        if (data != null) {
            try {
                saoHuoProductEntity = new SaoHuoProductEntity();
                saoHuoProductEntity.Json2Self(data);
                // The entity's listing id is taken from the activity rather than the response, so
                // later reply and order calls use the id this screen was opened with.
                saoHuoProductEntity.PhoneListingId = PhoneListingId;
                // The placeholder avatar is set first so it shows until the 69 dp square image URL
                // finishes loading.
                HeadStr.setImageResource(R.drawable.bg_user_login);
                HeadStr.setImageUrl(Util.GetImageUrl(saoHuoProductEntity.HeadStr,
                        Util.dip2px(this, 69), Util.dip2px(this, 69)), Config.PATH, null);
                FLoginName.setText(saoHuoProductEntity.FLoginName + "");
                WhereToBuy.setText(saoHuoProductEntity.WhereToBuy + "");

                // FPiclist is a JSON array of objects that each carry an "FPic" URL. If it does
                // not parse, the JSONException skips everything below, leaving dots, gallery,
                // title, time, stock and price unchanged.
                JSONArray jsonArray = new JSONArray(saoHuoProductEntity.FPiclist);
                if (jsonArray != null && jsonArray.length() > 0) {
                    imageList.clear();
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    imageList.add(jsonArray.optJSONObject(i).optString("FPic"));
                }

                // Dots are rebuilt before the adapter is notified, so the selection callback fired
                // by the refreshed gallery finds one dot per picture.
                initDotLayout(imageList.size());
                initGallery();
                ListingTitle.setText(saoHuoProductEntity.ListingTitle + "");
                StartTime.setText(saoHuoProductEntity.StartTime + "");
                Stock.setText("仅剩" + saoHuoProductEntity.Stock + "件");
                EstimateRef.setText(saoHuoProductEntity.EstimateRef + "");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forces the gallery to ask the adapter for new views, which read the current imageList.
     */
    private void initGallery() {
        mImageAdapter.notifyDataSetChanged();
    }

    /**
     * Sends one reply to the server, framed by the dialog from GetDialogReplay. On status 0 it
     * closes the reply popup and shows ResponseMsg briefly; any other status shows ResponseMsg
     * longer. The reply row was already added to the list before this call, and nothing here
     * removes it if sending fails.
     */
    private void postSendLetter(final String PhoneListingId, final int FromUserId, final String ReplyContent, final String ToUserId, final String ReplyId) {
        HttpManager manager = new HttpManager(this);
        manager.Excute(new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return NetworkService.getInstance().PostSendLetter(
                        PhoneListingId, FromUserId, ReplyContent, ToUserId, ReplyId);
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
                        int status = o.optInt("ResponseStatus");
                        if (status == 0) {
                            o.optJSONArray("ResponseData");
                            if (pop != null && pop.isShowing()) {
                                pop.dismiss();
                            }
                            Toast.makeText(SaoHuoLiveDetail.this,
                                    o.optString("ResponseMsg"), Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            Toast.makeText(SaoHuoLiveDetail.this,
                                    o.optString("ResponseMsg"), Toast.LENGTH_LONG)
                                    .show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Turns each reply object into an inflated row appended to Reply_ll, after clearing the list
     * when the current page is 1. A JSONException stops at the failing element and keeps the rows
     * added before it.
     */
    protected void initReply(JSONArray data) {
        if (PageNums == 1) {
            Reply_ll.removeAllViews();
        }
        if (data != null && data.length() > 0) {
            try {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject jsonObject = data.getJSONObject(i);
                    final ReplayEntity replayEntity = new ReplayEntity();
                    replayEntity.Json2Self(jsonObject);
                    View view = View.inflate(this, R.layout.saohuo_detail_replay1,
                            null);
                    TextView FromUserLoginName = (TextView) view
                            .findViewById(R.id.FromUserLoginName);
                    FromUserLoginName.setText(replayEntity.FromUserLoginName
                            + "");
                    TextView ReplyDateTime = (TextView) view
                            .findViewById(R.id.ReplyDateTime);
                    ReplyDateTime.setText(replayEntity.ReplyDateTime + "");
                    TextView ReplyContent = (TextView) view
                            .findViewById(R.id.ReplyContent);
                    // A ReplyId of "0" marks a direct comment, the same value the reply popup
                    // sends. Any other id is shown as an answer: a prefix with ToUserName in the
                    // gray font tag, followed by the content, rendered by Html.fromHtml.
                    if (replayEntity.ReplyId.equals("0")) {
                        ReplyContent.setText(replayEntity.ReplyContent + "");
                    } else {
                        ReplyContent
                                .setText(Html
                                        .fromHtml("回复  <font color='#333333'>"
                                                + replayEntity.ToUserName
                                                + "："
                                                + "</font> "
                                                + replayEntity.ReplyContent));
                    }
                    Reply_ll.addView(view);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every action except back and share first checks that the user id is nonzero, which this
        // screen treats as logged in.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.guanzhu_ll:
                if (getApp().user.UId != 0) {
                    if (saoHuoProductEntity == null) {
                        Toast.makeText(this, "商品信息努力加载中...", Toast.LENGTH_LONG).show();
                        break;
                    }
                    // Follows the listing's seller on behalf of the current user.
                    doFance(getApp().user.UId, saoHuoProductEntity.SellerId);
                } else {
                    Toast.makeText(this, "请您先登录再关注", Toast.LENGTH_SHORT)
                            .show();
                }

                break;
            case R.id.share:

                try {
                    // Sharing needs the first picture's URL. An empty picture array makes
                    // getJSONObject(0) throw, and the catch then shows nothing at all, not even
                    // the loading notice.
                    String url = "";
                    if (saoHuoProductEntity != null) {
                        JSONArray jsonArray = new JSONArray(saoHuoProductEntity.FPiclist);
                        url = jsonArray.getJSONObject(0).getString("FPic");
                    }
                    if (saoHuoProductEntity != null && !StringUtils.isBlank(url)) {
                        // Shares the title with the first picture sized to 300 dp square;
                        // OneKeyShareCallback reports the outcome through handleMessage.
                        Util.shareNoRecommend(saoHuoProductEntity.ListingTitle, Util.GetImageUrl(url, Util.dip2px(this, 300), Util.dip2px(this, 300)), this, new OneKeyShareCallback());
                    } else {
                        Toast.makeText(this, "商品信息努力加载中...", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.buy:
                if (getApp().user.UId != 0) {
                    if (saoHuoProductEntity == null) {
                        Toast.makeText(this, "商品信息努力加载中...", Toast.LENGTH_LONG).show();
                        break;
                    }
                    payPopShow(buy, saoHuoProductEntity);
                } else {
                    Toast.makeText(this, "请您登录后再购买", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.Reply:
                if (getApp().user.UId != 0) {
                    // Without a non-blank listing id, tapping reply does nothing and shows no
                    // message.
                    if (saoHuoProductEntity != null && StringUtils.isNotBlank(saoHuoProductEntity.PhoneListingId)) {
                        replayPopShow(Reply, saoHuoProductEntity, Reply_ll);
                    }
                } else {
                    Toast.makeText(this, "请您先登录再评论", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.huanxin:
                //私信聊天
                if (getApp().user.UId != 0) {
                    // When the chat service is flagged as logged out, a notice is shown and
                    // onClick returns at once.
                    if(getApp().hxOut){
                        MyToast.showLoginOutHX(getApplicationContext(), getApp());
                        return;
                    }
                    if (saoHuoProductEntity == null) {
                        Toast.makeText(this, "商品信息努力加载中...", Toast.LENGTH_LONG).show();
                        break;
                    }
                    // Chat ids are the app user ids with a "ralnolin_" prefix. Comparing them stops
                    // users from opening a chat with themselves.
                    String userAppId = "ralnolin_" + getApp().user.UId;
                    String sellId = "ralnolin_" + saoHuoProductEntity.SellerId;
                    if (!userAppId.equals(sellId)) {
                        Intent intent = new Intent(this, ChatActivity.class);
                        EMContact emContact = null;
                        // Scans every chat group known to the group manager for one whose id
                        // equals the prefixed seller id. A match opens a group chat (chatType 2);
                        // otherwise a one-to-one chat with the seller id opens.
                        List<EMGroup> groups = EMGroupManager.getInstance().getAllGroups();
                        for (EMGroup group : groups) {
                            if (group.getGroupId().equals(sellId)) {
                                emContact = group;

                                break;
                            }
                        }
                        // 进入聊天页面
                        if (emContact != null && emContact instanceof EMGroup) {// 群聊
                            intent.putExtra("chatType", 2);
                            intent.putExtra("groupId", ((EMGroup) emContact).getGroupId());
                        } else {// 单聊
                            intent.putExtra("userId", sellId);
                        }
                        // The first picture is optional for the chat card. A parse failure or no
                        // picture leaves the URL empty, and the chat still opens.
                        String imgUrl = "";
                        try {
                            imgUrl = new JSONArray(saoHuoProductEntity.FPiclist).getJSONObject(0).optString("FPic");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        intent.putExtra("sale_img", imgUrl);
                        // The product fields are passed along so the chat screen can show the
                        // listing as a card next to the sender's own name and avatar.
                        intent.putExtra("sale_money", saoHuoProductEntity.EstimateRef);
                        intent.putExtra("sale_name", saoHuoProductEntity.ListingTitle);
                        intent.putExtra("sale_id", saoHuoProductEntity.PhoneListingId);
                        intent.putExtra("user_header", getApp().user.HeadStr);
                        intent.putExtra("user_name", getApp().user.UName);
                        intent.putExtra("huanxinId", saoHuoProductEntity.FLoginName);
                        intent.putExtra("huanxinImg", saoHuoProductEntity.HeadStr);
                        intent.putExtra("zixun",true);
                        intent.putExtra("sell_id", sellId);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), "不能跟自己聊天", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(this, "请您先登录再聊天", Toast.LENGTH_SHORT)
                            .show();
                }

                break;
        }
    }

    /**
     * Builds and shows the buy popup with the first picture, title, stock, price and a quantity
     * stepper. Confirming packs one cart item into a map keyed by seller id, stores it on the
     * application object, closes the popup and starts the order screen with OrderType "7".
     */
    private void payPopShow(View v, final SaoHuoProductEntity saoHuoProductEntity) {
        View popupview = View.inflate(this, R.layout.saohuo_pay_pop, null);
        NetImageView saohuo_img = (NetImageView) popupview.findViewById(R.id.saohuo_img);
        try {
            JSONArray jsonArray = new JSONArray(saoHuoProductEntity.FPiclist);
            // The picture is one third of the popup width by the popup height: 360×960 pixels on a
            // 1080×1920 screen. With no pictures the exception is caught and the popup opens
            // without an image.
            String url = Util.GetImageUrl2(jsonArray.getJSONObject(0).getString("FPic"), w_screen_pop / 3, h_screen_pop);
            saohuo_img.setImageUrl(url, Config.PATH, null);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        TextView saohuo_replay_name = (TextView) popupview.findViewById(R.id.saohuo_replay_name);
        saohuo_replay_name.setText(saoHuoProductEntity.ListingTitle + "");
        TextView saohuo_replay_stock = (TextView) popupview.findViewById(R.id.saohuo_replay_stock);
        saohuo_replay_stock.setText("库存：" + saoHuoProductEntity.Stock);
        TextView saohuo_replay_money = (TextView) popupview.findViewById(R.id.saohuo_replay_money);
        saohuo_replay_money.setText("预估到手价：￥" + saoHuoProductEntity.EstimateRef);
        TextView replay_cancel = (TextView) popupview.findViewById(R.id.replay_cancel);
        replay_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (payPop != null && payPop.isShowing()) {
                    payPop.dismiss();
                }
            }
        });
        final TextView shop_product_num = (TextView) popupview.findViewById(R.id.shop_product_num);
        // The field's current value is shown; since dismissal resets it, each new popup starts at
        // 1.
        shop_product_num.setText(num + "");
        TextView replay_ok = (TextView) popupview.findViewById(R.id.replay_ok);
        replay_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShopCarProduct shopCarProduct = new ShopCarProduct();
                shopCarProduct.setListId(saoHuoProductEntity.PhoneListingId);
                // A listing has no variants here, so the item gets a fixed id of "0" and a fixed
                // option label.
                shopCarProduct.setId("0");
                shopCarProduct.setfMemId(saoHuoProductEntity.SellerId);
                shopCarProduct.setValue("无分类");
                shopCarProduct.setNum(num + "");
                shopCarProduct.setPrice(saoHuoProductEntity.EstimateRef);
                String url = "";
                // Catching Exception also covers a null result from optJSONObject(0), so a missing
                // picture leaves the URL empty and the order still proceeds.
                try {
                    JSONArray jsonArray = new JSONArray(saoHuoProductEntity.FPiclist);
                    url = jsonArray.optJSONObject(0).getString("FPic");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                shopCarProduct.setUrl(url);
                shopCarProduct.setfName(saoHuoProductEntity.ListingTitle);
                shopCarProduct.setfShopName(saoHuoProductEntity.FLoginName);
                shopCarProduct.setUserId(getApp().user.UId + "");
                // One seller key holding one item, since this screen buys a single listing; the
                // cart reaches the order screen through the application object, not through the
                // intent.
                Map<String, List<ShopCarProduct>> payMap = new HashMap<String, List<ShopCarProduct>>();
                List<ShopCarProduct> list = new ArrayList<ShopCarProduct>();
                list.add(shopCarProduct);
                payMap.put(shopCarProduct.getfMemId(), list);
                getApp().payMapApp = payMap;
                if (payPop != null && payPop.isShowing()) {
                    payPop.dismiss();
                }
                Intent intent = new Intent(SaoHuoLiveDetail.this, ShopOrderView.class);
                intent.putExtra("OrderType", "7");
                startActivity(intent);
            }
        });
        TextView shop_product_num_jian = (TextView) popupview.findViewById(R.id.shop_product_num_jian);
        shop_product_num_jian.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (num > 1) {
                    num--;
                }
                shop_product_num.setText(num + "");
            }
        });
        TextView shop_product_num_add = (TextView) popupview.findViewById(R.id.shop_product_num_add);
        shop_product_num_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No upper limit is applied here; stock is only displayed.
                num++;
                shop_product_num.setText(num + "");
            }
        });
        payPop = new PopupWindow(popupview, w_screen_pop
                , h_screen_pop);
        // Focus together with a background drawable lets the popup close on back or on a touch
        // outside it.
        payPop.setFocusable(true);
        Drawable background = getResources().getDrawable(
                android.R.color.transparent);
        payPop.setBackgroundDrawable(background);
        payPop.setAnimationStyle(R.style.popupAnimation_alpha);
        payPop.showAtLocation(v, Gravity.CENTER, 0, 0);
        // Resets the quantity on every dismissal, including the one done after confirming an
        // order.
        payPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                num = 1;
            }
        });
    }

    /**
     * 关注用户
     *
     * @param UserId
     * @param BuyerId
     */
    private void doFance(final int UserId, final String BuyerId) {
        // Posts a follow of the seller by the current user and shows the server's ResponseMsg in
        // both the success and the failure branch. Empty or unparsable responses show nothing.
        HttpManager manager = new HttpManager(this);
        manager.Excute(new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return NetworkService.getInstance().DoFance(
                        UserId, BuyerId);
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
                        int status = o.optInt("ResponseStatus");
                        if (status == 0) {
                            Toast.makeText(SaoHuoLiveDetail.this, o.optString("ResponseMsg"), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(SaoHuoLiveDetail.this, o.optString("ResponseMsg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case -1: {
                // 分享失败
                Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
            }
            break;
            case 0: {
                // 取消分享
                Toast.makeText(this, "取消分享", Toast.LENGTH_SHORT).show();
            }
            break;
            case 1: {
                // 分享成功
                Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
            }
            break;
        }
        return false;
    }

    /**
     * Reports Integer.MAX_VALUE items so the gallery can be scrolled endlessly; every position is
     * folded onto imageList with a modulo.
     */
    public class MyImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Above 1900 pixels of screen height, a fixed 720×720 image is requested; otherwise a
         * square of half the height, e.g. 640×640 on a 1280-pixel screen. An empty list yields an
         * empty URL.
         */
        public String getItemUrl(int position) {
            String url = "";
            if (imageList.size() > 0) {
                url = imageList.get(position % imageList.size());
                if (h_screen_img > 1900) {
                    url = Util.GetImageUrl(url, 720, 720);
                } else {
                    url = Util.GetImageUrl(url, h_screen_img / 2, h_screen_img / 2);
                }
            }
            return url;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is made for every position and convertView is not reused. The placeholder
            // is set before the URL so it shows while loading.
            NetImageView i = new NetImageView(SaoHuoLiveDetail.this);
            i.setImageResource(R.drawable.bg_shop_showpre);
            i.setImageUrl(getItemUrl(position), Config.PATH, null);
            i.setScaleType(ImageView.ScaleType.CENTER);
            i.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            return i;
        }
    }

    /**
     * Builds the reply popup with the same product header as the buy popup plus a text field.
     * Confirming non-blank text inserts a local row at the top of viewContent, sends it to the
     * seller as a direct comment (ReplyId "0"), and may start ReplayRecetService. Blank text only
     * shows a toast.
     */
    private void replayPopShow(View v, final SaoHuoProductEntity saoHuoProductEntity, final View viewContent) {
        View popupview = View.inflate(this, R.layout.saohuo_replay_pop, null);
        NetImageView saohuo_img = (NetImageView) popupview.findViewById(R.id.saohuo_img);
        try {
            JSONArray jsonArray = new JSONArray(saoHuoProductEntity.FPiclist);
            String url = Util.GetImageUrl2(jsonArray.getJSONObject(0).getString("FPic"), w_screen_pop / 3, h_screen_pop);
            saohuo_img.setImageUrl(url, Config.PATH, null);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        TextView saohuo_replay_name = (TextView) popupview.findViewById(R.id.saohuo_replay_name);
        saohuo_replay_name.setText(saoHuoProductEntity.ListingTitle + "");
        TextView saohuo_replay_stock = (TextView) popupview.findViewById(R.id.saohuo_replay_stock);
        saohuo_replay_stock.setText("库存：" + saoHuoProductEntity.Stock);
        TextView saohuo_replay_money = (TextView) popupview.findViewById(R.id.saohuo_replay_money);
        saohuo_replay_money.setText("预估到手价：￥" + saoHuoProductEntity.EstimateRef);
        final EditText saohuo_replay_content = (EditText) popupview.findViewById(R.id.saohuo_replay_content);
        TextView replay_cancel = (TextView) popupview.findViewById(R.id.replay_cancel);
        replay_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                }
            }
        });
        TextView replay_ok = (TextView) popupview.findViewById(R.id.replay_ok);
        replay_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String replayContent = saohuo_replay_content.getText().toString();
                if (StringUtils.isNotBlank(replayContent)) {
                    View view = View.inflate(SaoHuoLiveDetail.this, R.layout.saohuo_detail_replay1, null);
                    TextView FromUserLoginName = (TextView) view.findViewById(R.id.FromUserLoginName);
                    FromUserLoginName.setText(getApp().user.UName + "");
                    TextView ReplyDateTime = (TextView) view.findViewById(R.id.ReplyDateTime);
                    // The time label is fixed text, because the server's timestamp is not known
                    // until the list is reloaded.
                    ReplyDateTime.setText("1分钟前");
                    TextView ReplyContent = (TextView) view.findViewById(R.id.ReplyContent);
                    ReplyContent.setText(replayContent + "");
                    ((LinearLayout) viewContent).addView(view, 0);
                    postSendLetter(saoHuoProductEntity.PhoneListingId, getApp().user.UId, replayContent, saoHuoProductEntity.SellerId, "0");
                    // For users whose IsBuyer is 0, the service is started when none has been
                    // recorded on the application object or Util.isWorked reports false.
                    if (getApp().user.IsBuyer == 0) {
                        if ((getApp().service == null || !Util
                                .isWorked(SaoHuoLiveDetail.this))) {
                            getApp().service = new Intent(
                                    SaoHuoLiveDetail.this,
                                    ReplayRecetService.class);
                            startService(getApp().service);
                        }
                    }
                } else {
                    Toast.makeText(SaoHuoLiveDetail.this, "请输入评论内容", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Each call replaces the field, and postSendLetter dismisses whichever popup the field
        // holds when its response arrives.
        pop = new PopupWindow(popupview, w_screen_pop
                , h_screen_pop);
        pop.setFocusable(true);
        Drawable background = getResources().getDrawable(
                android.R.color.transparent);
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
     * Receives ShareSDK outcomes and forwards each as a message code through UIHandler to this
     * activity's handleMessage.
     */
    class OneKeyShareCallback implements PlatformActionListener {

        @Override
        public void onCancel(Platform plat, int action) {
            UIHandler.sendEmptyMessage(0, SaoHuoLiveDetail.this);
        }

        @Override
        public void onComplete(Platform plat, int action,
                               HashMap<String, Object> res) {
            UIHandler.sendEmptyMessage(1, SaoHuoLiveDetail.this);
        }

        @Override
        public void onError(Platform plat, int action, Throwable t) {
            Message msg = new Message();
            msg.what = -1;
            // The throwable travels with the error message, but handleMessage only reads the code.
            msg.obj = t;
            UIHandler.sendMessage(msg, SaoHuoLiveDetail.this);

        }

    }
}
