/*
 * Holds only the callback interface through which order rows report pay and confirm-receipt taps.
 */
package com.ralnolin.android.adapter;

import com.ralnolin.android.entities.RalnolinOrder;

/**
 * 订单列表的按钮回调
 */
public class RalnolinOrderAdapter {

	public interface BtnListener {
		// 付款
		void Pay(RalnolinOrder o);

		// 确认收货
		void GetGoods(RalnolinOrder o);
	}
}
