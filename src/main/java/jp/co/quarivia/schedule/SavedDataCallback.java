/*
 * Callback interface that receives a ukey string through onSavedSchedule.
 */
package jp.co.quarivia.schedule;

public interface SavedDataCallback {
    void onSavedSchedule(String ukey);
}
