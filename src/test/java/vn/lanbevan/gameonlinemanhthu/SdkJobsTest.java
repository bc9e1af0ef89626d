/*
 * Drives the SDK's public calls from the started activity and checks what they leave behind: page
 * URLs and their query parameters, tokens kept in Preference, started activities and services, SMS
 * sends, dialogs, outgoing requests and answers given to an Answer listener. Most tests follow one
 * path: a call opens a dialog, latestDialog and pageUrl read its URL, pageResult feeds it a result
 * string as the page would, and Answer.await waits for the listener. Requests sent in the
 * background are found with awaitRequest by their func parameter. Static SDK state, such as
 * Mobo.sessionLoginBehavior and the active session, is written and read directly by the tests.
 */
package vn.lanbevan.gameonlinemanhthu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.facebook.FacebookException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import vn.me.mesdk.AccessToken;
import vn.me.mesdk.GCMIntentService;
import vn.me.mesdk.LoginActivity;
import vn.me.mesdk.Mobo;
import vn.me.mesdk.PaymentService;
import vn.me.mesdk.Preference;
import vn.me.mesdk.SessionLoginBehavior;
import vn.me.mesdk.WebAppInterface;
import vn.me.mesdk.battien.Battien;
import vn.me.mesdk.ga.GA;
import vn.me.mesdk.ga.GAWebInterface;
import vn.me.mesdk.ga.MoboException;
import vn.me.mesdk.social.facebook.FaceBookUtils;
import vn.me.mesdk.social.facebook.PhotoParameterBuilder;
import vn.me.mesdk.utils.Utilities;

