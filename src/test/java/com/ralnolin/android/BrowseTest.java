/*
 * Exercises the browsing screens under Robolectric: the home banner, the category tree, category
 * product lists, daily deals and their detail page, and search with its history. The @Before sets
 * a logged-in user in BaseApplication's static fields and clears payMapApp, because those statics
 * outlive each test. Helpers start activities with string extras, find texts in view trees and
 * read product names from result grids. withProducts and scrollWithServerDown change the shared
 * server for one test and put it back afterwards, so later tests see the usual data.
 */
package com.ralnolin.android;

import static com.ralnolin.android.Ui.click;
import static com.ralnolin.android.Ui.next;
import static com.ralnolin.android.Ui.pullDown;
import static com.ralnolin.android.Ui.text;
import static com.ralnolin.android.Ui.v;
import static com.ralnolin.android.Ui.waitFor;
import static com.ralnolin.android.Ui.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnolin.android.DAO.ShopcarDAO;
import com.ralnolin.android.baseactivities.BaseApplication;
import com.ralnolin.android.entities.ShopCarProduct;
import com.ralnolin.android.myloading.LoadingDialog1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

/** The home tab, the category tree, a category's products, daily deals and search. */
@RunWith(AppTestRunner.class)
public class BrowseTest {

	@Before
	public void logIn() {
		// UId 1 counts as logged in; loggedOutLikeOrBuyOpensTheLoginScreen sets 0 for the
		// logged-out case, and the next @Before sets it back.
		BaseApplication.user.UId = 1;
		BaseApplication.user.UName = "buyer";
		BaseApplication.payMapApp = null;
	}

	static <T extends Activity> T start(Class<T> c, String... extras) throws InterruptedException {
		Intent intent = Ui.intent(c);
		// extras are read as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
		// on the last key.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Ui.start(c, intent);
	}

