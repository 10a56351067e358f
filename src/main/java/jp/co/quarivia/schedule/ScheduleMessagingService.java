/*
 * Handles Firebase Cloud Messaging events. A refreshed token is saved under "token" in the
 * independent preferences. A data message whose category is "newinfo" books a new-info
 * notification through ScNotification. Any other message, including one with no category, reloads
 * schedules from the server for a seven-day span, starting one second later on the main thread.
 */
package jp.co.quarivia.schedule;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Calendar;
import java.util.Map;

import jp.co.quarivia.schedule.calen.SCCalendar;
import jp.co.quarivia.schedule.database.ScheduleLoader;
import jp.co.quarivia.schedule.utils.ScNotification;

public class ScheduleMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String refreshedToken) {
        SharedPreferences preferences = getSharedPreferences(Constants.INDEPENDENT_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("token", refreshedToken);
        // apply writes to disk asynchronously; the in-memory preference value is updated at once.
        editor.apply();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        final Context context = getApplicationContext();
        Map<String, String> rawData = remoteMessage.getData();

        // category が存在する場合
        if (rawData.containsKey("category")) {
            // A missing, null or different category falls through to the schedule reload below.
            final String category = rawData.get("category");
            // 新着情報受信の場合
            if (category != null && category.equals("newinfo")) {
                receivedNewinfo(context, rawData);
                return;
            }
        }

        /*
         * scheduleDB更新の処理
         */
        SharedPreferences prefs = getSharedPreferences(Constants.INDEPENDENT_PREF, Context.MODE_PRIVATE);
        // Becomes an empty string when no sid has been stored.
        final String sid = prefs.getString("sid", "");

        // 今日から7日後までを取得
        SCCalendar sCal = SCCalendar.getInstance();
        sCal.trunk();
        SCCalendar eCal = SCCalendar.getInstance();
        eCal.trunk();
        // eCal ends up seven calendar days after sCal, because both are truncated the same way
        // before the add.
        eCal.add(Calendar.DATE, 7);

        // 1秒後にサーバーから取得
        Handler handler = new Handler(Looper.getMainLooper());
        // The task is posted to the main looper rather than run on the messaging thread. The
        // calendars and sid are captured at the moment the message is received.
        handler.postDelayed(new Runnable() {
            public void run() {
                new ScheduleLoader().getSchedulesServerOnly(((ScheduleApplication) getApplication()), context, sCal, eCal, sid, null, null);
            }
        }, 1000);
    }

    /*
     * 新着情報の通知を予約する
     */
    void receivedNewinfo(Context context, Map<String, String> rawData) {
        // Map.get returns null for any key missing from the payload, and these values are passed
        // on unchanged.
        final String title = rawData.get("title");
        final String body  = rawData.get("body");
        final String sid   = rawData.get("sid");
        final String ukey  = rawData.get("ukey");
        ScNotification scNotification = new ScNotification();
        // サービス内ではAppContextを使う
        scNotification.setAppContext(context);
        scNotification.bookNewInfo(sid, ukey, title, body);
    }
}
