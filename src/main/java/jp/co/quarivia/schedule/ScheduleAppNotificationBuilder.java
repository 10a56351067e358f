/*
 * Posts a schedule notification and marks the matching notification rows as sent.
 * scheduleAppNotify passes a callback to FormMdl.getUnsavedFormData, and that callback builds the
 * notification. The callback first wraps the incoming intent's extras in a PendingIntent aimed at
 * AlarmService, then buildNotification posts the notification under reqCode. Right after
 * getUnsavedFormData is called, a DatabaseTask sets isSend to 1 on SC_Notification rows with the
 * same reqCode. This update does not depend on the callback. On API 26 and later, four channels
 * are created the first time they are needed and the "type" extra picks one of them; older devices
 * set sound, light and vibration on each notification instead.
 */
package jp.co.quarivia.schedule;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import jp.co.quarivia.schedule.database.DatabaseTask;
import jp.co.quarivia.schedule.database.DatabaseTaskProcs;
import jp.co.quarivia.schedule.database.OrmaDatabase;

/**
 * Schedule通知を発行するクラス。
 * 通知後、該当する通知データを送信済みに更新する。
 */

public class ScheduleAppNotificationBuilder {

    /**
     * Channel ids are persistent keys in the system. A channel is created only when
     * getNotificationChannel returns null, so once it exists, changing its settings here has no
     * effect on it.
     */
    private static final String CHANNEL_ID_INFORM_BEFORE = "schedule.informBefore";
    private static final String CHANNEL_ID_UNSAVED = "schedule.unsaved";              // 未保存
    private static final String CHANNEL_ID_SAVE_CAUTION = "schedule.saveCaution";     // 保存上の注意喚起
    private static final String CHANNEL_ID_NEW_INFO = "schedule.newInfo";             // 新着情報

    /**
     * Vibration timings in milliseconds, alternating wait and vibrate and starting with a wait:
     * 100 ms off, 400 on, 400 off, 100 on, and so on. The twelve entries total 2400 ms.
     */
    private static final long[] NOTIFICATION_VIBRATION = new long[]{100, 400, 400, 100, 100, 100, 100, 400, 400, 100, 100, 100};

    /**
     * reqCode is both the notification id, so a later call with the same code replaces the shown
     * notification, and the key of the database rows marked as sent.
     */
    public void scheduleAppNotify(Context context, String ukey, String sid, final int reqCode, Intent intent) {

        FormMdl.getUnsavedFormData(formlist -> {
            // こっちは通知
            PendingIntent pendingIntent = createPendingIntent(context, intent);
            // Title, message and type are read from the intent's extras. A type that matches none
            // of the known values selects the unsaved channel.
            buildNotification(context, reqCode, intent.getStringExtra("title"), intent.getStringExtra("message"), pendingIntent, intent.getStringExtra("type"));
        }, sid, ukey);

        // The database comes from the app-wide Dagger component, which is scoped @Singleton, so
        // this is the same instance the rest of the app uses.
        ScheduleApplication scheduleApplication = (ScheduleApplication) ScheduleApplication.getNILibraryApplication();
        ScheduleComponent scheduleComponent = scheduleApplication.getScheduleComponent();
        final OrmaDatabase odb = scheduleComponent.getOrmaDatabase();

        // 送信済みフラグを更新
        new DatabaseTask(new DatabaseTaskProcs() {
            @Override
            public Integer doInBackground() {
                // The update runs synchronously inside a non-exclusive transaction on the task's
                // background thread.
                odb.transactionNonExclusiveSync(new Runnable() {
                    @Override
                    public void run() {
                        // Every row whose reqCode matches is flagged; if no row matches, nothing
                        // changes.
                        odb.relationOfSC_Notification().updater().isSend(1).where("reqCode = ?", reqCode).execute();
                    }
                });
                // The result has no effect, because onPostExecute does nothing.
                return DatabaseTask.DB_PROC_OK;
            }

            @Override
            public void onPostExecute(Integer i) {
            }
        }).execute(new Integer[0]);
    }


