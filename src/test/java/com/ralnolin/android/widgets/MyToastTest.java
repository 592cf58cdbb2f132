/*
 * Drives MyToast's two showToast overloads under AppTestRunner and reads each result back through
 * Robolectric's ShadowToast, which keeps the latest toast and a count of those shown.
 */
package com.ralnolin.android.widgets;

import static org.junit.Assert.assertEquals;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnolin.android.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** MyToast shows its two layouts as long, centred toasts, the first with the given text. */
@RunWith(AppTestRunner.class)
public class MyToastTest {

	/**
	 * Checks the latest toast's length and gravity, then reads the first child of its view, which
	 * must be a TextView inside a ViewGroup.
	 */
	private static String shownText() {
		Toast t = ShadowToast.getLatestToast();
		assertEquals(Toast.LENGTH_LONG, t.getDuration());
		assertEquals(Gravity.CENTER, t.getGravity());
		return ((TextView) ((ViewGroup) t.getView()).getChildAt(0)).getText().toString();
	}

	@Test
	public void showsMyToastThenMyToast1() {
		MyToast.showToast(RuntimeEnvironment.getApplication(), 1, "已收藏");
		assertEquals("已收藏", shownText());
		MyToast.showToast(RuntimeEnvironment.getApplication());
		assertEquals("网络连接失败，请检查网络", shownText());
		assertEquals(2, ShadowToast.shownToastCount());
	}
}
