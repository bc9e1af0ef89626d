/*
 * Stand-in for the native game (libWGame), which can't run here: Robolectric shadows for the
 * native methods of SYLogin. It keeps the login, logout and recharge results in ShadowSYHelper.
 */
package vn.lanbevan.nativegame;

import org.cocos2dx.lib.SYLogin;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SYLogin.class)
public class ShadowSYLogin {

	@Implementation
	protected static void nativeLoginSucceed(String uid, String sid) {
		ShadowSYHelper.loginUid = uid;
		ShadowSYHelper.loginSid = sid;
	}

	@Implementation
	protected static void nativeLoginCancel() {
		ShadowSYHelper.loginCancelled = true;
	}

	@Implementation
	protected static void nativeLogout(boolean ok) {
		ShadowSYHelper.logoutOk = ok;
	}

	@Implementation
	protected static void nativeFinishRecharge(String orderID, boolean activeQuery) {
		ShadowSYHelper.rechargeOrderID = orderID;
		ShadowSYHelper.rechargeActiveQuery = activeQuery;
	}
}
