/*
 * Commands a host sends to a displayed calendar view: change the start date and sid, redraw, or
 * add a new schedule.
 */
package jp.co.quarivia.schedule.calen;

public interface CalendarRemote {

    // showingStartDateから表示対象にする
    abstract public void changeCondition(SCCalendar showingStartDate, String sid);

    // 再表示
    // trueの場合はgetScheduleを経由する
    abstract public void notifyReload(Boolean isReloadSchedule);

    // 新規スケジュールが追加された
    // スケジュールへのid
    abstract public void onNewSchedule(String sidList);
}
