/*
 * Contract between a calendar screen and its host: asynchronous schedule loading through a
 * callback, reacting to view changes, opening the edit form, checking the right to create,
 * favourites, saving and error reporting.
 */
package jp.co.quarivia.schedule.calen;

import jp.co.quarivia.schedule.FormMdl;
import jp.co.quarivia.schedule.database.SC_ScheduleData;

public interface CalendarControl {

    // 指定期間のスケジュールを読み出す
    // callbackを実装すること
    abstract public void getSchedule(SCCalendar startDate, SCCalendar endDate, String scope, CalendarControlCallback callback);

    // 表示期間が変化したときの上位クラスよりの指示
    // 画面表示とscheduleListを同期し、タイトルなどを書き換える
    abstract public void changeViewScope(SCCalendar date, int viewType);

    // スケジュール修正を指示する
    // false=文字数オーバーなどFormOpenに失敗
    abstract public boolean openScheduleForm(SC_ScheduleData scheduleData);

    // 新規作成権限があるか判定
    // trueは問題ないのでそのまま継続
    // falseの場合エラーになったものとして抜けてしまうので注意！
    abstract public boolean hasRightForNew(String currentSid, String errorSuffix);

    // お気に入り登録フラグを操作
    abstract public void wardFav(boolean isAdd);

    // 編集内容を保存する
    abstract public void saveMdl(FormMdl body, String searchId);

    /**
     * Reports a failure by code and message; UnsavedDataActivity forwards both to TelecomError.
     */
    abstract public void errorNotice(int errcd, String msg);

}
