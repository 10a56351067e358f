/*
 * Holds one schedule form's values and runs its save, delete and rollback against both the local
 * Orma database and the server. Save and delete first write the local schedule row and an
 * unsaved-form row in background DatabaseTask transactions. After the schedule row is written,
 * they send a command through NITelecom, and the reply either renames the row to the server's key
 * or marks it unsaved with an error type and message. Subclasses supply the form-specific JSON,
 * the temporary ukey and the command strings. This base class carries ukey, newUkey, savedUkey,
 * localScheduleData and saveCallBack between the asynchronous steps. Context, resources and prefSC
 * must be set before save or delete, because those paths and their reply handlers read them.
 */
package jp.co.quarivia.schedule;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.quarivia.nilibrary.NILibraryApplication;
import jp.co.quarivia.nilibrary.telecom.NITelecom;
import jp.co.quarivia.nilibrary.telecom.NITelecomCallBack;
import jp.co.quarivia.nilibrary.telecom.NITelecomError;
import jp.co.quarivia.schedule.activity.FormActivity;
import jp.co.quarivia.schedule.calen.SCCalendar;
import jp.co.quarivia.schedule.database.DatabaseTask;
import jp.co.quarivia.schedule.database.DatabaseTaskProcs;
import jp.co.quarivia.schedule.database.OrmaDatabase;
import jp.co.quarivia.schedule.database.SC_ScheduleData;
import jp.co.quarivia.schedule.database.SC_UnsavedFormData;
import jp.co.quarivia.schedule.utils.ScNotification;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * フォーム情報Classの基底Class
 *
 * 保存させるデータを保持
 * フォームが持つ共通処理はこのクラスで行う
 */
public abstract class FormMdl implements Parcelable {

    private static final String TAG = "FormMdl";

    /**
     * Used to build the ScNotification client and to turn telecom error codes into readable
     * messages, so it must be set before save, delete or rollback.
     */
    protected Context context;

    /** 取得しているフォーム情報JSONデータ */
    public JSONObject formConf;

    /**
     * Every local query, update and delete in this class filters on this sid together with a ukey;
     * it starts as "" until setUkeyDispsid sets it.
     */
    public String dispSid;
    /** 出荷データから取得する項目 */
    public String ukey;
    /**
     * An empty title is what setDataFromLocalCommon checks to decide whether the common members
     * still need loading, so a non-empty title blocks that load.
     */
    public String title;
    /**
     * Both sdate and edate start at 0L and are filled from the local row in
     * setDataFromLocalCommon.
     */
    public Long sdate;
    public Long edate;
    public String day;
    public String url;
    /**
     * Starts as an empty JSONObject and is replaced wholesale by the local row's icon.
     */
    public JSONObject icon;

    /** フォーム情報マスタークラスを渡す */
    public FormMdlSaveCallback saveCallBack;

    /** 新規入力か（保存後重複保存防止） */
    public Boolean isNew;

    /** 未保存データか（未保存ステータスの場合のみ） */
    public Boolean isUnsaved;

    /** 自動アップロードか */
    public Boolean isAutoUpload;
    /** 未保存のエラータイプ */
    public String unsavedErrorType;

    /** 更新日チェックが必要か */
    public Boolean needUpddtCheck;
    /** チェック用更新日 */
    public String appliUpddt;

    /** 取得したJSONデータの詳細度 */
    public int formDetailStatus;
    /** formconfのfieldsを使うときのkey条件 */
    public String editMode;
    /** normal | pretend | date | loop | loopAll **/
    /** 開くときのコマンド */
    public String commandOpen;
    /** セーブ時のコマンド */
    public String commandSave;
    /** 削除時のコマンド */
    public String commandDelete;

    /** 保存中 */
    public Boolean isSaving;

    /**
     * save and makeSaveTelecomCallBack call getString on this, so it must be set through setPrefSC
     * before save or they throw.
     */
    protected SharedPreferences prefSC;
    /** String取得用 */
    protected Resources resources;
    //* *************************************************************************
    // テンタティブ（仮データ）
    //* *************************************************************************
    /** このクラスで持つuniqueなId（初めて保存するときと、通信で保存後に返ってきたときで変化する） */
    public String newUkey;
    /** 保存後のukey */
    public String savedUkey;
    /** ローカルDBに保存する生成したJSON */
    public JSONObject localScheduleData;

    //* *************************************************************************
    // End of テンタティブ（仮データ）
    //* *************************************************************************

    public void setContext(Context context) {
        this.context = context;
    }
    /**
     * Sets the pair of keys that getScheduleData and the local writes filter on; ukey is expected
     * in the form "datatype::datakey".
     */
    public void setUkeyDispsid(String ukey, String dispsid) {
        this.ukey = ukey;
        this.dispSid = dispsid;
    }

    /**
     * Returns the text before the first "::": "sch::42" gives "sch", and a ukey with no separator
     * is returned whole.
     */
    public String getDatatype() {
        return ukey.split("::", 0)[0];
    }

    /**
     * Returns the second "::" part: "sch::42::3" gives "42". A ukey without "::", including the
     * initial "", throws ArrayIndexOutOfBoundsException.
     */
    public String getDatakey() {
        return ukey.split("::", 0)[1];
    }

    /**
     * Every reference field gets a non-null default so the equals calls made on title, ukey and
     * the command strings do not meet null. needUpddtCheck starts true, while isNew, isUnsaved,
     * isAutoUpload and isSaving start false.
     */
    public FormMdl() {
        formConf = new JSONObject();

        dispSid = "";

        isNew = false;
        isUnsaved = false;
        isAutoUpload = false;
        unsavedErrorType = "";

        needUpddtCheck = true;
        appliUpddt = "";

        // The detail status starts undone and the edit mode starts normal; editMode later decides
        // whether local deletes cover the whole loopAll series.
        formDetailStatus = Constants.Form.FORM_DETAIL_UNDONE;
        editMode = Constants.Form.EDIT_MODE_NORMAL;
        commandOpen = "";
        commandSave = "";
        commandDelete = "";
        isSaving = false;
        newUkey = "";
        savedUkey = "";

        localScheduleData = new JSONObject();

        ukey = "";
        title = "";
        // Both dates are zero until a local row or the server supplies them.
        edate = sdate = 0L;
        day = "";
        url = "";
        icon = new JSONObject();
    }

    /**
     * save and delete read string resources from this when booking an input-error notification, so
     * it must be set before those branches run.
     */
    public void setResources(Resources resources) {
        this.resources = resources;
    }

    /**
     * appのプリファレンスを設定する
     * @param prefSC プリファレンス
     */
    public void setPrefSC(SharedPreferences prefSC) {
        this.prefSC = prefSC;
    }

