/*
 * Covers reminder alarms. The first test lets registration fetch a schedule with a reminder,
 * checks the alarm booked for schedule::4 and fires it to get a notification. It then mimics a
 * fresh process by clearing ScheduleLifecycleHandler.lastActivity and replays the notification tap
 * through AlarmService, following the started MainActivity until it opens the schedule's reference
 * form. The second test books form reminders through ScheduleFormMdl.rebookInformBefore and checks
 * the trigger time. It also checks that switching a reminder off removes its alarm and that a
 * start in the past books nothing.
 */
package jp.co.quarivia.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

import jp.co.quarivia.schedule.activity.MainActivity;
import jp.co.quarivia.schedule.activity.ScheduleFormRefActivity;
import jp.co.quarivia.schedule.calen.SCCalendar;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest extends ServerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow records every alarm set, so tests read trigger times and PendingIntents without
     * anything firing on its own.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @Test
    public void serverReminderNotifiesAndItsTapOpensTheSchedule() throws Exception {
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.GET_ACCOUNTS");
        AppDriver.registered(server, "yamada", "yamada123");
        // getSchedule's informBefore: tomorrow 14:00 "顧客訪問", 30 minutes ahead.
        AppDriver.waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm's PendingIntent carries the schedule key as its ukey extra.
        assertEquals("schedule::4", shadowOf(alarm.operation).getSavedIntent().getStringExtra("ukey"));

        // Sending the PendingIntent delivers it as if the alarm had gone off, which produces the
        // notification.
        alarm.operation.send();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppDriver.waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("schedule.informBefore", shown.getChannelId());
        // The text joins the start time and the title.
        assertEquals("14:00 顧客訪問", shown.extras.getString(Notification.EXTRA_TEXT));

        // The reminder fires hours later, in a new process where no activity has been shown yet.
        ReflectionHelpers.setStaticField(ScheduleLifecycleHandler.class, "lastActivity", null);
        // Drains every activity started so far, so the next check sees only the one the tap
        // starts.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        // The tap intent goes straight to AlarmService, with start flags 0 and start id 1.
        Robolectric.buildService(AlarmService.class, tap).create().startCommand(0, 1);
        AppDriver.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent open = shadowOf(app).getNextStartedActivity();
        // The fromAlerm extra, set to "1", marks this launch as coming from a reminder.
        assertEquals("1", open.getStringExtra("fromAlerm"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        // Two seconds of looper time let MainActivity's posted work run before it is expected to
        // forward to the form.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppDriver.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent form = shadowOf(main).getNextStartedActivity();
        assertEquals(ScheduleFormRefActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("schedule::4", form.getStringExtra("ukey"));
    }

    /** A form's reminder with its start hours from now (negative: past) and its switch. */
    private void rebook(String ukey, int hours, String use) {
        // Builds a form model owned by user 1001 with a 15-minute lead time; its start is now plus
        // hours.
        ScheduleFormMdl mdl = new ScheduleFormMdl();
        mdl.setContext(app);
        // This is the same preferences file the second test writes sid into, so the model sees
        // that user id.
        mdl.setPrefSC(app.getSharedPreferences("SCHEDULE_INDEPENDET", Context.MODE_PRIVATE));
        mdl.s_id = "1001";
        mdl.sc_title = "面談";
        mdl.before_use = use;
        mdl.before_timing = "15";
        SCCalendar start = SCCalendar.getInstance();
        start.add(Calendar.HOUR_OF_DAY, hours);
        mdl.sc_sdate = start.toLong();
        // The false argument is passed as shown; only the booked or cancelled alarm is checked
        // afterwards.
        mdl.rebookInformBefore(ukey, false);
    }

    @Test
    public void formReminderIsBookedAheadButNotWhenSwitchedOffOrPast() {
        SharedPreferences pref = app.getSharedPreferences("SCHEDULE_INDEPENDET", Context.MODE_PRIVATE);
        pref.edit().putString("sid", "1001").commit();
        rebook("schedule::77", 2, "1");
        AppDriver.waitFor(() -> alarms.getScheduledAlarms().size() == 1);
        // The start is 120 minutes ahead and the reminder is 15 minutes before it, so the trigger
        // is about now plus 105 minutes; 5 seconds of slack covers the time the test has taken.
        long expected = System.currentTimeMillis() + Duration.ofMinutes(105).toMillis();
        assertTrue(Math.abs(alarms.getScheduledAlarms().get(0).getTriggerAtMs() - expected) < 5000);

        // Rebooking the same key with the switch at "0" must cancel its alarm.
        rebook("schedule::77", 2, "0");
        // A start one hour ago puts the reminder in the past, so no alarm may be booked.
        rebook("schedule::78", -1, "1");
        rebook("schedule::79", 3, "1");
        // Booking happens asynchronously, so the test waits for schedule::79's alarm before
        // counting.
        AppDriver.waitFor(() -> alarms.getScheduledAlarms().stream()
                .anyMatch(a -> "schedule::79".equals(shadowOf(a.operation).getSavedIntent().getStringExtra("ukey"))));
        List<ScheduledAlarm> left = alarms.getScheduledAlarms();
        // Only one alarm left means schedule::77's was cancelled and schedule::78's was never
        // booked.
        assertEquals(1, left.size());
    }
}
