/*
 * Shows one schedule entry read-only: the locally stored record fills the form first. When the
 * entry has a positive data key, the server's detailed copy is fetched and the same views are
 * rebuilt from it, adding join/exit, nearby-item and attendance-reply controls. One
 * ScheduleFormMdl instance carries every field value between the local load, the server callback,
 * the edit screen and the reply request. The edit, join, exit and reply actions return a result
 * code to the caller and finish. The CalendarControl methods supply schedules to the embedded time
 * picker shown for replies and mark the entry still waiting for this user's answer.
 */
package jp.co.quarivia.schedule.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import jp.co.quarivia.nilibrary.telecom.NITelecomCallBack;
import jp.co.quarivia.nilibrary.telecom.NITelecomError;
import jp.co.quarivia.nilibrary.ui.NIEasySnackbar;
import jp.co.quarivia.nilibrary.ui.NIUIEvent;
import jp.co.quarivia.schedule.Constants;
import jp.co.quarivia.schedule.FormMdl;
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
import jp.co.quarivia.schedule.utils.UtilVersionManager;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleFormRefActivity extends FormActivity implements GetDataCallback, CalendarControl {
    /**
     * These status values are passed unchanged to telecomReplySchedule by replySchedule. The
     * comment-only value is an empty string, the same literal the comment save button passes, so
     * saving a comment sends no yes/no answer.
     */
    private final String REPLY_STATUS_YES = "1";
    private final String REPLY_STATUS_NO = "2";
    private final String REPLY_STATUS_COMMENT_ONLY = "";
    /**
     * Set true in onCreate and cleared on the first onResume. The local load therefore runs once
     * per creation, not each time the screen comes back to the foreground, for example after the
     * edit screen is cancelled.
     */
    private boolean mIsOnCreated = false;
    /**
     * Set by buildReply when the server asks this user for a yes/no answer. getSchedule reads it
     * to flag the matching entry in the picker's data.
     */
    private boolean mIsNeedReply;

    /**
     * Passed unchanged to the edit screen. It starts as "1" and is replaced by the server's
     * hasAccDelete value only after a successful detail load, so an entry shown from local data
     * alone offers edit with this default.
     */
    private String mHasAccDelete = "1";

    /**
     * Holds all field values of the entry shown. It is filled from the local record, then from the
     * server data, and is handed whole to the edit screen and back to the caller.
     */
    private ScheduleFormMdl mdl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_schedule_ref);
        // Lets the onResume that follows this creation start the local load exactly once.
        mIsOnCreated = true;

        setTitle(R.string.word_ref);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();

        // The model gets context, command, the "ukey" and "sid" extras, resources and preferences
        // before any load. The ukey later decides both the local lookup and the server request
        // key.
        mdl = new ScheduleFormMdl();
        mdl.setContext(getApplicationContext());
        mdl.setCommand();
        mdl.setUkeyDispsid(intent.getStringExtra("ukey"), intent.getStringExtra("sid"));
        mdl.setResources(getResources());
        mdl.setPrefSC(mPrefSC);
        // The display sid and ukey go to ScNotification's two read calls at creation, before any
        // schedule data has arrived.
        ScNotification notification = new ScNotification();
        notification.setAppContext(mContext);
        notification.readOneUkey(mdl.dispSid, mdl.ukey);
        notification.readOneUkeyForNewInfo(mdl.ukey);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mdl.getScheduleData reports back through onGetSchedule on this activity. The flag is
        // reset right after, so later resumes keep the views as they are.
        if (mIsOnCreated) {
            mdl.getScheduleData(this);
        }
        mIsOnCreated = false;
    }

    /**
     * ローカルのスケジュールデータ取得後に呼ばれる
     *
     * @param data_schedule2 スケジュールデータ
     */
    @Override
    public void onGetSchedule(List<SC_ScheduleData> data_schedule2, List<SC_UnsavedFormData> data_unsaved2, String errMessage) {
        // An empty result means the entry is not in the local database. The dialog's button
        // finishes the screen, and the return keeps the server request below from starting.
        if (data_schedule2.size() == 0) {
            UtilApp.makeErrorDlg(mContext, getString(R.string.msg_not_found_data_in_appli), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            });
            return;
        }
        // Only the first record is used, even if the lookup returned several.
        if (data_schedule2.size() > 0) {
            SC_ScheduleData sData = data_schedule2.get(0);
            mdl.setDataFromLocal(sData);

            // The menu may not exist yet if this callback arrives before onCreateOptionsMenu. In
            // that case onCreateOptionsMenu applies the same instant-meeting check itself, so the
            // edit item is hidden either way.
            if (mMenu != null) {
                if (mdl.sct_id != null && mdl.sct_id.equals(Constants.SCT_ID_INSTA_MTG)) {
                    mMenu.findItem(R.id.menu_edit).setVisible(false);
                }
            }
            buildForm();
        }
        // The data key is parsed as a long. Only a positive key leads to a server request: "45"
        // calls telecomOpen with the current ukey, while "0" leaves just the local view.
        if (Long.valueOf(mdl.getDatakey()) > 0) {
            NIEasySnackbar.toast(findViewById(R.id.form_schedule_ref), mContext, getString(R.string.msg_get_detail_data));
            mdl.telecomOpen(getFormOpenCallBack(), mdl.ukey);
        }
    }


    /**
     * Builds the callback for the first detail load. A successful reply fills the model from the
     * server and rebuilds every section on top of the local values already shown.
     */
    protected NITelecomCallBack getFormOpenCallBack() {
        return new NITelecomCallBack() {
            @Override
            public void onTelecomCallback(JSONObject j) {
                // The status is set to success as soon as any reply arrives, before the payload is
                // checked for an error status.
                mdl.formDetailStatus = Constants.Form.FORM_DETAIL_SUCCESS;

                // The server's form configuration is stored in the shared preferences under
                // SCHEDULE_FORM_CONFIG. The model is then handed the preferences again, so the
                // buildForm call below uses the new labels and choices.
                if (j.has("scheduleConfig")) {
                    try {
                        mPrefSC.edit().putString(Constants.SCHEDULE_FORM_CONFIG, String.valueOf(j.get("scheduleConfig"))).apply();
                        mdl.setPrefSC(mPrefSC);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (j.has("openSchedule")) {
                    try {
                        //string→json obj に戻す
                        JSONObject p = (JSONObject) j.get("openSchedule");
                        JSONArray m = (JSONArray) p.get("message");

                        String[] rTmp;
                        rTmp = new String[m.length()];
                        for (int i = 0; i < m.length(); i++) {
                            rTmp[i] = (String) m.get(i);
                        }
                        String refMessage = StringUtils.join(rTmp, "\n");

                        // An error status shows the joined message, and the dialog's button closes
                        // the screen. Any other status is treated as success and must carry data,
                        // hasAccUpdate and hasAccDelete.
                        if (p.get("status").equals("error")) {
                            UtilApp.makeErrorDlg(mContext, refMessage, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                }
                            });
                        } else {
                            // The server data replaces the model's local values before any view is
                            // rebuilt. buildJoinBtn needs only the payload p, so it can run first.
                            mdl.setDataFromServer((JSONObject) p.get("data"), true);
                            buildJoinBtn(p);
                            // A hasAccUpdate of "0" hides edit. Nothing here shows the item again
                            // for other values, so an instant-meeting entry keeps it hidden.
                            if (p.get("hasAccUpdate").equals("0")) {
                                mMenu.findItem(R.id.menu_edit).setVisible(false);
                            }
                            mHasAccDelete = (String) p.get("hasAccDelete");

                            NIEasySnackbar.toast(findViewById(R.id.form_schedule_ref), mContext, getString(R.string.msg_get_detail_data_succeed));

                            // buildForm writes over the same views the local load filled, so
                            // sections keep their old text wherever the new code path sets
                            // nothing.
                            buildForm();
                            // buildItemNear and buildReply both read the openSchedule object p:
                            // one reads its data, the other its reply block.
                            buildItemNear(p);
                            buildReply(p);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // On failure only the status and a snackbar change, and the local values stay on
            // screen.
            @Override
            public void onTelecomError(int errorCode, String errorMessage) {
                mdl.formDetailStatus = Constants.Form.FORM_DETAIL_ERROR;
                NIEasySnackbar.toast(findViewById(R.id.form_schedule_ref), mContext, getString(R.string.msg_get_detail_data_failed));
            }
        };

    }


    /**
     * Re-fits the reply time picker after rotation or a size change, but only if its space is
     * currently shown.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final FrameLayout fl = findViewById(R.id.sc_reply_schedule_dialog_space);
        if (!fl.isShown()) {
            return;
        }
        // The listener waits for a layout pass that gives the space a measured height over 10
        // pixels. It then removes itself, so it resizes once per change, 100 ms later, after the
        // new width is known.
        fl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (fl.getMeasuredHeight() > 10) {
                    new android.os.Handler().postDelayed(() -> resizeReplyScheduleFragment(), 100);
                    fl.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * 内容をセットする
     */
    protected void buildForm() {
        // Without a form configuration there are no labels or choices, so nothing is filled in.
        if (mdl.formConf == null || mdl.formConf.equals("")) {
            return;
        }
        JSONObject subChoices;
        try {
            JSONObject cnf;

            // Each section takes its config object from formConf by field key and sets its label
            // through getTitle. A missing key throws JSONException, which ends the whole method at
            // the catch and leaves the later sections unchanged.
            cnf = (JSONObject) mdl.formConf.get("sc_title");
            ((TextView) findViewById(R.id.sc_title_t)).setText(getTitle(cnf, false));
            ((TextView) findViewById(R.id.sc_title_c)).setText(mdl.title);
            // The colored square is prefixed only when sct_id is set, not "0", and its color is
            // neither empty nor white. The title is HTML-encoded, so only the font tag is
            // interpreted. For example, c "#FF0000" with title A&B becomes <font
            // color=#FF0000>■</font>A&amp;B.
            if (mdl.sct_id != null && !mdl.sct_id.equals("") && !mdl.sct_id.equals("0")) {
                String c = mdl.getSctidColor(mdl.sct_id, true);
                if (!c.equals("") && !c.equals("#FFFFFF")) {
                    String colorTag = "<font color=" + c + ">■</font>";
                    ((TextView) findViewById(R.id.sc_title_c)).setText((Html.fromHtml(colorTag + TextUtils.htmlEncode(mdl.title))));
                }
            }
            // A null sc_day shows "-" and leaves the label as it was. Otherwise "1" shows ON and
            // any other value shows OFF.
            if (mdl.sc_day == null) {
                ((TextView) findViewById(R.id.sc_day_c)).setText("-");
            } else {
                cnf = (JSONObject) mdl.formConf.get("sc_day");
                ((TextView) findViewById(R.id.sc_day_t)).setText(getTitle(cnf, false));
                if (mdl.sc_day.equals("1")) {
                    ((TextView) findViewById(R.id.sc_day_c)).setText("ON");
                } else {
                    ((TextView) findViewById(R.id.sc_day_c)).setText("OFF");
                }
            }

            cnf = (JSONObject) mdl.formConf.get("sc_sdate");
            ((TextView) findViewById(R.id.sc_date_t)).setText(getTitle(cnf, false));

            // For entries without a time (isNeedTime false), a start at 0:00 shows the date only
            // and a start at 9:30 shows date and time. Entries that need a time always show both.
            if (mdl.sc_sdate != null) {
                TextView tv;
                SCCalendar c;
                tv = findViewById(R.id.sc_date_c_sdate);
                try {
                    // A parse failure is only printed, so the view keeps its previous text.
                    c = SCCalendar.getInstance(mdl.sc_sdate);
                    if (!mdl.isNeedTime()) {
                        if (c.get(Calendar.HOUR_OF_DAY) == 0 && c.get(Calendar.MINUTE) == 0) {
                            tv.setText(c.formatDate());
                        } else {
                            tv.setText(c.formatDatetime());
                        }
                    } else {
                        tv.setText(c.formatDatetime());
                    }
                } catch (java.text.ParseException e) {
                    e.printStackTrace();
                }
                tv = findViewById(R.id.sc_date_c_edate);

                try {
                    // The end date is formatted the same way, but only when a start date exists.
                    c = SCCalendar.getInstance(mdl.sc_edate);
                    if (!mdl.isNeedTime()) {
                        if (c.get(Calendar.HOUR_OF_DAY) == 0 && c.get(Calendar.MINUTE) == 0) {
                            tv.setText(c.formatDate());
                        } else {
                            tv.setText(c.formatDatetime());
                        }
                    } else {
                        tv.setText(c.formatDatetime());
                    }
                } catch (java.text.ParseException e) {
                    e.printStackTrace();
                }
            }

            cnf = (JSONObject) mdl.formConf.get("sc_timezone");
            ((TextView) findViewById(R.id.sc_timezone_t)).setText(getTitle(cnf, false));
            // Finds the sub choice whose id equals sc_sdate_tz and shows its name. If several
            // match, the last one wins. If none matches, the view keeps its previous text.
            if (mdl.sc_sdate_tz == null) {
                ((TextView) findViewById(R.id.sc_timezone_c)).setText("-");
            } else {
                subChoices = cnf;
                JSONArray choices = (JSONArray) subChoices.get("sub_choices");
                for (int i2 = 0; i2 < choices.length(); i2++) {
                    JSONObject sub = choices.getJSONObject(i2);
                    if (sub.get("id").equals(mdl.sc_sdate_tz)) {
                        ((TextView) findViewById(R.id.sc_timezone_c)).setText((String) sub.get("name"));
                    }
                }
            }

            cnf = (JSONObject) mdl.formConf.get("sc_loop");
            ((TextView) findViewById(R.id.sc_loop_t)).setText(getTitle(cnf, false));
            if (mdl.sc_loop == null) {
                ((TextView) findViewById(R.id.sc_loop_c)).setText("-");
            } else {
                // Only "1" produces a repeat description. getLoopText receives the calendar
                // setting's time zone along with all repeat fields. Any other value shows blank.
                if (mdl.sc_loop.equals("1")) {
                    TimeZone tz = ScheduleApplication.getScheduleApplication().getCalendarSetting().getTimeZone();
                    ((TextView) findViewById(R.id.sc_loop_c)).setText(getLoopText(mdl.formConf, tz,
                            mdl.sc_loop, mdl.sc_interval, mdl.sc_intervalvalue, mdl.sc_intervalcond, mdl.sc_term, mdl.sc_termcond, mdl.sc_lastdate));
                } else {
                    ((TextView) findViewById(R.id.sc_loop_c)).setText("");
                }
            }

            //状態 sc_status
            cnf = (JSONObject) mdl.formConf.get("sc_status");
            ((TextView) findViewById(R.id.sc_status_t)).setText(getTitle(cnf, false));
            if (mdl.sc_status == null) {
                ((TextView) findViewById(R.id.sc_status_c)).setText("-");
            } else {
                if (mdl.sc_status.equals("")) {
                    ((TextView) findViewById(R.id.sc_status_c)).setText("");
                } else {
                    subChoices = cnf;
                    JSONArray choices = (JSONArray) subChoices.get("sub_choices");
                    // The status is used as a position in sub_choices, not matched by id: "2"
                    // shows the name of the third choice.
                    int staCnt = Integer.parseInt(String.valueOf(mdl.sc_status));
                    subChoices = (JSONObject) choices.get(staCnt);
                    ((TextView) findViewById(R.id.sc_status_c)).setText((String) subChoices.get("name"));
                }
            }

            cnf = (JSONObject) mdl.formConf.get("sc_place");
            ((TextView) findViewById(R.id.sc_place_t)).setText(getTitle(cnf, false));
            // A non-empty place shows the map button and starts the weather load. An empty place
            // hides both the map button and the weather area.
            if (!mdl.sc_place.equals("")) {
                ((TextView) findViewById(R.id.sc_place_c)).setText(mdl.sc_place);
                Button b = findViewById(R.id.sc_place_map_btn);
                b.setVisibility(View.VISIBLE);
                b.setOnClickListener(v -> {
                    NIUIEvent.antiRenda(v);
                    // The place is URL-encoded into a geo query: "Main Hall 2" becomes
                    // geo:0,0?q=Main%20Hall%202. Any installed map app can then handle
                    // ACTION_VIEW.
                    Uri geoUri = Uri.parse("geo:0,0?q=" + Uri.encode(mdl.sc_place));
                    Intent mapCall = new Intent(Intent.ACTION_VIEW, geoUri);
                    startActivity(mapCall);
                });
                //天気情報を取得
                loadGeoWeather(mdl);
            } else {
                ((TextView) findViewById(R.id.sc_place_c)).setText("");
                findViewById(R.id.sc_place_map_btn).setVisibility(View.GONE);
                findViewById(R.id.sc_place_weather_all).setVisibility(View.GONE);
            }

            cnf = (JSONObject) mdl.formConf.get("sc_visitor");
            ((TextView) findViewById(R.id.sc_visitor_t)).setText(getTitle(cnf, false));
            if (mdl.app_sc_visitor == null) {
                ((TextView) findViewById(R.id.sc_visitor_c)).setText("-");
            } else {
                // Visitor names are joined with newlines, the first without a prefix:
                // [{name:A},{name:B}] gives "A\nB". Each element must have a name key. The share,
                // group, item, receptionist and notice sections below build their text the same
                // way.
                JSONArray v = mdl.app_sc_visitor;
                if (v.length() > 0) {
                    String names = "";
                    for (int i2 = 0; i2 < v.length(); i2++) {
                        JSONObject ob = v.getJSONObject(i2);
                        if (i2 == 0) {
                            names = ob.getString("name");
                        } else {
                            names += "\n" + ob.getString("name");
                        }
                    }
                    ((TextView) findViewById(R.id.sc_visitor_c)).setText(names);
                } else {
                    ((TextView) findViewById(R.id.sc_visitor_c)).setText("");
                }
            }

            cnf = (JSONObject) mdl.formConf.get("s_id");
            ((TextView) findViewById(R.id.s_id_t)).setText(getTitle(cnf, false));
            if (mdl.app_s_id == null) {
                ((TextView) findViewById(R.id.s_id_c)).setText("-");
            } else {
                // An empty app_s_id leaves the view with its previous text.
                if (!mdl.app_s_id.equals("")) {
                    ((TextView) findViewById(R.id.s_id_c)).setText(mdl.app_s_id);
                }
            }

            cnf = (JSONObject) mdl.formConf.get("sc_body");
            ((TextView) findViewById(R.id.sc_body_t)).setText(getTitle(cnf, false));
            // A null sc_body is not handled separately here, unlike most sections; only empty and
            // non-empty are told apart.
            if (!mdl.sc_body.equals("")) {
                String b = mdl.sc_body;
                ((TextView) findViewById(R.id.sc_body_c)).setText(b);
            } else {
                ((TextView) findViewById(R.id.sc_body_c)).setText("");
            }

            cnf = (JSONObject) mdl.formConf.get("sc_share");
            ((TextView) findViewById(R.id.sc_share_t)).setText(getTitle(cnf, false));
            if (mdl.app_sc_share_to == null) {
                ((TextView) findViewById(R.id.sc_share_c)).setText("-");
            } else {
                // The share list shown here is the same array that dataJoinOperation and
                // dataExitOperation change.
                JSONArray v = mdl.app_sc_share_to;
                if (v.length() > 0) {
                    String names = "";
                    for (int i2 = 0; i2 < v.length(); i2++) {
                        JSONObject ob = v.getJSONObject(i2);
                        if (i2 == 0) {
                            names = ob.getString("name");
                        } else {
                            names += "\n" + ob.getString("name");
                        }
                    }

                    ((TextView) findViewById(R.id.sc_share_c)).setText(names);
                } else {
                    ((TextView) findViewById(R.id.sc_share_c)).setText("");
                }
            }

            // sc_groupの構築
            if (!UtilVersionManager.isAvailableShareGroupAndJoin(mPrefSC.getString("NI_SYS_VER", "0"))) {
                // Hidden when the system version stored under NI_SYS_VER (default "0") fails
                // isAvailableShareGroupAndJoin. buildJoinBtn uses the same check.
                findViewById(R.id.sc_group).setVisibility(View.GONE);
            } else {

                cnf = (JSONObject) mdl.formConf.get("sc_group");
                // Even on a supported version, the group section appears only when the config's
                // isUsingScGroup is "1".
                if (cnf.get("isUsingScGroup").equals("1")) {
                    findViewById(R.id.sc_group).setVisibility(View.VISIBLE);

                    ((TextView) findViewById(R.id.sc_group_t)).setText(getTitle(cnf, false));
                    if (mdl.app_sc_group_to == null) {
                        ((TextView) findViewById(R.id.sc_group_c)).setText("-");
                    } else {
                        JSONArray v = mdl.app_sc_group_to;
                        if (v.length() > 0) {
                            String names = "";
                            for (int i2 = 0; i2 < v.length(); i2++) {
                                JSONObject ob = v.getJSONObject(i2);
                                if (i2 == 0) {
                                    names = ob.getString("name");
                                } else {
                                    names += "\n" + ob.getString("name");
                                }
                            }
                            ((TextView) findViewById(R.id.sc_group_c)).setText(names);
                        } else {
                            ((TextView) findViewById(R.id.sc_group_c)).setText("");
                        }
                    }
                } else {
                    findViewById(R.id.sc_group).setVisibility(View.GONE);
                }
            }

            cnf = (JSONObject) mdl.formConf.get("sc_item");
            ((TextView) findViewById(R.id.sc_item_t)).setText(getTitle(cnf, false));
            if (mdl.app_sc_item_to == null) {
                ((TextView) findViewById(R.id.sc_item_c)).setText("-");
            } else {
                JSONArray v = mdl.app_sc_item_to;
                if (v.length() > 0) {
                    String names = "";
                    for (int i2 = 0; i2 < v.length(); i2++) {
                        JSONObject ob = v.getJSONObject(i2);
                        if (i2 == 0) {
                            names = ob.getString("name");
                        } else {
                            names += "\n" + ob.getString("name");
                        }
                    }

                    ((TextView) findViewById(R.id.sc_item_c)).setText(names);
                } else {
                    ((TextView) findViewById(R.id.sc_item_c)).setText("");
                }
            }


            final JSONObject receptionistCnf = (JSONObject) mdl.formConf.get("sc_receptionist");
            // The receptionist section depends on the config flag isUsingPepper being "1", not on
            // whether the entry has receptionists.
            if (receptionistCnf.get("isUsingPepper").equals("1")) {
                findViewById(R.id.sc_receptionist).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.sc_receptionist_t)).setText(getTitle(receptionistCnf, false));
                if (mdl.app_sc_receptionist_to == null) {
                    ((TextView) findViewById(R.id.sc_receptionist_c)).setText("-");
                } else {
                    JSONArray v = mdl.app_sc_receptionist_to;
                    if (v.length() > 0) {
                        String names = "";
                        for (int i2 = 0; i2 < v.length(); i2++) {
                            JSONObject ob = v.getJSONObject(i2);
                            if (i2 == 0) {
                                names = ob.getString("name");
                            } else {
                                names += "\n" + ob.getString("name");
                            }
                        }
                        ((TextView) findViewById(R.id.sc_receptionist_c)).setText(names);
                    } else {
                        ((TextView) findViewById(R.id.sc_receptionist_c)).setText("");
                    }

                }

            } else {
                findViewById(R.id.sc_receptionist).setVisibility(View.GONE);
            }

            //公開設定 sc_secret
            ((TextView) findViewById(R.id.sc_secret_t)).setText(getString(R.string.word_public));
            // Zero and one read reversed: "1" shows OFF and "0" shows ON. Any other non-null value
            // leaves the previous text.
            if (mdl.sc_secret == null) {
                ((TextView) findViewById(R.id.sc_secret_c)).setText("-");
            } else {
                // ONOFF逆 0:public clb 1:only you
                if (mdl.sc_secret.equals("1")) {
                    ((TextView) findViewById(R.id.sc_secret_c)).setText("OFF");
                } else if (mdl.sc_secret.equals("0")) {
                    ((TextView) findViewById(R.id.sc_secret_c)).setText("ON");
                }
            }

            cnf = (JSONObject) mdl.formConf.get("sc_notice");
            ((TextView) findViewById(R.id.sc_notice_t)).setText(getTitle(cnf, false));
            if (mdl.app_sc_mailto == null) {
                ((TextView) findViewById(R.id.sc_notice_c)).setText("-");
            } else {
                JSONArray v = mdl.app_sc_mailto;
                if (v.length() > 0) {
                    String names = "";
                    for (int i2 = 0; i2 < v.length(); i2++) {
                        JSONObject ob = v.getJSONObject(i2);
                        if (i2 == 0) {
                            names = ob.getString("name");
                        } else {
                            names += "\n" + ob.getString("name");
                        }
                    }
                    ((TextView) findViewById(R.id.sc_notice_c)).setText(names);
                } else {
                    ((TextView) findViewById(R.id.sc_notice_c)).setText("");
                }
            }

            // sc_before
            if (mdl.formConf.has("sc_before")) {
                // sc_before is optional in the configuration, so it is checked with has before
                // use. Its section is hidden when absent.
                cnf = (JSONObject) mdl.formConf.get("sc_before");
                findViewById(R.id.sc_before).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.sc_before_t)).setText(getTitle(cnf, false));
                if (mdl.app_sc_before == null) {
                    ((TextView) findViewById(R.id.sc_before_c)).setText("-");
                } else {
                    ((TextView) findViewById(R.id.sc_before_c)).setText(mdl.app_sc_before);
                }
            } else {
                findViewById(R.id.sc_before).setVisibility(View.GONE);
            }

            // sc_informvisitor
            cnf = (JSONObject) mdl.formConf.get("sc_informvisitor");
            // Uses the same isUsingPepper flag name as the receptionist section, read from this
            // field's own config.
            if (cnf.get("isUsingPepper").equals("1")) {
                findViewById(R.id.sc_informvisitor).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.sc_informvisitor_t)).setText(getTitle(cnf, false));
                if (mdl.app_sc_informvisitor == null) {
                    ((TextView) findViewById(R.id.sc_informvisitor_c)).setText("-");
                } else {
                    ((TextView) findViewById(R.id.sc_informvisitor_c)).setText(mdl.app_sc_informvisitor);
                }
            } else {
                findViewById(R.id.sc_informvisitor).setVisibility(View.GONE);
            }

            //カウントダウン sc_countdown
            if (mdl.formConf.has("sc_countdown")) {
                cnf = (JSONObject) mdl.formConf.get("sc_countdown");
                ((TextView) findViewById(R.id.sc_countdown_t)).setText(getTitle(cnf, false));
                // The countdown text is appended, after a full-width space, to the start-date text
                // set earlier in this same pass. The start-date section must therefore stay above
                // this one.
                if (mdl.app_sc_countdown == null) {
                    ((TextView) findViewById(R.id.sc_countdown_c)).setText("-");
                } else {
                    ((TextView) findViewById(R.id.sc_countdown_c)).setText(mdl.app_sc_countdownmotif);
                    String sdate = String.valueOf(((TextView) findViewById(R.id.sc_date_c_sdate)).getText());
                    ((TextView) findViewById(R.id.sc_date_c_sdate)).setText(sdate + "　" + mdl.app_sc_countdown);
                }
            } else {
                findViewById(R.id.sc_countdown).setVisibility(View.GONE);
            }

            //ファイル一覧
            cnf = (JSONObject) mdl.formConf.get("sc_attach");
            ((TextView) findViewById(R.id.sc_attach_t)).setText(getTitle(cnf, false));
            // The attachment list is drawn by ctrloutAttachRef from the sc_attach config and the
            // model's attachment data.
            ctrloutAttachRef(mdl.formConf, "sc_attach", mdl.app_sc_attach);


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A save, delete or OK result from the edit screen is passed on with its data, and this
        // screen closes because its view may no longer match the entry.
        if (resultCode == RESULT_OK || resultCode == RESULT_CODE_SAVE || resultCode == RESULT_CODE_DELETE) {
            if (requestCode == REQUEST_CODE_FORM) {
                setResult(resultCode, data);
                finish();
            }
        } else if (resultCode == RESULT_CANCELED) {
            // A cancel that carries onAuthChange true is also passed on and closes the screen,
            // whatever the request code. A plain cancel keeps the screen open.
            if (data != null && data.hasExtra("onAuthChange") && data.getBooleanExtra("onAuthChange", false)) {
                setResult(RESULT_CANCELED, data);
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.form_ref, menu);
        // Kept in mMenu so later server data can hide the edit item.
        this.mMenu = menu;
        // Instant-meeting entries never offer edit. This covers the case where the local data
        // arrived before the menu existed.
        if (mdl.sct_id != null && mdl.sct_id.equals(Constants.SCT_ID_INSTA_MTG)) {
            mMenu.findItem(R.id.menu_edit).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // NIUIEvent.antiRenda is called on the selected menu item before it is dispatched.
        NIUIEvent.antiRenda(item);
        int id = item.getItemId();
        if (id == R.id.menu_open_webversion) {
            String baseurl = mPrefSC.getString("url_clb", "");
            String idx = mPrefSC.getString("url_clb_index", "");
            // The web URL is built from two stored preference values and the data key. A base of
            // B, an index of 3 and a key of 45 give B/schedule/3?p=form&key=45.
            String url = baseurl + "/schedule/" + idx + "?p=form&key=" + mdl.getDatakey();
            // A three-part ukey (type, key and start date, as built in loopJoinEntrance) adds the
            // start time in whole seconds. A start of 90,500 ms becomes stamp=90.
            if (mdl.ukey.split("::").length == 3) {
                try {
                    SCCalendar cal = SCCalendar.getInstance(mdl.sc_sdate);
                    url += "&stamp=" + cal.getTimeInMillis() / 1000;
                } catch (java.text.ParseException e) {
                    e.printStackTrace();
                }
            }
            NIUIEvent.openBrowserWithAbToken(this, url);
            return true;
        }
        if (id == R.id.menu_edit) {
            //変更処理
            Intent intent = new Intent(mContext, ScheduleFormRegActivity.class);
            intent.putExtra("ukey", mdl.ukey);
            intent.putExtra("sid", mdl.dispSid);
            intent.putExtra("hasAccDelete", mHasAccDelete);

            // For repeating entries the user chooses all or one occurrence. "One" also clears the
            // model's repeat fields. The mode travels inside the model, not as an editMode extra
            // as in the non-repeat branch.
            if (mdl.isloopData()) {
                String[] items = {getString(R.string.word_edit_all), getString(R.string.word_edit_one)};
                new AlertDialog.Builder(mContext)
                        .setItems(items, (dialog, which) -> {
                            switch (which) {
                                case 0:
                                    mdl.editMode = Constants.Form.EDIT_MODE_LOOP_ALL;
                                    break;
                                case 1:
                                    mdl.editMode = Constants.Form.EDIT_MODE_LOOP_ONE;
                                    mdl.clearLoop();
                                    break;
                            }
                            // The model is added only after the choice, so it carries the chosen
                            // edit mode. Cancel starts nothing.
                            intent.putExtra("mdl", mdl);
                            startActivityForResult(intent, REQUEST_CODE_FORM);
                        })
                        .setNegativeButton(getString(R.string.common_cancel), null)
                        .show();
            } else {
                intent.putExtra("editMode", Constants.Form.EDIT_MODE_NORMAL);
                intent.putExtra("mdl", mdl);
                startActivityForResult(intent, REQUEST_CODE_FORM);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // 参加ボタン表示
    protected void buildJoinBtn(JSONObject p) {
        // Hidden entirely on system versions that fail isAvailableShareGroupAndJoin. Otherwise
        // useJoinBtn "0" hides the button, "1" makes it Join, "2" makes it Exit, and any other
        // value leaves it as laid out.
        if (!UtilVersionManager.isAvailableShareGroupAndJoin(mPrefSC.getString("NI_SYS_VER", "0"))) {
            return;
        }
        try {
            Button b = findViewById(R.id.sc_share_join);
            String showFlg = p.getString("useJoinBtn");
            if (showFlg.equals("0")) {
                b.setVisibility(View.GONE);
            } else if (showFlg.equals("1")) {
                b.setVisibility(View.VISIBLE);
                b.setText(getString(R.string.word_join));
                ScheduleFormRefActivity activity = this;
                b.setOnClickListener(v -> {
                    NIUIEvent.antiRenda(v);

                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
                    // The confirmation cannot be dismissed outside its buttons, so only OK or
                    // Cancel closes it.
                    builder.setCancelable(false);
                    builder.setMessage(getString(R.string.msg_join));
                    builder.setPositiveButton(getString(R.string.common_ok), (dialog, which) -> {
                        // Repeating entries go through loopJoinEntrance, which fetches fresh data
                        // first. Others change the model's share list locally and return it under
                        // RESULT_CODE_SAVE with datatype "schedule". No request is sent from here.
                        if (mdl.isloopData()) {
                            loopJoinEntrance(true);
                        } else {
                            dataJoinOperation();
                            Intent result = new Intent();
                            result.putExtra("datatype", "schedule");
                            result.putExtra("mdl", mdl);
                            setResult(RESULT_CODE_SAVE, result);
                            finish();
                        }
                    });
                    builder.setNegativeButton(mContext.getString(R.string.common_cancel), (dialog, which) -> {
                    });
                    builder.show();
                });

            } else if (showFlg.equals("2")) {
                b.setVisibility(View.VISIBLE);
                b.setText(getString(R.string.word_exit));
                ScheduleFormRefActivity activity = this;
                b.setOnClickListener(v -> {
                    NIUIEvent.antiRenda(v);
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
                    builder.setCancelable(false);
                    builder.setMessage(getString(R.string.msg_exit));
                    builder.setPositiveButton(getString(R.string.common_ok), (dialog, which) -> {
                        // Exit mirrors join: loopJoinEntrance with false for repeating entries,
                        // otherwise a local removal returned to the caller.
                        if (mdl.isloopData()) {
                            loopJoinEntrance(false);
                        } else {
                            dataExitOperation();
                            Intent result = new Intent();
                            result.putExtra("datatype", "schedule");
                            result.putExtra("mdl", mdl);
                            setResult(RESULT_CODE_SAVE, result);
                            finish();
                        }
                    });
                    builder.setNegativeButton(mContext.getString(R.string.common_cancel), (dialog, which) -> {
                    });
                    builder.show();
                });
            }
        } catch (JSONException e) {
            e.getStackTrace();
        }
    }

    /**
     * Requires that ukey has at least a type and a key part. The model is switched to whole-series
     * editing before the fresh data is applied.
     */
    protected void loopJoinEntrance(final boolean flg) {//mdlのdatakeyがセットされた状態
        mdl.editMode = Constants.Form.EDIT_MODE_LOOP_ALL;

        // Only the first two ukey parts are sent, dropping any start-date part: "schedule::45::X"
        // requests "schedule::45".
        String[] wUkey = mdl.ukey.split("::");
        // The progress bar is shown while the request runs and hidden in both callbacks.
        final ProgressBar p = findViewById(R.id.form_progress_sc_ref);
        p.setVisibility(View.VISIBLE);
        mdl.telecomOpen(new NITelecomCallBack() {
            @Override
            public void onTelecomCallback(JSONObject jsonObject) {
                mdl.formDetailStatus = Constants.Form.FORM_DETAIL_SUCCESS;
                p.setVisibility(View.INVISIBLE);
                // As in the first detail load, a returned form configuration is stored and handed
                // to the model again.
                if (jsonObject.has("scheduleConfig")) {
                    try {
                        mPrefSC.edit().putString(Constants.SCHEDULE_FORM_CONFIG, String.valueOf(jsonObject.get("scheduleConfig"))).apply();
                        mdl.setPrefSC(mPrefSC);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (jsonObject.has("openSchedule")) {
                    try {
                        JSONObject p = (JSONObject) jsonObject.get("openSchedule");
                        // On an error status only the first message is shown, and the screen stays
                        // open with its current data.
                        if (p.get("status").equals("error")) {
                            JSONArray m = (JSONArray) p.get("message");
                            new AlertDialog.Builder(mContext)
                                    .setTitle(getString(R.string.common_error))
                                    .setMessage((String) m.get(0))
                                    .setPositiveButton("OK", (dialog, which) -> {
                                    })
                                    .setCancelable(false)
                                    .show();

                        } else {
                            JSONObject singleSche = (JSONObject) p.get("data");
                            // The ukey is rebuilt as type::key::sc_sdate from the returned data,
                            // so the model returned to the caller carries a three-part key.
                            mdl.ukey = mdl.getDatatype() + "::" + mdl.getDatakey() + "::" + singleSche.getString("sc_sdate");
                            mdl.setDataFromServer(singleSche, true);
                            // The join or exit change is applied to the freshly loaded data, not
                            // to the occurrence that was on screen.
                            if (flg) {//true:参加
                                dataJoinOperation();
                            } else {
                                dataExitOperation();
                            }
                            Intent result = new Intent();
                            result.putExtra("datatype", "schedule");
                            result.putExtra("mdl", mdl);
                            setResult(RESULT_CODE_SAVE, result);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onTelecomError(int i, String errorMessage) {
                // On failure the screen stays open and shows the generic fetch-error messages, not
                // the server's text.
                mdl.formDetailStatus = Constants.Form.FORM_DETAIL_ERROR;
                p.setVisibility(View.INVISIBLE);
                new AlertDialog.Builder(mContext)
                        .setTitle(getString(R.string.msg_fail_getdata))
                        .setMessage(getString(R.string.msg_fail_getdata_detail))
                        .setPositiveButton("OK", (dialog, which) -> {
                        })
                        .setCancelable(false)
                        .show();
            }
        }, wUkey[0] + "::" + wUkey[1]);
    }

    /**
     * Appends the current user to the share list and sets saveJoinFlg to "1". The id comes from
     * the first account of the app's account type. The name is taken from the "DATA" preferences
     * as sname（gname）, so S and G give "S（G）".
     */
    protected void dataJoinOperation() {
        JSONObject ob2 = new JSONObject();
        AccountManager am = AccountManager.get(getApplicationContext());
        Account[] accounts = am.getAccountsByType("jp.co.quarivia");
        try {
            SharedPreferences pref = getSharedPreferences("DATA", Context.MODE_PRIVATE);
            // accounts[0] requires at least one account of that type to exist.
            ob2.put("id", am.getUserData(accounts[0], "s_id"));
            ob2.put("name", pref.getString("sname", "") + "（" + pref.getString("gname", "") + "）");
            mdl.app_sc_share_to.put(ob2);
            mdl.saveJoinFlg = "1";
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes share entries whose id equals the first account's s_id and sets saveJoinFlg to "2".
     * The flag changes only when such an entry is found.
     */
    protected void dataExitOperation() {
        AccountManager am = AccountManager.get(getApplicationContext());
        Account[] accounts = am.getAccountsByType("jp.co.quarivia");
        try {
            for (int i = 0; i < mdl.app_sc_share_to.length(); i++) {
                JSONObject ob = mdl.app_sc_share_to.getJSONObject(i);
                if (ob.getString("id").equals(am.getUserData(accounts[0], "s_id"))) {
                    mdl.app_sc_share_to.remove(i);
                    mdl.saveJoinFlg = "2";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * The nearby-items button appears only when the payload's data has app_sc_item_near equal to
     * "1". It opens the nearby-item screen with the current ukey.
     */
    void buildItemNear(JSONObject j) {
        try {
            JSONObject data = (JSONObject) j.get("data");
            if (data.has("app_sc_item_near") && data.getString("app_sc_item_near").equals("1")) {
                Button b = findViewById(R.id.sc_item_near_btn);
                b.setVisibility(View.VISIBLE);
                b.setOnClickListener(view -> {
                    NIUIEvent.antiRenda(view);
                    Intent intent = new Intent(this, ScheduleFormRefItemNearActivity.class);
                    intent.putExtra("ukey", mdl.ukey);
                    startActivity(intent);
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the attendance area from the reply block. It returns early unless reply exists with
     * exists set to "1".
     */
    void buildReply(JSONObject j) {
        try {
            if (!j.has("reply")) {
                return;
            }
            JSONObject reply = j.getJSONObject("reply");
            if (!reply.has("exists") || !reply.getString("exists").equals("1")) {
                return;
            }
            findViewById(R.id.sc_reply_area).setVisibility(View.VISIBLE);

            //header msg
            if (reply.has("headerMsg") && !reply.getString("headerMsg").equals("")) {
                // The header message is shown after a one-second delay through NIEasySnackbar with
                // the primary color.
                new android.os.Handler().postDelayed(
                        () -> {
                            try {
                                NIEasySnackbar.toast(findViewById(R.id.form_schedule_ref), mContext, reply.getString("headerMsg"), R.color.colorPrimary, null);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }, 1000);
            }

            //Yes、Noボタン + Mineのステータス
            LinearLayout ll = findViewById(R.id.sc_reply_yes_no_area);
            // Without a myData object the request is not addressed to this user, so the area is
            // hidden again. The reply list below is still built.
            if (!reply.has("myData") || !(reply.get("myData") instanceof JSONObject)) {
                //自分宛の出席依頼ではない場合非表示
                findViewById(R.id.sc_reply_area).setVisibility(View.GONE);
            } else {
                //出席回答UI表示
                JSONObject myData = reply.getJSONObject("myData");
                // needYesNo "1" shows the Yes and No buttons and the user's own schedule for that
                // time. Otherwise the user's current status and reply time are shown, each hidden
                // when empty.
                if (myData.has("needYesNo") && myData.getString("needYesNo").equals("1")) {
                    mIsNeedReply = true;
                    ll.setVisibility(View.VISIBLE);
                    findViewById(R.id.sc_reply_yes_btn).setOnClickListener(view -> {
                        NIUIEvent.antiRenda(view);
                        replySchedule(REPLY_STATUS_YES, false);
                    });
                    findViewById(R.id.sc_reply_no_btn).setOnClickListener(view -> {
                        NIUIEvent.antiRenda(view);
                        // When the entry belongs to someone else (mdl.s_id differs from the stored
                        // sid), the msg_cancel_sharing_schedule prompt is shown. Yes sends No with
                        // useSchedule true, No sends No with false, and Cancel sends nothing. For
                        // the user's own entry, No is sent directly.
                        if (!mdl.s_id.equals(mPrefSC.getString("sid", ""))) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage(getString(R.string.msg_cancel_sharing_schedule));
                            builder.setPositiveButton(R.string.common_yes, (dialogInterface, i) -> replySchedule(REPLY_STATUS_NO, true));
                            builder.setNegativeButton(R.string.common_no, (dialogInterface, i) -> replySchedule(REPLY_STATUS_NO, false));
                            builder.setNeutralButton(R.string.common_cancel, (dialogInterface, i) -> {

                            });
                            builder.show();
                        } else {
                            replySchedule(REPLY_STATUS_NO, false);
                        }
                    });
                    buildScheduleMineForReply();
                } else {
                    ll.setVisibility(View.GONE);
                    //ステータスUI表示
                    findViewById(R.id.sc_reply_status_mine_area).setVisibility(View.VISIBLE);
                    TextView status = findViewById(R.id.sc_reply_status_mine);
                    TextView date = findViewById(R.id.sc_reply_date_mine);

                    if (!myData.has("scm_status") || myData.getString("scm_status").equals("")) {
                        status.setVisibility(View.GONE);
                    } else {
                        status.setVisibility(View.VISIBLE);
                        status.setText(myData.getString("scm_status"));
                    }
                    if (!myData.has("scm_date") || myData.getString("scm_date").equals("")) {
                        date.setVisibility(View.GONE);
                    } else {
                        date.setVisibility(View.VISIBLE);
                        // scm_date is read as a long and formatted as date and time.
                        date.setText(SCCalendar.getInstance(myData.getLong("scm_date")).formatDatetime());
                    }
                }

                //comment
                EditText comment = findViewById(R.id.sc_reply_comment_c);
                // The saved note fills the comment box, and replySchedule later sends whatever the
                // box holds.
                if (myData.has("scm_note")) {
                    comment.setText(myData.getString("scm_note"));
                }
                findViewById(R.id.sc_reply_comment_save_btn).setOnClickListener(view -> {
                    NIUIEvent.antiRenda(view);
                    // The comment button sends an empty status, so only the note is submitted.
                    replySchedule("", false);
                });
            }

            //リスト表示
            buildReplyList(reply, false);
        } catch (JSONException | java.text.ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * 自分のスケジュールの表示（出席回答用）
     */
    void buildScheduleMineForReply() {
        // Without a stored sid there is no one to show a schedule for, and the picker is not
        // opened.
        String mySid = mPrefSC.getString("sid", "");
        if (mySid.equals("")) return;
        try {
            findViewById(R.id.sc_reply_schedule_dialog_t).setVisibility(View.VISIBLE);
            // The container is sized before the picker opens. The picker is placed in
            // sc_reply_schedule_dialog at the entry's start, with this user's sid and the entry's
            // time zone. It uses an empty callback and the final argument true.
            resizeReplyScheduleFragment();
            UtilDatePicker.openTimeDeluxePicker(
                    this, R.id.sc_reply_schedule_dialog, SCCalendar.getInstance(mdl.sc_sdate), mySid, mdl.getScheduleTimeZone(), new UtilDatePicker.DatePickerCallbackDeluxe() {

                    }, true);
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
    }

    private void resizeReplyScheduleFragment() {
        final FrameLayout fls = findViewById(R.id.sc_reply_schedule_dialog_space);
        // Before layout the measured width is 0, which gives the container a width of 0.
        // onConfigurationChanged calls this only after a layout pass has given the space a height
        // over 10.
        int parentWidth = fls.getMeasuredWidth();
        final FrameLayout fl = findViewById(R.id.sc_reply_schedule_dialog);
        fl.setVisibility(View.VISIBLE);

        int maxWidth = getResources().getDimensionPixelSize(R.dimen.form_parts_date_select_width);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) fl.getLayoutParams();
        // Centers the container at no more than the configured width: a parent of 1080 and a
        // maximum of 720 give width 720 and a left margin of 180.
        lp.width = Math.min(parentWidth, maxWidth);
        lp.leftMargin = Math.abs(parentWidth - lp.width) / 2;
        fl.setLayoutParams(lp);
    }

    /**
     * @param j   replyのJSON
     * @param all 全件表示の場合はtrue
     */
    void buildReplyList(JSONObject j, boolean all) {
        try {
            LinearLayout replyListArea = findViewById(R.id.sc_reply_list_area);
            // A missing or empty list hides the list area and skips the more/less button.
            if (!j.has("list") || j.getJSONArray("list").length() <= 0) {
                replyListArea.setVisibility(View.GONE);
                return;
            }

            JSONArray list = j.getJSONArray("list");
            replyListArea.setVisibility(View.VISIBLE);

            LinearLayout replyList = findViewById(R.id.sc_reply_list);
            // Cleared first so the more/less toggle can rebuild the list without duplicate rows.
            replyList.removeAllViews();

            for (int i = 0; i < list.length(); i++) {
                // Unless all is true, only the first 10 replies are drawn.
                if (!all && i == 10) {
                    //10件まで表示
                    break;
                }
                View replyListOne = getLayoutInflater().inflate(R.layout.reply_list_one, null);
                TextView sName = replyListOne.findViewById(R.id.s_name);
                TextView sStatus = replyListOne.findViewById(R.id.scm_status);
                TextView sDate = replyListOne.findViewById(R.id.scm_date);
                TextView sComment = replyListOne.findViewById(R.id.scm_note);
                JSONObject one = list.getJSONObject(i);
                sName.setText(one.getString("s_name"));
                sStatus.setText(one.getString("scm_status"));
                // An empty scm_date hides the date row. Otherwise the value is read as a long and
                // formatted as date and time.
                if (one.getString("scm_date").equals("")) {
                    sDate.setVisibility(View.GONE);
                } else {
                    SCCalendar scmdate =  SCCalendar.getInstance(one.getLong("scm_date"));
                    sDate.setText(scmdate.formatDatetime());
                }
                String comment = one.getString("scm_note");

                if (comment.equals("")) {
                    sComment.setVisibility(View.GONE);
                } else {
                    sComment.setText(comment);
                }
                replyList.addView(replyListOne);
            }

            // The toggle appears only with 11 or more replies. With 15 it shows 10 and "show all",
            // and a tap redraws all 15 with "collapse". The listener captures the current flag and
            // calls this method with its opposite.
            if (list.length() >= 11) {
                Button moreLess = findViewById(R.id.sc_reply_list_more_less_btn);
                moreLess.setVisibility(View.VISIBLE);
                if (all) {
                    moreLess.setText(getString(R.string.word_reply_collapse));
                } else {
                    moreLess.setText(getString(R.string.word_reply_show_all));
                }
                moreLess.setOnClickListener(view -> {
                    buildReplyList(j, !all);
                });
            }
        } catch (JSONException | java.text.ParseException e) {
            e.printStackTrace();
        }
    }


    /**
     * 出席回答
     */
    void replySchedule(String status, boolean useSchedule) {
        // The comment box text is always sent, together with any yes/no status, and useSchedule is
        // sent as "1" or "0".
        String comment = ((EditText) findViewById(R.id.sc_reply_comment_c)).getText().toString();
        String useScheduleStr = "0";
        if (useSchedule) {
            useScheduleStr = "1";
        }

        final ProgressBar pb = findViewById(R.id.form_progress_sc_ref);
        pb.setVisibility(View.VISIBLE);
        mdl.telecomReplySchedule(
                new NITelecomCallBack() {
                    @Override
                    public void onTelecomCallback(JSONObject jsonObject) {
                        // Success closes the screen with RESULT_CODE_REPLY_SCHEDULE and an empty
                        // result intent. The caller receives no updated model.
                        pb.setVisibility(View.INVISIBLE);
                        Intent result = new Intent();
                        setResult(RESULT_CODE_REPLY_SCHEDULE, result);
                        finish();
                    }

                    @Override
                    public void onTelecomError(int i, String s) {
                        // On failure the screen stays open with its input, and NITelecomError
                        // shows the error.
                        pb.setVisibility(View.INVISIBLE);
                        NITelecomError.showErrorMsg(ScheduleFormRefActivity.this, i, s);
                    }
                },
                status, comment, useScheduleStr
        );
    }


    // <editor-fold defaultstate="collapsed" desc="Calendar系">
    @Override
    public void getSchedule(SCCalendar monthInstance, SCCalendar sCCalendar, String unsaved_id, CalendarControlCallback cb) {
        // Supplies schedules to the reply time picker. The entry's own time zone goes to the
        // loader in the option bundle under "timezone".
        Bundle option = new Bundle();
        option.putSerializable("timezone", mdl.getScheduleTimeZone());

        ScheduleLoader sl = new ScheduleLoader();
        Context context = getApplicationContext();
        ScheduleLoadCallback callback = new ScheduleLoadCallback() {
            @Override
            public void getScheduleCallback(List<SC_ScheduleData> data, Boolean isFromLocalDB) {
                // When a yes/no reply is pending, each loaded record whose datatype::datakey
                // matches this entry gets isNeedReply set, whichever source it came from.
                if (mIsNeedReply) {
                    String key = mdl.getDatatype() + "::" + mdl.getDatakey();
                    for (SC_ScheduleData e : data) {
                        String keyIndb = e.datatype + "::" + e.datakey;
                        if (keyIndb.equals(key)) {
                            e.isNeedReply = true;
                        }
                    }
                }
                // The data, marked or not, is passed to the picker's callback.
                cb.getScheduleCallback(data);
            }

            @Override
            public void isServerLoading(boolean isLoading) {

            }

            @Override
            public void onErrorCallback(int stCode, String errorMessage) {
                TelecomError tec;
                tec = new TelecomError(getApplicationContext());
                // Load errors go to TelecomError with this activity and null for the last two
                // arguments. isServerLoading is ignored.
                tec.onTelecomError(stCode, errorMessage, ScheduleFormRefActivity.this, null, null);
            }
        };

        sl.getSchedules((ScheduleApplication) getApplication(), context, monthInstance, sCCalendar, unsaved_id, option, callback);
    }

    /**
     * The remaining CalendarControl methods have no effect on this screen.
     */
    @Override
    public void changeViewScope(SCCalendar sCCalendar, int i) {

    }

    @Override
    public void wardFav(boolean isOn) {

    }

    @Override
    public void errorNotice(int stcode, String message) {

    }

    @Override
    public boolean hasRightForNew(String sco_id, String scf_id) {
        // Always false, so the embedded picker gets no right to create new entries here.
        return false;
    }

    @Override
    public void saveMdl(FormMdl mdl, String mode) {

    }

    @Override
    public void onGetExistIsUnsaved(boolean isExist) {

    }

    @Override
    public boolean openScheduleForm(SC_ScheduleData sdata) {
        // Always false for any entry passed from the picker.
        return false;
    }
    // </editor-fold>

}