	/** The TextView showing exactly this text, anywhere under root. */
	static TextView find(Object root, String s) {
		// Depth first: the first match in child order wins, the whole text must equal s, and null
		// means no TextView under root holds it.
		View r = v(root);
		if (r instanceof TextView && ((TextView) r).getText().toString().equals(s)) {
			return (TextView) r;
		}
		if (r instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) r).getChildCount(); i++) {
				TextView t = find(((ViewGroup) r).getChildAt(i), s);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** The product names a grid of item_product_shop1 cells shows, in order. */
	static List<String> names(Activity a) {
		ViewGroup grid = (ViewGroup) a.findViewById(R.id.result_search_ll);
		// One name per child cell, so the list's size is the number of products shown.
		String[] s = new String[grid.getChildCount()];
		for (int i = 0; i < s.length; i++) {
			s[i] = text(grid.getChildAt(i), R.id.pname);
		}
		return Arrays.asList(s);
	}

	/** A scroll whose page request finds the stand-in server down; the view is scrolled back after. */
	static void scrollWithServerDown(View scroll) throws Throwable {
		// Scrolling to 300 asks for the next page while the server is stopped; waitFor(() -> true)
		// keeps it stopped until that request has finished failing, and only then is the server
		// restarted.
		AppTestRunner.withServerDown(() -> {
			scroll.scrollTo(0, 300);
			waitFor(() -> true);
		});
		// Scrolling back to the top makes the caller's next scrollTo(0, 300) a real position
		// change again, since scrollTo does nothing when the position is unchanged.
		scroll.scrollTo(0, 0);
	}

	/** Runs test with field of these products set to json, then puts their old values back. */
	static void withProducts(String field, String json, ThrowingRunnable test, String... ids) throws Throwable {
		// old holds each product's previous value; where set returns null, that product is left
		// out of the restore.
		String[] old = new String[ids.length];
		try {
			for (int i = 0; i < ids.length; i++) {
				old[i] = StandInServer.set("products", "Id", ids[i], field, json);
			}
			test.run();
		} finally {
			// Restored in finally, so a failing test still leaves the shared products as they
			// were.
			for (int i = 0; i < ids.length; i++) {
				if (old[i] != null) {
					StandInServer.set("products", "Id", ids[i], field, old[i]);
				}
			}
		}
	}

	@Test
	public void homeBannerKeepsOnlyThePagesBesideTheShownOne() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager banner = (ViewPager) main.findViewById(R.id.vp);
		// The banner is ready once its adapter reports three pages.
		waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 3);
		// Jumping to pages 1, 2 and then back to 0 without smooth scrolling: next to page 0 only
		// page 1 is kept, so exactly two children must remain.
		for (int i : new int[] { 1, 2, 0 }) {
			banner.setCurrentItem(i, false);
		}
		assertEquals(2, banner.getChildCount());
	}

	@Test
	public void leavingTheHomeBeforeItsAnswersArriveIsQuiet() throws Exception {
		// the home's requests are held until the user has left it
		List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		// The whole lifecycle, up to destroy, runs while every request is still queued, so the
		// answers reach a destroyed activity; the test passes as long as handling them throws
		// nothing.
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		held.forEach(Runnable::run);
		waitFor(() -> true);
	}

	@Test
	public void categoryTreeShowsTheChosenGroupAndOpensACategoryOrASearch() throws Exception {
		SaleTpyeShop a = start(SaleTpyeShop.class);
		ViewGroup nav = (ViewGroup) a.findViewById(R.id.navigation_type_ll);
		ViewGroup grid = (ViewGroup) a.findViewById(R.id.content_type_gv);
		// Three top groups, plus the two sub-categories of the first group, make up the loaded
		// state.
		waitFor(() -> nav.getChildCount() == 3 && grid.getChildCount() == 2);
		assertEquals("女装", text(grid.getChildAt(0), R.id.type_content_tv));
		((View) find(nav, "美妆个护").getParent()).performClick();
		waitFor(() -> grid.getChildCount() == 2 && text(grid.getChildAt(0), R.id.type_content_tv).equals("护肤"));
		grid.getChildAt(1).performClick();
		Intent i = next(a);
		assertEquals(TypeItemSearch.class.getName(), i.getComponent().getClassName());
		assertEquals("彩妆", i.getStringExtra("xFName"));
		assertEquals("22", i.getStringExtra("Id"));
		((EditText) a.findViewById(R.id.type_search_et)).setText("面膜");
		click(a, R.id.type_search_tv);
		i = next(a);
		assertEquals(SearchList.class.getName(), i.getComponent().getClassName());
		assertEquals("面膜", i.getStringExtra("search_c"));
	}

	@Test
	public void blankSearchTextOnTheCategoryPageIsRefused() throws Exception {
		SaleTpyeShop a = start(SaleTpyeShop.class);
		click(a, R.id.type_search_tv);
		waitForToast("请输入搜索关键字");
		ShadowToast.reset();
		((EditText) a.findViewById(R.id.type_search_et)).setText("  ");
		// A blank text sent with the Enter key must be refused too, and neither attempt may have
		// started an activity.
		a.findViewById(R.id.type_search_et).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitForToast("请输入搜索关键字");
		assertEquals(null, next(a));
	}

	@Test
	public void categoryProductsSortByPriceBothWaysAndOpenADetail() throws Exception {
		TypeItemSearch a = start(TypeItemSearch.class, "xFName", "美妆个护", "Id", "2");
		assertEquals("美妆个护", text(a, R.id.title_type_item));
		waitFor(() -> names(a).size() == 4);
		// The price sort toggles: the first click puts the dearest product first, and the second
		// puts the cheapest first, as the asserted orders show.
		click(a, R.id.select_money_item);
		waitFor(() -> names(a).get(0).equals("雪花秀滋阴套装"));
		assertEquals("￥1280.00", text(((ViewGroup) a.findViewById(R.id.result_search_ll)).getChildAt(0), R.id.pmoneyjwj));
		click(a, R.id.select_money_item);
		waitFor(() -> names(a).equals(Arrays.asList("KATE三色眉粉", "后拱辰享气垫", "资生堂红腰子精华", "雪花秀滋阴套装")));
		((ViewGroup) a.findViewById(R.id.result_search_ll)).getChildAt(1).performClick();
		Intent i = next(a);
		assertEquals(ShopDetail.class.getName(), i.getComponent().getClassName());
		assertEquals("103", i.getStringExtra("id"));
	}

	@Test
	public void aSortThenAScrollBeforeItsAnswerShowsOnlyTheNewOrder() throws Exception {
		TypeItemSearch a = start(TypeItemSearch.class, "xFName", "美妆个护", "Id", "2");
		waitFor(() -> names(a).size() == 4);
		a.findViewById(R.id.select_money_item).performClick();
		// The scroll comes before the sorted page has arrived; the list must end in the sorted
		// order only, with no rows from the old order's next page mixed in.
		a.findViewById(R.id.refreshScrollview_search).scrollTo(0, 300);
		waitFor(() -> names(a).equals(Arrays.asList("雪花秀滋阴套装", "资生堂红腰子精华", "后拱辰享气垫", "KATE三色眉粉")));
	}

	@Test
	public void aFailedCategoryPageIsAskedForAgainOnTheNextScroll() throws Throwable {
		// With three products' LmId changed, this category lists six items on its first page and a
		// seventh after the next scroll.
		withProducts("LmId", "\"21\"", () -> {
			TypeItemSearch a = start(TypeItemSearch.class, "xFName", "美妆个护", "Id", "2");
			waitFor(() -> names(a).size() == 6);
			// That next page fails while the server is down, so the later scroll must ask for the
			// same page again and add the seventh item.
			scrollWithServerDown(a.findViewById(R.id.refreshScrollview_search));
			a.findViewById(R.id.refreshScrollview_search).scrollTo(0, 300);
			waitFor(() -> names(a).size() == 7);
		}, "101", "104", "107");
	}

	@Test
	public void dailyDealsLoadPageOneThenTheNextOnAScrollAndOpenADeal() throws Exception {
		ForeignGoodBuy a = start(ForeignGoodBuy.class);
		ViewGroup rows = (ViewGroup) a.findViewById(R.id.content_fg_buy);
		waitFor(() -> rows.getChildCount() == 6);
		View first = rows.getChildAt(0);
		assertEquals("Coach托特包 限时折扣", text(first, R.id.pname_good_buy));
		// The row's fields are joined with spaces, so one assertion shows them all when any of
		// them differs.
		assertEquals("￥1299.00 5.3折 $159.00 $298.00 $0 macys.com", String.join(" ", text(first, R.id.pmoneyjwj_good_buy),
				text(first, R.id.pmoneylit_good_buy), text(first, R.id.pmoneyjwj1_good_buy), text(first, R.id.pmoneyjwj11_good_buy),
				text(first, R.id.express1_good_buy), text(first, R.id.sours_good_buy)));
		a.findViewById(R.id.refreshScrollview_shop).scrollTo(0, 300);
		waitFor(() -> rows.getChildCount() == 7);
		rows.getChildAt(6).performClick();
		Intent i = next(a);
		assertEquals(GoodBuyDetail.class.getName(), i.getComponent().getClassName());
		assertEquals("207", i.getStringExtra("Id"));
		click(first, R.id.link_good_buy);
		// The link is opened through a chooser, whose wrapped EXTRA_INTENT carries the deal's URL.
		assertEquals("http://deal.shop.example/201", ((Intent) next(a).getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
	}

	@Test
	public void aFailedDealsPageIsAskedForAgainOnTheNextScroll() throws Throwable {
		ForeignGoodBuy a = start(ForeignGoodBuy.class);
		ViewGroup rows = (ViewGroup) a.findViewById(R.id.content_fg_buy);
		waitFor(() -> rows.getChildCount() == 6);
		scrollWithServerDown(a.findViewById(R.id.refreshScrollview_shop));
		a.findViewById(R.id.refreshScrollview_shop).scrollTo(0, 300);
		waitFor(() -> rows.getChildCount() == 7);
	}

	static GoodBuyDetail deal(String id) throws InterruptedException {
		GoodBuyDetail a = start(GoodBuyDetail.class, "Id", id);
		// No name ever appears for id 999, so the wait is skipped and the caller checks the toast
		// instead.
		if (!id.equals("999")) {
			waitFor(() -> text(a, R.id.name_goodby_detail).length() > 0);
		}
		return a;
	}

	@Test
	public void dealDetailShowsTheDealOrTheServersMessage() throws Exception {
		GoodBuyDetail a = deal("202");
		assertEquals("Kiehl's高保湿面霜125ml ￥299.00 $39.99 $52.00 $5 大瓶装更划算。 0", String.join(" ",
				text(a, R.id.name_goodby_detail), text(a, R.id.getPrice_goodby_detail), text(a, R.id.offPrice_goodby_detail),
				text(a, R.id.originalPrice_goodby_detail), text(a, R.id.feight_goodby_detail), text(a, R.id.content_goodbuy_tv),
				text(a, R.id.zan_goodby_detail)));
		ViewGroup dots = (ViewGroup) a.findViewById(R.id.dot_images_goodby_detail);
		// One picture gives one dot, and a pull-down refresh must not add a second set of dots.
		assertEquals(1, dots.getChildCount());
		pullDown(a);
		assertEquals(1, dots.getChildCount());
		deal("999");
		waitForToast("商品不存在");
	}

	@Test
	public void likeADealOnceWhenLoggedIn() throws Exception {
		GoodBuyDetail a = deal("203");
		click(a, R.id.zan_goodby_detail);
		waitFor(() -> text(a, R.id.zan_goodby_detail).equals("1"));
		// A second like is refused on the device with a toast, and the count stays at 1.
		click(a, R.id.zan_goodby_detail);
		waitForToast("您已经赞过了");
		assertEquals("1", text(a, R.id.zan_goodby_detail));
	}

	@Test
	public void buyADealWithQuantityAndRemarkGoesToTheOrderPage() throws Exception {
		GoodBuyDetail a = deal("204");
		// Minus at 1 stays at 1; after that, plus twice and minus once leave 2, the Num checked
		// below.
		click(a, R.id.jian_goodby_detail);
		assertEquals("1", text(a, R.id.num_goodby_detail));
		click(a, R.id.jia_goodby_detail);
		click(a, R.id.jia_goodby_detail);
		click(a, R.id.jian_goodby_detail);
		click(a, R.id.buy_goodbuy_tv);
		Intent i = next(a);
		assertEquals(ShopOrderView.class.getName(), i.getComponent().getClassName());
		assertEquals("6", i.getStringExtra("OrderType"));
		// The deal becomes one cart row in BaseApplication.payMapApp under key "3", carrying its
		// quantity and the default remark text, since no remark was entered.
		ShopCarProduct p = BaseApplication.payMapApp.get("3").get(0);
		assertEquals("204 0 Bose降噪耳机 Tom日本扫货 1899.00 2 无备注信息", String.join(" ", p.getListId(), p.getId(), p.getfName(),
				p.getfShopName(), p.getPrice(), p.getNum(), p.getValue()));
	}

	@Test
	public void loggedOutLikeOrBuyOpensTheLoginScreen() throws Exception {
		// UId 0 counts as logged out: both like and buy open the login screen, the count stays 0
		// and payMapApp stays null.
		BaseApplication.user.UId = 0;
		GoodBuyDetail a = deal("205");
		click(a, R.id.zan_goodby_detail);
		assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
		click(a, R.id.buy_goodbuy_tv);
		assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
		assertEquals("0", text(a, R.id.zan_goodby_detail));
		assertEquals(null, BaseApplication.payMapApp);
	}

	static ShopcarDAO dao() {
		return new ShopcarDAO(RuntimeEnvironment.getApplication());
	}

	@Test
	public void searchFromTheCategoryPageSortsByPricePagesAndIsKeptInHistory() throws Exception {
		SearchList a = start(SearchList.class, "search_c", "韩国");
		waitFor(() -> names(a).size() == 2);
		// a pull asks for page 2 of the same search (empty here), with its loading dialog
		pullDown(a);
		// The dialog was shown for the pull and was closed again once the empty page had answered,
		// leaving the two results in place.
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog1);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, names(a).size());
		assertEquals("韩国", text(a, R.id.content_search_et));
		// The history panel stays hidden while results are shown.
		assertEquals(View.GONE, a.findViewById(R.id.search_list_ll).getVisibility());
		click(a, R.id.select_money_item);
		waitFor(() -> names(a).equals(Arrays.asList("韩国羊毛双面大衣", "韩国厚底运动鞋")));
		click(a, R.id.select_money_item);
		waitFor(() -> names(a).equals(Arrays.asList("韩国厚底运动鞋", "韩国羊毛双面大衣")));
		((ViewGroup) a.findViewById(R.id.result_search_ll)).getChildAt(0).performClick();
		assertEquals("107", next(a).getStringExtra("id"));
		// Running the search saved its keyword once in the device's history table.
		SQLiteDatabase db = dao().getDbHelper().getWritableDatabase();
		assertEquals(Arrays.asList("韩国"), dao().getAllSearch(db));
	}

	@Test
	public void aFailedSearchPageIsAskedForAgainOnTheNextScroll() throws Throwable {
		withProducts("BrandName", "\"韩国\"", () -> {
			SearchList a = start(SearchList.class, "search_c", "韩国");
			waitFor(() -> names(a).size() == 6);
			scrollWithServerDown(a.findViewById(R.id.refreshScrollview_search));
			a.findViewById(R.id.refreshScrollview_search).scrollTo(0, 300);
			waitFor(() -> names(a).size() == 7);
		}, "102", "103", "104", "105", "106");
	}

	@Test
	public void searchAndSortWithABlankKeywordAreRefused() throws Exception {
		// With "-1" as search_c the screen has no keyword: every search and sort button answers
		// with the same toast, and nothing is listed.
		SearchList a = start(SearchList.class, "search_c", "-1");
		for (int id : new int[] { R.id.search_search_ll, R.id.select_moren_item, R.id.select_xiaoliang_item, R.id.select_money_item }) {
			// Toasts are reset each round, so each button's toast is checked on its own.
			ShadowToast.reset();
			click(a, id);
			waitForToast("请输入查询关键字！");
		}
		assertEquals(0, ((ViewGroup) a.findViewById(R.id.result_search_ll)).getChildCount());
	}

	@Test
	public void aHistoryEntrySearchesAgainAndClearingEmptiesTheHistory() throws Exception {
		SQLiteDatabase db = dao().getDbHelper().getWritableDatabase();
		// History is seeded through the DAO before the screen starts, so the list shows exactly
		// this one entry.
		dao().addSearch("日本", db);
		db.close();
		SearchList a = start(SearchList.class, "search_c", "韩国");
		ListView history = (ListView) a.findViewById(R.id.search_histroy);
		waitFor(() -> names(a).size() == 2);
		assertEquals(1, history.getAdapter().getCount());
		// the rows already shown are used again for the new results, each with its own product
		history.getAdapter().getView(0, null, history).performClick();
		waitFor(() -> names(a).equals(Arrays.asList("日本白色恋人饼干", "日本网红薯片")));
		assertEquals("日本", text(a, R.id.content_search_et));
		// Clearing empties both the adapter and the history table.
		click(a, R.id.search_del_all);
		assertEquals(0, history.getAdapter().getCount());
		assertTrue(dao().getAllSearch(dao().getDbHelper().getWritableDatabase()).isEmpty());
	}
}
