/*
 * Callbacks for DatabaseTask: background work that returns a code, then its handling.
 */
package jp.co.quarivia.schedule.database;

public interface DatabaseTaskProcs {
    Integer doInBackground();
    void onPostExecute(Integer ret);
}
