/*
 * Runs MainActivity's tabs and LoginActivity under Robolectric against the server's answers and
 * the local cart database. Each test starts MainActivity on one tab through the INDEX extra, waits
 * for the asynchronous loads, then clicks views and reads the next started intent, toasts or
 * database rows. The static BaseApplication.user is reset before and after every test, and tests
 * that need a login set UId directly. The cart test seeds rows through ShopcarDAO and then uses
 * the same DAO to check what the screen saved or deleted.
 */
package com.ralnolin.android;

import static com.ralnolin.android.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnolin.android.DAO.ShopcarDAO;
import com.ralnolin.android.baseactivities.BaseApplication;
import com.ralnolin.android.baseservice.NetworkService;
import com.ralnolin.android.entities.ShopCarProduct;
import com.ralnolin.android.widgets.MyGridView;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The start: mall home, SaoHuo tab, cart tab, the "我" page, login. */
@RunWith(AppTestRunner.class)
public class MainTest {

	/**
	 * Running both before and after each test replaces the static user, so a login made in one
	 * test never carries into the next.
	 */
	@Before
	@After
	public void logout() {
		BaseApplication.user = new BaseApplication.User();
	}

	/**
	 * The INDEX extra picks the starting tab; this class uses 0 for the mall, 3 for the cart and 4
	 * for the "我" page.
	 */
	private static MainActivity start(int index) {
		return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("INDEX", index)).setup().get();
	}

	@Test
	public void mallHomeShowsServerDataAndOpensScreens() throws Exception {
		MainActivity main = start(0);
		ViewPager banner = (ViewPager) main.findViewById(R.id.vp);
		MyGridView types = (MyGridView) main.findViewById(R.id.content_type_gv);
		ViewGroup feed = (ViewGroup) main.findViewById(R.id.week_cheap_shop);
		ViewGroup middle = (ViewGroup) main.findViewById(R.id.middle_Advertisement_shop_ll);
		// Waits for every part that loads asynchronously; the type grid must hold more than one
		// item before its first cell is clicked.
		waitFor(() -> banner.getAdapter() != null && types.getAdapter() != null && types.getAdapter().getCount() > 1
				&& feed.getChildCount() > 0 && middle.getChildCount() > 0);
		assertTrue(!main.loadingDialog1.isShowing());
		// The expected name is read from the same NetworkService call the feed uses, so the test
		// follows the data rather than fixing it.
		JSONObject first = new JSONObject(NetworkService.getInstance().GetRecommendedPI_ListingOver_PageList(1))
				.getJSONArray("ResponseData").getJSONObject(0);
		assertEquals(first.getString("FName"), ((TextView) feed.getChildAt(0).findViewById(R.id.pname)).getText().toString());

		// getView with a null convertView builds a new cell for position 0, and clicking it fires
		// that cell's listener.
		types.getAdapter().getView(0, null, types).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(TypeItemSearch.class.getName(), next.getComponent().getClassName());
		assertEquals("女装", next.getStringExtra("xFName"));
		feed.getChildAt(0).performClick();
		next = shadowOf(main).getNextStartedActivity();
		assertEquals(ShopDetail.class.getName(), next.getComponent().getClassName());
		assertEquals(first.getString("Id"), next.getStringExtra("id"));
	}

	@Test
	public void saoHuoTabListsRunningAndComingSessions() throws Exception {
		MainActivity main = start(0);
		main.setTab(1);
		// Idling the main looper runs the work the tab switch posted before the tab's views are
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup running = (ViewGroup) main.findViewById(R.id.layout2);
		ViewGroup coming = (ViewGroup) main.findViewById(R.id.layout3);
		waitFor(() -> running.getChildCount() > 0 && coming.getChildCount() > 0);
		JSONObject first = new JSONObject(NetworkService.getInstance().GetActivityDoingNew()).getJSONArray("ResponseData")
				.getJSONObject(0);
		assertEquals(first.getString("Title"), ((TextView) running.getChildAt(0).findViewById(R.id.Title)).getText().toString());
		coming.getChildAt(0).performClick();
		// A session that has not started only shows a toast and opens nothing.
		assertEquals("活动还没开始，敬请期待", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Writes one product and its shop to the local cart for user "1" and shop "2" at price 10;
	 * with counts "2" and "1" the cart holds 3 items worth 3 × 10 = 30.
	 */
	private static ShopCarProduct addToCart(ShopcarDAO dao, SQLiteDatabase db, String listId, String num) {
		ShopCarProduct p = new ShopCarProduct();
		p.setfMemId("2");
		p.setfShopName("lily的店");
		p.setListId(listId);
		p.setId("0");
		p.setValue("");
		p.setNum(num);
		p.setPrice("10");
		p.setUrl("pics/p1.png");
		p.setfName("商品" + listId);
		p.setUserId("1");
		dao.addproduct(p, db);
		dao.addshop(p, db);
		return p;
	}

	@Test
	public void cartSelectsChangesDeletesAndChecksOut() throws Exception {
		BaseApplication.user.UId = 1;
		MainActivity main = start(0);
		// The DAO seeds the rows here and later reads back what the screen changed.
		ShopcarDAO dao = new ShopcarDAO(main);
		SQLiteDatabase db = dao.getDbHelper().getWritableDatabase();
		addToCart(dao, db, "101", "2");
		addToCart(dao, db, "102", "1");
		main.setTab(3);
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup rows = (ViewGroup) main.findViewById(R.id.content_ll_shopcar);
		waitFor(() -> rows.getChildCount() > 0);
		TextView badge = (TextView) main.findViewById(R.id.shopCarCountTip);
		// The badge is the sum of the counts: 2 + 1 = 3.
		assertEquals("3", badge.getText().toString());

		// select one shop, check out
		rows.getChildAt(0).findViewById(R.id.check_title_shopcar_cb).performClick();
		// Checking the shop's box selects both of its rows: 3 items and 3 × 10.0 = 30.0.
		assertEquals("结算(3)", ((TextView) main.findViewById(R.id.payoff_shopcar)).getText().toString());
		assertEquals("合计：￥30.0", ((TextView) main.findViewById(R.id.count_shopcar)).getText().toString());
		main.findViewById(R.id.payoff_shopcar).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ShopOrderView.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("OrderType"));
		// payMapApp, keyed by shop id, is what hands the two selected rows to the order screen.
		assertEquals(2, BaseApplication.payMapApp.get("2").size());

		// edit mode, one more of the first row, save
		main.findViewById(R.id.edit_shopcar).performClick();
		// In edit mode the first product row is child 1 of the list's second child, and its tag
		// holds the ShopCarProduct.
		View firstRow = ((ViewGroup) rows.getChildAt(1)).getChildAt(1);
		// Row order is not fixed, so the list id is read from the tag and the expected count
		// chosen by it: 101 goes from 2 to 3, and 102 from 1 to 2.
		String firstId = ((ShopCarProduct) firstRow.getTag()).getListId();
		firstRow.findViewById(R.id.shop_car_add).performClick();
		main.findViewById(R.id.edit_commit_shopcar).performClick();
		waitFor(() -> num(dao, db, firstId).equals(firstId.equals("101") ? "3" : "2"));

		// edit mode, check the first row, delete
		main.findViewById(R.id.edit_shopcar).performClick();
		View row = ((ViewGroup) rows.getChildAt(1)).getChildAt(1);
		String deleted = ((ShopCarProduct) row.getTag()).getListId();
		row.findViewById(R.id.check_item_shopcar_cb).performClick();
		main.findViewById(R.id.del_shopcar).performClick();
		// num returns "-1" once the list id is no longer stored, so this waits for the delete to
		// reach the database.
		waitFor(() -> num(dao, db, deleted).equals("-1"));
		// One of the two products is left in shop "2".
		assertEquals(1, dao.getAllPro("1", db).get("2").size());

		// select all, delete: the rows and the badge go
		main.findViewById(R.id.edit_shopcar).performClick();
		main.findViewById(R.id.check_all_shopcar).performClick();
		main.findViewById(R.id.del_shopcar).performClick();
		// The empty-cart view (shop_car_kong_buy) appearing shows that every row is gone.
		waitFor(() -> main.findViewById(R.id.shop_car_kong_buy) != null);
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void cartOnANewDeviceShowsTheServersCart() throws Exception {
		// Nothing is seeded locally here, so the badge of 3 has to come from the server's cart for
		// user 1.
		BaseApplication.user.UId = 1;
		MainActivity main = start(3);
		TextView badge = (TextView) main.findViewById(R.id.shopCarCountTip);
		waitFor(() -> badge.getText().toString().equals("3"));
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertTrue(!main.loadingDialog1.isShowing());
	}

	/**
	 * Gives a product's stored count in shop "2" of user "1"'s cart; getOrDefault covers a shop
	 * with no rows left, which yields "-1" just like a missing product.
	 */
	private static String num(ShopcarDAO dao, SQLiteDatabase db, String listId) {
		Map<String, List<ShopCarProduct>> all = dao.getAllPro("1", db);
		for (ShopCarProduct p : all.getOrDefault("2", List.of())) {
			if (p.getListId().equals(listId)) {
				return p.getNum();
			}
		}
		return "-1";
	}

	@Test
	public void mePageOpensTheUserScreensAndLogsInAndOut() throws Exception {
		MainActivity main = start(4);
		assertTrue(!main.loadingDialog1.isShowing());
		// rows and screens are parallel arrays: row i must open screens[i], so a new row needs its
		// screen at the same index.
		int[] rows = { R.id.tvSelfOrdersTip, R.id.message_replay_manager, R.id.tvguanzhu_manager, R.id.saohuo_new_manager,
				R.id.saohuo_new_manager1, R.id.tvAddressManagerTip, R.id.tvHistroyTip, R.id.tvAboutTip, R.id.tvPasswordTip };
		Class<?>[] screens = { OrderManager.class, MessageManager.class, GuanzhuManager.class, SaohuoManager.class,
				SaohuoNew.class, AddressManagerActivityForUser.class, HistroyActivity.class, AboutJwg.class, Password.class };
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		TextView login = (TextView) main.findViewById(R.id.tvLoginTip);
		// While logged out, the login row opens LoginActivity.
		login.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		BaseApplication.user.UId = 1;
		BaseApplication.user.UName = "buyer";
		((BaseApplication) main.getApplication()).replayCount = 2;
		// Switching away and back rebuilds the tab with the new user and replayCount.
		main.setTab(0);
		main.setTab(4);
		shadowOf(Looper.getMainLooper()).idle();
		// The view is looked up again because the rebuilt tab has a new TextView.
		login = (TextView) main.findViewById(R.id.tvLoginTip);
		assertEquals("buyer  退出登录", login.getText().toString());
		assertEquals("2", ((TextView) main.findViewById(R.id.replayCountTip)).getText().toString());
		// While logged in, the same row logs out in place: UId drops to 0 and the text goes back
		// to 登录.
		login.performClick();
		assertEquals(0, BaseApplication.user.UId);
		assertEquals("登录", login.getText().toString());
		waitFor(() -> true);
	}

	@Test
	public void recreatedMainShowsOneTab() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().setTab(4);
		shadowOf(Looper.getMainLooper()).idle();
		// recreate destroys and rebuilds the activity; realtabcontent must then hold exactly one
		// tab's view, not the restored one plus a new one.
		main.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((ViewGroup) main.get().findViewById(R.id.realtabcontent)).getChildCount());
		waitFor(() -> true);
	}

	@Test
	public void loginRefusesEmptyFieldsAndBadPasswordThenSetsUser() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText name = (EditText) login.findViewById(R.id.username);
		EditText pwd = (EditText) login.findViewById(R.id.password);
		View button = login.findViewById(R.id.btn_login);
		// An empty name is refused first and an empty password second, each with its own toast.
		button.performClick();
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		name.setText("buyer");
		button.performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		pwd.setText("wrong");
		button.performClick();
		// The wrong password's answer comes back asynchronously; the latest toast changing shows
		// it has arrived, and UId must still be 0.
		waitFor(() -> !"请输入密码".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, BaseApplication.user.UId);
		pwd.setText("123456");
		button.performClick();
		// A good login finishes the activity and fills the static user.
		waitFor(() -> login.isFinishing());
		assertEquals(1, BaseApplication.user.UId);
		assertEquals("buyer", BaseApplication.user.UName);
	}
}
