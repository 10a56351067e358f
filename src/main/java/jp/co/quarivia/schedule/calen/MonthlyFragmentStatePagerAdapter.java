/*
 * Maps pager indexes to months around a fixed initial date and builds a MonthlyFragmentPage for
 * each. initialize must run before the pager asks for pages. The setters only affect pages created
 * afterwards, because each page gets its values as arguments when getItem runs.
 */
package jp.co.quarivia.schedule.calen;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.Calendar;
import java.util.TimeZone;

public class MonthlyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = "MonthlyFragmentStatePagerAdapter";

    private SCCalendar initialDate;
    private String currentSid;
    private int yScroll = 0;

    private SCCalendar selectedDate;

    /**
     * Index MAX_PAGE_NUM / 2 (1000) shows the initial month, leaving about a thousand months each
     * way.
     */
    public static final int MAX_PAGE_NUM = 2000;
    public static final int OFF_SCREEN_PAGE_LIMIT = 1;
    private boolean simpleMode = false;
    protected TimeZone timezone = null;

    public MonthlyFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void initialize(SCCalendar initialDate, String currentSid, int yScroll, SCCalendar selectedDate, boolean simpleMode,
                           TimeZone timezone) {
        this.initialDate = initialDate;
        this.currentSid = currentSid;
        this.yScroll = yScroll;
        this.selectedDate = selectedDate;
        this.simpleMode = simpleMode;
        this.timezone = timezone;
    }

    @Override
    public Fragment getItem(int position) {
        SCCalendar cal = convertPositionToCalendar(position);
        return MonthlyFragmentPage.newInstance(cal, currentSid, yScroll, selectedDate, position, simpleMode, timezone);
    }

    public SCCalendar convertPositionToCalendar(int position) {
        SCCalendar cal = this.initialDate.clone();
        // Example: position 1003 is three months after initialDate, 998 two months before.
        cal.add(Calendar.MONTH, position - MAX_PAGE_NUM / 2);
        return cal;
    }

    public int convertCalendarToPosition(SCCalendar cal) {
        // Both dates are reduced with trunkMonth and counted one month at a time from the earlier
        // to the later, and the untruncated comparison picks the sign. Example: initialDate in
        // March and cal in January give i 2, position 998.
        SCCalendar from = this.initialDate.clone();
        SCCalendar to = cal.clone();
        from.trunkMonth();
        to.trunkMonth();
        if (to.before(from)) {
            from = cal.clone();
            from.trunkMonth();
            to = this.initialDate.clone();
            to.trunkMonth();
        }

        int i = 0;
        while (from.before(to)) {
            i += 1;
            from.add(Calendar.MONTH, 1);
        }
        if (cal.before(this.initialDate)) {
            return MAX_PAGE_NUM / 2 - i;
        }
        return MAX_PAGE_NUM / 2 + i;
    }

    /**
     * pagerから自動的にページが展開されるので、スクロール状態へ展開されるようyScroll共有
     * @param yScroll : スクロール状態
     */
    public void setYScroll(int yScroll) {
        this.yScroll = yScroll;
    }

    public void setSelectedDate(SCCalendar cal) {
        this.selectedDate = cal;
    }

    public void setCurrentSid(String sid) {
        this.currentSid = sid;
    }

    @Override
    public int getCount() {
        return MAX_PAGE_NUM;
    }
}
