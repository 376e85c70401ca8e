/*
 * Checks that Yixin is installed and starts it with a prepared YixinShare, using the Context that
 * Platform.setup stored, so setup must run first. One shared instance keeps the app id for every
 * share. The approved share adds the app id and the YixinShare itself as "receiver", so the result
 * arrives later through onReceiveResult. The other share sends the Intent alone and reports
 * completion at once.
 */
package cn.sharesdk.yixin.utils;

import android.content.pm.PackageManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDKCallback;

/** The link to the Yixin app: the installed check and the two ways of handing it a share. */
public class YixinApi {
	static final String YIXIN = "im.yixin";
	private static final YixinApi INSTANCE = new YixinApi();

	private String appId;

	public static YixinApi getInstance() {
		return INSTANCE;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	/** Whether the Yixin app is installed. */
	public boolean isInstalled() {
		try {
			// Only whether the lookup throws matters; flag 0 asks for no extra details.
			Platform.getContext().getPackageManager().getPackageInfo(YIXIN, 0);
			return true;
		} catch (PackageManager.NameNotFoundException ex) {
			return false;
		}
	}

	public void isInstalled(ShareSDKCallback<Boolean> callback) {
		callback.onCallback(isInstalled());
	}

	/** The approved path: Yixin gets the app id and replies through the share. */
	public void share(YixinShare share) {
		// putExtra changes the share's own Intent, and an app id that was never set goes out as a
		// null extra. Both paths need prepare to have run first, since they read share.intent.
		Platform.getContext().startActivity(share.intent.putExtra("appId", appId).putExtra("receiver", share));
	}

	/** The path that bypasses approval: the content alone, and no reply comes. */
	public void share(YixinShare share, ShareParams params, PlatformActionListener listener) {
		Platform.getContext().startActivity(share.intent);
		if (listener != null) {
			listener.onComplete(share.platform, Platform.ACTION_SHARE, null);
		}
	}
}
