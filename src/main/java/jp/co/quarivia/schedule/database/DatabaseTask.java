/*
 * Runs a DatabaseTaskProcs on an AsyncTask: its doInBackground does the worker-thread work,
 * ignoring execute arguments, and its onPostExecute receives the returned Integer on the main
 * thread.
 */
package jp.co.quarivia.schedule.database;

import android.os.AsyncTask;

public class DatabaseTask extends AsyncTask<Integer,Integer,Integer> {
    public static final Integer DB_PROC_OK = 1;
    public static final Integer DB_NO_VALUE = 0;

    private DatabaseTaskProcs backs;

    public DatabaseTask(DatabaseTaskProcs backs) {
        super();
        this.backs = backs;
    }

    @Override
    protected void onPostExecute(Integer ret) {
        backs.onPostExecute(ret);
    }


    @Override
    protected Integer doInBackground(Integer... inputs) {
        return backs.doInBackground();
    }
}
