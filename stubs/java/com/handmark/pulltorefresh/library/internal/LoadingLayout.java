// Stand-in for the Handmark Android-PullToRefresh library's internal.LoadingLayout, as the app's
// modified copy of the library had it: a header image (the pull drawable) and a loading image
// (shown while refreshing). The pull-to-refresh view that hosts a loading layout calls onPull,
// pullToRefresh, releaseToRefresh, refreshing and reset; each drives its ...Impl method.
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.R;

public abstract class LoadingLayout extends FrameLayout {

	static final Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();

	protected final ImageView mHeaderImage;
	protected final ImageView mLoadingImage;

	protected final PullToRefreshBase.Mode mMode;
	protected final PullToRefreshBase.Orientation mScrollDirection;

	public LoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
		super(context);
		mMode = mode;
		mScrollDirection = scrollDirection;

		// Built in code as two bare images, unlike the library's LoadingLayout, which inflates a
		// header layout that also has header text, sub-header text and a progress bar.
		mHeaderImage = new ImageView(context);
		addView(mHeaderImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		mLoadingImage = new ImageView(context);
		mLoadingImage.setVisibility(View.GONE);
		addView(mLoadingImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		Drawable imageDrawable = null;
		if (attrs.hasValue(R.styleable.PullToRefresh_ptrDrawable)) {
			imageDrawable = attrs.getDrawable(R.styleable.PullToRefresh_ptrDrawable);
		}
		if (imageDrawable == null) {
			imageDrawable = context.getResources().getDrawable(getDefaultDrawableResId(), context.getTheme());
		}
		setLoadingDrawable(imageDrawable);
		reset();
	}

	public final void setLoadingDrawable(Drawable imageDrawable) {
		mHeaderImage.setImageDrawable(imageDrawable);
		onLoadingDrawableSet(imageDrawable);
	}

	public final void onPull(float scaleOfLayout) {
		onPullImpl(scaleOfLayout);
	}

	/**
	 * These only delegate; the library's pullToRefresh, releaseToRefresh, refreshing and reset
	 * also switch the header text before calling their ...Impl method.
	 */
	public final void pullToRefresh() {
		pullToRefreshImpl();
	}

	public final void releaseToRefresh() {
		releaseToRefreshImpl();
	}

	public final void refreshing() {
		refreshingImpl();
	}

	public final void reset() {
		resetImpl();
	}

	protected abstract int getDefaultDrawableResId();

	protected abstract void onLoadingDrawableSet(Drawable imageDrawable);

	protected abstract void onPullImpl(float scaleOfLayout);

	protected abstract void pullToRefreshImpl();

	protected abstract void refreshingImpl();

	protected abstract void releaseToRefreshImpl();

	protected abstract void resetImpl();
}
