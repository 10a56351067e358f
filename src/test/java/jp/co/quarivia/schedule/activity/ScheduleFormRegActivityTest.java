/*
 * Exercises the schedule form through a Robolectric-run app and a stub server. One test creates a
 * weekly repeated schedule with its date, people, group, facility and repeat pickers, and another
 * creates a schedule with a reminder alarm. A third edits one occurrence of a repeated schedule
 * apart and deletes another schedule. The last saves while the server is down, then overwrites
 * after a conflict. The helpers drive the form as a user would: pick taps a date dialog's fragment
 * found by its tag, choose ticks named rows on a selection screen and hands its result back, and
 * newSchedule opens a blank form from the floating button. New records are looked for under id 8
 * in the stub store.
 */
package jp.co.quarivia.schedule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.quarivia.schedule.ServerTest;
import jp.co.quarivia.schedule.AppDriver;
import jp.co.quarivia.schedule.R;
import jp.co.quarivia.schedule.ScheduleApplication;
import jp.co.quarivia.schedule.calen.DateDialogFragment;
import jp.co.quarivia.schedule.calen.SCCalendar;
import jp.co.quarivia.schedule.database.SC_UnsavedFormData;
import stubserver.StubServer;

/** A schedule created from the FAB with its pickers and repeat rule, edited and deleted. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleFormRegActivityTest extends ServerTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a day, then an hour, in the date picker that the form shows (tag = its fragment). */
    private static void pick(ScheduleFormRegActivity reg, String picker, SCCalendar when) {
        // Idling the main looper first lets the dialog show and its fragment attach before the
        // lookup by tag; the idle after the tap lets the form take in the value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        ((DateDialogFragment) reg.getSupportFragmentManager().findFragmentByTag(picker)).onClickFromChild(when.clone());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Opens a picker screen from the form, checks the rows with these names and takes them. */
    private static void choose(ScheduleFormRegActivity reg, int row, Class<? extends SelectActivity> screen, int listId, String name) {
        reg.findViewById(row).performClick();
        SelectActivity select = AppDriver.open(reg, screen);
        // The selection list fills asynchronously, so rows are read only once an adapter is set.
        AppDriver.waitFor(() -> ((ListView) select.findViewById(listId)).getAdapter() != null);
        ListView list = select.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built from the adapter rather than taken from the screen, so rows
            // that are off-screen are reached too; every row whose name matches exactly is
            // clicked, so duplicate names are all ticked.
            View v = list.getAdapter().getView(i, null, list);
            if (((TextView) v.findViewById(R.id.select_item_name_multi)).getText().toString().equals(name)) {
                v.findViewById(R.id.select_row_multi).performClick();
            }
        }
        // The selection menu item sends the ticked rows back to the form.
        shadowOf(select).clickMenuItem(R.id.menu_selected);
        AppDriver.handBack(reg, select);
    }

    /** Opens a new schedule's form from the FAB. */
    private static ScheduleFormRegActivity newSchedule(MainActivity main) {
        // The main button opens the floating menu, and its schedule button starts the form.
        main.findViewById(R.id.fab_main).performClick();
        main.findViewById(R.id.fab_schedule).performClick();
        ScheduleFormRegActivity reg = AppDriver.open(main, ScheduleFormRegActivity.class);
        // An empty title label means the form's layout has not been filled yet.
        AppDriver.waitFor(() -> text(reg, R.id.sc_title_t).length() > 0);
        return reg;
    }

    @Test
    public void aNewRepeatedScheduleWithItsPickersIsSavedAndShownOnItsDays() throws Exception {
        MainActivity main = AppDriver.registered(server, "yamada", "yamada123");
        ScheduleFormRegActivity reg = newSchedule(main);

        // Saving with no title stops at a validation dialog and leaves the form open.
        shadowOf(reg).clickMenuItem(R.id.menu_save);
        assertEquals("タイトル：入力されていません", AppDriver.dialogMessage());
        assertFalse(reg.isFinishing());
        AppDriver.pressOk();

        ((EditText) reg.findViewById(R.id.sc_title_c)).setText("設計レビュー");
        ((EditText) reg.findViewById(R.id.sc_place_c)).setText("本社3F");
        // Stepping one day at a time, at least once, until the weekday is Monday gives the next
        // Monday after today; on a Monday it gives the one a week later.
        SCCalendar monday = SCCalendar.getInstance();
        monday.trunk();
        do {
            monday.add(Calendar.DATE, 1);
        } while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);
        // The copy keeps the same day and gets the hour and minute set on it for the time pickers.
        SCCalendar at = monday.clone();
        // The start field opens a day picker and then an hour picker; the second day and hour pair
        // that follows sets the end on the same day.
        reg.findViewById(R.id.sc_date_c_sdate).performClick();
        pick(reg, "MonthlyFragmentDialog", monday);
        at.set(Calendar.HOUR_OF_DAY, 10);
        at.set(Calendar.MINUTE, 30);
        pick(reg, "DailyFragmentDialog", at);
        pick(reg, "MonthlyFragmentDialog", monday);
        at.set(Calendar.HOUR_OF_DAY, 11);
        pick(reg, "DailyFragmentDialog", at);
        // The end hour was set to 11 while the minute 30 stayed from the start, so the form shows
        // 10:30 to 11:30.
        assertEquals("10:30 11:30", text(reg, R.id.sc_date_c_sdate_time) + " " + text(reg, R.id.sc_date_c_edate_time));
        choose(reg, R.id.sc_share, ShareSelectActivity.class, R.id.share_select_list, "佐藤 花子（営業部）");
        choose(reg, R.id.sc_group, ShareGroupSelectActivity.class, R.id.group_select_list, "開発部");
        choose(reg, R.id.sc_item, NicitemSelectActivity.class, R.id.nicitem_select_list, "会議室A");
        reg.findViewById(R.id.sc_loop).performClick();
        ScheduleFormRegLoopActivity loop = AppDriver.open(reg, ScheduleFormRegLoopActivity.class);
        ((Spinner) loop.findViewById(R.id.sc_interval_c)).setSelection(1);   // weekly, on the start's weekday
        loop.findViewById(R.id.btn_set_loop_item).performClick();
        AppDriver.handBack(reg, loop);
        // The repeat label begins with weekly on Monday because the chosen start is a Monday; the
        // label is the failure message.
        assertTrue(text(reg, R.id.sc_loop_c), text(reg, R.id.sc_loop_c).startsWith("毎週 月"));

        shadowOf(reg).clickMenuItem(R.id.menu_save);
        AppDriver.handBack(main, reg);
        // The save reaches the server after the form is handed back, so the test polls the store
        // for record 8.
        AppDriver.waitFor(() -> server.store().get("schedule", "8") != null);
        JSONObject saved = server.store().get("schedule", "8");
        // The share, group and facility picks are stored as JSON arrays of ids, and the repeat
        // rule as loop 1, interval 2 and condition 1.
        assertEquals("設計レビュー|本社3F|[\"1002\"]|[\"2\"]|[\"101\"]|1|2|1", String.join("|", saved.getString("sc_title"),
                saved.getString("sc_place"), saved.get("sc_share_to").toString(), saved.get("sc_group_to").toString(),
                saved.get("sc_item_to").toString(), saved.getString("sc_loop"), saved.getString("sc_interval"), saved.getString("sc_intervalcond")));

        // The facility is booked by the Monday meeting too: the server's caution comes as a notice.
        NotificationManager notices = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each notice's title and text are joined with a bar, so one string comparison checks
        // both.
        AppDriver.waitFor(() -> shadowOf(notices).getAllNotifications().stream().anyMatch(n -> ("設計レビュー|設備「会議室A」は他の予定と重複しています")
                .equals(n.extras.getCharSequence(Notification.EXTRA_TITLE) + "|" + n.extras.getCharSequence(Notification.EXTRA_TEXT))));

        // The calendar's list shows it on each Monday of the month it repeats for.
        ((com.google.android.material.bottomnavigation.BottomNavigationView) main.findViewById(R.id.bottom_navigation))
                .setSelectedItemId(R.id.navigation_list);
        // Splitting on the title with limit -1 keeps trailing empty pieces, so there is one piece
        // more than matches: more than 4 pieces means at least 4 rows, one for each Monday.
        AppDriver.waitFor(() -> AppDriver.rows(main, R.id.listed_list).split("設計レビュー", -1).length > 4);
    }

    @Test
    public void aNewScheduleWithAReminderGetsOneAlarmUnderItsSavedKey() throws Exception {
        MainActivity main = AppDriver.registered(server, "yamada", "yamada123");
        ScheduleFormRegActivity reg = newSchedule(main);
        ((EditText) reg.findViewById(R.id.sc_title_c)).setText("朝会");
        // Two days ahead at midnight, then set to 9:00, puts the start and its 30-minute reminder
        // in the future.
        SCCalendar at = SCCalendar.getInstance();
        at.trunk();
        at.add(Calendar.DATE, 2);
        reg.findViewById(R.id.sc_date_c_sdate).performClick();
        pick(reg, "MonthlyFragmentDialog", at);
        at.set(Calendar.HOUR_OF_DAY, 9);
        pick(reg, "DailyFragmentDialog", at);
        ((Spinner) reg.findViewById(R.id.sc_before_c)).setSelection(3);   // 30分前
        shadowOf(reg).clickMenuItem(R.id.menu_save);
        AppDriver.handBack(main, reg);
        AppDriver.waitFor(() -> server.store().get("schedule", "8") != null);
        AppDriver.settled(server);

        List<String> booked = new java.util.ArrayList<>();
        // Every scheduled alarm is read back through the intent saved in its pending intent,
        // leaving out the seed's reminder, so exactly one must remain for the new schedule.
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a : shadowOf((android.app.AlarmManager)
                main.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            android.content.Intent alarm = shadowOf(a.operation).getSavedIntent();
            if (!"schedule::4".equals(alarm.getStringExtra("ukey"))) {   // the seed's own reminder
                booked.add(alarm.getStringExtra("ukey") + " " + alarm.getStringExtra("message"));
            }
        }
        assertEquals(1, booked.size());
        // The alarm's key is the type plus the new record id, and its message ends with the title
        // and the lead time.
        assertTrue(booked.get(0), booked.get(0).startsWith("schedule::8 ") && booked.get(0).endsWith(" 朝会（30分前）"));
    }

    @Test
    public void oneOccurrenceIsEditedApartAndADeleteNeedsTheConfirmation() throws Exception {
        MainActivity main = AppDriver.registered(server, "yamada", "yamada123");
        // A non-empty repeat label shows that the repeated schedule has loaded.
        ScheduleFormRefActivity ref = AppDriver.openFromList(main, "会議 週次定例", ScheduleFormRefActivity.class);
        AppDriver.waitFor(() -> text(ref, R.id.sc_loop_c).length() > 0);
        shadowOf(ref).clickMenuItem(R.id.menu_edit);
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 0);
        ScheduleFormRegActivity reg = AppDriver.open(ref, ScheduleFormRegActivity.class);
        AppDriver.waitFor(() -> text(reg, R.id.sc_title_c).equals("週次定例"));
        // With one occurrence edited apart, the form hides the repeat row.
        assertEquals(View.GONE, reg.findViewById(R.id.sc_loop).getVisibility());
        ((EditText) reg.findViewById(R.id.sc_title_c)).setText("週次定例（臨時）");
        shadowOf(reg).clickMenuItem(R.id.menu_save);
        AppDriver.handBack(ref, reg);
        // The form's result goes back to the reference screen and then that screen's result to the
        // main screen, in that order.
        AppDriver.handBack(main, ref);
        AppDriver.waitFor(() -> server.store().get("schedule", "8") != null);
        JSONObject apart = server.store().get("schedule", "8");
        // The occurrence is saved as a new record that does not repeat (loop 0).
        assertEquals("週次定例（臨時）|0", apart.getString("sc_title") + "|" + apart.getString("sc_loop"));
        // The repeated record 3 gets the new record's start date as its only excluded date.
        assertEquals("[\"" + apart.getString("sc_sdate") + "\"]", server.store().get("schedule", "3").get("exdates").toString());

        // The first reference screen is closed before another schedule is opened from the list.
        ref.finish();
        ScheduleFormRefActivity visit = AppDriver.openFromList(main, "外出 顧客訪問", ScheduleFormRefActivity.class);
        AppDriver.waitFor(() -> text(visit, R.id.s_id_c).length() > 0);
        shadowOf(visit).clickMenuItem(R.id.menu_edit);
        ScheduleFormRegActivity edit = AppDriver.open(visit, ScheduleFormRegActivity.class);
        shadowOf(edit).clickMenuItem(R.id.menu_delete);
        // Delete asks for confirmation first, and until OK is pressed record 4 stays on the
        // server.
        assertEquals("削除してよろしいですか？", AppDriver.dialogMessage());
        assertTrue(server.store().get("schedule", "4") != null);
        AppDriver.pressOk();
        AppDriver.handBack(visit, edit);
        AppDriver.handBack(main, visit);
        // The removal reaches the server only after both screens are handed back, so the test
        // polls for it.
        AppDriver.waitFor(() -> server.store().get("schedule", "4") == null);
    }

    @Test
    public void aSaveWithoutNetworkIsKeptUnsavedAndAskedToConfirmWhenTheServerCopyChanged() throws Exception {
        MainActivity main = AppDriver.registered(server, "yamada", "yamada123");
        ScheduleFormRefActivity ref = AppDriver.openFromList(main, "外出 顧客訪問", ScheduleFormRefActivity.class);
        AppDriver.waitFor(() -> text(ref, R.id.s_id_c).length() > 0);
        shadowOf(ref).clickMenuItem(R.id.menu_edit);
        ScheduleFormRegActivity reg = AppDriver.open(ref, ScheduleFormRegActivity.class);
        AppDriver.waitFor(() -> text(reg, R.id.sc_title_c).length() > 0);
        ((EditText) reg.findViewById(R.id.sc_title_c)).setText("顧客訪問（変更）");
        shadowOf(reg).clickMenuItem(R.id.menu_save);
        AppDriver.handBack(ref, reg);
        // The port and the registered devices are kept so a new stub server can later answer at
        // the same address and still know this device.
        int port = server.port();
        Map<String, String> devices = new HashMap<>(server.devices());
        server.stop();
        // With the server stopped, the update cannot reach it and is expected to be kept in the
        // local unsaved table.
        AppDriver.handBack(main, ref);
        List<SC_UnsavedFormData>[] unsaved = new List[1];
        // The wait ends once there is exactly one unsaved row and it has left the processing
        // state, so its error type is final.
        AppDriver.waitFor(() -> (unsaved[0] = ScheduleApplication.getScheduleApplication().getScheduleComponent().getOrmaDatabase()
                .relationOfSC_UnsavedFormData().selector().toList()).size() == 1 && !"processing".equals(unsaved[0].get(0).errorType));
        // The row keeps the schedule key, the command and the kind of failure.
        assertEquals("schedule::4|update|network", unsaved[0].get(0).ukey + "|" + unsaved[0].get(0).command + "|" + unsaved[0].get(0).errorType);

        // The server is back, and another user has changed the schedule since.
        server = new StubServer(port);
        server.devices().putAll(devices);
        Thread.sleep(1100);   // update dates count whole seconds
        // The server's update date is moved to now, written as GMT digits, so it is newer than the
        // copy the device edited.
        SimpleDateFormat gmt = new SimpleDateFormat("yyyyMMddHHmmss");
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        server.store().get("schedule", "4").put("upddt", gmt.format(new Date()));
        ref.finish();
        // A schedule with kept changes opens straight in the form, showing the locally kept title
        // and the unsaved notice area.
        ScheduleFormRegActivity again = AppDriver.openFromList(main, "外出 顧客訪問（変更）", ScheduleFormRegActivity.class);
        AppDriver.waitFor(() -> text(again, R.id.sc_title_c).equals("顧客訪問（変更）"));
        assertEquals(View.VISIBLE, again.findViewById(R.id.unsaved_msg_area).getVisibility());
        shadowOf(again).clickMenuItem(R.id.menu_save);
        // The save asks before overwriting a copy that was changed on the server, and until OK is
        // pressed the server keeps the old title.
        AppDriver.waitFor(() -> AppDriver.dialogMessage().equals("他のユーザーによって更新されています。上書きしますか？"));
        assertEquals("顧客訪問", server.store().get("schedule", "4").getString("sc_title"));
        AppDriver.pressOk();
        // After OK the kept title replaces the server's copy.
        AppDriver.waitFor(() -> server.store().get("schedule", "4").optString("sc_title").equals("顧客訪問（変更）"));
    }
}