    /**
     * localDBからScheduleData取得＆セッター
     * @param gdcb form sub class callback
     */
    public void getScheduleData( final GetDataCallback gdcb ) {
        // Runs both queries in one non-exclusive transaction on a background task, then hands both
        // lists to gdcb on completion with the tag "getScheduleForForm". The lists hold the
        // schedule rows and the unsaved-form rows that share this form's dispSid and ukey.
        DatabaseTask task = new DatabaseTask(new DatabaseTaskProcs() {
            private List<SC_ScheduleData> schedules = null;
            private List<SC_UnsavedFormData> unsaveds = null;
            @Override
            public Integer doInBackground() {
                final OrmaDatabase odb = ((ScheduleApplication)NILibraryApplication.getNILibraryApplication()).getScheduleComponent().getOrmaDatabase();
                odb.transactionNonExclusiveSync(new Runnable() {
                    @Override
                    public void run() {
                        schedules = odb.relationOfSC_ScheduleData().selector()
                                .where("sid = ?", dispSid)
                                .where("ukey = ?", ukey).toList();
                        if(schedules.size() > 0) {
                            for (SC_ScheduleData data : schedules) {
                                // Each row is parsed inside the transaction, so gdcb receives rows
                                // whose raw JSON has already been expanded.
                                data.parseRaw();
                            }
                        }
                        // The unsaved-form rows use the same sid and ukey filter, so a form with
                        // pending edits gets its stored form JSON in the same callback.
                        unsaveds = odb.relationOfSC_UnsavedFormData().selector()
                            .where("sid = ?", dispSid)
                            .where("ukey = ?", ukey).toList();
                    }});
                return DatabaseTask.DB_PROC_OK;
            }
            @Override
            public void onPostExecute(Integer result) {
                // Runs after doInBackground, so both lists have been assigned by the transaction
                // by the time gdcb sees them.
                gdcb.onGetSchedule(schedules, unsaveds, "getScheduleForForm");
            }
        }); // DatabaseTask
        task.execute();
    }
    /**
     * 開くときのテレコム通信
     * @param nitcb 通信終わったときのコールバック
     * @param ukey どのukeyのデータを開くか
     */
    public void telecomOpen(NITelecomCallBack nitcb, String ukey){
        // Sends commandOpen with the ukey argument rather than this.ukey, so callers may open a
        // different record than the one loaded.
        NITelecom nitelecom = NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNITelecom();
        Map<String, String> pmap = new HashMap<String, String>();
        pmap.put("command", commandOpen);
        pmap.put("ukey", ukey);
        nitelecom.communication(pmap, nitcb);
    }

    /**
     * 保存するときのテレコム通信
     * @param nitcb 通信終わったときのコールバック
     * @param ukey 通信するukey
     * @param postData 送るデータ
     * @param sc_pid scheduleKey from App
     * @param appliUpddt 通信前に取得したappliUpddt:yyyyMMddhhmmss
     */
    protected void telecomSave(NITelecomCallBack nitcb, String ukey, String postData, String sc_pid, String appliUpddt){
        // sc_pid is added only when non-empty. A non-empty appliUpddt also adds needUpddtCheck
        // "1", so passing "" turns off the update-date check for this request. Both strings must
        // be non-null.
        NITelecom nitelecom = NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNITelecom();
        Map<String, String> pmap = new HashMap<String, String>();
        pmap.put("command", commandSave);
        pmap.put("ukey", ukey);
        pmap.put("data", postData);
        if(! sc_pid.equals("")) {
            pmap.put("sc_pid", sc_pid);
        }
        if(! appliUpddt.equals("")) {
            pmap.put("needUpddtCheck", "1");
            pmap.put("appliUpddt", appliUpddt);
        }
        nitelecom.communication(pmap, nitcb);
    }
    /**
     * 削除するときのテレコム通信
     * @param nitcb 通信終わったときのコールバック
     * @param ukey 通信するukey
     * @param sc_pid scheduleKey from App
     */
    public void telecomDelete(NITelecomCallBack nitcb, String ukey, String sc_pid, String appliUpddt){
        // Builds the same parameters as telecomSave, but with commandDelete and no data field;
        // empty sc_pid and appliUpddt are left out of the request.
        NITelecom nitelecom = NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNITelecom();
        Map<String, String> pmap = new HashMap<String, String>();
        pmap.put("command", commandDelete);
        pmap.put("ukey", ukey);
        if(! sc_pid.equals("")) {
            pmap.put("sc_pid", sc_pid);
        }
        if(! appliUpddt.equals("")) {
            pmap.put("needUpddtCheck", "1");
            pmap.put("appliUpddt", appliUpddt);
        }
        nitelecom.communication(pmap, nitcb);
    }
    /**
     * sidとdatatypeとdatakeyから予定情報を取得する通信
     * @param nitcb コールバック
     * @param sid
     * @param dt
     * @param dk
     */
    public void telecomGetScheduleById(NITelecomCallBack nitcb, String sid, String dt, String dk){
        // Uses the fixed command "getSchedule". Callers read the "schedule" array from the reply
        // and feed it to saveScheduleDataById.
        NITelecom nitelecom = NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNITelecom();
        Map<String, String> pmap = new HashMap<String, String>();
        pmap.put("command", "getSchedule");
        pmap.put("sid", sid);
        pmap.put("datatype", dt);
        pmap.put("datakey", dk);
        nitelecom.communication(pmap, nitcb);
    }

    /** フォームの共通メンバーをSCDATAからセットする */
    protected void setDataFromLocalCommon(SC_ScheduleData data){
        // Returns at once when title is already set, so a form already filled from the server or
        // from an earlier load is not overwritten by the local row.
        if(!title.equals("")) return;
        ukey = data.ukey;
        title = data.title;
        sdate = data.sdate;
        edate = data.edate;
        day = data.day;
        icon = data.icon;
        // Only unsavedStatus 1 marks the form unsaved; 0 and the in-progress value 2 both leave
        // isUnsaved false.
        if(data.unsavedStatus==1) isUnsaved = true;
        else isUnsaved = false;
    }

    /** サーバールーチンのセットメンバー必須 */
    public abstract void setDataFromServer(JSONObject obj, Boolean overwride);

    /** ローカルルーチンのセットメンバー必須 */
    public abstract void setDataFromLocal(SC_ScheduleData sdp);

    public abstract void setDataInit();

