/*
 * Covers the order flow: the checkout page built from payMapApp, its pay page, paying an existing
 * order, the order list by state, an order's detail, and confirming receipt. Tests log in by
 * setting the static user, start screens through Ui.start, and check both the drawn texts and the
 * records the server stored, read with Ui.stored. Server records are changed only through
 * StandInServer.set, with the previous value written back in finally. Some helpers here are also
 * used by other test classes, so their behavior must stay as it is.
 */
package com.ralnolin.android;

import static com.ralnolin.android.Ui.intent;
import static com.ralnolin.android.Ui.pullDown;
import static com.ralnolin.android.Ui.start;
import static com.ralnolin.android.Ui.stored;
import static com.ralnolin.android.Ui.text;
import static com.ralnolin.android.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alipay.android.app.AlixPayService;
import com.ralnolin.android.baseactivities.BaseApplication;
import com.ralnolin.android.entities.RalnolinOrder;
import com.ralnolin.android.entities.ShopCarProduct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

/** Placing an order and its pay page, paying, my orders, an order's detail, confirming receipt. */
@RunWith(AppTestRunner.class)
public class OrderTest {

	// ------------------------------------------------------------ helpers shared by AddressTest, AccountTest

	static void login(int uid) {
		// Sets only the static user's id and a name derived from it, e.g. 4 gives "user4"; no
		// server call is made.
		BaseApplication.user.UId = uid;
		BaseApplication.user.UName = "user" + uid;
	}

	/**
	 * Passes once the text has been shown as a toast at any point, not only as the latest one.
	 */
	static void toast(String text) throws InterruptedException {
		waitFor(() -> ShadowToast.showedToast(text));
	}

	// ------------------------------------------------------------ this class's helpers

	static final int BUYER = 1;

	/**
	 * Builds one cart row; the picture path comes from the list id, so "101" gives pics/p101a.png.
	 */
	private static ShopCarProduct item(String listId, String sku, String value, String price, String num, String shop, String shopName) {
		ShopCarProduct p = new ShopCarProduct();
		p.setListId(listId);
		p.setId(sku);
		p.setValue(value);
		p.setPrice(price);
		p.setNum(num);
		p.setfMemId(shop);
		p.setfShopName(shopName);
		p.setfName("商品" + listId);
		p.setUrl("pics/p" + listId + "a.png");
		return p;
	}

	/** The cart checkout (Ralnolin2Fragment): a coat from lily's shop and two boxes of biscuits from tom's. */
	static Intent checkout() {
		// A new map replaces whatever an earlier test left in the static payMapApp.
		BaseApplication.payMapApp = new HashMap<String, List<ShopCarProduct>>();
		// Shop 2 holds one item at 599.00 and shop 3 two at 88.00; with the server's 18.0 freight
		// for shop 3 the total is 599 + 2 × 88 + 18 = 793.0.
		BaseApplication.payMapApp.put("2", Arrays.asList(item("101", "1011", "驼色,S", "599.00", "1", "2", "Lily韩国代购")));
		BaseApplication.payMapApp.put("3", Arrays.asList(item("104", "0", "无分类", "88.00", "2", "3", "Tom日本扫货")));
		// OrderType "2" is the value the cart's checkout sends, as MainTest sees.
		return intent(ShopOrderView.class).putExtra("OrderType", "2");
	}

	/** The order blocks on the OrderManager screen. */
	private static List<View> blocks(Activity a) {
		ViewGroup content = (ViewGroup) a.findViewById(R.id.content_ll_order1);
		List<View> l = new ArrayList<View>();
		for (int i = 0; i < content.getChildCount(); i++) {
			l.add(content.getChildAt(i));
		}
		return l;
	}

	/**
	 * Returns the first block whose shop name and state text both match, or null, which the tests
	 * poll on.
	 */
	private static View block(Activity a, String shop, String state) {
		for (View b : blocks(a)) {
			if (text(b, R.id.shop_name_order).equals(shop) && text(b, R.id.shop_trade_info_order).equals(state)) {
				return b;
			}
		}
		return null;
	}

	/**
	 * Only the id, the order number and the price are set; every other field keeps its default.
	 */
	private static RalnolinOrder order(int id, String no, float price) {
		RalnolinOrder o = new RalnolinOrder();
		o.OrderId = id;
		o.OrderId_bianhao = no;
		o.NowPrice = price;
		return o;
	}

	/**
	 * Reads the latest alert dialog, so it must be called right after the click that opens the
	 * confirm dialog; it then presses the positive button.
	 */
	private static void confirm() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否确认收货？", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	// ------------------------------------------------------------ tests

