package com.ralnolin.android.utils.dt;

/**
 * 滚轮滚动时的侦听器
 * 
 */
public interface OnWheelScrollListener {
	/**
	 * 滚动开始时调用的函数
	 * @param wheel 滚轮
	 */
	void onScrollingStarted(WheelView wheel);
	/**
	 * 滚动完成时调用的函数
	 * @param wheel 滚轮
	 */
	void onScrollingFinished(WheelView wheel);
}
