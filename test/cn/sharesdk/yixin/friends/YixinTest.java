/*
 * Checks the Yixin plug-in through the public Platform calls on Robolectric's device. setUp hands
 * Platform this test's own two maps, and Platform keeps those very references, so entries added
 * afterwards are still seen. A Yixin reads its dev info only on its first action, which is why a
 * test makes a new instance after changing the maps. The tests rely on every action finishing on
 * the test thread, so the lines in heard can be compared in order right after the calls.
 * shadowOf(app).getNextStartedActivity() then shows what, if anything, was sent to Yixin.
 */
package cn.sharesdk.yixin.friends;

import static cn.sharesdk.framework.Platform.ACTION_AUTHORIZING;
import static cn.sharesdk.framework.Platform.ACTION_FOLLOWING_USER;
import static cn.sharesdk.framework.Platform.ACTION_GETTING_FRIEND_LIST;
import static cn.sharesdk.framework.Platform.ACTION_SHARE;
import static cn.sharesdk.framework.Platform.ACTION_TIMELINE;
import static cn.sharesdk.framework.Platform.ACTION_USER_INFOR;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.ResultReceiver;

import cn.sharesdk.framework.Platform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YixinTest {
	/**
	 * JUnit builds a new instance for each test, so these maps and heard start empty every time
	 * before setUp passes them on.
	 */
	private final HashMap<String, HashMap<String, String>> devinfo = new HashMap<>();
	private final HashMap<Integer, HashMap<String, String>> networkDevinfo = new HashMap<>();
	private final List<String> heard = new ArrayList<>();
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Platform.setup(app, devinfo, networkDevinfo);
		Example.installYixin(app);
	}

	@Test
	public void devInfoFallsBackToYixinMomentsThenToTheServer() {
		devinfo.put("Yixin", info("BypassApproval", "true"));
		devinfo.put("YixinMoments", info("AppId", "moments"));
		// Both values come from YixinMoments: the approved path, with its app id.
		assertEquals("moments", share(yixin()).getStringExtra("appId"));

		// Clearing in place matters, because Platform still holds this map. With no local entry
		// left, the app id can only come from the server map, which getNetworkDevinfo consults
		// before it falls back to local dev info.
		devinfo.clear();
		networkDevinfo.put(39, info("app_id", "server39"));
		// share(yixin()) builds a new Yixin so that the dev info is read again.
		assertEquals("server39", share(yixin()).getStringExtra("appId"));
	}

	@Test
	public void unsupportedActionsAreCancelled() {
		Yixin yixin = yixin();
		yixin.followFriend("someone");
		yixin.getTimeLine("someone", 10, 1);
		yixin.showUser("someone");
		yixin.listFriend(10, 0, "someone");
		yixin.customerProtocol("https://example.org/api", "GET", 77, new HashMap<>(),
				new HashMap<>());
		// Platform runs each hook only when checkAuthorize allows it. Either way, the test expects
		// one cancel per call in call order, and customerProtocol's own action code (77 here)
		// reaches the listener unchanged.
		assertEquals(asList("cancel " + ACTION_FOLLOWING_USER, "cancel " + ACTION_TIMELINE,
				"cancel " + ACTION_USER_INFOR, "cancel " + ACTION_GETTING_FRIEND_LIST, "cancel 77"), heard);
	}

	@Test
	public void shareRecordKeepsOneImage() {
		Yixin yixin = yixin();
		Platform.ShareParams params = Example.params();
		params.set("imageUrl", "https://example.org/a.png");
		params.set("imagePath", "");
		params.set("imageData", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		// Platform logs the filtered share record right after doShare, and lastLog picks up that
		// line.
		yixin.share(params);
		String record = lastLog();
		// With all three image sources set, only the URL is expected to survive; the empty path
		// and the bitmap are both dropped.
		assertTrue(record, record.contains("imageUrls=[https://example.org/a.png], imagePaths=[], bitmaps=0"));
		// The record's last field is printed as a map, so its entries show as key=value, and
		// musicFileUrl is expected to repeat the link.
		for (String entry : asList("title=Example", "url=https://example.org/", "content=Hello",
				"image=[https://example.org/a.png]", "musicFileUrl=https://example.org/")) {
			assertTrue(entry, record.contains(entry));
		}

		// With the URL emptied and the path still an empty string, no image at all is expected.
		// Only once the path is null does the bitmap come through, as bitmaps=1.
		params.set("imageUrl", "");
		yixin.share(params);
		assertTrue(lastLog().contains("imageUrls=[], imagePaths=[], bitmaps=0"));
		params.set("imagePath", null);
		yixin.share(params);
		assertTrue(lastLog().contains("imageUrls=[], imagePaths=[], bitmaps=1"));
	}

	@Test
	public void withoutTheYixinAppAuthorizeAndShareFail() {
		Yixin yixin = yixin();
		yixin.authorize();
		// Platform.start makes the installed check anew on every action, so removing the package
		// affects the very next authorize.
		shadowOf(app.getPackageManager()).removePackage("im.yixin");
		yixin.authorize();
		// No activity is started for this share, so getNextStartedActivity gives null and the
		// listener hears an error instead.
		assertNull(share(yixin));
		assertEquals(asList("complete " + ACTION_AUTHORIZING,
				"error " + ACTION_AUTHORIZING + " YixinClientNotExistException",
				"error " + ACTION_SHARE + " YixinClientNotExistException"), heard);
	}

	@Test
	public void approvedShareWaitsForYixinsReply() {
		devinfo.put("Yixin", info("AppId", "yx1"));
		Yixin yixin = yixin();
		Intent sent = share(yixin);
		assertEquals("im.yixin", sent.getPackage());
		assertEquals("Hello", sent.getStringExtra("text"));
		assertEquals("Example", sent.getStringExtra("title"));
		assertEquals("https://example.org/", sent.getStringExtra("url"));
		assertEquals("yx1", sent.getStringExtra("appId"));
		// Example.params sets no scene, so the test expects the plug-in to supply the 0.
		assertEquals(0, sent.getIntExtra("scene", -1));
		assertTrue(yixin.hasShareCallback());
		// Nothing is heard yet, because the approved path reports only when Yixin replies.
		assertTrue(heard.isEmpty());

		ResultReceiver reply = sent.getParcelableExtra("receiver");
		// The same receiver can take several replies, and each one reaches the listener at once.
		// RESULT_OK maps to complete, RESULT_CANCELED to cancel, and any other code, here
		// RESULT_FIRST_USER, to an error with a plain Throwable.
		reply.send(Activity.RESULT_OK, null);
		reply.send(Activity.RESULT_CANCELED, null);
		reply.send(Activity.RESULT_FIRST_USER, null);
		assertEquals(asList("complete " + ACTION_SHARE, "cancel " + ACTION_SHARE, "error " + ACTION_SHARE + " Throwable"),
				heard);
	}

	@Test
	public void bypassedShareCompletesAtOnce() {
		// BypassApproval "true" selects YixinApi's second share. That share starts the bare Intent
		// and completes straight away, so the Intent has no appId or receiver and there is nothing
		// to wait for.
		devinfo.put("Yixin", info("AppId", "yx1", "BypassApproval", "true"));
		Yixin yixin = yixin();
		Intent sent = share(yixin);
		assertEquals("Hello", sent.getStringExtra("text"));
		assertFalse(sent.hasExtra("appId"));
		assertFalse(sent.hasExtra("receiver"));
		assertFalse(yixin.hasShareCallback());
		assertEquals(asList("complete " + ACTION_SHARE), heard);
	}

	private Yixin yixin() {
		Yixin yixin = new Yixin();
		yixin.setPlatformActionListener(Example.listener(heard::add));
		return yixin;
	}

	private static HashMap<String, String> info(String... keysAndValues) {
		HashMap<String, String> info = new HashMap<>();
		// Takes alternating keys and values; an odd count throws ArrayIndexOutOfBoundsException on
		// the last key.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			info.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return info;
	}

	/** Shares a text, a title and a link; returns what was started for Yixin, or null. */
	private Intent share(Platform platform) {
		platform.share(Example.params());
		// getNextStartedActivity takes the Intent off Robolectric's queue and gives null when no
		// activity was started.
		return shadowOf(app).getNextStartedActivity();
	}

	private static String lastLog() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SSDKLog");
		// Throws if nothing has been logged under the tag "SSDKLog", which is the tag the logger
		// writes with.
		return logs.get(logs.size() - 1).msg;
	}
}