	/** Placing an order: the cart's rows by shop, the default address and the server's freight; the order opens the pay page, which stays open unpaid. */
	@Test
	public void placeOrderAndPay() throws Exception {
		login(BUYER);
		ShopOrderView a = start(ShopOrderView.class, checkout());
		// The total from checkout(); waiting on it shows the freight answer has arrived.
		waitFor(() -> text(a, R.id.sum_shoporder).equals("合计：￥793.0"));
		assertEquals("收货人：张三", text(a, R.id.name_shoporder));
		ViewGroup list = (ViewGroup) a.findViewById(R.id.orderlist_shoporder);
		String shop = null, all = "";
		// The list mixes shop headers, item rows and message EditTexts; shop tracks the latest
		// header so each value is labeled with its shop, and the EditText branch needs a header
		// first because shop starts as null.
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			if (v.findViewById(R.id.title_shoporder_tv) != null) {
				shop = text(v, R.id.title_shoporder_tv);
			} else if (v instanceof EditText && shop.equals("Lily韩国代购")) {
				((EditText) v).setText("周末送货");
			}
			for (int id : new int[] { R.id.express_order_tv, R.id.count_price_shopcar_tv, R.id.count_num_shopcar_tv, R.id.num_item_shoporder_tv }) {
				if (v.findViewById(id) != null) {
					all += shop + ":" + text(v, id) + " ";
				}
			}
		}
		assertTrue(all, all.contains("Lily韩国代购:免运费 Lily韩国代购:合计：￥599.0 Lily韩国代购:共 1 件商品"));
		// The second shop's total is 2 × 88.0 + 18.0 = 194.0.
		assertTrue(all, all.contains("Tom日本扫货:x2 Tom日本扫货:运费：￥18.0 Tom日本扫货:合计：￥194.0 Tom日本扫货:共 2 件商品"));
		// Counting the buyer's stored orders first keeps the check below true whatever earlier
		// tests stored.
		int before = stored("orders", "BuyerId", BUYER).size();
		a.findViewById(R.id.ok_shoporder).performClick();
		waitFor(a::isFinishing);
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(ShopOrderPay.class.getName(), pay.getComponent().getClassName());
		assertEquals("793.0", pay.getStringExtra("orderSum"));
		assertTrue(pay.getStringExtra("OrderInfo").contains("total_fee=\"793.0\""));
		List<JSONObject> orders = stored("orders", "BuyerId", BUYER);
		// One order is stored per shop, so two are added.
		assertEquals(before + 2, orders.size());
		// The last two stored orders are the new ones; they are joined so that one check covers
		// both messages.
		String made = orders.get(orders.size() - 2).toString() + orders.get(orders.size() - 1);
		assertTrue(made, made.contains("\"BuyerMessage\":\"周末送货\"") && made.contains("\"BuyerMessage\":\"无留言信息\""));

