package jp.co.quarivia.schedule;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jp.co.quarivia.schedule.calen.SCCalendar;
import jp.co.quarivia.schedule.database.SC_ScheduleData;

/**
 * Builds the rows of a schedule list for ListedAdapter: the schedules of each day in [start, end)
 * in their given order, each day led by a date separator row unless single mode (one day with its
 * own header) is on. A schedule spanning several days is listed under each of them, or only under
 * its first listed day when dispFirstDateOnly is set.
 */
public class ListBuildHelper {
    private boolean isSingleMode = false;
    /** yyyyMMdd of each separator row mapped to its position, filled by the last makeItems. */
    private HashMap<String, Integer> dateSelectionMap = new HashMap<>();

    public void setSingleMode(boolean isSingleMode) {
        this.isSingleMode = isSingleMode;
    }

    public HashMap<String, Integer> getDateSelectionMap() {
        return dateSelectionMap;
    }

    /**
     * Appends the rows to fillMap and returns it. end is exclusive.
     */
    public List<SC_ScheduleData> makeItems(ArrayList<SC_ScheduleData> fillMap, List<SC_ScheduleData> data, SCCalendar start, SCCalendar end, Resources res, boolean dispFirstDateOnly) {
        dateSelectionMap = new HashMap<>();
        SCCalendar first = start.clone();
        first.trunk();
        // Day key (yyyyMMdd) -> the day and its schedules; the keys sort in date order.
        TreeMap<String, List<SC_ScheduleData>> days = new TreeMap<>();
        Map<String, SCCalendar> dayCals = new HashMap<>();
        for (SC_ScheduleData sc : data) {
            if (sc.calSdate == null || sc.calEdate == null) continue;
            setDispTime(sc);
            SCCalendar day = sc.calSdate.clone();
            day.trunk();
            if (day.before(first)) day = first.clone();
            while (day.before(end) && day.isInclude(sc.calSdate, sc.calEdate)) {
                String key = day.formatYMD();
                if (!days.containsKey(key)) {
                    days.put(key, new ArrayList<SC_ScheduleData>());
                    dayCals.put(key, day.clone());
                }
                days.get(key).add(sc);
                if (dispFirstDateOnly) break;
                day.add(SCCalendar.DATE, 1);
            }
        }
        for (Map.Entry<String, List<SC_ScheduleData>> e : days.entrySet()) {
            if (!isSingleMode) {
                dateSelectionMap.put(e.getKey(), fillMap.size());
                fillMap.add(makeSeparator(dayCals.get(e.getKey()), e.getValue()));
            }
            fillMap.addAll(e.getValue());
        }
        return fillMap;
    }

    /**
     * Date row; holidays and Sundays take the holiday colours, Saturdays the Saturday colour.
     */
    private SC_ScheduleData makeSeparator(SCCalendar day, List<SC_ScheduleData> oneDay) {
        SC_ScheduleData sep = new SC_ScheduleData();
        sep.ukey = "";
        sep.datatype = "separator";
        sep.isDateSeparator = true;
        sep.dateSeparatorCal = day;
        sep.title = day.formatDate();
        boolean isHoliday = day.get(SCCalendar.DAY_OF_WEEK) == SCCalendar.SUNDAY;
        for (SC_ScheduleData sc : oneDay) {
            if (sc.isHoliday()) isHoliday = true;
        }
        sep.backColorResId = isHoliday ? R.color.holidayBackground : R.color.colorBackground2;
        if (isHoliday) {
            sep.foreColorResId = R.color.holiday;
        } else if (day.get(SCCalendar.DAY_OF_WEEK) == SCCalendar.SATURDAY) {
            sep.foreColorResId = R.color.saturday;
        } else {
            sep.foreColorResId = R.color.colorText;
        }
        return sep;
    }

    /**
     * isJustZero: starts and ends at 00:00 (or is all-day), shown without times; an end at 00:00
     * belongs to the day before. isSameDay: starts and ends on one day, shown by time only.
     */
    private void setDispTime(SC_ScheduleData sc) {
        SCCalendar s = sc.calSdate;
        SCCalendar e = sc.calEdate.clone();
        boolean endsAtZero = e.get(SCCalendar.HOUR_OF_DAY) == 0 && e.get(SCCalendar.MINUTE) == 0;
        sc.isJustZero = "1".equals(sc.day)
                || (s.get(SCCalendar.HOUR_OF_DAY) == 0 && s.get(SCCalendar.MINUTE) == 0 && endsAtZero);
        if (endsAtZero && !e.isSameDayAndTime(s)) e.add(SCCalendar.DATE, -1);
        sc.isSameDay = s.isSameDay(e);
        if (sc.isJustZero) {
            sc.disptime = sc.isSameDay ? "" : s.formatDateShort() + "～" + e.formatDateShort();
        } else if (sc.isSameDay) {
            sc.disptime = s.isSameDayAndTime(sc.calEdate) ? s.formatTime() : s.formatTime() + "～" + sc.calEdate.formatTime();
        } else {
            sc.disptime = s.formatDateShort() + " " + s.formatTime() + "～" + sc.calEdate.formatDateShort() + " " + sc.calEdate.formatTime();
        }
    }
}
