/*
 * Stand-in for the host framework's Platform: it keeps the dev info that the app and the server give,
 * refreshes the client check and hands each action to the plug-in's hooks.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.graphics.Bitmap;

import cn.sharesdk.framework.a.b.f;
import cn.sharesdk.framework.utils.SSDKLog;

import java.util.HashMap;

public abstract class Platform {
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_GETTING_FRIEND_LIST = 2;
	public static final int ACTION_FOLLOWING_USER = 3;
	public static final int ACTION_TIMELINE = 4;
	public static final int ACTION_USER_INFOR = 5;
	public static final int ACTION_SHARE = 6;

	private static Context context;
	private static HashMap<String, HashMap<String, String>> devinfos;
	private static HashMap<Integer, HashMap<String, String>> networkDevinfos;

	protected PlatformActionListener listener;
	protected boolean isClientValid;
	private boolean devinfoRead;

	/** The app's set-up: its Context, its dev info by platform name and the server's by platform id. */
	public static void setup(Context appContext, HashMap<String, HashMap<String, String>> devinfo,
			HashMap<Integer, HashMap<String, String>> networkDevinfo) {
		context = appContext;
		devinfos = devinfo;
		networkDevinfos = networkDevinfo;
	}

	public static Context getContext() {
		return context;
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	protected String getDevinfo(String key) {
		return getDevinfo(getName(), key);
	}

	protected String getDevinfo(String platform, String key) {
		HashMap<String, String> info = devinfos.get(platform);
		return info == null ? null : info.get(key);
	}

	protected void copyDevinfo(String from, String to) {
		devinfos.put(to, new HashMap<>(devinfos.get(from)));
	}

	protected String getNetworkDevinfo(String key, String devinfoKey) {
		return getNetworkDevinfo(getPlatformId(), key, devinfoKey);
	}

	protected String getNetworkDevinfo(int platformId, String key, String devinfoKey) {
		HashMap<String, String> info = networkDevinfos.get(platformId);
		String value = info == null ? null : info.get(key);
		return value == null ? getDevinfo(devinfoKey) : value;
	}

	protected void copyNetworkDevinfo(int fromId, int toId) {
		networkDevinfos.put(toId, new HashMap<>(networkDevinfos.get(fromId)));
	}

	protected void afterRegister(int action, Object extra) {
		if (listener != null) {
			listener.onComplete(this, action, null);
		}
	}

	public boolean isClientValid() {
		return isClientValid;
	}

	public void isClientValid(ShareSDKCallback<Boolean> callback) {
		callback.onCallback(isClientValid());
	}

	public boolean hasShareCallback() {
		return true;
	}

	public void authorize() {
		start(() -> doAuthorize(null));
	}

	public void share(ShareParams params) {
		act(ACTION_SHARE, params, () -> {
			doShare(params);
			f.a r = filterShareContent(params, null);
			SSDKLog.b().a("share " + getName() + ": text=" + r.b + ", urls=" + r.c + ", imageUrls=" + r.d
					+ ", imagePaths=" + r.e + ", bitmaps=" + r.f.size() + ", " + r.g);
		});
	}

	public void followFriend(String account) {
		act(ACTION_FOLLOWING_USER, account, () -> follow(account));
	}

	public void getTimeLine(String account, int count, int page) {
		act(ACTION_TIMELINE, account, () -> timeline(count, page, account));
	}

	public void showUser(String account) {
		act(ACTION_USER_INFOR, account, () -> userInfor(account));
	}

	public void listFriend(int count, int cursor, String account) {
		act(ACTION_GETTING_FRIEND_LIST, account, () -> getFriendList(count, cursor, account));
	}

	public void customerProtocol(String url, String method, int action, HashMap<String, Object> values,
			HashMap<String, String> filePathes) {
		act(action, url, () -> doCustomerProtocol(url, method, action, values, filePathes));
	}

	private void act(int action, Object extra, Runnable hook) {
		start(() -> {
			if (checkAuthorize(action, extra)) {
				hook.run();
			}
		});
	}

	/** Reads the dev info once, then refreshes the client check and goes on in its callback. */
	private void start(Runnable next) {
		if (!devinfoRead) {
			devinfoRead = true;
			initDevInfo(getName());
			setNetworkDevinfo();
		}
		isClientValid(valid -> {
			isClientValid = valid;
			next.run();
		});
	}

	public abstract String getName();

	protected abstract int getPlatformId();

	protected abstract void initDevInfo(String name);

	protected abstract void setNetworkDevinfo();

	protected abstract void doAuthorize(String[] permissions);

	protected abstract boolean checkAuthorize(int action, Object extra);

	protected abstract void doShare(ShareParams params);

	protected abstract void follow(String account);

	protected abstract void timeline(int count, int page, String account);

	protected abstract void userInfor(String account);

	protected abstract void getFriendList(int count, int cursor, String account);

	protected abstract void doCustomerProtocol(String url, String method, int action,
			HashMap<String, Object> values, HashMap<String, String> filePathes);

	protected abstract f.a filterShareContent(ShareParams params, HashMap<String, Object> customFlags);

	public static class ShareParams {
		private final HashMap<String, Object> values = new HashMap<>();

		public void set(String key, Object value) {
			values.put(key, value);
		}

		public Object get(String key) {
			return values.get(key);
		}

		public String getText() {
			return (String) get("text");
		}

		public String getTitle() {
			return (String) get("title");
		}

		public String getUrl() {
			return (String) get("url");
		}

		public String getImageUrl() {
			return (String) get("imageUrl");
		}

		public String getImagePath() {
			return (String) get("imagePath");
		}

		public Bitmap getImageData() {
			return (Bitmap) get("imageData");
		}
	}
}
