/*
 * Calendar helpers for weekday text colors and for the app's numeric timestamps. These timestamps
 * pack a date into a Long as yyyyMMdd, or a date and time as yyyyMMddHHmmss. The
 * setCalendarFromLong and getLongFromCalendar pair converts between a Calendar and that form,
 * dropping milliseconds.
 */
package jp.co.quarivia.schedule.utils;

import android.content.res.Resources;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import jp.co.quarivia.schedule.R;
import jp.co.quarivia.schedule.calen.SCCalendar;

public class UtilCalendar {

    /**
     * 土日・平日の文字色を返す
     */
    public static int getDayColorCode(Calendar mCalendar, Resources resources){
        int colorcode;

        if (mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            //日
            colorcode = resources.getColor(R.color.holiday);
        } else if (mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            //土
            colorcode = resources.getColor(R.color.saturday);
        } else {
            // 平日
            colorcode = resources.getColor(R.color.colorText);
        }

        return colorcode;
    }

    public static void setCalendarFromLong(Calendar cal, Long timeLong){
        // The branch depends on the decimal digit count: up to 8 digits is a date only, anything
        // longer is cut at offsets 0, 4, 6, 8, 10 and 12. MONTH is zero-based, so digits "03" at
        // offsets 4 to 6 set MONTH to 2. A value longer than 8 digits needs at least 14, or
        // substring throws.
        if(String.valueOf(timeLong).length() <= 8){
            //年月日のみの場合
            setCalendarFromLongDate(cal, timeLong);
        } else {
            cal.set(Calendar.YEAR, Integer.valueOf(String.valueOf(timeLong).substring(0, 4)));
            cal.set(Calendar.MONTH, Integer.valueOf(String.valueOf(timeLong).substring(4, 6)) - 1);
            cal.set(Calendar.DATE, Integer.valueOf(String.valueOf(timeLong).substring(6, 8)));
            cal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(String.valueOf(timeLong).substring(8, 10)));
            cal.set(Calendar.MINUTE, Integer.valueOf(String.valueOf(timeLong).substring(10, 12)));
            cal.set(Calendar.SECOND, Integer.valueOf(String.valueOf(timeLong).substring(12, 14)));
            cal.set(Calendar.MILLISECOND, 0);
        }
    }

    /**
     * 年月日のみのLong→Calendar
     */
    public static void setCalendarFromLongDate(Calendar cal, Long timeLong){
        cal.set(Calendar.YEAR, Integer.valueOf(String.valueOf(timeLong).substring(0, 4)));
        cal.set(Calendar.MONTH, Integer.valueOf(String.valueOf(timeLong).substring(4, 6)) - 1);
        cal.set(Calendar.DATE, Integer.valueOf(String.valueOf(timeLong).substring(6, 8)));

        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    public static Long getLongFromCalendar(Calendar mCalendar){
        // Locale.ENGLISH keeps the digits ASCII, so Long.valueOf can parse the 14-character
        // result; milliseconds are not kept.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        Long longDate = Long.valueOf(sdf.format(mCalendar.getTime()));

        return longDate;
    }

    /**
     * Changes endCalendar itself: when it lies at least 1 ms after mCalendar, it is moved back 1
     * ms before the day comparison. An end of 00:00:00.000 on the next day thus becomes
     * 23:59:59.999 and counts as the same day as an earlier start. An end equal to the start is
     * not moved.
     */
    public static boolean isSameDayWithBorderSafe(SCCalendar mCalendar, SCCalendar endCalendar){
        SCCalendar tmpCalendar = endCalendar.clone();

        tmpCalendar.add(Calendar.MILLISECOND, -1);
        if(tmpCalendar.getTimeInMillis() >= mCalendar.getTimeInMillis()) endCalendar.add(Calendar.MILLISECOND, -1);

        return mCalendar.isSameDay(endCalendar);

    }
}
