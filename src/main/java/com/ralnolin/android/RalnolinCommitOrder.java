/*
 * Runs only the base activity setup and adds no layout, listeners or extras handling of its own.
 */
package com.ralnolin.android;

import android.os.Bundle;

import com.ralnolin.android.baseactivities.BaseActivity;

/**
 * 团购商品提交订单, 由商品详情以 "PRODUCT" 传入商品
 */
public class RalnolinCommitOrder extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
