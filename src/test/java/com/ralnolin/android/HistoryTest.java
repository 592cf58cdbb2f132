/*
 * Drives the ended-group-buy list and detail screens under Robolectric and checks what they draw
 * from the server's answers. The list test first clears the static BaseApplication.data so the
 * rows come from the server, then fills it with one entry to show the list draws that instead. The
 * detail tests open HistroyDetail with a ralnolinId extra and wait for the title before checking
 * prices, picture dots, sharing and the shop link. Every change to shared static state is undone
 * in a finally block.
 */
package com.ralnolin.android;

import static com.ralnolin.android.Ui.click;
import static com.ralnolin.android.Ui.next;
import static com.ralnolin.android.Ui.text;
import static com.ralnolin.android.Ui.v;
import static com.ralnolin.android.Ui.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.ralnolin.android.baseactivities.BaseApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StandInServer;

/** Ended group-buys and one of them, shared. */
@RunWith(AppTestRunner.class)
public class HistoryTest {

	@Test
	public void endedGroupBuysFromTheServerOrTheCache() throws Exception {
		// Null makes the list load from the server; a value left by another test would give the
		// cached rows instead.
		BaseApplication.data = null;
		HistroyActivity h = Robolectric.buildActivity(HistroyActivity.class).setup().get();
		ViewGroup rows = (ViewGroup) h.findViewById(R.id.histroy_content_ll);
		// Rows arrive asynchronously, so the test polls until all three exist rather than
		// asserting right after setup.
		waitFor(() -> rows.getChildCount() == 3);
		View row = rows.getChildAt(0);
		// The four texts are joined with "|" so that a single failure message shows all of them
		// together.
		assertEquals("69|原价:89|下单人数:56人|本活动结束于:2024-05-01 20:00", text(row, R.id.text4) + "|" + text(row, R.id.text22)
				+ "|" + text(row, R.id.text2) + "|" + text(row, R.id.jwg_time2));
		row.performClick();
		assertEquals(301, next(h).getIntExtra("ralnolinId", -1));
		// One cached entry must give exactly one row, whose price text is that entry's PayPrice.
		BaseApplication.data = new JSONArray().put(new JSONObject().put("ralnolinId", 302).put("PayPrice", "55"));
		try {
			ViewGroup cached = (ViewGroup) Robolectric.buildActivity(HistroyActivity.class).setup().get().findViewById(R.id.histroy_content_ll);
			assertEquals(1, cached.getChildCount());
			assertEquals("55", text(cached.getChildAt(0), R.id.text4));
		} finally {
			// BaseApplication.data is static, so it is cleared even when an assertion fails, or it
			// would leak into later tests.
			BaseApplication.data = null;
		}
	}

	@Test
	public void endedGroupBuyDetailSharedAndItsPage() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HistroyDetail.class).putExtra("ralnolinId", 301);
		HistroyDetail d = Robolectric.buildActivity(HistroyDetail.class, intent).setup().get();
		waitFor(() -> text(d, R.id.title_main).equals("韩国进口蜂蜜柚子茶"));
		assertEquals("89|128|59|56人|10/人|￥5", text(d, R.id.tonight) + "|" + text(d, R.id.oriprice) + "|" + text(d, R.id.minprice)
				+ "|" + text(d, R.id.num) + "|" + text(d, R.id.rule_p) + "|" + text(d, R.id.rule_m));
		// Compare the picture-less record in the last test: zero dots there, so the dot count
		// follows the record's pictures.
		assertEquals(2, ((ViewGroup) d.findViewById(R.id.dot_images)).getChildCount());
		SaoHuoTest.share(v(d), R.id.share_h);
		click(d, R.id.img_url_shopdetail);
		assertEquals("104", next(d).getStringExtra("id"));
	}

	@Test
	public void endedGroupBuyWithoutPicturesShowsAndShares() throws Exception {
		// Empties the Pics of record 303; the value set returns is written back in finally so that
		// other tests still see the pictures.
		String old = StandInServer.set("groupbuys", "ralnolinId", 303, "Pics", "[]");
		try {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), HistroyDetail.class).putExtra("ralnolinId", 303);
			HistroyDetail d = Robolectric.buildActivity(HistroyDetail.class, intent).setup().get();
			waitFor(() -> text(d, R.id.title_main).equals("韩国羊毛围巾"));
			// Without pictures no dots are drawn, and sharing must still work.
			assertEquals(0, ((ViewGroup) d.findViewById(R.id.dot_images)).getChildCount());
			SaoHuoTest.share(v(d), R.id.share_h);
		} finally {
			StandInServer.set("groupbuys", "ralnolinId", 303, "Pics", old);
		}
	}
}
