/*
 * Loader for thumbnails of local files. loadDrawable returns a cached bitmap at once; otherwise it
 * returns null, decodes on a two-thread pool, caches the result and calls the callback on the main
 * thread. decode picks a power-of-two sample size that keeps the bitmap at least the requested
 * size, and ImageUtil reuses it.
 */
package com.ralnolin.android.saohuonew;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片缩略图加载：内存中有则直接返回，否则返回 null，在后台解码后通过回调显示
 */
public class ImageLoader {

	public interface ImageCallback {
		void imageLoaded(Bitmap bitmap, String path);
	}

	/**
	 * SoftReferences let the system reclaim bitmaps under memory pressure, and a cleared entry
	 * counts as a miss and is decoded again. The map is guarded by its own lock because the pool
	 * threads write to it.
	 */
	private final HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public Bitmap loadDrawable(final String path, final ImageCallback callback) {
		synchronized (cache) {
			SoftReference<Bitmap> ref = cache.get(path);
			if (ref != null && ref.get() != null) {
				return ref.get();
			}
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Constant.width and Constant.height are read at decode time, so they must be set
				// before the first load.
				final Bitmap bitmap = decode(path, Constant.width, Constant.height);
				// An unreadable file never triggers the callback, so the view is left as it was.
				if (bitmap == null) {
					return;
				}
				synchronized (cache) {
					cache.put(path, new SoftReference<Bitmap>(bitmap));
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoaded(bitmap, path);
					}
				});
			}
		});
		return null;
	}

	// 按目标宽高缩小采样解码，解不出时返回 null
	static Bitmap decode(String path, int width, int height) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			read(path, options);
			int sample = 1;
			// Doubles the sample while the halved size still covers the target. Example: 4000x3000
			// with a 500x500 target goes to 2, then 4, and stops before 8 because 3000/8 = 375 <
			// 500, so the bitmap comes out 1000x750. A zero target keeps sample 1, which is full
			// size.
			while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width
					&& options.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			return read(path, options);
		} catch (Exception e) {
			return null;
		}
	}

	private static Bitmap read(String path, BitmapFactory.Options options) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
