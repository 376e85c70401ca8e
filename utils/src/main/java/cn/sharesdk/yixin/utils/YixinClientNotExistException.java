/*
 * A checked exception with a fixed message, which the tests expect in onError when im.yixin is not
 * installed.
 */
package cn.sharesdk.yixin.utils;

/** The Yixin app is not on this device. */
public class YixinClientNotExistException extends Exception {
	public YixinClientNotExistException() {
		super("The Yixin app is not installed");
	}
}
