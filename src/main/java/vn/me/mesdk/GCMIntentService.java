/*
 * Receives push-messaging callbacks and turns each incoming message into one system notification.
 * Registration success and failure go to the static onRegisterCompleted callback, which a caller
 * sets before registering. onMessage parses the "data" extra as a JSON array and passes it, with
 * the "message" and "type" extras, to displayNotification. displayNotification picks the tap
 * target from the type, may download a big picture, and posts the notification under a fixed id.
 * isExistApp is the installed-package check that decides between launching a package and opening a
 * link.
 */
package vn.me.mesdk;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import org.json.JSONArray;
import org.json.JSONException;

public class GCMIntentService extends GCMBaseIntentService {
	
	/**
	 * Shared by every instance of the service; when it is null, registration results are only
	 * logged.
	 */
	public static IPushNotificationCallback onRegisterCompleted;
	
	@Override
	protected void onError(Context context, String errorId) {
		Log.d("Register Push Notification", errorId);
		if (GCMIntentService.onRegisterCompleted != null) {
			GCMIntentService.onRegisterCompleted.onFail(errorId);
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = intent.getStringExtra("message");
		String type = intent.getStringExtra("type");
		try {
			String data = intent.getStringExtra("data");
			// A missing "data" extra becomes an empty array, so only a type "1" message still
			// produces a notification. Types "2" and "3" read index 1, which throws inside
			// displayNotification; that method catches the error and posts nothing.
			JSONArray links = data == null ? new JSONArray() : new JSONArray(data);
			displayNotification(context, message, type, links);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		Log.i("regID", regId);
		if (GCMIntentService.onRegisterCompleted != null){
			GCMIntentService.onRegisterCompleted.onOK(regId);
		}
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		Log.d("Register Push Notification", regId);
	}

	/**
	 * Thuc hien hien thi notification
	 * 
	 * @param context
	 *            NOT NULL
	 * @param message
	 *            NOT NULL
	 * @param actionType
	 *            neu actionType = 1=> mo app hien tai
	 *            neu actionType = 2=> set up appID
	 *            neu actionType = 3=> set up full url
	 * @param actionValue
	 *            JSONArray voi tung phan tu la gia tri xu ly voi actionType
	 */
	private void displayNotification(Context context, String message, String actionType, JSONArray actionValue) {
		try {
			String link_icon = null;
			Intent intent = null;
			String packageName = "";
			String applicationName = "";
			int applicationIconID = -1;
			// If getApplicationInfo throws NameNotFoundException, the name stays empty and the
			// icon id stays -1.
			try {
				packageName = context.getPackageName();
				ApplicationInfo app = context.getPackageManager().getApplicationInfo(packageName, 0);
				applicationIconID = app.icon;
				applicationName = context.getPackageManager().getApplicationLabel(app).toString();
			} catch (NameNotFoundException e1) {
			}
			// Index 0 of the array is never read. For type "1" an icon link may sit at index 1,
			// and tapping the notification opens this app's own launch activity.
			if ("1".equals(actionType)) {
				if (actionValue.length() >= 2) {
					link_icon = actionValue.getString(1);
				}
				intent = context.getPackageManager().getLaunchIntentForPackage(packageName);

			} else if ("2".equals(actionType)) {
				// Type "2" layout: index 1 is a package id, index 2 a download link and index 3 an
				// optional icon link. For example, a four-element array yields all three, while a
				// three-element array gives no picture.
				String gameid = actionValue.getString(1);
				String linkDownload = actionValue.getString(2);
				// An installed package is launched directly. Otherwise an https link is opened for
				// viewing, and any other link falls back to the market details page for the
				// package id.
				if (isExistApp(context, gameid)) {
					intent = context.getPackageManager().getLaunchIntentForPackage(gameid);
				} else {
					if (linkDownload.startsWith("https://")) {
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkDownload));
						// When that package is installed, the view intent is pinned to its
						// BrowserActivity; otherwise the system chooses the handler.
						if (isExistApp(context, "com.android.browser")) {
							intent.setComponent(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"));
						}
					} else {
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + gameid));
					}
				}
				if (actionValue.length() >= 4) {
					link_icon = actionValue.getString(3);
				}
			} else if ("3".equals(actionType)) {
				// Type "3" layout: index 1 is the link to open and index 2 an optional icon link.
				String link = actionValue.getString(1);
				if (actionValue.length() >= 3) {
					link_icon = actionValue.getString(2);
				}
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
				if (isExistApp(context, "com.android.browser")) {
					intent.setComponent(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"));
				}
			}
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			// CLEAR_TOP together with SINGLE_TOP brings an already running target activity to the
			// front instead of stacking a new copy.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP),
					0);
			builder.setWhen(System.currentTimeMillis()).setTicker(message).setContentTitle(applicationName).setContentText(message)
					.setContentIntent(pendingIntent).setAutoCancel(true);

			builder.setSmallIcon(applicationIconID);

			if (link_icon != null) {
				try {
					// If the download fails or returns a null bitmap, the notification is shown
					// without a big picture.
					Bitmap message_bitmap = ImageDownloader.download(link_icon);
					if (message_bitmap != null) {
						builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(message_bitmap));
					}
				} catch (Exception e) {

				}
			}
			NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			// The id is always 0, so each new message replaces the notification left by the
			// previous one.
			notifManager.notify(0, builder.getNotification());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Kiem tra appID da duoc cai dat tren may hay chua
	 * 
	 * @param ct
	 *            : Android Context
	 * @param AppID
	 *            : CHUOI dinh danh AppID
	 * @return true neu da duoc cai dat, false neu chua
	 */
	public boolean isExistApp(Context ct, String AppID) {
		PackageManager pm = ct.getPackageManager();
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed, and
			// that becomes false.
			pm.getPackageInfo(AppID, PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
			return false;
		}
		return true;
	}

}
