/*
 * Supplies the calendar pages for the pager from a fixed range of MAX_PAGE_NUM positions: the
 * middle position shows initialDate, and each step moves rowCount days. Settings given to
 * initialize or the setters are copied into each page when it is created, so the hosting fragment
 * must notify live pages separately.
 */
package jp.co.quarivia.schedule.calen;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.Calendar;
import java.util.TimeZone;

public class WeeklyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = WeeklyFragmentStatePagerAdapter.class.getSimpleName();
    /**
     * Position 1000 shows initialDate, leaving 1000 pages of room on either side.
     */
    public static final int MAX_PAGE_NUM = 2000;
    /**
     * Keeps one page on each side of the visible one.
     */
    public static final int OFF_SCREEN_PAGE_LIMIT = 1;

    private SCCalendar initialDate;
    private String currentSid;
    private int yScroll = 0;
    private boolean alldayIsOpen = false;
    private int rowCount = 7;
    private int initialRowCount = 7;
    private float zoom = 2;
    private boolean simpleMode = false;
    private boolean isCheckBeforeAfterForReply = false;
    protected TimeZone timezone = null;
    /**
     * True only while redraw runs, forcing every page to be rebuilt.
     */
    private boolean redrawFlag = false;

    public WeeklyFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void initialize(SCCalendar currentDate, String currentSid, int yScroll, boolean alldayIsOpen, int rowCount, float zoom, boolean simpleMode, boolean isCheckBeforeAfterForReply, TimeZone timezone){
        this.initialDate = currentDate;
        this.currentSid = currentSid;
        this.yScroll = yScroll;
        this.alldayIsOpen = alldayIsOpen;
        this.rowCount = rowCount;
        this.initialRowCount = rowCount;
        this.zoom = zoom;
        this.simpleMode = simpleMode;
        this.isCheckBeforeAfterForReply = isCheckBeforeAfterForReply;
        this.timezone = timezone;
    }

    @Override
    public Fragment getItem(int position) {
        // The first three positions get a NoAuthFragment instead of a calendar page.
        if (position < 3){
            return NoAuthFragment.newInstance(SCCalendar.getInstance(), "0");
        }else{
            return WeeklyFragmentPage.newInstance(convertPositionToCalendar(position), currentSid, yScroll, alldayIsOpen, rowCount, zoom, position, simpleMode, isCheckBeforeAfterForReply, timezone);
        }
    }

    public SCCalendar convertPositionToCalendar(final int position){
        SCCalendar temp = this.initialDate.clone();
        // Example with rowCount 7: position 1002 is initialDate plus 14 days, and 998 is 14 days
        // before it.
        temp.add(Calendar.DATE, (position - MAX_PAGE_NUM / 2) * rowCount);
        return temp;
    }

    // dates before the initial date are floored so they land on the previous page
    public int convertCalendarToPosition(final SCCalendar temp){
        // With rowCount 7, diff 10 gives 1001, and diff -3 floors -0.43 to -1, giving 999; plain
        // integer division would give 0 and return 1000.
        int diff = this.initialDate.dateDiff(temp);
        if (diff < 0){
            return (int)Math.floor((float)diff / this.rowCount) + MAX_PAGE_NUM / 2;
        }else{
            return diff / this.rowCount + MAX_PAGE_NUM / 2;
        }
    }

    public void setYScroll(final int scroll){
        yScroll = scroll;
    }

    public void setAlldayExpanded(final boolean ope){
        alldayIsOpen = ope;
    }

    public void setRowCount(final int cou){ rowCount = cou; }

    /**
     * While the flag is set, getItemPosition reports POSITION_NONE, so notifyDataSetChanged
     * recreates every live page with the current settings; clearing it afterwards lets later
     * updates keep pages.
     */
    public void redraw(){
        redrawFlag = true;
        this.notifyDataSetChanged();
        redrawFlag = false;
    }

    @Override
    public int getItemPosition(Object object){
        if (redrawFlag){
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    public void setCurrentSid(String sid){
        currentSid = sid;
    }

    public void setZoom(float scale){
        zoom = scale;
    }

    /**
     * Changes initialDate in place, and it is the object given to initialize, so the date of every
     * position shifts.
     */
    public void setInitialMinute(int min_of_day){
        initialDate.trunk();
        initialDate.add(Calendar.MINUTE, min_of_day);
    }

    @Override
    public int getCount() {
        return MAX_PAGE_NUM;
    }

    /**
     * Builds an adapter for another FragmentManager with the same settings; the current rowCount
     * becomes its initial row count as well.
     */
    public WeeklyFragmentStatePagerAdapter remake(FragmentManager fm){
        WeeklyFragmentStatePagerAdapter temp = new WeeklyFragmentStatePagerAdapter(fm);
        temp.initialize(this.initialDate, this.currentSid, this.yScroll, this.alldayIsOpen, this.rowCount, this.zoom, this.simpleMode, this.isCheckBeforeAfterForReply, this.timezone);
        return temp;
    }

}
