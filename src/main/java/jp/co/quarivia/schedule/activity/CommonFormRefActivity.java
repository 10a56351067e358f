/*
 * Shows a read-only view of one record, identified by the "ukey" and "sid" intent extras. onCreate
 * builds the ScheduleFormMdl from those extras, titles the screen by the record's data type, and
 * passes the same key to ScNotification. The first onResume after creation asks the model to load
 * the record. onGetSchedule copies the first local row into the model, fills the views through
 * buildForm and rebuilds the options menu. onCreateOptionsMenu stores a web-version URL in uri,
 * and onOptionsItemSelected opens that URL in a browser.
 */
package jp.co.quarivia.schedule.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import jp.co.quarivia.nilibrary.ui.NIUIEvent;
import jp.co.quarivia.schedule.GetDataCallback;
import jp.co.quarivia.schedule.R;
import jp.co.quarivia.schedule.ScheduleFormMdl;
import jp.co.quarivia.schedule.calen.SCCalendar;
import jp.co.quarivia.schedule.database.SC_ScheduleData;
import jp.co.quarivia.schedule.database.SC_UnsavedFormData;
import jp.co.quarivia.schedule.utils.ScNotification;
import jp.co.quarivia.schedule.utils.UtilApp;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonFormRefActivity extends FormActivity implements GetDataCallback {

    /**
     * Shared model holding the loaded record and its form configuration; read by buildForm, the
     * menu builder and the map button listener.
     */
    private ScheduleFormMdl mdl;
    /**
     * True only between onCreate and the next onResume, so the record is loaded once per creation
     * and not again on later resumes.
     */
    private boolean mIsOnCreated = false;
    /**
     * Web-version URL set on every menu build and opened by the menu item; an empty value hides
     * that item.
     */
    private String uri = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_ref_common);
        mIsOnCreated = true;
        Intent intent = getIntent();

        mdl = new ScheduleFormMdl();
        mdl.setUkeyDispsid(intent.getStringExtra("ukey")
                , intent.getStringExtra("sid"));
        mdl.setPrefSC(mPrefSC);
        setTitle(getCommonFormTitleFromDataType(mdl.getDatatype()));

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        ScNotification notif = new ScNotification();
        notif.setAppContext(mContext);
        notif.readOneUkey(mdl.dispSid, mdl.ukey);
        notif.readOneUkeyForNewInfo(mdl.ukey);
    }

    /**
     * Maps a data type to a display name stored in preferences under a "funcName…" key, falling
     * back to the generic reference string for unknown types; a known type with no stored name
     * yields "", and datatype must not be null because a switch on a null String throws
     * NullPointerException.
     */
    public String getCommonFormTitleFromDataType(String datatype) {

        String ret = "";

        switch (datatype) {
            case "schelink":
                ret = mPrefSC.getString("funcNameSchelink", "");
                break;
            case "workflow":
                ret = mPrefSC.getString("funcNameWorkflow", "");
                break;
            case "sitelink":
                ret = mPrefSC.getString("funcNameSitelink", "");
                break;
            case "business":
                ret = mPrefSC.getString("funcNameBusiness", "");
                break;
            case "telework":
                ret = mPrefSC.getString("funcNameTelework", "");
                break;
            case "task":
                ret = mPrefSC.getString("funcNameTask", "");
                break;
            case "todo":
                ret = mPrefSC.getString("funcNameTodo", "");
                break;
            default:
                ret = getString(R.string.word_ref);
                break;
        }

        return ret;
    }

    /**
     * 表示用データ取得
     */
    @Override
    public void onResume(){
        super.onResume();

        // Load only on the resume that directly follows onCreate; the flag is cleared on every
        // resume either way.
        if (mIsOnCreated){
            mdl.getScheduleData(this);
        }
        mIsOnCreated = false;
    }

    @Override
    public void onGetSchedule(List<SC_ScheduleData> localData, List<SC_UnsavedFormData> unsavedData, final String message) {
        // Only the first local row is used, the unsaved list and message are ignored, and an empty
        // result leaves the layout as inflated.
        if (localData.size() != 0) {
            SC_ScheduleData data = localData.get(0);
            mdl.setDataFromLocal(data);

            // 画面更新
            buildForm();
            // The web-version item depends on the URL that has just been loaded.
            invalidateOptionsMenu();
        }
    }

    /**
     * 画面データ作成
     */
    protected void buildForm(){

        // Without form configuration no field titles can be read, so the screen is left unfilled.
        if (mdl.formConf == null || mdl.formConf.equals("")){
            // フォーム設定なしは追加処理無し
            return;
        }

        try {
            boolean hasIcon = false;
            JSONObject formConf;
            String colorCode;

            // title
            formConf = (JSONObject)mdl.formConf.get("sc_title");
            ((TextView)findViewById(R.id.common_title_t)).setText(getTitle(formConf,false));
            ((TextView)findViewById(R.id.common_title_c)).setText(mdl.title);

            // touroku sctid -> setcolor
            if ((null != mdl.sct_id) && (!mdl.sct_id.equals("")) && !mdl.sct_id.equals("0")) {
                // Colour priority: the category colour when sct_id is set and not "0", otherwise
                // slo_fk_background, otherwise none.
                colorCode = mdl.getSctidColor(mdl.sct_id, true);
            } else if ((null != mdl.slo_fk_background) && (!mdl.slo_fk_background.equals(""))) {
                colorCode = mdl.slo_fk_background;
            } else {
                colorCode = "";
            }
            // Empty and white colours add no marker; otherwise a coloured square precedes the
            // HTML-escaped title, e.g. colour #FF0000 and title "A&B" give "<font
            // color=#FF0000>■</font>A&amp;B", so markup in the title is shown literally.
            if (!colorCode.equals("") && !colorCode.equals("#FFFFFF")) {
                String colorString = "<font color=" + colorCode + ">■</font>";
                ((TextView) findViewById(R.id.common_title_c)).setText(Html.fromHtml(colorString + TextUtils.htmlEncode(mdl.title)));
            }

            // icon set
            ImageView iconV = (ImageView)findViewById(R.id.commmon_title_icon);
            // Only the last key reached by the iterator is kept, with a trailing "_w" removed
            // ("meeting_w" becomes "meeting"); each key needs at least two characters or substring
            // throws.
            if ( mdl.icon != null && !mdl.icon.equals("")){
                Iterator<String> keys = mdl.icon.keys();
                String key = null;

                while (keys.hasNext()){
                    key = keys.next();
                    if (key.substring(key.length() - 2).equals("_w")){
                        key = key.substring(0, key.length() - 2);
                    }
                }

                if (key != null){
                    // The "sharegroup" key never gets an icon; other keys are wrapped as {key:"1"}
                    // for UtilApp.convertIconToResId, where 0 means no matching drawable.
                    if (!key.equals("sharegroup")) {
                        JSONObject icon2 = new JSONObject();
                        icon2.put(key, "1");
                        int iconResId = UtilApp.convertIconToResId(icon2);

                        if (iconResId != 0) {
                            iconV.setImageDrawable(getDrawable(iconResId));
                            hasIcon = true;
                        }
                    }
                }
            }
            // The icon view is removed from the layout whenever no drawable was set.
            if (!hasIcon) {
                iconV.setVisibility(View.GONE);
            }

            formConf = (JSONObject)mdl.formConf.get("sc_sdate");
            ((TextView)findViewById(R.id.common_date_t)).setText(getTitle(formConf,false));
            try {
                // isTime is decided from the start date alone and then reused for the end date.
                Boolean isTime = true;
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.JAPAN);
                String timeStr;
                // A zero start leaves the start view untouched; the formatter takes the calendar's
                // time zone so the "00:00" check uses the same zone as the shown date.
                if (mdl.sdate != 0) {
                    SCCalendar calendar = SCCalendar.getInstance(mdl.sdate);
                    sdf.setTimeZone(calendar.getTimeZone());

                    // alldayの場合は時間を出さない
                    if (mdl.day.equals("1") && sdf.format(calendar.getTime()).equals("00:00")) {
                        // An all-day record starting at midnight shows dates without times.
                        isTime = false;
                    }
                    timeStr = isTime ? calendar.formatDatetime() : calendar.formatDate();
                    // ■sdate
                    ((TextView) findViewById(R.id.common_date_c_sdate)).setText(timeStr);
                }
                // For an all-day record, an end at midnight moves back one day, e.g. 1st 00:00 to
                // 3rd 00:00 is shown as 1st to 2nd.
                if (mdl.edate != 0) {
                    SCCalendar ecalendar = SCCalendar.getInstance(mdl.edate);
                    sdf.setTimeZone(ecalendar.getTimeZone());

                    // alldayの場合は時間を出さない
                    if (mdl.day.equals("1") && sdf.format(ecalendar.getTime()).equals("00:00")) {
                        // 0:00は前日とみなす
                        ecalendar.add(Calendar.DAY_OF_MONTH, -1);
                    }
                    // The format follows the start's isTime, so an all-day end at midnight with a
                    // non-midnight start is shown a day earlier with its time.
                    timeStr = isTime ? ecalendar.formatDatetime() : ecalendar.formatDate();
                    // ■edate
                    ((TextView) findViewById(R.id.common_date_c_edate)).setText(timeStr);
                }
            } catch (ParseException e) {
                // A parse failure is only logged, and any date view not yet set keeps its layout
                // text.
                e.printStackTrace();
            }

            // Place and body are shown only for "sitelink" records.
            if ( mdl.getDatatype().equals("sitelink")) {
                // place/body
                formConf = (JSONObject) mdl.formConf.get("sc_place");
                ((TextView) findViewById(R.id.common_place_t)).setText(getTitle(formConf, false));
                // An empty place hides the whole place block, map button and weather included.
                if (mdl.sc_place.equals("")) {
                    findViewById(R.id.common_place).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.common_place).setVisibility(View.VISIBLE);
                    ((TextView)findViewById(R.id.common_place_c)).setText(mdl.sc_place);

                    // map button
                    Button btn = (Button) findViewById(R.id.common_place_map_btn);
                    btn.setVisibility(View.VISIBLE);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NIUIEvent.antiRenda(view);
                            // A "geo:0,0?q=" URI lets a map app search for the place text;
                            // Uri.encode keeps spaces and symbols intact.
                            String searc = "geo:0,0?q=" + Uri.encode(mdl.sc_place);
                            Uri gmmIntentUri = Uri.parse(searc);
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            startActivity(mapIntent);
                        }
                    });

                    // loading weather
                    loadGeoWeather(mdl);
                }

                formConf = (JSONObject) mdl.formConf.get("sc_body");
                ((TextView) findViewById(R.id.common_body_t)).setText(getTitle(formConf, false));
                // An empty body hides the body block the same way.
                if (mdl.sc_body.equals("")) {
                    findViewById(R.id.common_body).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.common_body).setVisibility(View.VISIBLE);
                    ((TextView)findViewById(R.id.common_body_c)).setText(mdl.sc_body);
                }
            }
        } catch (JSONException e) {
            // A missing or mistyped form configuration key is logged, and the fields after it stay
            // unfilled.
            e.printStackTrace();
        }
    }

    // メニュー生成
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.form_ref_common, menu);

        // WebVeresionオープン用URL
        String type = mdl.getDatatype();

        // With preference base B, index I, type "task" and key 5 this builds
        // "B/main/I?p=formtask&key=5"; an empty base leaves uri empty.
        if (type.equals("business")
                || type.equals("task")
                || type.equals("todo")) {
            uri = mPrefSC.getString("url_sfa", "");
            String clb_index = mPrefSC.getString("url_sfa_index", "");
            if (!uri.equals("")) {
                uri = uri  + "/main/" + clb_index + "?p=form" + type + "&key=" + mdl.getDatakey();
            }
        } else if (type.equals("workflow")) {
            // Workflow records use the other base: "B/workflow/I?p=docview&key=K".
            uri = mPrefSC.getString("url_clb", "");
            String clb_index = mPrefSC.getString("url_clb_index", "");
            if (!uri.equals("")) {
                uri = uri  + "/" + type + "/" + clb_index + "?p=docview&key=" + mdl.getDatakey();
            }
        } else if (type.equals("schelink")) {
            // Schedule links and every other type use the URL stored in the model.
            uri = mdl.url;
        } else {
            uri = mdl.url;
        }

        // This runs again after onGetSchedule calls invalidateOptionsMenu, so the item's
        // visibility follows the loaded record.
        if (uri.equals(""))
        {
            MenuItem item = menu.findItem(R.id.menu_open_webversion);
            item.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        NIUIEvent.antiRenda(item);
        int id = item.getItemId();
        if (id == R.id.menu_open_webversion) {
           // Opens the URL computed at the most recent menu build.
           NIUIEvent.openBrowserWithAbToken(this, uri);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Required by GetDataCallback; this screen needs no unsaved-data check.
     */
    @Override
    public void onGetExistIsUnsaved(boolean existTrue) {}
}
