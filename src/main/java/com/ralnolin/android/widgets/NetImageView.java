/*
 * Shows an image from a web address by loading it on a background thread. Each address is cached
 * in a file under the given directory, named by the MD5 hex of the address. setImageUrl records
 * the latest address and starts a LoadTask. The task reads the cached file, downloading it first
 * if needed, and onPostExecute applies the bitmap only if it is still for the latest address. Any
 * failure leaves the current image in place.
 */
package com.ralnolin.android.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

import org.apache.commons.lang3.StringUtils;

/**
 * 网络图片: 后台下载, 缓存到给定目录, 下载失败时保留原图
 */
public class NetImageView extends ImageView {

	// 最后一次要显示的地址, 复用的行以最后一次为准
	private String mUrl;

	public NetImageView(Context context) {
		super(context);
	}

	public NetImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String url, String path, Object listener) {
		// Recorded even for a blank address, so tasks still running for an earlier address no
		// longer apply.
		mUrl = url;
		if (StringUtils.isBlank(url)) {
			return;
		}
		new LoadTask(url, path).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
		private final String url;
		private final String path;

		LoadTask(String url, String path) {
			this.url = url;
			this.path = path;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				File dir = new File(path);
				dir.mkdirs();
				File file = new File(dir, md5(url));
				if (!file.exists()) {
					download(url, dir, file);
				}
				// A refused download leaves no file, so the result is null and the image is
				// unchanged.
				return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Results for an address the view no longer shows are dropped.
			if (bitmap != null && url.equals(mUrl)) {
				setImageBitmap(bitmap);
			}
		}
	}

	private static void download(String url, File dir, File file) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return;
			}
			// The body is written to a temporary file in the same directory and renamed
			// afterwards, so the cache name never points at a partial download.
			File tmp = File.createTempFile("img", ".tmp", dir);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			if (!tmp.renameTo(file)) {
				tmp.delete();
			}
		} finally {
			conn.disconnect();
		}
	}

	private static String md5(String s) throws Exception {
		// The 16 digest bytes become 32 lowercase hex characters.
		byte[] b = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}
}
