/*
 * Receives the alarm broadcast and passes its ukey, its sid, its reqCode (default 0) and the
 * intent itself to ScheduleAppNotificationBuilder.scheduleAppNotify.
 */
package jp.co.quarivia.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {

    private static final String TAG = "AlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String ukey = intent.getStringExtra("ukey");
        String sid = intent.getStringExtra("sid");
        int reqCode = intent.getIntExtra("reqCode", 0);
        new ScheduleAppNotificationBuilder().scheduleAppNotify(context, ukey, sid, reqCode, intent);
    }
}