    /** フォーム情報に存在するkeyからkeyとidを指定して取得 **/
    public String fkidToKwdName(String fkey, String id){
        // Looks up formConf[fkey] and returns the name of the first choice whose id matches. For
        // example, with choices [{id:"1",name:"A"}], id "1" gives "A". It returns "" when fkey is
        // null, when no id matches, or when a JSONException is caught.
        String ret = "";
        if(fkey == null) {return "";}
        try {
            JSONObject fjson = (JSONObject)formConf.get(fkey);
            //フルchoiceも対応
            JSONArray choices = (JSONArray)fjson.get("sub_choices");
            if(fjson.has("sub_fullchoices")) choices = (JSONArray)fjson.get("sub_fullchoices");
            for(int i=0; i< choices.length(); i++) {
                JSONObject cho = choices.getJSONObject(i);
                if (cho.getString("id").equals(id)) {
                    return cho.getString("name");
                }
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Does nothing in this class; commandOpen, commandSave and commandDelete keep their empty
     * defaults unless a subclass overrides this method or they are assigned some other way.
     */
    public void setCommand() {
    }

    //* *******************************************************************************
    // 保存
    //* *******************************************************************************
    /** 保存（保存ボタンタップやautoupload時に各フォームのもつメソッドが呼び出す） */
    public void save(FormMdlSaveCallback callback) {
        // The callback is kept in a field because the database and telecom callbacks that fire
        // later report through it; a later save, delete or rollback replaces it.
        saveCallBack = callback;

        // ↓ここから共通処理
        newUkey = makeNewUkey();
        // 通信用データ生成
        JSONObject postData = makePostData();
        // For a new form the datakey is replaced by "0" (see makePostUkey); postUkey, postScPid
        // and postData are computed now and captured by the callback below.
        String postUkey = makePostUkey();
        String postScPid = makePostScPid();

        // ローカル保存用データ生成
        localScheduleData = makeLocalScheduleData();
        // prefSC must be non-null here or save throws before any local write.
        prefSC.getString("sid", "0");

        // 保存するデータのunsaveに関する処理はmakeLocalScheduleDataで行う。
        rebookInformBefore(newUkey, false);
        // データをScheduleDataに保存(unsave)
        int deleteFlg = getDeleteFlgWhenSave();
        // Writes the row with unsavedStatus 2 and removes the rows under its own ukey and under
        // the old this.ukey. Only when that task finishes does the request go out, so the reply
        // handlers always work on a row that has been written.
        saveScheduleData(new SavedDataCallback() {
            @Override
            public void onSavedSchedule(String tag) {
                // onSaveLocalSuccess is called once by each of the two local writes in save, so
                // the callback receives it twice.
                if(saveCallBack != null) saveCallBack.onSaveLocalSuccess();
                // それが終わったら通信開始
                NITelecomCallBack nitc = makeSaveTelecomCallBack();
                String appliUpddt;
                // When needUpddtCheck is false, "" is sent, which makes telecomSave leave out both
                // update-check parameters.
                if(needUpddtCheck) appliUpddt = FormMdl.this.appliUpddt;
                else appliUpddt = "";
                telecomSave(nitc, postUkey, String.valueOf(postData), postScPid, appliUpddt);
            }
        }, localScheduleData, ukey, dispSid,
        deleteFlg, 2);
        // フォームデータ(Unsave)
        String command = isNew ? "register" : "update";

        // The form row starts with errorType "processing" and an empty message.
        // unsavedDataForceKilled later turns any row still "processing" into "killed".
        JSONObject unsavedData= makeUnsavedFormData();
        // This task is started right after the schedule-row task without waiting for it, so the
        // two local writes run independently.
        saveUnsavedFormData(new SavedDataCallback() {
            @Override
            public void onSavedSchedule(String tag) {
                if(saveCallBack != null) saveCallBack.onSaveLocalSuccess();
            }
        }, unsavedData,
                dispSid, newUkey, command, editMode, "processing", "");
    }

        // テレコムとコールバックを作るメソッド
    private NITelecomCallBack makeSaveTelecomCallBack() {
        // Same prefSC access as in save; it throws if prefSC was never set.
        prefSC.getString("sid", "0");
        // The notification client is created once per request and shared by all the branches of
        // the reply handler below.
        final ScNotification client = new ScNotification();
        client.setAppContext(context);
        return new NITelecomCallBack() {
            @Override
            public void onTelecomCallback(JSONObject result) {
                try {
                    // The reply nests its result under the commandSave key. "message" must be an
                    // array of strings, which are joined with newlines: ["A","B"] gives "A\nB".
                    result = (JSONObject) result.get(commandSave);
                    JSONArray errs = (JSONArray) result.get("message");
                    String[] errmsgs = new String[errs.length()];
                    for(int i = 0; i < errs.length(); i++) {
                        errmsgs[i] = (String)errs.get(i);
                    }
                    String errmsg = StringUtils.join(errmsgs, "\n");

                    // On "confirm", the row is set to unsaved (1) and the form row gets type
                    // "input" with the joined message before onSaveConfirm is called. An
                    // input-error notice is booked only for a non-auto-upload save whose callback
                    // is not a FormActivity.
                    if(result.get("status").equals("confirm")) {
                        updateUnsavedStatus(null, newUkey, dispSid, 1);
                        updateUnsavedFormData(null, dispSid, newUkey, "input", errmsg);
                        if(saveCallBack != null) {
                            saveCallBack.onSaveConfirm(commandSave, errmsg);
                            if(! isAutoUpload && ! (saveCallBack instanceof FormActivity)) {
                                String tit = localScheduleData.getString("title");

                                client.bookUnsaved(dispSid, newUkey, tit, resources.getString(R.string.msg_notice_input_error));
                            }
                        }
                    } else if ( ! result.get("status").equals("error")) {

                        // 返ってきたidをつなげて新しいukeyを作る
                        String key = String.valueOf(result.get("key"));
                        String sdate_server = "";
                        if (result.has("sdate")) {
                            sdate_server = result.getString("sdate");
                        }
                        savedUkey = makeSavedUkey(key, sdate_server);
                        // 保存後のukeyと保存のステータスを更新する
                        updateScheduleUkeyAndFlags(dispSid, newUkey, savedUkey, 0, 0);
                        // 一時ukeyで予約した事前通知を解除
                        if (!savedUkey.equals(newUkey)) rebookInformBefore(newUkey, true);
                        // saveUnsavedFormData をDelete
                        deleteUnsavedFormData(null, dispSid, newUkey);
                        // A caution is reported only for a non-auto-upload save. If the form was
                        // not already unsaved, a notification is booked under savedUkey; otherwise
                        // the callback gets onSaveCaution.
                        if (result.get("status").equals("successButCaution")) {
                            if(! isAutoUpload) {
                                if (! isUnsaved) {
                                    String tit = localScheduleData.getString("title");
                                    client.bookSaveCaution(dispSid, savedUkey, tit, errmsg);
                                } else {
                                    if(saveCallBack != null) saveCallBack.onSaveCaution(errmsg);
                                }
                            }
                        }
                        // 新しいukeyでサーバーから予定をとってくる
                        afterSaveSuccessGetSchedule();

                    } else {
                        // unsaveDataに保存(=AutoUploadできる状態にする)
                        // unsavScheduleDataにステータスを保存
                        updateUnsavedStatus(null, newUkey, dispSid, 1);
                        // unsaveFormDataにerrortypeとmessageをつけて保存
                        updateUnsavedFormData(null, dispSid, newUkey, "input", errmsg);
                        // The notice is booked only when the save is not an auto-upload, a
                        // callback is set and that callback is not a FormActivity.
                        if(! isAutoUpload) {
                            if(saveCallBack != null && !(saveCallBack instanceof FormActivity)) {
                                String tit = localScheduleData.getString("title");

                                client.bookUnsaved(dispSid, newUkey, tit, resources.getString(R.string.msg_notice_input_error));

                            }
                        }
                        if(saveCallBack != null) saveCallBack.onSaveFail(errmsg);

                    }
                } catch (JSONException e) {
                    // A malformed reply ends here: no callback fires, the row keeps unsavedStatus
                    // 2 and the form row stays "processing".
                    e.printStackTrace();
                }
            }
            @Override
            public void onTelecomError(int errorCode, String message) {
                // HANDLED_ERROR keeps the server's message and is stored as type "auth". Any other
                // code replaces the message with the library's formal text for that code and is
                // stored as "network".
                String errorType = "";
                if(errorCode == NITelecomError.HANDLED_ERROR) {
                    errorType = "auth";
                } else {
                    message = NITelecomError.getFormalMessage(context, errorCode);
                    errorType = "network";
                }
                // unsaveDataに保存(=AutoUploadできる状態にする)
                // unsavScheduleDataにステータスを保存
                updateUnsavedStatus(null, newUkey, dispSid, 1);
                // unsaveFormDataにerrortypeとmessageをつけて保存
                updateUnsavedFormData(null, dispSid, newUkey, errorType, message);
                if(saveCallBack != null) saveCallBack.onSaveFail(message);
            }
        };
    }

    /**
     * Fetches the saved record from the server by the datatype and datakey split from savedUkey,
     * writes it locally, then reports success. savedUkey must contain "::" or the split indexing
     * throws.
     */
    private void afterSaveSuccessGetSchedule() {

        final String[] splitUkeys = savedUkey.split("::",0);
        telecomGetScheduleById(new NITelecomCallBack() {
            @Override
            public void onTelecomCallback(JSONObject comResult) {
                try {
                    JSONArray getSchedule = (JSONArray) comResult.get("schedule");

                    // The server copy replaces the synced rows of this series, and onSaveSuccess
                    // is called from that task's completion.
                    saveScheduleDataById(new SavedDataCallback() {
                        @Override
                        public void onSavedSchedule(String tag) {
                            if(saveCallBack != null) saveCallBack.onSaveSuccess();
                        }
                    }, getSchedule, dispSid, splitUkeys[0], splitUkeys[1]);
                    //ローカルDBを最新ステータスにあわせたところで、成功のコールバックを投げる
                    rebookInformBefore(savedUkey, false);
                } catch (JSONException e) {
                    // If the reply has no "schedule" array, neither onSaveSuccess nor the
                    // rebooking runs.
                    e.printStackTrace();
                }

            }
            // If this fetch fails the save itself has already succeeded and the row was renamed,
            // so onSaveSuccess is still called.
            @Override
            public void onTelecomError(int errorCode, String message) {
                if(saveCallBack != null) saveCallBack.onSaveSuccess();
            }
        }, dispSid, splitUkeys[0], splitUkeys[1]);
    }
    //* *******************************************************************************
    // 保存 完了
    //* *******************************************************************************

    //* *******************************************************************************
    // 削除
    //* *******************************************************************************

    public void delete(FormMdlSaveCallback callback) {
        // Follows the same two-write-then-request pattern as save, with deleteFlg 1 on the local
        // row and "delete" as the stored command.
        saveCallBack = callback;

        newUkey = makeNewUkey();
        String postUkey = makePostUkey();
        String postScPid = makePostScPid();
        localScheduleData = makeLocalScheduleData();
        // 保存するデータのunsaveに関する処理はmakeLocalScheduleDataで行う。
        rebookInformBefore(newUkey, true);
        // データをScheduleDataに保存(unsave)
        saveScheduleData(new SavedDataCallback() {
            @Override
            public void onSavedSchedule(String tag) {
                if(saveCallBack != null) saveCallBack.onSaveLocalSuccess();
                // それが終わったら通信開始
                NITelecomCallBack nitc = makeDeleteTelecomCallBack();
                String appliUpddt;
                if(needUpddtCheck) appliUpddt = FormMdl.this.appliUpddt;
                else appliUpddt = "";
                // A delete sends no data field, only the key, sc_pid and the optional update-date
                // check.
                telecomDelete(nitc, postUkey, postScPid, appliUpddt);
            }
        }, localScheduleData, "", dispSid,
         1, 2);

        // フォームデータ(Unsave)
        JSONObject unsavedData = makeUnsavedFormData();
        // The form row is stored as "delete" with errorType "processing", so an interrupted delete
        // can be found by unsavedDataForceKilled.
        saveUnsavedFormData(new SavedDataCallback(){
            @Override
            public void onSavedSchedule(String tag) {
                if(saveCallBack != null) saveCallBack.onSaveLocalSuccess();
            }
        }, unsavedData, dispSid, newUkey, "delete", editMode, "processing", "");

    } // end of delete

    // テレコムとコールバックを作るメソッド
    private NITelecomCallBack makeDeleteTelecomCallBack() {
        // Unlike the save handler, this one reads no preference, and it books notices in the
        // "error" branch only.
        final ScNotification client = new ScNotification();
        client.setAppContext(context);
        return new NITelecomCallBack() {
            @Override
            public void onTelecomCallback(JSONObject result) {
                try {
                    JSONArray err;
                    // The delete reply is nested under the commandDelete key and carries a
                    // "message" string array, joined with newlines as in save.
                    result = (JSONObject) result.get(commandDelete);
                    err = (JSONArray) result.get("message");
                    // 改行区切りのメッセージに格納
                    String[] errms = new String[err.length()];
                    for (int j = 0; j < err.length(); j++) {
                        errms[j] = (String) err.get(j);
                    }
                    String message = StringUtils.join(errms, "\n");

                    // "confirm" marks the row unsaved and stores the message; no notification is
                    // booked in this branch.
                    if (result.get("status").equals("confirm")) {
                        // unsaveDataに保存(=AutoUploadできる状態にする)
                        // unsavScheduleDataにステータスを保存
                        updateUnsavedStatus(null, newUkey, dispSid, 1);
                        // unsaveFormDataにerrortypeとmessageをつけて保存
                        updateUnsavedFormData(null, dispSid, newUkey, "input", message);
                        if(saveCallBack != null) {
                            saveCallBack.onSaveConfirm(commandDelete, message);
                        }

                    } else if (result.get("status").equals("success")) {
                        /*
                        SC-ScheduleDataから削除
                        未保存リストから削除して、編集画面を終了
                        */
                        deleteScheduleData(null, dispSid, ukey);
                        deleteUnsavedFormData(null, dispSid, ukey);
                        if(saveCallBack != null) saveCallBack.onSaveSuccess();
                    } else if (result.get("status").equals("error")) {
                        // unsaveDataに保存(=AutoUploadできる状態にする)
                        // unsavScheduleDataにステータスを保存
                        updateUnsavedStatus(null, ukey, dispSid, 1);
                        // unsaveFormDataにerrortypeとmessageをつけて保存
                        updateUnsavedFormData(null, dispSid, newUkey, "input", message);
                        if(! isUnsaved) {
                            String tit = localScheduleData.getString("title");
                            client.bookUnsaved(dispSid, newUkey, tit, resources.getString(R.string.msg_notice_input_error));
                        }
                        if(saveCallBack != null) saveCallBack.onSaveFail(message);
                    }
                } catch (JSONException e) {
                    // A malformed reply calls no callback and leaves the form row as "processing".
                    e.printStackTrace();
                }
            }
            @Override
            public void onTelecomError(int errorCode, String message) {
                // Error classification is the same as in the save handler: "auth" keeps the server
                // text, "network" uses the formal message.
                String errorType = "";
                if(errorCode == NITelecomError.HANDLED_ERROR) {
                    errorType = "auth";
                } else {
                    message = NITelecomError.getFormalMessage(context, errorCode);
                    errorType = "network";
                }

                updateUnsavedStatus(null, newUkey, dispSid, 1);
                // unsaveFormDataにerrortypeとmessageをつけて保存
                updateUnsavedFormData(null, dispSid, newUkey, errorType, message);
                if(saveCallBack != null) saveCallBack.onSaveFail(message);
            }
        };
    }
    //* *******************************************************************************
    // 削除 完了
    //* *******************************************************************************

    //* *******************************************************************************
    // 未保存データを破棄メソッド
    //* *******************************************************************************
    public void rollbackUnsavedData(FormMdlSaveCallback callback) {
        // For a new form, the local rows are simply deleted. For an existing form, the server copy
        // is fetched first, so a failed fetch leaves the unsaved data untouched and reports
        // onRollbackUnsavedFail.
        saveCallBack = callback;
        if(isNew){
            // 新規データなので値を表示させないようにデータを消す
            deleteUnsavedScheduleSet(new SavedDataCallback() {
                @Override
                public void onSavedSchedule(String tag) {
                    if (saveCallBack != null) saveCallBack.onRollbackUnsaved();
                }
            }, dispSid, ukey);
        } else {
            // getDatatype and getDatakey split this.ukey, so an existing form must have a
            // "datatype::datakey" ukey here.
            telecomGetScheduleById(new NITelecomCallBack() {
                @Override
                public void onTelecomCallback(final JSONObject result) {
                    // The local unsaved set is deleted before the server copy is written. Because
                    // saveScheduleDataById skips entries that still match rows with status 1 or 2,
                    // the deleted rows are refilled from the server.
                    deleteUnsavedScheduleSet(new SavedDataCallback() {
                        @Override
                        public void onSavedSchedule(String tag) {
                            try {
                                JSONArray schedules = (JSONArray)result.get("schedule");
                                saveScheduleDataById(new SavedDataCallback() {
                                    @Override
                                    public void onSavedSchedule(String tag) {
                                        if (saveCallBack != null)saveCallBack.onRollbackUnsaved();
                                    }
                                }, schedules, dispSid, getDatatype(), getDatakey());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, dispSid, ukey);
                }

                @Override
                public void onTelecomError(int errorCode, String message) {
                    if (saveCallBack != null){
                        // HANDLED_ERROR passes the server text through; other codes are turned
                        // into the library's formal message.
                        String msg = errorCode == NITelecomError.HANDLED_ERROR ? message : NITelecomError.getFormalMessage(context, errorCode);
                        saveCallBack.onRollbackUnsavedFail(msg);
                    }
                }
            }, dispSid, getDatatype(), getDatakey());
        }
    }

    // 各Formで処理を変えるもの
    /** ★必須ローカルデータ保存用JSON生成メソッド */
    public abstract JSONObject makeLocalScheduleData();
    /**
     * newukeyを生成するメソッド
     * newukeyは一番最初に生成
     **/
    public abstract String makeNewUkey();

    /** ★必須サーバーに送るJSONデータ生成 */
    public abstract JSONObject makePostData();
    /** サーバーに送るUkey生成 */
    public String makePostUkey() {
        // For a new form, the datakey is replaced by "0": "sch::42" is sent as "sch::0". An
        // existing form sends ukey unchanged.
        String ukey = this.ukey;
        if(isNew) {
            ukey = this.ukey.split("::", 0)[0] + "::0";
        }
        return ukey;
    }
    /** サーバーに送るscheduleKey */
    public String makePostScPid() {
        // Returns "" here, which makes telecomSave and telecomDelete leave sc_pid out of the
        // request.
        return "";
    }
    /** unsaveフォームデータ */
    public abstract JSONObject makeUnsavedFormData();

    /** 保存されるukeyを作るメソッド */
    protected String makeSavedUkey(String skey, String sdate) {
        // The sdate argument is not used in this version. The key is built from the current
        // datatype: "sch" with "42" gives "sch::42".
        String saveUkey = getDatatype() + "::" + skey;
        return saveUkey;

    }

    /** 保存前のデータチェック */
    public abstract List<String> valid();

    /** 保存前の日報設定解除 */
    protected void rebookInformBefore(String ukey, Boolean isDelete) {
    }

    /** スケジュールからローカルDBに保存するメソッド*/
    private void saveScheduleData(SavedDataCallback callback, JSONObject rawData, String oldUkey, String sid
            , int deleteFlg, int unsavedStatus) {
        // Builds the row from rawData, which needs ukey, datatype, datakey, sdate, edate, title
        // and body. All of these are read before any delete, so a missing key throws JSONException
        // and leaves the table unchanged. The completion callback still fires in that case.
        final String sid_ = sid;
        final JSONObject data = rawData;
        final SavedDataCallback callback_ = callback;
        final String oldUkey_ = oldUkey;
        final int deleteFlg_ = deleteFlg;
        final int unsavedStatus_ = unsavedStatus;

        DatabaseTask task = new DatabaseTask(new DatabaseTaskProcs() {
            @Override
            public Integer doInBackground() {
                final OrmaDatabase odb = ((ScheduleApplication)NILibraryApplication.getNILibraryApplication()).getScheduleComponent().getOrmaDatabase();
                odb.transactionNonExclusiveSync(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            SC_ScheduleData sc_scheduledata = new SC_ScheduleData();
                            sc_scheduledata.sid = sid_;
                            sc_scheduledata.rawData = String.valueOf(data);
                            sc_scheduledata.ukey = data.getString("ukey");
                            sc_scheduledata.datatype = data.getString("datatype");
                            sc_scheduledata.datakey = data.getString("datakey");
                            sc_scheduledata.sdate = data.getLong("sdate");
                            sc_scheduledata.edate = data.getLong("edate");
                            // Title and body are joined with no separator: "Meeting" and "Room A"
                            // give "MeetingRoom A".
                            sc_scheduledata.searchText = data.getString("title") + data.getString("body");
                            // The current time from SCCalendar, stored as a string.
                            sc_scheduledata.recordRegdate = String.valueOf(SCCalendar.getInstance().toLong());
                            sc_scheduledata.unsavedStatus = unsavedStatus_;
                            sc_scheduledata.deleteFlg = deleteFlg_;
                            // 新しいデータで保存前のデータを削除
                            odb.relationOfSC_ScheduleData().deleter()
                                    .where("sid = ?", sid_)
                                    .where("ukey = ?", data.getString("ukey")).execute();
                            // 古いukeyのデータも消す。
                            if (! oldUkey_.equals("")) {
                                odb.relationOfSC_ScheduleData().deleter()
                                        .where("sid = ?", sid_)
                                        .where("ukey = ?", oldUkey_ ).execute();
                            }
                            // ループすべて削除の場合は同じ予定のデータを全部消す。
                            if (editMode.equals(Constants.Form.EDIT_MODE_LOOP_ALL)) {
                                if (deleteFlg_ == 1) {
                                    String oUkey = data.getString("ukey");
                                    String[] ssk = oUkey.split("::");
                                    odb.relationOfSC_ScheduleData().deleter()
                                                .where("datatype = ?", ssk[0])
                                                .where("datakey = ?", ssk[1]).execute();
                                }
                            }
                            // The insert runs last, inside the same transaction, so the deletes
                            // above cannot remove the new row.
                            odb.relationOfSC_ScheduleData().inserter().execute(sc_scheduledata);
                        }catch(JSONException e){
                            e.printStackTrace();
                        }
                    }});
                return DatabaseTask.DB_PROC_OK;
            }
            @Override
            public void onPostExecute(Integer result) {
                // The callback fires even when the transaction caught a JSONException; save and
                // delete then send their request regardless.
                if(callback_ != null) {
                    callback_.onSavedSchedule("saveScheduleFromForm");
                }
            }
        }); // DatabaseTask
        task.execute();
    }

    /** ローカルDBにサーバーからScheduleを取得し保存するメソッド **/
    private void saveScheduleDataById(SavedDataCallback callback, JSONArray getSchedule, String dispsid, String datatype, String datakey) {
        // Keeps local pending edits and replaces everything else in the series with the server's
        // list. For example, if the server returns "sch::42::1" and "sch::42::2" while a local row
        // "sch::42::2" has status 1, only "::1" is inserted and the local "::2" is kept.
        final String sid=dispsid, datatype_= datatype, datakey_= datakey;
        final JSONArray schedules = getSchedule;
        final SavedDataCallback callback_ = callback;
        DatabaseTask task = new DatabaseTask(new DatabaseTaskProcs() {
            @Override
            public Integer doInBackground() {
                final OrmaDatabase odb = ((ScheduleApplication)NILibraryApplication.getNILibraryApplication()).getScheduleComponent().getOrmaDatabase();
                odb.transactionNonExclusiveSync(new Runnable() {
                    @Override
                    public void run() {
                        // Rows with status 1 (unsaved) or 2 (in progress) for this sid and series
                        // are the ones protected from being overwritten.
                        final List<SC_ScheduleData> schedules_db = odb.relationOfSC_ScheduleData().selector()
                                .where("sid = ?", sid)
                                .where("datatype = ?", datatype_ )
                                .where("datakey = ?", datakey_)
                                .where("(unsavedStatus = 1 OR unsavedStatus = 2)").toList();
                        try {
                            JSONObject sched;
                            List<SC_ScheduleData> scheddata = new ArrayList<SC_ScheduleData>();
                            //unsaveを除いたサーバーのデータをコンテナに入れる
                            for(int i = 0; i < schedules.length(); i++) {
                                sched = schedules.getJSONObject(i);

                                Boolean unsaveflg = false;
                                for(int j = 0; j < schedules_db.size(); j++){
                                    SC_ScheduleData unsave = schedules_db.get(j);
                                    // A server entry counts as pending only when both its app_sid
                                    // and its ukey match a protected local row.
                                    if(unsave.sid.equals(sched.getString("app_sid")) && unsave.ukey.equals(sched.getString("ukey"))) {
                                        unsaveflg = true;
                                        break;
                                    }
                                }
                                if(! unsaveflg) {
                                    SC_ScheduleData obj = new SC_ScheduleData();
                                    obj.sid = sid;
                                    obj.rawData = String.valueOf(sched);
                                    obj.ukey = sched.getString("ukey");
                                    obj.datatype = sched.getString("datatype");
                                    obj.datakey = sched.getString("datakey");
                                    obj.sdate = sched.getLong("sdate");
                                    obj.edate = sched.getLong("edate");
                                    obj.searchText = sched.getString("title") + sched.getString("body");
                                    obj.recordRegdate = String.valueOf(SCCalendar.getInstance().toLong());
                                    // Rows that come from the server are stored as synced and not
                                    // deleted.
                                    obj.unsavedStatus = 0;
                                    obj.deleteFlg = 0;
                                    scheddata.add(obj);
                                }
                            }
                            // Only synced rows (status 0) of the series are removed. This runs
                            // after the loop, so a JSONException in the loop leaves the table
                            // untouched.
                            odb.relationOfSC_ScheduleData().deleter()
                                    .where("sid = ?", sid)
                                    .where("datatype = ?", datatype_ )
                                    .where("datakey = ?", datakey_)
                                    .where("unsavedStatus = 0").execute();
                            odb.relationOfSC_ScheduleData().inserter().executeAll(scheddata);
                        }catch(JSONException e) {
                            e.printStackTrace();
                        }
                    }});
                return DatabaseTask.DB_PROC_OK;
            }
            @Override
            public void onPostExecute(Integer result) {
                if(callback_ != null) {
                    callback_.onSavedSchedule("saveScheduleDataById");
                }
            }
        }); // DatabaseTask
        task.execute();
    }

    /**
     * Replaces any unsaved-form row for this sid and ukey. The first existing row's recordRegdate
     * is kept, so repeated saves of the same record keep their original registration time.
     */
    private void saveUnsavedFormData(SavedDataCallback callback, JSONObject formData
            , String sid, String ukey, String command, String editMode, String errorType, String message) {
        final String sid_ = sid;
        final String ukey_ = ukey;
        final JSONObject formData_ = formData;
        final String command_ = command;
        final String editMode_ = editMode;
        final String errorType_ = errorType;
        final String message_ = message;
        final SavedDataCallback callback_ = callback;
        DatabaseTask task = new DatabaseTask(new DatabaseTaskProcs() {

            @Override
            public Integer doInBackground() {
                final OrmaDatabase odb = ((ScheduleApplication)NILibraryApplication.getNILibraryApplication()).getScheduleComponent().getOrmaDatabase();
                odb.transactionNonExclusiveSync(new Runnable() {
                    @Override
                    public void run() {

                        List<SC_UnsavedFormData> savedUnsaved = odb.relationOfSC_UnsavedFormData().selector()
                                .where("sid = ?", sid_)
                                .where("ukey = ?",ukey_).toList();
                        SC_UnsavedFormData sc_unsavedformdata = new SC_UnsavedFormData();
                        sc_unsavedformdata.sid = sid_;
                        sc_unsavedformdata.ukey = ukey_;
                        sc_unsavedformdata.command = command_;
                        sc_unsavedformdata.editMode = editMode_;
                        sc_unsavedformdata.errorType = errorType_;
                        sc_unsavedformdata.unsavedMessage = message_;
                        sc_unsavedformdata.formData = formData_.toString();
                        // 既存データがあれば登録日時を引き継ぐ
                        if(savedUnsaved.size() > 0) {
                            sc_unsavedformdata.recordRegdate = savedUnsaved.get(0).recordRegdate;
                        } else {
                            sc_unsavedformdata.recordRegdate = String.valueOf(SCCalendar.getInstance().toLong());
                        }
                        // Delete-then-insert inside one transaction leaves exactly one row for
                        // this sid and ukey.
                        odb.relationOfSC_UnsavedFormData().deleter().where("sid = ?", sid_).where("ukey = ?",ukey_).execute();
                        odb.relationOfSC_UnsavedFormData().inserter().execute(sc_unsavedformdata);
                    }});
                return DatabaseTask.DB_PROC_OK;
            }
            @Override
            public void onPostExecute(Integer result) {
                if(callback_ != null) {
                    callback_.onSavedSchedule("saveUnsavedFormData");
                }
            }
        }); // DatabaseTask
        task.execute();
    }

    /**
     * The parameter order is ukey then sid, unlike the other helpers. If no row matches, nothing
     * changes and the callback still fires.
     */
    private void updateUnsavedStatus(SavedDataCallback callback, String ukey, String sid, Integer unsavedstatus) {
        final String ukey_ = ukey, sid_ = sid;
        final Integer unsavedstatus_ = unsavedstatus;
        final SavedDataCallback callback_ = callback;
        DatabaseTask task = new DatabaseTask(new DatabaseTaskProcs() {

            @Override
            public Integer doInBackground() {
                final OrmaDatabase odb = ((ScheduleApplication)NILibraryApplication.getNILibraryApplication()).getScheduleComponent().getOrmaDatabase();
                odb.transactionNonExclusiveSync(new Runnable() {
                    @Override
                    public void run() {
                        odb.relationOfSC_ScheduleData().updater().unsavedStatus(unsavedstatus_)
                                .where("sid = ?", sid_).where("ukey = ?", ukey_).execute();

                    }});
                return DatabaseTask.DB_PROC_OK;
            }

            @Override
            public void onPostExecute(Integer result) {
                if(callback_ != null) {
                    callback_.onSavedSchedule("updateUnsavedStatus");
                }
            }
        }); // DatabaseTask
        task.execute();
    }

    /**
     * Renames the row and resets its flags in one update. newKey must contain "::", because its
     * second part becomes the datakey: "sch::42" sets datakey "42". No callback is reported.
     */
    private void updateScheduleUkeyAndFlags(String sid, String oldKey, String newKey, int unsavedStatus, int deleteFlg) {
        final String oldKey_ = oldKey, newKey_ = newKey;
        final int unsavedStatus_ = unsavedStatus, deleteFlg_ = deleteFlg;
        final String sid_ = sid;
        DatabaseTask task = new DatabaseTask(new DatabaseTaskProcs() {

            @Override
            public Integer doInBackground() {
                final OrmaDatabase odb = ((ScheduleApplication)NILibraryApplication.getNILibraryApplication()).getScheduleComponent().getOrmaDatabase();
                odb.transactionNonExclusiveSync(new Runnable() {
                    @Override
                    public void run() {
                        String[] splited = newKey_.split("::");
                        odb.updateSC_ScheduleData().ukey(newKey_).datakey(splited[1]).unsavedStatus(unsavedStatus_).deleteFlg(deleteFlg_)
                                .where("sid = ?", sid_).where("ukey = ?", oldKey_).execute();

                    }});
                return DatabaseTask.DB_PROC_OK;
            }

            @Override
            public void onPostExecute(Integer result) {

            }
        }); // DatabaseTask
        task.execute();
    }

    /**
     * Changes only errorType and unsavedMessage; the stored command, editMode and form JSON stay
     * as saved.
     */
    private void updateUnsavedFormData(SavedDataCallback callback, String sid, String ukey, String errorType, String msg) {
        final String sid_ = sid;
        final String ukey_ = ukey;
        final String errorType_ = errorType, msg_ = msg;
        final SavedDataCallback callback_ = callback;
        DatabaseTask task = new DatabaseTask(new DatabaseTaskProcs() {

            @Override
            public Integer doInBackground() {
                final OrmaDatabase odb = ((ScheduleApplication)NILibraryApplication.getNILibraryApplication()).getScheduleComponent().getOrmaDatabase();
                odb.transactionNonExclusiveSync(new Runnable() {
                    @Override
                    public void run() {

                        odb.relationOfSC_UnsavedFormData().updater().errorType(errorType_).unsavedMessage(msg_)
                                .where("sid = ?", sid_).where("ukey = ?",ukey_).execute();
                    }});
                return DatabaseTask.DB_PROC_OK;
            }
            @Override
            public void onPostExecute(Integer result) {
                if(callback_ != null) {
                    callback_.onSavedSchedule("updateUnsavedFormData");
                }
            }
        }); // DatabaseTask
        task.execute();
    }

    /**
     * Removes the local schedule row for this sid and ukey, then reports through the callback if
     * one is given.
     */
    private void deleteScheduleData(SavedDataCallback callback, String sid, String ukey){
        final String sid_ = sid;
        final String ukey_ = ukey;
        final SavedDataCallback callback_ = callback;
        DatabaseTask task = new DatabaseTask(new DatabaseTaskProcs() {
            @Override
            public Integer doInBackground() {
                final OrmaDatabase odb = ((ScheduleApplication)NILibraryApplication.getNILibraryApplication()).getScheduleComponent().getOrmaDatabase();
                odb.transactionNonExclusiveSync(new Runnable() {
                    @Override
                    public void run() {
                    // ローカルDBからも削除
                        odb.relationOfSC_ScheduleData().deleter().where("sid = ?", sid_).where("ukey = ?",ukey_).execute();
                    }});
                return DatabaseTask.DB_PROC_OK;
            }
            @Override
            public void onPostExecute(Integer result) {
                if(callback_ != null) {
                    callback_.onSavedSchedule("deleteScheduleData");
                }
            }
        }); // DatabaseTask
        task.execute();
    }

    /**
     * Removes the unsaved-form row stored under the given key for this sid.
     */
    private void deleteUnsavedFormData(SavedDataCallback callback, String sid, String oldUkey){
        final String sid_ = sid;
        final String ukey_ = oldUkey;
        final SavedDataCallback callback_ = callback;
        DatabaseTask task = new DatabaseTask(new DatabaseTaskProcs() {
            @Override
            public Integer doInBackground() {
                final OrmaDatabase odb = ((ScheduleApplication)NILibraryApplication.getNILibraryApplication()).getScheduleComponent().getOrmaDatabase();
                odb.transactionNonExclusiveSync(new Runnable() {
                    @Override
                    public void run() {
                        odb.relationOfSC_UnsavedFormData().deleter().where("sid = ?", sid_).where("ukey = ?",ukey_).execute();
                    }});
                return DatabaseTask.DB_PROC_OK;
            }
            @Override
            public void onPostExecute(Integer result) {
                if(callback_ != null) {
                    callback_.onSavedSchedule("deleteUnsavedFormData");
                }
            }
        }); // DatabaseTask
        task.execute();
    }

    /**
     * Removes the local row for sid and ukey. Under loopAll it also removes every row of that
     * series in the sid, along with the matching unsaved-form rows; ukey must then contain "::".
     */
    private void deleteUnsavedScheduleSet(SavedDataCallback callback, String sid, String ukey) {
        final String sid_ = sid;
        final String ukey_ = ukey;
        final SavedDataCallback callback_ = callback;
        DatabaseTask task = new DatabaseTask(new DatabaseTaskProcs() {
            @Override
            public Integer doInBackground() {
                final OrmaDatabase odb = ((ScheduleApplication)NILibraryApplication.getNILibraryApplication()).getScheduleComponent().getOrmaDatabase();
                odb.transactionNonExclusiveSync(new Runnable() {
                    @Override
                    public void run() {
                        // ローカルDBからも削除
                        odb.relationOfSC_ScheduleData().deleter().where("sid = ?", sid_).where("ukey = ?",ukey_).execute();
                        if(editMode.equals(Constants.Form.EDIT_MODE_LOOP_ALL)) {
                            String[] splited = ukey_.split("::", 0);
                            odb.relationOfSC_ScheduleData().deleter().where("sid = ?", sid_)
                                    .where("datatype = ?", splited[0])
                                    .where("datakey = ?", splited[1]).execute();

                            // For loopAll, every unsaved form row whose ukey is "datatype::datakey"
                            // or starts with "datatype::datakey::" is removed: "sch::42::3" removes
                            // "sch::42::1" and "sch::42::3" as well.
                            odb.relationOfSC_UnsavedFormData().deleter().where("sid = ?", sid_).where("(ukey = ? OR ukey LIKE ?)", splited[0] + "::" + splited[1], splited[0] + "::" + splited[1] + "::%").execute();

                        } else {
                            odb.relationOfSC_UnsavedFormData().deleter().where("sid = ?", sid_).where("ukey = ?",ukey_).execute();
                        }
                    }});
                return DatabaseTask.DB_PROC_OK;
            }
            @Override
            public void onPostExecute(Integer result) {

                if(callback_ != null) {
                    callback_.onSavedSchedule("deleteUnsavedScheduleSet");
                }
            }
        }); // DatabaseTask
        task.execute();
    }

    // async

    public static void isExistUnsaved(final GetDataCallback callback) {
        // True when any schedule row in any sid has unsavedStatus 1; rows still in progress (2)
        // are not counted.
        DatabaseTask task = new DatabaseTask(new DatabaseTaskProcs() {
            private boolean isExistUnsaved = false;
            @Override
            public Integer doInBackground() {
                final OrmaDatabase odb = ((ScheduleApplication)NILibraryApplication.getNILibraryApplication()).getScheduleComponent().getOrmaDatabase();
                odb.transactionNonExclusiveSync(new Runnable() {
                    @Override
                    public void run() {
                        isExistUnsaved = odb.relationOfSC_ScheduleData().selector()
                                .where("unsavedStatus = ?", 1).toList().size() > 0;
                    }});
                return DatabaseTask.DB_PROC_OK;
            }
            @Override
            public void onPostExecute(Integer result) {
                callback.onGetExistIsUnsaved(isExistUnsaved);
            }
        }); // DatabaseTask
        task.execute();
    }

    /**
     * Returns the rows for sid and ukey without calling parseRaw, with null in place of the
     * unsaved list and an empty tag.
     */
    public static void getScData(final GetDataCallback callback, final String sid, final String ukey){
        DatabaseTask task = new DatabaseTask(new DatabaseTaskProcs() {
            private List<SC_ScheduleData> schedule = null;
            @Override
            public Integer doInBackground() {
                final OrmaDatabase odb = ((ScheduleApplication)NILibraryApplication.getNILibraryApplication()).getScheduleComponent().getOrmaDatabase();
                odb.transactionNonExclusiveSync(new Runnable() {
                    @Override
                    public void run() {
                        schedule = odb.relationOfSC_ScheduleData().selector().where("sid = ?", sid).where("ukey = ?", ukey).toList();

                    }});
                return DatabaseTask.DB_PROC_OK;
            }
            @Override
            public void onPostExecute(Integer result) {
                callback.onGetSchedule(schedule, null, "");
            }
        });
        task.execute();
    }

    /**
     * Reads the unsaved-form rows for sid and ukey on a background task and passes the list to
     * callback on completion.
     */
    public static void getUnsavedFormData(final GetUnsavedFormData callback, final String sid, final String ukey){
        DatabaseTask task = new DatabaseTask(new DatabaseTaskProcs() {
            private List<SC_UnsavedFormData> mUnsavedFormData = null;
            @Override
            public Integer doInBackground() {
                final OrmaDatabase odb = ((ScheduleApplication)NILibraryApplication.getNILibraryApplication()).getScheduleComponent().getOrmaDatabase();
                odb.transactionNonExclusiveSync(new Runnable() {
                    @Override
                    public void run() {
                        String[] keys = ukey.split("::");
                        // A three-part ukey such as "sch::42::3" matches the unsaved form row
                        // "sch::42" and every row starting with "sch::42::". Any other ukey must
                        // match exactly.
                        if (keys.length == 3) {
                            mUnsavedFormData = odb.relationOfSC_UnsavedFormData().selector().where("sid = ?", sid).where("(ukey = ? OR ukey LIKE ?)", keys[0] + "::" + keys[1], keys[0] + "::" + keys[1] + "::%").toList();
                        } else {
                            mUnsavedFormData = odb.relationOfSC_UnsavedFormData().selector().where("sid = ?", sid).where("ukey = ?", ukey).toList();
                        }
                    }});
                return DatabaseTask.DB_PROC_OK;
            }
            @Override
            public void onPostExecute(Integer result) {
                callback.onGetUnsavedFormData(mUnsavedFormData);
            }
        });
        task.execute();
    }

    /**
     * AutoUploadUnsaved.isActing is set on the calling thread before the task starts and cleared
     * only in onPostExecute, so it stays true for the whole update.
     */
    public static void unsavedDataForceKilled(){
        AutoUploadUnsaved.isActing = true;
        DatabaseTask task = new DatabaseTask(new DatabaseTaskProcs() {
            @Override
            public Integer doInBackground() {
                final OrmaDatabase odb = ((ScheduleApplication) NILibraryApplication.getNILibraryApplication()).getScheduleComponent().getOrmaDatabase();
                odb.transactionNonExclusiveSync(new Runnable() {
                    @Override
                    public void run() {
                        // The "processing" rows are read before they are renamed, so every
                        // interrupted save or delete gets its schedule row set to unsaved (1).
                        List<SC_UnsavedFormData> unsaveddatas = odb.relationOfSC_UnsavedFormData().where("errorType = ?", "processing").selector().toList();
                        for (int i = 0; i < unsaveddatas.size(); i++) {
                            odb.relationOfSC_ScheduleData().updater().unsavedStatus(1).where("sid = ?", unsaveddatas.get(i).sid).where("ukey = ?", unsaveddatas.get(i).ukey).execute();
                        }
                        // After the loop, all remaining "processing" rows become "killed" in the
                        // same transaction.
                        odb.relationOfSC_UnsavedFormData().updater().errorType("killed").where("errorType = ?", "processing").execute();
                    }
                });
                return DatabaseTask.DB_PROC_OK;
            }

            @Override
            public void onPostExecute(Integer result) {
                AutoUploadUnsaved.isActing = false;
            }
        });
        task.execute();
    }

    /**
     * The default 0 keeps a normal save from triggering the series-wide delete in
     * saveScheduleData.
     */
    protected int getDeleteFlgWhenSave(){
        return 0;
    }

}
