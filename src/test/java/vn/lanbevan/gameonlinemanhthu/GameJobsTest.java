/*
 * Drives the game-facing SYHelper calls on the activity that AppRun starts, checking what the app
 * shows, stores, requests and hands back through ShadowSYHelper. Each test makes a call, runs the
 * main looper with idle so posted work completes, then inspects Robolectric shadows: the latest
 * dialog and its WebView URL, started activities and services, scheduled alarms and posted
 * notifications. Portal pages are answered by calling the dialog's WebViewClient with a scheme
 * URL, and push messages by running GCMIntentService on the intent the app started. Network
 * answers come from AppRun's server, whose answer and answerCode a test sets before the request.
 */
package vn.lanbevan.gameonlinemanhthu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import org.cocos2dx.lib.R;
import org.cocos2dx.lib.SYHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Arrays;
import java.util.List;

import vn.lanbevan.nativegame.ShadowSYHelper;
import vn.me.mesdk.GCMIntentService;
import vn.me.mesdk.Preference;
import vn.me.mesdk.battien.Battien;
import vn.me.mesdk.localnotify.NotificationReceiver;
import vn.me.mesdk.localnotify.NotificationSender;
import vn.me.mesdk.utils.Utilities;

/**
 * The native game's calls on SYHelper, made on the started app.
 */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest extends AppRun {

	/**
	 * latestDialog returns the last dialog ever shown, so a login that shows none yields the
	 * previous page; tests use that to tell the two cases apart.
	 */
	private Dialog requestLogin() {
		assertTrue(SYHelper.RequestLogin());
		return latestDialog();
	}

	@Test
	public void loginShowsThePortalPageAndHandsItsTokenToTheGame() {
		Dialog page = requestLogin();
		String url = pageUrl(page);
		// The query carries the client id, channel, platform, SDK version, device id and package
		// name; device_id must match the id getDeviceID stored.
		assertTrue(url.startsWith("https://portal.example/account/"));
		assertEquals("game_client_id", param(url, "client_id"));
		assertEquals("1|2", param(url, "channel"));
		assertEquals("android", param(url, "platform"));
		assertEquals("1.0", param(url, "version"));
		assertEquals(Utilities.getDeviceID(activity), param(url, "device_id"));
		assertEquals(activity.getPackageName(), param(url, "bundle_id"));

		// Ends the flow as the page would, with a token valid for another hour.
		pageResult(page, "access_token=T1&expires=" + future());
		assertFalse(page.isShowing());
		assertEquals("T1", Preference.getInstance(activity).getToken());
		// The game receives an empty uid and the token as sid.
		assertEquals("", ShadowSYHelper.loginUid);
		assertEquals("T1", ShadowSYHelper.loginSid);

		// A stored valid token: no page, the game is told at once.
		ShadowSYHelper.loginSid = null;
		// The same dialog means no new page was shown: the stored token was still valid and went
		// straight to the game.
		assertSame(page, requestLogin());
		assertEquals("T1", ShadowSYHelper.loginSid);

		// An expired one asks again.
		storeToken("T1", System.currentTimeMillis() / 1000 - 1);
		// An expiry one second ago makes isValid false, so the page shows again.
		assertNotSame(page, requestLogin());
	}

	@Test
	public void aLoginPageThatFailsToLoadCancelsTheLogin() {
		Dialog page = requestLogin();
		WebView webView = webViewOf(page);
		// A load error on the page's own URL closes the dialog and reports a cancelled login, with
		// no token handed over.
		shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "offline", pageUrl(page));
		idle();
		assertFalse(page.isShowing());
		assertTrue(ShadowSYHelper.loginCancelled);
		assertNull(ShadowSYHelper.loginSid);
	}

	@Test
	public void logoutClearsBothTokensAndTheNextLoginAsksAgain() {
		Dialog page = requestLogin();
		pageResult(page, "access_token=T1&expires=" + future());
		// Set directly so the logout is seen to clear this second token as well.
		Preference.getInstance(activity).saveMoboToken("M1");

		assertTrue(SYHelper.RequestLogout());
		// The logout's effects are checked only after the main looper has run.
		idle();
		assertNull(Preference.getInstance(activity).getToken());
		assertNull(Preference.getInstance(activity).getMoboToken());
		assertNotSame(page, requestLogin());
	}

	@Test
	public void rechargeOpensThePaymentPageAndItsSmsResultTheComposer() {
		ShadowSYHelper.worldID = 3;
		ShadowSYHelper.actorID = 1205;
		assertTrue(SYHelper.DoRecharge(100));
		Dialog page = latestDialog();
		assertTrue(pageUrl(page).startsWith("https://portal.example/payment/"));
		// The state is built from world id 3 and actor id 1205 set above.
		assertEquals("3n1205", param(pageUrl(page), "state"));

		// An sms result names the number and the text; the composer is expected with "%20" decoded
		// to a space.
		pageResult(page, "method=sms&phone=8785&message=NAP%20100");
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("8785", sms.getStringExtra("address"));
		assertEquals("NAP 100", sms.getStringExtra("sms_body"));
	}

	@Test
	public void heroBuiltSendsUserInfoWithTheNewPushRegistration() {
		ShadowSYHelper.worldID = 3;
		ShadowSYHelper.actorID = 1205;
		ShadowSYHelper.actorLevel = 7;
		SYHelper.OnGameEvent("hero_built", "", true);
		idle();
		// The event also reaches the analytics log.
		assertTrue(ShadowLog.getLogsForTag("FlurryAgent").toString().contains("hero_built"));

		// The registration answers through the GCM receiver and reaches GCMIntentService.
		Intent registration = shadowOf(activity.getApplication()).getNextStartedService();
		// Robolectric only records started services, so the test runs GCMIntentService on the
		// recorded intent itself.
		assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
		String regId = registration.getStringExtra("registration_id");
		Robolectric.buildIntentService(GCMIntentService.class, registration).create().handleIntent();

		SYHelper.OnGameEvent("openme", "", false);
		String url = pageUrl(latestDialog());
		assertTrue(url.startsWith("https://portal.example/social/"));
		// user_info joins world, actor and level as a query string, sent together with the
		// registration id from the service.
		assertEquals("worldid=3&characterid=1205&level=7", param(url, "user_info"));
		assertEquals(regId, param(url, "device_token"));

		SYHelper.OnGameEvent("openfacebook", "", false);
		Dialog facebook = latestDialog();
		assertTrue(pageUrl(facebook).startsWith("https://portal.example/fb/"));
		// An unknown event shows nothing: the latest dialog is still the one opened just before.
		SYHelper.OnGameEvent("unknown", "x", true);
		assertSame(facebook, latestDialog());
	}

	@Test
	public void aFailedPushRegistrationStillSendsTheUserInfo() throws Exception {
		Answer sent = new Answer();
		Battien.setUserInfo(activity, "worldid=3", "", sent);
		idle();
		Intent registration = shadowOf(activity.getApplication()).getNextStartedService();
		// Swapping the id for an error makes the service see a failed registration.
		registration.removeExtra("registration_id");
		registration.putExtra("error", "SERVICE_NOT_AVAILABLE");
		Robolectric.buildIntentService(GCMIntentService.class, registration).create().handleIntent();
		// The caller still hears success and the portal still gets the user info, with an empty
		// device token.
		assertNull(sent.await().error);
		String userInfo = awaitRequest("func=store_device_token");
		assertEquals("worldid=3", param(userInfo, "user_info"));
		assertEquals("", param(userInfo, "device_token"));
	}

	@Test
	public void typedTextReachesTheGameOnOkEnterOrEditorAction() {
		SYHelper.StartInputMethod("abc", true);
		idle();
		EditText edit = (EditText) activity.findViewById(R.id.editText1);
		View ok = activity.findViewById(R.id.button1);
		assertEquals(View.VISIBLE, edit.getVisibility());
		assertEquals(View.VISIBLE, ok.getVisibility());
		assertEquals("abc", edit.getText().toString());
		// The true second argument of StartInputMethod makes the field a password field.
		assertTrue((edit.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0);

		edit.setText("abcd");
		// A single up event is enough for the view to count a click here.
		ok.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
		assertEquals("abcd", ShadowSYHelper.typedText);
		// Submitting hides both the field and the OK button again.
		assertEquals(View.GONE, edit.getVisibility());
		assertEquals(View.GONE, ok.getVisibility());

		SYHelper.StartInputMethod("enter", false);
		idle();
		// Enter, the IME's done action and EndInputMethod each hand the current text over, as OK
		// does.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idle();
		assertEquals("enter", ShadowSYHelper.typedText);

		SYHelper.StartInputMethod("done", false);
		idle();
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
		assertEquals("done", ShadowSYHelper.typedText);

		SYHelper.StartInputMethod("ended", false);
		SYHelper.EndInputMethod();
		idle();
		assertEquals("ended", ShadowSYHelper.typedText);
	}

	@Test
	public void cancelOrBackHidesTheOverlayAndHandsNothing() {
		EditText edit = (EditText) activity.findViewById(R.id.editText1);
		SYHelper.StartInputMethod("x", false);
		idle();
		activity.findViewById(R.id.button2).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
		assertEquals(View.GONE, edit.getVisibility());

		SYHelper.StartInputMethod("y", false);
		idle();
		// Back hides the overlay only on key up; the down event leaves it showing.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, edit.getVisibility());
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, edit.getVisibility());

		SYHelper.StartInputMethod("z", false);
		SYHelper.CancelInputMethod();
		idle();
		assertEquals(View.GONE, edit.getVisibility());
		// None of cancel, back or CancelInputMethod handed text to the game.
		assertNull(ShadowSYHelper.typedText);
	}

	@Test
	public void localNotificationsAreFetchedScheduledInTheBackgroundAndShown() throws Exception {
		long now = System.currentTimeMillis();
		// Three entries: id 11 started in the past and repeats every 1440 minutes, id 12 starts in
		// a far future year and repeats every 60, and id "bad" is expected not to be scheduled.
		String list = "[{\"id\":\"11\",\"content\":\"Boss is up\",\"start_date\":\"2020/01/01\",\"start_time\":\"20:00:00\",\"step\":\"1440\"},"
				+ "{\"id\":\"12\",\"content\":\"Later\",\"start_date\":\"2099/01/01\",\"start_time\":\"08:00:00\",\"step\":\"60\"},"
				+ "{\"id\":\"bad\",\"content\":\"Skipped\",\"start_date\":\"2020/01/01\",\"start_time\":\"20:00:00\",\"step\":\"5\"}]";
		// The app asked the portal for the list at its init and at its resume: those fetches end first.
		for (int asked = 0, i = 0; asked < 2 && i++ < 200; Thread.sleep(20)) {
			synchronized (requests) {
				// Counts fetches of the list: two matches split the joined text into three parts,
				// so length - 1 is 2.
				asked = requests.toString().split("portal.example/pushmessage").length - 1;
			}
		}
		// Joins any thread still running NotificationSender code so an earlier fetch, answered
		// "ok", cannot overwrite the list stored below.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (Arrays.toString(thread.getStackTrace()).contains(NotificationSender.class.getName())) thread.join();
		}
		// Set only now, so this fetch alone gets the list.
		answer = list.getBytes("UTF-8");
		NotificationSender.updateNotificationText(activity);
		// The fetch stores the list on its own thread, so this polls up to 100 times 20 ms.
		for (int i = 0; i < 100 && !list.equals(Preference.getInstance(activity).getNotificationLocal()); i++) Thread.sleep(20);
		assertEquals(list, Preference.getInstance(activity).getNotificationLocal());

		// Pausing the activity schedules the stored notifications as alarms; two of the three
		// entries get one.
		controller.pause();
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
		assertEquals(2, scheduled.size());
		// The daily entry is the alarm whose interval is 1440 minutes, 86,400,000 ms.
		ScheduledAlarm daily = scheduled.get(0).getIntervalMs() == 1440 * 60000L ? scheduled.get(0) : scheduled.get(1);
		// Its start lies in the past, so the next trigger must fall within one interval after now.
		assertTrue(daily.getTriggerAtMs() > now && daily.getTriggerAtMs() <= now + 1440 * 60000L);

		NotificationReceiver receiver = new NotificationReceiver();
		// Delivering the alarm's saved intent by hand shows the notification under the entry's id,
		// 11.
		receiver.onReceive(activity, shadowOf(daily.operation).getSavedIntent());
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(manager).getNotification(11);
		assertEquals("Boss is up", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		controller.resume();
		// Resuming cancels every scheduled alarm.
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
	}

	/**
	 * Sends a push as the platform would, runs GCMIntentService on the intent the receiver
	 * started, and returns the notification posted with id 0.
	 */
	private Notification push(String type, String data) {
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
		message.setPackage(activity.getPackageName());
		message.putExtra("message", "News " + type);
		message.putExtra("type", type);
		message.putExtra("data", data);
		activity.sendBroadcast(message);
		idle();
		Intent service = shadowOf(activity.getApplication()).getNextStartedService();
		Robolectric.buildIntentService(GCMIntentService.class, service).create().handleIntent();
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(0);
		assertEquals("News " + type, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		return notification;
	}

	@Test
	public void pushMessagesShowNotificationsThatOpenTheAppOrTheLink() throws Exception {
		// Type "1" opens MainActivity; type "3" opens the link given as the second element of
		// data.
		Intent open = shadowOf(push("1", "[\"1\"]").contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

		Intent link = shadowOf(push("3", "[\"3\",\"http://example.org/news\"]").contentIntent).getSavedIntent();
		assertEquals("http://example.org/news", link.getDataString());
		// No stock browser on this phone: any browser opens the link.
		assertNull(link.getComponent());

		// A message with no data still opens the app.
		open = shadowOf(push("1", null).contentIntent).getSavedIntent();
		// A null data extra still opens MainActivity.
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void pushWithAnIconLinkShowsTheBigPicture() throws Exception {
		// These bytes are served for the icon link; the app downloads them and the notification
		// carries a picture.
		answer = new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 13, 'I', 'H', 'D', 'R', 0, 0, 0, 1, 0, 0, 0, 1, 8, 6, 0, 0, 0,
				0x1f, 0x15, (byte) 0xc4, (byte) 0x89, 0, 0, 0, 13, 'I', 'D', 'A', 'T', 0x78, (byte) 0x9c, 0x63, (byte) 0xf8, (byte) 0xcf, (byte) 0xc0,
				(byte) 0xf0, 0x1f, 0, 0x05, 0x00, 0x01, (byte) 0xff, (byte) 0x89, (byte) 0x99, 0x3d, 0x1d, 0, 0, 0, 0, 'I', 'E', 'N', 'D', (byte) 0xae,
				0x42, 0x60, (byte) 0x82};
		Notification notification = push("1", "[\"1\",\"" + local("/icon.png") + "\"]");
		assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
	}

	@Test
	public void deviceAndGameAnswers() throws Exception {
		assertTrue(SYHelper.HasThirdLoginFun());
		assertFalse(SYHelper.HasPlatformCenter() || SYHelper.CanSetInitialMoney() || SYHelper.HasThirdExitConfirm());
		// A present meta-data key returns its value; a missing key or asset returns "".
		assertEquals("conversion_id", SYHelper.GetMetaData("GOOGLE_CONVERSION_ID"));
		assertEquals("", SYHelper.GetMetaData("NO_SUCH_KEY"));
		assertEquals("", SYHelper.getFromAssets("no_such_file.txt"));
		assertTrue(SYHelper.GetTotalMemory() > 0);

		String dir = Environment.getExternalStorageDirectory().getPath();
		assertEquals(dir, SYHelper.GetExtStorageDir());
		// Registers block counts for the storage path; both sizes are expected as block counts
		// times 4096.
		ShadowStatFs.registerStats(dir, 2000000, 1000000, 1000000);
		assertEquals(2000000L * 4096, SYHelper.GetExtStorageTotalSize());
		assertEquals(1000000L * 4096, SYHelper.GetExtStorageAvailSize());

		answer = "line1\nline2".getBytes();
		// The body's lines come back joined with no separator.
		assertEquals("line1line2", SYHelper.executeHttpGet(local("/get")));
		answerCode = 404;
		// A non-2xx answer gives null rather than a body.
		assertNull(SYHelper.executeHttpGet(local("/missing")));

		SYHelper.openBrowser("example.org");
		assertEquals("http://example.org", shadowOf(activity).getNextStartedActivity().getDataString());
		SYHelper.openBrowser("https://example.org");
		assertEquals("https://example.org", shadowOf(activity).getNextStartedActivity().getDataString());
		SYHelper.InstallApp("/sdcard/update.apk");
		assertEquals("application/vnd.android.package-archive", shadowOf(activity).getNextStartedActivity().getType());
		SYHelper.UninstallApp("com.example.old");
		Intent uninstall = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.example.old", uninstall.getDataString());

		ShadowSYHelper.gameState = SYHelper.enGameState_Play;
		ShadowSYHelper.worldID = 3;
		ShadowSYHelper.actorID = 1205;
		ShadowSYHelper.actorLevel = 7;
		ShadowSYHelper.userID = "u9";
		ShadowSYHelper.globalServerURL = "http://127.0.0.1/list";
		// Each getter passes on the value the native side reports, set here through
		// ShadowSYHelper; enGameState_Play is 5.
		assertEquals(5, SYHelper.GetGameState());
		assertEquals(3, SYHelper.GetWorldID());
		assertEquals(1205, SYHelper.GetActorID());
		assertEquals(7, SYHelper.GetActorLevel());
		assertEquals("u9", SYHelper.GetUserID());
		assertEquals("http://127.0.0.1/list", SYHelper.GetGlobalServerURL());
	}

	@Test
	public void exitFinishesTheActivityAndUpdateTellsTheGameToGoOn() {
		SYHelper.DoExternalUpdate();
		idle();
		assertEquals(Boolean.TRUE, ShadowSYHelper.externalUpdateNext);
		SYHelper.RequestExitApp();
		idle();
		assertTrue(activity.isFinishing());
	}
}
