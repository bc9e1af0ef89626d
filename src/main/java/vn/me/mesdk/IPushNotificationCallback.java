/*
 * Answer to a registration: onOK with its id, onFail with the error.
 */
package vn.me.mesdk;

public interface IPushNotificationCallback {
	public void onOK(String regId);
	public void onFail(Object error);
}
