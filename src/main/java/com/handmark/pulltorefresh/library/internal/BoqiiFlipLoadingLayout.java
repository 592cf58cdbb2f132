package com.handmark.pulltorefresh.library.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.R;

@SuppressLint("ViewConstructor")
public class BoqiiFlipLoadingLayout extends LoadingLayout {

	static final int FLIP_ANIMATION_DURATION = 150;

	public BoqiiFlipLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);

	}

	@Override
	protected void onLoadingDrawableSet(Drawable imageDrawable) {		
		if (null != imageDrawable) {			
			final int dHeight = imageDrawable.getIntrinsicHeight();			
			final int dWidth = imageDrawable.getIntrinsicWidth();			

			/**
			 * We need to set the width/height of the ImageView so that it is
			 * square with each side the size of the largest drawable dimension.
			 * This is so that it doesn't clip when rotated.
			 */
			ViewGroup.LayoutParams lp = mHeaderImage.getLayoutParams();
			lp.width = lp.height = Math.max(dHeight, dWidth);
			mHeaderImage.requestLayout();

			/**
			 * Now we can fix the ScaleType to MATRIX, which gives us the
			 * ability to only apply a Matrix transformation.
			 */
			mHeaderImage.setScaleType(ImageView.ScaleType.MATRIX);

			/**
			 * We now need to set a new Matrix which will translate the Drawable
			 * so that it is centered in the ImageView
			 */
			Matrix matrix = new Matrix();
			// Translate first so the drawable is centred in the square, then rotate about the
			// square's centre. For a 40x60 drawable the side is 60, the shift is (10, 0) and the
			// pivot is (30, 30).
			matrix.postTranslate((lp.width - dWidth) / 2f, (lp.height - dHeight) / 2f);			
			matrix.postRotate(getDrawableRotationAngle(),lp.width / 2f,lp.height / 2f);
			

			mHeaderImage.setImageMatrix(matrix);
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
		// INVISIBLE rather than GONE keeps the header image's space, so the layout does not shift
		// while the loading image shows.
		mHeaderImage.setVisibility(View.INVISIBLE);
		mLoadingImage.setVisibility(View.VISIBLE);
		mLoadingImage.setImageResource(R.drawable.loading_animation);
		// The cast requires loading_animation to inflate to an AnimationDrawable; any other
		// drawable type throws ClassCastException.
		AnimationDrawable animationDrawable = (AnimationDrawable) mLoadingImage.getDrawable();
	    animationDrawable.start();
	}

	
	@Override
	protected void releaseToRefreshImpl() {
		
	}

	
	@Override
	protected void resetImpl() {
		mLoadingImage.setVisibility(View.GONE);
		// The resource is set again before getDrawable, so stop() has an animation to act on even
		// if reset runs before any refresh.
		mLoadingImage.setImageResource(R.drawable.loading_animation);
		AnimationDrawable animationDrawable = (AnimationDrawable) mLoadingImage.getDrawable();
	    animationDrawable.stop();
		mHeaderImage.setVisibility(View.VISIBLE);
	}

	
	@Override
	protected int getDefaultDrawableResId() {
		return R.drawable.loding_pic1;
	}
	
	/**
	 * Start/vertical gives 0, start/horizontal 270, end/horizontal 90, end/vertical 180. All other
	 * modes keep 0.
	 */
	private float getDrawableRotationAngle() {
		float angle = 0f;
		switch (mMode) {
			case PULL_FROM_START:
				if (mScrollDirection == PullToRefreshBase.Orientation.HORIZONTAL) {
					angle = 270f;
				}
				break;

			case PULL_FROM_END:
				if (mScrollDirection == PullToRefreshBase.Orientation.HORIZONTAL) {
					angle = 90f;
				} else {
					angle = 180;
				}
				break;
			case MANUAL_REFRESH_ONLY:
			case DISABLED:
			case BOTH:
			default:
				break;
		}

		return angle;
	}
	
	

}
