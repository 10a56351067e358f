package jp.co.quarivia.schedule.calen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;

import jp.co.quarivia.schedule.ServerTest;
import jp.co.quarivia.schedule.AppDriver;
import jp.co.quarivia.schedule.ListedFragment;
import jp.co.quarivia.schedule.R;
import jp.co.quarivia.schedule.activity.MainActivity;
import jp.co.quarivia.schedule.utils.UtilDatePicker;

/**
 * The calendar views from MainActivity against the stand-in server, whose seeds sit in the current
 * month: all-day on the 10th, 大阪出張 12th-13th, 週次定例 every Monday 10:00, プロジェクト会議 18th
 * 13:00, 顧客訪問 tomorrow 14:00.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarViewsTest extends ServerTest {
    private MainActivity main;

    @Test
    public void monthlyShowsEachScheduleOnItsDaysAndLoadsTheNextMonth() {
        register();
        assertTrue(dayList(day(10, 0)).contains("休暇 創立記念日"));
        assertTrue(dayList(day(12, 0)).contains("外出 大阪出張"));
        assertTrue(dayList(day(13, 0)).contains("外出 大阪出張"));
        assertTrue(dayList(monday(0)).contains("会議 週次定例"));
        assertFalse(dayList(day(11, 0)).contains("休暇 創立記念日"));

        ViewPager pager = container().getView().findViewById(R.id.fm_pager);
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        assertEquals(day(1, 1).formatYM(), title());
        assertTrue(dayList(monday(1)).contains("会議 週次定例"));
    }

    @Test
    public void weeklyStartsOnTheWeekStartAndDailyShowsOneDay() throws Exception {
        server.store().data.getJSONObject("basicData").put("weekStart", "1");  // weeks start on Monday
        register();
        dayList(day(12, 0));   // selects the 12th, from where the weekly view starts
        click(R.id.navigation_weekly);
        WeeklyFragmentPage week = page(R.id.fw_pager);
        View allday = week.getView().findViewById(R.id.fwp_allday);
        WeeklyDayBox body = week.getView().findViewById(R.id.fwp_body);
        int osaka = (day(12, 0).get(Calendar.DAY_OF_WEEK) + 5) % 7;   // Monday is column 0
        assertEquals("大阪出張", opened(allday, allDay(allday, osaka, 7)));
        assertEquals("週次定例", opened(body, point(body, 0, 10 * 60 + 30)));

        click(R.id.navigation_daily);   // the day shown last: the 12th
        allday = page(R.id.fw_pager).getView().findViewById(R.id.fwp_allday);
        assertEquals("大阪出張", opened(allday, allDay(allday, 0, 1)));
        ViewPager pager = container().getView().findViewById(R.id.fw_pager);
        pager.setCurrentItem(pager.getCurrentItem() + 6);
        settle();
        body = page(R.id.fw_pager).getView().findViewById(R.id.fwp_body);
        assertEquals("プロジェクト会議", opened(body, point(body, 0, 13 * 60 + 30)));
    }

    @Test
    public void listShowsSchedulesInDateOrderAndComesBackOnTheNextStart() {
        register();
        click(R.id.navigation_list);
        List<String> order = Arrays.asList(day(10, 0).formatDate(), "休暇 創立記念日", day(12, 0).formatDate(), "外出 大阪出張",
                day(18, 0).formatDate(), "会議 プロジェクト会議");
        until(() -> rows(main).containsAll(order));
        List<String> rows = rows(main);
        for (int i = 1; i < order.size(); i++) {
            assertTrue(order.get(i), rows.indexOf(order.get(i - 1)) < rows.indexOf(order.get(i)));
        }

        // INTERNET is granted on install and GET_ACCOUNTS at the prompt the first start showed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.INTERNET", "android.permission.GET_ACCOUNTS");
        main.finish();
        main = AppDriver.openMain().get();
        until(() -> container() instanceof ListedFragment && rows(main).containsAll(order));
    }

    @Test
    public void todayPickedDateAndRefresh() throws Exception {
        register();
        ViewPager pager = container().getView().findViewById(R.id.fm_pager);
        pager.setCurrentItem(pager.getCurrentItem() + 2);
        shadowOf(main).clickMenuItem(R.id.menu_first);
        until(() -> title().equals(day(1, 0).formatYM()));

        shadowOf(main).clickMenuItem(R.id.menu_calendar);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day(1, 1).get(Calendar.YEAR), day(1, 1).get(Calendar.MONTH), 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> title().equals(day(1, 1).formatYM()));
        assertTrue(dayList(monday(1)).contains("会議 週次定例"));

        // The day picker's OK hands on the date and does not also cancel it.
        SCCalendar[] picked = new SCCalendar[2];
        UtilDatePicker.openDatePicker(main, day(1, 1), new UtilDatePicker.DatePickerCallback() {
            @Override public void callback(SCCalendar cal) { picked[0] = cal; }
            @Override public void cancel(SCCalendar cal) { picked[1] = cal; }
        });
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(day(1, 1).formatDate(), picked[0].formatDate());
        assertNull(picked[1]);

        JSONObject added = server.store().create("schedule", "1001");   // added on the server meanwhile
        SCCalendar at = day(27, 0);
        at.set(Calendar.HOUR_OF_DAY, 9);
        added.put("sc_title", "臨時会議").put("sct_id", "3").put("sc_day", "0").put("sc_loop", "0").put("sc_sdate_tz", "1")
                .put("sc_sdate", String.valueOf(at.toLong())).put("sc_edate", String.valueOf(at.toLong() + 10000));
        shadowOf(main).clickMenuItem(R.id.menu_first);
        until(() -> title().equals(day(1, 0).formatYM()));
        assertFalse(dayList(day(27, 0)).contains("来客 臨時会議"));   // the month is loaded already
        shadowOf(main).clickMenuItem(R.id.menu_update);
        until(() -> rows(main).contains("来客 臨時会議"));
    }

    @Test
    public void chipDropCreatesAScheduleAndDraggedScheduleMoves() throws Exception {
        register();
        main.findViewById(R.id.fab_main).performClick();
        ViewGroup strip = main.findViewById(R.id.drag_and_drop_view);
        until(() -> strip.isShown() && strip.getChildCount() == 1 && ((ViewGroup) strip.getChildAt(0)).getChildCount() == 4);
        assertEquals("休暇", ((TextView) ((ViewGroup) strip.getChildAt(0)).getChildAt(3)).getText().toString());

        // The 休暇 chip (kwdSctId fk_id 4) carries a new schedule; it is dropped on the 22nd.
        MonthlyFragmentPage month = page(R.id.fm_pager);
        MonthlyDayBox grid = month.getView().findViewById(R.id.fmp_body);
        int cell = grid.getDiffd(day(22, 0));
        drop(R.id.fm_pager, new Intent().putExtra("ukey", "schedule::0").putExtra("sct_id", "4"), 60,
                (cell % 7 + 0.5f) * grid.getWUnit(),
                (cell / 7 + 0.5f) * grid.getHUnit() + month.getView().findViewById(R.id.fmp_head).getMeasuredHeight());
        until(() -> server.store().records().values().stream().anyMatch(r -> "4".equals(r.optString("sct_id"))
                && String.valueOf(day(22, 0).toLong()).equals(r.optString("sc_sdate")) && "1".equals(r.optString("sc_day"))));
        assertTrue(dayList(day(22, 0)).contains("休暇 "));

        // 顧客訪問 (tomorrow 14:00, 60 minutes) is dragged in the weekly view to the day after, 07:00.
        click(R.id.navigation_weekly);
        shadowOf(main).clickMenuItem(R.id.menu_first);   // the week from today
        settle();
        WeeklyFragmentPage week = page(R.id.fw_pager);
        WeeklyDayBox body = week.getView().findViewById(R.id.fwp_body);
        float[] to = point(body, 2, 7 * 60);
        // 07:00 is scrolled to mid-view, as a drag within reach of an edge scrolls the body under it.
        // (Offset 0 would not reach the page: the scroll view does not report a return to its start.)
        ScrollView scroll = week.getView().findViewById(R.id.fwp_scroll);
        scroll.scrollTo(0, Math.max(1, (int) to[1] - scroll.getHeight() / 2));
        drop(R.id.fw_pager, new Intent().putExtra("ukey", "schedule::4"), 60, to[0], to[1]
                - week.getView().findViewById(R.id.fwp_scroll).getScrollY() + week.getView().findViewById(R.id.fwp_top).getMeasuredHeight());
        SCCalendar moved = SCCalendar.getInstance();
        moved.trunk();
        moved.add(Calendar.DATE, 2);
        moved.set(Calendar.HOUR_OF_DAY, 7);
        until(() -> String.valueOf(moved.toLong()).equals(server.store().get("schedule", "4").optString("sc_sdate")));
        body = page(R.id.fw_pager).getView().findViewById(R.id.fwp_body);
        assertEquals("顧客訪問", opened(body, point(body, 2, 7 * 60 + 30)));
    }

    // ---- helpers: what the user does and sees ----

    /** Runs the main looper with the clock moving (taps re-enable after a second) until done holds. */
    private static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void settle() {
        long end = System.currentTimeMillis() + 1_500;
        until(() -> System.currentTimeMillis() > end);
    }

    /** The date in the month offset months from today's, at 00:00 in the app's zone. */
    private static SCCalendar day(int date, int monthOffset) {
        SCCalendar c = SCCalendar.getInstance();
        c.trunk();
        c.set(Calendar.DATE, 1);
        c.add(Calendar.MONTH, monthOffset);
        c.set(Calendar.DATE, date);
        return c;
    }

    private static SCCalendar monday(int monthOffset) {
        SCCalendar c = day(1, monthOffset);
        while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) c.add(Calendar.DATE, 1);
        return c;
    }

    private void register() {
        main = AppDriver.registered(server, "yamada", "yamada123");
        until(() -> container() instanceof MonthlyFragment && container().getView() != null);
        settle();
    }

    private void click(int id) {
        settle();
        main.findViewById(id).performClick();
        until(() -> container().getView() != null && container().isResumed());
        settle();
    }

    private Fragment container() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T page(int pagerId) {
        ViewPager p = container().getView().findViewById(pagerId);
        return (T) ((FragmentStatePagerAdapter) p.getAdapter()).instantiateItem(p, p.getCurrentItem());
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.toolbar_date)).getText().toString();
    }

    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the day on the shown month and returns the rows of the day list that slides in. */
    private List<String> dayList(SCCalendar date) {
        settle();
        MonthlyDayBox grid = page(R.id.fm_pager).getView().findViewById(R.id.fmp_body);
        int cell = grid.getDiffd(date);
        tap(grid, (cell % 7 + 0.5f) * grid.getWUnit(), (cell / 7 + 0.5f) * grid.getHUnit());
        until(() -> main.findViewById(R.id.day_close_text_view) != null
                && ((TextView) main.findViewById(R.id.day_close_text_view)).getText().toString().equals(date.formatDate()));
        settle();
        return rows(main);
    }

    /** Each row of the shown schedule list as drawn: a date row's text or a schedule's title. */
    private static List<String> rows(MainActivity main) {
        List<String> out = new ArrayList<>();
        ListView list = main.findViewById(R.id.listed_list);
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView date = row.findViewById(R.id.listed_item_date);
            out.add((date.getVisibility() == View.VISIBLE ? date : (TextView) row.findViewById(R.id.listed_item_title)).getText().toString());
        }
        return out;
    }

    /** Where a time of day sits in a column of the time grid (a quarter into the column). */
    private static float[] point(WeeklyDayBox body, int column, int minutes) {
        SCCalendar t = SCCalendar.getInstance();
        t.trunk();
        t.add(Calendar.MINUTE, minutes);
        Resources res = body.getResources();
        return new float[]{(column + 0.25f) * body.getWUnit(),
                WeeklyDayBox.calcYpos(t.clone(), t, WeeklyFragment.getUnitHeight(res), body.getHUnit())};
    }

    /** The middle of the first lane of the all-day row in a column. */
    private static float[] allDay(View row, int column, int columns) {
        Resources res = row.getResources();
        return new float[]{(column + 0.5f) * row.getWidth() / columns,
                (WeeklyFragment.getUnitHeight(res) + res.getDimensionPixelSize(R.dimen.cal_margin)) / 2};
    }

    /** Taps the box at p until a schedule form opens; returns that schedule's title on the server. */
    private String opened(View box, float[] p) {
        settle();   // a form that an earlier tap opens late is not this tap's
        shadowOf(main).clearNextStartedActivities();
        Intent[] form = new Intent[1];
        until(() -> {
            tap(box, p[0], p[1]);
            form[0] = shadowOf(main).getNextStartedActivity();
            return form[0] != null;
        });
        String[] ukey = form[0].getStringExtra("ukey").split("::");
        return server.store().get(ukey[0], ukey[1]).optString("sc_title");
    }

    /** Delivers a drag carrying intent to the pager's drag listener as the framework does, ending in a drop at x, y. */
    private void drop(int pagerId, Intent intent, int localState, float x, float y) {
        settle();
        ClipData clip = ClipData.newIntent("intent", intent);
        View pager = container().getView().findViewById(pagerId);
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP,
                DragEvent.ACTION_DRAG_ENDED}) {
            pager.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setX(x).setY(y).setClipData(clip)
                    .setClipDescription(clip.getDescription()).setLocalState(localState).build());
        }
    }
}
