package com.ralnolin.android;

import android.os.Bundle;

import com.ralnolin.android.baseactivities.BaseActivity;
import com.ralnolin.android.entities.RalnolinProduct;

/**
 * 团购商品提交订单, 由商品详情以 "PRODUCT" 传入商品
 */
public class RalnolinCommitOrder extends BaseActivity {

	private RalnolinProduct product;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		product = (RalnolinProduct) getIntent().getSerializableExtra("PRODUCT");
	}
}
