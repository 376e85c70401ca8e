/* Stand-in for the host framework's log: writes through android.util.Log. */
package cn.sharesdk.framework.utils;

import android.util.Log;

public class SSDKLog {
	private static final SSDKLog INSTANCE = new SSDKLog();

	public static SSDKLog b() {
		return INSTANCE;
	}

	public void a(String msg) {
		Log.i("SSDKLog", msg);
	}

	public void a(Throwable t) {
		Log.w("SSDKLog", t);
	}
}
