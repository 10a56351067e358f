/*
 * Adds the message-notice part of a notice detail screen: onOpenFuncFeature reads the detail JSON,
 * shows phone numbers found in the "data" array and reveals up to three status buttons flagged in
 * "btnDisp". Each button click sends its status code to the server through NITelecom and then
 * closes the activity. The reply callback shows the server's "msg" as a toast, and errors go to
 * NITelecomError. The request shape depends on NINoticeUtil.isSfassist.
 */
package jp.co.quarivia.nilibrary.notification;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * メッセージ通知Class
 * 確認ステータス (未確認, 確認中, 確認済) の変更ボタンを含むお知らせ
 */
public class NINoticeDetailFuncFeatureMessageActivity extends NINoticeDetailFuncFeatureActivity {
    /**
     * Values sent as "ms_status". They are strings because both request paths carry
     * String-to-String maps.
     */
    private static final String CONFIRM_STATUS_UNCONFIRMED = "0";
    private static final String CONFIRM_STATUS_CONFIRMING = "1";
    private static final String CONFIRM_STATUS_CONFIRMED = "2";


    @Override
    void onOpenFuncFeature(JSONObject noticeDetail) {
        // --------------------
        // お知らせ内容 と ステータスボタン の構築
        // --------------------
        try {
            // Both steps share one try. If "data" is not an array or holds a non-object element,
            // the exception skips the "btnDisp" handling too.
            if(noticeDetail.has("data")){
                JSONArray orderArray = noticeDetail.getJSONArray("data");
                for (int i = 0; i < orderArray.length(); i++) {
                    JSONObject itemObject = orderArray.getJSONObject(i);
                    // Every element goes to both builders, and buildPhone ignores any element
                    // whose type is not "tel".
                    buildPhone(itemObject);
                    buildTextContents(itemObject);
                }
            }
            if(noticeDetail.has("btnDisp")){
                JSONObject btnDisp = noticeDetail.getJSONObject("btnDisp");
                buildConfirmBtn(btnDisp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //--------------------
    // 電話番号
    //--------------------
    void buildPhone(JSONObject notice) {
        try {
            // A missing "type" or "value" throws and is caught below, so that element adds no
            // phone. Several "tel" elements all write to the same notice_phone view, so the last
            // non-empty one is what shows.
            if(notice.getString("type").equals("tel")){
                String value = notice.getString("value");
                // The check runs before trimming, so a value of "  " passes and shows a visible
                // but empty phone view.
                if(!value.equals("")){
                    // -- up phone
                    TextView phoneView = findViewById(R.id.notice_phone);
                    phoneView.setVisibility(View.VISIBLE);

                    phoneView.setText(value.trim());
                    // Called after setText so it works on the final trimmed text.
                    NIUIEvent.addLinksAll(phoneView);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //--------------------
    // 各ステータスボタン
    //--------------------
    void buildConfirmBtn(JSONObject btnDisp) {
        try {
            // A flag shows its button only when it equals 1. The three checks run in order
            // (unconfirmed, confirming, confirmed), so a non-numeric flag throws and skips the
            // buttons after it.
            if(btnDisp.has("unconfirmed") && btnDisp.getInt("unconfirmed") == 1){
                TextView toUnconfirmed = findViewById(R.id.notice_to_unconfirmed);
                toUnconfirmed.setVisibility(View.VISIBLE);
                toUnconfirmed.setText(getString(R.string.notice_ms_status0));
                toUnconfirmed.setOnClickListener((View v) -> {
                    // -- anti renda
                    NIUIEvent.antiRenda(v);
                    // -- offline
                    if(!NINoticeUtil.isConnectedNetwork(this)){
                        return;
                    }

                    execConfirm(CONFIRM_STATUS_UNCONFIRMED);
                });
            }
            if(btnDisp.has("confirming") && btnDisp.getInt("confirming") == 1){
                TextView toConfirming = findViewById(R.id.notice_to_confirming);
                toConfirming.setVisibility(View.VISIBLE);
                toConfirming.setText(getString(R.string.notice_ms_status1));
                toConfirming.setOnClickListener((View v) -> {
                    // -- anti renda
                    NIUIEvent.antiRenda(v);
                    // -- offline
                    if(!NINoticeUtil.isConnectedNetwork(this)){
                        return;
                    }

                    execConfirm(CONFIRM_STATUS_CONFIRMING);
                });
            }
            if(btnDisp.has("confirmed") && btnDisp.getInt("confirmed") == 1){
                TextView toConfirmed = findViewById(R.id.notice_to_confirmed);
                toConfirmed.setVisibility(View.VISIBLE);
                toConfirmed.setOnClickListener((View v) -> {
                    // -- anti renda
                    NIUIEvent.antiRenda(v);
                    // -- offline
                    if(!NINoticeUtil.isConnectedNetwork(this)){
                        return;
                    }

                    execConfirm(CONFIRM_STATUS_CONFIRMED);
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * onClick 処理, status 変更
     *
     * @param status 確認ステータス (0: 未確認, 1: 確認中, 2: 確認済)
     */
    void execConfirm(String status){
        // --
        if(NINoticeUtil.isSfassist(this.getApplication())){
            // Either branch finishes the activity right after sending, without waiting for the
            // reply. The callback therefore runs after finish has been requested.
            NITelecom niTelecom = NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNITelecom();
            Map<String, String> whereMessageUpdate = new HashMap<>();
            // On this path the command name is a key set to "1" inside one flat map, alongside the
            // parameters and "taskonly".
            whereMessageUpdate.put("whereMessageUpdate", "1");
            whereMessageUpdate.put("info", mNotice.getInfo().toString());
            whereMessageUpdate.put("ms_status", status);
            whereMessageUpdate.put("taskonly", "1");
            niTelecom.communication(whereMessageUpdate, getCallBackOnWhereMessageUpdate());
        } else {
            // -- create communication
            NITelecom niTelecom = NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNITelecom();
            // On this path oneSet binds the command name, its parameter map and the callback into
            // one payload.
            NITelecomPayload<String, String> whereMessageUpdate = new NITelecomPayload<>();
            Map<String, String> param = new HashMap<>();
            param.put("info", mNotice.getInfo().toString());
            param.put("ms_status", status);

            whereMessageUpdate.oneSet("whereMessageUpdate", param, getCallBackOnWhereMessageUpdate());

            // -- send communication
            niTelecom.communication(whereMessageUpdate);
        }
        // -- finish
        finish();
    }

    /**
     * WhereMessageUpdateのcallback構築
     */
    NITelecomCallBack getCallBackOnWhereMessageUpdate() {
        // A new callback is built per request, and each one is bound to this activity for its
        // toasts and error display.
        return new NITelecomCallBack() {
            @Override
            public void onTelecomCallback(JSONObject result) {
                // -- show msg
                try {
                    // Accepts a reply nested under "whereMessageUpdate" as well as a flat one.
                    // Either way, "msg" is then read from the resulting object.
                    if(result.has("whereMessageUpdate")){
                        result = result.getJSONObject("whereMessageUpdate");
                    }

                    // A missing or empty "msg" shows nothing. A non-string "msg" is caught below.
                    if(result.has("msg") && !result.getString("msg").equals("")){
                        Toast.makeText(NINoticeDetailFuncFeatureMessageActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Transport or server errors skip the message handling and are passed to the shared
            // error display.
            @Override
            public void onTelecomError(int errorCode, String errorMsg) {
                // -- error
                NITelecomError.showErrorMsg(NINoticeDetailFuncFeatureMessageActivity.this, errorCode, errorMsg);
            }
        };
    }
}
