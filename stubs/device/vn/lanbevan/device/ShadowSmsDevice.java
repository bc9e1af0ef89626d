/*
 * Stand-in for the phone's SMS service, which Robolectric's device lacks (SmsManager finds no
 * service and refuses): a phone with one SMS subscription, whose sent messages ShadowSmsManager
 * records.
 */
package vn.lanbevan.device;

import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

@Implements(SmsManager.class)
public class ShadowSmsDevice extends ShadowSmsManager {

	@Implementation
	protected int getSubscriptionId() {
		// Always 1, unlike Android, which gives the manager's own subscription.
		return 1;
	}
}
