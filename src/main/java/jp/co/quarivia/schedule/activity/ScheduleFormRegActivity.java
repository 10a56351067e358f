/*
 * Creates or edits one schedule entry. onCreate builds a ScheduleFormMdl from the intent, and the
 * first onResume asks the model for local and unsaved data, which arrives in onGetSchedule. For a
 * loop-all edit, or when details have not been fetched, a server fetch follows, and its callbacks
 * merge the result and call buildForm again. buildForm fills the rows from mdl.formConf and the
 * model, attaches listeners, then disables rows whose details are missing. The start and end
 * SCCalendar objects kept as tags on the two hidden views are the working date values: the pickers
 * replace them, and setMdlDataFromView copies them back into the model. Save and delete either
 * hand the model back to the caller in the result intent, or, for unsaved data, run
 * mdl.save/delete and finish through the onSave* and onRollback* callbacks.
 */
package jp.co.quarivia.schedule.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import jp.co.quarivia.nilibrary.telecom.NITelecomCallBack;
import jp.co.quarivia.nilibrary.ui.NIEasySnackbar;
import jp.co.quarivia.nilibrary.ui.NIUIEvent;
import jp.co.quarivia.schedule.Constants;
import jp.co.quarivia.schedule.FormMdl;
import jp.co.quarivia.schedule.FormMdlSaveCallback;
import jp.co.quarivia.schedule.GetDataCallback;
import jp.co.quarivia.schedule.R;
import jp.co.quarivia.schedule.ScheduleApplication;
import jp.co.quarivia.schedule.ScheduleFormMdl;
import jp.co.quarivia.schedule.TelecomError;
import jp.co.quarivia.schedule.calen.CalendarControl;
import jp.co.quarivia.schedule.calen.CalendarControlCallback;
import jp.co.quarivia.schedule.calen.SCCalendar;
import jp.co.quarivia.schedule.database.SC_ScheduleData;
import jp.co.quarivia.schedule.database.SC_UnsavedFormData;
import jp.co.quarivia.schedule.database.ScheduleLoadCallback;
import jp.co.quarivia.schedule.database.ScheduleLoader;
import jp.co.quarivia.schedule.utils.ScNotification;
import jp.co.quarivia.schedule.utils.UtilApp;
import jp.co.quarivia.schedule.utils.UtilDatePicker;
import jp.co.quarivia.schedule.utils.UtilString;
import jp.co.quarivia.schedule.utils.UtilVersionManager;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * スケジュール登録フォーム Activity
 */
public class ScheduleFormRegActivity extends FormActivity implements GetDataCallback, FormMdlSaveCallback, CalendarControl {

    /**
     * Form model that holds every schedule field, the form configuration (formConf) and the flags
     * this activity branches on: isNew, isUnsaved, isSaving, editMode and formDetailStatus. On
     * save or delete it is put into the result intent under "mdl".
     */
    private ScheduleFormMdl mdl;
    /**
     * Delete permission taken from the intent, then replaced by the server's "hasAccDelete" in
     * getFormOpenCallBack. onPrepareOptionsMenu hides delete only when it equals "0". A null value
     * leaves delete visibility to the new/edit rule.
     */
    private String mHasAccDelete;

    /**
     * True only between onCreate and the first onResume. Data is therefore loaded once per
     * creation and not each time a picker activity returns, so edits in progress are kept.
     */
    private boolean mIsOnCreated = false;
    /**
     * Makes the loop-attachment notice appear at most once for each activity instance; later taps
     * on the loop row open the picker directly.
     */
    private boolean mLoopAttachMsgDisped = false;

    /**
     * Preset start and end in epoch millis from the intent, where 0 means no preset. buildForm
     * uses each one once and then resets it to 0, so a later rebuild (after a detail fetch) does
     * not overwrite the dates again.
     */
    private Long mInitSdate;
    private Long mInitEdate;

    /**
     * Maps type id to spinner position. Position 0 is the "unspecified" placeholder and has no
     * entry, so a reverse lookup of position 0 finds nothing. The map is recreated on every
     * buildForm.
     */
    private SparseArray<Integer> mSctIdPos;
    /**
     * Maps status id to spinner position, with positions 0..n-1 in the order of sc_status
     * sub_choices. Both listeners and setMdlDataFromView convert position back to id through
     * indexOfValue and keyAt.
     */
    private SparseArray<Integer> mStatusIdPos;
    /**
     * Maps reminder timing id to spinner position starting at 1; position 0 is the "no notice" (or
     * "-") entry and is not mapped.
     */
    private SparseArray<Integer> mBeforeIdPos;

    /**
     * Calendars created by buildForm and also stored as tags on the hidden views. Later picker
     * changes replace those tags, and these fields are not updated.
     */
    private SCCalendar mSCal;
    private SCCalendar mECal;