    /**
     * The request code is the intent's "reqCode" extra, which defaults to 0 when absent.
     * FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same code and target, so two
     * notifications for reqCode 5 leave only the newer tap active.
     */
    private PendingIntent createPendingIntent(Context context, Intent intent) {
        Intent broadcastIntent = new Intent(context, AlarmService.class);

        int reqCode = intent.getIntExtra("reqCode", 0);
        broadcastIntent.putExtra("sid", intent.getStringExtra("sid"));
        broadcastIntent.putExtra("ukey", intent.getStringExtra("ukey"));
        broadcastIntent.putExtra("reqCode", reqCode);
        broadcastIntent.putExtra("type", intent.getStringExtra("type"));

        // Tapping the notification starts AlarmService, not an activity.
        return PendingIntent.getService(context, reqCode, broadcastIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Builds and posts one notification with id reqCode. The channel and vibration setup depends
     * on the SDK level.
     */
    private void buildNotification(Context context, int reqCode, String title, String message, PendingIntent pendingIntent, String type) {

        // 通知設定
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID_INFORM_BEFORE);
        // The notification is dismissed once the user taps it.
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(pendingIntent);

        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(message);
        notificationBuilder.setSmallIcon(R.drawable.ic_appicon_notification);

        // The big-text style shows the full message when the notification is expanded; the
        // collapsed view shows only what setContentText can fit.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(message);
        notificationBuilder.setStyle(bigTextStyle);

        // API 26 is where notification channels begin; below it, the builder's channel id is
        // ignored.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            // If the manager is null, nothing is posted on API 26 and later.
            if (notificationManager != null) {
                // Channel 作成
                // チャンネルが無い場合のみ作成
                NotificationChannel notificationChannel;
                // A channel is only created when it is missing, so settings the user changed on an
                // existing channel stay as they are.
                if (notificationManager.getNotificationChannel(CHANNEL_ID_INFORM_BEFORE) == null) {
                    notificationChannel = new NotificationChannel(CHANNEL_ID_INFORM_BEFORE, context.getString(R.string.word_inform_before), NotificationManager.IMPORTANCE_HIGH);
                    notificationChannel.enableVibration(true);
                    notificationChannel.setVibrationPattern(NOTIFICATION_VIBRATION);
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(Color.GREEN);
                    notificationChannel.setShowBadge(false);                  // ランチャーアイコンのバッジを出現させないようにするかどうか
                    notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);  // ロック画面にどれだけ詳しく表示できるかを設定します
                    notificationManager.createNotificationChannel(notificationChannel);
                }

                // 未保存通知
                if (notificationManager.getNotificationChannel(CHANNEL_ID_UNSAVED) == null) {
                    // Same settings as the inform-before channel except for its name and a red
                    // light.
                    notificationChannel = new NotificationChannel(CHANNEL_ID_UNSAVED, context.getString(R.string.word_notification_unsaved), NotificationManager.IMPORTANCE_HIGH);
                    notificationChannel.enableVibration(true);
                    notificationChannel.setVibrationPattern(NOTIFICATION_VIBRATION);
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(Color.RED);
                    notificationChannel.setShowBadge(false);                // ランチャーアイコンのバッジを出現させないようにするかどうか
                    notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);  // ロック画面にどれだけ詳しく表示できるかを設定します
                    notificationManager.createNotificationChannel(notificationChannel);
                }

                // 保存上の注意喚起
                if (notificationManager.getNotificationChannel(CHANNEL_ID_SAVE_CAUTION) == null) {
                    // Same settings again, with a yellow light.
                    notificationChannel = new NotificationChannel(CHANNEL_ID_SAVE_CAUTION, context.getString(R.string.word_notification_save_caution), NotificationManager.IMPORTANCE_HIGH);
                    notificationChannel.enableVibration(true);
                    notificationChannel.setVibrationPattern(NOTIFICATION_VIBRATION);
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(Color.YELLOW);
                    notificationChannel.setShowBadge(false);                // ランチャーアイコンのバッジを出現させないようにするかどうか
                    notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);  // ロック画面にどれだけ詳しく表示できるかを設定します
                    notificationManager.createNotificationChannel(notificationChannel);
                }

                // 新着情報
                if (notificationManager.getNotificationChannel(CHANNEL_ID_NEW_INFO) == null) {
                    // Same settings again, with a blue light.
                    notificationChannel = new NotificationChannel(CHANNEL_ID_NEW_INFO, context.getString(R.string.word_notification_new_info), NotificationManager.IMPORTANCE_HIGH);
                    notificationChannel.enableVibration(true);
                    notificationChannel.setVibrationPattern(NOTIFICATION_VIBRATION);
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(Color.BLUE);
                    notificationChannel.setShowBadge(false);                // ランチャーアイコンのバッジを出現させないようにするかどうか
                    notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);  // ロック画面にどれだけ詳しく表示できるかを設定します
                    notificationManager.createNotificationChannel(notificationChannel);
                }

                String channelId;
                // Only "informBefore", "saveCaution" and "newInfo" map to their own channels; any
                // other string goes to the unsaved channel.
                if (type.equals("informBefore")) {
                    channelId = CHANNEL_ID_INFORM_BEFORE;
                } else if (type.equals("saveCaution")) {
                    channelId = CHANNEL_ID_SAVE_CAUTION;
                } else if (type.equals("newInfo")) {
                    channelId = CHANNEL_ID_NEW_INFO;
                } else {
                    channelId = CHANNEL_ID_UNSAVED;
                }

                // 通知
                notificationBuilder.setChannelId(channelId);
                // Posting with the same reqCode replaces the notification already shown under that
                // id.
                notificationManager.notify(reqCode, notificationBuilder.build());
            }
        } else {
            // Without channels, sound, light and vibration defaults have to be set on each
            // notification itself.
            notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
            notificationBuilder.setVibrate(NOTIFICATION_VIBRATION);

            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
            notificationManagerCompat.notify(reqCode, notificationBuilder.build());
        }
    }
}
