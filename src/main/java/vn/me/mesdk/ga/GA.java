/*
 * Opens the payment web page for the current channel and device in a WebDialog and binds a
 * GAWebInterface to it as GA_NATIVE, so page script can request and validate transaction codes.
 */
package vn.me.mesdk.ga;

import android.app.Activity;
import android.util.Log;

import vn.me.mesdk.MgoSDKProperties;
import vn.me.mesdk.OnCompleteListener;
import vn.me.mesdk.gui.WebDialog;
import vn.me.mesdk.utils.Utilities;

public class GA {

    static {
        MgoSDKProperties.DEFAULT_CHANNEL = "1|2";
    }


    public static void openPayment(Activity activity, OnCompleteListener completeListener) {
        String channel = MgoSDKProperties.getInstance().getChannel();
        Log.d("GA", "openPayment channel: " + channel);
        // The third placeholder, the access token, is always filled with an empty string.
        String paymentURL = String.format(GAProtocol.payment.value(),
                Utilities.encodeParam(channel),
                Utilities.encodeParam(Utilities.getDeviceID(activity)),
                "");
        WebDialog dialog = new WebDialog(activity, false);
        dialog.setURL(paymentURL);
        dialog.show();
        // Must follow show(): the WebView exists only after show() has run the dialog's onCreate.
        dialog.addJavascriptInterface(new GAWebInterface(activity, completeListener), "GA_NATIVE");
    }

    private static enum GAProtocol {
        payment("https://service.ga.mobo.vn/payment/?channel=%s&platform=ANDROID&device_id=%s&access_token=%s");

        String value;

        GAProtocol(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }
}
