package vn.me.mesdk;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * Tells the push broadcast receiver to start GCMIntentService; the returned string must match that
 * class's fully qualified name.
 */
public class MgoGCMBroadcastReceiver extends GCMBroadcastReceiver {

    @Override
    protected String getGCMIntentServiceClassName(Context context) {
    	return "vn.me.mesdk.GCMIntentService";
    }
}
