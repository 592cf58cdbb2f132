/*
 * Robolectric tests of the account screens: the about text from the server, sending an SMS code
 * and using it to set a new password, and the message shown for each invalid input or failed
 * request. The send button's countdown is checked by advancing the main looper's clock.
 */
package com.ralnolin.android;

import static com.ralnolin.android.Ui.intent;
import static com.ralnolin.android.Ui.start;
import static com.ralnolin.android.Ui.stored;
import static com.ralnolin.android.Ui.text;
import static com.ralnolin.android.Ui.type;
import static com.ralnolin.android.Ui.waitFor;
import static com.ralnolin.android.OrderTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.ralnolin.android.baseservice.NetworkService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** The about text, the SMS code for a new password and Password2 that sets it. */
@RunWith(AppTestRunner.class)
public class AccountTest {

	/**
	 * A registered phone number, used for the flows that succeed.
	 */
	private static final String AMY_PHONE = "13800000004";

	/** The server's about text. */
	@Test
	public void aboutText() throws Exception {
		AboutJwg a = start(AboutJwg.class, intent(AboutJwg.class));
		// Waits because the text arrives asynchronously; only its start and end are checked.
		waitFor(() -> text(a, R.id.about_jwg_tv).startsWith("本应用是一个海外代购购物平台"));
		assertTrue(text(a, R.id.about_jwg_tv).endsWith("客服电话：400-000-0000"));
	}

	/** The code is sent with a 5-minute countdown; the right code opens Password2, which sets the new password. */
	@Test
	public void changePassword() throws Exception {
		Password a = start(Password.class, intent(Password.class));
		assertEquals("修改密码", text(a, R.id.title));
		type(a, R.id.email, AMY_PHONE);
		Button send = (Button) a.findViewById(R.id.send);
		send.performClick();
		toast("发送成功");
		assertFalse(send.isEnabled());
		// Allows 4 or 5 minutes because the countdown may already have ticked; the button stays
		// disabled while it runs.
		assertTrue(send.getText().toString(), send.getText().toString().matches("[45]分\\d+秒"));
		// The right code is read back from the stored codes for the phone rather than written into
		// the test.
		type(a, R.id.code, stored("codes", "Phone", AMY_PHONE).get(0).getString("Code"));
		a.findViewById(R.id.login).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		// Password2 is opened with the phone under the extra "email".
		assertEquals(AMY_PHONE, next.getStringExtra("email"));
		// Advancing the looper five minutes runs the countdown out, which restores the label and
		// re-enables the button.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		assertEquals("发送", send.getText().toString());
		assertTrue(send.isEnabled());

		Password2 b = start(Password2.class, next);
		type(b, R.id.password, "abc123");
		b.findViewById(R.id.submit).performClick();
		waitFor(b::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The new password is checked in the stored user record.
		assertEquals("abc123", stored("users", "Phone", AMY_PHONE).get(0).getString("Password"));
		NetworkService.getInstance().EidtPassWordStart(AMY_PHONE);
		NetworkService.getInstance().EidtPassWordEnd(AMY_PHONE, "123456");
	}

	/** The new password's checks: empty or malformed phone, unregistered phone, no answer, missing or wrong code; Password2 without a new password. */
	@Test
	public void passwordChecks() throws Throwable {
		Password a = start(Password.class, intent(Password.class));
		Button send = (Button) a.findViewById(R.id.send);
		// An empty phone and a seven-digit phone are both refused without disabling the button.
		send.performClick();
		assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
		type(a, R.id.email, "1380000");
		send.performClick();
		assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
		assertTrue(send.isEnabled());
		a.findViewById(R.id.login).performClick();
		assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());

		type(a, R.id.email, "13900000009");
		send.performClick();
		toast("该手机号未注册");
		// An unregistered number gets its own message and starts no countdown.
		assertEquals("发送", send.getText().toString());
		assertTrue(send.isEnabled());
		// With the server unreachable, the send fails with a retry message and the button is
		// restored.
		AppTestRunner.withServerDown(() -> {
			send.performClick();
			toast("发送失败，请稍后再试");
		});
		assertEquals("发送", send.getText().toString());
		assertTrue(send.isEnabled());

		type(a, R.id.email, AMY_PHONE);
		send.performClick();
		toast("发送成功");
		type(a, R.id.code, "x");
		a.findViewById(R.id.login).performClick();
		assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
		// A wrong code opens no further screen.
		assertNull(shadowOf(a).getNextStartedActivity());

		Password2 b = start(Password2.class, intent(Password2.class).putExtra("email", AMY_PHONE));
		// Submitting without a new password keeps the screen open.
		b.findViewById(R.id.submit).performClick();
		toast("请输入新密码");
		assertFalse(b.isFinishing());
	}
}
