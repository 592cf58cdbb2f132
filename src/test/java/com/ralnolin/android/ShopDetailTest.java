/*
 * Drives the product detail screen under Robolectric against StandInServer's products: the prices
 * and freight it shows, the attribute popup's pricing and stock caps, what add-to-cart writes
 * through dao(), what buy-now leaves in BaseApplication.payMapApp, and the login and still-loading
 * guards. Each test opens the screen with product(), which waits until the screen has its data. It
 * then reaches the popups the screen opens through pop(). Tests that edit a server row with
 * StandInServer.set put the old value back in finally, so later tests see the usual rows.
 */
package com.ralnolin.android;

import static com.ralnolin.android.Ui.click;
import static com.ralnolin.android.Ui.next;
import static com.ralnolin.android.Ui.text;
import static com.ralnolin.android.Ui.waitFor;
import static com.ralnolin.android.Ui.waitForToast;
import static com.ralnolin.android.BrowseTest.dao;
import static com.ralnolin.android.BrowseTest.deal;
import static com.ralnolin.android.BrowseTest.find;
import static com.ralnolin.android.BrowseTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.ralnolin.android.baseactivities.BaseApplication;
import com.ralnolin.android.entities.ShopCarProduct;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

/** A product's detail, attributes, cart and buy; sharing and QQ service from these screens. */
@RunWith(AppTestRunner.class)
public class ShopDetailTest {

	@Before
	public void logIn() {
		// User 1 is the user whose cart rows the tests read back with getAllPro("1", ...); the
		// logged-out test sets 0 itself.
		BaseApplication.user.UId = 1;
		// payMapApp is static, so a buy-now order from an earlier test would otherwise still be
		// there when the buy-now test reads it.
		BaseApplication.payMapApp = null;
	}

	/**
	 * For every id but "999" it waits until the title is non-empty, meaning the product's answer
	 * has been shown. "999" is the product the server lacks, so its title never fills and the wait
	 * would time out; start already idles until its requests finish.
	 */
	static ShopDetail product(String id) throws InterruptedException {
		ShopDetail a = start(ShopDetail.class, "id", id);
		if (!id.equals("999")) {
			waitFor(() -> text(a, R.id.title_main_shopdetail).length() > 0);
		}
		return a;
	}

	static PopupWindow pop() {
		// This is the popup shown last: after the cart or buy button it is the attribute popup,
		// and after a commit it may be the cart tip instead.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static ShopCarProduct cartRow(String user, String shop, String listId, String num) {
		ShopCarProduct p = new ShopCarProduct();
		p.setUserId(user);
		p.setfMemId(shop);
		p.setListId(listId);
		// Every hand-built row gets id "0"; only user, shop, list id and count vary between rows.
		p.setId("0");
		p.setNum(num);
		return p;
	}

