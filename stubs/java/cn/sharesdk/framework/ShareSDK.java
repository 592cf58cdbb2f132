// Stand-in for ShareSDK (Mob's cn.sharesdk.framework.ShareSDK), which no registry serves.
// Nothing is shared from this machine: init and stop do nothing, and every platform reports its
// share as an error to its listener.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	public static Platform getPlatform(Context context, final String name) {
		if (QZone.NAME.equals(name)) {
			return new QZone(context);
		}
		if (WechatMoments.NAME.equals(name)) {
			return new WechatMoments(context);
		}
		if (SinaWeibo.NAME.equals(name)) {
			return new SinaWeibo(context);
		}
		return new Platform(context) {
			@Override
			public String getName() {
				return name;
			}
		};
	}
}