		ShopOrderPay p = start(ShopOrderPay.class, pay);
		assertEquals("￥793.0", text(p, R.id.order_money_tv));
		// AlixPayService is not set to paying here, so the answer is unpaid: the page stays open
		// and nothing is started.
		p.findViewById(R.id.order_pay_zfb_tv).performClick();
		waitFor(() -> true);
		assertFalse(p.isFinishing());
		assertNull(shadowOf(p).getNextStartedActivity());
	}

	/** The order page's checks: no freight quote yet, no address, a refresh whose quote fails. */
	@Test
	public void orderChecks() throws Exception {
		login(4);
		// A paused executor keeps the page's AsyncTasks until runAll, so the first submit happens
		// before any freight is known.
		PausedExecutorService server = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(server);
		ShopOrderView a = start(ShopOrderView.class, checkout());
		a.findViewById(R.id.ok_shoporder).performClick();
		assertEquals("获取运费失败，请重新加载页面", ShadowToast.getTextOfLatestToast());
		server.runAll();
		waitFor(() -> text(a, R.id.sum_shoporder).equals("合计：￥793.0"));
		// User 4 has no default address, so the page shows the prompt and submitting is refused.
		assertEquals("     请选择收货地址！", text(a, R.id.phone_shoporder));
		a.findViewById(R.id.ok_shoporder).performClick();
		assertEquals("请选择地址", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// Renaming product 104's Id makes the refreshed freight quote fail with 商品不存在; the old Id
		// is written back in finally.
		String id = StandInServer.set("products", "Id", "104", "Id", "\"x104\"");
		try {
			pullDown(a);
			server.runAll();
			toast("商品不存在");
		} finally {
			StandInServer.set("products", "Id", "x104", "Id", id);
		}
		// After the failed quote, submitting is refused again for lack of freight.
		a.findViewById(R.id.ok_shoporder).performClick();
		assertEquals("获取运费失败，请重新加载页面", ShadowToast.getTextOfLatestToast());
	}

	/** Paying: an unpaid order's number and amount; Alipay answering unpaid keeps the page, paid goes home; a paid order can't be paid. */
	@Test
	public void payUnpaidOrder() throws Exception {
		login(BUYER);
		// Order 901 is built unpaid at 1280.
		RalnolinPay1 a = start(RalnolinPay1.class, intent(RalnolinPay1.class).putExtra("ORDER", order(901, "202405010901", 1280f)));
		assertEquals("202405010901", text(a, R.id.order_id_tv));
		assertEquals("￥1280.0", text(a, R.id.order_money_tv));
		a.findViewById(R.id.order_pay_zfb_tv).performClick();
		waitFor(() -> true);
		assertFalse(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
		// setPaying(true) makes the pay answer come back paid; it is reset in finally so that
		// later tests get the unpaid answer.
		AlixPayService.setPaying(true);
		try {
			a.findViewById(R.id.order_pay_zfb_tv).performClick();
			toast("支付成功");
		} finally {
			AlixPayService.setPaying(false);
		}
		assertTrue(a.isFinishing());
		Intent home = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// A paid answer finishes the page and opens MainActivity on tab 0.
		assertEquals(0, home.getIntExtra("INDEX", -1));

		// Only the order differs from the first attempt; the failure toast follows from the
		// server's state for 902.
		RalnolinPay1 paid = start(RalnolinPay1.class, intent(RalnolinPay1.class).putExtra("ORDER", order(902, "202405020902", 194f)));
		paid.findViewById(R.id.order_pay_zfb_tv).performClick();
		toast("支付失败，请稍后再试！");
	}

	/** My orders: all orders with their footers, the unpaid tab, tab 2 asking nothing; an item opens its detail, pay opens RalnolinPay1. */
	@Test
	public void ordersByState() throws Exception {
		login(BUYER);
		OrderManager a = start(OrderManager.class, intent(OrderManager.class));
		// The list loads asynchronously, so the test waits for a known block before it reads the
		// others.
		waitFor(() -> block(a, "Tom日本扫货", "已关闭") != null);
		View unpaid = block(a, "Lily韩国代购", "待支付");
		assertEquals("共 1 件商品", text(unpaid, R.id.count_num_shopcar_tv));
		assertEquals("实付：￥1280.0", text(unpaid, R.id.count_price_shopcar_tv));
		assertEquals("x1", text(unpaid, R.id.num_item_shoporder_tv));
		// Only the unpaid block carries a pay button; the waiting-to-ship block has none.
		assertNotNull(unpaid.findViewById(R.id.pay));
		assertNull(block(a, "Tom日本扫货", "待发货").findViewById(R.id.pay));

		// tab_order3 lists unpaid orders only, which the loop checks block by block.
		a.findViewById(R.id.tab_order3).performClick();
		waitFor(() -> !blocks(a).isEmpty());
		for (View b : blocks(a)) {
			assertEquals("待支付", text(b, R.id.shop_trade_info_order));
		}
		((ViewGroup) block(a, "Lily韩国代购", "待支付")).getChildAt(2).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("901", detail.getStringExtra("Oid"));
		// The last unpaid block is expected to be order 901, passed to the pay page as a
		// RalnolinOrder.
		View last = blocks(a).get(blocks(a).size() - 1);
		last.findViewById(R.id.pay).performClick();
		RalnolinOrder o = (RalnolinOrder) shadowOf(a).getNextStartedActivity().getSerializableExtra("ORDER");
		assertEquals(901, o.OrderId);
		assertEquals(1280f, o.NowPrice, 0);

		// tab_order2 requests nothing, so once pending work has settled the list is empty.
		a.findViewById(R.id.tab_order2).performClick();
		waitFor(() -> true);
		assertTrue(blocks(a).isEmpty());
	}

	/** My orders' check: a user with no orders gets the "go shopping" view, which goes home. */
	@Test
	public void noOrders() throws Exception {
		// User 2 has no orders.
		login(2);
		OrderManager a = start(OrderManager.class, intent(OrderManager.class));
		waitFor(() -> a.findViewById(R.id.gotobuy) != null);
		assertEquals(View.GONE, a.findViewById(R.id.hsv).getVisibility());
		a.findViewById(R.id.gotobuy).performClick();
		Intent home = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// The flags must be exactly FLAG_ACTIVITY_CLEAR_TOP, and the order screen finishes.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
		assertTrue(a.isFinishing());
	}

	/** An order's detail: an unpaid order's detail and its pay button, gone once paid; a parcel without a link; an unknown order. */
	@Test
	public void orderDetail() throws Exception {
		login(BUYER);
		OrderDetail a = start(OrderDetail.class, intent(OrderDetail.class).putExtra("Oid", "901"));
		waitFor(() -> text(a, R.id.money_state_order_detail).equals("订单状态：待支付"));
		assertEquals("订单金额(含运费)：￥1280.0", text(a, R.id.money_pay_order_detail));
		assertEquals("收货人：张三", text(a, R.id.name_order_detail));
		assertEquals("收货地址：上海市浦东新区世纪大道100号", text(a, R.id.address_order_detail));
		assertEquals("订单编号：202405010901", text(a, R.id.id_order_detail));
		assertEquals("付款时间：您还没有付款", text(a, R.id.date1_order_detail));
		assertEquals("备注信息：请尽快发货", text(a, R.id.mark_order_detail));
		// The unpaid order shows an empty freight text, unlike order 903's 运费金额 line.
		assertEquals("", text(a, R.id.express_money_order_detail));
		assertEquals("x1", text(a, R.id.num_item_orderdetail_tv));
		assertEquals(View.GONE, a.findViewById(R.id.express_order_detail_ll).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.get_good_order_detail).getVisibility());
		a.findViewById(R.id.pay_order_detail).performClick();
		RalnolinOrder o = (RalnolinOrder) shadowOf(a).getNextStartedActivity().getSerializableExtra("ORDER");
		assertEquals("202405010901", o.OrderId_bianhao);
		// Sets order 901's state to 1 only for the refresh and restores it in finally; the checks
		// below read what the refresh drew.
		String state = StandInServer.set("orders", "OId", 901, "StateInt", "1");
		try {
			pullDown(a);
		} finally {
			StandInServer.set("orders", "OId", 901, "StateInt", state);
		}
		assertEquals("订单状态：待发货", text(a, R.id.money_state_order_detail));
		assertEquals(View.GONE, a.findViewById(R.id.bottomlayout_order_detail).getVisibility());

		// Order 904 has a parcel number but no tracking link.
		OrderDetail sent = start(OrderDetail.class, intent(OrderDetail.class).putExtra("Oid", "904"));
		waitFor(() -> text(sent, R.id.express_name_order_detail).equals("物流公司：EMS"));
		assertEquals("物流编号：EE000000001JP", text(sent, R.id.express_num_order_detail));
		assertEquals(View.GONE, sent.findViewById(R.id.bottomlayout_order_detail).getVisibility());
		sent.findViewById(R.id.express_link_order_detail).performClick();
		assertEquals("暂无链接！", ShadowToast.getTextOfLatestToast());

		// Unknown order 999 only gives a toast.
		start(OrderDetail.class, intent(OrderDetail.class).putExtra("Oid", "999"));
		toast("订单不存在");
	}

	/** Confirming receipt in the list: 是 confirms receipt on the server. */
	@Test
	public void confirmReceiptInList() throws Exception {
		login(BUYER);
		OrderManager a = start(OrderManager.class, intent(OrderManager.class));
		// tab_order5 lists the orders waiting for receipt.
		a.findViewById(R.id.tab_order5).performClick();
		waitFor(() -> block(a, "Tom日本扫货", "待收货") != null);
		block(a, "Tom日本扫货", "待收货").findViewById(R.id.get).performClick();
		confirm();
		toast("操作成功！");
		// After confirming, the server's stored StateInt for 906 is 3.
		assertEquals(3, stored("orders", "OId", 906).get(0).getInt("StateInt"));
	}

	/** Confirming receipt on the detail (with its parcel link); a second, stale detail page then fails. */
	@Test
	public void confirmReceiptInDetail() throws Exception {
		login(BUYER);
		Intent intent = intent(OrderDetail.class).putExtra("Oid", "903");
		// Two pages on the same order both finish loading, with the confirm button shown, before
		// either of them confirms.
		OrderDetail a = start(OrderDetail.class, intent), stale = start(OrderDetail.class, intent);
		waitFor(() -> text(a, R.id.express_name_order_detail).equals("物流公司：顺丰速运")
				&& stale.findViewById(R.id.get_good_order_detail).getVisibility() == View.VISIBLE);
		assertEquals("运费金额：￥10.0", text(a, R.id.express_money_order_detail));
		a.findViewById(R.id.express_link_order_detail).performClick();
		// A parcel with a link opens a chooser intent.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
		a.findViewById(R.id.get_good_order_detail).performClick();
		confirm();
		waitFor(a::isFinishing);
		assertEquals("操作成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(3, stored("orders", "OId", 903).get(0).getInt("StateInt"));
		// The stale page still shows its button; confirming an order already stored as 3 fails,
		// and the page stays open.
		stale.findViewById(R.id.get_good_order_detail).performClick();
		confirm();
		toast("确认失败，请稍后再试！");
		assertFalse(stale.isFinishing());
	}
}
