/*
 * Chooses which form activity opens for a calendar item and hands the built Intent to a callback
 * instead of starting it. Items that are not openable, holidays, and vacation, birthday or
 * telework types return false with no callback. New schedule or action items go straight to
 * registration forms with their initial dates. For existing ones, unsaved form data is queried
 * first, and the callback fires later from that query, after true has been returned. Any other
 * datatype opens a common reference form that also carries the title.
 */
package jp.co.quarivia.schedule;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import jp.co.quarivia.schedule.activity.ActionFormRefActivity;
import jp.co.quarivia.schedule.activity.ActionFormRegActivity;
import jp.co.quarivia.schedule.activity.CommonFormRefActivity;
import jp.co.quarivia.schedule.activity.ScheduleFormRefActivity;
import jp.co.quarivia.schedule.activity.ScheduleFormRegActivity;
import jp.co.quarivia.schedule.database.SC_ScheduleData;
import jp.co.quarivia.schedule.database.SC_UnsavedFormData;

public class FormOpener {


    /**
     * Returning true means an Intent is or will be delivered to callback.
     */
    public static boolean buildFormOpenIntent(final Context packageContext, final SC_ScheduleData item, final FormOpenerIntent callback){

        if (!"1".equals(item.openurl)) {
            return false;
        }

        if(item.isHoliday() || item.datatype.equals("vacation") || item.datatype.equals("birthday") || item.datatype.equals("telework")){
            return false;
        }

        final String ukey = item.ukey;
        // Uses the same "::" split as DropSaver: a trailing "0" means the item is not saved yet.
        String tmpUkey = ukey.substring(ukey.indexOf("::") + 2);
        final boolean isNew = "0".equals(tmpUkey);

        if (item.datatype.equals("schedule")) {

            if(isNew) {
                Intent intent = new Intent(packageContext, ScheduleFormRegActivity.class);
                intent.putExtra("ukey", item.ukey);
                intent.putExtra("sid", item.sid);
                // Initial dates are added only when the item carries them.
                if(item.calSdate != null) {
                    intent.putExtra("initSdate", item.calSdate.toLong());
                }
                if(item.calEdate != null) {
                    intent.putExtra("initEdate", item.calEdate.toLong());
                }

                callback.intentBack(intent);

            } else {

                // get unsaved
                FormMdl.getUnsavedFormData(new GetUnsavedFormData() {
                    @Override
                    public void onGetUnsavedFormData(List<SC_UnsavedFormData> dbUnsaved) {

                        Intent intent;

                        if (dbUnsaved.size() > 0) {

                            boolean isUnsaved = false;
                            boolean isLoopAllUnsaved = false;
                            String loopAllUkey = "";

                            // isUnsaved requires a draft with exactly this ukey. isLoopAllUnsaved
                            // is set by any draft in loop-all edit mode, and if several match, the
                            // last one's ukey wins.
                            for(SC_UnsavedFormData unsaved : dbUnsaved){
                                if(unsaved.ukey.equals(item.ukey)) {
                                    isUnsaved = true;
                                }

                                if(unsaved.editMode.equals(Constants.Form.EDIT_MODE_LOOP_ALL)){
                                    isLoopAllUnsaved = true;
                                    loopAllUkey = unsaved.ukey;
                                }
                            }

                            // Register Form
                            if(isUnsaved) {
                                intent = new Intent(packageContext, ScheduleFormRegActivity.class);
                            }
                            else if (isLoopAllUnsaved){
                                item.ukey = loopAllUkey;
                                intent = new Intent(packageContext, ScheduleFormRegActivity.class);
                            }
                            // Refer Form
                            else {
                                intent = new Intent(packageContext, ScheduleFormRefActivity.class);
                            }
                        }
                        else {
                            intent = new Intent(packageContext, ScheduleFormRefActivity.class);
                        }

                        intent.putExtra("ukey", item.ukey);
                        intent.putExtra("sid", item.sid);
                        callback.intentBack(intent);
                    }
                }, item.sid, item.ukey);
            }

        }
        else if (item.datatype.equals("action")) {

            if(isNew) {
                Intent intent = new Intent(packageContext, ActionFormRegActivity.class);
                intent.putExtra("ukey", item.ukey);
                intent.putExtra("sid", item.sid);
                if(item.calSdate != null) {
                    // trunk is called on the item's own calendar objects before their values are
                    // read, so the change stays on item.
                    item.calSdate.trunk();
                    intent.putExtra("initSdate", item.calSdate.toLong());
                }
                if(item.calEdate != null) {
                    item.calEdate.trunk();
                    intent.putExtra("initEdate", item.calEdate.toLong());
                }

                callback.intentBack(intent);
            }
            else {

                // get unsaved
                FormMdl.getUnsavedFormData(new GetUnsavedFormData() {
                    @Override
                    public void onGetUnsavedFormData(List<SC_UnsavedFormData> dbUnsaved) {

                        Intent intent;

                        // Register Form
                        if (dbUnsaved.size() > 0) {
                            intent = new Intent(packageContext, ActionFormRegActivity.class);
                        }
                        // Refer Form
                        else {
                            intent = new Intent(packageContext, ActionFormRefActivity.class);
                        }

                        intent.putExtra("ukey", item.ukey);
                        intent.putExtra("sid", item.sid);
                        callback.intentBack(intent);
                    }
                }, item.sid, item.ukey);
            }
        }
        else {

            Intent intent = new Intent(packageContext, CommonFormRefActivity.class);
            intent.putExtra("ukey", item.ukey);
            intent.putExtra("sid", item.sid);
            intent.putExtra("title", item.title);
            callback.intentBack(intent);
        }

        return true;
    }

    public interface FormOpenerIntent {
        void intentBack(Intent intent);
    }

}
