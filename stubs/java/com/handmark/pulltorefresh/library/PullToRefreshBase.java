// Stand-in for the Handmark Android-PullToRefresh library's PullToRefreshBase (no registry serves a
// jar of it): only its Mode and Orientation, which the loading layouts take.
package com.handmark.pulltorefresh.library;

public class PullToRefreshBase {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY
	}

	public enum Orientation {
		VERTICAL, HORIZONTAL
	}
}
