package com.ralnolin.android.utils.dt;

/**
 * 滚轮改变时的侦听器
 * 
 */
public interface OnWheelChangedListener {
	/**
	 * 在滚轮改变时调用函数
	 * @param wheel 滚轮
	 * @param oldValue 旧值
	 * @param newValue 新值
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
