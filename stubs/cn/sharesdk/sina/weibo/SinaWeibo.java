// Stand-in for ShareSDK cn.sharesdk.sina.weibo.SinaWeibo: Weibo sign-in with a local identity.
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;

public class SinaWeibo extends Platform {

	public static final String NAME = "SinaWeibo";

	@Override
	protected PlatformDb localIdentity() {
		return newDb("weibo-local-user", "微博用户", "m", "http://sns.example/weibo-local-user.png");
	}
}
