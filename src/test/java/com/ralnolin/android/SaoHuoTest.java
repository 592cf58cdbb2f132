/*
 * Drives the SaoHuo screens end to end against the StandInServer through NetworkService: the
 * running session (SaoHuoLive), a listing's detail (SaoHuoLiveDetail), a seller's page (BuyIndex),
 * the SaoHuo tab of MainActivity, followed sellers and chat. Static helpers open each screen the
 * way the app does and then wait for its cards to load, so every test works on rendered views
 * rather than on adapters. Logged-in state is the static BaseApplication.user, which each test
 * resets and may switch mid-test. Tests that change server data either toggle it back or restore
 * it, so later tests see the same fixtures.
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.ralnolin.android.adapter.MyListViewAdapter;
import com.ralnolin.android.baseactivities.BaseApplication;
import com.ralnolin.android.baseservice.NetworkService;
import com.ralnolin.android.baseservice.ReplayRecetService;
import com.ralnolin.android.entities.Action;
import com.ralnolin.android.entities.SaoHuoEntity;
import com.ralnolin.android.entities.ShopCarProduct;
import com.ralnolin.android.fragments.SaoHuoFragment;
import com.ralnolin.android.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubserver.StandInServer;

/** The SaoHuo tab, sessions, a listing, a seller's page, chat. */
@RunWith(AppTestRunner.class)
public class SaoHuoTest {

	/**
	 * BaseApplication.user is static and outlives each test, so every test starts as user 4 again;
	 * clearing hxOut lets chat taps go ahead unless a test sets it.
	 */
	@Before
	public void logIn() {
		login(4, "amy");
		app().hxOut = false;
	}

	/**
	 * Writes straight into the shared user; uid 0 with a null name is how the tests stand for a
	 * logged-out user.
	 */
	static void login(int uid, String name) {
		BaseApplication.user.UId = uid;
		BaseApplication.user.UName = name;
		BaseApplication.user.HeadStr = "null";
		BaseApplication.user.IsBuyer = 0;
	}

