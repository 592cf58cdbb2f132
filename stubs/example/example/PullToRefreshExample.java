// Example host for the two Boqii loading layouts (src/main/java/com/handmark/pulltorefresh/library/
// internal): nothing in the app creates them, so this does the part of the pull-to-refresh view
// that would host them: it creates each one from the PullToRefresh styleable, pulls, refreshes and
// resets it, and prints what its header image and loading image show after each step.
// Run: mvn -q test -Dtest=PullToRefreshExample -Dsurefire.failIfNoSpecifiedTests=false
package example;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.R;
import com.handmark.pulltorefresh.library.internal.BoqiiFlipLoadingLayout;
import com.handmark.pulltorefresh.library.internal.BoqiiRotateLoadingLayout;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.ralnolin.android.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class PullToRefreshExample {

	@Test
	public void run() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TypedArray attrs = activity.obtainStyledAttributes(R.styleable.PullToRefresh);
		show(new BoqiiFlipLoadingLayout(activity, PullToRefreshBase.Mode.PULL_FROM_START,
				PullToRefreshBase.Orientation.VERTICAL, attrs));
		show(new BoqiiRotateLoadingLayout(activity, PullToRefreshBase.Mode.PULL_FROM_START,
				PullToRefreshBase.Orientation.VERTICAL, attrs));
		attrs.recycle();
	}

	private static void show(LoadingLayout layout) {
		System.out.println(layout.getClass().getSimpleName() + ":");
		print("created", layout);
		layout.onPull(0.5f);
		layout.pullToRefresh();
		print("pulled", layout);
		layout.releaseToRefresh();
		layout.refreshing();
		print("refreshing", layout);
		layout.reset();
		print("reset", layout);
	}

	private static void print(String step, LoadingLayout layout) {
		ImageView header = (ImageView) layout.getChildAt(0);
		ImageView loading = (ImageView) layout.getChildAt(1);
		Drawable d = loading.getDrawable();
		System.out.println("  " + step + ": header image " + visibility(header) + " (" + header.getScaleType()
				+ "), loading image " + visibility(loading)
				+ (d instanceof AnimationDrawable ? ", loading animation "
						+ (((AnimationDrawable) d).isRunning() ? "running" : "stopped")
						+ " (" + ((AnimationDrawable) d).getNumberOfFrames() + " frames)" : ""));
	}

	private static String visibility(View v) {
		return v.getVisibility() == View.VISIBLE ? "shown" : v.getVisibility() == View.INVISIBLE ? "hidden" : "gone";
	}
}
