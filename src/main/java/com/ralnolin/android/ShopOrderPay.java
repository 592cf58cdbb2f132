/*
 * Shows the order total from "orderSum" and starts a payment with the "OrderInfo" extra through
 * MobileSecurePayer, whose result comes back to mAliHandler. A confirmed payment closes this
 * screen and returns to MainActivity; any other outcome leaves the user here to try again.
 */
package com.ralnolin.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ralnolin.android.baseactivities.BaseActivity;
import com.ralnolin.android.service.purchase.MobileSecurePayHelper;
import com.ralnolin.android.service.purchase.MobileSecurePayer;
import com.ralnolin.android.service.purchase.ResultChecker;
import com.ralnolin.android.utils.Util;

/**
 * 提交订单后的支付页：显示订单合计，用支付宝支付下单返回的 OrderInfo
 */
public class ShopOrderPay extends BaseActivity implements View.OnClickListener {

	private String OrderInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shoporderpay);
		OrderInfo = getIntent().getStringExtra("OrderInfo");
		((TextView) findViewById(R.id.order_money_tv)).setText("￥" + getIntent().getStringExtra("orderSum"));
		findViewById(R.id.back_pay1).setOnClickListener(this);
		findViewById(R.id.order_pay_zfb_tv).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_pay1:
			finish();
			break;
		case R.id.order_pay_zfb_tv:
			// Payment starts only when OrderInfo is present and the helper's detectMobile_sp check
			// passes, and a thrown exception is shown as a remote-call failure.
			if (!Util.isEmpty(OrderInfo) && new MobileSecurePayHelper(this).detectMobile_sp()) {
				try {
					new MobileSecurePayer().pay(OrderInfo, mAliHandler, 1, this);
				} catch (Exception ex) {
					ShowToast("远程调用失败");
				}
			}
			break;
		default:
			break;
		}
	}

	// 支付宝返回：成功回首页，未支付留在本页
	private Handler mAliHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The handler acts only on what 1, the same value passed to pay, and only when
			// ResultChecker reports the payment as OK.
			if (msg.what == 1 && new ResultChecker((String) msg.obj).isPayOk()) {
				ShowToast("支付成功");
				finish();
				// CLEAR_TOP with INDEX 0 drops the screens above MainActivity and asks it for the
				// home tab.
				startActivity(new Intent(ShopOrderPay.this, MainActivity.class).putExtra("INDEX", 0).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		}
	};
}