/**
 * The SDK's public calls, made by a game from the started app.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest extends AppRun {

	/**
	 * Stores a game token "G1" whose expiry is still to come, plus a mobo token "M1"; later tests
	 * expect these exact values in request parameters and checksums.
	 */
	private void storeTokens() {
		storeToken("G1", future());
		Preference.getInstance(activity).saveMoboToken("M1");
	}

	/** The Facebook sign-in that FaceBookUtils starts, run as Android would run it. */
	private LoginActivity signInToFacebook() {
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(1, login.getIntExtra("type", 0));
		// The LoginActivity is built from the very intent that was started, so its "type" extra
		// reaches onCreate. It is then set up through resume, and the idle lets the sign-in
		// callbacks run before the caller checks its results.
		LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		idle();
		return loginActivity;
	}

	@Test
	public void sdkLoginStoresThePageResultAndOpensTheSession() throws Exception {
		Answer answer = new Answer();
		Mobo.openSessionWithAppID("scope", activity, answer);
		Dialog page = latestDialog();
		String url = pageUrl(page);
		assertTrue(url.startsWith("https://service.gameaccount.example/account/"));
		assertEquals(Utilities.getDeviceID(activity), param(url, "device_id"));
		assertEquals("ANDROID", param(url, "platform"));
		// The decoded channel is the literal "1|2"; in a URL it appears encoded as 1%7C2, as the
		// showWebView checks show.
		assertEquals("1|2", param(url, "channel"));
		assertEquals("1.0", param(url, "version"));
		assertEquals(activity.getPackageName(), param(url, "package_name"));

		long expires = future();
		// valid_type=2 is the result that carries both tokens and the server address; each field
		// must land in Preference below.
		pageResult(page, "valid_type=2&access_token=G2&mobo_access_token=M2&expires=" + expires + "&ip=127.0.0.1&port=2001&server_id=5");
		Bundle values = (Bundle) answer.await().value;
		assertEquals("G2", values.getString("access_token"));
		Preference preference = Preference.getInstance(activity);
		assertEquals("G2", preference.getToken());
		assertEquals("M2", preference.getMoboToken());
		assertEquals(expires, preference.getMoboExpires());
		assertEquals("127.0.0.1", preference.getHost());
		assertEquals("2001", preference.getPort());
		assertEquals("5", preference.getServerId());
		assertTrue(Mobo.getActiveSession().isOpend());

		// A stored valid token answers at once.
		Answer again = new Answer();
		// The stored token is now valid, so a second open answers at once with no page. Its Bundle
		// is filled from Preference: the ip, port and server id saved above.
		Mobo.openSessionWithAppID("scope", activity, again);
		Bundle stored = (Bundle) again.await().value;
		assertEquals("127.0.0.1", stored.getString("ip"));
		assertEquals("2001", stored.getString("port"));
		assertEquals("5", stored.getString("server_id"));
		assertEquals("G2", stored.getString("access_token"));
	}

	@Test
	public void sdkLoginPageResultsLeadToTheirPages() {
		// A null listener is passed to show that the page flow still runs without one.
		Mobo.openSessionWithAppID("scope", activity, null);
		// valid_type=1 carries only a mobo token: it is stored, and a choose page opens with it as
		// access_token.
		pageResult(latestDialog(), "valid_type=1&access_token=M0&expires=" + future());
		assertEquals("M0", Preference.getInstance(activity).getMoboToken());
		Dialog choose = latestDialog();
		assertEquals("M0", param(pageUrl(choose), "access_token"));

		// method=login leads on to the OAuth page, with the fixed client id and the scope that was
		// asked for.
		pageResult(choose, "method=login");
		String login = pageUrl(latestDialog());
		assertTrue(login.startsWith("https://id.gameaccount.example/oauth.html"));
		assertEquals("game_client_id", param(login, "client_id"));
		assertEquals("scope", param(login, "scope"));

		// changeAccount opens the choose page again; method=register carries the page's signature
		// on to the register page, together with register=1.
		Mobo.changeAccount(activity, "scope", null);
		pageResult(latestDialog(), "method=register&signature=SIG");
		String register = pageUrl(latestDialog());
		assertEquals("1", param(register, "register"));
		assertEquals("SIG", param(register, "signature"));

		// mapTryAccount passes its first argument on as the page's signature.
		Mobo.mapTryAccount("TRY", activity, null);
		assertEquals("TRY", param(pageUrl(latestDialog()), "signature"));

		// Failure code 2 reopens the choose page with the stored mobo token. Code 3 opens nothing,
		// so the latest dialog stays the same instance.
		Mobo.onLoginFail(2, activity, "scope");
		assertEquals("M0", param(pageUrl(latestDialog()), "access_token"));
		Dialog last = latestDialog();
		Mobo.onLoginFail(3, activity, "scope");
		assertSame(last, latestDialog());

		storeTokens();
		// Expiring the access token clears the stored game token and opens a new page, unlike code
		// 3 above.
		Mobo.processExpiresAccessToken(activity, "game_client_id", "scope", null);
		assertNull(Preference.getInstance(activity).getToken());
		assertNotSame(last, latestDialog());
	}

	@Test
	public void ssoWithoutTheAccountAppShowsThePageWhoseLoadErrorReachesTheListener() throws Exception {
		// SSO is asked for, but no account app is installed in this test, so the web page is shown
		// instead.
		Mobo.sessionLoginBehavior = SessionLoginBehavior.SSO;
		Answer answer = new Answer();
		Mobo.openSessionWithAppID("scope", activity, answer);
		Dialog page = latestDialog();
		WebView webView = webViewOf(page);
		// Error code -2 is reported through the page's WebViewClient; its description must become
		// the listener's exception message, and no value may be given.
		shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "offline", pageUrl(page));
		assertEquals("offline", ((Exception) answer.await().error).getMessage());
		assertNull(answer.value);
	}

	@Test
	public void sdkLoginWithSsoStartsTheAccountApp() {
		PackageInfo accountApp = new PackageInfo();
		accountApp.packageName = Mobo.MOBO_PACKAGE;
		// Installing a package under MOBO_PACKAGE makes the account app look present, so SSO
		// starts it for a result instead of opening a page.
		shadowOf(activity.getPackageManager()).installPackage(accountApp);
		Mobo.sessionLoginBehavior = SessionLoginBehavior.SSO;
		Mobo.openSessionWithAppID("scope", activity, null);
		Intent sso = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Mobo.MOBO_LOGIN_ACTIVITY, sso.getComponent().getClassName());
		assertEquals("game_client_id", sso.getStringExtra("appId"));
		assertEquals(Utilities.getDeviceID(activity), sso.getStringExtra("deviceId"));
		assertEquals("1|2", sso.getStringExtra("channel"));
		assertEquals("scope", sso.getStringExtra("scope"));
	}

	@Test
	public void sdkLogoutSendsBothTokensAndClearsThem() throws Exception {
		storeTokens();
		// The session is given the stored token before logout, so the logout request can send it.
		Mobo.getActiveSession().setAccessToken(Preference.getInstance(activity).getAccessToken());
		Mobo.closeAndClearTokenInformation(activity);
		String logout = awaitRequest("func=logout");
		assertTrue(logout.startsWith("https://transit.gameaccount.example/"));
		assertEquals("M1", param(logout, "mobo_access_token"));
		assertEquals("G1", param(logout, "game_access_token"));
		// The fixed checksum follows from the fixed tokens stored above and the app's fixed ids;
		// any change to those inputs or to their order changes it.
		assertEquals("13431f0382524514050e45ff13fdd65a", param(logout, "token"));
		assertNull(Preference.getInstance(activity).getToken());
		assertNull(Preference.getInstance(activity).getMoboToken());
		assertFalse(Mobo.getActiveSession().isOpend());
	}

	@Test
	public void sdkPaymentPageAndItsSmsResult() {
		// The carrier name is read from the TelephonyManager and sent as the page's carrier
		// parameter.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Carrier");
		Mobo.openPaymentWebDialog(activity, "TX1", "S2");
		Dialog page = latestDialog();
		String url = pageUrl(page);
		assertEquals("TX1", param(url, "transaction_id"));
		assertEquals("S2", param(url, "server"));
		assertEquals("Carrier", param(url, "carrier"));
		assertEquals("1.0", param(url, "version"));
		assertEquals(activity.getPackageName(), param(url, "package_name"));
		// method=sms opens the SMS composer, with the page's phone as the "address" extra.
		pageResult(page, "method=sms&phone=8785&message=MW");
		assertEquals("8785", shadowOf(activity).getNextStartedActivity().getStringExtra("address"));

		Mobo.payment(activity, "TX2", "S3");
		page = latestDialog();
		assertEquals("TX2", param(pageUrl(page), "transaction_id"));
		// Only the latest composer waits for the phone's reports: a spinner, then the delivery.
		pageResult(page, "method=sms&phone=8785&message=MW");
		// Counting from here leaves out the dialogs shown earlier; across both reports exactly two
		// more must appear.
		int shown = ShadowDialog.getShownDialogs().size();
		smsResult("SMS_SENT");
		smsResult("SMS_DELIVERED");
		assertEquals(shown + 2, ShadowDialog.getShownDialogs().size());
	}

	/** The phone's report on a sent SMS, as the radio answers a send's PendingIntent. */
	private void smsResult(String action) {
		// RESULT_OK is the initial result code, so a receiver calling getResultCode sees a
		// successful send, as with a radio report. The idle lets main-thread receivers run.
		activity.sendOrderedBroadcast(new Intent(action), null, null, null, Activity.RESULT_OK, null, null);
		idle();
	}

	@Test
	public void paymentSmsIsSentOnlyWhenConfirmedWithASim() {
		// sendSMS first asks for confirmation; only the positive button goes on to send.
		PaymentService.getInstance(activity).sendSMS("8785", "MW 100");
		AlertDialog confirm = (AlertDialog) latestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("8785", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("MW 100", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		// Each send's report shows one answer, however many sends came before.
		int shown = ShadowDialog.getShownDialogs().size();
		smsResult("SMS_SENT");
		PaymentService.getInstance(activity).sendSMS("8785", "MW 100");
		((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		smsResult("SMS_SENT");
		assertEquals(shown + 3, ShadowDialog.getShownDialogs().size());

		// Clearing the last send makes the null check below prove that nothing was sent with the
		// SIM absent.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		PaymentService.getInstance(activity).sendSMS("8785", "MW 100");
		((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Please insert SIM Card", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}

	@Test
	public void pushRegistrationStoresTheDeviceTokenAndAnswersTheCallback() throws Exception {
		storeTokens();
		Answer first = new Answer();
		// With no registration kept yet, the call starts the GCM registration service. Running
		// GCMIntentService on that very intent delivers the registration id, and the listener gets
		// it as a String.
		Mobo.registerPushNotification(activity, "sender", "S1", "Hero", "77", first);
		idle();
		Intent registration = shadowOf(activity.getApplication()).getNextStartedService();
		Robolectric.buildIntentService(GCMIntentService.class, registration).create().handleIntent();
		String regId = (String) first.await().value;
		assertEquals(registration.getStringExtra("registration_id"), regId);
		String stored = awaitRequest("func=store_device_token");
		assertTrue(stored.startsWith("https://transit.gameaccount.example/"));
		assertEquals(regId, param(stored, "device_token"));
		assertEquals("S1", param(stored, "server_id"));
		assertEquals("Hero", param(stored, "character_name"));
		// The token is the md5 of device token, game token, server id, mobo token, platform, game
		// token again, character name, the last argument "77", version and channel, joined in this
		// order.
		String checksum = regId + "G1" + "S1" + "M1" + "ANDROID" + "G1" + "Hero" + "77" + "1.0" + "1|2";
		assertEquals(Utilities.md5(checksum), param(stored, "token"));

		// Registered already: the request goes out at once; a failed answer reaches onFail.
		answerCode = 500;
		Answer second = new Answer();
		Mobo.registerPushNotification(activity, "sender", "S1", "Hero", "77", second);
		assertTrue(second.await().error instanceof Exception);
		// No service is started the second time, because the registration from the first call is
		// reused.
		assertNull(shadowOf(activity.getApplication()).getNextStartedService());
	}

	@Test
	public void sdkPagesNeedASessionAndCarryTheTokens() throws Exception {
		// Without a session, showWebView must throw with this exact message.
		try {
			Mobo.showWebView("http://127.0.0.1/news", activity);
			throw new AssertionError("no session, yet a page");
		} catch (Exception e) {
			assertEquals("Please login first.", e.getMessage());
		}
		storeTokens();
		Mobo.openSessionWithAppID("scope", activity, null);
		Mobo.showWebView("http://127.0.0.1/news", activity);
		// The tokens are appended after "?" when the URL has no query and after "&" when it has
		// one; the channel is encoded as 1%7C2.
		assertEquals("http://127.0.0.1/news?access_token=G1&channel=1%7C2", pageUrl(latestDialog()));
		Mobo.showWebView("http://127.0.0.1/news?a=1", activity);
		assertEquals("http://127.0.0.1/news?a=1&access_token=G1&channel=1%7C2", pageUrl(latestDialog()));

		// The me and tutorial pages send the same checksum token for the same S1, 77 and Hero
		// inputs.
		Mobo.meWebview(activity, "S1", "77", "Hero");
		String me = pageUrl(latestDialog());
		assertTrue(me.startsWith("https://service.gameaccount.example/social/"));
		assertEquals("78fa47170f37c2399144a0a2cc9157e0", param(me, "token"));
		Mobo.tutorialWebview(activity, "S1", "77", "Hero");
		String tutorial = pageUrl(latestDialog());
		assertTrue(tutorial.startsWith("https://service.gameaccount.example/tutorial/"));
		assertEquals("78fa47170f37c2399144a0a2cc9157e0", param(tutorial, "token"));

		// facebookWebview signs in to Facebook first; once LoginActivity is finishing, the page
		// carries the Facebook session's token.
		Mobo.facebookWebview(activity, "S1", "77", "Hero");
		LoginActivity login = signInToFacebook();
		assertTrue(login.isFinishing());
		String facebook = pageUrl(latestDialog());
		assertTrue(facebook.startsWith("https://facebook.service.gameaccount.example/"));
		assertEquals(com.facebook.Session.getActiveSession().getAccessToken(), param(facebook, "fb_access_token"));
	}

	@Test
	public void facebookSignInThenItsSocialCalls() throws Exception {
		Answer token = new Answer();
		FaceBookUtils.getAccessToken(activity, token);
		LoginActivity login = signInToFacebook();
		// The sign-in answers with an array: the Facebook token first, then the LoginActivity that
		// signed in.
		Object[] signedIn = (Object[]) token.await().value;
		String fbToken = com.facebook.Session.getActiveSession().getAccessToken();
		assertEquals(fbToken, signedIn[0]);
		assertSame(login, signedIn[1]);
		assertTrue(FaceBookUtils.isLoggedIn());

		storeTokens();
		Answer stored = new Answer();
		FaceBookUtils.storeFacebookAccessToken(activity, "Hero", "77", "S1", stored);
		// storeFacebookAccessToken answers "ok", and its request goes to a different host from the
		// account service calls.
		assertEquals("ok", stored.await().value);
		String storedToken = awaitRequest("func=store_fb_access_token");
		assertTrue(storedToken.startsWith("https://transit.service.example/"));
		assertEquals(fbToken, param(storedToken, "fb_access_token"));

		Answer wall = new Answer();
		FaceBookUtils.postWall(activity, "Hero", "77", "S1", wall);
		wall.await();
		// This token is the value that SdkRulesTest expects from Utilities.md5("Hero").
		assertEquals("e0a67c8c63f8f7362917abef6ca24c6b", param(awaitRequest("func=post_to_wall"), "token"));

		FaceBookUtils.likePage(activity, "page1", "Hero", "77", "S1");
		// likePage builds a touch page URL that ends with the page id it was given.
		assertEquals("http://touch.facebook.com/pages/x/page1", pageUrl(latestDialog()));

		Answer photo = new Answer();
		FaceBookUtils.postPhoto(activity, new PhotoParameterBuilder().setPhoto(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)).setCaption("win"), photo);
		assertTrue(((String) photo.await().value).length() > 0);

		Answer request = new Answer();
		FaceBookUtils.sendRequest(activity, "77", "Hero", "S1", "Join", "Come play", request);
		request.await();
		String sent = awaitRequest("func=send_request");
		assertTrue(sent.startsWith("https://transit.service.example/"));
		assertEquals("77", param(sent, "character_id"));
		assertTrue(param(sent, "request").length() > 0);

		// The new permission must show up in the active Facebook session's permissions.
		FaceBookUtils.requestPermission(activity, "manage_pages");
		assertTrue(com.facebook.Session.getActiveSession().getPermissions().contains("manage_pages"));
		Answer out = new Answer();
		FaceBookUtils.logout(out);
		out.await();
		assertFalse(FaceBookUtils.isLoggedIn());
	}

	@Test
	public void failedFacebookSignInReachesTheStoreListener() throws Exception {
		Answer stored = new Answer();
		FaceBookUtils.storeFacebookAccessToken(activity, "Hero", "77", "S1", stored);
		Exception failure = new Exception("sign-in failed");
		// As LoginActivity hands a failure on: {exception, activity}.
		LoginActivity.onLoginFacebookOk.onFailed(new Object[] {failure, activity});
		// The failure object from the first slot of the array reaches onFail as the same instance,
		// not wrapped.
		assertSame(failure, stored.await().error);
	}

	@Test
	public void aRequestsDialogClosedWithoutSendingFails() throws Exception {
		Answer request = new Answer();
		// The listener class is reached by name and through its first declared constructor, which
		// is made accessible before use.
		Constructor<?> listener = Class.forName("vn.me.mesdk.social.facebook.WebDialogCompleteListener").getDeclaredConstructors()[0];
		listener.setAccessible(true);
		((com.facebook.widget.WebDialog.OnCompleteListener) listener.newInstance(null, activity, "77", "Hero", "S1", "FB1", request)).onComplete(new Bundle(), null);
		assertTrue(request.await().error instanceof FacebookException);
		// No send_request call may go out for a request that was never sent.
		assertFalse(requests.toString().contains("func=send_request"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void imageFilesGiveJpegBytesAndOtherFilesNone() throws Exception {
		File png = new File(activity.getCacheDir(), "shot.png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		byte[] jpeg = Mobo.getImageFromFile(png.getPath());
		// 0xFF 0xD8 is the JPEG start-of-image marker, so the PNG was converted rather than
		// copied.
		assertEquals((byte) 0xff, jpeg[0]);
		assertEquals((byte) 0xd8, jpeg[1]);
		// A file that does not exist gives null instead of an exception.
		assertNull(Mobo.getImageFromFile(new File(activity.getCacheDir(), "none.png").getPath()));
	}

	@Test
	public void moboPostPhotoUploadsTheImageWithTheFacebookToken() throws Exception {
		Answer uploaded = new Answer();
		// The bytes only need the JPEG marker at the front; the upload body must match them byte
		// for byte.
		byte[] jpeg = {(byte) 0xff, (byte) 0xd8, 1, 2, 3};
		Mobo.postPhoto(activity, "S1", "77", "Hero", jpeg, uploaded);
		LoginActivity login = signInToFacebook();
		assertTrue(login.isFinishing());
		uploaded.await();
		String upload = awaitRequest("func=upload");
		assertTrue(upload.startsWith("https://fb.gameaccount.example/"));
		assertEquals(com.facebook.Session.getActiveSession().getAccessToken(), param(upload, "fb_access_token"));
		// Both lists are read under the requests lock, so the index found in requests matches the
		// body in bodies.
		synchronized (requests) {
			assertArrayEquals(jpeg, bodies.get(requests.indexOf(upload)));
		}
	}

	@Test
	public void gaPaymentBridgeMakesCodesAndValidatesEachOnce() throws Exception {
		Answer paid = new Answer();
		GA.openPayment(activity, paid);
		Dialog page = latestDialog();
		assertTrue(pageUrl(page).startsWith("https://service.ga.mobo.vn/payment/"));
		// The page's script bridge is registered under the name GA_NATIVE and is called here
		// directly, as the page would call it.
		GAWebInterface bridge = (GAWebInterface) shadowOf(webViewOf(page)).getJavascriptInterface("GA_NATIVE");

		String answer = bridge.getTransactionCode("gold:100", "card");
		// The answer is text with the code between `: "` and the last quote; the code is 32
		// characters long.
		String code = answer.substring(answer.indexOf(": \"") + 3, answer.lastIndexOf('"'));
		assertEquals(32, code.length());
		// The page reads the id back: the even slots give the (1-based) places of its four digits.
		String id = "";
		// Example: if the even slots hold 3, 7, 1 and 5, the id is the code's characters at
		// indexes 2, 6, 0 and 4.
		for (int i = 0; i < 8; i += 2) id += code.charAt(Character.digit(code.charAt(i), 10) - 1);

		// The first validation gives result 0 and answers with the items passed to
		// getTransactionCode.
		assertEquals("{ \"result\" : \"0\" }", bridge.validate(id));
		assertEquals("gold:100", ((Bundle) paid.await().value).getString("items"));
		Answer again = new Answer();
		bridge = new GAWebInterface(activity, again);
		// A new bridge with a new listener still refuses the same id with result 1 and a
		// MoboException, so each code validates once.
		assertEquals("{ \"result\" : \"1\" }", bridge.validate(id));
		assertTrue(again.await().error instanceof MoboException);
	}

	/**
	 * Collects the matching views depth-first, in child order, so the indexes used by the tests
	 * stay stable. ImageViews count only if they have a click listener, which leaves out images
	 * that are only for show.
	 */
	private static <T extends View> List<T> views(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view) && (type != ImageView.class || view.hasOnClickListeners())) found.add(type.cast(view));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views(((ViewGroup) view).getChildAt(i), type, found);
		}
		return found;
	}

	@Test
	public void webDialogButtonsPageMethodsAndTextBridge() throws Exception {
		Answer result = new Answer();
		Battien.openActiveSession(activity, "", result);
		Dialog page = latestDialog();
		WebView webView = webViewOf(page);
		List<ImageView> buttons = views(page.getWindow().getDecorView(), ImageView.class, new ArrayList<ImageView>());
		// The session page has exactly two clickable images; the second one reloads the WebView
		// once.
		assertEquals(2, buttons.size());
		buttons.get(1).performClick();
		assertEquals(1, shadowOf(webView).getReloadInvocations());

		// The page asks for native text entry; the confirmed text is pushed back into the page.
		WebAppInterface bridge = (WebAppInterface) shadowOf(webView).getJavascriptInterface("Android");
		bridge.showKeyboard("f1", "it's");
		Dialog entry = latestDialog();
		EditText input = views(entry.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>()).get(0);
		assertEquals("it's", input.getText().toString());
		// The text now holds a quote and a newline, both of which must be escaped for the
		// javascript: URL.
		input.setText("it's\nok");
		((AlertDialog) entry).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// The quote becomes \' and the newline \n inside the setText call for field f1.
		assertEquals("javascript:setText('f1','it\\'s\\nok')", shadowOf(webView).getLastLoadedUrl());

		storeTokens();
		// method=exit leaves the page showing, clears the game token and logs mgo_close:error=0
		// under the UnityPlayer tag.
		pageResult(page, "method=exit");
		assertTrue(page.isShowing());
		assertNull(Preference.getInstance(activity).getToken());
		assertTrue(ShadowLog.getLogsForTag("UnityPlayer").get(0).msg.contains("mgo_close:error=0"));
		// The link is URL-decoded and opened as the data of a new activity intent.
		pageResult(page, "method=open_native_browser&link=http%3A%2F%2Fexample.org%2Fhelp");
		assertEquals("http://example.org/help", shadowOf(activity).getNextStartedActivity().getDataString());

		// A result with no known method is given to the listener as a Bundle of all its values,
		// and the page closes.
		pageResult(page, "other=1");
		assertEquals("1", ((Bundle) result.await().value).getString("other"));
		assertFalse(page.isShowing());

		Battien.openME(activity, "");
		Dialog me = latestDialog();
		// On the openME page, the first clickable image closes the dialog.
		views(me.getWindow().getDecorView(), ImageView.class, new ArrayList<ImageView>()).get(0).performClick();
		assertFalse(me.isShowing());
	}
}