	static BaseApplication app() {
		return (BaseApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * Fails if the latest popup has already been dismissed, so it only returns the content of a
	 * popup that is on screen now.
	 */
	static View popup() {
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		return pop.getContentView();
	}

	/** The card of a listing on SaoHuoLive / BuyIndex, once its cards have loaded. */
	static View card(Activity a, int list, String title) throws InterruptedException {
		return card(a, list, R.id.ListingTitle, title);
	}

	/**
	 * Cards arrive asynchronously, so it first waits for at least one child and then matches the
	 * text of view id exactly; the first match wins, and a missing title fails with the title as
	 * the message.
	 */
	static View card(Activity a, int list, int id, String title) throws InterruptedException {
		ViewGroup cards = (ViewGroup) a.findViewById(list);
		waitFor(() -> cards.getChildCount() > 0);
		for (int i = 0; i < cards.getChildCount(); i++) {
			if (text(cards.getChildAt(i), id).equals(title)) {
				return cards.getChildAt(i);
			}
		}
		throw new AssertionError(title);
	}

	/** SaoHuoLive as SaoHuoFragment opens it: the running session's row as the "entity" extra. */
	static SaoHuoLive live(String aid) throws Exception {
		// Reads the same list of running sessions that SaoHuoFragment shows, so the extra carries
		// exactly the fields the fragment would pass.
		JSONArray rows = new JSONObject(NetworkService.getInstance().GetActivityDoingNew()).getJSONArray("ResponseData");
		// Stays null if no row has this AId, and the activity is then built with a null extra;
		// with duplicate AIds the last row wins.
		SaoHuoEntity entity = null;
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).optString("AId").equals(aid)) {
				entity = new SaoHuoEntity().Json2Self(rows.getJSONObject(i));
			}
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaoHuoLive.class).putExtra("entity", entity);
		return Robolectric.buildActivity(SaoHuoLive.class, intent).setup().get();
	}

	/**
	 * Id "0" names no listing, so no title will ever load and the wait is skipped; the caller
	 * checks that case through the toast instead.
	 */
	static SaoHuoLiveDetail detail(String id) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaoHuoLiveDetail.class).putExtra("PhoneListingId", id);
		SaoHuoLiveDetail d = Robolectric.buildActivity(SaoHuoLiveDetail.class, intent).setup().get();
		if (!id.equals("0")) {
			waitFor(() -> text(d, R.id.ListingTitle).length() > 0);
		}
		return d;
	}

	static BuyIndex buyIndex(String sellerId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuyIndex.class).putExtra("SellerId", sellerId);
		return Robolectric.buildActivity(BuyIndex.class, intent).setup().get();
	}

	/**
	 * A plain substring test on the JSON answer, keyed by the quoted SellerId, so seller "2" does
	 * not match "12".
	 */
	static boolean follows(int uid, String sellerId) {
		return NetworkService.getInstance().FocusBuyer(uid).contains("\"SellerId\":\"" + sellerId + "\"");
	}

	/**
	 * Session 401 has six listings; the countdown text is only checked for its prefix and an hours
	 * unit because it depends on the current time.
	 */
	@Test
	public void liveShowsTheSessionsListingsAndCountdown() throws Exception {
		SaoHuoLive a = live("401");
		View card = card(a, R.id.content_live, "雪花秀气垫粉底");
		assertEquals("lily", text(a, R.id.title));
		assertEquals("首尔明洞乐天免税店", text(a, R.id.WhereToBuy));
		assertEquals(6, ((ViewGroup) a.findViewById(R.id.content_live)).getChildCount());
		assertEquals("仅剩10件", text(card, R.id.Stock));
		assertEquals("￥320.00", text(card, R.id.EstimateRef));
		assertEquals(2, ((GridView) card.findViewById(R.id.FPiclist)).getAdapter().getCount());
		assertEquals(3, ((ViewGroup) card.findViewById(R.id.Reply_ll)).getChildCount());
		assertTrue(text(card, R.id.Reply_more_tv).startsWith("查看更多评论("));
		assertTrue(text(a, R.id.time), text(a, R.id.time).startsWith("剩余时间：") && text(a, R.id.time).contains("时"));
		// Tapping the title starts the detail screen, and the listing id travels as the
		// "PhoneListingId" extra.
		click(card, R.id.ListingTitle);
		assertEquals("501", next(a).getStringExtra("PhoneListingId"));
	}

	/**
	 * The detail screen shows the price without the currency sign used on the session card, and
	 * one dot per picture, two here.
	 */
	@Test
	public void detailShowsTheListingAndItsComments() throws Exception {
		SaoHuoLiveDetail d = detail("501");
		assertEquals("雪花秀气垫粉底", text(d, R.id.ListingTitle));
		assertEquals("lily", text(d, R.id.FLoginName));
		assertEquals("仅剩10件", text(d, R.id.Stock));
		assertEquals("320.00", text(d, R.id.EstimateRef));
		assertEquals(2, ((ViewGroup) d.findViewById(R.id.dot_images_saohuodetail)).getChildCount());
		ViewGroup replies = (ViewGroup) d.findViewById(R.id.Reply_ll);
		// Replies load after the listing itself, so the test waits for at least four rows before
		// joining them as "name:content|".
		waitFor(() -> replies.getChildCount() >= 4);
		String all = "";
		for (int i = 0; i < replies.getChildCount(); i++) {
			all += text(replies.getChildAt(i), R.id.FromUserLoginName) + ":" + text(replies.getChildAt(i), R.id.ReplyContent) + "|";
		}
		// A seller's answer is rendered with a reply prefix naming the buyer, which is why the
		// second expected entry carries it.
		assertTrue(all, all.contains("buyer:这个有现货吗？|") && all.contains("lily:回复 buyer： 有的，今晚就发货|"));
	}

	@Test
	public void buyIndexShowsTheSellerAndHisSessions() throws Exception {
		BuyIndex b = buyIndex("2");
		card(b, R.id.layout2, "雪花秀气垫粉底");
		assertEquals("lily", text(b, R.id.FLoginName));
		assertTrue(Integer.parseInt(text(b, R.id.FansNum)) >= 0 && Integer.parseInt(text(b, R.id.PhoneActivityNum)) >= 3);
		waitFor(() -> ((ViewGroup) b.findViewById(R.id.layout3)).getChildCount() > 0
				&& ((ViewGroup) b.findViewById(R.id.layout4)).getChildCount() > 0);
		View will = ((ViewGroup) b.findViewById(R.id.layout3)).getChildAt(0);
		View over = ((ViewGroup) b.findViewById(R.id.layout4)).getChildAt(0);
		assertEquals("济州岛新罗免税店", text(will, R.id.WhereToBuy));
		assertEquals("釜山乐天百货扫货", text(over, R.id.ActivityTitle));
		assertEquals(View.INVISIBLE, over.findViewById(R.id.tip).getVisibility());
		will.performClick();
		assertEquals("活动即将开始", ShadowToast.getTextOfLatestToast());
		over.performClick();
		assertEquals("该活动已经结束", ShadowToast.getTextOfLatestToast());
	}

	/** A comment from the three screens: the row shows at once, the server then holds the comment; a reload keeps the order. */
	@Test
	public void commentFromLiveBuyIndexAndDetail() throws Exception {
		View card = card(live("401"), R.id.content_live, "MLB棒球帽");
		comment(card, R.id.Reply, "直播里评论");
		// The new comment is inserted at the top of the card at once, in the "name  :  text" form,
		// before any reload.
		assertTrue(allText(card.findViewById(R.id.Reply_ll)).startsWith("amy  :  直播里评论|"));
		// A fresh SaoHuoLive reloads the comments from the server; equal text proves the server
		// stored the comment and returns rows in the order the card showed them.
		assertEquals(allText(card.findViewById(R.id.Reply_ll)),
				allText(card(live("401"), R.id.content_live, "MLB棒球帽").findViewById(R.id.Reply_ll)));
		// Sending a comment also starts ReplayRecetService.
		assertEquals(ReplayRecetService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		card = card(buyIndex("3"), R.id.layout2, "DHC卸妆油");
		comment(card, R.id.Reply, "买手页评论");
		// On BuyIndex the row uses a different layout, so the text is read from pl_content rather
		// than the two-field row of the detail screen.
		assertEquals("amy  :  买手页评论", text(((ViewGroup) card.findViewById(R.id.Reply_ll)).getChildAt(0), R.id.pl_content));
		SaoHuoLiveDetail d = detail("503");
		comment(v(d), R.id.Reply, "详情里评论");
		View row = ((ViewGroup) d.findViewById(R.id.Reply_ll)).getChildAt(0);
		assertEquals("amy", text(row, R.id.FromUserLoginName));
		// The detail screen shows a relative time, and a comment just sent reads as one minute
		// ago.
		assertEquals("1分钟前", text(row, R.id.ReplyDateTime));
		// Each screen's comment went to its own listing id: 502 from the session card, 512 from
		// seller 3's page, 503 from the detail.
		assertTrue(comments("502").contains("\"ReplyContent\":\"直播里评论\""));
		assertTrue(comments("512").contains("\"ReplyContent\":\"买手页评论\""));
		assertTrue(comments("503").contains("\"ReplyContent\":\"详情里评论\""));
	}

	/** The listing's first page of comments as the server holds them. */
	static String comments(String id) throws Exception {
		return new JSONObject(NetworkService.getInstance().GetReplyletterList(id, 1)).toString();
	}

	/**
	 * The toast is reset first so waitForToast cannot pass on an earlier success toast, and the
	 * popup must close after the send.
	 */
	static void comment(View card, int reply, String words) throws InterruptedException {
		ShadowToast.reset();
		click(card, reply);
		View pop = popup();
		((EditText) pop.findViewById(R.id.saohuo_replay_content)).setText(words);
		click(pop, R.id.replay_ok);
		waitForToast("评论成功");
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	/** Buying from the three screens: quantity, then the one-item selection goes to ShopOrderView. */
	@Test
	public void buyFromLiveBuyIndexAndDetail() throws Exception {
		SaoHuoLive a = live("401");
		buy(a, card(a, R.id.content_live, "雪花秀气垫粉底"), "501", "320.00", "10", "lily");
		BuyIndex b = buyIndex("3");
		buy(b, card(b, R.id.layout2, "DHC卸妆油"), "512", "110.00", "15", "tom");
		SaoHuoLiveDetail d = detail("503");
		// The detail screen has no card, so its whole content view v(d) serves as the card.
		Intent order = buy(d, v(d), "503", "1580.00", "3", "lily");
		// Opening the order screen with the returned intent checks that the payMapApp selection it
		// carries is what ShopOrderView renders.
		View shown = Robolectric.buildActivity(ShopOrderView.class, order).setup().get().getWindow().getDecorView();
		waitFor(() -> allText(shown).contains("Gentle Monster墨镜|"));
	}

	/**
	 * Depth-first join of every TextView's text, each followed by "|", so assertions can search
	 * for "text|" anywhere in a view tree.
	 */
	static String allText(View v) {
		String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += allText(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}

	static Intent buy(Activity a, View card, String id, String price, String stock, String shop) throws InterruptedException {
		click(card, R.id.buy);
		View pop = popup();
		assertEquals("库存：" + stock, text(pop, R.id.saohuo_replay_stock));
		// Two adds and one subtract must leave "2"; starting from 1 the field reads 1, 2, 3, 2,
		// which also checks that each button steps by one.
		click(pop, R.id.shop_product_num_add);
		click(pop, R.id.shop_product_num_add);
		click(pop, R.id.shop_product_num_jian);
		assertEquals("2", text(pop, R.id.shop_product_num));
		click(pop, R.id.replay_ok);
		Intent intent = next(a);
		assertEquals(ShopOrderView.class.getName(), intent.getComponent().getClassName());
		// Every buy from these screens asks ShopOrderView for order type "7".
		assertEquals("7", intent.getStringExtra("OrderType"));
		// The buy popup puts exactly one seller entry in payMapApp; a leftover entry from an
		// earlier buy would make the size larger.
		assertEquals(1, BaseApplication.payMapApp.size());
		ShopCarProduct p = BaseApplication.payMapApp.values().iterator().next().get(0);
		// One joined string compares all fields at once: listing id, item id 0, the no-category
		// value, quantity 2, price, buyer uid 4 and the shop name, so one mismatch shows the whole
		// row.
		assertEquals(id + "|0|无分类|2|" + price + "|4|" + shop, p.getListId() + "|" + p.getId() + "|" + p.getValue() + "|"
				+ p.getNum() + "|" + p.getPrice() + "|" + p.getUserId() + "|" + p.getfShopName());
		return intent;
	}

	/** Following from the session, the listing, the seller's page and the SaoHuo tab: each tap toggles the follow. */
	@Test
	public void followAndUnfollowFromEveryHeader() throws Exception {
		// The follow state is read first, and every expectation below is derived from it, so the
		// test holds whatever the server held before.
		boolean before = follows(4, "2");
		ShadowToast.reset();
		// Four taps on the same seller alternate the state, for example false, true, false, true,
		// false, so the test leaves the server as it found it.
		click(live("401"), R.id.guanzhu_ll);
		waitForToast(before ? "已取消关注" : "关注成功");
		assertEquals(!before, follows(4, "2"));
		click(detail("501"), R.id.guanzhu_ll);
		waitForToast(before ? "关注成功" : "已取消关注");
		assertEquals(before, follows(4, "2"));
		BuyIndex b = buyIndex("2");
		waitFor(() -> text(b, R.id.FLoginName).length() > 0);
		click(b, R.id.guanzhu_ll);
		waitForToast(before ? "已取消关注" : "关注成功");
		assertEquals(!before, follows(4, "2"));
		// The SaoHuo tab is reached by switching MainActivity to tab 1; idling the main looper
		// lets the fragment attach and start loading.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("INDEX", 0)).setup().get();
		main.setTab(1);
		shadowOf(Looper.getMainLooper()).idle();
		View row = card(main, R.id.layout2, R.id.FLoginName, "lily");
		click(row, R.id.guanzhu_ll);
		waitForToast(before ? "关注成功" : "已取消关注");
		assertEquals(before, follows(4, "2"));
	}

	/** The sellers I follow; a row's button unfollows and follows again, its avatar opens the seller. */
	@Test
	public void followedSellersAndTheirFollowButton() throws Exception {
		// User 3 follows exactly one seller in the fixtures, the shop of seller 2.
		login(3, "tom");
		GuanzhuManager g = Robolectric.buildActivity(GuanzhuManager.class).setup().get();
		ViewGroup rows = (ViewGroup) g.findViewById(R.id.content_ll_order1);
		waitFor(() -> rows.getChildCount() == 1);
		View row = rows.getChildAt(0);
		assertEquals("Lily韩国代购", text(row, R.id.FShopName));
		assertTrue(Integer.parseInt(text(row, R.id.FanNum)) > 0 && Integer.parseInt(text(row, R.id.PhoneListNum)) >= 8);
		View button = row.findViewById(R.id.guanzhu_cancel);
		click(row, R.id.guanzhu_cancel);
		waitForToast("已取消关注");
		// The button's background resource is the visible state: table_off after unfollowing and
		// table_on after following again, each matched by the server's follow list.
		assertEquals(R.drawable.table_off, shadowOf(button.getBackground()).getCreatedFromResId());
		assertFalse(follows(3, "2"));
		click(row, R.id.guanzhu_cancel);
		waitForToast("关注成功");
		assertEquals(R.drawable.table_on, shadowOf(button.getBackground()).getCreatedFromResId());
		assertTrue(follows(3, "2"));
		click(row, R.id.Headstr);
		assertEquals("2", next(g).getStringExtra("SellerId"));
	}

	/** The card opens the chat with the seller (or his group), and a message is sent there. */
	@Test
	public void chatWithTheSeller() throws Exception {
		// The chat intent carries the listing's name, price, id, the seller's display name and
		// chat id, and a consultation flag set to true.
		SaoHuoLive a = live("401");
		click(card(a, R.id.content_live, "MLB棒球帽"), R.id.huanxin);
		Intent intent = next(a);
		assertEquals("ralnolin_2", intent.getStringExtra("userId"));
		assertEquals("MLB棒球帽|199.00|502|lily|ralnolin_2|true", intent.getStringExtra("sale_name") + "|"
				+ intent.getStringExtra("sale_money") + "|" + intent.getStringExtra("sale_id") + "|"
				+ intent.getStringExtra("huanxinId") + "|" + intent.getStringExtra("sell_id") + "|" + intent.getBooleanExtra("zixun", false));
		// Chat login is asynchronous, so the test waits until EMChatManager reports the chat id of
		// user 4 before opening ChatActivity.
		Util.loginChat("ralnolin_4", "YOUR_CHAT_PASSWORD");
		waitFor(() -> "ralnolin_4".equals(EMChatManager.getInstance().getCurrentUser()));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		assertEquals("lily", text(chat, R.id.name));
		assertEquals("MLB棒球帽|￥199.00", text(chat, R.id.ListingTitle) + "|" + text(chat, R.id.EstimateRef));
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("有现货吗");
		click(chat, R.id.send);
		ListView list = (ListView) chat.findViewById(R.id.list);
		// Sending is asynchronous too; the list holds just the one message, and its sale_id
		// attribute ties it to listing 502.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("有现货吗", text(list.getAdapter().getView(0, null, list), R.id.tv_chatcontent));
		assertEquals(1, EMChatManager.getInstance().getConversation("ralnolin_2").getAllMessages().size());
		assertEquals("502", EMChatManager.getInstance().getConversation("ralnolin_2").getAllMessages().get(0).getStringAttribute("sale_id"));
		// another user logs in on this device: he does not see amy's conversation with the seller
		Util.loginChat("ralnolin_1", "YOUR_CHAT_PASSWORD");
		waitFor(() -> "ralnolin_1".equals(EMChatManager.getInstance().getCurrentUser()));
		// Conversations are per logged-in chat user, so the same seller id shows an empty history
		// for another user.
		assertEquals(0, EMChatManager.getInstance().getConversation("ralnolin_2").getAllMessages().size());

		// With a local group whose id is seller 3's chat id, the card opens a group chat: chatType
		// 2 and groupId instead of a direct chat.
		EMGroupManager.getInstance().createOrUpdateLocalGroup(new EMGroup("ralnolin_3"));
		BuyIndex b = buyIndex("3");
		click(card(b, R.id.layout2, "DHC卸妆油"), R.id.huanxin);
		intent = next(b);
		assertEquals(2, intent.getIntExtra("chatType", 0));
		assertEquals("ralnolin_3", intent.getStringExtra("groupId"));
	}

	/** A logged-out chat shows the reconnect prompt; reconnecting logs in again. */
	@Test
	public void reconnectToTheChatServer() throws Exception {
		// With hxOut set, tapping chat starts no activity and instead shows a prompt view added
		// through the window manager.
		app().hxOut = true;
		SaoHuoLiveDetail d = detail("501");
		click(d, R.id.huanxin);
		assertNull(next(d));
		// The prompt is not a Dialog or PopupWindow, so it is found among the window manager's
		// views by its hx_login_ok button.
		ShadowWindowManagerImpl wm = Shadow.extract(app().getSystemService(android.content.Context.WINDOW_SERVICE));
		View prompt = null;
		for (View v : wm.getViews()) {
			if (v.findViewById(R.id.hx_login_ok) != null) {
				prompt = v;
			}
		}
		assertNotNull(prompt);
		click(prompt, R.id.hx_login_ok);
		// Reconnecting clears hxOut and logs in the chat id that matches user 4.
		waitForToast("连接服务器成功");
		assertFalse(app().hxOut);
		assertEquals("ralnolin_4", EMChatManager.getInstance().getCurrentUser());
	}

	/** Sharing from the three screens: the platform list, then the stand-in's answer. */
	@Test
	public void shareFromLiveBuyIndexAndDetail() throws Exception {
		SaoHuoLive a = live("401");
		share(card(a, R.id.content_live, "雪花秀气垫粉底"), R.id.share);
		BuyIndex b = buyIndex("3");
		share(card(b, R.id.layout2, "DHC卸妆油"), R.id.share);
		share(detail("501").getWindow().getDecorView(), R.id.share);
	}

	/**
	 * Every share button opens a titled platform list; item 0 is chosen and the share service
	 * answers with a failure toast.
	 */
	static void share(View v, int id) throws InterruptedException {
		ShadowToast.reset();
		click(v, id);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("分享到", dialog.getTitle().toString());
		dialog.clickOnItem(0);
		waitForToast("分享失败");
	}

	/** The checks the screens make: logged out, an empty comment, chatting with oneself, not loaded. */
	@Test
	public void checksBeforeCommentBuyFollowAndChat() throws Exception {
		SaoHuoLive a = live("401");
		View card = card(a, R.id.content_live, "MLB棒球帽");
		BuyIndex b = buyIndex("2");
		View bcard = card(b, R.id.layout2, "MLB棒球帽");
		SaoHuoLiveDetail d = detail("502");
		View dv = v(d);
		// A whitespace-only comment is rejected on all three screens before anything is sent; each
		// popup is dismissed so the next screen's popup is the latest.
		for (View v : new View[] { card, bcard, dv }) {
			ShadowToast.reset();
			click(v, R.id.Reply);
			((EditText) popup().findViewById(R.id.saohuo_replay_content)).setText("  ");
			click(popup(), R.id.replay_ok);
			assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		}
		// As uid 2 the user is the seller of these listings, so every chat tap is refused.
		login(2, "lily");
		for (View v : new View[] { card, bcard, dv }) {
			click(v, R.id.huanxin);
			assertEquals("不能跟自己聊天", ShadowToast.getTextOfLatestToast());
		}
		// Logged out, the card screens refuse comment, buy and chat with their own messages.
		login(0, null);
		for (View v : new View[] { card, bcard }) {
			click(v, R.id.Reply);
			assertEquals("请您登录后再评论", ShadowToast.getTextOfLatestToast());
			click(v, R.id.buy);
			assertEquals("请您登录后再购买", ShadowToast.getTextOfLatestToast());
			click(v, R.id.huanxin);
			assertEquals("请您先登录再聊天", ShadowToast.getTextOfLatestToast());
		}
		// The detail screen words its logged-out comment message differently from the two card
		// screens.
		click(dv, R.id.Reply);
		assertEquals("请您先登录再评论", ShadowToast.getTextOfLatestToast());
		// The follow button lives in each screen's header, so the whole decor view is searched for
		// guanzhu_ll.
		for (View v : new View[] { a.getWindow().getDecorView(), b.getWindow().getDecorView(), dv }) {
			click(v, R.id.guanzhu_ll);
			assertEquals("请您先登录再关注", ShadowToast.getTextOfLatestToast());
		}
		// A listing id with no listing ends in a not-found toast, and the screen stays open with
		// no data.
		SaoHuoLiveDetail none = detail("0");
		waitForToast("商品不存在");
		login(4, "amy");
		// Even logged in, each action on an unloaded listing only answers that the listing is
		// still loading.
		for (int id : new int[] { R.id.share, R.id.guanzhu_ll, R.id.buy, R.id.huanxin }) {
			ShadowToast.reset();
			click(none, id);
			assertEquals("商品信息努力加载中...", ShadowToast.getTextOfLatestToast());
		}
	}

	/** A listing with no pictures: its detail shows, and chat, comment and buy open on the three screens. */
	@Test
	public void listingWithoutPictures() throws Exception {
		// StandInServer.set returns the previous value of the field, which the finally block
		// writes back so later tests see listing 502 with its pictures.
		String old = StandInServer.set("listings", "PhoneListingId", "502", "Pics", "[]");
		try {
			SaoHuoLive a = live("401");
			BuyIndex b = buyIndex("2");
			SaoHuoLiveDetail d = detail("502");
			Activity[] screens = { a, b, d };
			View[] views = { card(a, R.id.content_live, "MLB棒球帽"), card(b, R.id.layout2, "MLB棒球帽"), v(d) };
			for (int i = 0; i < screens.length; i++) {
				click(views[i], R.id.huanxin);
				// With no pictures the chat intent still carries sale_img, as an empty string
				// rather than a missing extra.
				assertEquals("", next(screens[i]).getStringExtra("sale_img"));
				for (int id : new int[] { R.id.Reply, R.id.buy }) {
					click(views[i], id);
					// Comment and buy popups still open and show the listing's title when it has
					// no picture.
					assertEquals("MLB棒球帽", text(popup(), R.id.saohuo_replay_name));
					shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
				}
			}
		} finally {
			StandInServer.set("listings", "PhoneListingId", "502", "Pics", old);
		}
	}

	/** The user pulls the SaoHuo tab, follows a seller and leaves the app before the replies come. */
	@Test
	public void leaveTheSaoHuoTabBeforeItsReplies() throws Exception {
		// The initial state is read so the final assertion and the restoring call can be written
		// for either state.
		boolean before = follows(4, "2");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("INDEX", 1)).setup();
		View row = card(main.get(), R.id.layout2, R.id.FLoginName, "lily");
		List<Runnable> replies = new ArrayList<Runnable>();
		// From here on, tasks started by SaoHuoFragment are held in replies instead of running, so
		// their answers arrive only after the activity is gone.
		ShadowPausedAsyncTask.overrideExecutor(Ui.holdFrom(SaoHuoFragment.class, replies));
		pullDown(main.get());
		click(row, R.id.guanzhu_ll);
		// The activity is fully torn down while the pull-down refresh and the follow request are
		// still held.
		main.pause().stop().destroy();
		Ui.countTasks();
		// Running the held tasks after destroy checks that late answers do not touch the destroyed
		// screen; the test fails if any of them throws.
		for (Runnable reply : replies) {
			reply.run();
		}
		waitFor(() -> true);
		// Three tasks were held in all across the refresh and the follow tap.
		assertEquals(3, replies.size());
		assertEquals(!before, follows(4, "2"));
		// The follow did reach the server; this extra call toggles it back to the state the test
		// started from.
		NetworkService.getInstance().DoFance(4, "2");
	}

	/** The coming shows from the server in MyListViewAdapter's rows. */
	@Test
	public void comingLiveShowsInMyListViewAdapter() throws Exception {
		// The coming sessions come from the server, so the test depends on the fixtures having at
		// least one.
		JSONArray rows = new JSONObject(NetworkService.getInstance().GetActivityWillDoing()).getJSONArray("ResponseData");
		assertTrue(rows.length() > 0);
		ArrayList<Action> actions = new ArrayList<Action>();
		for (int i = 0; i < rows.length(); i++) {
			Action action = new Action();
			// Only the fields the adapter row shows are copied into each Action.
			action.HeadStr = rows.getJSONObject(i).optString("HeadStr");
			action.FLoginName = rows.getJSONObject(i).optString("FLoginName");
			action.WhereToBuy = rows.getJSONObject(i).optString("WhereToBuy");
			actions.add(action);
		}
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		list.setAdapter(new MyListViewAdapter(RuntimeEnvironment.getApplication(), actions));
		// One row per action; row 0 shows the seller's name and the WhereToBuy text in its time
		// field.
		assertEquals(rows.length(), list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(actions.get(0).FLoginName, text(row, R.id.tvSellerName));
		assertEquals(actions.get(0).WhereToBuy, text(row, R.id.tvLiveTime));
	}
}
