/*
 * Marks a notice as read under server control. On creation it sends "openReadCtl" for the current
 * notice. If the reply's "status" is 0, it reveals the notice_to_read button. Clicking that button
 * sends "readCtlToRead" and closes the activity. Both requests choose between a flat map with
 * "taskonly" and an NITelecomPayload, based on NINoticeUtil.isSfassist. Each reply's "msg" is
 * toasted and errors go to NITelecomError.
 */
package jp.co.quarivia.nilibrary.notification;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import jp.co.quarivia.nilibrary.NILibraryApplication;
import jp.co.quarivia.nilibrary.R;
import jp.co.quarivia.nilibrary.telecom.NITelecom;
import jp.co.quarivia.nilibrary.telecom.NITelecomCallBack;
import jp.co.quarivia.nilibrary.telecom.NITelecomError;
import jp.co.quarivia.nilibrary.telecom.NITelecomPayload;
import jp.co.quarivia.nilibrary.ui.NIUIEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 既読操作付きのお知らせ詳細Class
 */
public class NINoticeDetailReadCtlActivity extends NINoticeDetailSimpleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mNotice is read right after this call, so it must be available once super.onCreate
        // returns.
        super.onCreate(savedInstanceState);
        // -- メッセージ通知　既読可否確認

        if(NINoticeUtil.isSfassist(this.getApplication())){
            // The flat form marks the command with "openReadCtl" set to "1", in the same map as
            // the notice info.
            NITelecom niTelecomRC = NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNITelecom();
            Map<String, String> whereMessageUpdate = new HashMap<>();
            whereMessageUpdate.put("openReadCtl", "1");
            whereMessageUpdate.put("info", mNotice.getInfo().toString());
            whereMessageUpdate.put("taskonly", "1");
            niTelecomRC.communication(whereMessageUpdate, getCallBackOpenReadCtl());
        } else {
            // -- create communication
            NITelecom niTelecomRC = NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNITelecom();
            // The payload form passes the command name separately to oneSet, so the parameter map
            // holds only "info".
            NITelecomPayload<String, String> whereMessageUpdate = new NITelecomPayload<>();
            Map<String, String> param = new HashMap<>();
            param.put("info", mNotice.getInfo().toString());
            whereMessageUpdate.oneSet("openReadCtl", param, getCallBackOpenReadCtl());

            // -- send communication
            niTelecomRC.communication(whereMessageUpdate);
        }
    }

    /**
     * OpenReadCtlのcallback構築
     */
    NITelecomCallBack getCallBackOpenReadCtl(){
        return new NITelecomCallBack() {
            @Override
            public void onTelecomCallback(JSONObject result) {
                try {
                    // Unwraps a reply nested under "openReadCtl" and otherwise reads the top
                    // level.
                    if(result.has("openReadCtl")){
                        result = result.getJSONObject("openReadCtl");
                    }

                    if(result.has("msg") && !result.getString("msg").equals("")){
                        Toast.makeText(NINoticeDetailReadCtlActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                    // The toast above shows whatever the status is. Only an integer status of 0
                    // reveals the button, while a missing or other status leaves it untouched.
                    if(result.has("status") && result.getInt("status") == 0){
                        TextView toRead = findViewById(R.id.notice_to_read);
                        toRead.setVisibility(View.VISIBLE);

                        // The listener is attached only after a reply has arrived, so nothing can
                        // be clicked before the server answers.
                        toRead.setOnClickListener((View v) -> {
                            // -- anti renda
                            NIUIEvent.antiRenda(v);
                            // -- offline
                            if(!NINoticeUtil.isConnectedNetwork(NINoticeDetailReadCtlActivity.this)){
                                return;
                            }
                            // --
                            if(NINoticeUtil.isSfassist(NINoticeDetailReadCtlActivity.this.getApplication())){
                                // Same two request shapes as openReadCtl, but with the
                                // "readCtlToRead" command. The activity finishes right after
                                // sending, without waiting for the reply.
                                NITelecom niTelecom = NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNITelecom();
                                Map<String, String> readCtlToRead = new HashMap<>();
                                readCtlToRead.put("readCtlToRead", "1");
                                readCtlToRead.put("info", mNotice.getInfo().toString());
                                readCtlToRead.put("taskonly", "1");
                                niTelecom.communication(readCtlToRead, getCallBackReadCtlToRead());
                            } else {
                                // -- create communication
                                NITelecom niTelecom = NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNITelecom();
                                NITelecomPayload<String, String> readCtlToRead = new NITelecomPayload<>();
                                Map<String, String> param = new HashMap<>();
                                param.put("info", mNotice.getInfo().toString());
                                // Builds a fresh callback, whose toast uses this activity even
                                // though finish follows immediately.
                                readCtlToRead.oneSet("readCtlToRead", param, getCallBackReadCtlToRead());

                                // -- send communication
                                niTelecom.communication(readCtlToRead);
                            }
                            // -- finish
                            finish();
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTelecomError(int errorCode, String errorMsg) {
                // -- error
                NITelecomError.showErrorMsg(NINoticeDetailReadCtlActivity.this, errorCode, errorMsg);
            }
        };
    }

    /**
     * readCtlToReadのcallback構築
     */
    public NITelecomCallBack getCallBackReadCtlToRead() {
        return new NITelecomCallBack() {
            @Override
            public void onTelecomCallback(JSONObject result) {
                // -- pop
                try {
                    // Reads "msg" only at the top level, with no unwrapping under a
                    // "readCtlToRead" key, and shows it as a long toast.
                    if(result.has("msg")){
                        String readCtlToRead = result.getString("msg");

                        if(!readCtlToRead.equals("")){
                            Toast.makeText(NINoticeDetailReadCtlActivity.this, readCtlToRead, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failures of the read request are shown through the shared error display.
            @Override
            public void onTelecomError(int errorCode, String errorMsg) {
                // -- error
                NITelecomError.showErrorMsg(NINoticeDetailReadCtlActivity.this, errorCode, errorMsg);
            }
        };
    }
}
