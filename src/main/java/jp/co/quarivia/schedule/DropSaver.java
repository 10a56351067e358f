/*
 * Turns a drop onto the calendar into a schedule save that the user confirms. saveProc reads the
 * dropped Intent's ukey to tell a new entry from an existing one. It builds a ScheduleFormMdl,
 * sets its start to the drop time, and sets its end from either the default interval or the
 * existing entry's length. saveConfirm then shows a cancelable snackbar. Confirming saves through
 * CalendarControl.saveMdl, and cancelling shows a toast. The confirm, cancel and parse-error paths
 * all end in finallyProc, which runs the caller's callback.
 */
package jp.co.quarivia.schedule;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;

import jp.co.quarivia.nilibrary.ui.NIEasySnackbar;
import jp.co.quarivia.schedule.calen.CalendarControl;
import jp.co.quarivia.schedule.calen.SCCalendar;
import jp.co.quarivia.schedule.database.SC_ScheduleData;
import jp.co.quarivia.schedule.database.SC_UnsavedFormData;

import org.json.JSONException;
import org.json.JSONObject;

public class DropSaver {

    // private
    private CalendarControl control;
    private Context context;
    private View view;
    private Runnable callback;

    // local
    ScheduleFormMdl mdl;


    public DropSaver(CalendarControl control, Context context, View view, Runnable callback) {
        this.control = control;
        this.context = context;
        this.view = view;
        this.callback = callback;
    }

    public void saveProc(Intent i, String dispsid, final SCCalendar sCalen){

        final String ukey = i.getStringExtra("ukey");
        // Takes the text after "::". For example, "schedule::0" gives "0", so isNew is true, while
        // "schedule::123" gives "123", an existing entry. If there is no "::", indexOf is -1 and
        // only the first character is dropped.
        String ref_ukey = ukey.substring(ukey.indexOf("::") + 2);
        final boolean isNew = "0".equals(ref_ukey);

        final SharedPreferences pref = context.getSharedPreferences(Constants.INDEPENDENT_PREF, Context.MODE_PRIVATE);

        mdl = new ScheduleFormMdl();
        mdl.isNew = isNew;
        mdl.setContext(context);
        mdl.setCommand();
        mdl.setResources(context.getResources());
        mdl.setPrefSC(pref);
        mdl.setUkeyDispsid(ukey, dispsid);

        if (isNew) {
            mdl.setDataInit();

            if(i.hasExtra("sct_id")){
                mdl.sct_id = i.getStringExtra("sct_id");
            }

            mdl.sc_sdate = sCalen.toLong();

            // The fallback here is "60", while DragAndDropKwdView falls back to "30". With a drop
            // at 10:00 and a stored value of 30, the end is 10:30.
            int minute = Integer.parseInt(pref.getString("scDefaultInterval", "60"));

            // With a "day" extra, minute becomes 0, so end equals start. When its value is "1",
            // saveConfirm formats both ends as dates only.
            if(i.hasExtra("day")){
                mdl.sc_day = i.getStringExtra("day");
                minute = 0;
            }

            SCCalendar eCalen = sCalen.clone();
            eCalen.add(Calendar.MINUTE, minute);

            mdl.sc_edate_edit = eCalen.toLong();


            try {
                saveConfirm(mdl);

            } catch (ParseException e) {
                e.printStackTrace();

                finallyProc();
            }

        }
        else {

            // An existing entry is loaded asynchronously. All later work happens in the callback,
            // and if no row comes back, neither saveConfirm nor the callback runs.
            mdl.getScheduleData(new GetDataCallback() {
                @Override
                public void onGetSchedule(List<SC_ScheduleData> tableData, List<SC_UnsavedFormData> unsavedFormData, String dispsid) {

                    if (tableData.size() != 0) {
                        SC_ScheduleData data = tableData.get(0);
                        mdl.setDataFromLocal(data);

                        // A stored unsaved draft overrides the local row. Its formData JSON is
                        // applied on top, and its record date becomes appliUpddt.
                        if(unsavedFormData.size() > 0){
                            mdl.isUnsaved = true;

                            SC_UnsavedFormData serverData = unsavedFormData.get(0);

                            try {
                                JSONObject jDataSingle = new JSONObject(serverData.formData);
                                mdl.setDataFromServer(jDataSingle, true);
                                mdl.appliUpddt = serverData.recordRegdate;

                            } catch (JSONException e) {
                                e.printStackTrace();

                                // Returns here so that a draft which failed to parse is never
                                // moved or saved.
                                finallyProc();
                                return;
                            }
                        }
                        else {

                            // Sets the loop edit mode only when no unsaved draft exists.
                            if (mdl.isloopData()) {
                                mdl.editMode = Constants.Form.EDIT_MODE_LOOP_ONE;
                            }
                        }

                        mdl.sc_sdate = sCalen.toLong();

                        SCCalendar eCalen = sCalen.clone();

                        // get minutes
                        int minute = (int) ((data.calEdate.getTimeInMillis() - data.calSdate.getTimeInMillis()) / (60 * 1000));
                        eCalen.add(Calendar.MINUTE, minute);

                        mdl.sc_edate_edit = eCalen.toLong();

                        try {
                            saveConfirm(mdl);

                        } catch (ParseException e) {
                            e.printStackTrace();

                            finallyProc();
                        }
                    }
                }

                @Override
                public void onGetExistIsUnsaved(boolean isUnsaved) {

                }
            });
        }
    }

    private void saveConfirm(final ScheduleFormMdl mdl) throws ParseException {

        // Works out isNew again from mdl.ukey, using the same "::" split as saveProc.
        String ukey = mdl.ukey;
        String ref_ukey = ukey.substring(ukey.indexOf("::") + 2);
        boolean isNew = "0".equals(ref_ukey);

        String message = "";

        if(isNew){
            message += context.getString(R.string.msg_will_register_time) + "\n";
        }
        else {
            message += context.getString(R.string.msg_will_move_time) + "\n";
        }

        SCCalendar sCalen = SCCalendar.getInstance(mdl.sc_sdate);
        SCCalendar eCalen = SCCalendar.getInstance(mdl.sc_edate_edit);


        // A "1" day value shows dates only; otherwise date and time are shown. Both ends are
        // joined by a fullwidth tilde.
        if(mdl.sc_day != null && "1".equals(mdl.sc_day)) {

            message += sCalen.formatDate() + " \uff5e " + eCalen.formatDate();

        } else {

            message += sCalen.formatDatetime() + " \uff5e " + eCalen.formatDatetime();
        }

        // confirm with a cancelable snackbar
        NIEasySnackbar.cancelable(view, context, message, new NIEasySnackbar.SnackCallback() {
            @Override
            public void proc() {
                // Saves under the "schedule" type, then releases the caller.
                control.saveMdl(mdl, "schedule");

                finallyProc();
            }

            @Override
            public void cancel() {

                // The toast is shown only if the view is still attached, since the snackbar may be
                // cancelled after the view has left its window.
                if(view.isAttachedToWindow()) {
                    NIEasySnackbar.toast(view, context, context.getString(R.string.common_canceled));
                }

                finallyProc();
            }
        });
    }

    private void finallyProc(){

        callback.run();
    }

}
