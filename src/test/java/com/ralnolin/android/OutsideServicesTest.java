package com.ralnolin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.alipay.android.app.AlixPayService;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Orientation;
import com.handmark.pulltorefresh.library.internal.BoqiiFlipLoadingLayout;
import com.handmark.pulltorefresh.library.internal.BoqiiRotateLoadingLayout;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.ralnolin.android.service.purchase.AlixId;
import com.ralnolin.android.service.purchase.MobileSecurePayHelper;
import com.ralnolin.android.service.purchase.MobileSecurePayer;
import com.ralnolin.android.service.purchase.ResultChecker;
import com.ralnolin.android.utils.QQService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J54 QQ customer service, J61 the pull-to-refresh loading layouts, the Alipay answer. */
@RunWith(AppTestRunner.class)
public class OutsideServicesTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void qqServiceWithoutQqShowsItsMessage() {
		QQService.getQQService(activity, activity);
		assertEquals("抱歉，客服MM潜水去啦~", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loadingLayoutsRunTheLoadingAnimationWhileRefreshing() {
		TypedArray attrs = activity.obtainStyledAttributes(com.handmark.pulltorefresh.library.R.styleable.PullToRefresh);
		LoadingLayout[] layouts = { new BoqiiFlipLoadingLayout(activity, Mode.PULL_FROM_START, Orientation.VERTICAL, attrs),
				new BoqiiRotateLoadingLayout(activity, Mode.PULL_FROM_START, Orientation.VERTICAL, attrs) };
		for (LoadingLayout layout : layouts) {
			ImageView header = (ImageView) layout.getChildAt(0);
			ImageView loading = (ImageView) layout.getChildAt(1);
			layout.refreshing();
			assertEquals(View.INVISIBLE, header.getVisibility());
			assertEquals(View.VISIBLE, loading.getVisibility());
			assertTrue(((AnimationDrawable) loading.getDrawable()).isRunning());
			layout.reset();
			assertEquals(View.VISIBLE, header.getVisibility());
			assertEquals(View.GONE, loading.getVisibility());
			assertFalse(((AnimationDrawable) loading.getDrawable()).isRunning());
		}
	}

	@Test
	public void alipayAnswersUnpaidUnlessTheServicePays() throws Exception {
		assertTrue(new MobileSecurePayHelper(activity).detectMobile_sp());
		String unpaid = pay();
		assertTrue(unpaid, unpaid.startsWith("resultStatus={6001};memo={"));
		assertFalse(new ResultChecker(unpaid).isPayOk());
		AlixPayService.setPaying(true);
		try {
			assertTrue(new ResultChecker(pay()).isPayOk());
		} finally {
			AlixPayService.setPaying(false);
		}
	}

	private String pay() throws InterruptedException {
		final String[] answer = new String[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				if (msg.what == AlixId.RQF_PAY) {
					answer[0] = (String) msg.obj;
				}
			}
		};
		new MobileSecurePayer().pay("out_trade_no=\"7\"&total_fee=\"9.5\"", handler, AlixId.RQF_PAY, activity);
		for (int i = 0; i < 100 && answer[0] == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(answer[0]);
		return answer[0];
	}
}
