/*
 * Handles in-game payment by SMS through a lazily created singleton that keeps the most recently
 * supplied Context for its dialogs. handlePayment reads the "method", "phone" and "message" keys
 * of a Bundle and, for the "sms" method, opens the device's message composer prefilled. sendSMS
 * instead asks the user to confirm, then sends directly through SmsManager and reports the send
 * result in a dialog. Both paths listen for broadcasts with the actions "SMS_SENT" and
 * "SMS_DELIVERED". A receiver registered by one path therefore also hears sends made by the other
 * while it stays registered.
 */
package vn.me.mesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

import vn.me.mesdk.utils.Utilities;

/**
 * Thanh toán ingame.
 * 
 */

public class PaymentService {
	public final static String TYPE_SMS = "sms";

	private static PaymentService paymentService;
	private Context context;
	private BroadcastReceiver composerSentReceiver;
	private BroadcastReceiver composerDeliveredReceiver;

	private PaymentService(Context context) {
		this.context = context;
	}

	/**
	 * Every call replaces the stored Context, so later dialogs are built on the latest caller's
	 * context.
	 */
	public static PaymentService getInstance(Context context) {
		if (paymentService == null) {
			paymentService = new PaymentService(context);
		}
		paymentService.setContext(context);

		return paymentService;
	}

	/**
	 * Xử lý thanh toán ingame
	 * 
	 * @throws Exception
	 */
	public void handlePayment(Bundle bundle) throws Exception {
		String method = bundle.getString("method");

		// A null or empty method throws, while any method other than "sms" is ignored without
		// error.
		if (Utilities.isNullOrEmpty(method)) {
			throw new Exception("Method variable is empty or null.");
		}

		/*
		 * Kiểm tra phương thức thanh toán.
		 * */
		if (method.equals(TYPE_SMS)) {
			showSMSComposer(bundle.getString("phone"), bundle.getString("message"));
		}
	}

	private void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Thực hiện gửi tin nhắn.
	 * 
	 * @param phone
	 * @param message
	 */
	public void sendSMS(final String phone, final String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(Utilities.getAppName(context));
		builder.setMessage(String.format("Để thực hiện chức năng này chương trình sẽ gửi tin nhắn tới sỗ %s. Bạn có đồng ý không?", phone));
		// Only the positive button sends. An exception from doSendSMS, such as the one for a
		// missing SIM, is printed, and the dialog closes.
		builder.setPositiveButton("OK", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int which) {
				try {
					doSendSMS(phone, message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		builder.setNegativeButton("Cancel", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int which) {

			}
		});

		builder.create().show();
	}

	/**
	 * Thực hiện gửi SMS.
	 * 
	 * @param phone
	 * @param message
	 * @throws Exception
	 */
	private void doSendSMS(final String phone, final String message) throws Exception {
		Log.d("MGOSDK", "Start send SMS.");

		TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		// With no SIM the user sees a toast and the exception goes back to the OK handler, so
		// nothing is sent.
		if (telMgr.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
			Toast.makeText(context, "Please insert SIM Card", Toast.LENGTH_SHORT).show();
			throw new Exception("No SIM Card in device");
		} else {
			String SENT = "SMS_SENT";
			String DELIVERED = "SMS_DELIVERED";

			// Both PendingIntents use request code 0 and differ only by action, so each one
			// reaches the receivers registered for its action.
			PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, new Intent(SENT), 0);
			PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0, new Intent(DELIVERED), 0);

			SmsManager sms = SmsManager.getDefault();
			// divideMessage splits text longer than one SMS into parts. For example, a text that
			// needs two parts gives messageNum 2 and takes the multipart branch.
			ArrayList<String> parts = sms.divideMessage(message);
			int messageNum = parts.size();

			context.registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// One result a send: a later send registers its own receiver.
					context.unregisterReceiver(this);
					switch (getResultCode()) {
					case Activity.RESULT_OK:
						//Sau khi message đã được gủi lên mạng.
						AlertDialog.Builder builder = new AlertDialog.Builder(PaymentService.this.context);
						builder.setTitle(Utilities.getAppName(PaymentService.this.context));
						builder.setMessage("Đã gửi tin nhắn thành công.");
						
						builder.create().show();
						break;
					// Any result code not listed here shows no dialog.
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					case SmsManager.RESULT_ERROR_NO_SERVICE:
					case SmsManager.RESULT_ERROR_NULL_PDU:
					case SmsManager.RESULT_ERROR_RADIO_OFF:
						AlertDialog.Builder builderFail = new AlertDialog.Builder(PaymentService.this.context);
						builderFail.setTitle(Utilities.getAppName(PaymentService.this.context));
						builderFail.setMessage("Không thể gửi tin nhắn. Bạn vui lòng kiểm tra tài khoản điện thoại và thử lại.");

						builderFail.create().show();
						break;					
					}
				}
			}, new IntentFilter(SENT));

			if (messageNum > 1) {
				// Every part gets the same sent intent and no delivery intents are passed, so the
				// self-unregistering receiver above reports only the first part result that
				// arrives.
				sms.sendMultipartTextMessage(phone, null, parts, new ArrayList<PendingIntent>(Collections.nCopies(messageNum, sentPI)), null);
			} else if (messageNum == 1) {
				sms.sendTextMessage(phone, null, message, sentPI, deliveredPI);
			}
		}

		Log.d("MGOSDK", "Finished send SMS.");
	}

	public void showSMSComposer(String phone, String message) {
		String SENT = "SMS_SENT";
		String DELIVERED = "SMS_DELIVERED";

		final ProgressDialog spinner = new ProgressDialog(context);
		spinner.setMessage("Sending SMS...");

		// Only the latest composer's receivers wait for a result: an earlier composer's are released.
		Context appContext = context.getApplicationContext();
		if (composerSentReceiver != null) {
			appContext.unregisterReceiver(composerSentReceiver);
			appContext.unregisterReceiver(composerDeliveredReceiver);
		}

		// ---when the SMS has been sent---
		appContext.registerReceiver(composerSentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				// The spinner appears when a sent broadcast arrives, whatever its result code, and
				// stays until a delivered broadcast dismisses it.
				spinner.show();

				switch (getResultCode()) {
				case Activity.RESULT_OK:
					break;
				default:
					break;
				}
			}
		}, new IntentFilter(SENT));

		// ---when the SMS has been delivered---
		appContext.registerReceiver(composerDeliveredReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				spinner.dismiss();
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					AlertDialog.Builder builder = new AlertDialog.Builder(PaymentService.this.context);
					builder.setMessage("SMS deliveried success !");
					builder.setPositiveButton("OK", new OnClickListener() {
						@Override
						public void onClick(DialogInterface dlg, int which) {
							dlg.dismiss();
						}
					});
					builder.create().show();
					break;
				}
			}
		}, new IntentFilter(DELIVERED));

		// The composer is opened with ACTION_VIEW and the mms-sms type, carrying the number in
		// "address" and the text in "sms_body".
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.putExtra("address", phone);
		sendIntent.putExtra("sms_body", message);
		sendIntent.setType("vnd.android-dir/mms-sms");
		context.startActivity(sendIntent);
	}
}
