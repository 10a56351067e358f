/*
 * Runs the screen that creates or edits one action record and hands the edited model back or saves
 * it through the model. onCreate builds an ActionFormMdl from the intent and marks related
 * notifications read. The first onResume asks the model for local data, which returns in
 * onGetSchedule. That callback fills the model from the stored row or an unsaved draft, builds the
 * form, and for an edit whose detail is not loaded yet starts a network request whose callback
 * rebuilds the form. Save and delete copy widget values into the model through setMdlDataFromView
 * and use the model's isSaving flag to block overlapping requests; drafts are saved by the model,
 * which replies through the FormMdlSaveCallback methods.
 */
package jp.co.quarivia.schedule.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import jp.co.quarivia.nilibrary.telecom.NITelecomCallBack;
import jp.co.quarivia.nilibrary.ui.NIEasySnackbar;
import jp.co.quarivia.nilibrary.ui.NIUIEvent;
import jp.co.quarivia.schedule.ActionFormMdl;
import jp.co.quarivia.schedule.Constants;
import jp.co.quarivia.schedule.FormMdlSaveCallback;
import jp.co.quarivia.schedule.GetDataCallback;
import jp.co.quarivia.schedule.R;
import jp.co.quarivia.schedule.calen.SCCalendar;
import jp.co.quarivia.schedule.database.SC_ScheduleData;
import jp.co.quarivia.schedule.database.SC_UnsavedFormData;
import jp.co.quarivia.schedule.utils.ScNotification;
import jp.co.quarivia.schedule.utils.UtilApp;
import jp.co.quarivia.schedule.utils.UtilString;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * アクション登録フォーム
 *
 */
public class ActionFormRegActivity extends FormActivity implements GetDataCallback, FormMdlSaveCallback {

    /**
     * Set true in onCreate and cleared at the end of onResume, so local data is requested only on
     * the first resume after creation and not each time the screen returns to the foreground.
     */
    private boolean mIsOnCreated = false;
    private ActionFormMdl mdl;
    /**
     * Category ids in spinner order, rebuilt by buildForm; setMdlDataFromView turns the selected
     * spinner position back into an id through this list.
     */
    private ArrayList<String> mCategoryIdList;
    /**
     * Category id string to spinner position, used to select the model's current category. When
     * the model has no category, the "-" placeholder is added under its own position written as a
     * string.
     */
    private HashMap<String, Integer> mCategoryIdPos;
    /**
     * Status id, parsed to int, mapped to spinner position. setMdlDataFromView searches this map
     * by value to turn a position back into an id.
     */
    private SparseArray<Integer> mStatusIdPos;
    /**
     * Priority id to spinner position, built and read back the same way as the status map.
     */
    private SparseArray<Integer> mPriorityIdPos;
    /**
     * Backs the end-date label; created in buildForm, changed by the date picker and read into the
     * model by setMdlDataFromView.
     */
    private SCCalendar mEdateCal;
    /**
     * Backs the start-date label in the same way, even while the start-date switch is off, so the
     * picker always has a date to open on.
     */
    private SCCalendar mSdateCal;
    /**
     * Delete permission flag; the value "0" hides the delete menu item. Taken from the intent
     * first and replaced by the detail response when that arrives.
     */
    private String mHasAccDelete;

