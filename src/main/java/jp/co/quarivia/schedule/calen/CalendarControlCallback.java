/*
 * Receives the list that CalendarControl.getSchedule loaded asynchronously.
 */
package jp.co.quarivia.schedule.calen;

import java.util.List;

import jp.co.quarivia.schedule.database.SC_ScheduleData;

public interface CalendarControlCallback {
    void getScheduleCallback(List<SC_ScheduleData> schedules);
}
