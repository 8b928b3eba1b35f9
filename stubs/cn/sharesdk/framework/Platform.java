// Stand-in for ShareSDK cn.sharesdk.framework.Platform: authorize() signs in at once, without network,
// with the platform's local identity, and completes through the PlatformActionListener on the main thread;
// getDb() then answers that identity.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

public abstract class Platform {

	private PlatformActionListener listener;
	private PlatformDb db;
	private boolean ssoDisabled;

	/** 本平台的本地身份 */
	protected abstract PlatformDb localIdentity();

	public void SSOSetting(boolean disabled) {
		this.ssoDisabled = disabled;
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		this.listener = l;
	}

	/**
	 * Never calls onError or onCancel; ShareSDK does on failed or cancelled sign-in.
	 */
	public void authorize() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				db = localIdentity();
				Log.i("ShareSDK", "authorized " + getClass().getSimpleName() + " as " + db.getUserId());
				if (listener != null) {
					listener.onComplete(Platform.this, 1, new HashMap<String, Object>());// 1: 授权
				}
			}
		});
	}

	public PlatformDb getDb() {
		return db;
	}

	protected static PlatformDb newDb(String userId, String userName, String userGender, String userIcon) {
		return new PlatformDb(userId, userName, userGender, userIcon);
	}
}
