/*
 * Wraps GregorianCalendar with the app's schedule conventions. Instances start in the time zone
 * from the shared calendar settings unless a zone is given. Numeric timestamps are read and
 * written as yyyyMMdd or yyyyMMddHHmmss digits. Truncation helpers move a calendar to midnight or
 * to the first of its month, and the range and day-difference methods work on clones so the
 * receiver is left unchanged. The format methods render in this calendar's own zone, and the
 * locale-dependent ones re-read the day format setting each time they run.
 */
package jp.co.quarivia.schedule.calen;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.quarivia.schedule.ScheduleApplication;

public class SCCalendar extends GregorianCalendar {
    private static final String TAG = "SCCalendar";

    private SCCalendar(TimeZone timeZone) {
        super(timeZone);
    }

    /**
     * Current moment in the settings zone, since the GregorianCalendar constructor starts from the
     * current time.
     */
    public static SCCalendar getInstance() {
        SCCalendarSettings css = ScheduleApplication.getScheduleApplication().getCalendarSetting();
        return new SCCalendar(css.getTimeZone());
    }

    /**
     * A null zone falls back to the settings zone, so callers can pass an optional zone straight
     * through.
     */
    public static SCCalendar getInstance(TimeZone tz) {
        if (tz == null) {
            tz = ScheduleApplication.getScheduleApplication()
                    .getCalendarSetting().getTimeZone();
        }

        return new SCCalendar(tz);
    }

    /**
     * Parses l in the settings zone; convertFromLong explains how the digit count picks the
     * meaning. A null l becomes the text "null", which fails to parse and throws ParseException.
     */
    public static SCCalendar getInstance(Long l) throws ParseException {
        SCCalendarSettings css = ScheduleApplication.getScheduleApplication().getCalendarSetting();
        SCCalendar c = new SCCalendar(css.getTimeZone());
        c.setTime(convertFromLong(TimeZone.getTimeZone("GMT"), css.getTimeZone(), l));
        return c;
    }


    /**
     * Same parse with a caller-given zone: date-only values are read in tz, full timestamps still
     * in GMT.
     */
    public static SCCalendar getInstance(Long l, TimeZone tz) throws ParseException {
        SCCalendar c = new SCCalendar(tz);
        c.setTime(convertFromLong(TimeZone.getTimeZone("GMT"), tz, l));
        return c;
    }


    /**
     * The digit count decides the meaning. Up to 8 digits is a calendar day, read as midnight in
     * dateTimez. Longer values are a full timestamp read in tz, which is GMT at both call sites.
     * The result is an instant, so after setTime the calendar's own zone alone decides the fields
     * read from it.
     */
    private static Date convertFromLong(TimeZone tz, TimeZone dateTimez, Long l) throws ParseException {
        Date d;
        DateFormat df;
        String str = String.valueOf(l);
        if (str.length() <= 8) {
            df = new SimpleDateFormat("yyyyMMdd");
            df.setTimeZone(dateTimez);
        } else {
            df = new SimpleDateFormat("yyyyMMddHHmmss");
            df.setTimeZone(tz);
        }
        d = df.parse(str);
        return d;
    }

    /**
     * Inverse of the 14-digit branch of convertFromLong and always in GMT, so
     * getInstance(toLong(), tz) restores the same instant for any tz; milliseconds are dropped.
     */
    public long toLong() {
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        return Long.parseLong(df.format(this.getTime()));
    }

    public String toYm() {
        DateFormat df = new SimpleDateFormat("yyyyMM", Locale.JAPAN);
        df.setTimeZone(getTimeZone());
        return df.format(this.getTime());
    }

    @Override
    public SCCalendar clone() {
        return (SCCalendar) super.clone();
    }

    /**
     * convert to yyyyMMdd 00:00:00.000
     */
    public void trunk() {
        this.set(HOUR_OF_DAY, 0);
        this.set(MINUTE, 0);
        this.set(SECOND, 0);
        this.set(MILLISECOND, 0);
    }

    /**
     * convert to yyyyMM01 00:00:00.000
     */
    public void trunkMonth() {
        this.trunk();
        this.set(DATE, 1);
    }

    /**
     * Compares instants only, so calendars in different zones match when they name the same
     * moment.
     */
    public boolean isSameDayAndTime(Calendar c) {
        return (this.getTimeInMillis() == c.getTimeInMillis());
    }

