/*
 * Class built from a JSONObject; its constructor keeps none of the object's values.
 */
package vn.me.mesdk.localnotify;

import org.json.JSONObject;

public class LocalPushNotificationObject {
    public LocalPushNotificationObject(JSONObject json) {

    }
}