	@Test
	public void productDetailShowsPricesFreightTemplateAndCartCount() throws Exception {
		// User 1 gets two rows, with counts 2 and 3, and user 2 gets one with count 7. The badge
		// checked below reads "5" (2+3), so only the logged-in user's rows are counted.
		SQLiteDatabase db = dao().getDbHelper().getWritableDatabase();
		dao().addproduct(cartRow("1", "2", "102", "2"), db);
		dao().addproduct(cartRow("1", "3", "104", "3"), db);
		dao().addproduct(cartRow("2", "3", "104", "7"), db);
		// The rows are written and the connection closed before the screen is started, so they are
		// there when it loads its count.
		db.close();
		ShopDetail a = product("101");
		// All shown fields are joined with "|" into one assertion, so a mismatch shows every field
		// at once.
		assertEquals("韩国羊毛双面大衣|￥599.00|专柜价：899.00|商品品牌：Lily Style|韩国直邮|首件：￥10.0|续件：￥5.0|该运费可合并|店铺优惠：满199.00包邮",
				String.join("|", text(a, R.id.title_main_shopdetail), text(a, R.id.money1_shopdetail), text(a, R.id.money2_shopdetail),
						text(a, R.id.pinpai_shopdetail), text(a, R.id.type_source_shopdetail), text(a, R.id.FfreightOnly_shopdetail),
						text(a, R.id.FfreightMany_shopdetail), text(a, R.id.IfMerge_shopdetail), text(a, R.id.express_bao_shopdetail)));
		assertEquals("100%羊毛，双面工艺。", text(a, R.id.content_shopdetail).trim());
		assertEquals(View.VISIBLE, a.findViewById(R.id.express_state_shopdetail).getVisibility());
		// There are two dots for product 101; when Pics is emptied, a later test expects 0.
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.dot_images_shopdetail)).getChildCount());
		assertEquals("5", text(a, R.id.shop_car_shopdetail));
		// Each click toggles the freight explanation, first to VISIBLE and then back to GONE.
		click(a, R.id.check_express_shopdetail);
		assertEquals(View.VISIBLE, a.findViewById(R.id.express_explain_shopdetail).getVisibility());
		click(a, R.id.check_express_shopdetail);
		assertEquals(View.GONE, a.findViewById(R.id.express_explain_shopdetail).getVisibility());
	}

	@Test
	public void freightStatesAndShopOfferAreShownByTheirRules() throws Exception {
		// Product 106 shows the no-freight text and hides both the freight state and the shop
		// offer.
		ShopDetail a = product("106");
		assertEquals("免运费", text(a, R.id.express_shopdetail));
		assertEquals(View.GONE, a.findViewById(R.id.express_state_shopdetail).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.express_bao_shopdetail).getVisibility());
		assertEquals("洽谈", text(product("105"), R.id.express_shopdetail));
		a = product("104");
		assertEquals("首件：￥12.0 续件：￥6.0 该运费不可合并", String.join(" ", text(a, R.id.FfreightOnly_shopdetail),
				text(a, R.id.FfreightMany_shopdetail), text(a, R.id.IfMerge_shopdetail)));
		a = product("103");
		assertEquals("首件：免运费 续件：免运费", text(a, R.id.FfreightOnly_shopdetail) + " " + text(a, R.id.FfreightMany_shopdetail));
		// product("999") does not wait for a title, so the not-found toast is awaited here
		// instead.
		product("999");
		waitForToast("商品不存在");
	}

	@Test
	public void imageTextDetailOpensTheProductsWebPage() throws Exception {
		ShopDetail a = product("101");
		click(a, R.id.img_url_shopdetail);
		Intent i = next(a);
		assertEquals("101", i.getStringExtra("id"));
		// Robolectric does not start the activity, so the web screen is built from the intent the
		// detail screen issued.
		Activity web = Robolectric.buildActivity(ShopWebViewActivity.class, i).setup().get();
		WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		// The URL is the ralnolin.server system property followed by the content page and the id.
		assertEquals(System.getProperty("ralnolin.server") + "ProductContent.aspx?id=101", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void attributePopupPricesTheChosenCombinationAndCapsQuantityAtItsStock() throws Exception {
		ShopDetail a = product("101");
		click(a, R.id.shopcar_shopdetail);
		View p = pop().getContentView();
		// With nothing chosen, the popup shows the prompt, the base price 599.00 and a total stock
		// of 20.
		assertEquals("请选择分类 ￥599.00 库存20", String.join(" ", text(p, R.id.shop_type_top_tv), text(p, R.id.shop_money_tv), text(p, R.id.shop_num_tv)));
		// Choosing 黑色 disables M because no 黑色,M combination exists; clicking 黑色 again clears the
		// choice and enables M again.
		find(p, "黑色").performClick();
		assertFalse("黑色,M is not sold", find(p, "M").isEnabled());
		find(p, "黑色").performClick();
		assertTrue(find(p, "M").isEnabled());
		find(p, "驼色").performClick();
		assertEquals("请选择分类", text(p, R.id.shop_type_top_tv));
		find(p, "M").performClick();
		// Only a full choice is priced: 驼色,M costs 609.00 and has a stock of 6.
		assertEquals("已选：驼色,M ￥609.00 库存6", String.join(" ", text(p, R.id.shop_type_top_tv), text(p, R.id.shop_money_tv), text(p, R.id.shop_num_tv)));
		// The quantity starts at 1. Six adds would reach 7, but the last one is refused at 6 and
		// shows the stock toast.
		for (int i = 0; i < 6; i++) {
			click(p, R.id.shop_product_num_add);
		}
		assertEquals("6", text(p, R.id.shop_product_num));
		waitForToast("已达库存上限！");
		// Clicking M again clears it, so 驼色,S can be chosen.
		find(p, "M").performClick();
		find(p, "S").performClick();
		assertEquals("已选：驼色,S ￥599.00 库存5", String.join(" ", text(p, R.id.shop_type_top_tv), text(p, R.id.shop_money_tv), text(p, R.id.shop_num_tv)));
		// The toast is cleared, because waitForToast compares only against the latest toast and
		// the same text is expected again.
		ShadowToast.reset();
		// The count is left at 6 after switching to S, whose stock is only 5. Another add keeps it
		// at 6 and shows the toast again, and one minus brings it to 5.
		click(p, R.id.shop_product_num_add);
		assertEquals("6", text(p, R.id.shop_product_num));
		waitForToast("已达库存上限！");
		click(p, R.id.shop_product_num_jian);
		assertEquals("5", text(p, R.id.shop_product_num));
		// Clearing S goes back to the unchosen prompt, price and total stock.
		find(p, "S").performClick();
		assertEquals("请选择分类 ￥599.00 库存20", String.join(" ", text(p, R.id.shop_type_top_tv), text(p, R.id.shop_money_tv), text(p, R.id.shop_num_tv)));
		// Confirming without a full choice shows the prompt as a toast and leaves the popup open.
		click(p, R.id.shop_commit_bottom_btn);
		waitForToast("请选择分类");
		assertTrue(pop().isShowing());
		click(p, R.id.shop_cacel_iv);
		assertFalse(pop().isShowing());
	}

	@Test
	public void aChoiceInNoCombinationCannotBeConfirmed() throws Exception {
		// With an empty AttributeSelectJson no combination exists, so the single choice 38 is
		// shown as chosen but cannot be confirmed.
		String old = StandInServer.set("products", "Id", "107", "AttributeSelectJson", "[]");
		try {
			click(product("107"), R.id.shopcar_shopdetail);
			View p = pop().getContentView();
			find(p, "38").performClick();
			assertEquals("已选：38", text(p, R.id.shop_type_top_tv));
			click(p, R.id.shop_commit_bottom_btn);
			waitForToast("请选择分类");
			assertTrue(pop().isShowing());
		} finally {
			StandInServer.set("products", "Id", "107", "AttributeSelectJson", old);
		}
	}

	@Test
	public void addToCartStoresTheChoiceCountsItAndTheTipOpensTheCart() throws Exception {
		ShopDetail a = product("101");
		click(a, R.id.shopcar_shopdetail);
		View p = pop().getContentView();
		find(p, "黑色").performClick();
		find(p, "S").performClick();
		// One add on 黑色,S gives a count of 2, which the cart animation shows as "+2".
		click(p, R.id.shop_product_num_add);
		click(p, R.id.shop_commit_bottom_btn);
		assertEquals("+2", text(a, R.id.shop_car_anim_content));
		// Cart rows come back grouped by a key; product 101's row is under "2". Its id 1013 is the
		// chosen combination's, unlike the "0" used for hand-built rows.
		List<ShopCarProduct> rows = dao().getAllPro("1", dao().getDbHelper().getWritableDatabase()).get("2");
		ShopCarProduct r = rows.get(0);
		assertEquals("101 1013 黑色,S 2 599.00 韩国羊毛双面大衣 Lily韩国代购", String.join(" ", r.getListId(), r.getId(), r.getValue(),
				r.getNum(), r.getPrice(), r.getfName(), r.getfShopName()));
		// The looper is run four seconds ahead, so the delayed badge update and the cart tip
		// happen. The badge reads 2 because this is the only row in the cart.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("2", text(a, R.id.shop_car_shopdetail));
		PopupWindow tip = pop();
		assertTrue(tip.isShowing());
		// Tapping the tip opens MainActivity at INDEX 3 and finishes the detail screen.
		tip.getContentView().performClick();
		Intent i = next(a);
		assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(3, i.getIntExtra("INDEX", 0));
		assertTrue(a.isFinishing());
	}

	@Test
	public void buyNowAProductWithoutAttributesUpToItsStockGoesToTheOrderPage() throws Exception {
		// Product 102 has no attributes, so its popup can be confirmed without a choice.
		ShopDetail a = product("102");
		click(a, R.id.buy_shopdetail);
		// Twelve adds from 1 stop at 12, the stock, and the last one shows the toast.
		for (int i = 0; i < 12; i++) {
			click(pop().getContentView(), R.id.shop_product_num_add);
		}
		assertEquals("12", text(pop().getContentView(), R.id.shop_product_num));
		waitForToast("已达库存上限！");
		click(pop().getContentView(), R.id.shop_commit_bottom_btn);
		Intent i = next(a);
		assertEquals(ShopOrderView.class.getName(), i.getComponent().getClassName());
		assertEquals("2", i.getStringExtra("OrderType"));
		// Buy-now writes nothing to the cart; it leaves the order in payMapApp under "2". The row
		// has id 0, the value 无分类, count 12, price 1280.00 and user 1, and the popup has been
		// dismissed.
		ShopCarProduct r = BaseApplication.payMapApp.get("2").get(0);
		assertEquals("102 0 无分类 12 1280.00 1", String.join(" ", r.getListId(), r.getId(), r.getValue(), r.getNum(), r.getPrice(), r.getUserId()));
		assertFalse(pop().isShowing());
	}

	@Test
	public void cartBadgeJumpsToTheCartTab() throws Exception {
		ShopDetail a = product("101");
		click(a, R.id.shop_car_shopdetail);
		Intent i = next(a);
		assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(3, i.getIntExtra("INDEX", 0));
		// The badge opens the cart tab with CLEAR_TOP, clears shopCarDataFlag and finishes the
		// screen.
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertFalse(((BaseApplication) a.getApplication()).shopCarDataFlag);
		assertTrue(a.isFinishing());
	}

	@Test
	public void loggedOutCartBuyAndBadgeOpenLoginAndAnUnloadedProductAsksToWait() throws Exception {
		BaseApplication.user.UId = 0;
		ShopDetail a = product("101");
		// While logged out, each of the cart, buy and badge buttons starts LoginActivity instead.
		for (int id : new int[] { R.id.shopcar_shopdetail, R.id.buy_shopdetail, R.id.shop_car_shopdetail }) {
			click(a, id);
			assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
		}
		// back from logging in, 加入购物车 stores the choice instead of buying it
		BaseApplication.user.UId = 1;
		click(a, R.id.shopcar_shopdetail);
		find(pop().getContentView(), "驼色").performClick();
		find(pop().getContentView(), "S").performClick();
		click(pop().getContentView(), R.id.shop_commit_bottom_btn);
		// No activity is started. The choice 驼色,S is stored with its combination id 1011.
		assertEquals(null, next(a));
		assertEquals("1011", dao().getAllPro("1", dao().getDbHelper().getWritableDatabase()).get("2").get(0).getId());
		a = product("999");
		// On the missing product, all three buttons show the still-loading toast. The toast is
		// reset each time, so each one is awaited anew.
		for (int id : new int[] { R.id.shopcar_shopdetail, R.id.buy_shopdetail, R.id.shop_share_shopdetail }) {
			ShadowToast.reset();
			click(a, id);
			waitForToast("商品信息努力加载中...");
		}
	}

	@Test
	public void aProductWithoutPicturesShowsSharesAndGoesToTheCart() throws Exception {
		// With Pics emptied there are no dots, yet sharing still opens its dialog and the cart
		// commit stores the row under "3".
		String old = StandInServer.set("products", "Id", "106", "Pics", "[]");
		try {
			ShopDetail a = product("106");
			assertEquals(0, ((ViewGroup) a.findViewById(R.id.dot_images_shopdetail)).getChildCount());
			click(a, R.id.shop_share_shopdetail);
			assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
			click(a, R.id.shopcar_shopdetail);
			click(pop().getContentView(), R.id.shop_commit_bottom_btn);
			assertEquals("106", dao().getAllPro("1", dao().getDbHelper().getWritableDatabase()).get("3").get(0).getListId());
		} finally {
			StandInServer.set("products", "Id", "106", "Pics", old);
		}
	}

	@Test
	public void sharingAProductOrADealReportsTheFailedShare() throws Exception {
		click(product("101"), R.id.shop_share_shopdetail);
		// Item 0 is picked from the product's share dialog and item 2 from the deal's; both end in
		// the share-failed toast.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitForToast("分享失败");
		ShadowToast.reset();
		click(deal("206"), R.id.share_goodby_detail);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		waitForToast("分享失败");
	}

	@Test
	public void qqServiceFromAProductOrADealSaysNoOneIsThere() throws Exception {
		// The QQ service button gives the same toast on a product and on a deal.
		click(product("102"), R.id.qq_service);
		waitForToast("抱歉，客服MM潜水去啦~");
		ShadowToast.reset();
		click(deal("202"), R.id.qq_service);
		waitForToast("抱歉，客服MM潜水去啦~");
	}
}
