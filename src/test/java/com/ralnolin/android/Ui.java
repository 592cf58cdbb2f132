/*
 * Test helpers shared by the screen tests. countTasks routes every AsyncTask through an executor
 * that keeps running equal to the tasks not yet finished. waitFor repeatedly idles the main looper
 * until that count is zero and a condition holds, failing after 10 s. click, pullDown and start
 * each end in waitFor(() -> true), so afterwards the requests they caused have returned and been
 * handled. The view helpers accept an Activity or a View through v(), and stored reads
 * StandInServer tables as JSON rows.
 */
package com.ralnolin.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

/** What the screen tests share: driving a screen and waiting for its requests to the stand-in server. */
final class Ui {

	/** The AsyncTasks handed to the pool since the test began that have not finished yet. */
	private static final AtomicInteger running = new AtomicInteger();

	/** Before each test (AppTestRunner): every AsyncTask goes to the pool through this counting executor. */
	static void countTasks() {
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			// The count goes up before the task is handed to the pool, so waitFor can never see
			// zero between submitting a task and its start.
			running.incrementAndGet();
			AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
				try {
					task.run();
				} finally {
					// The decrement is in finally, so a task that throws still lowers the count
					// instead of making every wait time out.
					running.decrementAndGet();
				}
			});
		});
	}

	/**
	 * For {@code ShadowPausedAsyncTask.overrideExecutor}: the AsyncTasks that {@code screen}'s code starts wait in
	 * {@code held}, in order; others (pictures of a home banner that an earlier test left turning) go to the pool.
	 */
	static Executor holdFrom(Class<?> screen, List<Runnable> held) {
		return task -> {
			// The executor is called on the submitting thread, so the screen's frames are on this
			// stack. startsWith also matches its inner classes, such as Screen$1.
			for (StackTraceElement frame : new Throwable().getStackTrace()) {
				if (frame.getClassName().startsWith(screen.getName())) {
					held.add(task);
					return;
				}
			}
			AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
		};
	}

	/**
	 * Runs the main looper until every AsyncTask submitted so far (the app's requests and picture
	 * downloads) has finished and its result has been handled, and {@code done} holds; 10 s at most.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// The first idle handles posted results, which can start new tasks. A second idle
			// after the count reaches zero handles results posted just before the last task
			// finished; the count and the condition are then checked again.
			shadowOf(Looper.getMainLooper()).idle();
			if (running.get() == 0) {
				shadowOf(Looper.getMainLooper()).idle();
				if (running.get() == 0 && done.getAsBoolean()) {
					return;
				}
			}
			// This fails once 10 s have passed. The 50 ms sleep gives pool threads time to finish.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	static void waitForToast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static View v(Object o) {
		// An Activity is searched through its decor view, so ids anywhere in its window are found.
		// Any other root must be a View.
		return o instanceof Activity ? ((Activity) o).getWindow().getDecorView() : (View) o;
	}

	static String text(Object root, int id) {
		return ((TextView) v(root).findViewById(id)).getText().toString();
	}

	static void type(Object root, int id, String value) {
		((EditText) v(root).findViewById(id)).setText(value);
	}

	static void click(Object root, int id) throws InterruptedException {
		v(root).findViewById(id).performClick();
		waitFor(() -> true);
	}

	/** A finger pulling the screen's PullToRefreshView down from the top, far enough to refresh. */
	static void pullDown(Activity a) throws InterruptedException {
		View pull = a.findViewById(R.id.pulltorefresh_view);
		// The finger goes down at y 0 and moves to y 2000 before lifting. The obtain arguments are
		// down time, event time, action, x, y and meta state.
		for (int[] event : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 2000 }, { MotionEvent.ACTION_UP, 2000 } }) {
			pull.onTouchEvent(MotionEvent.obtain(0, 0, event[0], 0, event[1], 0));
		}
		waitFor(() -> true);
	}

	static Intent next(Activity a) {
		// This takes the next started activity off the queue. It is null when none was started,
		// which one cart test relies on.
		return shadowOf(a).getNextStartedActivity();
	}

	static Intent intent(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) throws InterruptedException {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		waitFor(() -> true);
		return activity;
	}

	/** The stand-in server's rows of {@code table} whose {@code key} is {@code value}. */
	static List<JSONObject> stored(String table, String key, Object value) throws Exception {
		JSONArray rows = new JSONArray(StandInServer.table(table));
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < rows.length(); i++) {
			// optString gives "" for a missing key, and value is compared through String.valueOf,
			// so a number matches its string form.
			if (rows.getJSONObject(i).optString(key).equals(String.valueOf(value))) {
				found.add(rows.getJSONObject(i));
			}
		}
		return found;
	}
}
