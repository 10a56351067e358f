/*
 * Formats a calendar date and an hour value into display strings.
 */
package jp.co.quarivia.schedule;

import java.util.Calendar;

public interface DateTimeInterpreter {
    String interpretDate(Calendar date);
    String interpretTime(int hour);
}