    /**
     * Compares YEAR and DAY_OF_YEAR, each in its own calendar's zone, so the same instant can give
     * false across zones; time of day is ignored.
     */
    public boolean isSameDay(Calendar c) {
        return ((this.get(Calendar.YEAR) == c.get(Calendar.YEAR))
                && (this.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR)));
    }

    public boolean isSameMonth(Calendar c) {
        return ((this.get(Calendar.YEAR) == c.get(Calendar.YEAR))
                && (this.get(Calendar.MONTH) == c.get(Calendar.MONTH)));
    }

    /**
     * Returns yyyyMM strings in this calendar's zone, and argument order does not matter. The
     * start month and the end month are always listed, with every month between them.
     */
    public List<String> enumerateMonthsBetween(SCCalendar end) {
        List<String> result = new ArrayList<String>();
        DateFormat df = new SimpleDateFormat("yyyyMM");
        df.setTimeZone(getTimeZone());

        // Same year and month yields exactly one entry, even when end is earlier within that
        // month.
        if ((this.get(Calendar.YEAR) == end.get(Calendar.YEAR))
                && (this.get(Calendar.MONTH) == end.get(Calendar.MONTH))) {
            result.add(df.format(this.getTime()));
        } else {
            SCCalendar sd = null;
            SCCalendar ed = null;
            // The earlier one becomes the start and is cloned because trunkMonth and add change
            // it, while ed is only read.
            if (this.before(end)) {
                sd = this.clone();
                ed = end;
            } else {
                sd = end.clone();
                ed = this;
            }
            // Starting at midnight on the 1st makes each step land on a 1st, which is never after
            // an end inside that month. Without it, a start on the 15th at 10:00 and an end on the
            // 3rd of the next month would step to the 15th, pass the end and drop the end month.
            sd.trunkMonth();
            while (!sd.after(ed)) {
                result.add(df.format(sd.getTime()));
                sd.add(Calendar.MONTH, 1);
            }
        }
        return result;
    }

    /**
     * True when the span sdate..edate touches this calendar's day in this calendar's zone, with
     * inclusive bounds from midnight to one millisecond before the next midnight.
     */
    public boolean isInclude(SCCalendar sdate, SCCalendar edate) {
        boolean include = true;

        SCCalendar sday = this.clone();
        sday.trunk();
        // A span ending exactly at this day's midnight counts only when it has zero length. One
        // that started the day before and ends at 00:00 is excluded, but an instant item at 00:00
        // is included.
        if (!sdate.isSameDayAndTime(edate)) {
            sday.add(Calendar.MILLISECOND, 1);
        }

        SCCalendar eday = this.clone();
        eday.trunk();
        eday.add(Calendar.DATE, 1);
        eday.add(Calendar.MILLISECOND, -1);

        if (edate.before(sday) || sdate.after(eday)) {
            include = false;
        }

        return include;
    }

    /**
     * dayFormatId 1 gives English month names with 12-hour time, 2 a Japanese date with 24-hour
     * time, and any other value adds the Japanese weekday; formatDate makes the same three-way
     * choice.
     */
    public String formatDatetime() {
        SCCalendarSettings css = ScheduleApplication.getScheduleApplication().getCalendarSetting();
        DateFormat df;
        if (css.getDayFormatId() == 1) {
            df = new SimpleDateFormat("MMMM d, yyyy h:mm a", Locale.US);
        } else if (css.getDayFormatId() == 2) {
            df = new SimpleDateFormat("yyyy年M月d日 HH:mm", Locale.JAPAN);
        } else {
            df = new SimpleDateFormat("yyyy年M月d日(E) HH:mm", Locale.JAPAN);
        }
        df.setTimeZone(getTimeZone());
        return df.format(this.getTime());
    }

    public String formatDate() {
        SCCalendarSettings css = ScheduleApplication.getScheduleApplication().getCalendarSetting();
        DateFormat df;
        if (css.getDayFormatId() == 1) {
            df = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
        } else if (css.getDayFormatId() == 2) {
            df = new SimpleDateFormat("yyyy年M月d日", Locale.JAPAN);
        } else {
            df = new SimpleDateFormat("yyyy年M月d日(E)", Locale.JAPAN);
        }
        df.setTimeZone(getTimeZone());
        return df.format(this.getTime());
    }

    /**
     * Only dayFormatId 1 is special here: it gives day/month/year, and other values give
     * year/month/day.
     */
    public String formatDateShort() {
        DateFormat df;
        if (ScheduleApplication.getScheduleApplication().getCalendarSetting().getDayFormatId() == 1) {
            df = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        } else {
            df = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
        }
        df.setTimeZone(getTimeZone());
        return df.format(this.getTime());
    }


    public String formatYM() {
        DateFormat df;
        if (ScheduleApplication.getScheduleApplication().getCalendarSetting().getDayFormatId() == 1) {
            df = new SimpleDateFormat("MMMM, yyyy", Locale.US);
        } else {
            df = new SimpleDateFormat("yyyy年M月", Locale.JAPAN);
        }
        df.setTimeZone(getTimeZone());
        return df.format(this.getTime());
    }

    public String formatTime() {
        DateFormat df;
        if (ScheduleApplication.getScheduleApplication().getCalendarSetting().getDayFormatId() == 1) {
            df = new SimpleDateFormat("h:mm a", Locale.US);
        } else {
            df = new SimpleDateFormat("HH:mm", Locale.JAPAN);
        }
        df.setTimeZone(getTimeZone());
        return df.format(this.getTime());
    }

    /**
     * For dayFormatId 1 the pattern yields "3PM" or "11AM"; the two-letter marker is cut and "p"
     * is appended for afternoon, giving "3p" and "11", and midnight gives "12". Other settings
     * give the 24-hour number, such as "15".
     */
    public String formatHour() {
        SCCalendarSettings css = ScheduleApplication.getScheduleApplication().getCalendarSetting();
        DateFormat df;
        if (css.getDayFormatId() == 1) {
            df = new SimpleDateFormat("ha", Locale.US);
        } else {
            df = new SimpleDateFormat("H", Locale.JAPAN);
        }
        df.setTimeZone(getTimeZone());
        String val = df.format(this.getTime());

        if (css.getDayFormatId() == 1) {
            String unit = val.endsWith("PM") ? "p" : "";
            val = val.substring(0, val.length() - 2) + unit;
        }
        return val;
    }

    public String formatWeekDay() {
        DateFormat df;
        if (ScheduleApplication.getScheduleApplication().getCalendarSetting().getDayFormatId() == 1) {
            df = new SimpleDateFormat("E", Locale.US);
        } else {
            df = new SimpleDateFormat("E", Locale.JAPAN);
        }
        df.setTimeZone(getTimeZone());
        return df.format(this.getTime());
    }

    /**
     * Fixed digits in this calendar's zone, unlike toLong, which always converts to GMT.
     */
    public String formatYMDHMS() {
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);
        df.setTimeZone(getTimeZone());
        return df.format(this.getTime());
    }


    public String formatYMD() {
        DateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.JAPAN);
        df.setTimeZone(getTimeZone());
        return df.format(this.getTime());
    }


    public String toString() {
        DateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss(SSS) z");
        sdf.setTimeZone(getTimeZone());
        return sdf.format(this.getTime());
    }

    /**
     * Both clones are moved to midnight and the millisecond gap is divided by 86400000, so d one
     * day later gives 1 and one day earlier gives -1. The fixed GMT-offset zones from the settings
     * have no daylight-saving shifts, so each day there has exactly that length.
     */
    public int dateDiff(SCCalendar d) {
        SCCalendar day2 = d.clone();
        SCCalendar day1 = this.clone();
        day2.trunk();
        day1.trunk();

        return (int) ((day2.getTimeInMillis() - day1.getTimeInMillis()) / 86400000);
    }

    /**
     * Copies only year, month and day, read in d's zone; this calendar keeps its own time of day
     * and zone. Paired with importTime, it builds a date-time from two sources.
     */
    public void importDate(SCCalendar d) {
        this.set(YEAR, d.get(YEAR));
        this.set(MONTH, d.get(MONTH));
        this.set(DATE, d.get(DATE));
    }

    public void importTime(SCCalendar d) {
        this.set(HOUR_OF_DAY, d.get(HOUR_OF_DAY));
        this.set(MINUTE, d.get(MINUTE));
        this.set(SECOND, d.get(SECOND));
        this.set(MILLISECOND, d.get(MILLISECOND));
    }
}
