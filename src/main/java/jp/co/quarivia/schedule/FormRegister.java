/*
 * Restores a form model from an Intent's "mdl" parcelable and runs its save or delete, reporting
 * through FormMdlSaveCallback. Both methods cast by the "datatype" extra: "action" gives
 * ActionFormMdl, anything else gives ScheduleFormMdl. Each then attaches the context, command,
 * resources and shared preferences before acting. When no model is present, nothing runs and the
 * callback is never called.
 */
package jp.co.quarivia.schedule;

import android.content.Context;
import android.content.Intent;

public class FormRegister {


    public FormRegister() {
    }

    public void save(Context context, Intent intent, FormMdlSaveCallback callback){

        FormMdl mdl = intent.getParcelableExtra("mdl");

        if(mdl != null) {

            FormMdl resMdl;

            String datatype = intent.getStringExtra("datatype");
            // If the parcelled model's class does not match the datatype extra, the cast throws
            // ClassCastException.
            if (datatype.equals("action")) {
                resMdl = (ActionFormMdl) mdl;
            }
            else {
                resMdl = (ScheduleFormMdl) mdl;
            }

            resMdl.setContext(context);
            resMdl.setCommand();
            resMdl.setResources(context.getResources());
            resMdl.setPrefSC(context.getSharedPreferences(Constants.INDEPENDENT_PREF, Context.MODE_PRIVATE));
            resMdl.save(callback);
        }
    }

    public void delete(Context context, Intent intent, FormMdlSaveCallback callback){

        FormMdl mdl = intent.getParcelableExtra("mdl");

        if(mdl != null) {

            FormMdl resMdl;

            String datatype = intent.getStringExtra("datatype");
            // Same cast and set-up as save, ending in delete instead.
            if (datatype.equals("action")) {
                resMdl = (ActionFormMdl) mdl;
            }
            else {
                resMdl = (ScheduleFormMdl) mdl;
            }

            resMdl.setContext(context);
            resMdl.setCommand();
            resMdl.setResources(context.getResources());
            resMdl.setPrefSC(context.getSharedPreferences(Constants.INDEPENDENT_PREF, Context.MODE_PRIVATE));
            resMdl.delete(callback);
        }
    }

}
