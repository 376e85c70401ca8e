/* Stand-in for the host framework's callback: only what the Yixin plug-in calls. */
package cn.sharesdk.framework;

public interface ShareSDKCallback<T> {
	void onCallback(T value);
}
