/*
 * Background poller for replies to the current user. onStartCommand starts one worker thread that
 * fetches page 1 of GetReplyMyLetterListing every five seconds. The worker compares the ReplyIds
 * with those already seen and posts the count of new ones to the main thread, where it is added to
 * BaseApplication.replayCount. onDestroy stops the loop through the running flag and an interrupt.
 */
package com.ralnolin.android.baseservice;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.ralnolin.android.baseactivities.BaseApplication;
import com.ralnolin.android.utils.Util;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 接收回复: 定时查询回复我的评论, 新回复计入 BaseApplication.replayCount
 * (消息页读过后清零)。
 */
public class ReplayRecetService extends Service {

	// 查询间隔
	private static final long PERIOD = 5 * 1000;
	private Thread thread;
	/**
	 * volatile so the worker sees the false written by onDestroy without any other
	 * synchronization.
	 */
	private volatile boolean running;
	private Handler handler;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler(Looper.getMainLooper());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 重复启动时不再开第二个查询线程
		if (thread == null) {
			running = true;
			thread = new Thread() {
				@Override
				public void run() {
					poll();
				}
			};
			thread.start();
		}
		// START_STICKY asks the system to restart the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		running = false;
		if (thread != null) {
			// The interrupt wakes the thread from its sleep, so it exits at once instead of after
			// the rest of the period.
			thread.interrupt();
		}
		super.onDestroy();
	}

	private void poll() {
		// 已看到的回复(ReplyId); 第一次查询只记下已有的回复
		Set<String> seen = null;
		int uid = 0;
		while (running) {
			// A login, logout or user switch resets seen to null, so the first poll for the new
			// user only records existing replies and counts nothing.
			if (uid != BaseApplication.user.UId) {
				uid = BaseApplication.user.UId;
				seen = null;
			}
			if (uid != 0) {
				String result = NetworkService.getInstance().GetReplyMyLetterListing(uid, 1);
				if (!Util.isEmpty(result)) {
					JSONObject o = null;
					try {
						o = new JSONObject(result);
					} catch (Exception e) {
						e.printStackTrace();
					}
					JSONArray data = o == null ? null : o.optJSONArray("ResponseData");
					if (o != null && o.optInt("ResponseStatus", -1) == 0 && data != null) {
						int count = 0;
						Set<String> rows = new HashSet<String>();
						for (int i = 0; i < data.length(); i++) {
							String row = data.optJSONObject(i).optString("ReplyId");
							rows.add(row);
							if (seen != null && !seen.contains(row)) {
								count++;
							}
						}
						// Merging keeps ids that have dropped off page 1, so they are never
						// counted again; the set only grows while the same user stays logged in.
						if (seen != null) {
							rows.addAll(seen);
						}
						seen = rows;
						if (count > 0) {
							final int n = count;
							// replayCount is a plain field that pages read on the main thread, so
							// the increment is posted there instead of being done on this worker.
							handler.post(new Runnable() {
								@Override
								public void run() {
									((BaseApplication) getApplication()).replayCount += n;
								}
							});
						}
					}
				}
			}
			try {
				Thread.sleep(PERIOD);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
