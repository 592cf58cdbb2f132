/*
 * Supplies a wheel with the consecutive integers from minValue to maxValue inclusive, working out
 * each label from its position instead of storing a list.
 */
package com.ralnolin.android.utils.dt;

/**
 * 数字滚轮适配器：从 minValue 到 maxValue 的整数，按 format 显示
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public String getItem(int index) {
		// Positions outside the range give null, which WheelView skips when drawing.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		int value = minValue + index;
		// With format "%02d" and a minimum of 1, position 4 shows 05.
		return format != null ? String.format(format, value) : Integer.toString(value);
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaximumLength() {
		// Width in characters of the widest number, plus one for a minus sign: the range -5 to 12
		// gives 3.
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
		int length = Integer.toString(max).length();
		if (minValue < 0) {
			length++;
		}
		return length;
	}
}
