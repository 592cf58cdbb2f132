/*
 * Static helpers used across screens for text formatting, unit conversion, input checks, and the
 * third-party chat and sharing calls. Only two pieces of state are shared. chatListenerAdded is
 * set by the first loginChat, so the connection listener is registered once per process. The hxOut
 * flag on BaseApplication is updated by the chat callbacks. Sharing builds a link, then showShare
 * asks the user for a platform and sends the content through it.
 */
package com.ralnolin.android.utils;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChatManager;
import com.ralnolin.android.baseactivities.BaseApplication;
import com.ralnolin.android.baseservice.ReplayRecetService;
import com.ralnolin.android.utils.dt.Client;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

public class Util {

	// 分享链接
	private static final String SHARE_URL = "http://app.example/APP.aspx";

	/**
	 * Static, so it is false only until the first loginChat in the process.
	 */
	private static boolean chatListenerAdded;

	/**
	 * 当前时间
	 */
	public static String getNowTime() {
		// Builds a new formatter on each call, so no formatter is shared between threads; it uses
		// the default locale and time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive results to the nearest whole pixel: 3dp at
		// density 1.5 gives 4.5 + 0.5, so 5px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in the other direction: 5px at density 1.5 gives 3.33 + 0.5, so 3dp.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 图片地址: 服务器给出的相对路径加上服务器地址
	 */
	public static String GetImageUrl(String url, int width, int height) {
		// Blank input and the literal text "null" both give an empty address.
		if (StringUtils.isBlank(url) || "null".equals(url)) {
			return "";
		}
		if (url.startsWith("http")) {
			return url;
		}
		return Client.SERVER + url;
	}

	public static String GetImageUrl2(String url, int width, int height) {
		return GetImageUrl(url, width, height);
	}

	/**
	 * 剩余时间文字, 如 1天2时3分4秒; 前面为零的单位不显示
	 */
	public static String calculate(long millis) {
		// Counts whole seconds only: 90061000 ms gives 1天1时1分1秒, and 65000 ms gives 1分5秒.
		long s = millis / 1000;
		long day = s / 86400, hour = s % 86400 / 3600, min = s % 3600 / 60, sec = s % 60;
		StringBuilder sb = new StringBuilder();
		if (day > 0) {
			sb.append(day).append("天");
		}
		// Once a larger unit is shown, the smaller ones always are too, even when zero: 86400000
		// ms gives 1天0时0分0秒.
		if (sb.length() > 0 || hour > 0) {
			sb.append(hour).append("时");
		}
		if (sb.length() > 0 || min > 0) {
			sb.append(min).append("分");
		}
		return sb.append(sec).append("秒").toString();
	}

	/**
	 * 手机号
	 */
	public static boolean isMobileNO(String mobiles) {
		// Exactly 11 digits, where the first is 1 and the second is 3 to 9; 1380000 fails on
		// length.
		return Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}

	/**
	 * ReplayRecetService 是否在运行
	 */
	public static boolean isWorked(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Searches only the first 100 running services, matching on the service's class name.
		List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(100);
		if (list != null) {
			for (ActivityManager.RunningServiceInfo info : list) {
				if (ReplayRecetService.class.getName().equals(
						info.service.getClassName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 登录环信: 成功时清除 hxOut, 断开时置上
	 */
	public static void loginChat(String userId, String pwd) {
		// Keeps a second connection listener from being added on repeated logins; the login itself
		// runs on every call.
		if (!chatListenerAdded) {
			chatListenerAdded = true;
			EMChatManager.getInstance().addConnectionListener(
					new EMConnectionListener() {
						@Override
						public void onConnected() {
						}

						@Override
						public void onDisconnected(int error) {
							// Any disconnect marks the chat as out until a later login succeeds.
							BaseApplication.getInstance().hxOut = true;
						}
					});
		}
		EMChatManager.getInstance().login(userId, pwd, new EMCallBack() {
			@Override
			public void onSuccess() {
				BaseApplication.getInstance().hxOut = false;
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
				BaseApplication.getInstance().hxOut = true;
			}
		});
	}

	/**
	 * 分享商品, 链接带分享人
	 */
	public static void share(String title, String imgUrl, Context context,
			PlatformActionListener listener, String id, int userId) {
		// The link carries the item id and the sharer's user id as query parameters, for example
		// ?id=5&uid=7.
		showShare(title, imgUrl, context, listener, SHARE_URL + "?id=" + id
				+ "&uid=" + userId);
	}

	public static void shareNoRecommend(String title, String imgUrl,
			Context context, PlatformActionListener listener) {
		showShare(title, imgUrl, context, listener, SHARE_URL);
	}

	/**
	 * 选择平台后分享, 结果交给 listener
	 */
	private static void showShare(final String title, final String imgUrl,
			final Context context, final PlatformActionListener listener,
			final String url) {
		ShareSDK.initSDK(context);
		// This order must match the dialog labels below, because the tapped position indexes this
		// array.
		final String[] names = { SinaWeibo.NAME, QZone.NAME, WechatMoments.NAME };
		new AlertDialog.Builder(context)
				.setTitle("分享到")
				.setItems(new String[] { "新浪微博", "QQ空间", "微信朋友圈" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Platform.ShareParams sp = new Platform.ShareParams();
								sp.setTitle(title);
								// The same link fills every link field, and the text puts the
								// title before it.
								sp.setTitleUrl(url);
								sp.setText(title + " " + url);
								sp.setImageUrl(imgUrl);
								sp.setSite(title);
								sp.setSiteUrl(url);
								Platform platform = ShareSDK.getPlatform(context,
										names[which]);
								platform.setPlatformActionListener(listener);
								platform.share(sp);
							}
						}).show();
	}
}
