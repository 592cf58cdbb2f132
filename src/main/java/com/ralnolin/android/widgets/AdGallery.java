/*
 * A plain Gallery subclass with both standard constructors; the annotation silences warnings about
 * the deprecated Gallery base class.
 */
package com.ralnolin.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 广告图片画廊
 */
@SuppressWarnings("deprecation")
public class AdGallery extends Gallery {

	public AdGallery(Context context) {
		super(context);
	}

	public AdGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