    /**
     * Id of the date or time view that is highlighted and whose picker is open, or 0 when none is.
     * onClickSCDateView reads it to decide between opening and closing.
     */
    private int mSCDateActiveViewId;
    /**
     * Labels of the reminder spinner: index 0 is the no-notice or "-" entry, followed by sc_before
     * sub_choices in order.
     */
    private ArrayList<String> mBeforeList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_schedule_reg);
        // Must be set before onResume runs so that the first resume starts the data load.
        mIsOnCreated = true;

        Intent intent = this.getIntent();
        mHasAccDelete = intent.getStringExtra("hasAccDelete");
        // A default of 0 means a missing extra counts as no preset date in buildForm.
        mInitSdate = intent.getLongExtra("initSdate", 0);
        mInitEdate = intent.getLongExtra("initEdate", 0);

        // Mdlの初期化
        mdl = intent.getParcelableExtra("mdl");
        // No model in the intent means a fresh form, so an empty model is created and given its
        // keys from the extras below.
        if (mdl == null) {
            mdl = new ScheduleFormMdl();
        }
        // The model receives its context, command, keys, resources and preferences before
        // setDataInit is called last.
        mdl.setContext(getApplicationContext());
        mdl.setCommand();
        mdl.setUkeyDispsid(intent.getStringExtra("ukey"), intent.getStringExtra("sid"));
        mdl.setResources(getResources());
        mdl.setPrefSC(mPrefSC);
        mdl.setDataInit();

        // 未読数チェック初期処理
        ScNotification scNotification = new ScNotification();
        // Marks notifications for this entry's ukey as read, both the per-schedule unread entry
        // and the new-info entry. mContext and mPrefSC come from the superclass.
        scNotification.setAppContext(mContext);
        scNotification.readOneUkey(mdl.dispSid, mdl.ukey); // 個別指定スケジュールの未読削除
        scNotification.readOneUkeyForNewInfo(mdl.ukey);

        // ActionBarに編集モードを書き込む
        if (Long.valueOf(mdl.getDatakey()) <= 0) {
            // datakeyが入ってない場合は新規登録
            mdl.isNew = true;
            // A new entry has nothing to fetch from the server, so its detail status is set to
            // success at once. buildForm then offers the real "no notice" label,
            // setMdlDataFromView copies the secret and reminder values, and onGetSchedule skips
            // the detail fetch.
            mdl.formDetailStatus = Constants.Form.FORM_DETAIL_SUCCESS;
            // The title shows the edit mode: new, loop-all, loop-one or plain edit. onGetSchedule
            // may change it again once unsaved data has been applied.
            this.setTitle(R.string.word_new_regist);
        } else if (mdl.editMode.equals(Constants.Form.EDIT_MODE_LOOP_ALL)) {
            // 全件繰り返し編集はここで分岐
            this.setTitle(R.string.word_edit_all);
        } else if (mdl.editMode.equals(Constants.Form.EDIT_MODE_LOOP_ONE)) {
            // 個別繰り返し編集はここで分岐
            this.setTitle(R.string.word_edit_one);
        } else {
            // 上記以外は通常の編集
            this.setTitle(R.string.word_edit);
        }

        ActionBar actionBar = getSupportActionBar();
        // The up arrow goes through onOptionsItemSelected to the superclass in the default branch.
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mIsOnCreated) {
            // The model loads local data asynchronously and reports it to onGetSchedule on this
            // activity.
            mdl.getScheduleData(this);
        }
        mIsOnCreated = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the model's saveCallBack field so the model holds no reference to this activity
        // after it is destroyed.
        mdl.saveCallBack = null;
    }

    @Override
    public void onGetSchedule(List<SC_ScheduleData> scheduleData, List<SC_UnsavedFormData> unsavedFormData, String errorNotice) {

        // スケジュールデータが存在しない場合はエラー表示
        if (!mdl.isNew && scheduleData.size() == 0) {
            // Editing an existing entry that has no local record cannot go on: an error dialog is
            // shown and OK closes the activity. A new entry passes here with empty lists.
            UtilApp.makeErrorDlg(mContext, getString(R.string.msg_not_found_data_in_appli), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ScheduleFormRegActivity.this.finish();
                }
            });
            return;
        }

        // Only the first local record is used; any further records are ignored.
        if (scheduleData.size() > 0) {
            // スケジュールデータからの値をMDLに入れる
            SC_ScheduleData data = scheduleData.get(0);
            mdl.setDataFromLocal(data);
        }

        // 未保存フォーム情報からの値をMDLに入れる
        if (unsavedFormData.size() > 0) {
            // Unsaved form data is stored JSON from an earlier save attempt. It is applied over
            // the local values, and its error type and record date are kept on the model. The
            // message area and the form are drawn inside this try, so if the JSON fails to parse
            // neither is drawn.
            SC_UnsavedFormData uData = unsavedFormData.get(0);
            mdl.isUnsaved = true;

            JSONObject formData;
            try {
                formData = new JSONObject(uData.formData);
                mdl.setDataFromServer(formData, true); // 第二引数はtrueを設定する
                mdl.unsavedErrorType = uData.errorType;
                // The record's registration date becomes appliUpddt on the model.
                mdl.appliUpddt = uData.recordRegdate;

                // エラーメッセージの描画
                buildUnsavedMsgArea(uData, mdl);

                // フォーム描画
                buildForm();

                // タイトルの書き換え
                if (mdl.editMode.equals(Constants.Form.EDIT_MODE_LOOP_ALL)) {
                    // editMode is checked again here because setDataFromServer has just applied
                    // the unsaved JSON to the model, which may have changed the title chosen in
                    // onCreate.
                    this.setTitle(R.string.word_edit_all);
                } else if (mdl.editMode.equals(Constants.Form.EDIT_MODE_LOOP_ONE)) {
                    this.setTitle(R.string.word_edit_one);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // フォーム描画
            buildForm();
        }

        // A loop-all edit always fetches details when opened, even if the form has just been
        // built, because the save and delete menu items stay hidden until that fetch succeeds.
        if (mdl.editMode.equals(Constants.Form.EDIT_MODE_LOOP_ALL)) {
            // 全件繰り返し項目の編集画面を開いた段階で詳細を取得しにいく
            NIEasySnackbar.toast(findViewById(R.id.form_schedule_reg), mContext, getString(R.string.msg_get_detail_data));
            // The ukey keeps only its first two "::" segments. For example "t::42::x" becomes
            // "t::42". The ukey must therefore have at least two segments.
            String[] ukeyArr = mdl.ukey.split("::");
            String ukey = ukeyArr[0] + "::" + ukeyArr[1];
            mdl.telecomOpen(getFormOpenCallBackForLoopAll(), ukey);

            // The form stays hidden behind the progress bar until the loop-all details arrive,
            // unless unsaved data is already on screen. The loop-all callback shows it again.
            if (unsavedFormData.size() == 0) {
                findViewById(R.id.form_schedule_reg_scroll_view).setVisibility(View.INVISIBLE);
            }
            findViewById(R.id.progressbar_sc_reg).setVisibility(View.VISIBLE);

        } else if (!mdl.isNew && mdl.formDetailStatus == Constants.Form.FORM_DETAIL_UNDONE) {
            // 単体編集時は、formopenが未実行の場合、詳細を取得しにいく
            NIEasySnackbar.toast(findViewById(R.id.form_schedule_reg), mContext, getString(R.string.msg_get_detail_data));
            // A single edit fetches only when details were never fetched (FORM_DETAIL_UNDONE); a
            // status of success or error skips this.
            mdl.telecomOpen(getFormOpenCallBack(), mdl.ukey);
        }
    }

    protected NITelecomCallBack getFormOpenCallBack() {
        // Handles the detail fetch for a single edit. A scheduleConfig in the response is saved to
        // preferences. An error status shows every server message, while success merges the data
        // into the model without overwriting it. In both cases the activity shows the success
        // toast and rebuilds the form.
        return new NITelecomCallBack() {

            @Override
            public void onTelecomCallback(JSONObject result) {

                // Status is set to success first, so even an "error" openSchedule counts as
                // fetched for buildForm and setMdlDataFromView.
                mdl.formDetailStatus = Constants.Form.FORM_DETAIL_SUCCESS;
                JSONObject openSchedule;

                if (result.has("scheduleConfig")) {
                    try {
                        // The configuration object is stored as its string form under
                        // SCHEDULE_FORM_CONFIG, and the preferences are given to the model again
                        // so it reads the new value.
                        mPrefSC.edit().putString(Constants.SCHEDULE_FORM_CONFIG, String.valueOf(result.get("scheduleConfig"))).apply();
                        mdl.setPrefSC(mPrefSC);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (result.has("openSchedule")) {
                    try {
                        String message;
                        openSchedule = (JSONObject) result.get("openSchedule");
                        // Each message must be a JSON string, and they are joined with newlines.
                        // For example ["A","B"] shows as "A" and "B" on two lines.
                        JSONArray ja = (JSONArray) openSchedule.get("message");
                        String[] array = new String[ja.length()];
                        for (int i = 0; i < ja.length(); i++) {
                            array[i] = (String) ja.get(i);
                        }
                        message = StringUtils.join(array, "\n");

                        if (openSchedule.getString("status").equals("error")) {
                            UtilApp.makeErrorDlg(mContext, message, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // With unsaved data the dialog only closes and the form stays
                                    // usable. Otherwise the activity returns RESULT_OK with no
                                    // data and finishes.
                                    if (!mdl.isUnsaved) {
                                        setResult(RESULT_OK, null);
                                        finish();
                                    }
                                }
                            });
                        } else {
                            // フォームオープン時の正常な結果をmdlに入れる
                            mdl.setDataFromServer((JSONObject) openSchedule.get("data"), false);
                            // Replaces the intent's permission; onPrepareOptionsMenu reads the new
                            // value the next time the menu is prepared.
                            mHasAccDelete = openSchedule.getString("hasAccDelete");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Runs after both the error and the success branch, so the form is rebuilt from
                // whatever the model now holds.
                NIEasySnackbar.toast(findViewById(R.id.form_schedule_reg), mContext, getString(R.string.msg_get_detail_data_succeed));
                buildForm();
            }

            @Override
            public void onTelecomError(final int errCode, String errMsg) {
                // The form built from local data stays on screen; rows whose details are null were
                // already disabled by setEditableByFormDetailStatus.
                mdl.formDetailStatus = Constants.Form.FORM_DETAIL_ERROR;
                NIEasySnackbar.toast(findViewById(R.id.form_schedule_reg), mContext, getString(R.string.msg_get_detail_data_failed));
            }
        };
    }

    protected NITelecomCallBack getFormOpenCallBackForLoopAll() {
        // Handles the detail fetch for a loop-all edit. It first removes the progress bar, shows
        // the form and makes save and delete visible, then applies the response. Only the first
        // server error is shown. On success the ukey is rebuilt and the data merged, overwriting
        // the model unless it holds unsaved data. mMenu must already be set by onCreateOptionsMenu
        // when this runs.
        return new NITelecomCallBack() {

            @Override
            public void onTelecomCallback(JSONObject result) {
                mdl.formDetailStatus = Constants.Form.FORM_DETAIL_SUCCESS;
                JSONObject openSchedule;

                findViewById(R.id.progressbar_sc_reg).setVisibility(View.INVISIBLE);
                findViewById(R.id.form_schedule_reg_scroll_view).setVisibility(View.VISIBLE);
                // Makes visible the items that onPrepareOptionsMenu hid for loop-all edits that
                // are not unsaved.
                mMenu.findItem(R.id.menu_save).setVisible(true);
                mMenu.findItem(R.id.menu_delete).setVisible(true);

                if (result.has("scheduleConfig")) {
                    try {
                        mPrefSC.edit().putString(Constants.SCHEDULE_FORM_CONFIG, String.valueOf(result.get("scheduleConfig"))).apply();
                        mdl.setPrefSC(mPrefSC);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (result.has("openSchedule")) {
                    try {
                        openSchedule = (JSONObject) result.get("openSchedule");

                        // Compares the raw status value with "error"; any other value, or a
                        // non-string one, takes the success branch.
                        if (openSchedule.get("status").equals("error")) {
                            JSONArray ja = (JSONArray) openSchedule.get("message");
                            new AlertDialog.Builder(mContext)
                                    .setTitle(getString(R.string.common_error))
                                    .setMessage((String) ja.get(0)) // 先頭のエラーのみ表示
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (!mdl.isUnsaved) {
                                                ScheduleFormRegActivity.this.finish();
                                            }
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                        } else {
                            // フォームオープン時の正常な結果をmdlに入れる
                            JSONObject data = ((JSONObject) openSchedule.get("data"));
                            // The ukey is rebuilt from datatype, datakey and the returned
                            // sc_sdate. For example datatype "t", datakey "42" and sc_sdate "S"
                            // give "t::42::S".
                            mdl.ukey = mdl.getDatatype() + "::" + mdl.getDatakey() + "::" + data.getString("sc_sdate");

                            // Unsaved data takes priority, so server values are merged with
                            // overwrite false; otherwise they replace the model's values.
                            Boolean overwrite = true;
                            if (mdl.isUnsaved) {
                                overwrite = false;
                            }
                            mdl.setDataFromServer(data, overwrite);

                            // A server "0" hides delete again right after the item was made
                            // visible above.
                            if (openSchedule.get("hasAccDelete").equals("0")) {
                                mMenu.findItem(R.id.menu_delete).setVisible(false);
                            }

                            NIEasySnackbar.toast(findViewById(R.id.form_schedule_reg), mContext, getString(R.string.msg_get_detail_data_succeed));
                            // Unlike the single-edit callback, the success toast and the rebuild
                            // happen only when the status is not an error.
                            buildForm();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onTelecomError(final int errCode, String errMsg) {
                // The form is not shown again here. With unsaved data a toast appears and the
                // unsaved form stays; otherwise a non-cancelable dialog offers only closing the
                // activity.
                mdl.formDetailStatus = Constants.Form.FORM_DETAIL_ERROR;
                findViewById(R.id.progressbar_sc_reg).setVisibility(View.INVISIBLE);

                if (mdl.isUnsaved) {
                    // 通信失敗も詳細取得失敗と同じメッセージにする
                    NIEasySnackbar.toast(findViewById(R.id.form_schedule_reg), mContext, getString(R.string.msg_get_detail_data_failed));
                } else {
                    new AlertDialog.Builder(mContext)
                            .setTitle(getString(R.string.msg_fail_getdata))
                            .setMessage(getString(R.string.msg_fail_getdata_detail))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .setCancelable(false)
                            .show();
                }
            }
        };
    }

    // 詳細未取得の項目は編集不可にする
    protected void setEditableByFormDetailStatus() {

        // For each of loop, share, group and item, a null model value means its details are
        // unknown: the row's click listener is removed and its background becomes a plain
        // underline. This must run after appendFormEvent, which attaches those listeners;
        // buildForm calls the two in that order.
        if (mdl.sc_loop == null) {
            findViewById(R.id.sc_loop).setOnClickListener(null);
            findViewById(R.id.sc_loop).setBackground(getDrawable(R.drawable.background_underline));
        }

        if (mdl.app_sc_share_to == null) {
            findViewById(R.id.sc_share).setOnClickListener(null);
            findViewById(R.id.sc_share).setBackground(getDrawable(R.drawable.background_underline));
        }

        if (mdl.app_sc_group_to == null) {
            findViewById(R.id.sc_group).setOnClickListener(null);
            findViewById(R.id.sc_group).setBackground(getDrawable(R.drawable.background_underline));
        }

        if (mdl.app_sc_item_to == null) {
            findViewById(R.id.sc_item).setOnClickListener(null);
            findViewById(R.id.sc_item).setBackground(getDrawable(R.drawable.background_underline));
        }

        // The secret row is also locked when the entry's owner s_id differs from the sid stored in
        // preferences (default "0"). Its switch is disabled as well as its row click.
        String sid = mPrefSC.getString("sid", "0");
        if (mdl.sc_secret_to == null || !mdl.s_id.equals(sid)) {
            findViewById(R.id.sc_secret).setOnClickListener(null);
            findViewById(R.id.sc_secret).setBackground(getDrawable(R.drawable.background_underline));
            findViewById(R.id.sc_secret_c).setEnabled(false);
        }
    }

    /**
     * Fills every form row from mdl.formConf and the model. All sections share one try, so a
     * JSONException in any section skips the sections after it. Listeners and editability rules
     * are still applied at the end.
     */
    protected void buildForm() {

        // Without formConf nothing is drawn and no listeners are attached; a later callback must
        // call buildForm again.
        if (mdl.formConf == null) {
            return;
        }

        try {
            /* -----------------------------------
             *  予定種別キーワード
             ------------------------------------ */
            JSONObject sct = (JSONObject) mdl.formConf.get("sct_id");
            Spinner spinner = (Spinner) findViewById(R.id.sc_title_keyword_c);

            // Recreated on every build so positions from an earlier build never remain.
            mSctIdPos = new SparseArray<Integer>();
            ArrayList<CharSequence> listItems = new ArrayList<CharSequence>();

            JSONArray jsubChoices = ((JSONArray) sct.get("sub_choices"));
            JSONArray jColors = ((JSONArray) sct.get("sub_colors"));
            JSONArray fullChoices = ((JSONArray) sct.get("sub_fullchoices"));

            // 選択されていない場合に記入
            listItems.add(0, Html.fromHtml(getString(R.string.common_unspecified)));

            // The placeholder holds index 0, so choices are appended after it.
            for (int i = 1; i < jsubChoices.length() + 1; i++) {

                // The loop index starts at 1 to leave room for the placeholder, so the JSON index
                // is i - 1.
                JSONObject jChoice = jsubChoices.getJSONObject(i - 1); // 現在の選択式情報オブジェクト

                // 有効な選択式以外はリストに登録せず次へ
                if (jChoice.getString("id").equals(Constants.SCT_ID_INSTA_MTG)) {
                    // The SCT_ID_INSTA_MTG choice is never offered in the spinner.
                    continue;
                }

                // A choice is listed only when a color entry has the same id. A choice with no
                // color entry is not listed, and two color entries with one id would list it
                // twice, with the map keeping the later position.
                for (int j = 0; j < jColors.length(); j++) {
                    JSONObject jColor = jColors.getJSONObject(j);

                    // 表示対象の選択式ではない場合は次へ
                    if (!jColor.getString("id").equals(jChoice.getString("id"))) {
                        continue;
                    }

                    String color = jColor.getString("name");
                    if (!color.equals("")) {
                        // A non-empty color name becomes a colored square glyph in front of the
                        // label. The choice name is HTML-escaped, so a name containing "<" or "&"
                        // is shown literally once Html.fromHtml parses the label.
                        color = "<font color=" + color + ">\u25A0</font>";
                    } else {
                        color = "\u3000"; // カラーなしはアイコンを表示しない(全角スペースで位置だけ合わせる)
                    }
                    String label = color + " " + TextUtils.htmlEncode(jChoice.getString("name"));

                    // The position is the list size just before the add. With the placeholder at
                    // 0, kept choices 5 and 7 map to {5:1, 7:2}.
                    mSctIdPos.put(Integer.valueOf((String) jChoice.get("id")), listItems.size());
                    listItems.add(Html.fromHtml(label));
                }
            }

            // 選択済みの種別が選択肢にない場合はsub_fullchoicesから追加する
            if (mdl.sct_id != null && !mdl.sct_id.equals("") && !mdl.sct_id.equals("0")) {
                // すでに入力後の編集の場合のみ

                if (mSctIdPos.get(Integer.valueOf(mdl.sct_id)) == null) {
                    // When the saved type id is not among the active choices, it is looked up in
                    // sub_fullchoices so the saved value can still be shown. An entry is added
                    // only when both a color entry and a full choice match that id.
                    for (int i = 1; i < fullChoices.length() + 1; i++) {

                        JSONObject fullChoice = fullChoices.getJSONObject(i - 1); // 現在の選択式情報オブジェクト

                        for (int j = 0; j < jColors.length(); j++) {
                            JSONObject jColor = jColors.getJSONObject(j);

                            // 表示対象の選択式ではない場合は次へ
                            if (!mdl.sct_id.equals(jColor.getString("id"))) {
                                continue;
                            }
                            if (!jColor.getString("id").equals(fullChoice.getString("id"))) {
                                continue;
                            }

                            String color = jColor.getString("name");
                            if (!color.equals("")) {
                                color = "<font color=" + color + ">\u25A0</font>";
                            } else {
                                color = "\u3000"; // カラーなしはアイコンを表示しない(全角スペースで位置だけ合わせる)
                            }
                            String label = color + " " + TextUtils.htmlEncode(fullChoice.getString("name"));

                            // The value is the map size before put plus one, and the label is
                            // inserted at the map size after put. For example, with {5:1, 7:2} and
                            // saved id 9, 9 maps to 3 and its label goes to index 3, the end of
                            // the three-item list.
                            mSctIdPos.put(Integer.valueOf((String) fullChoice.get("id")), mSctIdPos.size() + 1);
                            listItems.add(mSctIdPos.size(), Html.fromHtml(label));
                        }
                    }
                }
            }

            // The adapter is created only after the list is complete, because setSelection below
            // needs the final positions.
            ArrayAdapter<CharSequence> spinnerAdapter = new ArrayAdapter<CharSequence>(this, R.layout.my_spinner_item, listItems);
            spinner.setAdapter(spinnerAdapter);

            // SpinnerはsetAdapterの後にsetSelectionをしないと初期セットされない
            if (mdl.sct_id != null && !mdl.sct_id.equals("") && !mdl.sct_id.equals("0")) {
                // すでに入力後の編集の場合のみ
                spinner.setSelection(mSctIdPos.get(Integer.valueOf(mdl.sct_id)));
            }

            /* -----------------------------------
             *  予定タイトル
             ------------------------------------ */
            JSONObject titleConf = (JSONObject) mdl.formConf.get("sc_title");
            ((TextView) findViewById(R.id.sc_title_t)).setText(getTitle(titleConf, true));
            ((EditText) findViewById(R.id.sc_title_c)).setText(mdl.sc_title == null ? "-" : mdl.sc_title);

            /* -----------------------------------
             *  日程
             ------------------------------------ */
            // スイッチ
            JSONObject dayConf = (JSONObject) mdl.formConf.get("sc_day");
            ((TextView) findViewById(R.id.sc_day_t)).setText(getTitle(dayConf, true));
            // sc_day "1" means all day: both time views become INVISIBLE, keeping their layout
            // space, and the switch is checked.
            if (mdl.sc_day != null && mdl.sc_day.equals("1")) {
                ((Switch) findViewById(R.id.sc_day_c)).setChecked(true);
                findViewById(R.id.sc_date_c_sdate_time).setVisibility(View.INVISIBLE);
                findViewById(R.id.sc_date_c_edate_time).setVisibility(View.INVISIBLE);
            } else {
                ((Switch) findViewById(R.id.sc_day_c)).setChecked(false);
                findViewById(R.id.sc_date_c_sdate_time).setVisibility(View.VISIBLE);
                findViewById(R.id.sc_date_c_edate_time).setVisibility(View.VISIBLE);
            }

            // sdate期間
            JSONObject sdateJObj = (JSONObject) mdl.formConf.get("sc_sdate");
            ((TextView) findViewById(R.id.sc_date_t)).setText(getTitle(sdateJObj, true));

            if (mdl.formConf.has("sc_sdate")) {
                // 開始日・開始時刻のセット
                boolean isOverwritted = false;
                // All dates on this form are read and shown in the schedule's time zone, not the
                // device's.
                TimeZone timeZone = mdl.getScheduleTimeZone();
                try {

                    // A preset start is used only once: it overwrites sc_sdate, the field is reset
                    // to 0, and isOverwritted tells the end-date step to follow the start.
                    if (!mInitSdate.equals(0L)) {
                        // 新規登録の際のセット時のみ処理をする
                        mdl.sc_sdate = mInitSdate;
                        mInitSdate = 0L;
                        isOverwritted = true;
                    }

                    // This calendar, stored as the tag of the hidden start view, is the value the
                    // pickers read and replace and that setMdlDataFromView copies back into the
                    // model.
                    mSCal = SCCalendar.getInstance(mdl.sc_sdate, timeZone);
                    ((TextView) findViewById(R.id.sc_date_c_sdate)).setText(mSCal.formatDate());
                    ((TextView) findViewById(R.id.sc_date_c_sdate_time)).setText(mSCal.formatTime());
                    findViewById(R.id.sc_date_c_sdate_hidden).setTag(mSCal);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // 終了日・終了時刻のセット
                try {
                    // A preset end sets both sc_edate and sc_edate_edit and is then reset to 0.
                    // Without one, a preset start makes the end equal to the start. The end
                    // calendar is always built from sc_edate_edit.
                    if (!mInitEdate.equals(0L)) {
                        // 新規登録の際のセット時のみ処理をする
                        mdl.sc_edate = mInitEdate;
                        mdl.sc_edate_edit = mInitEdate;
                        mInitEdate = 0L;

                    } else if (isOverwritted) {
                        // 期間に変更が加えられていた場合は終了日も変化させる
                        mdl.sc_edate = mdl.sc_sdate;
                        mdl.sc_edate_edit = mdl.sc_sdate;
                    }

                    mECal = SCCalendar.getInstance(mdl.sc_edate_edit, timeZone);
                    // Whenever the start was preset, the end is pushed forward by
                    // scDefaultInterval minutes (default "60"). For example a preset start of
                    // 10:00 with no preset end gives an end of 11:00.
                    if (isOverwritted) {
                        mECal.add(Calendar.MINUTE, Integer.valueOf(mPrefSC.getString("scDefaultInterval", "60")));
                    }
                    ((TextView) findViewById(R.id.sc_date_c_edate)).setText(mECal.formatDate());
                    ((TextView) findViewById(R.id.sc_date_c_edate_time)).setText(mECal.formatTime());
                    // The hidden end view's tag is the working end value, in the same way as the
                    // start tag.
                    findViewById(R.id.sc_date_c_edate_hidden).setTag(mECal);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            /* -----------------------------------
             *  繰り返し
             ------------------------------------ */
            JSONObject statusJsonLoop = (JSONObject) mdl.formConf.get("sc_loop");
            ((TextView) findViewById(R.id.sc_loop_t)).setText(getTitle(statusJsonLoop, true));

            // The loop summary is built from formConf and all seven loop fields of the model;
            // onActivityResult rebuilds it the same way after the loop picker returns.
            TimeZone timeZone = mdl.getScheduleTimeZone();
            ((TextView) findViewById(R.id.sc_loop_c)).setText(getLoopText(mdl.formConf,
                    timeZone,
                    mdl.sc_loop,
                    mdl.sc_interval,
                    mdl.sc_intervalvalue,
                    mdl.sc_intervalcond,
                    mdl.sc_term,
                    mdl.sc_termcond,
                    mdl.sc_lastdate
            ));

            // For a loop-one edit the loop row is GONE, so the repeat rule cannot be changed from
            // that form.
            if (mdl.editMode.equals(Constants.Form.EDIT_MODE_LOOP_ONE)) {
                // 個別繰り返し編集時は繰り返しを選択させない
                findViewById(R.id.sc_loop).setVisibility(View.GONE);
            } else {
                findViewById(R.id.sc_loop).setVisibility(View.VISIBLE);
            }

            /* -----------------------------------
             *  状態
             ------------------------------------ */
            JSONObject statusJson = (JSONObject) mdl.formConf.get("sc_status");
            ((TextView) findViewById(R.id.sc_status_t)).setText(getTitle(statusJson, true));

            // Status positions follow sub_choices order starting at 0, and no placeholder is
            // added.
            JSONArray statusChoices = ((JSONArray) statusJson.get("sub_choices"));
            spinner = (Spinner) findViewById(R.id.sc_status_c);

            mStatusIdPos = new SparseArray<Integer>();
            listItems = new ArrayList<CharSequence>();

            for (int i = 0; i < statusChoices.length(); i++) {
                JSONObject jChoice = statusChoices.getJSONObject(i);
                // Status ids must be numeric strings because they become SparseArray keys.
                mStatusIdPos.put(Integer.valueOf((String) jChoice.get("id")), i);
                listItems.add(i, jChoice.getString("name"));
            }

            spinnerAdapter = new ArrayAdapter<CharSequence>(this, R.layout.my_spinner_item, listItems);
            spinner.setAdapter(spinnerAdapter);

            // SpinnerはsetAdapterの後にsetSelectionをしないと初期セットされない
            if (mdl.sc_status != null) {
                // A null sc_status leaves the spinner's default first item selected.
                spinner.setSelection(mStatusIdPos.get(Integer.valueOf(mdl.sc_status)));
            }

            /* -----------------------------------
             *  予定場所
             ------------------------------------ */
            JSONObject placeConf = (JSONObject) mdl.formConf.get("sc_place");
            ((TextView) findViewById(R.id.sc_place_t)).setText(getTitle(placeConf, true));
            ((EditText) findViewById(R.id.sc_place_c)).setText(mdl.sc_place == null ? "-" : mdl.sc_place);

            /* -----------------------------------
             *  詳細
             ------------------------------------ */
            JSONObject bodyConf = (JSONObject) mdl.formConf.get("sc_body");
            ((TextView) findViewById(R.id.sc_body_t)).setText(getTitle(bodyConf, true));
            ((EditText) findViewById(R.id.sc_body_c)).setText(mdl.sc_body == null ? "-" : mdl.sc_body);

            /* -----------------------------------
             *  共有
             ------------------------------------ */
            JSONObject shareConf = (JSONObject) mdl.formConf.get("sc_share");
            ((TextView) findViewById(R.id.sc_share_t)).setText(getTitle(shareConf, true));

            // A null share list shows "-" (details not fetched), and an empty list shows blank.
            // Otherwise the names appear one per line.
            if (mdl.app_sc_share_to == null) {
                ((TextView) findViewById(R.id.sc_share_c)).setText("-");
            } else {
                JSONArray app_share_to = mdl.app_sc_share_to;
                String choicesView = "";
                if (app_share_to.length() > 0) {
                    for (int i = 0; i < app_share_to.length(); i++) {
                        JSONObject share_to = app_share_to.getJSONObject(i);
                        if (i == 0) {
                            choicesView = share_to.getString("name");
                        } else {
                            choicesView += "\n" + share_to.getString("name");
                        }
                    }
                    ((TextView) findViewById(R.id.sc_share_c)).setText(choicesView);
                } else {
                    ((TextView) findViewById(R.id.sc_share_c)).setText("");
                }
            }

            /* -----------------------------------
             *  グループ共有
             ------------------------------------ */
            // バージョンチェック
            if (!UtilVersionManager.isAvailableShareGroupAndJoin(mPrefSC.getString("NI_SYS_VER", "0"))) {
                // The group row is hidden when the server version in NI_SYS_VER (default "0") does
                // not pass isAvailableShareGroupAndJoin.
                findViewById(R.id.sc_group).setVisibility(View.GONE);

            } else {
                JSONObject groupConf = (JSONObject) mdl.formConf.get("sc_group");


                // The group row is also hidden unless the configuration's isUsingScGroup is "1".
                if (groupConf.get("isUsingScGroup").equals("1")) {
                    ((TextView) findViewById(R.id.sc_group_t)).setText(getTitle(groupConf, true));

                    if (mdl.app_sc_group_to == null) {
                        ((TextView) findViewById(R.id.sc_group_c)).setText("-");
                    } else {
                        JSONArray app_share_to = mdl.app_sc_group_to;
                        String choicesView = "";
                        if (app_share_to.length() > 0) {
                            for (int i = 0; i < app_share_to.length(); i++) {
                                JSONObject share_to = app_share_to.getJSONObject(i);
                                if (i == 0) {
                                    choicesView = share_to.getString("name");
                                } else {
                                    choicesView += "\n" + share_to.getString("name");
                                }
                            }
                            ((TextView) findViewById(R.id.sc_group_c)).setText(choicesView);
                        } else {
                            ((TextView) findViewById(R.id.sc_group_c)).setText("");
                        }
                    }
                } else {
                    findViewById(R.id.sc_group).setVisibility(View.GONE);
                }
            }

            /* -----------------------------------
             *  関連ニクアイテム
             ------------------------------------ */
            JSONObject itemConf = (JSONObject) mdl.formConf.get("sc_item");

            ((TextView) findViewById(R.id.sc_item_t)).setText(getTitle(itemConf, true));

            // Item names are shown by the same rule as shares: null shows "-", an empty list shows
            // blank, and otherwise one name per line.
            if (mdl.app_sc_item_to == null) {
                ((TextView) findViewById(R.id.sc_item_c)).setText("-");
            } else {
                JSONArray app_item_to = mdl.app_sc_item_to;
                String choicesView = "";
                if (app_item_to.length() > 0) {
                    for (int i = 0; i < app_item_to.length(); i++) {
                        JSONObject item_to = app_item_to.getJSONObject(i);
                        if (i == 0) {
                            choicesView = item_to.getString("name");
                        } else {
                            choicesView += "\n" + item_to.getString("name");
                        }
                    }
                    ((TextView) findViewById(R.id.sc_item_c)).setText(choicesView);
                } else {
                    ((TextView) findViewById(R.id.sc_item_c)).setText("");
                }
            }

            /* -----------------------------------
             *  公開
             ------------------------------------ */
            ((TextView) findViewById(R.id.sc_secret_t)).setText(getString(R.string.word_public));
            // A checked switch means public: sc_secret "0" checks it, and setMdlDataFromView maps
            // checked back to "0" and unchecked to "1".
            Boolean isChecked = false;
            Boolean isEnabled = false;
            String hintMessage = "";
            if (mdl.sc_secret != null && mdl.sc_secret.equals("0")) {
                isChecked = true;
            }
            String sid = mPrefSC.getString("sid", "0");

            // The first matching case decides. Null targets means disabled with no hint. A viewer
            // who is not the owner is disabled with the second hint. More than one target is
            // disabled. Exactly one target is enabled only when its name with "s@" removed equals
            // the stored sid, for example sid "12" and name "s@12". No targets means enabled.
            if (mdl.sc_secret_to == null) {
                isEnabled = false;
            } else if (!sid.equals(mdl.s_id)) {
                isEnabled = false;
                hintMessage = getString(R.string.msg_sc_secret_disable2);
            } else if (mdl.sc_secret_to.length() > 1) {
                isEnabled = false;
                hintMessage = getString(R.string.msg_sc_secret_disable);
            } else if (mdl.sc_secret_to.length() == 1) {
                JSONObject sc_secret_to_first = mdl.sc_secret_to.getJSONObject(0);
                if (mPrefSC.getString("sid", "").equals(((String) sc_secret_to_first.get("name")).replace("s@", ""))) {
                    isEnabled = true;
                } else {
                    isEnabled = false;
                    hintMessage = getString(R.string.msg_sc_secret_disable);
                }
            } else {
                isEnabled = true; // sc_secret_to.lengthが0の時
            }

            final Switch secretSwitch = (Switch) findViewById(R.id.sc_secret_c);
            secretSwitch.setChecked(isChecked);
            secretSwitch.setEnabled(isEnabled);
            // When the switch is enabled, tapping anywhere on the row toggles it; when disabled,
            // the hint explains why.
            if (!isEnabled) {
                ((Switch) findViewById(R.id.sc_secret_c)).setHint(hintMessage);
            } else {
                findViewById(R.id.sc_secret).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        secretSwitch.toggle();
                    }
                });
            }

            /* -----------------------------------
             *  リマインダー
             ------------------------------------ */

            if (mdl.formConf.has("sc_before")) {
                String before_show = mdl.before_use;
                String before_timing = mdl.before_timing;
                JSONObject beforeConf = (JSONObject) mdl.formConf.get("sc_before");

                // The reminder row is made visible first and may be hidden again below when
                // notifications are not allowed.
                findViewById(R.id.sc_before).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.sc_before_t)).setText(getTitle(beforeConf, true));
                spinner = (Spinner) findViewById(R.id.sc_before_c);

                JSONArray beforeChoices = ((JSONArray) beforeConf.get("sub_choices"));
                mBeforeIdPos = new SparseArray<Integer>();
                mBeforeList = new ArrayList<String>();

                // 詳細取得済みの場合のみ「通知なし」を表示
                if (mdl.formDetailStatus == Constants.Form.FORM_DETAIL_SUCCESS) {
                    // The "no notice" label appears only once details are loaded; before that,
                    // position 0 shows "-" because the saved reminder is not yet known.
                    mBeforeList.add(0, getString(R.string.word_no_notice));
                } else {
                    mBeforeList.add(0, "-");
                }

                for (int i = 1; i < beforeChoices.length() + 1; i++) {

                    JSONObject beforeChoice = beforeChoices.getJSONObject(i - 1); // 現在の選択式情報オブジェクト

                    // Reminder ids map to positions 1..n to match mBeforeList, whose index 0 is
                    // already taken.
                    mBeforeIdPos.put(Integer.valueOf((String) beforeChoice.get("id")), i);
                    mBeforeList.add(i, beforeChoice.getString("name"));
                }

                ArrayAdapter<String> beforeAdapter = new ArrayAdapter<String>(this, R.layout.my_spinner_item, mBeforeList);
                spinner.setAdapter(beforeAdapter);

                // A null or "0" before_use selects position 0. Otherwise a non-empty before_timing
                // is looked up by id, and an empty one leaves the selection unchanged.
                if (before_show == null) {
                    spinner.setSelection(0);
                } else {
                    if (!before_show.equals("") && before_show.equals("0")) {
                        spinner.setSelection(0);
                    } else if (before_timing != null && !before_timing.equals("")) {
                        spinner.setSelection(mBeforeIdPos.get(Integer.valueOf(before_timing)));
                    }
                }

                // 通知が許可されていない場合は非表示
                if (mPrefSC.getString("informBefore_isAllow", "0").equals("0")) {
                    // The reminder row is hidden when preferences have informBefore_isAllow "0",
                    // which is also the default, but its spinner is still filled.
                    findViewById(R.id.sc_before).setVisibility(View.GONE);
                }

                // The spinner can be edited only when before_use is known and informBefore_canEdit
                // is not "0".
                if (mdl.before_use == null || mPrefSC.getString("informBefore_canEdit", "0").equals("0")) {
                    findViewById(R.id.sc_before_c).setEnabled(false);
                } else {
                    findViewById(R.id.sc_before_c).setEnabled(true);
                }

            } else {
                // リマインダーの設定がない場合は非表示
                findViewById(R.id.sc_before).setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Listeners are attached first so that setEditableByFormDetailStatus can then remove the
        // ones for rows with missing details.
        appendFormEvent();
        setEditableByFormDetailStatus();
    }

    /**
     * Attaches click, switch and spinner listeners to the form views. Each call replaces the
     * listeners set by the previous buildForm, so repeated builds do not stack handlers.
     */
    protected void appendFormEvent() {

        /* -----------------------------------
         *  スケジュール種別スピナー
         ------------------------------------ */
        final Spinner scTitleKeywordSpinner = (Spinner) findViewById(R.id.sc_title_keyword_c);
        // Position 0 is the placeholder: its text is cleared and a hint is shown in the
        // selected-item view instead.
        scTitleKeywordSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    TextView tv = (TextView) view;
                    tv.setText("");
                    tv.setHint(getResources().getString(R.string.msg_hint_select_keyword));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        /* -----------------------------------
         *  日程(終日か否かスイッチ)
         ------------------------------------ */
        final Switch dayS = (Switch) findViewById(R.id.sc_day_c);
        // Tapping the row toggles the switch, and that fires the change listener below.
        findViewById(R.id.sc_day).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dayS.toggle();
            }
        });

        // Turning all day on hides both times, closes any open picker and writes sc_day "1" to the
        // model at once, so isNeedTime sees the change before saving.
        dayS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    findViewById(R.id.sc_date_c_sdate_time).setVisibility(View.INVISIBLE);
                    findViewById(R.id.sc_date_c_edate_time).setVisibility(View.INVISIBLE);
                    mSCDateActiveViewId = 0;
                    clearDatetimeHighlight();
                    closeDialogArea();

                    // 保存はしていないが終日であることをmdlに反映しておく
                    mdl.sc_day = "1";

                } else {
                    // 予定状態(未定)の際は時刻を設定しないので、振ってもなにもしない
                    int scStatus = ((Spinner) findViewById(R.id.sc_status_c)).getSelectedItemPosition();
                    // The selected position is turned back into a status id. Times reappear unless
                    // that id is 2; sc_day becomes "0" either way.
                    if (mStatusIdPos.keyAt(mStatusIdPos.indexOfValue(Integer.valueOf(scStatus))) != 2) {
                        findViewById(R.id.sc_date_c_sdate_time).setVisibility(View.VISIBLE);
                        findViewById(R.id.sc_date_c_edate_time).setVisibility(View.VISIBLE);
                    }

                    // 保存はしていないが終日でないことをmdlに反映しておく
                    mdl.sc_day = "0";
                }
            }
        });

        /* -----------------------------------
         *  日付
         ------------------------------------ */
        // 日程リージョン
        findViewById(R.id.sc_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the picker area opens so it does not cover the
                // picker.
                closeKeyboard();
                onClickSCDateView(R.id.sc_date);
            }
        });

        // sdate
        findViewById(R.id.sc_date_c_sdate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                onClickSCDateView(R.id.sc_date_c_sdate);
            }
        });

        // edate
        findViewById(R.id.sc_date_c_edate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                onClickSCDateView(R.id.sc_date_c_edate);
            }
        });

        /* -----------------------------------
         *  繰り返し
         ------------------------------------ */
        findViewById(R.id.sc_loop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped view is passed to NIUIEvent.antiRenda before the loop picker is
                // opened.
                NIUIEvent.antiRenda(v);

                // If the entry has attachments, a notice appears the first time and the picker
                // opens after OK; later taps open the picker directly.
                if (!mLoopAttachMsgDisped && mdl.app_sc_attach != null && mdl.app_sc_attach.length() > 0) {
                    mLoopAttachMsgDisped = true;
                    AlertDialog.Builder alertDlg = new AlertDialog.Builder(ScheduleFormRegActivity.this);
                    alertDlg.setMessage(getString(R.string.msg_notice_loop_attach));
                    alertDlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            openSelectLoopActivity();
                        }
                    });
                    alertDlg.setCancelable(false);
                    alertDlg.show();

                } else {
                    openSelectLoopActivity();
                }
            }
        });

        /* -----------------------------------
         *  状態
         ------------------------------------ */
        ((Spinner) findViewById(R.id.sc_status_c)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Also called for the initial selection after the adapter is set, so time visibility
            // is applied when the form is first shown. Position 2 hides the times and closes any
            // picker; otherwise times follow the all-day switch.
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {

                // 予定状態(未定)の際は時刻を設定しない
                if (position == 2) {
                    findViewById(R.id.sc_date_c_sdate_time).setVisibility(View.INVISIBLE);
                    findViewById(R.id.sc_date_c_edate_time).setVisibility(View.INVISIBLE);
                    mSCDateActiveViewId = 0;
                    clearDatetimeHighlight();
                    closeDialogArea();

                } else {
                    // 通常は日程(終日スイッチ)の状態によって動作を替える
                    boolean isDay = ((Switch) findViewById(R.id.sc_day_c)).isChecked();
                    if (!isDay) {
                        findViewById(R.id.sc_date_c_sdate_time).setVisibility(View.VISIBLE);
                        findViewById(R.id.sc_date_c_edate_time).setVisibility(View.VISIBLE);
                    }
                }

                // Stores the status id looked up through mStatusIdPos, as setMdlDataFromView does
                // before saving.
                mdl.sc_status = String.valueOf(mStatusIdPos.keyAt(mStatusIdPos.indexOfValue(position)));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });

        /* -----------------------------------
         *  共有
         ------------------------------------ */
        findViewById(R.id.sc_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                NIUIEvent.antiRenda(v);

                // Sends the configured sub_title and the current selection as parallel id and name
                // lists; onActivityResult replaces app_sc_share_to with the returned selection.
                // app_sc_share_to is non-null here because the row's listener is removed when it
                // is null.
                Intent intent = new Intent(mContext, ShareSelectActivity.class);
                String title = "";
                try {
                    JSONObject sc_share_jobj = (JSONObject) mdl.formConf.get("sc_share");
                    title = (String) sc_share_jobj.get("sub_title");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // 選択済のリストを渡す
                ArrayList<String> checkedMapId = new ArrayList<String>();
                ArrayList<String> checkedMapName = new ArrayList<String>();
                JSONArray app_sc_share_to = mdl.app_sc_share_to;
                if (app_sc_share_to.length() > 0) {
                    try {
                        for (int i = 0; i < app_sc_share_to.length(); i++) {
                            JSONObject share_to = app_sc_share_to.getJSONObject(i);
                            checkedMapId.add(share_to.getString("id"));
                            checkedMapName.add(share_to.getString("name"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                intent.putExtra("title", title);
                intent.putExtra("checkedMapId", checkedMapId);
                intent.putExtra("checkedMapName", checkedMapName);
                startActivityForResult(intent, ShareSelectActivity.REQUEST_CODE_SHARE_SELECT);
            }
        });

        /* -----------------------------------
         *  グループ共有
         ------------------------------------ */
        findViewById(R.id.sc_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                NIUIEvent.antiRenda(v);

                // Works like the share row, but for app_sc_group_to and ShareGroupSelectActivity's
                // request code.
                Intent intent = new Intent(mContext, ShareGroupSelectActivity.class);
                String title = "";
                try {
                    JSONObject sc_group_jobj = (JSONObject) mdl.formConf.get("sc_group");
                    title = (String) sc_group_jobj.get("sub_title");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // 選択済のリストを渡す
                ArrayList<String> checkedMapId = new ArrayList<String>();
                ArrayList<String> checkedMapName = new ArrayList<String>();
                JSONArray app_sc_group_to = mdl.app_sc_group_to;
                if (app_sc_group_to.length() > 0) {
                    try {
                        for (int i = 0; i < app_sc_group_to.length(); i++) {
                            JSONObject group_to = app_sc_group_to.getJSONObject(i);
                            checkedMapId.add(group_to.getString("id"));
                            checkedMapName.add(group_to.getString("name"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                intent.putExtra("title", title);
                intent.putExtra("checkedMapId", checkedMapId);
                intent.putExtra("checkedMapName", checkedMapName);
                startActivityForResult(intent, ShareGroupSelectActivity.REQUEST_CODE_SHARE_GROUP_SELECT);
            }
        });

        /* -----------------------------------
         *  関連ニクアイテム
         ------------------------------------ */
        findViewById(R.id.sc_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                NIUIEvent.antiRenda(v);

                // Works like the share row, but also passes the whole form as post data together
                // with the post ukey and sc_pid.
                Intent intent = new Intent(mContext, NicitemSelectActivity.class);

                String title = "";
                try {
                    JSONObject sc_item_jobj = (JSONObject) mdl.formConf.get("sc_item");
                    title = (String) sc_item_jobj.get("sub_title");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // 選択済のリストを渡す
                ArrayList<String> checkedMapId = new ArrayList<String>();
                ArrayList<String> checkedMapName = new ArrayList<String>();
                JSONArray app_sc_item_to = mdl.app_sc_item_to;
                if (app_sc_item_to.length() > 0) {
                    try {
                        for (int i = 0; i < app_sc_item_to.length(); i++) {
                            JSONObject item_to = app_sc_item_to.getJSONObject(i);
                            checkedMapId.add(item_to.getString("id"));
                            checkedMapName.add(item_to.getString("name"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Copies the current view values into the model first, so the post data passed to
                // the item picker includes edits that are not yet saved.
                setMdlDataFromView(); // 画面からデータを拾い出す

                intent.putExtra("title", title);
                intent.putExtra("checkedMapId", checkedMapId);
                intent.putExtra("checkedMapName", checkedMapName);
                intent.putExtra("data", String.valueOf(mdl.makePostData()));
                intent.putExtra("ukey", mdl.makePostUkey());
                intent.putExtra("sc_pid", mdl.makePostScPid());
                startActivityForResult(intent, NicitemSelectActivity.REQUEST_CODE_ITEM_SELECT);
            }
        });
    }

    // 繰り返し選択にいくことが確定した場合はこの関数で遷移する
    private void openSelectLoopActivity() {
        // Only reached from the loop row, whose listener exists only when sc_loop is non-null, so
        // sc_loop is never null here.
        Intent intent = new Intent(mContext, ScheduleFormRegLoopActivity.class);

        // The picker starts as new unless sc_loop is "1".
        intent.putExtra("isNew", !mdl.sc_loop.equals("1"));

        // Each null loop field is sent as "" so the picker always gets a string.
        intent.putExtra("interval", (mdl.sc_interval == null) ? "" : mdl.sc_interval);
        intent.putExtra("intervalvalue", mdl.sc_intervalvalue == null ? "" : mdl.sc_intervalvalue);
        intent.putExtra("intervalcond", mdl.sc_intervalcond == null ? "" : mdl.sc_intervalcond);
        intent.putExtra("term", mdl.sc_term == null ? "" : mdl.sc_term);
        intent.putExtra("termcond", mdl.sc_termcond == null ? "" : mdl.sc_termcond);
        intent.putExtra("lastdate", mdl.sc_lastdate != null ? mdl.sc_lastdate : "");

        // The start date comes from the hidden start tag, which may already differ from the saved
        // sc_sdate, and is sent as a millis string with the schedule time zone.
        SCCalendar cal = (SCCalendar) findViewById(R.id.sc_date_c_sdate_hidden).getTag();
        intent.putExtra("sdate", String.valueOf(cal.toLong()));
        intent.putExtra("timezone", mdl.getScheduleTimeZone());

        startActivityForResult(intent, ScheduleFormRegLoopActivity.REQUEST_CODE_REG_LOOP);
    }

    private void onClickSCDateView(int clickedViewId) {

        // 共通の初期処理
        clearDatetimeHighlight();

        // edate以外は開始日として扱う
        int flgTargetId = clickedViewId;
        // The date row and the start date both target the start date; only the end date targets
        // itself.
        if (clickedViewId != R.id.sc_date_c_edate) {
            flgTargetId = R.id.sc_date_c_sdate;
        }

        // 「明確に" sdate / edate もしくは その隣は日付が選択されている" 場合」以外は日付を開く
        if (!(mSCDateActiveViewId != flgTargetId && (clickedViewId != R.id.sc_date || mSCDateActiveViewId == 0))) {
            // すでに選択済のもの（日付）はまた選択されても更新なし(日付の再選択ループができないようにする)
            mSCDateActiveViewId = 0;
            clearDatetimeHighlight();
            closeDialogArea();

        } else {
            mSCDateActiveViewId = flgTargetId;
            findViewById(mSCDateActiveViewId).setBackgroundResource(R.drawable.datetime_selected);

            // Reads the current start or end tag; the picker starts from this calendar.
            final int hiddenId = getHiddenId(mSCDateActiveViewId);
            SCCalendar cal = (SCCalendar) findViewById(hiddenId).getTag();
            final int finalClickedViewId = mSCDateActiveViewId;

            openDialogArea(new Runnable() {
                @Override
                public void run() {
                    UtilDatePicker.openDateDeluxePicker(
                            ScheduleFormRegActivity.this, R.id.sc_date_dialog, cal, mdl.s_id, mdl.getScheduleTimeZone(),
                            new UtilDatePicker.DatePickerCallbackDeluxe() {
                                @Override
                                public void callback(SCCalendar calObj) {

                                    // Reads the tag again before it is replaced, so cal is the old
                                    // value, and copies its time of day into the picked date so
                                    // only the date changes.
                                    SCCalendar cal = (SCCalendar) findViewById(hiddenId).getTag();
                                    calObj.importTime(cal);

                                    if (finalClickedViewId == R.id.sc_date_c_sdate) {
                                        setStartSchedule(calObj);

                                        // 開始日が選択された場合は終了日も動かす(バランスをとる)
                                        SCCalendar edateObj = (SCCalendar) findViewById(R.id.sc_date_c_edate_hidden).getTag();
                                        // The end moves by the same amount as the start, so the
                                        // duration is kept. For example, moving a 10:00 start
                                        // forward two days moves an 11:00 end forward two days as
                                        // well.
                                        edateObj.setTimeInMillis(edateObj.getTimeInMillis() + calObj.getTimeInMillis() - cal.getTimeInMillis());
                                        setEndSchedule(edateObj);

                                        // 開始時刻(終日)の場合は終了日に飛ばす。そうではない場合は開始時刻に飛ばす。
                                        if (mdl.isNeedTime()) {
                                            // With times in use the flow goes on to the start-time
                                            // picker; for all-day entries it goes to the end date
                                            // instead.
                                            onClickSCTimeView(R.id.sc_date_c_sdate_time, false);
                                        } else {
                                            onClickSCDateView(R.id.sc_date_c_edate); // 自動的に終日日付の2フローへ
                                        }

                                    } else if (finalClickedViewId == R.id.sc_date_c_edate) {
                                        setEndSchedule(calObj);

                                        // 同上
                                        if (mdl.isNeedTime()) {
                                            onClickSCTimeView(R.id.sc_date_c_edate_time, false);
                                        } else {
                                            // For all-day entries, picking the end date ends the
                                            // flow and closes the area.
                                            mSCDateActiveViewId = 0;
                                            clearDatetimeHighlight();
                                            closeDialogArea();
                                        }
                                    }
                                }

                                @Override
                                public void cancel(SCCalendar cal) {
                                    mSCDateActiveViewId = 0;
                                    clearDatetimeHighlight();
                                    closeDialogArea();
                                }
                            });
                }
            });
        }
    }

    /**
     * 時刻選択を開く
     *
     * @param clickedViewId
     * @param isDetail trueの場合は時刻ピッカーを直接開く
     */
    private void onClickSCTimeView(final int clickedViewId, final boolean isDetail) {

        // If the tapped view is already active, state and area are reset first, and the steps
        // below then highlight it and open the picker again.
        final int tmpActiveViewId = mSCDateActiveViewId;

        if (tmpActiveViewId == clickedViewId) {
            // すでに選択済のものは更新なし
            mSCDateActiveViewId = 0;
            clearDatetimeHighlight();
            closeDialogArea();
        }

        clearDatetimeHighlight();
        mSCDateActiveViewId = clickedViewId;
        findViewById(mSCDateActiveViewId).setBackgroundResource(R.drawable.datetime_selected);
        final int hiddenId = getHiddenId(mSCDateActiveViewId);
        // The picker starts from the current start or end tag; hiddenId is 0 for any other view.
        final SCCalendar cal = (SCCalendar) findViewById(hiddenId).getTag();

        UtilDatePicker.DatePickerCallbackDeluxe callback = new UtilDatePicker.DatePickerCallbackDeluxe() {
            @Override
            public void callback(SCCalendar calObj) {
                SCCalendar cal = (SCCalendar) findViewById(hiddenId).getTag();
                // Keeps the date of the current tag and takes only the picked time of day.
                calObj.importDate(cal);

                boolean noCloseArea = false;

                if (clickedViewId == R.id.sc_date_c_sdate_time) {
                    setStartSchedule(calObj);

                    // 開始日が選択された場合は終了日も動かす(バランスをとる)
                    SCCalendar edateObj = (SCCalendar) findViewById(R.id.sc_date_c_edate_hidden).getTag();
                    // The end keeps its distance from the start. For example, moving a start from
                    // 10:00 to 10:30 moves an 11:00 end to 11:30.
                    edateObj.setTimeInMillis(edateObj.getTimeInMillis() + calObj.getTimeInMillis() - cal.getTimeInMillis());
                    setEndSchedule(edateObj);

                    // In the inline flow, picking the start time goes on to the end date, and the
                    // area stays open for it.
                    if (!isDetail) {
                        onClickSCDateView(R.id.sc_date_c_edate);
                        noCloseArea = true;
                    }

                } else {
                    setEndSchedule(calObj);
                }

                if (!noCloseArea) {
                    mSCDateActiveViewId = 0;
                    clearDatetimeHighlight();
                    closeDialogArea();
                }
            }

            @Override
            public void cancel(SCCalendar cal) {
                mSCDateActiveViewId = 0;
                clearDatetimeHighlight();
                closeDialogArea();
            }
        };

        // 時刻選択を開く
        if (isDetail) {

            // The direct mode closes the inline area and opens a separate time picker instead.
            closeDialogArea();
            UtilDatePicker.openTimePicker(ScheduleFormRegActivity.this, cal, callback);

        } else {

            openDialogArea(new Runnable() {
                @Override
                public void run() {
                    UtilDatePicker.openTimeDeluxePicker(ScheduleFormRegActivity.this, R.id.sc_date_dialog, cal, mdl.s_id, mdl.getScheduleTimeZone(), callback, false);
                }
            });
        }
    }

    /**
     * Opens the time picker directly for the tapped view. The view's id must be one of the two
     * time views so that getHiddenId finds a calendar.
     */
    public void onTimeClick(View v) {
        onClickSCTimeView(v.getId(), true);
    }

    /**
     * Updates both labels and replaces the hidden end tag, which setMdlDataFromView later reads as
     * the end.
     */
    private void setEndSchedule(SCCalendar edateObj) {
        ((TextView) findViewById(R.id.sc_date_c_edate)).setText(edateObj.formatDate());
        ((TextView) findViewById(R.id.sc_date_c_edate_time)).setText(edateObj.formatTime());
        findViewById(R.id.sc_date_c_edate_hidden).setTag(edateObj);
    }

    /**
     * Replaces the hidden start tag, which openSelectLoopActivity and setMdlDataFromView read as
     * the current start.
     */
    private void setStartSchedule(SCCalendar sdateObj) {
        ((TextView) findViewById(R.id.sc_date_c_sdate)).setText(sdateObj.formatDate());
        ((TextView) findViewById(R.id.sc_date_c_sdate_time)).setText(sdateObj.formatTime());
        findViewById(R.id.sc_date_c_sdate_hidden).setTag(sdateObj);
    }

    // 日時選択中のハイライト表示を消す
    private void clearDatetimeHighlight() {
        // すべてのViewの日時選択中のハイライト表示を消す
        findViewById(R.id.sc_date_c_sdate).setBackgroundResource(0); // 0で背景をリセット
        findViewById(R.id.sc_date_c_sdate_time).setBackgroundResource(0);
        findViewById(R.id.sc_date_c_edate).setBackgroundResource(0);
        findViewById(R.id.sc_date_c_edate_time).setBackgroundResource(0);
    }

    // 日時選択エリアのヘルパ
    private void openDialogArea(final Runnable callback) {

        // A measured height above 10 pixels counts as already open.
        final FrameLayout fl = (FrameLayout) findViewById(R.id.sc_date_dialog_space);

        if (fl.getMeasuredHeight() > 10) {

            // すでにエリアが開いている場合は、そのままdialogを開く
            callback.run();

        } else {
            ///////////////////////////////////////////////////////////////////
            // 領域アニメーション  -----------------------------------------------
            // FragmentをあらかじめVISBLEにしておく(じゃないと高さがでない)

            resizeDateFragment();

            // 0から選択エリアの高さまでのanimator
            ValueAnimator valueAnimator = ValueAnimator.ofInt(
                    0,
                    getResources().getDimensionPixelSize(R.dimen.form_parts_date_select_height)
            );

            // animatorのリスナー定義
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // On each animation frame the space's height is set to the animated value.
                    int val = (Integer) animation.getAnimatedValue();

                    ViewGroup.LayoutParams layoutParams = fl.getLayoutParams();
                    layoutParams.height = val;
                    fl.setLayoutParams(layoutParams);
                }
            });

            // アニメーションの各種設定
            valueAnimator.setDuration(Constants.ANIMATION_DURATION); // 0.3秒
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

            // 実行
            valueAnimator.start();

            // アニメーション終了後にcallback
            new Handler().postDelayed(callback, Constants.ANIMATION_DURATION);
        }
    }

    // 表示しているdialogをウインドウ幅にあわせて補正する
    private void resizeDateFragment() {

        final FrameLayout fl = (FrameLayout) findViewById(R.id.sc_date_dialog_space);
        // The width is the smaller of the space's width and the configured maximum, and the left
        // margin centers it. For example 1080 and 720 give width 720 and margin 180; when the
        // space is narrower, the margin is 0.
        int displayWidth = fl.getMeasuredWidth();
        FrameLayout flf = (FrameLayout) findViewById(R.id.sc_date_dialog);
        flf.setVisibility(View.VISIBLE);

        int maxWidth = getResources().getDimensionPixelSize(R.dimen.form_parts_date_select_width);

        // 表示幅と最大幅の小さい方に合わせて中央に寄せる
        ViewGroup.MarginLayoutParams lpf = (ViewGroup.MarginLayoutParams) flf.getLayoutParams();
        lpf.width = Math.min(displayWidth, maxWidth);
        lpf.leftMargin = Math.abs(displayWidth - lpf.width) / 2;
        flf.setLayoutParams(lpf);
    }

    private void closeDialogArea() {

        final FrameLayout fl = (FrameLayout) findViewById(R.id.sc_date_dialog_space);

        // When the area is already closed (10 pixels or less) nothing is animated and no fragment
        // is removed.
        if (fl.getMeasuredHeight() <= 10) {
            return;
        }

        ///////////////////////////////////////////////////////////////////
        // 領域アニメーション  -----------------------------------------------
        // 選択エリアの高さから0までのanimator
        ValueAnimator valueAnimator = ValueAnimator.ofInt(
                getResources().getDimensionPixelSize(R.dimen.form_parts_date_select_height),
                0
        );

        // animatorのリスナー定義
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer) animation.getAnimatedValue();

                ViewGroup.LayoutParams layoutParams = fl.getLayoutParams();
                layoutParams.height = val;
                fl.setLayoutParams(layoutParams);
            }
        });

        // アニメーションの各種設定
        valueAnimator.setDuration(Constants.ANIMATION_DURATION); // 0.3秒
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        // 実行
        valueAnimator.start();

        // アニメーション終了後にFragmentを削除する
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.sc_date_dialog);
                if (fragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                }
            }
        }, 400);
    }

    /**
     * Maps a start or end date or time view to the hidden view that holds its calendar; any other
     * id gives 0.
     */
    private int getHiddenId(int clickedViewId) {
        int hiddenId = 0;
        switch (clickedViewId) {
            case R.id.sc_date_c_edate :
            case R.id.sc_date_c_edate_time : hiddenId = R.id.sc_date_c_edate_hidden; break;
            case R.id.sc_date_c_sdate :
            case R.id.sc_date_c_sdate_time : hiddenId = R.id.sc_date_c_sdate_hidden; break;
            default: break;
        }
        return hiddenId;
    }

    @Override
    public void getSchedule(SCCalendar start, SCCalendar end, String errorNotice, CalendarControlCallback callBack) {

        final CalendarControlCallback callback = callBack;

        // タイムゾーン取得
        Bundle tzBundle = new Bundle();
        tzBundle.putSerializable("timezone", mdl.getScheduleTimeZone());

        ScheduleLoader loader = new ScheduleLoader();
        Context context = getApplicationContext();
        loader.getSchedules((ScheduleApplication) getApplication(), context, start, end, errorNotice, tzBundle, new ScheduleLoadCallback() {
            @Override
            public void getScheduleCallback(List<SC_ScheduleData> scDataList, Boolean isRefresh) {
                // 成功
                callback.getScheduleCallback(scDataList);
            }

            @Override
            public void isServerLoading(boolean isServerLoading) {
            }

            @Override
            public void onErrorCallback(int statusCode, String errMessage) {
                TelecomError telecomError = new TelecomError(getApplicationContext());
                telecomError.onTelecomError(statusCode, errMessage, ScheduleFormRegActivity.this, null, null);
            }
        });
    }

    // 以下のインターフェースはダミー
    @Override
    public void errorNotice(int type, String message) {
    }

    @Override
    public void changeViewScope(SCCalendar scCal, int viewType) {
    }

    @Override
    public boolean openScheduleForm(SC_ScheduleData scheduleData) {
        // Always refuses to open a form from here.
        return false;
    }

    @Override
    public void onSaveLocalSuccess() {
    }

    @Override
    public void onGetExistIsUnsaved(boolean existIsUnsavedData) {
    }

    @Override
    public void saveMdl(FormMdl formMdl, String command) {

    }

    @Override
    public boolean hasRightForNew(String rightType, String datatype) {
        // Always reports no right to create.
        return false;
    }

    @Override
    public void wardFav(boolean favFlg) {

    }

    // 回転時に日時選択エリアの幅を補正する
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        final FrameLayout fl = (FrameLayout) findViewById(R.id.sc_date_dialog_space);
        // After a configuration change, the listener waits for a layout in which the area is open,
        // resizes the picker 100 ms later, and then removes itself. While the area stays closed it
        // remains registered and checks again on each layout.
        fl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (fl.getMeasuredHeight() > 10) {
                    // レイアウトの再構築に時間がかかる。ハンドラで読ませて遅延させる。
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resizeDateFragment();
                        }
                    }, 100);

                    // リスナーを解除
                    fl.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    // 各リストから処理が戻ってきた場合に走る
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        JSONArray json;

        // Only RESULT_OK results are applied, matched by request code; any other result code
        // changes nothing except the auth-change case below.
        if (resultCode == RESULT_OK) {

            if (requestCode == ScheduleFormRegLoopActivity.REQUEST_CODE_REG_LOOP) {
                // All seven loop fields are replaced from the picker's result, and the summary is
                // rebuilt from them.
                mdl.sc_loop = data.getStringExtra("loop");
                mdl.sc_interval = data.getStringExtra("interval");
                mdl.sc_intervalvalue = data.getStringExtra("intervalvalue");
                mdl.sc_intervalcond = data.getStringExtra("intervalcond");
                mdl.sc_term = data.getStringExtra("term");
                mdl.sc_termcond = data.getStringExtra("termcond");
                mdl.sc_lastdate = data.getStringExtra("lastdate");

                TimeZone timeZone = mdl.getScheduleTimeZone();
                // 選択結果のデータをViewに反映
                ((TextView) findViewById(R.id.sc_loop_c)).setText(getLoopText(mdl.formConf,
                        timeZone,
                        mdl.sc_loop,
                        mdl.sc_interval,
                        mdl.sc_intervalvalue,
                        mdl.sc_intervalcond,
                        mdl.sc_term,
                        mdl.sc_termcond,
                        mdl.sc_lastdate
                ));


            } else if (requestCode == ShareSelectActivity.REQUEST_CODE_SHARE_SELECT) { // 共有の選択時

                // The id and name lists are parallel and must be the same length. They become a
                // new JSON array of {id, name} that replaces the model's list. For example ids [a,
                // b] with names [X, Y] show as "X" and "Y" on two lines.
                ArrayList<String> selectedIds = (ArrayList<String>) data.getSerializableExtra("checkedMapId");
                ArrayList<String> selectedNames = (ArrayList<String>) data.getSerializableExtra("checkedMapName");

                json = new JSONArray();
                String share_name = "";
                for (int i = 0; i < selectedIds.size(); i++) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("id", selectedIds.get(i));
                        obj.put("name", selectedNames.get(i));
                        share_name += share_name.equals("") ? selectedNames.get(i) : "\n" + selectedNames.get(i);
                        json.put(obj);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // 選択結果のデータをViewに反映
                ((TextView) findViewById(R.id.sc_share_c)).setText(share_name);
                mdl.app_sc_share_to = json;

            } else if (requestCode == ShareGroupSelectActivity.REQUEST_CODE_SHARE_GROUP_SELECT) { // グループ共有の選択時

                // Same as the share result, written to app_sc_group_to and the group label.
                ArrayList<String> selectedIds = (ArrayList<String>) data.getSerializableExtra("checkedMapId");
                ArrayList<String> selectedNames = (ArrayList<String>) data.getSerializableExtra("checkedMapName");

                json = new JSONArray();
                String share_name = "";
                for (int i = 0; i < selectedIds.size(); i++) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("id", selectedIds.get(i));
                        obj.put("name", selectedNames.get(i));
                        share_name += share_name.equals("") ? selectedNames.get(i) : "\n" + selectedNames.get(i);
                        json.put(obj);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // 選択結果のデータをViewに反映
                ((TextView) findViewById(R.id.sc_group_c)).setText(share_name);
                mdl.app_sc_group_to = json;
            } else if (requestCode == NicitemSelectActivity.REQUEST_CODE_ITEM_SELECT) { // 関連ニクアイテムの選択時

                // Same as the share result, written to app_sc_item_to and the item label.
                ArrayList<String> selectedIds = (ArrayList<String>) data.getSerializableExtra("checkedMapId");
                ArrayList<String> selectedNames = (ArrayList<String>) data.getSerializableExtra("checkedMapName");

                json = new JSONArray();
                String item_name = "";
                for (int i = 0; i < selectedIds.size(); i++) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("id", selectedIds.get(i));
                        obj.put("name", selectedNames.get(i));
                        item_name += item_name.equals("") ? selectedNames.get(i) : "\n" + selectedNames.get(i);
                        json.put(obj);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // 選択結果のデータをViewに反映
                ((TextView) findViewById(R.id.sc_item_c)).setText(item_name);
                mdl.app_sc_item_to = json;
            }

        } else if (resultCode == RESULT_CANCELED && data != null && data.hasExtra("onAuthChange")) {

            // A cancellation marked onAuthChange true is passed on to this activity's caller with
            // the same data, and the form closes.
            if (data.getBooleanExtra("onAuthChange", false)) {
                // 認証失敗系からの引き継ぎ
                setResult(RESULT_CANCELED, data);
                finish();
            }
        }
    }

    // フォーム共通アクション(OptionのMenu)
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is kept in mMenu so that the loop-all callback can show save and delete after
        // details arrive.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.form_reg, menu);

        // 処理中の未保存データの場合は保存・削除を表示しない
        mMenu = menu;
        if (mdl.isUnsaved) {
            if (mdl.unsavedErrorType.equals("processing")) {
                mMenu.findItem(R.id.menu_save).setVisible(false);
                mMenu.findItem(R.id.menu_delete).setVisible(false);
            }
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Later rules override earlier ones: new hides delete, edit shows it, "0" permission hides
        // it, loop-all without unsaved data hides both, and unsaved data with error type
        // "processing" hides both.
        MenuItem deleteItem = menu.findItem(R.id.menu_delete);

        // 新規の時は削除表示しない
        if (mdl.isNew) {
            deleteItem.setVisible(false);
        } else { // 編集時
            deleteItem.setVisible(true);
        }

        // 削除権限がない場合は削除を表示しない
        if (mHasAccDelete != null && mHasAccDelete.equals("0")) {
            deleteItem.setVisible(false);
        }

        // 全件繰り返し編集時はキャンセル以外が表示されないようにする(再取得が走って詳細が取れるまでは編集不可能にする)
        if (mdl.editMode.equals(Constants.Form.EDIT_MODE_LOOP_ALL)) {
            if (!mdl.isUnsaved) { // 未保存データでのオープンの際には表示をもとに戻す
                menu.findItem(R.id.menu_save).setVisible(false);
                menu.findItem(R.id.menu_delete).setVisible(false);
            }
        }

        // 処理中の未保存データの場合は保存・削除を表示しない
        if (mdl.isUnsaved) {
            if (mdl.unsavedErrorType.equals("processing")) {
                menu.findItem(R.id.menu_save).setVisible(false);
                menu.findItem(R.id.menu_delete).setVisible(false);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // 連打防止
        NIUIEvent.antiRenda(item);

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_save:
                // Opens no dialog; formSave validates and either saves or returns the model.
                formSave();
                return true;

            case R.id.menu_delete:
                // Delete runs only after the user confirms in the OK/Cancel dialog.
                UtilApp.makeOkCancelDlg(mContext,
                        getString(R.string.common_delete),
                        getString(R.string.common_delete_message),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                formDelete();
                            }
                        }
                );

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void setMdlDataFromView() {

        // A position found in the map gives its type id. The placeholder at 0 has no entry, so it
        // gives "".
        int sct_id_pos = ((Spinner) findViewById(R.id.sc_title_keyword_c)).getSelectedItemPosition();
        if (mSctIdPos.indexOfValue(sct_id_pos) >= 0) {
            mdl.sct_id = String.valueOf(mSctIdPos.keyAt(mSctIdPos.indexOfValue(sct_id_pos)));

        } else {
            // 有効値がなければ空を入れる
            mdl.sct_id = "";
        }

        // Only the title is trimmed; place and body below are stored exactly as typed.
        mdl.sc_title = UtilString.trimWhitespace(String.valueOf(((EditText) findViewById(R.id.sc_title_c)).getText()));
        // The all-day switch becomes "1" or "0".
        mdl.sc_day = String.valueOf(BooleanUtils.toInteger(((Switch) findViewById(R.id.sc_day_c)).isChecked()));
        int status_pos = ((Spinner) findViewById(R.id.sc_status_c)).getSelectedItemPosition();
        mdl.sc_status = String.valueOf(mStatusIdPos.keyAt(mStatusIdPos.indexOfValue(status_pos)));

        // 新しい値を値の保持場所(hidden近辺)に更新する
        SCCalendar sdateCal = (SCCalendar) findViewById(R.id.sc_date_c_sdate_hidden).getTag();
        // The hidden tags, not mSCal and mECal, are the source. The end goes into sc_edate_edit,
        // while sc_edate keeps the value it had before.
        mdl.sc_sdate = sdateCal.toLong();
        SCCalendar edateCal = (SCCalendar) findViewById(R.id.sc_date_c_edate_hidden).getTag();
        mdl.sc_edate_edit = edateCal.toLong();

        // 予定公開(詳細取得済みの場合のみ)
        if (mdl.formDetailStatus == Constants.Form.FORM_DETAIL_SUCCESS) {
            // Without loaded details the secret value stays as loaded, because the switch may not
            // reflect it.
            if (((Switch) findViewById(R.id.sc_secret_c)).isChecked()) {
                mdl.sc_secret = "0";
            } else {
                mdl.sc_secret = "1";
            }
        }

        mdl.sc_place = String.valueOf(((EditText) findViewById(R.id.sc_place_c)).getText());
        mdl.sc_body = String.valueOf(((EditText) findViewById(R.id.sc_body_c)).getText());

        // 通知関係は詳細取得済みの場合のみ反映する
        if (mdl.formDetailStatus == Constants.Form.FORM_DETAIL_SUCCESS && mdl.formConf.has("sc_before")) {

            // Reminder values are copied only once details are loaded and the configuration has
            // sc_before, so a spinner that was never built is never read.
            int sc_before_pos = ((Spinner) findViewById(R.id.sc_before_c)).getSelectedItemPosition();

            // リマインダーはマスタ未選択の際は通知しない仕様(before_use = 0, timing = "")
            if (sc_before_pos == 0) {
                mdl.before_use = "0";
                mdl.before_timing = "";

            } else {
                mdl.before_use = "1";
                mdl.before_timing = String.valueOf(mBeforeIdPos.keyAt(mBeforeIdPos.indexOfValue(sc_before_pos)));
            }
        }
    }

    /**
     * The model is filled from the views and saveJoinFlg is cleared before validation, so every
     * save attempt starts from what is on screen.
     */
    protected void formSave() {

        setMdlDataFromView(); // 画面からデータを拾い出す
        mdl.saveJoinFlg = null;

        List<String> errorMessages = mdl.valid();
        // Validation errors are shown one per line. isSaving is not set on this path, so the user
        // can fix the fields and save again.
        if (errorMessages.size() > 0) { // エラーがある場合は表示して戻る

            String message = StringUtils.join(errorMessages, "\n");
            AlertDialog.Builder alertDlg = new AlertDialog.Builder(mContext);
            alertDlg.setTitle(this.getString(R.string.error_input)).setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setCancelable(false).show();
            return;
        }

        // ダブルタップでの保存を止める
        if (mdl.isSaving) {
            return;
        }

        // 保存実行済み
        mdl.isSaving = true;

        // Unsaved data is saved here, with the result arriving in the onSave* callbacks. Otherwise
        // the model goes back to the caller with RESULT_CODE_SAVE and the activity finishes,
        // leaving isSaving true.
        if (mdl.isUnsaved) {
            // API実行
            findViewById(R.id.form_progress).setVisibility(View.VISIBLE);
            mdl.save(this);

        } else {
            // 呼び出し元に保存を任せる
            Intent intent = new Intent();
            intent.putExtra("datatype", "schedule");
            intent.putExtra("mdl", mdl);
            setResult(RESULT_CODE_SAVE, intent);
            finish();
        }
    }

    /**
     * Delete skips validation but uses the same isSaving lock and the same split between unsaved
     * data and returning to the caller.
     */
    protected void formDelete() {

        // ダブルタップでの保存を止める
        if (mdl.isSaving) {
            return;
        }

        // 保存実行済み
        mdl.isSaving = true;

        if (mdl.isUnsaved) {
            findViewById(R.id.form_progress).setVisibility(View.VISIBLE);
            mdl.delete(this);

        } else {
            // 呼び出し元に削除を任せる
            Intent intent = new Intent();
            intent.putExtra("datatype", "schedule");
            intent.putExtra("mdl", mdl);
            setResult(RESULT_CODE_DELETE, intent);
            finish();
        }
    }

    @Override
    protected void formRollbackUnsaved() {
        // The result arrives in onRollbackUnsaved or onRollbackUnsavedFail.
        findViewById(R.id.form_progress).setVisibility(View.VISIBLE);
        mdl.rollbackUnsavedData(this);
    }

    @Override
    public void onSaveSuccess() {
        // 未保存データからのオープンでしかこの処理はないはず
        if (mdl.isUnsaved) {
            findViewById(R.id.form_progress).setVisibility(View.GONE);
            if (!isOpenCautionDlg) { // 二重表示しないためのチェック
                setResult(RESULT_CODE_SAVED, null);
                finish();
            }
        }
    }

    @Override
    public void onSaveConfirm(final String lastCommand, String confirmMessage) {
        if (mContext != null) {

            // isSaving is cleared before the dialog, so cancelling leaves the form ready for
            // another save.
            mdl.isSaving = false;

            // プログレスバー非表示
            findViewById(R.id.form_progress).setVisibility(View.GONE);

            final ScheduleFormRegActivity self = this;
            UtilApp.makeOkCancelDlg(mContext, getString(R.string.common_operation_confirm), confirmMessage, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // On OK, isSaving is set and needUpddtCheck cleared, then the command that
                    // asked for confirmation (delete or save) is run again. The activity finishes
                    // at once without waiting for that call's result.
                    mdl.isSaving = true;
                    mdl.needUpddtCheck = false;

                    if (lastCommand.equals(mdl.commandDelete)) {
                        mdl.delete((FormMdlSaveCallback) self);
                        finish();

                    } else {
                        mdl.save((FormMdlSaveCallback) self);
                        finish();
                    }
                }
            });
        }
    }

    // 保存時の注意をダイアログで表示
    @Override
    public void onSaveCaution(String message) {
        if (mContext != null) {
            // Setting the flag before the dialog stops onSaveSuccess from finishing while the
            // caution is shown; OK clears it and finishes with RESULT_CODE_SAVED.
            isOpenCautionDlg = true;

            // プログレスバー非表示
            findViewById(R.id.form_progress).setVisibility(View.GONE);

            AlertDialog.Builder alertDlg = new AlertDialog.Builder(mContext);
            alertDlg.setTitle(mContext.getString(R.string.common_operation_confirm));
            alertDlg.setMessage(message);
            alertDlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isOpenCautionDlg = false;
                    setResult(RESULT_CODE_SAVED, null);
                    finish();
                }
            });
            alertDlg.setCancelable(false);
            alertDlg.show();
        }
    }

    @Override
    public void onSaveFail(String message) {
        if (mContext != null) {

            // プログレスバー非表示
            findViewById(R.id.form_progress).setVisibility(View.GONE);

            // ダイアログでエラーメッセージ表示
            UtilApp.makeErrorDlg(mContext, message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // isSaving is cleared only when the error dialog is dismissed, so another save
                    // cannot start while the message is on screen.
                    mdl.isSaving = false;
                }
            });
        }
    }

    @Override
    public void onRollbackUnsaved() {
        // A completed rollback is reported to the caller as RESULT_CODE_SAVED, the same code a
        // finished save uses.
        findViewById(R.id.form_progress).setVisibility(View.GONE);
        setResult(RESULT_CODE_SAVED, null);
        finish();
    }

    @Override
    public void onRollbackUnsavedFail(String message) {
        // プログレスバー非表示
        findViewById(R.id.form_progress).setVisibility(View.GONE);

        // ダイアログでエラーメッセージ表示
        UtilApp.makeErrorDlg(mContext, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // As with a failed save, the lock is released only when the user dismisses the
                // error.
                mdl.isSaving = false;
            }
        });
    }

    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        // The keyboard is hidden only when some view has focus, since the window token is taken
        // from that view.
        if (this.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
