/*
 * Callback that receives the new and previous scroll offsets of MyScrollView on each scroll
 * change.
 */
package com.ralnolin.android.interface1;

import com.ralnolin.android.widgets.MyScrollView;

/**
 * MyScrollView 滚动监听
 */
public interface ScrollViewListener {

	void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy);
}
