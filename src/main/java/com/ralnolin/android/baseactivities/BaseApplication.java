/*
 * Application object that holds process-wide state: the static current user, cart selections and
 * data, plus per-instance flags and counters that pages and ReplayRecetService read and change.
 * onCreate records the instance and the screen height in pixels.
 */
package com.ralnolin.android.baseactivities;

import android.app.Application;
import android.content.Intent;

import com.ralnolin.android.entities.ShopCarProduct;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class BaseApplication extends Application {

	// 当前用户, UId 为 0 表示未登录
	public static User user = new User();
	// 结算时选中的商品, 以店铺 fMemId 分组
	public static Map<String, List<ShopCarProduct>> payMapApp;
	public static JSONArray data;
	private static BaseApplication instance;

	// ReplayRecetService 的 Intent
	public Intent service;
	// 环信已登出
	public boolean hxOut;
	// 购物车只从服务器取一次
	public boolean shopCarDataFlag = true;
	// 新回复数
	public int replayCount;
	public int heightDisplay;

	public static class User {
		public int UId;
		public String UName;
		public String HeadStr;
		public int IsBuyer;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		heightDisplay = getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static BaseApplication getInstance() {
		return instance;
	}
}
