package vn.me.mesdk;

/**
 * SSO: login through the account app when it is installed; WEBVIEW: login in the SDK's own page.
 */
public enum SessionLoginBehavior {
	SSO, WEBVIEW
}
