/*
 * Schedules repeating alarms that fire NotificationReceiver. Constructing a sender starts a
 * background download of a JSON array from updateLocalNotificationURL into Preference; setAlarm
 * reads whatever array is stored at that moment and does not wait for the download. setAlarm
 * builds a LocalNotification per element and, for each valid one, registers or cancels a broadcast
 * PendingIntent keyed by its id. The interval is step minutes, and the first trigger falls on that
 * schedule counted from the start time.
 */
package vn.me.mesdk.localnotify;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.me.mesdk.Preference;

public class NotificationSender {
    private Context mContext;
    private AlarmManager mAlarmManager;
    public static String updateLocalNotificationURL = "http://push.service.example/pushmessage/?app=YOUR_PACKAGE_NAME&type=1&platform=android";
    static final String TAG = "NotificationSender";
    public NotificationSender(Context context) {
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mContext = context;
        updateNotificationText(context);
    }

    /**
     * Returns at once; the request runs on a new thread. On success the response body replaces the
     * stored notification JSON, and on failure the previous stored value stays.
     */
    public static void updateNotificationText(final Context context){
        Log.e(TAG,"update Notification Text");
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                try  {
                    URL url = new URL(updateLocalNotificationURL);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.connect();
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(urlConnection.getInputStream()));

                    // getContentLength is -1 when the length is unknown, so the builder falls back
                    // to its default capacity.
                    final int approxStringLength = urlConnection.getContentLength();
                    StringBuilder b = null;
                    if(approxStringLength>0){
                        b = new StringBuilder(approxStringLength);
                    }else{
                        b = new StringBuilder();
                    }

                    String line = null;
                    while (true) {
                        line = reader.readLine();
                        if(line==null){
                            break;
                        }else{
                            // readLine drops line terminators, so the stored text is the body
                            // without line breaks, which parses as the same JSON.
                            b.append(line);
                        }
                    }
                    String json = b.toString();
                    Log.d(TAG,json);
                    Preference.getInstance(context).setNotificationLocal(json);
                    urlConnection.disconnect();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        th.start();
    }

    public void setAlarm(long etaMillis) {
        setAlarm(false);


    }
    /**
     * Rebuilds the same PendingIntents as scheduling did; they match by target class and request
     * code, not by extras, so the alarms are cancelled.
     */
    public void cancel() {
        setAlarm(true);
    }

    public void setAlarm(boolean isCancelAll) {
        //nhận json từ request.

        String json = Preference.getInstance(mContext).getNotificationLocal();
        // Null or empty stored JSON means nothing is scheduled or cancelled.
        if(json!=null && !"".equals(json)) {
            try {

                List<NotificationReceiver.LocalNotification>list = new ArrayList<NotificationReceiver.LocalNotification>();

                // The whole array is parsed before any alarm is touched, so a non-array value or a
                // non-object element aborts with no alarms changed; entries with bad fields are
                // only skipped below.
                JSONArray array = new JSONArray(json);
                for(int i=0;i<array.length();i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    list.add(new NotificationReceiver.LocalNotification(jsonObject));
                }
                for(int i=0;i< list.size();i++) {
                    NotificationReceiver.LocalNotification localNotification = list.get(i);
                    if(!localNotification.isErrorData()) {
                        Intent intent = new Intent(mContext, NotificationReceiver.class); // explicit
                        intent.putExtra("json", localNotification.toJson());
                        // The request code is the notification id, and FLAG_UPDATE_CURRENT
                        // replaces the extras of an existing match; two entries with the same id
                        // share one PendingIntent, so the later one's alarm wins.
                        PendingIntent sender = PendingIntent.getBroadcast(mContext, localNotification.id, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT);

                        if(isCancelAll) {
                            mAlarmManager.cancel(sender);
                        } else {
                            //Trừ cho nhau để lấy phần dư =>
                            long now = System.currentTimeMillis();
                            long thoigiantroiqua = now - localNotification.getStartTimeInMilliseconds();

                            // Computed in int before widening, so it holds only for step up to
                            // 35791 minutes; a step of 0 makes the modulo below throw, which ends
                            // the loop through the outer catch.
                            long stepInMillis = localNotification.step * 60 * 1000;
                            if(thoigiantroiqua>0) {
                                // Start 10:00, step 60 min, now 12:20: elapsed 140 min, 140 % 60 =
                                // 20, 60 - 20 = 40, so the next trigger is 13:00. An exact
                                // multiple gives a full step from now.
                                long startTime = now + (stepInMillis- (thoigiantroiqua%stepInMillis));
                                //in ra sẽ vẫn hiển thị thời gian đúng.
                                Date date = new Date(startTime);
                                Log.e(TAG,"Set local push at "+date);
                                mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, startTime, stepInMillis, sender);
                            }else {
                                Date date = new Date(localNotification.getStartTimeInMilliseconds());
                                Log.e(TAG,"Set first local push at : "+date);
                                mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, localNotification.getStartTimeInMilliseconds(), stepInMillis, sender);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