    /**
     * Initial dates from the intent, where 0 means none. buildForm applies each one once and then
     * resets it to 0, so a later rebuild keeps the dates already held by the model.
     */
    private Long mInitSdate;
    private Long mInitEdate;

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout has to be set before any findViewById call in the callbacks that follow.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_action_reg);

        // 初回起動判定
        mIsOnCreated = true;

        // インテントからモデルを取得
        Intent intent = getIntent();

        // 設定データ取得
        mHasAccDelete = intent.getStringExtra("hasAccDelete");

        // getLongExtra falls back to 0L when the extra is absent, which buildForm treats as no
        // initial date.
        mInitSdate = intent.getLongExtra("initSdate", 0L);
        mInitEdate = intent.getLongExtra("initEdate", 0L);

        // A model passed by the caller is reused; otherwise an empty one is created and filled by
        // the setters below.
        mdl = intent.getParcelableExtra("mdl");
        if (mdl == null) {
            mdl = new ActionFormMdl();
        }

        // モデル初期化
        mdl.setContext(getApplicationContext()); // AppContext
        mdl.setCommand();
        // The ukey and display sid given here are read back from the model by the notification
        // calls and the data requests that follow.
        mdl.setUkeyDispsid(intent.getStringExtra("ukey"), intent.getStringExtra("sid"));
        mdl.setResources(getResources());
        mdl.setPrefSC(this.mPrefSC);

        // 初期ステータスをセット
        mdl.setDataInit();

        // 未読情報 既読へ
        final ScNotification notification = new ScNotification();
        // Marks this record's unread notifications and new-info entries as read, using the ukey
        // and dispSid now held by the model.
        notification.setAppContext(mContext);
        notification.readOneUkey(mdl.dispSid, mdl.ukey);
        notification.readOneUkeyForNewInfo(mdl.ukey);

        // The datakey is parsed as a Long, and zero or below means a new record. A new record
        // needs no server detail, so its status is set to FORM_DETAIL_SUCCESS at once. That skips
        // the detail request in onGetSchedule and lets setMdlDataFromView read the status,
        // category, priority and public widgets.
        if (Long.valueOf(mdl.getDatakey()) <= 0L) { // 新規の場合のみ

            mdl.isNew = true;
            mdl.formDetailStatus = Constants.Form.FORM_DETAIL_SUCCESS;
            setTitle(R.string.word_new_regist);

        } else { // 編集の場合
            // Editing keeps the model's existing detail status, which onGetSchedule checks to
            // decide whether to fetch the detail.
            setTitle(R.string.word_edit); // 編集
        }

        // ActionBarForHome表示
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /** {@inheritDoc} */
    @Override
    public void onResume() {
        // The model delivers its result asynchronously to onGetSchedule on this activity.
        super.onResume();

        if (mIsOnCreated) {
            mdl.getScheduleData(this);
        }

        // 初回起動フラグ設定
        mIsOnCreated = false;
    }

    /** {@inheritDoc} */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the model's reference to its save callback when the activity is destroyed.
        mdl.saveCallBack = null;
    }

    /** {@inheritDoc} */
    @Override
    public void onGetSchedule(List<SC_ScheduleData> daoDataL, List<SC_UnsavedFormData> daoDataUnsavedL, String errorMessage) {

        //　登録の場合以外は、BD情報必須
        if (!mdl.isNew && daoDataL.size() == 0) {

            // An edit with no local row shows an error and closes on OK. The code below still runs
            // meanwhile, so the form is built from whatever the model holds.
            UtilApp.makeErrorDlg(mContext, getString(R.string.msg_not_found_data_in_appli), new DialogInterface.OnClickListener() {
                /** {@inheritDoc} */
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActionFormRegActivity.this.finish(); // OK押下時は、画面終了
                }
            });
        }

        // 該当データの存在する場合はセット
        if (daoDataL.size() > 0) {

            // Only the first returned row is used.
            SC_ScheduleData daoData = daoDataL.get(0);

            mdl.setDataFromLocal(daoData);
        }

        // 編集途中データがある場合これをセット
        if (daoDataUnsavedL.size() > 0) {

            // Only the first draft is used. Its stored formData JSON is applied with
            // setDataFromServer using the true flag, after the local row, so draft values take
            // precedence.
            SC_UnsavedFormData daoDataUnsaved = daoDataUnsavedL.get(0);

            // フラグを立てる
            mdl.isUnsaved = true;

            try {

                // サーバー情報をセット
                JSONObject formDataObj = new JSONObject(daoDataUnsaved.formData);
                // A JSONException here is only logged, which skips both the message area and
                // buildForm for this branch.
                mdl.setDataFromServer(formDataObj, true);

                // 編集途中データセット
                mdl.unsavedErrorType = daoDataUnsaved.errorType;
                // The draft's error type is stored for the menu code, which hides save and delete
                // when it equals "processing".
                mdl.appliUpddt = daoDataUnsaved.recordRegdate;

                // 編集途中メッセージセットアップ
                buildUnsavedMsgArea(daoDataUnsaved, mdl);

                buildForm();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else { // 編集途中でなければ

            // The form is first built from local data. For an edit still at FORM_DETAIL_UNDONE,
            // the block below then requests the detail, and getFormOpenCallBack rebuilds the form
            // when the reply arrives.
            buildForm();
        }

        // 詳細データ取るべき
        if (!mdl.isNew && mdl.formDetailStatus == Constants.Form.FORM_DETAIL_UNDONE) {

            // toast表示
            NIEasySnackbar.toast(findViewById(R.id.form_action_reg), this.mContext,
                    getString(R.string.msg_get_detail_data));

            // 電文
            mdl.telecomOpen(getFormOpenCallBack(), mdl.ukey);
        }
    }

    /**
     * 詳細取得コールバック
     * @return コールバック
     */
    protected NITelecomCallBack getFormOpenCallBack() {

        // Both outcomes end in buildForm. Success marks the detail loaded and applies any config,
        // data and delete permission found in the reply. An error marks the detail as failed so
        // the form shows the local values.
        return new NITelecomCallBack() {

            /** {@inheritDoc} */
            @Override
            public void onTelecomCallback(JSONObject jsonObj) {

                // 詳細セット済
                mdl.formDetailStatus = Constants.Form.FORM_DETAIL_SUCCESS;

                // 設定
                if (jsonObj.has("actionConfig")) {

                    // The actionConfig value is stored as its JSON text under ACTION_FORM_CONFIG
                    // in the shared preferences, and the model is then given the preferences again
                    // so it sees the new config.
                    try {

                        // 設定データセット
                        mPrefSC.edit().putString(Constants.ACTION_FORM_CONFIG, String.valueOf(jsonObj.get("actionConfig")))
                                        .apply();
                        mdl.setPrefSC(mPrefSC);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // データ
                if (jsonObj.has("openAction")) {

                    try {

                        // openAction is read as an object holding a message array, a status
                        // string, a data object and a hasAccDelete string.
                        JSONObject openActionObj = (JSONObject) jsonObj.get("openAction");

                        // メッセージ
                        JSONArray messageArr = (JSONArray) openActionObj.get("message");
                        // The message strings are joined with newlines; for example, ["A", "B"]
                        // becomes "A\nB". The joined text is shown only when the status is
                        // "error".
                        String[] messageArray = new String[messageArr.length()];

                        for (int i = 0; i < messageArr.length(); i++) {

                            messageArray[i] = (String) messageArr.get(i);
                        }
                        String message = StringUtils.join(messageArray, "\n");

                        // "status"が"error"の場合のみNG
                        if (openActionObj.getString("status").equals("error")) { // エラーの場合

                            // エラーダイアログ表示
                            UtilApp.makeErrorDlg(mContext, message, new DialogInterface.OnClickListener() {

                                /** {@inheritDoc} */
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // 未保存データでない場合は画面終了
                                    if (!mdl.isUnsaved) {

                                        // On an error status, a record that is not a draft closes
                                        // with RESULT_OK when the dialog is confirmed. A draft
                                        // stays open so its local copy can still be edited.
                                        setResult(RESULT_OK, null);
                                        finish();
                                    }
                                }
                            });

                        } else {// フォーム詳細・処理

                            // データセット
                            mdl.setDataFromServer((JSONObject) openActionObj.get("data"), false);

                            // 削除権限
                            mHasAccDelete = openActionObj.getString("hasAccDelete");
                        }

                    } catch (JSONException e) {
                        // A parse failure is only logged; the success toast and the rebuild below
                        // still run.
                        e.printStackTrace();
                    }
                }

                // toast表示
                NIEasySnackbar.toast(findViewById(R.id.form_action_reg), mContext,
                        getString(R.string.msg_get_detail_data_succeed));

                // form構築
                buildForm();
            }

            /** {@inheritDoc} */
            @Override
            public void onTelecomError(int statusCode, String errorMessage) {

                // With FORM_DETAIL_ERROR, setMdlDataFromView leaves the public, status, category
                // and priority values in the model as loaded instead of reading them from the
                // widgets.
                mdl.formDetailStatus = Constants.Form.FORM_DETAIL_ERROR;
                NIEasySnackbar.toast(findViewById(R.id.form_action_reg), mContext, getString(R.string.msg_get_detail_data_failed));

                // form構築
                buildForm();
            }
        };
    }

    /**
     * フォーム構築
     */
    protected void buildForm() {

        // フォームデータがある場合
        if (mdl.formConf == null || mdl.formConf.equals("")) {
            // Without form config nothing is built, and appendFormEvent is not called either.
            return;
        }

        // Every field's title and choices come from formConf. A JSONException stops the remaining
        // fields and is only logged, while appendFormEvent after the catch still runs.
        try {

            // All public, All private
            final JSONObject acPublicConfObj = (JSONObject) mdl.formConf.get("ac_public");
            ((TextView) findViewById(R.id.ac_public_t)).setText(getTitle(acPublicConfObj, true));

            // acPublicがNullの場合Switchを表示しない(notVisible)
            if (mdl.ac_public == null) {

                // A null public flag hides the switch and shows a placeholder in its place.
                // Otherwise the value "1" checks the switch and any other value leaves it
                // unchecked.
                findViewById(R.id.ac_public_c).setVisibility(View.GONE);
                findViewById(R.id.ac_public_c_null).setVisibility(View.VISIBLE);
            } else {

                findViewById(R.id.ac_public_c).setVisibility(View.VISIBLE);
                findViewById(R.id.ac_public_c_null).setVisibility(View.GONE);

                if (mdl.ac_public.equals("1")) {

                    ((Switch) findViewById(R.id.ac_public_c)).setChecked(true);

                } else {

                    ((Switch) findViewById(R.id.ac_public_c)).setChecked(false);
                }
            }

            // The switch is disabled when the flag is null, and only a non-null flag wires the row
            // click below.
            Switch acPublicSwitch = (Switch) findViewById(R.id.ac_public_c);
            if (mdl.ac_public == null) {

                acPublicSwitch.setEnabled(false);

            } else {

                final Switch resAcPublicSwitch = acPublicSwitch;

                // Tapping anywhere on the row toggles the switch, which is the only time this
                // listener is set.
                findViewById(R.id.ac_public).setOnClickListener(new View.OnClickListener() {
                    /** {@inheritDoc} */
                    @Override
                    public void onClick(View v) {

                        resAcPublicSwitch.toggle();
                    }
                });

                acPublicSwitch.setEnabled(true);
            }

            // Status
            final JSONObject acStatusConfObj = (JSONObject) mdl.formConf.get("ac_status");
            ((TextView) findViewById(R.id.ac_status_t)).setText(getTitle(acStatusConfObj, true));

            // 選択肢格納リスト
            JSONArray subChoiceArr = (JSONArray) acStatusConfObj.get("sub_choices");

            Spinner optionSpinner = (Spinner) findViewById(R.id.ac_status_c);

            // Each sub_choices id must be a JSON string holding an integer. For example,
            // [{id:"1",name:"Open"},{id:"3",name:"Done"}] gives the map {1→0, 3→1} and the names
            // ["Open", "Done"].
            mStatusIdPos = new SparseArray<Integer>();
            ArrayList<String> subChoiceList = new ArrayList<String>();
            JSONObject jobj = new JSONObject();
            for (int i = 0; i < subChoiceArr.length(); i++) {
                jobj = subChoiceArr.getJSONObject(i);

                mStatusIdPos.put(Integer.valueOf((String) jobj.get("id")), i);

                subChoiceList.add(i, jobj.getString("name"));
            }

            //チェンジ担当者で担当外のステータスの場合、fullchoicesのステータスを追加する
            if ((mdl.ac_status != null) && (mStatusIdPos.get(Integer.valueOf(mdl.ac_status)) == null)
                            && acStatusConfObj.has("sub_fullchoices")) {

                // When the current status is missing from sub_choices but listed in
                // sub_fullchoices, that one entry is appended at the end. With two sub_choices and
                // status "5", it gets position 2 and becomes the third spinner item.
                JSONArray fullChoiceArr = (JSONArray) acStatusConfObj.get("sub_fullchoices");
                for (int i = 0; i < fullChoiceArr.length(); i++) {

                    jobj = fullChoiceArr.getJSONObject(i);

                    if (jobj.getString("id").equals(mdl.ac_status)) {

                        int maxPos = subChoiceArr.length();
                        mStatusIdPos.put(Integer.valueOf((String) jobj.get("id")), maxPos);
                        subChoiceList.add(maxPos, jobj.getString("name"));
                    }

                }
            }

            // The placeholder position equals the original choice count. The full-choices append
            // above requires a non-null status and the placeholder requires a null one, so the two
            // never both use this slot.
            int unregPos = subChoiceArr.length(); // 未設定はスタート時の最後のPOS

            // 新規登録時は、未設定を追加
            if (mdl.ac_status == null) {
                // The placeholder is keyed by its own position, so reading the spinner back while
                // it is selected yields that position as the status id.
                mStatusIdPos.put(unregPos, unregPos);
                subChoiceList.add(unregPos, "-");
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.my_spinner_item, subChoiceList);

            optionSpinner.setAdapter(adapter);

            // 設定
            if (mdl.ac_status != null) {
                // The spinner is enabled only when the model has a status; otherwise it shows the
                // "-" placeholder and is disabled.
                optionSpinner.setSelection(mStatusIdPos.get(Integer.valueOf(mdl.ac_status)));

                // enable
                findViewById(R.id.ac_status_c).setEnabled(true);
            } else {

                // 未登録はposに渡す
                optionSpinner.setSelection(unregPos);

                // disable
                findViewById(R.id.ac_status_c).setEnabled(false);
            }

            //ステータスの表示・非表示設定
            if (mdl.isNew) {

                // 非表示 
                findViewById(R.id.ac_status).setVisibility(View.GONE);

            } else {

                // 表示
                findViewById(R.id.ac_status).setVisibility(View.VISIBLE);
            }

            // カテゴリ
            final JSONObject acCategoryConfObj = (JSONObject) mdl.formConf.get("ac_category");
            ((TextView) findViewById(R.id.ac_category_t)).setText(getTitle(acCategoryConfObj, true));

            // 選択肢格納リスト
            JSONArray subChoicesArr = (JSONArray) acCategoryConfObj.get("sub_choices");

            Spinner subChoicesSpinner = (Spinner) findViewById(R.id.ac_category_c);

            // Unlike status, category ids are kept as strings without parsing, with a parallel
            // list that gives the id at each position.
            mCategoryIdPos = new HashMap<String, Integer>();
            mCategoryIdList = new ArrayList<String>();
            ArrayList<String> subChoicesList = new ArrayList<String>();
            jobj = new JSONObject();
            for (int i = 0; i < subChoicesArr.length(); i++) {
                jobj = subChoicesArr.getJSONObject(i);

                mCategoryIdPos.put((String) jobj.get("id"), i);
                mCategoryIdList.add(i, String.valueOf(jobj.get("id")));
                subChoicesList.add(i, jobj.getString("name"));
            }

            // The placeholder position is the choice count, and it is used both as the category
            // key and as the id string in mCategoryIdList.
            int selectedPos = subChoicesArr.length(); // 未設定はスタート時の最後のPOS

            // 新規登録時は、未設定を追加
            if (mdl.ac_category == null) {
                // With three real categories, the placeholder has key "3", id "3" at index 3 and
                // the label "-".
                mCategoryIdPos.put(String.valueOf(selectedPos), selectedPos);
                mCategoryIdList.add(selectedPos, String.valueOf(selectedPos));
                subChoicesList.add(selectedPos, "-");
            }

            // choices
            ArrayAdapter<String> choicesAdapter = new ArrayAdapter<String>(this, R.layout.my_spinner_item, subChoicesList);

            subChoicesSpinner.setAdapter(choicesAdapter);

            // 設定
            if (mdl.ac_category != null) {

                // 選択肢にあればスピナーで選択、なければテキスト欄にセット
                if (mCategoryIdPos.containsKey(mdl.ac_category)) {

                    // A category found among the choices is selected in the spinner. Any other
                    // value goes into the free-text field, which setMdlDataFromView prefers
                    // whenever it is not blank.
                    subChoicesSpinner.setSelection(mCategoryIdPos.get(mdl.ac_category));

                } else {

                    EditText categoryCText = (EditText) findViewById(R.id.ac_category_c_text);

                    categoryCText.setText(mdl.ac_category);
                }
            }

            // With no category, both the spinner and the text field are disabled and the
            // placeholder is selected.
            if (mdl.ac_category == null) {

                // 非活性
                findViewById(R.id.ac_category_c).setEnabled(false);
                findViewById(R.id.ac_category_c_text).setEnabled(false);

                // 未登録はposに渡す
                subChoicesSpinner.setSelection(selectedPos);

            } else {

                // 活性
                findViewById(R.id.ac_category_c).setEnabled(true);
                findViewById(R.id.ac_category_c_text).setEnabled(true);
            }

            // タイトル
            final JSONObject acTitleConfObj = (JSONObject) mdl.formConf.get("ac_title");
            ((TextView) findViewById(R.id.ac_title_t)).setText(getTitle(acTitleConfObj, true));

            // 既に入っている場合は表示
            if (!mdl.ac_title.equals("")) {

                // The field is written only for a non-empty title, so a rebuild from a model with
                // an empty title leaves typed text in place.
                String title = mdl.ac_title;

                ((EditText) findViewById(R.id.ac_title_c)).setText(title);
            }

            //(日誌)開始日付初期値
            if (!mInitSdate.equals(0L)) {

                // The start date from the intent also sets a default end date one week later. The
                // end date from the intent, applied next, overrides this default when present.
                mdl.ac_sdate = mInitSdate;

                try {

                    // 終了日は開始日+1週間
                    SCCalendar cal = SCCalendar.getInstance(mdl.ac_sdate);

                    cal.add(Calendar.WEEK_OF_MONTH, 1);

                    mdl.ac_edate = cal.toLong();

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // セット済みにするためゼロに
                mInitSdate = 0L;
            }

            //(日誌)終了日付初期値
            if (!mInitEdate.equals(0L)) {

                // This runs after the start-date block, so an explicit end date wins over the one
                // computed from the start date.
                mdl.ac_edate = mInitEdate;

                // セット済みにするためゼロに
                mInitEdate = 0L;
            }

            // 終了日
            final JSONObject acEdateConfObj = (JSONObject) mdl.formConf.get("ac_edate");
            ((TextView) findViewById(R.id.ac_edate_t)).setText(getTitle(acEdateConfObj, true));

            // A positive end date is shown from the model; null or 0 falls back to today plus one
            // week, as the label and picker default.
            if (mdl.ac_edate != null && mdl.ac_edate > 0L) {

                // SCCalenderオブジェクトにセット
                try {

                    mEdateCal = SCCalendar.getInstance(mdl.ac_edate);
                    ((TextView) findViewById(R.id.ac_edate_c)).setText(mEdateCal.formatDate());

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            } else {

                // 新規ならば、期限は１週間後 現在日時で
                mEdateCal = SCCalendar.getInstance();
                mEdateCal.add(Calendar.WEEK_OF_MONTH, 1);
                ((TextView) findViewById(R.id.ac_edate_c)).setText(mEdateCal.formatDate());
            }

            // 開始日
            final JSONObject acSdateConfObj = (JSONObject) mdl.formConf.get("ac_sdate");
            ((TextView) findViewById(R.id.ac_sdate_t)).setText(getTitle(acSdateConfObj, true));

            // 開始日付Textviewオブジェクト
            TextView acSdateCText = (TextView) findViewById(R.id.ac_sdate_c);

            // スイッチ
            if (mdl.ac_sdate != null && mdl.ac_sdate > 0L) {

                ((Switch) findViewById(R.id.ac_sdate_switch)).setChecked(true);
                // The switch is on and the label visible only for a positive start date. That
                // matches setMdlDataFromView, which writes 0 when the switch is off.
                acSdateCText.setVisibility(View.VISIBLE);

            } else {

                ((Switch) findViewById(R.id.ac_sdate_switch)).setChecked(false);
                acSdateCText.setVisibility(View.GONE);
            }

            // 日付設定
            if (mdl.ac_sdate != null && mdl.ac_sdate > 0L) {

                // SCCalenderオブジェクトにセット
                try {

                    // A stored start date drives the calendar; otherwise today is used, so the
                    // picker has a date even while the switch is off.
                    mSdateCal = SCCalendar.getInstance(mdl.ac_sdate);
                    acSdateCText.setText(mSdateCal.formatDate());

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            } else {

                // 新規ならば、現在日時で
                mSdateCal = SCCalendar.getInstance();
                acSdateCText.setText(mSdateCal.formatDate());
            }

            // 優先度
            final JSONObject acPriorityConfObj = (JSONObject) mdl.formConf.get("ac_priority");
            ((TextView) findViewById(R.id.ac_priority_t)).setText(getTitle(acPriorityConfObj, true));

            // 選択肢格納リスト
            subChoiceArr = (JSONArray) acPriorityConfObj.get("sub_choices");

            Spinner priorityOptionSpinner = (Spinner) findViewById(R.id.ac_priority_c);

            // Priority uses the same id-to-position scheme and placeholder as status, but without
            // a full-choices fallback.
            mPriorityIdPos = new SparseArray<Integer>();
            ArrayList<String> priorityChoiceList = new ArrayList<String>();
            for (int i = 0; i < subChoiceArr.length(); i++) {
                jobj = subChoiceArr.getJSONObject(i);

                mPriorityIdPos.put(Integer.valueOf((String) jobj.get("id")), i);

                priorityChoiceList.add(i, jobj.getString("name"));
            }

            // The placeholder slot is recomputed from the priority choice count, since the
            // variable still holds the status value.
            unregPos = subChoiceArr.length(); // 未設定はスタート時の最後のPOS

            // 新規登録時は、未設定を追加
            if (mdl.ac_priority == null) {
                mPriorityIdPos.put(unregPos, unregPos);
                priorityChoiceList.add(unregPos, "-");
            }

            adapter = new ArrayAdapter<String>(this, R.layout.my_spinner_item, priorityChoiceList);

            priorityOptionSpinner.setAdapter(adapter);

            // 設定
            if (mdl.ac_priority != null) {
                // The selection comes from the map, so the model's priority must be one of the
                // listed ids.
                priorityOptionSpinner.setSelection(mPriorityIdPos.get(Integer.valueOf(mdl.ac_priority)));

            } else {
                // 未登録はposに渡す
                priorityOptionSpinner.setSelection(unregPos);

            }

            // enable control
            if (mdl.ac_priority == null) {

                // The spinner is enabled only when the model already has a priority.
                findViewById(R.id.ac_priority_c).setEnabled(false);
            } else {

                findViewById(R.id.ac_priority_c).setEnabled(true);
            }

            // 本文
            final JSONObject acBodyConfObj = (JSONObject) mdl.formConf.get("ac_body");
            ((TextView) findViewById(R.id.ac_body_t)).setText(getTitle(acBodyConfObj, true));

            // 既に入っている場合は表示
            if (!mdl.ac_body.equals("")) {

                // As with the title, only a non-empty body overwrites the field.
                String body = mdl.ac_body;

                ((EditText) findViewById(R.id.ac_body_c)).setText(body);
            }

        } catch (JSONException e) {
            // Only logged; fields after the failing one keep their previous content.
            e.printStackTrace();
        }

        // フォームイベント（日付ボタンより先に、入力イベントの設定）
        appendFormEvent();
    }

    /**
     * 日付ボタン押下
     * @param view　ビュー
     */
    public void onDateClick(View view) {

        // The view id picks which calendar to edit. The dialog opens on that calendar's current
        // date, and the chosen date updates only the calendar and its label, reaching the model
        // when setMdlDataFromView runs.
        if (view.getId() == R.id.ac_edate_c) {

            final TextView resbtn = (TextView) findViewById(view.getId());

            DatePickerDialog dialog = new DatePickerDialog(this,
                            new DatePickerDialog.OnDateSetListener() {

                                /** {@inheritDoc} */
                                @Override
                                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                                    // DatePicker and Calendar both use months starting at 0, so
                                    // the month passes through unchanged. Hour, minute and second
                                    // are set to zero.
                                    mEdateCal.set(year, monthOfYear, dayOfMonth, 0, 0, 0); // PickerでSec,Milriは全く意味無い
                                    resbtn.setText(mEdateCal.formatDate());
                                }
                            }, mEdateCal.get(Calendar.YEAR), mEdateCal.get(Calendar.MONTH),
                            mEdateCal.get(Calendar.DAY_OF_MONTH));
            // Hides the calendar view so that only the date picker controls are shown.
            dialog.getDatePicker().setCalendarViewShown(false);
            dialog.show();

        } else if (view.getId() == R.id.ac_sdate_c) {

            // Same flow for the start date, using mSdateCal.
            final TextView resbtnSdate = (TextView) findViewById(view.getId());

            DatePickerDialog dialog = new DatePickerDialog(this,
                            new DatePickerDialog.OnDateSetListener() {

                                /** {@inheritDoc} */
                                @Override
                                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                                    mSdateCal.set(year, monthOfYear, dayOfMonth, 0, 0, 0); // PickerでSec,Milriは全く意味無い

                                    resbtnSdate.setText(mSdateCal.formatDate());
                                }
                            }, mSdateCal.get(Calendar.YEAR),
                            mSdateCal.get(Calendar.MONTH), mSdateCal.get(Calendar.DAY_OF_MONTH));
            dialog.getDatePicker().setCalendarViewShown(false);
            dialog.show();
        }
    }

    /**
     * 入力等のイベントの追加
     */
    protected void appendFormEvent() {

        // 開始日
        final Switch sdateSwitch = (Switch) findViewById(R.id.ac_sdate_switch);
        // Tapping the start-date row toggles its switch. Switch changes then show or hide the date
        // label, because buildForm sets the starting state before this runs.
        findViewById(R.id.ac_sdate).setOnClickListener(new View.OnClickListener() {
            /** {@inheritDoc} */
            @Override
            public void onClick(View v) {
                sdateSwitch.toggle();
            }
        });
        sdateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            /** {@inheritDoc} */
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The label is looked up on each change rather than captured.
                TextView sdateCText = (TextView) findViewById(R.id.ac_sdate_c);
                if (isChecked) {
                    sdateCText.setVisibility(View.VISIBLE);
                } else {
                    sdateCText.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * アクションバー項目の構築
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The menu is kept in mMenu, and the draft-processing rule is applied here as well as in
        // onPrepareOptionsMenu.
        getMenuInflater().inflate(R.menu.form_reg, menu);

        mMenu = menu;

        // 処理中の未保存データは保存ボタン、削除ボタンともに非表示
        if (mdl.isUnsaved && mdl.unsavedErrorType.equals("processing")) {
            // A draft still being processed can be neither saved nor deleted from this screen.
            mMenu.findItem(R.id.menu_save).setVisible(false);
            mMenu.findItem(R.id.menu_delete).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The steps run in order: the new-or-edit rule first, then the permission rule, then the
        // processing rule. The later steps only hide items, so any rule that hides wins; for
        // example, an edit with hasAccDelete "0" ends up without delete.
        MenuItem deleteItem = menu.findItem(R.id.menu_delete);

        // 新規の場合は非表示
        if (this.mdl.isNew) {
            deleteItem.setVisible(false);
        } else {
            deleteItem.setVisible(true);
        }

        // 削除権限がない場合は非表示
        if (mHasAccDelete != null) {

            if (mHasAccDelete.equals("0")) {

                deleteItem.setVisible(false);
            }

        }

        // 処理中の未保存データは保存ボタン、削除ボタンともに非表示
        if (mdl.isUnsaved && mdl.unsavedErrorType.equals("processing")) {
            menu.findItem(R.id.menu_save).setVisible(false);
            menu.findItem(R.id.menu_delete).setVisible(false);
        }

        return true;
    }

    /**
     * アクションバー選択時のリスナ
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        NIUIEvent.antiRenda(item);

        int id = item.getItemId();
        // Save acts at once, while delete asks for confirmation and runs formDelete only when OK
        // is pressed.
        if (id == R.id.menu_save) { // 保存ボタン

            formSave();

            return true;

        } else if (id == R.id.menu_delete) { // 削除ボタン

            UtilApp.makeOkCancelDlg(mContext, getString(R.string.common_delete),
                    getString(R.string.common_delete_message), new DialogInterface.OnClickListener() {
                        /** {@inheritDoc} */
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActionFormRegActivity.this.formDelete();
                        }
                    });

            return true;
        }

        // Other items, such as the home button, go to the base class.
        return super.onOptionsItemSelected(item);
    }

    /**
     * FormMdlにデータを詰める
     */
    public void setMdlDataFromView() {

        // Public, status, category and priority are copied only when the detail is loaded (new
        // records, or a successful fetch). Otherwise the model keeps the values it loaded.
        if (mdl.formDetailStatus == Constants.Form.FORM_DETAIL_SUCCESS) {
            if (((Switch) findViewById(R.id.ac_public_c)).isChecked()) {
                mdl.ac_public = "1";
            } else {
                mdl.ac_public = "0";
            }
        }

        if (mdl.formDetailStatus == Constants.Form.FORM_DETAIL_SUCCESS) {

            Spinner statusCSpinner = (Spinner) findViewById(R.id.ac_status_c);
            int statusPos = statusCSpinner.getSelectedItemPosition();

            // Reverses the status map: indexOfValue finds the entry holding the selected position
            // and keyAt gives its id. With {1→0, 3→1} and selection 1 the result is "3".
            mdl.ac_status = String.valueOf(mStatusIdPos.keyAt(mStatusIdPos.indexOfValue(statusPos)));
        }

        if (mdl.formDetailStatus == Constants.Form.FORM_DETAIL_SUCCESS) {

            // The free-text category is trimmed and wins when not empty; for example "  Visit "
            // becomes "Visit". An empty text uses the spinner's id list instead.
            String categoryText = UtilString
                    .trimWhitespace(String.valueOf(((EditText) findViewById(R.id.ac_category_c_text)).getText()));

            // テキスト欄が空の場合はスピナーの選択値を使う
            if (categoryText.equals("")) {

                Spinner subChoicesSpinner = (Spinner) findViewById(R.id.ac_category_c);
                int subChoicesPos = subChoicesSpinner.getSelectedItemPosition();

                // The placeholder position maps to its own position string in the id list.
                mdl.ac_category = mCategoryIdList.get(subChoicesPos);

            } else {

                mdl.ac_category = categoryText;
            }
        }

        // The title is trimmed, while the body below is stored as typed.
        mdl.ac_title = UtilString.trimWhitespace(String.valueOf(((EditText) findViewById(R.id.ac_title_c)).getText()));

        // The end date always comes from mEdateCal. The start date is taken only while the switch
        // is on; otherwise it is stored as 0.
        mdl.ac_edate = mEdateCal.toLong();

        Switch acSdateSwitch = (Switch) findViewById(R.id.ac_sdate_switch);

        if (acSdateSwitch.isChecked()) {

            mdl.ac_sdate = mSdateCal.toLong();

        } else {

            mdl.ac_sdate = 0L;
        }

        if (mdl.formDetailStatus == Constants.Form.FORM_DETAIL_SUCCESS) {

            Spinner priorityCSpinner = (Spinner) findViewById(R.id.ac_priority_c);
            int prioritysPos = priorityCSpinner.getSelectedItemPosition();

            // Same reverse lookup as status, through the priority map.
            mdl.ac_priority = String.valueOf(mPriorityIdPos.keyAt(mPriorityIdPos.indexOfValue(prioritysPos)));
        }

        mdl.ac_body = String.valueOf(((EditText) findViewById(R.id.ac_body_c)).getText());
    }

    /**
     * フォーム保存
     */
    protected void formSave() {

        // Widget values are copied first so that valid() checks what is on screen.
        setMdlDataFromView();

        // 入力チェック
        List<String> errorMsgL = mdl.valid();

        // Errors are joined with newlines into one dialog whose OK only dismisses it. isSaving is
        // not set, so saving can be retried.
        if (errorMsgL.size() > 0) {

            String msg = StringUtils.join(errorMsgL, "\n");

            new AlertDialog.Builder(mContext)//
                            .setTitle(getString(R.string.error_input))//
                            .setMessage(msg)//
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface d, int which) {
                                }
                            })//
                            .setCancelable(false) //
                            .show();

            // 問題なければ登録処理へ
        } else {

            //更新・削除中は不可
            if (mdl.isSaving) {

                // isSaving is set before any work starts, so a second tap during a pending save or
                // delete is ignored.
                return;
            }

            mdl.isSaving = true;

            // A draft is saved by the model, which answers through the FormMdlSaveCallback methods
            // below. Any other record is returned to the calling activity with RESULT_CODE_SAVE.
            if (mdl.isUnsaved) {

                // プログレスバー表示
                findViewById(R.id.form_progress).setVisibility(View.VISIBLE);

                // 未保存データの場合はモデルから保存
                mdl.save(this);

            } else {
                // Intentを取得(新規登録・編集)
                Intent intent = new Intent();

                // The datatype extra marks the returned model as an action.
                intent.putExtra("datatype", "action"); // 戻る画面ListActivityの判別用
                intent.putExtra("mdl", mdl);
                setResult(RESULT_CODE_SAVE, intent);

                // 画面終了
                finish();
            }
        }
    }

    /**
     * フォーム削除
     */
    protected void formDelete() {

        //更新・削除中は不可
        if (mdl.isSaving) {

            // Shares the isSaving guard with formSave, so a delete cannot start while a save is
            // pending.
            return;
        }

        mdl.isSaving = true;

        // Delete does not call setMdlDataFromView, so the model is passed as loaded, without
        // on-screen edits.
        if (mdl.isUnsaved) {

            // プログレスバー表示
            findViewById(R.id.form_progress).setVisibility(View.VISIBLE);

            // 未保存データの場合はモデルから削除
            mdl.delete(this);

        } else {

            // Intentを取得(新規登録・編集)
            Intent intent = new Intent();

            intent.putExtra("datatype", "action"); // 戻る画面ListActivityの判別用
            intent.putExtra("mdl", mdl);
            // The result code tells the caller this is a delete rather than a save.
            setResult(RESULT_CODE_DELETE, intent);

            // 画面終了
            finish();
        }
    }

    /**
     * 未保存データロールバック
     */
    @Override
    protected void formRollbackUnsaved() {

        // The progress bar stays until onRollbackUnsaved or onRollbackUnsavedFail hides it.
        findViewById(R.id.form_progress).setVisibility(View.VISIBLE);

        // 破棄実行コール
        mdl.rollbackUnsavedData(this);
    }

    /* フォームモデルコールバック */
    /** {@inheritDoc} */
    @Override
    public void onSaveSuccess() {

        // Only draft saves report here; the screen then closes with RESULT_CODE_SAVED.
        if (mdl.isUnsaved) {

            findViewById(R.id.form_progress).setVisibility(View.GONE);

            setResult(RESULT_CODE_SAVED, null); // アクションフォームを閉じる＆タイムリロード
            finish();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onSaveConfirm(final String lastCommand, String str) {

        // The flag is cleared and progress hidden while the user decides, so cancelling leaves the
        // form editable and savable. OK restores isSaving, turns off the update-time check and
        // re-issues the last command.
        if (mContext != null) {

            // 処理コントロール解除
            this.mdl.isSaving = false;

            findViewById(R.id.form_progress).setVisibility(View.GONE);

            // コールバック用
            final ActionFormRegActivity self = this;

            // 続行ダイアログ表示
            UtilApp.makeOkCancelDlg(mContext, getString(R.string.common_operation_confirm), str,
                    new DialogInterface.OnClickListener() {
                        /** {@inheritDoc} */
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            //更新・削除中の状態へ
                            mdl.isSaving = true;

                            // 更新日時チェック不要
                            mdl.needUpddtCheck = false;

                            // 再度コール
                            if (lastCommand.equals(mdl.commandDelete)) {
                                // The command is compared with commandDelete to choose delete or
                                // save. The activity finishes right after re-issuing, without
                                // waiting for the result.
                                mdl.delete(self);
                                finish();
                            } else {
                                mdl.save(self);
                                finish();
                            }
                        }
                    });

        }
    }

    /** {@inheritDoc} */
    @Override
    public void onSaveCaution(String str) {

        // A caution is informational: the non-cancelable dialog closes the screen with
        // RESULT_CODE_SAVED once OK is tapped.
        if (mContext != null) {

            findViewById(R.id.form_progress).setVisibility(View.GONE);

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
            alertDialog.setTitle(mContext.getString(R.string.common_operation_confirm));
            alertDialog.setMessage(str);
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    setResult(RESULT_CODE_SAVED, null); // アクションフォームを閉じる＆タイムリロード
                    finish();
                }
            });
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    /**
     * 保存失敗
     * @param str 失敗
     */
    @Override
    public void onSaveFail(String str) {

        // On failure the screen stays open. isSaving is restored only when the error dialog's OK
        // is tapped, so new save or delete requests stay blocked while the dialog is shown.
        if (mContext != null) {

            findViewById(R.id.form_progress).setVisibility(View.GONE);

            // エラーダイアログ表示
            UtilApp.makeErrorDlg(mContext, str, new DialogInterface.OnClickListener() {

                /** {@inheritDoc} */
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    //画面終了させず、ここで単純にフラグ復旧
                    mdl.isSaving = false;
                }
            });
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onRollbackUnsaved() {

        // A successful rollback closes the screen with the same result code as a saved draft.
        findViewById(R.id.form_progress).setVisibility(View.GONE);

        setResult(RESULT_CODE_SAVED, null); // アクションフォームを閉じる＆タイムリロード
        finish();
    }

    /**
     * 未保存ロールバック失敗 onSaveFailも同じ
     * @param str　失敗
     */
    @Override
    public void onRollbackUnsavedFail(String str) {

        // A failed rollback is handled like onSaveFail: the screen stays open and the flag is
        // reset on OK.
        findViewById(R.id.form_progress).setVisibility(View.GONE);

        UtilApp.makeErrorDlg(mContext, str, new DialogInterface.OnClickListener() {

            /** {@inheritDoc} */
            @Override
            public void onClick(DialogInterface dialog, int which) {

                //画面終了させず、ここで単純にフラグ復旧
                mdl.isSaving = false;
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    public void onSaveLocalSuccess() {
    }

    /** {@inheritDoc} */
    @Override
    public void onGetExistIsUnsaved(boolean existSave) {
    }
}
