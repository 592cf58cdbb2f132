/*
 * ImageLoader callback bound to one ImageView. It sets whatever bitmap arrives, and ImageLoader
 * delivers that bitmap on the main thread.
 */
package com.ralnolin.android.saohuonew;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 缩略图加载完成后显示到对应的 ImageView
 */
public class CallbackImpl implements ImageLoader.ImageCallback {

	private ImageView imageView;

	public CallbackImpl(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	public void imageLoaded(Bitmap bitmap, String path) {
		imageView.setImageBitmap(bitmap);
	}
}
