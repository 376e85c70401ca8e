/*
 * Connects the Yixin friends platform to the ShareSDK framework. The app id comes from local or
 * network developer info, and if it is missing the code falls back to the YixinMoments
 * configuration. Authorizing only checks whether the client is valid. Sharing sets scene 0,
 * prepares a YixinShare, and then sends through the YixinApi singleton; the bypassApproval flag
 * decides whether the listener is passed along. Following, timeline, user info, friend list and
 * custom protocols only report a cancel, and the friendship queries return null.
 */
package cn.sharesdk.yixin.friends;

import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDKCallback;
import cn.sharesdk.framework.a.b.f;
import cn.sharesdk.framework.utils.SSDKLog;
import cn.sharesdk.yixin.utils.YixinClientNotExistException;
import cn.sharesdk.yixin.utils.YixinApi;
import cn.sharesdk.yixin.utils.YixinShare;

import java.util.HashMap;

/**
 * 易信平台接口类<br>
 * <br>
 * 此类实现了易信平台的授权、分享接口。
 */
public class Yixin extends Platform {
	public static final String NAME    = Yixin.class.getSimpleName();
	
	private String appId;
	private boolean bypassApproval;
	
	/**
	 * If this platform has no AppId, YixinMoments' entry is copied under NAME and read again, so
	 * AppId and BypassApproval both come from the copy. BypassApproval is true only for the exact
	 * string "true"; null or any other value gives false.
	 */
	protected void initDevInfo(String platName) {		
		this.appId = getDevinfo("AppId");

		this.bypassApproval = "true".equals(getDevinfo("BypassApproval"));

		if (this.appId == null || this.appId.length() == 0) {
			this.appId = getDevinfo("YixinMoments", "AppId");
			if (this.appId != null && this.appId.length() > 0) {
				copyDevinfo("YixinMoments", NAME);
				this.appId = getDevinfo("AppId");

				this.bypassApproval = "true".equals(getDevinfo("BypassApproval"));

				SSDKLog.b().a("Try to use the dev info of YixinMoments, this will cause Id and SortId field are always 0.");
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
	
	/**
	 * Mirrors the local fallback using platform ids 39 and 38; 38 matches getPlatformId.
	 */
	protected void setNetworkDevinfo() {
		this.appId = getNetworkDevinfo("app_id", "AppId");
		if (this.appId == null || this.appId.length() <= 0) {
			// 39 is the YixinMoments platform id
			this.appId = getNetworkDevinfo(39, "app_id", "AppId");
			if (this.appId != null && this.appId.length() > 0) {
				copyNetworkDevinfo(39, 38);
				this.appId = getNetworkDevinfo("app_id", "AppId");
				SSDKLog.b().a("Try to use the dev info of YixinMoments, this will cause Id and SortId field are always 0.");
			}
		}
	}
	
	/**
	 * No token exchange happens here: success goes through afterRegister only when isClientValid
	 * is set.
	 */
	protected void doAuthorize(String[] permissions) {
		if (isClientValid) {
			afterRegister(Platform.ACTION_AUTHORIZING, null);
		} else if (listener != null) {
			listener.onError(this, Platform.ACTION_AUTHORIZING, new YixinClientNotExistException());
		}
	}

	public void isClientValid(ShareSDKCallback<Boolean> callback) {
		try {
			YixinApi api = YixinApi.getInstance();
			api.setAppId(appId);
			api.isInstalled(callback);
		} catch (Throwable t) {
			SSDKLog.b().a(t);
			if (callback != null) {
				callback.onCallback(false);
			}
		}
	}

	/**
	 * Reports the error to the listener but leaves the decision to the caller through the returned
	 * flag.
	 */
	protected boolean checkAuthorize(int action, Object customerID) {
		if (!isClientValid && listener != null) {
			listener.onError(this, action, new YixinClientNotExistException());
		}
		return isClientValid;
	}
	
	protected void doShare(ShareParams params) {
		// Set before prepare, which receives the same params object.
		params.set("scene", 0);
		YixinApi api = YixinApi.getInstance();
		api.setAppId(appId);
		
		YixinShare share = new YixinShare(this);
		share.prepare(params, listener);

		// Execution continues to the send below even after this error is reported.
		if (!isClientValid && listener != null) {
			listener.onError(this, Platform.ACTION_SHARE, new YixinClientNotExistException());
		}

		// With bypassApproval the listener is handed to the API; otherwise only the prepared share
		// is sent, consistent with hasShareCallback.
		if (bypassApproval) {
			try {
				api.share(share, params, this.listener);
			} catch (Throwable t) {
				if (listener != null) {
					listener.onError(this, Platform.ACTION_SHARE, t);
				}
			}
		} else {
			try {
				api.share(share);
			} catch (Throwable t) {
				if (listener != null) {
					listener.onError(this, Platform.ACTION_SHARE, t);
				}
			}
		}
	}
	
	/**
	 * Unsupported action: the listener receives a cancel for ACTION_FOLLOWING_USER.
	 */
	protected void follow(String account) {
		if (listener != null) {
			listener.onCancel(this, Platform.ACTION_FOLLOWING_USER);
		}
	}
	
	protected void timeline(int friendsTimeCount, int pageCount, String userName) {
		if (listener != null) {
			listener.onCancel(this, Platform.ACTION_TIMELINE);
		}
	}
	
	protected void userInfor(String account) {
		if (listener != null) {
			listener.onCancel(this, Platform.ACTION_USER_INFOR);
		}
	}
	
	protected void getFriendList(int count, int cursor, String userId) {
		if (listener != null) {
			listener.onCancel(this, Platform.ACTION_GETTING_FRIEND_LIST);
		}
	}
	
	protected void doCustomerProtocol(String url, String method, int customerAction, 
			HashMap<String, Object> values, HashMap<String, String> pathes) {
		if (listener != null) {
			listener.onCancel(this, customerAction);
		}
	}

	/**
	 * Friendship queries have no result on this platform and return null.
	 */
	protected HashMap<String, Object> getFollowings(int sinceId, int cursor, String targetId) {
		return null;
	}

	protected HashMap<String, Object> getFollowers(int sinceId, int cursor, String targetId) {
		return null;
	}

	protected HashMap<String, Object> getBilaterals(int sinceId, int cursor, String targetId) {
		return null;
	}

	protected HashMap<String, Object> filterFriendshipInfo(int action, HashMap<String, Object> res) {
		return null;
	}


	@Override
	protected f.a filterShareContent(ShareParams params, HashMap<String, Object> customFlags) {
		// Only one image source is kept, in order URL, path, bitmap: with imageUrl "" and a
		// non-null path, the path is used.
		f.a  content = new f.a();

		String text = params.getText();
		content.b = text;

		String imageUrl = params.getImageUrl();
		String imagePath = params.getImagePath();
		Bitmap imageData = params.getImageData();
		if (!TextUtils.isEmpty(imageUrl)) {
			content.d.add(imageUrl);
		} else if (imagePath != null) {
			content.e.add(imagePath);
		} else if (imageData != null) {
			content.f.add(imageData);
		}

		String url = params.getUrl();
		if (url != null) {
			content.c.add(url);
		}

		// "image" holds the same list object as content.d, not a copy, and "musicFileUrl" repeats
		// url.
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("title", params.getTitle());
		data.put("url", url);
		data.put("extInfo", null);
		data.put("content", text);
		data.put("image", content.d);
		data.put("musicFileUrl", url);
		content.g = data;

		return content;
	}

	@Override
	public boolean hasShareCallback() {
		return !bypassApproval;
	}

}
