/*
 * Base screen for schedule forms: it fills labelled views from a JSON field configuration, shows a
 * banner for a record whose save did not complete, and shows a forecast for a schedule's place.
 * Field helpers find their views by building resource id names from the field key, "_t" for the
 * title and "_c" for the value, so each field needs its config entry and views with those names.
 * The weather path runs from loadGeoWeather (cache lookup), to getNewGeoWeather (geocoding), to
 * loadWeather (forecast request), to buildWeather (grid). The coordinate, weather and loaded-flag
 * fields are shared along that path. onCreate must run before any helper, since it creates
 * mContext and mWeatherObj.
 */
package jp.co.quarivia.schedule.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import jp.co.quarivia.nilibrary.permission.NIPermission;
import jp.co.quarivia.nilibrary.ui.NIUIEvent;
import jp.co.quarivia.schedule.Constants;
import jp.co.quarivia.schedule.DownloadFile;
import jp.co.quarivia.schedule.FormMdl;
import jp.co.quarivia.schedule.GetGeoWeatherCallback;
import jp.co.quarivia.schedule.R;
import jp.co.quarivia.schedule.ScheduleFormMdl;
import jp.co.quarivia.schedule.WeatherAsyncTask;
import jp.co.quarivia.schedule.calen.SCCalendar;
import jp.co.quarivia.schedule.database.SC_GeoWeatherCache;
import jp.co.quarivia.schedule.database.SC_UnsavedFormData;
import jp.co.quarivia.schedule.utils.UtilApp;
import jp.co.quarivia.schedule.utils.UtilCalendar;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract activity that concrete form screens extend; subclasses supply layouts whose view ids
 * match the names these helpers build, and may override formRollbackUnsaved to act on the rollback
 * confirmation.
 */
public abstract class FormActivity extends AppCompatActivity {

    /**
     * Request and result codes are package-private so other activities in this package can share
     * them when starting a form and reading its outcome.
     */
    static final int REQUEST_CODE_FORM = 100;
    static final int RESULT_CODE_SAVE = 1;
    static final int RESULT_CODE_DELETE = 2;
    static final int RESULT_CODE_SAVED = 3;
    static final int RESULT_CODE_REPLY_SCHEDULE = 4;

