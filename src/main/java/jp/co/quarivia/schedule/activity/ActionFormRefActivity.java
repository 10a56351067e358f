/*
 * Loads one action by ukey and sid into an ActionFormMdl and draws it with FormActivity's ctrlout
 * helpers. onCreate configures the model and marks the action's notifications. The first onResume
 * asks the model for the local row, and onGetSchedule draws that row and, for a row with a server
 * copy, requests the detail. The detail's callback saves actionConfig to preferences, loads the
 * server data into the model, refreshes the menu flags and draws the form again. Edit and delete
 * results leave through setResult and finish this screen.
 */
package jp.co.quarivia.schedule.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.quarivia.nilibrary.telecom.NITelecomCallBack;
import jp.co.quarivia.nilibrary.ui.NIEasySnackbar;
import jp.co.quarivia.nilibrary.ui.NIUIEvent;
import jp.co.quarivia.schedule.ActionFormMdl;
import jp.co.quarivia.schedule.Constants;
import jp.co.quarivia.schedule.GetDataCallback;
import jp.co.quarivia.schedule.R;
import jp.co.quarivia.schedule.database.SC_ScheduleData;
import jp.co.quarivia.schedule.database.SC_UnsavedFormData;
import jp.co.quarivia.schedule.utils.ScNotification;
import jp.co.quarivia.schedule.utils.UtilApp;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Read-only screen for one action. It shows the local row first and the server detail when the
 * datakey is positive. Edit opens ActionFormRegActivity and delete returns the model with result
 * code 2, each offered unless the detail's hasAccUpdate / hasAccDelete is "0". Results of the edit
 * screen are passed up as ScheduleFormRefActivity does.
 */
