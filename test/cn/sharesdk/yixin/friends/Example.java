/*
 * Runs the whole flow once on Robolectric's device and prints each step. It hands Platform the app
 * Context and a dev info map where Yixin has only an AppId, and it installs a package named
 * im.yixin so that the installed check passes; both must happen before the first action, because
 * YixinApi reads the Context from Platform. With no BypassApproval set, the tests expect the share
 * to take the approved path. On that path the started Intent carries the YixinShare under
 * "receiver", and nothing is heard until run replies through it.
 */
package cn.sharesdk.yixin.friends;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.ResultReceiver;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.function.Consumer;

/** The start: an app that authorizes Yixin and shares a link; Robolectric's device stands in for the Yixin app. */
@RunWith(RobolectricTestRunner.class)
public class Example {
	@Test
	public void run() {
		Application app = RuntimeEnvironment.getApplication();
		HashMap<String, String> yixinInfo = new HashMap<>();
		yixinInfo.put("AppId", "yx0123456789");
		HashMap<String, HashMap<String, String>> devinfo = new HashMap<>();
		devinfo.put(Yixin.NAME, yixinInfo);
		Platform.setup(app, devinfo, new HashMap<>());
		installYixin(app);

		Platform yixin = new Yixin();
		yixin.setPlatformActionListener(listener(System.out::println));
		System.out.println("== " + new File("").getAbsoluteFile().getName());
		System.out.print("authorize: ");
		// With the package present, the tests expect "complete 1" to follow the label on the same
		// line.
		yixin.authorize();

		yixin.share(params());
		Intent received = shadowOf(app).getNextStartedActivity();
		System.out.println("Yixin received: " + received.getExtras());

		System.out.print("Yixin answers RESULT_OK, the listener hears: ");
		// This extra is the YixinShare that YixinApi put under "receiver". It has no Handler, so
		// send calls its onReceiveResult at once, and "complete 6" prints before run returns.
		ResultReceiver reply = received.getParcelableExtra("receiver");
		reply.send(Activity.RESULT_OK, null);
	}

	/** A share of a text, a title and a link. */
	static Platform.ShareParams params() {
		Platform.ShareParams params = new Platform.ShareParams();
		params.set("text", "Hello");
		params.set("title", "Example");
		params.set("url", "https://example.org/");
		return params;
	}

	/** A listener that tells what it heard, a line each. */
	static PlatformActionListener listener(Consumer<String> out) {
		// Lines read like "complete 6" or "error 6 YixinClientNotExistException", and YixinTest
		// compares them word for word.
		return new PlatformActionListener() {
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				out.accept("complete " + action);
			}

			public void onError(Platform platform, int action, Throwable t) {
				out.accept("error " + action + " " + t.getClass().getSimpleName());
			}

			public void onCancel(Platform platform, int action) {
				out.accept("cancel " + action);
			}
		};
	}

	/** Puts the Yixin app's stand-in on Robolectric's device. */
	static void installYixin(Application app) {
		// Robolectric's package manager then answers getPackageInfo("im.yixin", 0), so
		// YixinApi.isInstalled returns true until the package is removed.
		PackageInfo yixinApp = new PackageInfo();
		yixinApp.packageName = "im.yixin";
		shadowOf(app.getPackageManager()).installPackage(yixinApp);
	}
}
