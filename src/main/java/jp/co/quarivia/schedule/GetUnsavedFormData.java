/*
 * Receives unsaved form-data rows from a lookup; the list may be empty.
 */
package jp.co.quarivia.schedule;

import java.util.List;

import jp.co.quarivia.schedule.database.SC_UnsavedFormData;

public interface GetUnsavedFormData {
    public void onGetUnsavedFormData(List<SC_UnsavedFormData> dbUnsaved);
}
