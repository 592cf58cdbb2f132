/*
 * Tests MessageManager's two tabs, replies to me and my replies, and the ReplayRecetService that
 * counts new replies. A logged-in user is set before each test; rows are found by their reply text
 * through row(), which polls because the lists load asynchronously. Clicking a row opens a popup
 * from which the user can open the listing or answer, and the answer is checked against what
 * NetworkService returns afterwards. One test holds the screen's requests and runs them out of
 * order to show that a late answer for the tab the user left does not replace the current tab.
 */
package com.ralnolin.android;

import static com.ralnolin.android.Ui.click;
import static com.ralnolin.android.Ui.next;
import static com.ralnolin.android.Ui.text;
import static com.ralnolin.android.Ui.waitFor;
import static com.ralnolin.android.Ui.waitForToast;
import static com.ralnolin.android.SaoHuoTest.app;
import static com.ralnolin.android.SaoHuoTest.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralnolin.android.baseactivities.BaseApplication;
import com.ralnolin.android.baseservice.NetworkService;
import com.ralnolin.android.baseservice.ReplayRecetService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Messages and ReplayRecetService: replies to me and mine, answering one, counting new ones. */
@RunWith(AppTestRunner.class)
public class MessageTest {

	/**
	 * Every screen here needs a logged-in user with a head picture path, so this runs before each
	 * test.
	 */
	@Before
	public void logIn() {
		SaoHuoTest.login(1, "buyer");
		BaseApplication.user.HeadStr = "pics/head1.png";
	}

	/** The row of the shown tab whose main text is the given one. */
	static View row(MessageManager m, String content) throws InterruptedException {
		ViewGroup rows = (ViewGroup) m.findViewById(R.id.content_ll_order1);
		// A one-element array lets the lambda hand the match out, since a lambda cannot assign a
		// local variable.
		View[] found = new View[1];
		waitFor(() -> {
			// Every poll rescans all rows; if several match, the last one is kept.
			for (int i = 0; i < rows.getChildCount(); i++) {
				if (text(rows.getChildAt(i), R.id.replaycontent).equals(content)) {
					found[0] = rows.getChildAt(i);
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	@Test
	public void repliesToMeAndMyReplies() throws Exception {
		// A nonzero count shows that opening the screen resets replayCount to 0 and starts
		// ReplayRecetService.
		app().replayCount = 3;
		MessageManager m = Robolectric.buildActivity(MessageManager.class).setup().get();
		View row = row(m, "有的，今晚就发货");
		assertEquals("lily|buyer|这个有现货吗？", text(row, R.id.sell_name) + "|" + text(row, R.id.user_name) + "|" + text(row, R.id.user_replay));
		assertEquals(0, app().replayCount);
		assertEquals(ReplayRecetService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		click(m, R.id.tab_order2);
		row = row(m, "帽子是正品吗？");
		assertEquals("buyer|lily|MLB棒球帽", text(row, R.id.sell_name) + "|" + text(row, R.id.user_name) + "|" + text(row, R.id.user_replay));
	}

	/** Tab 1's first page, answered only after 我的回复 was chosen, leaves tab 2's rows and menus alone. */
	@Test
	public void lateAnswerOfTheTabLeft() throws Exception {
		// the screen's requests wait here and are answered below, tab 2's first
		List<Runnable> held = new ArrayList<Runnable>();
		// Ui.holdFrom puts the AsyncTasks started from MessageManager into held instead of running
		// them, so the test sets their order.
		ShadowPausedAsyncTask.overrideExecutor(Ui.holdFrom(MessageManager.class, held));
		MessageManager m = Robolectric.buildActivity(MessageManager.class).setup().get();
		m.findViewById(R.id.tab_order2).performClick();
		Ui.countTasks();
		// held[1] is tab 2's first page and runs before tab 1's held[0], so tab 1's answer arrives
		// after the switch.
		held.get(1).run();
		row(m, "帽子是正品吗？");
		held.get(0).run();
		waitFor(() -> true);
		// The row must still behave as a tab-2 row: its popup hides back_replay.
		row(m, "帽子是正品吗？").performClick();
		assertEquals(View.GONE, popup().findViewById(R.id.back_replay).getVisibility());
	}

	@Test
	public void answerAReplyOrOpenItsListing() throws Exception {
		MessageManager m = Robolectric.buildActivity(MessageManager.class).setup().get();
		View row = row(m, "有的，今晚就发货");
		row.performClick();
		// pro_select opens the listing and passes its PhoneListingId.
		click(popup(), R.id.pro_select);
		assertEquals("501", next(m).getStringExtra("PhoneListingId"));
		row.performClick();
		// back_replay opens the answer popup, titled with the listing's name.
		click(popup(), R.id.back_replay);
		View pop = popup();
		assertEquals("雪花秀气垫粉底", text(pop, R.id.saohuo_replay_name));
		// An empty answer is refused with a toast and the popup stays open.
		click(pop, R.id.replay_ok);
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		((EditText) pop.findViewById(R.id.saohuo_replay_content)).setText("好的，谢谢");
		click(pop, R.id.replay_ok);
		// Sending closes the popup right away; the success toast follows once the server answers.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		waitForToast("评论成功");
		// The stored reply is read back through NetworkService to check that it pairs the original
		// message with the new text.
		String mine = new JSONObject(NetworkService.getInstance().GetIReplyOtherLetterListing(1, 1)).toString();
		assertTrue(mine, mine.contains("\"ToOtherContent\":\"有的，今晚就发货\"") && mine.contains("\"MyContent\":\"好的，谢谢\""));
		click(m, R.id.tab_order2);
		row(m, "好的，谢谢").performClick();
		// A row in my own replies cannot be answered, so back_replay is hidden.
		assertEquals(View.GONE, popup().findViewById(R.id.back_replay).getVisibility());
	}

	@Test
	public void serviceCountsNewRepliesToTheUser() throws Exception {
		// startCommand takes flags 0 and start id 1.
		ServiceController<ReplayRecetService> service = Robolectric.buildService(ReplayRecetService.class).create().startCommand(0, 1);
		app().replayCount = 0;
		// replayCount is zeroed and time passes before the letter is posted, so a count of 1 can
		// only come from this letter.
		Thread.sleep(1500);
		NetworkService.getInstance().PostSendLetter("502", 2, "保证正品", "1", "705");
		try {
			waitFor(() -> app().replayCount == 1);
		} finally {
			// destroy runs in finally so the service stops even if the wait times out, and cannot
			// change replayCount during later tests.
			service.destroy();
		}
	}
}
