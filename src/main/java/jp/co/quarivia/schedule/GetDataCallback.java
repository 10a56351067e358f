/*
 * Receives an asynchronous schedule lookup: matching schedule rows, any unsaved form data, and a
 * sid, or whether unsaved data exists.
 */
package jp.co.quarivia.schedule;

import java.util.List;

import jp.co.quarivia.schedule.database.SC_ScheduleData;
import jp.co.quarivia.schedule.database.SC_UnsavedFormData;

public interface GetDataCallback {
    public void onGetExistIsUnsaved(boolean isExist);
    public void onGetSchedule(List<SC_ScheduleData> dbResponse, List<SC_UnsavedFormData> unsavedFormData, String sid);
}
