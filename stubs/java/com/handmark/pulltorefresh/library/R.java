// Stand-in for the Handmark Android-PullToRefresh library's R, with the values of the app's R
// (com.ralnolin.android.R), as the build of a library project gives them.
package com.handmark.pulltorefresh.library;

public final class R {
	public static final class drawable {
		public static final int loading_animation = 0x7f020222;
		public static final int loding_pic1 = 0x7f020228;
	}

	public static final class styleable {
		public static final int[] PullToRefresh = {
				0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
				0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
				0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
				0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
				0x7f010010, 0x7f010011, 0x7f010012
		};
		public static final int PullToRefresh_ptrDrawable = 0x00000006;
		public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 0x0000000f;
	}
}
