/*
 * A pull-to-refresh loading layout whose refreshing state hides the header image and plays the
 * frame animation loaded into the loading image, while reset stops that animation and shows the
 * header image again. The constructor puts the header image under an identity matrix and builds an
 * endlessly repeating rotation animation, and onLoadingDrawableSet only records pivot points from
 * the drawable's size. The pull, pull-to-refresh and release-to-refresh callbacks do nothing, so
 * the image stays still until refreshing starts.
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.R;

public class BoqiiRotateLoadingLayout extends LoadingLayout {

	static final int ROTATION_ANIMATION_DURATION = 1200;

	private final Matrix mHeaderImageMatrix;

	private float mRotationPivotX, mRotationPivotY;

	private final boolean mRotateDrawableWhilePulling;

	private final Animation mRotateAnimation;

	public BoqiiRotateLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);

		// Defaults to true when the layout leaves the attribute unset.
		mRotateDrawableWhilePulling = attrs.getBoolean(R.styleable.PullToRefresh_ptrRotateDrawableWhilePulling, true);
		// 旋转动画
		mHeaderImage.setScaleType(ImageView.ScaleType.MATRIX);
		mHeaderImageMatrix = new Matrix();
		mHeaderImage.setImageMatrix(mHeaderImageMatrix);
		// Turns two full circles about the view's centre every 1200 ms, restarting at 0 degrees
		// each cycle, forever.
		mRotateAnimation = new RotateAnimation(0, 720, RotateAnimation.RELATIVE_TO_SELF, 0.5f,RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
		mRotateAnimation.setDuration(ROTATION_ANIMATION_DURATION);
		mRotateAnimation.setRepeatCount(Animation.INFINITE);
		mRotateAnimation.setRepeatMode(Animation.RESTART);

	}
	
	@Override
	public void onLoadingDrawableSet(Drawable imageDrawable) {
		if (imageDrawable != null) {
			// Half the intrinsic size, rounded: a 45-pixel-wide drawable gives a pivot of 23.
			mRotationPivotX = Math.round(imageDrawable.getIntrinsicWidth() / 2.0f);
			mRotationPivotY = Math.round(imageDrawable.getIntrinsicHeight() / 2.0f);
		}
	}

	@Override
	protected void onPullImpl(float scaleOfLayout) {

	}

	@Override
	protected void pullToRefreshImpl() {

	}

	@Override
	protected void refreshingImpl() {
		mHeaderImage.setVisibility(View.INVISIBLE);
		mLoadingImage.setVisibility(View.VISIBLE);
		// The cast below needs this resource to load as an AnimationDrawable, or it throws
		// ClassCastException.
		mLoadingImage.setImageResource(R.drawable.loading_animation);
		AnimationDrawable animationDrawable = (AnimationDrawable) mLoadingImage.getDrawable();
		animationDrawable.start();
	}

	@Override
	protected void releaseToRefreshImpl() {

	}

	@Override
	protected void resetImpl() {
		mLoadingImage.setVisibility(View.GONE);
		mHeaderImage.setVisibility(View.VISIBLE);
		mLoadingImage.setImageResource(R.drawable.loading_animation);
		AnimationDrawable animationDrawable = (AnimationDrawable) mLoadingImage.getDrawable();
		animationDrawable.stop();
	}

	@Override
	protected int getDefaultDrawableResId() {
		return R.drawable.loding_pic1;
	}

	

	private void resetImageRotation() {
	}

}
