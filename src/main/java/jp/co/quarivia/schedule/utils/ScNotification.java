/*
 * Books, cancels and clears app notifications, keeping each one as an SC_Notification row keyed by
 * an integer reqCode. That reqCode is also the PendingIntent request code and the id used to
 * cancel the shown notification. Every method that touches the database runs its work in a
 * DatabaseTaskProcs executed by DatabaseTask, inside a non-exclusive Orma transaction, and
 * onPostExecute is where callbacks are invoked. New reqCodes are the highest reqCode in the table
 * plus one. informBefore rows get an exact alarm that later broadcasts to AlarmReceiver, while
 * other types are posted at once through ScheduleAppNotificationBuilder. Inserted rows start with
 * isSend 0, and the read methods remove rows with isSend 1 along with their shown notifications.
 */
package jp.co.quarivia.schedule.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import jp.co.quarivia.schedule.AlarmReceiver;
import jp.co.quarivia.schedule.R;
import jp.co.quarivia.schedule.ScheduleAppNotificationBuilder;
import jp.co.quarivia.schedule.ScheduleApplication;
import jp.co.quarivia.schedule.calen.SCCalendar;
import jp.co.quarivia.schedule.database.DatabaseTask;
import jp.co.quarivia.schedule.database.DatabaseTaskProcs;
import jp.co.quarivia.schedule.database.OrmaDatabase;
import jp.co.quarivia.schedule.database.SC_Notification;
import jp.co.quarivia.schedule.database.SC_ScheduleData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScNotification {
    private static final String TAG = "ScNotification";
    /**
     * Used for strings, system services and intents on most paths; it stays null until
     * setAppContext is called, so that call must come first.
     */
    Context appContext = null;

    public void setAppContext(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * Uses the app name as the title and books through bookOne, so an alarm is set only if
     * startCal is later than now.
     */
    public void bookInformBefore(String sid, String ukey, Calendar startCal, String msg) {
        String title = appContext.getString(R.string.app_name);
        bookOne(sid, ukey, "informBefore", startCal, title, msg);
    }

    /**
     * Reconciles informBefore alarms for one sid with the items in data. Alarms whose sid and ukey
     * no longer match a pending schedule row are cancelled first. Then the items whose
     * adv_alarmtime is in the future get new alarms and rows. All of this runs in one transaction
     * in the background, and the method returns before any of it happens.
     */
    public void bookInformBeforeBulk(final String sid, final JSONArray data) {
        final String title = appContext.getString(R.string.app_name);

        DatabaseTaskProcs proc = new DatabaseTaskProcs() {
            @Override
            public Integer doInBackground() {
                OrmaDatabase odb = ((ScheduleApplication)ScheduleApplication.getNILibraryApplication()).getScheduleComponent().getOrmaDatabase();
                odb.transactionNonExclusiveSync(new Runnable() {
                    @Override
                    public void run() {
                        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);

                        // upddtが1ヶ月より前のレコードを削除
                        SCCalendar oldCal = SCCalendar.getInstance();
                        // Cutoff one month before now, as an SCCalendar long comparable with
                        // upddt, which the inserts below fill from
                        // SCCalendar.getInstance().toLong().
                        oldCal.add(Calendar.MONTH, -1);
                        // Rows that were last updated over a month ago are removed here, except
                        // unsent informBefore rows, which are handled below with their alarms.
                        odb.relationOfSC_Notification().deleter().where("upddt < ?", oldCal.toLong()).where("NOT (type = ? AND isSend = ?)", "informBefore", 0).execute();

                        // 事前通知データ取得
                        List<SC_Notification> notificationDataList = odb.relationOfSC_Notification().selector().where("type = ?", "informBefore").toList();

                        // スケジュールデータ取得 ※保存待ち/一括登録中のもの
                        List<SC_ScheduleData> schduleDataList = odb.relationOfSC_ScheduleData().selector()
                                .where("(unsavedStatus = ? OR unsavedStatus = ?)"
                                        , 1
                                        , 2).toList();

                        //// ------------------------------------------------------------
                        //// 削除するべきもの
                        //// ------------------------------------------------------------
                        // DBのデータでsid+ukeyが一致しているデータが、登録待ち・一括登録中に含まれていない→アラーム登録削除
                        if (notificationDataList.size() > 0) {
                            // A row for sid A and ukey 5 is kept while a pending schedule row (A,
                            // 5) exists; a row for (A, 6) with no such schedule has its alarm
                            // cancelled.
                            for (int i = 0; i < notificationDataList.size(); i++) {
                                SC_Notification notificationData = notificationDataList.get(i);
                                boolean cancel = true;

                                if(schduleDataList.size() > 0) {
                                    for (int j = 0; j < schduleDataList.size(); j++) {
                                        SC_ScheduleData scheduleData = schduleDataList.get(j);
                                        if (notificationData.sid.equals(scheduleData.sid) && notificationData.ukey.equals(scheduleData.ukey)) {
                                            cancel = false;
                                            break;
                                        }
                                    }
                                }

                                if (cancel == true) {
                                    // PendingIntent matching ignores extras, so this bare
                                    // AlarmReceiver intent with the row's request code matches the
                                    // one booked with extras; both the PendingIntent and the alarm
                                    // are cancelled.
                                    Intent intent = new Intent(appContext, AlarmReceiver.class);
                                    PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(appContext, notificationData.reqCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                                    cancelPendingIntent.cancel();
                                    alarmManager.cancel(cancelPendingIntent);

                                    // Only unsent rows are deleted; a row with isSend 1 stays in
                                    // the table even though its alarm was cancelled.
                                    odb.relationOfSC_Notification().deleter()
                                            .where("reqCode = ?", notificationData.reqCode)
                                            .where("isSend = ?", 0)
                                            .execute();
                                }
                            }
                        }

                        // 全通知データ取得
                        List<SC_Notification> notificationDataAll = odb.relationOfSC_Notification().selector().toList();

                        // 最終的に使用するであろうrequestCodeを決める
                        int requestCode = 0;
                        // Takes the highest reqCode over rows of every type, after the deletions
                        // above: rows 3, 7 and 5 give 7, so the first new alarm gets 8; an empty
                        // table gives 0, so it gets 1.
                        for (int i = 0; i < notificationDataAll.size(); i++) {
                            SC_Notification notificationData = notificationDataAll.get(i);
                            if (requestCode < notificationData.reqCode) {
                                requestCode = notificationData.reqCode;
                            }
                        }

                        //// ------------------------------------------------------------
                        //// 登録が必要なもの
                        //// ------------------------------------------------------------
                        if (data.length() > 0) {
                            // A missing ukey or adv_alarmtime throws JSONException, which the
                            // outer catch logs, so only that item is skipped.
                            for (int i = 0; i < data.length(); i++) {
                                try {
                                    JSONObject jscItemJsonObject = (JSONObject) data.get(i);
                                    String ukey = jscItemJsonObject.getString("ukey");

                                    // DBのデータでsid+ukeyが一致しているデータが、すでに登録待ち・一括登録中に含まれていなければアラーム登録する
                                    Boolean isBooking = false; // すでに登録済みか
                                    for (int j = 0; j < schduleDataList.size(); j++) {
                                        SC_ScheduleData scheduleData = schduleDataList.get(j);
                                        // sid is the method argument, shared by every item; only
                                        // ukey varies per item.
                                        if (sid.equals(scheduleData.sid)
                                                && ukey.equals(scheduleData.ukey)
                                                ) {
                                            isBooking = true;
                                            break;
                                        }
                                    }

                                    if (isBooking == false) {
                                        try {
                                            // adv_alarmtime is read as a string and parsed with
                                            // Long.valueOf. A non-numeric value throws
                                            // NumberFormatException, which the catch below
                                            // handles.
                                            SCCalendar informBeforeCal = SCCalendar.getInstance(Long.valueOf(jscItemJsonObject.getString("adv_alarmtime")));

                                            // 現在時刻<informBeforeDateの場合のみinsert（未来）
                                            SCCalendar nowCal = SCCalendar.getInstance();
                                            // A time equal to or earlier than now is skipped
                                            // without using up a request code.
                                            if (nowCal.toLong() < informBeforeCal.toLong()) {
                                                // The code is advanced just before use, so
                                                // successive booked items get consecutive codes
                                                // above the table's maximum.
                                                requestCode += 1;
                                                Intent intent = new Intent(appContext, AlarmReceiver.class);
                                                intent.putExtra("reqCode", requestCode);
                                                intent.putExtra("type", "informBefore");
                                                intent.putExtra("sid", sid);
                                                intent.putExtra("ukey", ukey);
                                                intent.putExtra("title", title);
                                                // A missing message throws JSONException here,
                                                // before any alarm is set, so the item is skipped,
                                                // although requestCode has already advanced.
                                                intent.putExtra("message", (String) jscItemJsonObject.get("message"));
                                                PendingIntent alarmIntent = PendingIntent.getBroadcast(appContext, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                                                // On API 23 and later, setExactAndAllowWhileIdle
                                                // lets the wall-clock alarm fire even while the
                                                // device idles; older versions use setExact, and
                                                // RTC_WAKEUP wakes the device in both cases.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, informBeforeCal.getTimeInMillis(), alarmIntent);
                                                } else {
                                                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, informBeforeCal.getTimeInMillis(), alarmIntent);
                                                }

                                                // The row starts unsent and stamped with the current
                                                // time, so the one-month purge at the start of the
                                                // next bulk call leaves it alone while isSend is 0.
                                                SC_Notification insertData = new SC_Notification();
                                                insertData.reqCode = requestCode;
                                                insertData.sid = sid;
                                                insertData.ukey = ukey;
                                                insertData.type = "informBefore";
                                                insertData.isSend = 0;
                                                insertData.upddt = SCCalendar.getInstance().toLong();
                                                odb.relationOfSC_Notification().inserter().execute(insertData);
                                            }
                                        } catch (ParseException | NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
                // The result is DB_PROC_OK whatever happened to the individual items, since their
                // exceptions are caught and logged above.
                return DatabaseTask.DB_PROC_OK;
            }

            @Override
            public void onPostExecute(Integer result) {
            }
        };
        DatabaseTask task = new DatabaseTask(proc);
        task.execute();
    }

    /**
     * Targets one second from now; bookOne compares epoch millis, so the GMT zone does not affect
     * the check, and since the type is not informBefore, the notification is posted at once if the
     * background task starts within that second.
     */
    public void bookUnsaved(String sid, String ukey, String title, String message) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.add(Calendar.SECOND, 1); // 1秒遅らせる
        bookOne(sid, ukey, "unsaved", cal, title, message);
    }

    /**
     * Same one-second path as bookUnsaved, with type newInfo.
     */
    public void bookNewInfo(String sid, String ukey, String title, String message) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.add(Calendar.SECOND, 1); // 1秒遅らせる
        bookOne(sid, ukey, "newInfo", cal, title, message);
    }

    /**
     * Same one-second path as bookUnsaved, with type saveCaution.
     */
    public void bookSaveCaution(String sid, String ukey, String title, String message) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.add(Calendar.SECOND, 1); // 1秒遅らせる
        bookOne(sid, ukey, "saveCaution", cal, title, message);
    }

    /**
     * 事前通知タイトル文字列作成
     */
    public String makeInformBeforeMessage(SCCalendar scalen, String msg, String before){
        String ret = appContext.getString(R.string.msg_informbefore_tpl);
        // String.replace swaps every occurrence of each placeholder in the msg_informbefore_tpl
        // resource; a placeholder missing from the template leaves the text unchanged.
        ret = ret.replace("@TIME@", scalen.formatDatetime());
        ret = ret.replace("@TITLE@", msg);
        ret = ret.replace("@BEFORE@", before);

        return ret;
    }

    /**
     * Rows are matched on ukey and type only, so informBefore rows with that ukey under any sid
     * are cancelled; cb, if not null, runs after the background work ends.
     */
    public void cancelOne(final ScNotificationCallback cb, final String sid, final String ukey) {

        DatabaseTaskProcs proc = new DatabaseTaskProcs() {
            @Override
            public Integer doInBackground() {
                OrmaDatabase odb = ((ScheduleApplication)ScheduleApplication.getNILibraryApplication()).getScheduleComponent().getOrmaDatabase();
                odb.transactionNonExclusiveSync(new Runnable() {
                    @Override
                    public void run() {
                        // ukeyの事前通知を削除
                        List<SC_Notification> targetData = odb.relationOfSC_Notification().selector()
                                .where("ukey = ?", ukey)
                                .where("type = ?", "informBefore")
                                .toList();
                        if(targetData.size() > 0){
                            AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
                            for (int i = 0; i < targetData.size(); i++) {
                                SC_Notification delData = targetData.get(i);
                                Intent intent = new Intent(appContext, AlarmReceiver.class);
                                // With flag 0, getBroadcast returns the PendingIntent matching
                                // this request code and AlarmReceiver component, or creates one,
                                // and then both it and its alarm are cancelled.
                                PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(appContext, delData.reqCode, intent, 0);
                                cancelPendingIntent.cancel();
                                alarmManager.cancel(cancelPendingIntent);

                                // Deletes every row carrying this reqCode, whether sent or not.
                                odb.relationOfSC_Notification().deleter().where("reqCode = ?", delData.reqCode).execute();
                            }
                        }
                    }
                });
                return DatabaseTask.DB_PROC_OK;
            }

            @Override
            public void onPostExecute(Integer result) {
                if(cb != null){
                    cb.onComplete();
                }
            }
        };
        DatabaseTask task = new DatabaseTask(proc);
        task.execute();
    }

    /**
     * Cancels the alarm PendingIntent and deletes the row for every notification of every type and
     * send state, then calls cb if it is not null.
     */
    public void cancelAll(final ScNotificationCallback cb) {
        DatabaseTaskProcs proc = new DatabaseTaskProcs() {
            @Override
            public Integer doInBackground() {
                OrmaDatabase odb = ((ScheduleApplication)ScheduleApplication.getNILibraryApplication()).getScheduleComponent().getOrmaDatabase();
                odb.transactionNonExclusiveSync(new Runnable() {
                    @Override
                    public void run() {
                        // 全件削除
                        List<SC_Notification> targetData = odb.relationOfSC_Notification().selector().toList();
                        if(targetData.size() > 0){
                            AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
                            for (int i = 0; i < targetData.size(); i++) {
                                SC_Notification delData = targetData.get(i);
                                Intent intent = new Intent(appContext, AlarmReceiver.class);
                                PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(appContext, delData.reqCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                                cancelPendingIntent.cancel();
                                alarmManager.cancel(cancelPendingIntent);

                                odb.relationOfSC_Notification().deleter().where("reqCode = ?", delData.reqCode).execute();
                            }
                        }
                    }
                });
                return DatabaseTask.DB_PROC_OK;
            }

            @Override
            public void onPostExecute(Integer result) {
                if(cb != null){
                    cb.onComplete();
                }
            }
        };
        DatabaseTask task = new DatabaseTask(proc);
        task.execute();
    }

    /**
     * Handles shown, non-newInfo notifications for one sid and ukey; the delete below uses the
     * same four conditions as the select, so exactly the rows whose notifications were cancelled
     * are removed within the transaction.
     */
    public void readOneUkey(final String sid, final String ukey) {
        DatabaseTaskProcs proc = new DatabaseTaskProcs() {
            @Override
            public Integer doInBackground() {
                OrmaDatabase odb = ((ScheduleApplication)ScheduleApplication.getNILibraryApplication()).getScheduleComponent().getOrmaDatabase();
                odb.transactionNonExclusiveSync(new Runnable() {
                    @Override
                    public void run() {
                        // sidとukeyの対象通知を取得する（未チェックのもの）
                        List<SC_Notification> targetData = odb.relationOfSC_Notification().selector().where("sid = ?", sid).where("ukey = ?", ukey).where("isSend = ?", 1).where("type <> ?", "newInfo").toList();

                        // 通知を消す
                        if (targetData.size() > 0) {
                            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(appContext);
                            for (int i = 0; i < targetData.size(); i++) {
                                SC_Notification scheduleData = targetData.get(i);
                                // reqCode is passed as the notification id with no tag, so the
                                // notification must have been posted under that id for it to
                                // disappear.
                                notificationManager.cancel(scheduleData.reqCode);
                            }
                        }

                        // 対象通知を削除する
                        odb.relationOfSC_Notification().deleter().where("sid = ?", sid).where("ukey = ?", ukey).where("isSend = ?", 1).where("type <> ?", "newInfo").execute();
                    }
                });
                return DatabaseTask.DB_PROC_OK;
            }

            @Override
            public void onPostExecute(Integer result) {
            }
        };
        DatabaseTask task = new DatabaseTask(proc);
        task.execute();
    }

    /**
     * Counterpart of readOneUkey for newInfo rows, matched on ukey alone across every sid.
     */
    public void readOneUkeyForNewInfo(final String ukey) {
        DatabaseTaskProcs proc = new DatabaseTaskProcs() {
            @Override
            public Integer doInBackground() {
                OrmaDatabase odb = ((ScheduleApplication)ScheduleApplication.getNILibraryApplication()).getScheduleComponent().getOrmaDatabase();
                odb.transactionNonExclusiveSync(() -> {
                    // ukeyの対象通知を取得する（未チェックのもの）
                    List<SC_Notification> targetData = odb.relationOfSC_Notification().selector().where("ukey = ?", ukey).where("isSend = ?", 1).where("type = ?", "newInfo").toList();

                    // 通知を消す
                    if (targetData.size() > 0) {
                        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(appContext);
                        for (int i = 0; i < targetData.size(); i++) {
                            SC_Notification scheduleData = targetData.get(i);
                            notificationManager.cancel(scheduleData.reqCode);
                        }
                    }

                    // 対象通知を削除する
                    odb.relationOfSC_Notification().deleter().where("ukey = ?", ukey).where("isSend = ?", 1).where("type = ?", "newInfo").execute();
                });
                return DatabaseTask.DB_PROC_OK;
            }

            @Override
            public void onPostExecute(Integer result) {
            }
        };
        DatabaseTask task = new DatabaseTask(proc);
        task.execute();
    }

    public interface GetNewInfoDataCallback {
        /**
         * Receives the sent newInfo rows that getNewInfoData found.
         */
        void onGetNewInfoData(List<SC_Notification> newInfo);
    }

    /**
     * データの取得
     */
    public void getNewInfoData(GetNewInfoDataCallback cb) {
        DatabaseTaskProcs proc = new DatabaseTaskProcs() {
            // Null until doInBackground assigns it.
            List<SC_Notification> newInfo = null;

            @Override
            public Integer doInBackground() {
                OrmaDatabase odb = ScheduleApplication.getScheduleApplication().getScheduleComponent().getOrmaDatabase();
                odb.transactionNonExclusiveSync(() -> {
                    newInfo = odb.relationOfSC_Notification().selector().where("isSend = ?", 1).where("type = ?", "newInfo").toList();
                });
                return DatabaseTask.DB_PROC_OK;
            }

            @Override
            public void onPostExecute(Integer result) {
                cb.onGetNewInfoData(newInfo);
            }
        };
        DatabaseTask task = new DatabaseTask(proc);
        task.execute();
    }

    /**
     * Shared by every single booking. It allocates the next reqCode, and only if startCal is later
     * than now does it insert an unsent row and then either set an exact alarm for informBefore or
     * post the notification immediately for any other type. If startCal is not later than now,
     * nothing is stored or shown.
     */
    protected void bookOne(final String sid, final String ukey, final String type, final Calendar startCal, final String title, final String message) {
        DatabaseTaskProcs proc = new DatabaseTaskProcs() {
            @Override
            public Integer doInBackground() {
                OrmaDatabase odb = ((ScheduleApplication)ScheduleApplication.getNILibraryApplication()).getScheduleComponent().getOrmaDatabase();
                TimeZone tzGMT = TimeZone.getTimeZone("GMT");
                odb.transactionNonExclusiveSync(new Runnable() {
                    @Override
                    public void run() {
                        // 全通知データ取得
                        List<SC_Notification> targetData2 = odb.relationOfSC_Notification().selector().toList();

                        // 最終的に使用するであろうrequestCodeを決める
                        int requestCode = 0;
                        if(targetData2.size() > 0){
                            for (int i = 0; i < targetData2.size(); i++) {
                                SC_Notification scheduleData = targetData2.get(i);
                                if (requestCode < scheduleData.reqCode) {
                                    requestCode = scheduleData.reqCode;
                                }
                            }
                        }
                        // Rows with reqCodes 2 and 9 give 10; an empty table gives 1.
                        requestCode += 1;

                        // Both values are epoch millis, so the time zone of startCal does not
                        // change the comparison.
                        Long startAlarmLong = startCal.getTimeInMillis();
                        Long nowLong = Calendar.getInstance(tzGMT).getTimeInMillis();
                        if (nowLong < startAlarmLong) {
                            // delete
                            odb.relationOfSC_Notification().deleter().where("reqCode = ?", requestCode).execute(); // 登録してよいか確認してから消す

                            // The row is inserted before the PendingIntent is built, all inside
                            // the one transaction, so the stored reqCode matches the code the
                            // intent carries.
                            SC_Notification insertData = new SC_Notification();
                            insertData.reqCode = requestCode;
                            insertData.sid = sid;
                            insertData.ukey = ukey;
                            insertData.type = type;
                            insertData.isSend = 0;
                            insertData.upddt = SCCalendar.getInstance().toLong();
                            odb.relationOfSC_Notification().inserter().execute(insertData);

                            Intent intent = new Intent(appContext, AlarmReceiver.class);
                            intent.putExtra("reqCode", requestCode);
                            intent.putExtra("type", type);
                            intent.putExtra("sid", sid);
                            intent.putExtra("ukey", ukey);
                            intent.putExtra("title", title);
                            intent.putExtra("message", message);
                            // The request code equals the stored reqCode, so cancelOne and
                            // cancelAll can rebuild a matching PendingIntent from the row;
                            // FLAG_CANCEL_CURRENT replaces any existing one with that code.
                            PendingIntent alarmIntent = PendingIntent.getBroadcast(appContext, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                            if(type.equals("informBefore") == true) {
                                //systemに設定
                                AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
                                // If no AlarmManager is returned, no alarm is set, but the row
                                // inserted above remains.
                                if (am != null) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, startCal.getTimeInMillis(), alarmIntent);
                                    } else {
                                        am.setExact(AlarmManager.RTC_WAKEUP, startCal.getTimeInMillis(), alarmIntent);
                                    }
                                }
                            }else {
                                // 即起動する場合
                                // 通知書き込み
                                ScheduleAppNotificationBuilder notificationBuilder = new ScheduleAppNotificationBuilder();
                                // The builder gets the same requestCode that is stored in the row,
                                // along with the intent carrying the extras.
                                notificationBuilder.scheduleAppNotify(appContext, ukey, sid, requestCode, intent);
                            }
                        }
                    }
                });
                // DB_PROC_OK is returned even when nothing was booked because startCal had passed.
                return DatabaseTask.DB_PROC_OK;
            }

            @Override
            public void onPostExecute(Integer result) {
            }
        };
        DatabaseTask task = new DatabaseTask(proc);
        // Runs asynchronously, so callers return before the row or the alarm exists.
        task.execute();
    }
}
