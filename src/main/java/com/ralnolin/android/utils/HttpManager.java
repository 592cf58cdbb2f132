/*
 * Runs AsyncTasks built by the caller on the shared thread pool executor, so several requests run
 * at the same time instead of one after another.
 */
package com.ralnolin.android.utils;

import android.content.Context;
import android.os.AsyncTask;

/**
 * 自定义的异步访问类: 请求放到线程池里并行执行
 */
public class HttpManager {

	public HttpManager(Context context) {
	}

	public void Excute(AsyncTask<Void, Void, String> task) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