public class ActionFormRefActivity extends FormActivity implements GetDataCallback {
    /**
     * True only between onCreate and the first onResume, which clears it.
     */
    private boolean mIsOnCreated = false;
    private ActionFormMdl mdl;
    /**
     * Both flags start as "1", so edit and delete show until a detail reply says otherwise. Any
     * value other than "0" keeps its item visible.
     */
    private String mHasAccUpdate = "1";
    private String mHasAccDelete = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_action_ref);
        mIsOnCreated = true;
        // A function name stored under funcNameAction replaces the generic title. An empty or
        // missing entry falls back to R.string.word_ref.
        String funcName = mPrefSC.getString("funcNameAction", "");
        if (funcName.equals("")) {
            setTitle(R.string.word_ref);
        } else {
            setTitle(funcName);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        mdl = new ActionFormMdl();
        // Everything the model needs is set here, before onResume first asks it for data.
        mdl.setContext(getApplicationContext());
        mdl.setCommand();
        mdl.setUkeyDispsid(intent.getStringExtra("ukey"), intent.getStringExtra("sid"));
        mdl.setResources(getResources());
        mdl.setPrefSC(mPrefSC);
        ScNotification notification = new ScNotification();
        notification.setAppContext(mContext);
        // Both readOneUkey calls run on every creation with the model's dispSid and ukey, before
        // any data is loaded.
        notification.readOneUkey(mdl.dispSid, mdl.ukey);
        notification.readOneUkeyForNewInfo(mdl.ukey);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads once per onCreate, so coming back from the edit screen keeps the form.
        if (mIsOnCreated) {
            mdl.getScheduleData(this);
        }
        mIsOnCreated = false;
    }

    @Override
    public void onGetSchedule(List<SC_ScheduleData> localData, List<SC_UnsavedFormData> unsavedData, String message) {
        // With no local row there is nothing to show, so the dialog's button closes the screen and
        // no form is built.
        if (localData.size() == 0) {
            UtilApp.makeErrorDlg(mContext, getString(R.string.msg_not_found_data_in_appli), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            return;
        }
        // Only the first local row is used. The unsaved-form list and the message are ignored
        // here.
        mdl.setDataFromLocal(localData.get(0));
        buildForm();
        // A datakey of zero or less means the row has no server copy, so the local form stays as
        // drawn. For example, "0" skips the request and "52" fetches the detail.
        if (Long.valueOf(mdl.getDatakey()) > 0) {
            NIEasySnackbar.toast(findViewById(R.id.form_action_ref), mContext, getString(R.string.msg_get_detail_data));
            mdl.telecomOpen(getFormOpenCallBack(), mdl.ukey);
        }
    }

    protected NITelecomCallBack getFormOpenCallBack() {
        return new NITelecomCallBack() {
            @Override
            public void onTelecomCallback(JSONObject jsonObj) {
                // Set to success as soon as any reply arrives. Only a JSON parse failure below
                // changes it to error.
                mdl.formDetailStatus = Constants.Form.FORM_DETAIL_SUCCESS;
                try {
                    if (jsonObj.has("actionConfig")) {
                        mPrefSC.edit().putString(Constants.ACTION_FORM_CONFIG, String.valueOf(jsonObj.get("actionConfig"))).apply();
                        // setPrefSC is called again after the write, so the model is handed the
                        // preferences that now hold the new config.
                        mdl.setPrefSC(mPrefSC);
                    }
                    if (jsonObj.has("openAction")) {
                        JSONObject open = jsonObj.getJSONObject("openAction");
                        JSONArray messages = open.getJSONArray("message");
                        // All message lines are gathered first, so an error reply can show them
                        // joined by newlines in one dialog.
                        String[] lines = new String[messages.length()];
                        for (int i = 0; i < messages.length(); i++) {
                            lines[i] = messages.getString(i);
                        }
                        if (open.getString("status").equals("error")) {
                            UtilApp.makeErrorDlg(mContext, StringUtils.join(lines, "\n"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                            return;
                        }
                        mdl.setDataFromServer(open.getJSONObject("data"), true);
                        // Flags missing from the reply default to "1". invalidateOptionsMenu makes
                        // onPrepareOptionsMenu run again with the new values.
                        mHasAccUpdate = open.optString("hasAccUpdate", "1");
                        mHasAccDelete = open.optString("hasAccDelete", "1");
                        invalidateOptionsMenu();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mdl.formDetailStatus = Constants.Form.FORM_DETAIL_ERROR;
                    NIEasySnackbar.toast(findViewById(R.id.form_action_ref), mContext, getString(R.string.msg_get_detail_data_failed));
                    return;
                }
                // This point is also reached when the reply has neither key, so any reply that
                // parses redraws the form and reports success.
                NIEasySnackbar.toast(findViewById(R.id.form_action_ref), mContext, getString(R.string.msg_get_detail_data_succeed));
                buildForm();
            }

            @Override
            public void onTelecomError(int errorCode, String errorMessage) {
                // A failed request keeps the local form on screen and only reports the failure.
                mdl.formDetailStatus = Constants.Form.FORM_DETAIL_ERROR;
                NIEasySnackbar.toast(findViewById(R.id.form_action_ref), mContext, getString(R.string.msg_get_detail_data_failed));
            }
        };
    }

    /**
     * Fills each ac_* row from actionConfig: the title from sub_title, the value by its kind. A key
     * missing from the config leaves only its row unset.
     */
    protected void buildForm() {
        // Without a config nothing is drawn, not even the local values, until a config has been
        // saved.
        if (mdl.formConf == null || mdl.formConf.length() == 0) {
            return;
        }
        String[] fields = {"ac_public", "ac_status", "ac_category", "ac_title", "ac_edate", "ac_sdate", "ac_priority", "ac_body", "ac_attach"};
        for (String field : fields) {
            ctrloutTitle(mdl.formConf, field, false);
        }
        TextView publicV = findViewById(R.id.ac_public_c);
        // Only "1" shows ON, every other value shows OFF, and null shows "-".
        publicV.setText(mdl.ac_public == null ? "-" : (mdl.ac_public.equals("1") ? "ON" : "OFF"));
        ctrloutRadioRef(mdl.formConf, "ac_status", mdl.ac_status);
        ctrloutText(mdl.formConf, "ac_title", mdl.ac_title);
        ctrloutTextArea(mdl.formConf, "ac_body", mdl.ac_body);
        ((LinearLayout) findViewById(R.id.ac_attach_c)).removeAllViews();
        try {
            // A JSONException from any helper in this block skips the helpers after it, and those
            // rows keep whatever they showed before.
            ctrloutDropdownRef(mdl.formConf, "ac_category", mdl.ac_category);
            // A category that is not one of the choices is free text and shown as it is.
            TextView categoryV = findViewById(R.id.ac_category_c);
            if (mdl.ac_category != null && categoryV.getText().length() == 0) {
                categoryV.setText(mdl.ac_category);
            }
            ctrloutDropdownRef(mdl.formConf, "ac_priority", mdl.ac_priority);
            ctrloutDateRef(mdl.formConf, "ac_edate", mdl.ac_edate);
            ctrloutDateRef(mdl.formConf, "ac_sdate", mdl.ac_sdate);
            ctrloutAttachRef(mdl.formConf, "ac_attach", mdl.ac_attach);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.form_ref_action, menu);
        mMenu = menu;
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The constant is compared first, so a null flag still shows the item.
        menu.findItem(R.id.menu_edit).setVisible(!"0".equals(mHasAccUpdate));
        menu.findItem(R.id.menu_delete).setVisible(!"0".equals(mHasAccDelete));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        NIUIEvent.antiRenda(item);
        int id = item.getItemId();
        if (id == R.id.menu_edit) {
            Intent intent = new Intent(mContext, ActionFormRegActivity.class);
            intent.putExtra("ukey", mdl.ukey);
            intent.putExtra("sid", mdl.dispSid);
            intent.putExtra("hasAccDelete", mHasAccDelete);
            // The whole model goes along with the ids and the delete flag, so the edit screen
            // starts from the values shown here.
            intent.putExtra("mdl", mdl);
            startActivityForResult(intent, REQUEST_CODE_FORM);
            return true;
        } else if (id == R.id.menu_delete) {
            UtilApp.makeOkCancelDlg(mContext, getString(R.string.common_delete), getString(R.string.common_delete_message), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    // The delete itself is left to the caller. The result names the datatype
                    // "action" and carries the model.
                    intent.putExtra("datatype", "action");
                    intent.putExtra("mdl", mdl);
                    setResult(RESULT_CODE_DELETE, intent);
                    finish();
                }
            });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A save, delete or close-and-reload from the edit screen is passed up and this screen
     * closes; a cancel is passed up only when it reports an auth change.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_FORM) return;
        // A plain cancel keeps this screen open on its current data, because onResume does not
        // load again.
        if (resultCode == RESULT_CANCELED) {
            if (data != null && data.getBooleanExtra("onAuthChange", false)) {
                setResult(RESULT_CANCELED, data);
                finish();
            }
        } else {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public void onGetExistIsUnsaved(boolean existTrue) {
    }
}
