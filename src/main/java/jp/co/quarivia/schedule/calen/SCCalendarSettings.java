/*
 * Holds the user's calendar preferences as plain integers and turns the stored offset into a
 * TimeZone. The offset is kept in seconds east of GMT and looked up in a fixed table of whole,
 * half and quarter hour zones, so only those offsets produce an ID. SCCalendar fetches these
 * settings through the application object whenever it creates a calendar from the settings or
 * formats by locale, so setter changes show up on its next such call.
 */
package jp.co.quarivia.schedule.calen;

import java.util.HashMap;
import java.util.TimeZone;

/**
 * <p>カレンダーの設定値を保持 </p>
 */
public class SCCalendarSettings {
    /**
     * Seconds east of GMT, such as 32400 for +9 hours; the default 0 maps to GMT+00:00.
     */
    private int timezoneDiffSecond;
    private int localeId;
    /**
     * 1 selects the US-style patterns in SCCalendar, 2 a Japanese date without weekday in its
     * longer formats, and other values, including the default 0, the Japanese form with weekday.
     */
    private int dayFormatId;

    public SCCalendarSettings() {
        this.timezoneDiffSecond = 0;
        this.localeId = 0;
        this.dayFormatId = 0;
    }

    public int getTimezoneDiffSecond() {
        return timezoneDiffSecond;
    }

    public void setTimezoneDiffSecond(int timezoneDiffSecond) {
        this.timezoneDiffSecond = timezoneDiffSecond;
    }

    /**
     * The String setters parse decimal text; anything else throws NumberFormatException before
     * assignment, so the old value stays.
     */
    public void setTimezoneDiffSecond(String timezoneDiffSecond) {
        this.timezoneDiffSecond = Integer.parseInt(timezoneDiffSecond);
    }

    public int getLocaleId() {
        return localeId;
    }

    public void setLocaleId(int localeId) {
        this.localeId = localeId;
    }

    public void setLocaleId(String localeId) {
        this.localeId = Integer.parseInt(localeId);
    }

    public int getDayFormatId() {
        return dayFormatId;
    }

    public void setDayFormatId(int dayFormatId) {
        this.dayFormatId = dayFormatId;
    }

    public void setDayFormatId(String dayFormatId) {
        this.dayFormatId = Integer.parseInt(dayFormatId);
    }

    public TimeZone getTimeZone() {
        TimeZone timezone = TimeZone.getTimeZone(getTimeZoneId(this.timezoneDiffSecond));
        return timezone;
    }

    /**
     * The table is rebuilt on each call. A key is hours times 3600 plus any extra minutes in
     * seconds, so 5*3600+1800+900 = 20700 gives "GMT+05:45". An offset missing from the table,
     * such as 5400, gets null from the map.
     */
    public String getTimeZoneId(int timezoneDiffSecond) {
        HashMap<Integer, String> ts = new HashMap<Integer, String>();
        ts.put(-12 * 3600, "GMT-12:00");
        ts.put(-11 * 3600, "GMT-11:00");
        ts.put(-10 * 3600, "GMT-10:00");
        ts.put(-9 * 3600, "GMT-09:00");
        ts.put(-8 * 3600, "GMT-08:00");
        ts.put(-7 * 3600, "GMT-07:00");
        ts.put(-6 * 3600, "GMT-06:00");
        ts.put(-5 * 3600, "GMT-05:00");
        ts.put(-4 * 3600 - 1800, "GMT-04:30");
        ts.put(-4 * 3600, "GMT-04:00");
        ts.put(-3 * 3600 - 1800, "GMT-03:30");
        ts.put(-3 * 3600, "GMT-03:00");
        ts.put(-2 * 3600, "GMT-02:00");
        ts.put(-1 * 3600, "GMT-01:00");
        ts.put(0 * 3600, "GMT+00:00");
        ts.put(1 * 3600, "GMT+01:00");
        ts.put(2 * 3600, "GMT+02:00");
        ts.put(3 * 3600, "GMT+03:00");
        ts.put(3 * 3600 + 1800, "GMT+03:30");
        ts.put(4 * 3600, "GMT+04:00");
        ts.put(4 * 3600 + 1800, "GMT+04:30");
        ts.put(5 * 3600, "GMT+05:00");
        ts.put(5 * 3600 + 1800, "GMT+05:30");
        ts.put(5 * 3600 + 1800 + 900, "GMT+05:45");
        ts.put(6 * 3600, "GMT+06:00");
        ts.put(6 * 3600 + 1800, "GMT+06:30");
        ts.put(7 * 3600, "GMT+07:00");
        ts.put(8 * 3600, "GMT+08:00");
        ts.put(9 * 3600, "GMT+09:00");
        ts.put(9 * 3600 + 1800, "GMT+09:30");
        ts.put(10 * 3600, "GMT+10:00");
        ts.put(11 * 3600, "GMT+11:00");
        ts.put(12 * 3600, "GMT+12:00");
        ts.put(13 * 3600, "GMT+13:00");
        return ts.get(timezoneDiffSecond);
    }

}
