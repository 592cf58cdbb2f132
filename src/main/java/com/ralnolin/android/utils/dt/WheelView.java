/*
 * Custom view for picking one item from a WheelAdapter by dragging vertically. currentItem is the
 * chosen position, and dragOffset shifts the drawn rows with the finger. Each half row dragged
 * moves currentItem through setCurrentItem, which wraps or clamps the position and tells the
 * listeners. onDraw paints the rows around currentItem and the label, sized from TEXT_SIZE just as
 * onMeasure is.
 */
package com.ralnolin.android.utils.dt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：竖向显示适配器的项目，中间一行为当前项，其右侧显示标签；上下拖动切换当前项
 */
public class WheelView extends View {

	// 可见的行数
	private static final int VISIBLE_ITEMS = 5;

	// 文字大小（sp）
	public int TEXT_SIZE = 20;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private String label;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint bandPaint = new Paint();
	private float lastY;
	/**
	 * Pixels the rows are shifted by the current drag; it stays within half a row either way.
	 */
	private float dragOffset;

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 换适配器时当前项保持不变，超出新范围时取最后一项
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Keeps currentItem if it still fits. If the new adapter is shorter, for example 28 items
		// with item 30 chosen, the choice moves to 27 and the listeners are told.
		int count = adapter != null ? adapter.getItemsCount() : 0;
		if (count > 0 && currentItem >= count) {
			int old = currentItem;
			currentItem = count - 1;
			notifyChangingListeners(old, currentItem);
		}
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项；可循环时越界的序号绕回，否则取最近的一端。当前项改变时通知侦听器
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (cyclic) {
			// The double modulo also wraps negative positions: with 12 items, -1 becomes 11 and 12
			// becomes 0.
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		// Iterates over a copy, so a listener may add listeners during its callback.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private float textSizePx() {
		// Converts sp to pixels with scaledDensity, so the user's font scale applies: 20sp at 2.0
		// gives 40px.
		return TEXT_SIZE * getResources().getDisplayMetrics().scaledDensity;
	}

	private int itemHeight() {
		// Each row is twice the text size, for example 80px rows for 40px text.
		return (int) (textSizePx() * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		itemPaint.setTextSize(textSizePx());
		int chars = adapter != null ? adapter.getMaximumLength() : 2;
		// Width is the widest number counted in digit widths, plus one text size of spare room,
		// plus the label.
		float width = itemPaint.measureText("0") * chars + textSizePx();
		if (label != null) {
			width += itemPaint.measureText(label);
		}
		// resolveSize keeps the wanted size unless the parent's spec limits it; the height asks
		// for exactly five rows plus padding.
		setMeasuredDimension(resolveSize((int) width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(itemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.WHITE);
		int itemHeight = itemHeight();
		float centerY = getHeight() / 2f;
		bandPaint.setColor(0x33E5383B);
		canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, bandPaint);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		itemPaint.setTextSize(textSizePx());
		itemPaint.setTextAlign(Paint.Align.CENTER);
		float labelWidth = label != null ? itemPaint.measureText(label) : 0;
		float x = (getWidth() - labelWidth) / 2f;
		// Subtracting half of ascent plus descent centres the glyphs vertically on the band.
		float baseline = centerY - (itemPaint.descent() + itemPaint.ascent()) / 2f + dragOffset;
		int count = adapter.getItemsCount();
		// Draws rows -3 to 3, one row past each visible edge, so rows sliding in during a drag are
		// already painted.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			itemPaint.setColor(i == 0 ? 0xFF333333 : 0xFF999999);
			canvas.drawText(text, x, baseline + i * itemHeight, itemPaint);
		}
		if (label != null) {
			itemPaint.setColor(0xFFE5383B);
			itemPaint.setTextAlign(Paint.Align.LEFT);
			// The label sits 4px right of the current item's text and ignores dragOffset, so it
			// stays still while the rows move.
			canvas.drawText(label, x + itemPaint.measureText(adapter.getItem(currentItem)) / 2f + 4,
					centerY - (itemPaint.descent() + itemPaint.ascent()) / 2f, itemPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		int itemHeight = itemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			dragOffset = 0;
			// Stops a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			dragOffset += event.getY() - lastY;
			lastY = event.getY();
			// 向下拖一行显示上一项，向上拖一行显示下一项
			while (dragOffset >= itemHeight / 2f) {
				dragOffset -= itemHeight;
				setCurrentItem(currentItem - 1);
			}
			while (dragOffset <= -itemHeight / 2f) {
				dragOffset += itemHeight;
				setCurrentItem(currentItem + 1);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing drops the leftover offset, so the rows snap to the chosen item.
			dragOffset = 0;
			invalidate();
			break;
		}
		// Always consumes the event, so the rest of the gesture keeps arriving.
		return true;
	}
}
