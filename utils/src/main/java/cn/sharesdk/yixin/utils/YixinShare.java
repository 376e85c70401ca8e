/*
 * Carries one share to Yixin and turns Yixin's reply into a listener call. prepare must run first,
 * because it stores the listener and builds the Intent that YixinApi starts. On the approved path,
 * YixinApi puts this object into that Intent so that Yixin can call send on it.
 */
package cn.sharesdk.yixin.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

/** One share to the Yixin app: the Intent that carries it, and the channel through which Yixin replies. */
public class YixinShare extends ResultReceiver {
	final Platform platform;
	private PlatformActionListener listener;
	Intent intent;

	public YixinShare(Platform platform) {
		// A null Handler makes send call onReceiveResult directly on the sending thread, which is
		// why the tests hear replies at once.
		super(null);
		this.platform = platform;
	}

	public void prepare(ShareParams params, PlatformActionListener listener) {
		this.listener = listener;
		// FLAG_ACTIVITY_NEW_TASK is needed because the Intent is started from the application
		// Context rather than an Activity. Absent params give null extras, and a scene that is not
		// an Integer throws ClassCastException.
		intent = new Intent(Intent.ACTION_SEND).setPackage(YixinApi.YIXIN).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra("text", params.getText()).putExtra("title", params.getTitle())
				.putExtra("url", params.getUrl()).putExtra("imageUrl", params.getImageUrl())
				.putExtra("imagePath", params.getImagePath()).putExtra("imageData", params.getImageData())
				.putExtra("scene", (Integer) params.get("scene"));
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle data) {
		// Replies that come before prepare, or when no listener was given, are dropped.
		if (listener == null) {
			return;
		}
		if (resultCode == Activity.RESULT_OK) {
			HashMap<String, Object> res = new HashMap<>();
			// data may be null, as in Example; res is then an empty map, not null.
			if (data != null) {
				for (String key : data.keySet()) {
					res.put(key, data.get(key));
				}
			}
			listener.onComplete(platform, Platform.ACTION_SHARE, res);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onCancel(platform, Platform.ACTION_SHARE);
		} else {
			// Any other code gives an error. For example, RESULT_FIRST_USER, which is 1, gives the
			// message "Yixin replied 1".
			listener.onError(platform, Platform.ACTION_SHARE, new Throwable("Yixin replied " + resultCode));
		}
	}
}
