/*
 * Lists the schedules still flagged as unsaved in a ListedFragment, and acts as that screen's
 * CalendarControl. getSchedule reads every SC_ScheduleData row with unsavedStatus = 1 on a
 * background DatabaseTask and returns the sorted list through the caller's callback in
 * onPostExecute. openScheduleForm starts FormActivity. When it returns, onActivityResult asks the
 * fragment in container_unsaved to redraw. Scope changes, favourites and saving do nothing here,
 * and hasRightForNew refuses new entries.
 */
package jp.co.quarivia.schedule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.Collections;
import java.util.List;

import jp.co.quarivia.nilibrary.ui.NIUIEvent;
import jp.co.quarivia.schedule.FormMdl;
import jp.co.quarivia.schedule.FormOpener;
import jp.co.quarivia.schedule.ListedFragment;
import jp.co.quarivia.schedule.R;
import jp.co.quarivia.schedule.ScheduleApplication;
import jp.co.quarivia.schedule.TelecomError;
import jp.co.quarivia.schedule.calen.CalendarControl;
import jp.co.quarivia.schedule.calen.CalendarControlCallback;
import jp.co.quarivia.schedule.calen.CalendarRemote;
import jp.co.quarivia.schedule.calen.SCCalendar;
import jp.co.quarivia.schedule.database.DatabaseTask;
import jp.co.quarivia.schedule.database.DatabaseTaskProcs;
import jp.co.quarivia.schedule.database.OrmaDatabase;
import jp.co.quarivia.schedule.database.SC_ScheduleData;
import jp.co.quarivia.schedule.database.ScheduleComparator;

public class UnsavedDataActivity extends AppCompatActivity implements CalendarControl {
    static final int REQUEST_CODE_UNSAVED = 900;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unsaved_data);
        setTitle(R.string.menu_choice_cannotsave);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The sid extra is null when the intent carries none, and it is passed to
        // ListedFragment.newInstance unchanged.
        String defaultSid=getIntent().getStringExtra("sid");
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, so adding it again would put a second copy in container_unsaved.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container_unsaved, ListedFragment.newInstance(SCCalendar.getInstance(),600,defaultSid,false,false,false,true),"ListedFragment").commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        NIUIEvent.antiRenda(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // CalendarControl実装
    @Override
    public void getSchedule(SCCalendar startDate, SCCalendar endDate, final String sid, final CalendarControlCallback callback) {
        // startDate, endDate and sid are not used: every unsaved row is loaded whatever range is
        // asked for. The schedules field is filled inside doInBackground and read in
        // onPostExecute, after the task has finished.
        new DatabaseTask(new DatabaseTaskProcs() {
            List<SC_ScheduleData> schedules;
            @Override
            public Integer doInBackground() {
                final OrmaDatabase odb=((ScheduleApplication)(getApplication())).getScheduleComponent().getOrmaDatabase();
                // The Runnable runs synchronously inside a non-exclusive transaction, so schedules
                // is set before doInBackground returns DB_PROC_OK.
                odb.transactionNonExclusiveSync(new Runnable() {
                    @Override
                    public void run() {
                        schedules = odb.relationOfSC_ScheduleData().selector()
                                .where("unsavedStatus = 1").orderBy("sdate").orderBy("edate DESC").toList();

                        if (schedules.size()>0) {
                            for (SC_ScheduleData schedule : schedules) {
                                // Each row is parsed before the list is sorted and handed out.
                                schedule.parseRaw();
                            }
                        }
                        // Collections.sort is stable, so rows that ScheduleComparator treats as
                        // equal keep the SQL order: sdate first, then edate descending.
                        Collections.sort(schedules, new ScheduleComparator());
                    }
                });
                return DatabaseTask.DB_PROC_OK;
            }
            @Override
            public void onPostExecute(Integer i) {
                callback.getScheduleCallback(schedules);
            }
        }).execute();
    }

    @Override
    public void changeViewScope(SCCalendar date, int viewType) {
        // none
    }

    @Override
    public boolean openScheduleForm(SC_ScheduleData schedule) {
        // The result of buildFormOpenIntent is returned as is, and false means the form could not
        // be opened. A built intent is started with REQUEST_CODE_FORM, so onActivityResult can
        // recognise the return.
        return FormOpener.buildFormOpenIntent(this, schedule, new FormOpener.FormOpenerIntent() {
                    @Override
                    public void intentBack(Intent i) {
                        startActivityForResult(i, FormActivity.REQUEST_CODE_FORM);
                    }
                }
        );
    }

    @Override
    public boolean hasRightForNew(String sid, String errorSuffix) {
        return false;
        // 実際に追加ボタンを出さない
    }

    @Override
    public void wardFav(boolean isAdd) {
        // none
    }

    @Override
    public void saveMdl(FormMdl mdl, String sid) {
        // none
    }

    @Override
    public void errorNotice(int errcd, String msg) {
        // The code and message go to TelecomError, with this activity and two null arguments.
        new TelecomError(getApplicationContext()).onTelecomError(errcd, msg, this, null, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case FormActivity.REQUEST_CODE_FORM:
                // Every result code, including a cancel, triggers the reload. The instanceof test
                // also skips the step when no fragment is present, and false redraws without going
                // back through getSchedule.
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_unsaved);
                if (fragment instanceof CalendarRemote) {
                    ((CalendarRemote) fragment).notifyReload(false);
                }
                break;
        }
    }
}
