/*
 * Draws the loaded network image clipped to a circle centred in the view, with a diameter equal to
 * the view's shorter side.
 */
package com.ralnolin.android.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * 圆形的网络图片 (头像)
 */
public class CircleNetImageView extends NetImageView {

	private final Path path = new Path();

	public CircleNetImageView(Context context) {
		super(context);
	}

	public CircleNetImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		path.reset();
		path.addCircle(getWidth() / 2f, getHeight() / 2f,
				Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// Saving before the clip and restoring after it limits the circle to this image's drawing.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
