// Stand-in for ShareSDK's cn.sharesdk.framework.Platform. There is no share client or share
// service on this machine, so share() sends nothing and tells the listener onError.
package cn.sharesdk.framework;

import android.content.Context;

public abstract class Platform {

	public static final int ACTION_SHARE = 9;

	protected final Context context;
	private PlatformActionListener listener;

	protected Platform(Context context) {
		this.context = context;
	}

	public abstract String getName();

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	public void share(ShareParams params) {
		// With no listener set, nothing happens at all, whereas ShareSDK's share sends the params
		// through the platform and then reports the outcome.
		if (listener != null) {
			listener.onError(this, ACTION_SHARE,
					new IllegalStateException(getName() + ": no share service on this machine"));
		}
	}

	public static class ShareParams {
		public String title;
		public String titleUrl;
		public String text;
		public String imagePath;
		public String imageUrl;
		public String site;
		public String siteUrl;
		public int shareType;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setSite(String site) {
			this.site = site;
		}

		public void setSiteUrl(String siteUrl) {
			this.siteUrl = siteUrl;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}
}
