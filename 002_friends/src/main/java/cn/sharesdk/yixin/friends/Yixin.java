/*
 * Connects Yixin friend sharing to the Platform framework. Dev info, meaning the app id and a
 * bypass flag, is read from local or network config. When this platform has no app id of its own,
 * it falls back to copied settings. Authorizing and sharing first point the shared YixinApi
 * instance at the app id and check that the client is installed; if it is not, they report
 * YixinClientNotExistException to the listener. Sharing sets scene 0 and prepares a YixinShare,
 * and the bypass flag picks which api call sends it. Following, timeline, user info, friend list
 * and custom protocol actions only report a cancel or return null.
 */
package cn.sharesdk.yixin.friends;

import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.a.b.f;
import cn.sharesdk.framework.utils.SSDKLog;
import cn.sharesdk.yixin.utils.YixinClientNotExistException;
import cn.sharesdk.yixin.utils.YixinApi;
import cn.sharesdk.yixin.utils.YixinShare;

import java.util.HashMap;

/** 易信分享接口 */
public class Yixin extends Platform {
	public static final String NAME = Yixin.class.getSimpleName();
	
	/** appId */
	private String appId;

	/** 是否跳过审核 */
	private boolean bypassApproval;

	protected void initDevInfo(String platName) {
		appId = getDevinfo("AppId");
		// The flag is true only for the exact string "true"; null or any other value gives false.
		bypassApproval = "true".equals(getDevinfo("BypassApproval"));
		// With no AppId of its own, the platform copies the YixinMoments dev info into its own
		// entry. It then re-reads both fields so they come from the copy.
		if (appId == null || appId.length() <= 0) {
			appId = getDevinfo("YixinMoments", "AppId");
			if (appId != null && appId.length() > 0) {
				// 共用父平台的应用信息
				copyDevinfo("YixinMoments", NAME);
				appId = getDevinfo("AppId");
				bypassApproval = "true".equals(getDevinfo("BypassApproval"));
				SSDKLog.b().a("Try to use the dev info of YixinMoments,"
						+ " this will cause Id and SortId field are always 0.");
			}
		}
	}

	public String getName() {
		return NAME;
	}

	public int getVersion() {
		return 1;
	}

	protected int getPlatformId() {
		return 38;
	}

	/** 设置第三方服务器上此平台的配置信息 */
	protected void setNetworkDevinfo() {
		// This mirrors the fallback in initDevInfo, but for server config, and bypassApproval is
		// left as initDevInfo set it.
		appId = getNetworkDevinfo("app_id", "AppId");
		if (appId == null || appId.length() <= 0) {
			appId = getNetworkDevinfo(39, "app_id", "AppId");
			if (appId != null && appId.length() > 0) {
				// 共用父平台的应用信息
				copyNetworkDevinfo(39, 38);
				appId = getNetworkDevinfo("app_id", "AppId");
				SSDKLog.b().a("Try to use the dev info of YixinMoments,"
						+ " this will cause Id and SortId field are always 0.");
			}
		}
	}

	protected void doAuthorize(String[] permissions) {
		if (isClientValid()) {
			// No token exchange happens here; afterRegister is called with null data to finish the
			// authorizing action.
			afterRegister(Platform.ACTION_AUTHORIZING, null);
		} else {
			if (listener != null) {
				listener.onError(this, Platform.ACTION_AUTHORIZING, new YixinClientNotExistException());
			}
		}
	}

	public boolean isClientValid() {
		YixinApi api = YixinApi.getInstance();
		// YixinApi is a single shared instance, so the app id is set again before every installed
		// check.
		api.setAppId(appId);
		return api.isInstalled();
	}

	protected boolean checkAuthorize(int action, Object object) {
		// A missing client is reported to the listener, and the method returns false so the action
		// is not run.
		if (!isClientValid()) {
			if (listener != null) {
				listener.onError(this, action, new YixinClientNotExistException());
			}
		}

		return isClientValid();
	}

	protected void doShare(ShareParams shareParams) {
		// Scene 0 is set before prepare, so the YixinShare reads it from the same params.
		shareParams.set("scene", 0);

		YixinApi api = YixinApi.getInstance();
		api.setAppId(appId);
		YixinShare share = new YixinShare(this);
		share.prepare(shareParams, listener);
		// The bypass path passes the params and listener to the api as well. In both paths
		// anything thrown goes to onError instead of escaping doShare.
		if (bypassApproval) {
			try {
				api.share(share, shareParams, listener);
			} catch(Throwable t) {
				if (listener != null) {
					listener.onError(this, ACTION_SHARE, t);
				}
			}
		} else {
			try {
				api.share(share);
			} catch(Throwable t) {
				if (listener != null) {
					listener.onError(this, ACTION_SHARE, t);
				}
			}
		}
	}

	/**
	 * This platform does not support the action, so the listener gets a cancel and no request is
	 * made.
	 */
	protected void follow(String account) {
		if (listener != null) {
			listener.onCancel(this, ACTION_FOLLOWING_USER);
		}
	}

	protected void timeline(int count, int page, String account) {
		if (listener != null) {
			listener.onCancel(this, ACTION_TIMELINE);
		}
	}

	protected void userInfor(String account) {
		if (listener != null) {
			listener.onCancel(this, ACTION_USER_INFOR);
		}
	}

	protected void getFriendList(int count, int cursor, String account) {
		if (listener != null) {
			listener.onCancel(this, ACTION_GETTING_FRIEND_LIST);
		}
	}

	protected void doCustomerProtocol(String url, String method,
			int customerAction, HashMap<String, Object> params,
			HashMap<String, String> headerSteing) {
		if (listener != null) {
			listener.onCancel(this, customerAction);
		}
	}

	protected f.a filterShareContent(ShareParams shareParams,
			HashMap<String, Object> customerCallbackData) {
		f.a sc = new f.a();
		String text = shareParams.getText();
		sc.b = text;

		// 添加图片
		String imageUrl = shareParams.getImageUrl();
		String imagePath = shareParams.getImagePath();
		Bitmap imageData = shareParams.getImageData();
		// Only one image source is kept, in order URL, then path, then bitmap; with both a URL and
		// a path set, only the URL is added. An empty URL counts as absent, but an empty path does
		// not.
		if (!TextUtils.isEmpty(imageUrl)) {
			sc.d.add(imageUrl);
		} else if (imagePath != null) {
			sc.e.add(imagePath);
		} else if (imageData != null) {
			sc.f.add(imageData);
		}

		String url = shareParams.getUrl();
		if (url != null) {
			sc.c.add(url);
		}

		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("title", shareParams.getTitle());
		data.put("url", url);
		data.put("extInfo",null);
		data.put("content", text);
		data.put("image", sc.d);
		// The share url is reused as the music file url, and "image" holds the same list object as
		// the URL images.
		data.put("musicFileUrl", url);
		sc.g = data;
		
		return sc;
	}

	protected HashMap<String, Object> getFollowings(int count, int page,
			String account) {
		// No friendship data is available, so this and the friendship methods below return null.
		return null;
	}

	protected HashMap<String, Object> getFollowers(int count, int cursor,
			String account) {
		return null;
	}

	protected HashMap<String, Object> getBilaterals(int count, int cursor,
			String account) {
		return null;
	}

	protected HashMap<String, Object> filterFriendshipInfo(int actionType,
			HashMap<String, Object> hashMap) {
		return null;
	}

	public boolean hasShareCallback() {
		// 需要审核和不需要审核的分享，他们的回调是不一样的。
		return !bypassApproval;
	}
}
