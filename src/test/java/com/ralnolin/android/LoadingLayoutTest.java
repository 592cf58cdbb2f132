/*
 * Checks that both custom pull-to-refresh loading layouts swap a static header image for an
 * animated loading image while refreshing, and swap back on reset. Each layout is built from the
 * library's PullToRefresh styled attributes on a bare activity. The test takes the first two
 * children as the header and the loading image, so it depends on that child order inside the
 * layouts.
 */
package com.ralnolin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Orientation;
import com.handmark.pulltorefresh.library.internal.BoqiiFlipLoadingLayout;
import com.handmark.pulltorefresh.library.internal.BoqiiRotateLoadingLayout;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The pull-to-refresh loading layouts. */
@RunWith(AppTestRunner.class)
public class LoadingLayoutTest {

	/**
	 * A plain activity is enough to give the layouts a context and a theme for the styled
	 * attributes.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void loadingLayoutsRunTheLoadingAnimationWhileRefreshing() {
		TypedArray attrs = activity.obtainStyledAttributes(com.handmark.pulltorefresh.library.R.styleable.PullToRefresh);
		LoadingLayout[] layouts = { new BoqiiFlipLoadingLayout(activity, Mode.PULL_FROM_START, Orientation.VERTICAL, attrs),
				new BoqiiRotateLoadingLayout(activity, Mode.PULL_FROM_START, Orientation.VERTICAL, attrs) };
		for (LoadingLayout layout : layouts) {
			// Child 0 is taken as the header and child 1 as the loading image; if the layouts
			// reorder their children, these casts and checks break.
			ImageView header = (ImageView) layout.getChildAt(0);
			ImageView loading = (ImageView) layout.getChildAt(1);
			layout.refreshing();
			assertEquals(View.INVISIBLE, header.getVisibility());
			assertEquals(View.VISIBLE, loading.getVisibility());
			// Checking isRunning makes sure refreshing starts the frame animation and does not
			// just show its view.
			assertTrue(((AnimationDrawable) loading.getDrawable()).isRunning());
			layout.reset();
			assertEquals(View.VISIBLE, header.getVisibility());
			// After reset the loading image is GONE, not INVISIBLE like the header during refresh,
			// so each state is asserted exactly.
			assertEquals(View.GONE, loading.getVisibility());
			assertFalse(((AnimationDrawable) loading.getDrawable()).isRunning());
		}
	}
}