    /**
     * Set to the activity in onCreate; the anonymous click listeners below use it where `this`
     * would mean the listener.
     */
    Context mContext;
    /**
     * Private preferences opened in onCreate for subclasses.
     */
    SharedPreferences mPrefSC;
    /**
     * Read by buildUnsavedMsgArea to hide save and delete; it stays null until a subclass assigns
     * it, and that method checks for null.
     */
    Menu mMenu;
    /**
     * Passed to NIPermission so the permission request for attachment downloads can be told apart
     * from other requests.
     */
    private final int REQUEST_CODE_PERMISSION_EXTERNAL_STORAGE = 1000;
    Boolean isOpenCautionDlg = false;
    /**
     * Used for cache reads, writes and pruning; loadWeather creates its own separate instance for
     * each forecast request.
     */
    private WeatherAsyncTask mWeatherObj;
    /**
     * Coordinates come from either a cache row or the Geocoder and are read by loadWeather when it
     * starts a request, so one of those must set them first.
     */
    private double mLongitude;
    private double mLatitude;
    /**
     * Both flags are only ever set to true in this class; once both are true, later loadGeoWeather
     * calls return at once, so each activity instance loads the forecast at most once.
     */
    private boolean mIsLoadedGeo = false;
    private boolean mIsLoadedWeather = false;
    /**
     * Raw forecast JSON text; an empty string means no forecast is held, and buildWeather parses
     * whatever this holds.
     */
    private String mWeather = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The context, preferences and cache object are created here, so helpers and weather calls
        // depend on onCreate having run.
        super.onCreate(savedInstanceState);
        mContext = this;
        mPrefSC = getSharedPreferences(Constants.INDEPENDENT_PREF, Context.MODE_PRIVATE);
        mWeatherObj = new WeatherAsyncTask();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Hides the soft keyboard when the screen leaves the foreground so it does not stay open
        // over the next screen.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // getCurrentFocus returns null when no view has focus, and a window token cannot be taken
        // from a null view.
        if(getCurrentFocus() != null){
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        NIUIEvent.antiRenda(item);
        switch (item.getItemId()) {
            // The toolbar home button closes this form and returns to the previous screen.
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * タイトルを生成
     */
    protected String getTitle(JSONObject config,boolean isMust){
        // Returns sub_title, adding " *" only when isMust is true, the title is non-empty and
        // fm_must is the string "1"; a numeric 1 fails the equals check. Example: sub_title
        // "Place", fm_must "1", isMust true gives "Place *"; with isMust false it gives "Place".
        // If sub_title is missing, the exception is printed and "" is returned.
        String val="",fmMust="";
        String must = " *";
        try {
            val  = (String) config.get("sub_title");
            if( !val.equals("") &&  isMust) {
                if( config.has("fm_must") ) {
                    fmMust = (config.get("fm_must").equals("1")) ? (must) : ("");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String title = val+fmMust;
        return title;
    }
    /**
     * タイトル画面テキストをセット
     */
    protected void ctrloutTitle(JSONObject config,String fieldKey,boolean isMust){
        String title_str = null;
        try {
            // A missing fieldKey entry throws JSONException here, so the title view is left
            // unchanged.
            JSONObject d  = (JSONObject) config.get(fieldKey);
            title_str = getTitle(d,isMust);
            // The view id is found by name at run time, so a field "sc_place" needs a view with id
            // sc_place_t.
            TextView title_t = (TextView) findViewById(getResources().getIdentifier(fieldKey + "_t", "id", getPackageName()));
            title_t.setText(title_str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * テキストをセット
     */
    protected void ctrloutText(JSONObject config,String fieldKey,String value){
        try {
            // The entry is fetched only so that a field missing from the config throws and leaves
            // the view unchanged.
            JSONObject d = (JSONObject) config.get(fieldKey);
            TextView value_c = (TextView) findViewById(getResources().getIdentifier(fieldKey + "_c", "id", getPackageName()));
            // Null is shown as "-", but an empty string is shown as empty, so absent and blank
            // values look different.
            if(value==null) {
                value_c.setText("-");
            }else{
                value_c.setText(value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * テキストエリアをセット
     */
    protected void ctrloutTextArea(JSONObject config,String fieldKey,String value){
        try {
            // Unlike ctrloutText, no placeholder is shown for null; the value is set as given.
            JSONObject d = (JSONObject) config.get(fieldKey);
            TextView value_c = (TextView)findViewById(getResources().getIdentifier(fieldKey+"_c", "id", getPackageName()));
            value_c.setText(value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * ラジオボタン表示
     */
    protected void ctrloutRadioRef(JSONObject config,String fieldKey,String value){
        // Shows the display name of the chosen option rather than its stored id; null shows "-"
        // and "" shows nothing.
        String result="";
        TextView value_c=null;
        try {
            int resourceID = getResources().getIdentifier(fieldKey + "_c", "id", getPackageName());
            JSONObject d  = (JSONObject) config.get(fieldKey);
            JSONArray choices = (JSONArray) d.get("sub_choices");
            // The full choice list replaces sub_choices when present, but sub_choices must still
            // exist because the get above throws first.
            if( d.has("sub_fullchoices") ){
                choices = (JSONArray) d.get("sub_fullchoices");
            }
            if( value==null ) {
                value_c = (TextView) findViewById(resourceID);
                value_c.setText("-");
            } else if( value.equals("") ) {
                value_c = (TextView) findViewById(resourceID);
                value_c.setText("");
            }else{
                // Scans every choice and keeps the last id match; ids are compared as strings, so
                // value "2" matches id 2 or "2". Example: value "2" with choices
                // [{id:"1",name:"A"},{id:"2",name:"B"}] shows "B"; an unknown id shows an empty
                // string.
                int len = choices.length();
                if( len > 0 ){
                    for( int i = 0 ; i < len ; i++ ){
                        JSONObject j = choices.getJSONObject(i);
                        if( j.getString("id").equals(value) ){
                            result = j.getString("name");
                        }
                    }
                }
                value_c = (TextView) findViewById(resourceID);
                value_c.setText(result);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 選択肢プルダウン
     * @throws JSONException
     */
    protected void ctrloutDropdownRef(JSONObject config,String fieldKey,String value) throws JSONException {
        // Same lookup as ctrloutRadioRef but always uses sub_choices; JSON errors are caught here
        // even though the signature declares them.
        String result="";
        TextView value_c=null;
        try {
            int layout_id = getResources().getIdentifier(fieldKey+"_c", "id", getPackageName());
            JSONObject d = (JSONObject) config.get(fieldKey);
            JSONArray choices = (JSONArray) d.get("sub_choices");
            if( value == null ) {
                value_c = (TextView)findViewById(layout_id);
                value_c.setText("-");
            }else if( value.equals("") ) {
                value_c = (TextView)findViewById(layout_id);
                value_c.setText("");
            }else{
                int len = choices.length();
                if( len > 0 ) {
                    for (int i = 0; i < len; i++) {
                        JSONObject j = choices.getJSONObject(i);
                        if (j.getString("id").equals(value)) {
                            result = j.getString("name");
                        }
                    }
                }
                value_c = (TextView) findViewById(layout_id);
                value_c.setText(result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 日付を表示
     */
    protected void ctrloutDateRef(JSONObject config,String fieldKey,Long value) throws JSONException {
        try {
            int layout_id = getResources().getIdentifier(fieldKey+"_c", "id", getPackageName());
            JSONObject d = (JSONObject) config.get(fieldKey);
            // Both null and 0 count as no date and clear the view.
            if( value==null || value.equals((long)0) ) {
                TextView value_c = (TextView)findViewById(layout_id);
                value_c.setText("");
            }else{
                try {
                    // A ParseException from SCCalendar leaves the view showing whatever it held
                    // before.
                    SCCalendar cal = SCCalendar.getInstance(value);
                    TextView value_c = (TextView)findViewById(layout_id);
                    value_c.setText(cal.formatDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添付ファイル
     */
    protected void ctrloutAttachRef(JSONObject config,String fieldKey,JSONArray value) throws JSONException{
        try{
            // Two views are involved: the "_c" container that takes one row per file, and the
            // "_c_blank" text shown when there is none.
            int layout_id = getResources().getIdentifier(fieldKey+"_c", "id", getPackageName());
            int blank_id = getResources().getIdentifier(fieldKey+"_c_blank", "id", getPackageName());
            JSONObject d = (JSONObject) config.get(fieldKey);
            // Null shows "-" in the blank view and adds no rows.
            if( value==null ) {
                ((TextView)findViewById(blank_id)).setText("-");
            }else {
                // Each entry must have string id, name and size; a JSONException partway through
                // keeps the rows already added.
                int num = value.length();
                LinearLayout layout = (LinearLayout) findViewById(layout_id);
                if (num > 0) {
                    for (int i = 0; i < num; i++) {
                        JSONObject j = value.getJSONObject(i);
                        View v = getLayoutInflater().inflate(R.layout.listed_attach, null);
                        layout.addView(v);
                        TextView fa_name = (TextView) v.findViewById(R.id.fa_name);
                        fa_name.setText(j.getString("name"));
                        LinearLayout attach_area = (LinearLayout) v.findViewById(R.id.attach_area);
                        // The click handler reads the file data back from these tags, not from j.
                        attach_area.setTag(R.id.tag_file_key, j.getString("id"));
                        attach_area.setTag(R.id.tag_file_name, j.getString("name"));
                        attach_area.setTag(R.id.tag_file_size, j.getString("size"));
                        attach_area.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NIUIEvent.antiRenda(v);
                                // The download starts only if checkPermission returns true;
                                // otherwise this click does nothing more.
                                if (permissionOfExternalStorage()) {
                                    HashMap<String, String> file = new HashMap<>();
                                    file.put("key", v.getTag(R.id.tag_file_key).toString());
                                    file.put("name", v.getTag(R.id.tag_file_name).toString());
                                    file.put("size", v.getTag(R.id.tag_file_size).toString());
                                    // The clicked row is handed to DownloadFile along with a
                                    // key/name/size map built from the row's tags.
                                    DownloadFile dfobj = new DownloadFile(mContext, v);
                                    dfobj.setFileData(file);
                                    dfobj.execute("");
                                }
                            }
                        });
                        setRippleDrawable(attach_area);
                    }
                    // The blank view is hidden only after at least one row has been added; an
                    // empty array leaves it visible with empty text.
                    findViewById(blank_id).setVisibility(View.GONE);
                } else {
                    ((TextView) findViewById(blank_id)).setText("");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 権限周り
     */
    private synchronized boolean permissionOfExternalStorage(){
        // Both read and write storage permissions are checked together, with a two-line
        // explanation built from two string resources.
        String[] permissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        String errset = getString(R.string.app_pmsn_desc4)+"\n"+getString(R.string.app_pmsn_desc5);
        boolean result =  NIPermission.checkPermission(permissions,this,REQUEST_CODE_PERMISSION_EXTERNAL_STORAGE,errset);
        return result;
    }

    /**
     * 未保存エリアセット
     */
    protected void buildUnsavedMsgArea(SC_UnsavedFormData usaved,FormMdl form){
        // Makes the banner visible, then fills date, operation, error and message; recordRegdate
        // must be a decimal number string for Long.valueOf.
        findViewById(R.id.unsaved_msg_area).setVisibility(View.VISIBLE);
        try {
            SCCalendar cal = SCCalendar.getInstance(Long.valueOf(usaved.recordRegdate));
            TextView date = (TextView)findViewById(R.id.unsaved_msg_date);
            date.setText(cal.formatDatetime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String errtype = "";
        String unsaved_msg = "";
        String command="";

        // The failed operation is taken from the stored command; any value other than register,
        // update or delete leaves it empty.
        if(usaved.command.equals("register")){
            command = getString(R.string.msg_fail_register);
        }else if(usaved.command.equals("update")){
            command = getString(R.string.msg_fail_update);
        }else if(usaved.command.equals("delete")){
            command = getString(R.string.msg_fail_delete);
        }

        // Unknown error types fall back to the undefined-error text and the stored message; only
        // "processing" and "killed" replace the message.
        errtype = getString(R.string.msg_error_undefined);
        unsaved_msg = usaved.unsavedMessage;
        if(usaved.errorType.equals("network")){
            errtype = getString(R.string.msg_error_network);
        }else if(usaved.errorType.equals("auth")){
            errtype = getString(R.string.msg_error_auth);
        }else if(usaved.errorType.equals("input")){
            errtype = getString(R.string.msg_error_inputdata);
        }else if(usaved.errorType.equals("processing")){
            errtype = getString(R.string.msg_error_processing);
            unsaved_msg = getString(R.string.msg_please_wait);
            // While an operation is still processing, save and delete are hidden so the same
            // record is not sent again; this only works if the menu already exists.
            if(mMenu!=null){
                mMenu.findItem(R.id.menu_save).setVisible(false);
                mMenu.findItem(R.id.menu_delete).setVisible(false);
            }
        }else if(usaved.errorType.equals("killed")){
            errtype = getString(R.string.msg_error_killed);
            unsaved_msg = getString(R.string.msg_notknow_complate)+"\n"+getString(R.string.msg_please_open_browser);
        }
        TextView cm = (TextView)findViewById(R.id.unsaved_msg_command);
        // Example: command "update" with errorType "network" shows the update-failed text followed
        // by the network-error text in full-width parentheses.
        cm.setText(command+"（"+errtype+"）");
        TextView msg = (TextView)findViewById(R.id.unsaved_msg_message);
        msg.setText(unsaved_msg);
        TextView haki = (TextView)findViewById(R.id.unsaved_msg_haki);

        // The rollback link is offered only for finished failures; a processing record gets no
        // link and no listener.
        if(!usaved.errorType.equals("processing")) {
            haki.setText("［"+getString(R.string.msg_rollback)+"］");
            findViewById(R.id.unsaved_msg_haki).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rollback runs only after the user confirms in the OK/Cancel dialog.
                    UtilApp.makeOkCancelDlg(mContext,getString(R.string.common_operation_confirm),getString(R.string.msg_confirm_rollback), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            formRollbackUnsaved();
                        }
                    });
                }
            });
        }
    }

    /**
     * Empty hook called after rollback is confirmed; a subclass that offers rollback must override
     * it.
     */
    protected void formRollbackUnsaved(){

    }

    /**
     * 繰り返し設定の表示テキストを生成
     */
    protected String getLoopText(JSONObject config,TimeZone tz, String check,String loop_check,String interval,String words,String endoption,String exholiday,String endate){
        // Null check gives "-"; a check other than "1" or an empty loop_check gives "". interval
        // must parse as an integer, and values above 1 pick the "s" template, others the "o"
        // template. Example: interval "3", loop_check "2" formats interval["2"]["s"] with "3".
        if( check==null)return "-";
        String loopTxt = "";
        if( !check.equals("1") || loop_check.equals("") )return "";
        try {
            JSONObject d = (JSONObject) config.get("sc_loop");
            JSONObject intervalConf = (JSONObject) d.get("interval");
            JSONArray days = (JSONArray)d.get("days");
            JSONArray weekofmonth = (JSONArray)d.get("weekofmonth");
            JSONArray endopt = (JSONArray)d.get("endopt");
            JSONArray exholidayConf = (JSONArray)d.get("exholiday");
            JSONObject word = (JSONObject)d.get("word");
            String anno = (Integer.valueOf(interval) > 1)?"s":"o";
            loopTxt = String.format((String) ((JSONObject) intervalConf.get(loop_check)).get(anno), interval);

            // Only types "5", "3" and "2" get detail text; any other type keeps just the interval
            // text.
            switch(loop_check){
                case "5":
                    // For type "5", words "32" means end of month; any other value is a day number
                    // put into repcond_ndaym.
                    if(words.equals("32")) {
                        loopTxt = loopTxt+" "+word.get("endofmonth");
                    }else{
                        loopTxt = loopTxt+" "+String.format((String) word.get("repcond_ndaym"), words);
                    }
                    break;
                case "3":
                    // For type "3", words holds a week-of-month id and a day id joined by "::",
                    // for example "2::4"; each part is replaced by its configured name.
                    String[] ym = StringUtils.splitByWholeSeparator(words,"::");
                    for(int i = 0 ; i < weekofmonth.length() ; i++){
                        JSONObject j = weekofmonth.getJSONObject(i);
                        if(j.get("id").equals(ym[0])){
                            loopTxt = loopTxt+" "+j.get("name");
                        }
                    }
                    for(int i = 0 ; i  < days.length() ; i++){
                        JSONObject j = days.getJSONObject(i);
                        if(j.get("id").equals(ym[1])){
                            loopTxt = loopTxt+" "+j.get("name");
                        }
                    }

                    break;
                case "2":
                    // For type "2", words lists day ids joined by "::", for example "1::3"; ts
                    // keeps their names in input order and they are joined with spaces.
                    String[] wds = StringUtils.splitByWholeSeparator(words,"::");
                    String[] ts = new String[wds.length];
                    int cnt = 0;
                    for (String key : wds) {
                        for(int i = 0 ; i  < days.length() ; i++){
                            JSONObject j = days.getJSONObject(i);
                            if(j.get("id").equals(key)){
                                ts[cnt] =  (String)j.get("name");
                            }
                        }
                        cnt++;
                    }
                    loopTxt = loopTxt+" "+StringUtils.join(ts," ");
                    break;
            }
            // endoption "1" adds the end date formatted in tz; any other value adds the name of
            // the endopt entry whose id is "3".
            if(endoption.equals("1")) {
                try {
                    SCCalendar cal = SCCalendar.getInstance(Long.valueOf(endate),tz);
                    loopTxt = loopTxt+", "+cal.formatDate();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }else{
                for(int i = 0 ; i  < endopt.length() ; i++){
                    JSONObject j = endopt.getJSONObject(i);
                    if(j.get("id").equals("3") ){
                        loopTxt = loopTxt+", "+j.get("name");
                    }
                }
            }
            if(!exholiday.equals("")){
                // Only the third "::" segment of exholiday is used, so it needs at least three
                // segments; "0" adds nothing, any other id adds that entry's name.
                String wds = StringUtils.splitByWholeSeparator(exholiday,"::")[2];
                if(!wds.equals("0")){
                    for(int i = 0 ; i  < exholidayConf.length() ; i++){
                        JSONObject j = exholidayConf.getJSONObject(i);
                        if(j.get("id").equals(wds) ){
                            loopTxt = loopTxt+", "+j.get("name");
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // On a JSON error the text built so far is returned.
            e.printStackTrace();
        }
        return loopTxt;
    }

    private void setRippleDrawable(View childAt) {
        // Row background uses colorBackground for the content and colorPrimary for the ripple
        // shown on touch.
        int whiteColor = ContextCompat.getColor(FormActivity.this, R.color.colorBackground);
        int themeColor = ContextCompat.getColor(FormActivity.this, R.color.colorPrimary);
        RippleDrawable rippleDrawable = new RippleDrawable(
                getPressedColorSelector(whiteColor, themeColor), new ColorDrawable(whiteColor), null);
        rippleDrawable.setColor(ColorStateList.valueOf(themeColor));
        childAt.setBackground(rippleDrawable);
    }

    private ColorStateList getPressedColorSelector(int normalColor, int pressedColor) {
        // State sets are matched in order and the first match wins, so the empty default set must
        // stay last or it would hide the pressed, focused and activated colors.
        return new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_focused},
                        new int[]{android.R.attr.state_activated},
                        new int[]{}
                },
                new int[]{
                        pressedColor,
                        pressedColor,
                        pressedColor,
                        normalColor
                }
        );
    }

    /**
     * 地名から経度緯度取得し、天気を取得し表示する
     */
    void loadGeoWeather(final ScheduleFormMdl mdl){
        // No place means nothing to geocode; the forecast area stays as laid out.
        if( mdl.sc_place.equals("")) {
            return ;
        }
        if( mIsLoadedGeo && mIsLoadedWeather ){
            return ;
        }
        // The cache is looked up by place text, and the rest runs in the callback.
        mWeatherObj.getGeoWeather(new GetGeoWeatherCallback() {
            @Override
            public void onGetGeoWeather(List<SC_GeoWeatherCache> geoWeathers) {
                if(geoWeathers.size()>0){
                    mLongitude = geoWeathers.get(0).lon;
                    mLatitude = geoWeathers.get(0).lat;
                    mWeather = geoWeathers.get(0).weather;
                    mIsLoadedGeo = true;

                    // Cached weather is reused only if it is non-empty and updated within the last
                    // day. Example: a row updated 30 hours ago is older than the border set to now
                    // minus one day, so a new forecast is requested with the cached coordinates.
                    boolean isEmpty = false;
                    if( mWeather.equals("") ){
                        isEmpty = true;
                    }
                    SCCalendar border = SCCalendar.getInstance();
                    border.add(Calendar.DAY_OF_MONTH,-1);
                    SCCalendar target = border.clone();
                    UtilCalendar.setCalendarFromLong(target,geoWeathers.get(0).updDate);
                    if(target.getTimeInMillis() < border.getTimeInMillis()){
                        isEmpty = true;
                    }
                    if( !isEmpty ){
                        mIsLoadedWeather = true;
                        buildWeather(mdl);
                    } else {
                        loadWeather(mdl);
                    }
                }else{
                    // No cache row for this place, so coordinates are fetched again through the
                    // Geocoder.
                    getNewGeoWeather(mdl);
                }
                // Pruning runs after every cache lookup, whichever branch was taken.
                clearOldCache();
            }
        },mdl.sc_place);
    }

    /**
     * 新しく地名から経度緯度を取得し天気を取得する
     */
    void getNewGeoWeather(final ScheduleFormMdl mdl){
        if( mdl.sc_place.equals("")) {
            return ;
        }
        // Geocoder.isPresent is false on devices without a geocoding backend; then no forecast is
        // loaded.
        if(Geocoder.isPresent()) {
            // Geocoderのインスタンス作成
            Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
            List<Address> geocodeResults = null;
            try {
                // 住所から緯度経度取得
                geocodeResults = geocoder.getFromLocationName(mdl.sc_place ,1);
            } catch (IOException e) {
                // A network or backend failure leaves the results null, so nothing is saved and no
                // forecast is requested.
                e.printStackTrace();
            }
            if(geocodeResults != null && geocodeResults.size() > 0) {
                // 最初のデータを取得
                Address geocodeResult = geocodeResults.get(0);
                mLatitude = geocodeResult.getLatitude();
                mLongitude = geocodeResult.getLongitude();
                mIsLoadedGeo = true;
                // Coordinates are cached with empty weather; the next loadGeoWeather finds them
                // but treats the weather as stale and requests a new forecast.
                mWeatherObj.saveGeoWeather(mdl.sc_place ,mLatitude, mLongitude,"");
                loadWeather(mdl);
            }
        }
    }

    void clearOldCache(){
        // The border is one month before now; deleteOldGeoWeatherCache receives it as the cut-off.
        SCCalendar border = SCCalendar.getInstance();
        border.add(Calendar.MONTH,-1);
        long unixtime = border.toLong();
        mWeatherObj.deleteOldGeoWeatherCache(unixtime);
    }

    /**
     * 緯度経度から天気を取得する
     */
    void loadWeather(final ScheduleFormMdl mdl) {
        if( mdl.sc_place.equals("")) {
            return ;
        }
        try {
            // A forecast is requested only when the schedule overlaps today through five days
            // ahead, with all four dates passed through trunk(). Example: a schedule that starts
            // seven days ahead, or ended yesterday, returns without a request.
            SCCalendar start = SCCalendar.getInstance(mdl.sdate);
            start.trunk();
            SCCalendar end = SCCalendar.getInstance(mdl.edate);
            end.trunk();
            SCCalendar today = SCCalendar.getInstance();
            today.trunk();
            SCCalendar calSub = today.clone();
            calSub.add(Calendar.DAY_OF_MONTH,5);
            calSub.trunk();

            if( end.getTimeInMillis()<today.getTimeInMillis() || start.getTimeInMillis() > calSub.getTimeInMillis() ){
                return ;
            }

            // A new task is created for each request, while mWeatherObj stays for cache calls.
            final WeatherAsyncTask obj = new WeatherAsyncTask();
            obj.setOnCallBack(new WeatherAsyncTask.CallBackTask() {
                @Override
                public void onGetWeather(String weather) {
                    super.onGetWeather(weather);
                    // An empty result is taken as a failure: nothing is saved and mIsLoadedWeather
                    // stays false, so a later loadGeoWeather tries again.
                    if(weather.equals("")){
                        return ;
                    }
                    mIsLoadedWeather = true;
                    // Saving with the current coordinates lets the next lookup for this place
                    // reuse the forecast for up to a day.
                    mWeatherObj.saveGeoWeather(mdl.sc_place ,mLatitude, mLongitude,weather);
                    mWeather = weather;
                    buildWeather(mdl);
                }
            });
            obj.execute(mLatitude,mLongitude);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * 天気を表示する
     */
    void buildWeather(ScheduleFormMdl mdl){
        try {
            // mWeather must be JSON with a "list" array whose items carry dt in seconds,
            // weather[0].icon and main.temp.
            JSONObject obj = new JSONObject(mWeather);
            JSONArray list = (JSONArray) obj.get("list");
            // Maps the day key from formatYMD to a map of hour of day to icon and temperature;
            // both levels are TreeMaps, so iteration follows key order.
            TreeMap<String,TreeMap<Integer,HashMap<String,String>>> week= new TreeMap<>();
            SCCalendar start = SCCalendar.getInstance(mdl.sdate);
            SCCalendar end = SCCalendar.getInstance(mdl.edate);
            start.trunk();
            end.trunk();

            SCCalendar calHourly = SCCalendar.getInstance();
            calHourly.trunk();

            // Fills the eight header labels time2 to time9, each three hours after the previous
            // one, to match the cells chosen by getLayoutIdFromHourOfDay.
            for(int timencnt=2; timencnt < 10 ; timencnt++) {
                TextView hour = (TextView) findViewById(getResources().getIdentifier("time" + timencnt, "id", getPackageName()));
                hour.setText(calHourly.formatTime());
                calHourly.add(Calendar.HOUR_OF_DAY,3);
            }
            for (int i = 0; i < list.length(); i++) {
                HashMap<String, String> oneday = new HashMap<String, String>();

                JSONObject j = (JSONObject) list.get(i);
                // dt is in seconds, so it is multiplied by 1000 for milliseconds.
                long ts = j.getLong("dt") * 1000;
                SCCalendar calForecast = SCCalendar.getInstance();
                calForecast.setTimeInMillis(ts);
                // The hour is read before trunk() so it is kept for choosing the cell.
                Integer hourOfDay = calForecast.get(Calendar.HOUR_OF_DAY);
                calForecast.trunk();
                // Only forecasts whose day falls between the schedule's start and end days, both
                // inclusive, are kept.
                if( !(calForecast.getTimeInMillis() < start.getTimeInMillis()) && !(calForecast.getTimeInMillis() > end.getTimeInMillis()) ){
                    String dayofweek = calForecast.formatYMD();
                    // Several forecasts on the same day share one map; a later item with the same
                    // hour replaces the earlier one.
                    TreeMap<Integer,HashMap<String,String>> dayobj = ( week.containsKey(dayofweek) )?week.get(dayofweek):new TreeMap<Integer,HashMap<String,String>>();
                    JSONArray weather = j.getJSONArray("weather");
                    JSONObject main = j.getJSONObject("main");
                    oneday.put("iconId",weather.getJSONObject(0).getString("icon"));
                    // Temperature is rounded to a whole number, for example 12.6 becomes "13".
                    oneday.put("temp", String.valueOf(Math.round(main.getDouble("temp"))));

                    dayobj.put(hourOfDay,oneday);
                    week.put(dayofweek,dayobj);
                }
            }

            LinearLayout wrapper = (LinearLayout)findViewById(R.id.sc_place_weather_all);
            int cnt = 0;
            SCCalendar cal = SCCalendar.getInstance();
            for (Map.Entry<String, TreeMap<Integer,HashMap<String,String>>> entry : week.entrySet()) {
                cnt++;
                wrapper.setVisibility(View.VISIBLE);
                TextView weather_day = (TextView)findViewById(getResources().getIdentifier("weather_day_"+cnt+"_1", "id", getPackageName()));

                // The day key is parsed as a Long, so formatYMD must yield digits only.
                Long longYMD = Long.valueOf(entry.getKey());
                UtilCalendar.setCalendarFromLongDate(cal, longYMD);

                // Calendar.MONTH starts at zero and the sum is taken before string joining, so
                // March gives 2+1, shown as "3/15".
                weather_day.setText(cal.get(Calendar.MONTH)+1+"/"+cal.get(Calendar.DAY_OF_MONTH));
                weather_day.setGravity(Gravity.CENTER);

                TreeMap<Integer,HashMap<String,String>> dayofweek = entry.getValue();
                for (Map.Entry<Integer,HashMap<String,String>> entryTime : dayofweek.entrySet()) {
                    Integer hourOfDay = Integer.valueOf(entryTime.getKey());
                    HashMap<String,String> hmp = entryTime.getValue();
                    // View ids follow weather_day_<row>_<cell>_image, where the row is the day
                    // count and the cell comes from the hour.
                    ImageView weather_image = (ImageView)findViewById(getResources().getIdentifier("weather_day_"+cnt+"_"+getLayoutIdFromHourOfDay(hourOfDay)+"_image", "id", getPackageName()));
                    int iconID = getResources().getIdentifier("weather_"+hmp.get("iconId"), "drawable", getPackageName());
                    // getIdentifier returns 0 when no drawable has that name; the image is then
                    // left as laid out.
                    if(iconID!=0) {
                        try {
                            weather_image.setImageDrawable(getDrawable(iconID));
                        } catch (Resources.NotFoundException e) {
                            e.getStackTrace();
                        }
                    }
                    TextView weather_temp = (TextView)findViewById(getResources().getIdentifier("weather_day_"+cnt+"_"+getLayoutIdFromHourOfDay(hourOfDay)+"_text", "id", getPackageName()));
                    weather_temp.setText(hmp.get("temp")+"℃");

                }
                // At most six day rows are filled; later days are ignored.
                if( cnt == 6 )break;
            }
            // The toggle is shown only when there are at least two days; row 1 stays visible and
            // the button shows or hides the rows after it.
            if( cnt >= 2 ){
                final Button btn = (Button)findViewById(R.id.weather_btn);
                btn.setVisibility(View.VISIBLE);
                final int maxrow = cnt;
                findViewById(R.id.weather_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The visibility of row 2 serves as the toggle's state: showing opens rows
                        // 2 to maxrow, hiding closes rows 2 to 6.
                        if(findViewById(R.id.weather_day_2).getVisibility() == View.GONE) {
                            for(int i = 2 ; i <= maxrow ; i++){
                                int layout2 = getResources().getIdentifier("weather_day_"+i, "id", getPackageName());
                                findViewById(layout2).setVisibility(View.VISIBLE);
                            }
                            btn.setText("-");
                        }else{
                            findViewById(R.id.weather_day_2).setVisibility(View.GONE);
                            findViewById(R.id.weather_day_3).setVisibility(View.GONE);
                            findViewById(R.id.weather_day_4).setVisibility(View.GONE);
                            findViewById(R.id.weather_day_5).setVisibility(View.GONE);
                            findViewById(R.id.weather_day_6).setVisibility(View.GONE);
                            btn.setText("+");
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    private int getLayoutIdFromHourOfDay(Integer hourOfDay){
        // Maps an hour to one of eight three-hour cells, numbered 2 to 9, which is hour/3 + 2; for
        // example hour 13 gives cell 6. Any hour outside 0 to 23 falls back to cell 2.
        int cellid = 2;
        if(0 <= hourOfDay && hourOfDay < 3){
            cellid = 2;
        }else if(3  <= hourOfDay && hourOfDay < 6){
            cellid = 3;
        }else if(6 <= hourOfDay && hourOfDay < 9){
            cellid = 4;
        }else if(9 <= hourOfDay && hourOfDay < 12){
            cellid = 5;
        }else if(12 <= hourOfDay && hourOfDay < 15){
            cellid = 6;
        }else if(15 <= hourOfDay && hourOfDay < 18){
            cellid = 7;
        }else if(18 <= hourOfDay && hourOfDay < 21){
            cellid = 8;
        }else if(21 <= hourOfDay && hourOfDay < 24){
            cellid = 9;
        }
        return cellid;
    }
}
