/*
 * Turns an alarm broadcast into a status-bar notification. onReceive reads the "json" extra,
 * parses it into a LocalNotification, and posts a notification showing its content under the app's
 * own icon and label; tapping it opens the app's launch activity. LocalNotification parses the id,
 * step and the date and time strings, and marks itself as error data instead of throwing when any
 * field is missing or malformed. NotificationSender builds the same objects to schedule alarms,
 * and the notification id is also the id passed to notify, so each firing replaces the previous
 * entry with that id.
 */
package vn.me.mesdk.localnotify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Calendar;

import org.json.JSONObject;

public class NotificationReceiver extends BroadcastReceiver {
    static final String TAG = "NotificationReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception, including a missing "json" extra, is caught below and only printed, so a
        // bad broadcast posts nothing.
        try {
            Log.d(TAG,"onReceive");
            String json = intent.getExtras().getString("json");
            Log.d(TAG,"onReceive: "+json);
            LocalNotification localNotification = new LocalNotification(new JSONObject(json));
            if (localNotification.isErrorData()) {
                return;
            }

            String packageName = context.getPackageName();
            int currentAppIcon;
            String currentAppName;
            try {
                ApplicationInfo app = context.getPackageManager().getApplicationInfo(packageName, 0);
                currentAppIcon = app.icon;
                currentAppName = context.getPackageManager().getApplicationLabel(app).toString();
            } catch (final PackageManager.NameNotFoundException e) {
                return;
            }
            NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = new Notification(currentAppIcon, localNotification.content, System.currentTimeMillis());
            Intent actionIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            // Request code 0 and no flags, so every notification posted here shares one
            // PendingIntent to the launch activity.
            final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, actionIntent, 0);
            notification.setLatestEventInfo(context, currentAppName, localNotification.content, contentIntent);
            // The notification is removed once the user taps it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            mNM.notify(localNotification.id, notification);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parsed form of one notification entry; parsing never throws, and any failure leaves isError
     * set with the fields read so far.
     */
    public static class LocalNotification {

        private boolean isError = false;

        public String content;
        public int id;
        public String startTime;
        public String startDay;
        public int step; //Minute
        public JSONObject jsonObject;

        public int hour;
        public int minute;
        public int second;

        public int year;
        public int month;
        public int day;

        public LocalNotification(JSONObject json) {
            isError = false;
            this.jsonObject = json;
            try {
                content = json.getString("content");
                // getString coerces a numeric JSON value to text, so both 5 and "5" parse; a
                // non-integer string sets isError.
                id = Integer.parseInt(json.getString("id"));
                startTime = json.getString("start_time");
                startDay = json.getString("start_date");
                step = Integer.parseInt(json.getString("step"));

                // "08:30:00" gives hour 8, minute 30, second 0; fewer than three parts throws out
                // of bounds, which also sets isError.
                String[] temp = startTime.split(":"); //HH:mm:ss
                hour = Integer.parseInt(temp[0]);
                minute = Integer.parseInt(temp[1]);
                second = Integer.parseInt(temp[2]);

                temp = startDay.split("/"); //yyyy/MM/dd
                year = Integer.parseInt(temp[0]);
                // Calendar months are zero-based, so a month of 01 becomes 0.
                month = Integer.parseInt(temp[1])-1;
                day = Integer.parseInt(temp[2]);
            } catch (Exception e) {
                isError = true;
                e.printStackTrace();
            }
        }
        public boolean isErrorData() {
            return isError;
        }

        /**
         * Uses the default time zone; set leaves the millisecond field from the current time, so
         * the result can be off by up to 999 ms from a whole second.
         */
        public long getStartTimeInMilliseconds() {
            Calendar calendar = Calendar.getInstance();
            calendar.set(year,month,day,hour,minute,second);
            return calendar.getTimeInMillis();
        }
        public String toJson() {
            // Returns the full parsed object, so the receiver rebuilds the same LocalNotification
            // from it.
            return jsonObject == null ? "" : jsonObject.toString();
        }

    }
}
