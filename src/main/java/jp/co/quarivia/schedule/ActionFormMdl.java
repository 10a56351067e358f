/*
 * Holds the editable fields of an action record for the form and converts them between the formats
 * the form uses: a Parcel for passing between components, the server JSON read by
 * setDataFromServer and built by makePostData, the local schedule JSON from makeLocalScheduleData,
 * and the unsaved-form JSON round-tripped through makeUnsavedFormData and setDataFromServer. Base
 * fields such as title, sdate and the preferences come from FormMdl. setPrefSC must run before
 * setDataInit, valid, makeLocalScheduleData and makeNewUkey, because they read prefSC or formConf.
 * Dates are kept as Long values, and an ac_sdate of 0 is treated as having no start date by valid,
 * makePostData and makeLocalScheduleData.
 */
package jp.co.quarivia.schedule;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import jp.co.quarivia.schedule.calen.SCCalendar;
import jp.co.quarivia.schedule.database.SC_ScheduleData;
import jp.co.quarivia.schedule.utils.UtilCalendar;
import jp.co.quarivia.schedule.utils.UtilString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * アクションの登録・編集フォームで用いるModel class
 *  フォーム共通はFormMdlにあり、アクション独自項目を持つ
 */
public class ActionFormMdl extends FormMdl implements Parcelable {

    //アクション独自項目
    public String isproject;
    public String ownersid;
    public String ac_public;
    public String ac_status;
    public String ac_category;
    public String ac_title;
    public Long ac_edate;
    public Long ac_sdate;
    public String ac_priority;
    public String ac_body;
    /**
     * Attachment list; it crosses a Parcel as its JSON text and is filled only from the server key
     * app_ac_attach.
     */
    public JSONArray ac_attach;


    /**
     * isproject and ownersid start as empty strings, while every ac_ field starts null;
     * setDataFromServer fills a null field even without overwrite, so null marks a value not yet
     * loaded.
     */
    public ActionFormMdl() {
        super();
        this.isproject = "";
        this.ownersid = "";
        this.ac_public = null;
        this.ac_status = null;
        this.ac_category = null;
        this.ac_title = null;
        this.ac_edate = null;
        this.ac_sdate = null;
        this.ac_priority = null;
        this.ac_body = null;
        this.ac_attach = null;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change on one side must be
     * mirrored on the other, or every later field is read from the wrong position.
     */
    private ActionFormMdl (Parcel in) {
        this.formDetailStatus = in.readInt();
        this.editMode = in.readString();
        this.isNew = in.readInt() == 1;
        this.dispSid = in.readString();
        this.ukey = in.readString();
        this.title = in.readString();
        this.sdate = in.readLong();
        this.edate = in.readLong();
        this.day = in.readString();
        this.isproject = in.readString();
        this.ownersid = in.readString();
        this.ac_public = in.readString();
        this.ac_status = in.readString();
        this.ac_category = in.readString();
        this.ac_title = in.readString();
        // A 0 flag byte means writeToParcel saw null and wrote no long after it, so no long is
        // read here.
        if (in.readByte() == 0) {
            this.ac_edate = null;
        } else {
            this.ac_edate = in.readLong();
        }

        if (in.readByte() == 0) {
            this.ac_sdate = null;
        } else {
            this.ac_sdate = in.readLong();
        }
        this.ac_priority = in.readString();
        this.ac_body = in.readString();
        try {
            String ac_attach_str = in.readString();
            if (ac_attach_str != null) {
                // A null string leaves ac_attach null as it was written; an empty string gives an
                // empty array instead of a parse error.
                this.ac_attach = !ac_attach_str.equals("") ? new JSONArray(ac_attach_str) : new JSONArray();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static final Parcelable.Creator<ActionFormMdl> CREATOR = new Parcelable.Creator<ActionFormMdl>() {
        public ActionFormMdl createFromParcel(Parcel in) {
            return new ActionFormMdl(in);
        }

        public ActionFormMdl[] newArray(int size) {
            return new ActionFormMdl[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.formDetailStatus);
        dest.writeString(this.editMode);
        dest.writeInt(this.isNew ? 1 : 0);
        dest.writeString(this.dispSid);
        dest.writeString(this.ukey);
        dest.writeString(this.title);
        dest.writeLong(this.sdate);
        dest.writeLong(this.edate);
        dest.writeString(this.day);
        dest.writeString(this.isproject);
        dest.writeString(this.ownersid);
        dest.writeString(this.ac_public);
        dest.writeString(this.ac_status);
        dest.writeString(this.ac_category);
        dest.writeString(this.ac_title);
        if (this.ac_edate == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(this.ac_edate);
        }
        if (this.ac_sdate == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(this.ac_sdate);
        }
        dest.writeString(this.ac_priority);
        dest.writeString(this.ac_body);
        if (this.ac_attach == null) {
            dest.writeString(null);
        } else {
            // The array is stored as its JSON text and parsed back into a JSONArray by the Parcel
            // constructor.
            dest.writeString(String.valueOf(this.ac_attach));
        }
    }

    /**
     * コマンドだけセット
     */
    @Override
    public void setCommand(){
        //アクション独自のコマンドを指定
        this.commandOpen = "openAction";
        this.commandSave = "saveAction";
        this.commandDelete = "deleteAction";
    }

    /**
     * 読み込み済みのSharedPreferencesをセットする
     */
    @Override
    public void setPrefSC(SharedPreferences pref) {
        super.setPrefSC(pref);
        //アクション独自のフォーム構成
        try {
            // With no saved config the empty default fails to parse; the exception is caught and
            // formConf keeps whatever value it had before.
            this.formConf = new JSONObject(pref.getString(Constants.ACTION_FORM_CONFIG, ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 新規登録時の初期値セットを行う
     */
    @Override
    public void setDataInit(){
        //新規の場合
        if (this.getDatakey().equals("0")) {
            this.ac_public = "0";
            this.ac_status = "0";
            this.ac_category = "";
            this.ac_title = "";
            SCCalendar calTo = SCCalendar.getInstance();
            // The due date is set one week ahead, then the same calendar is moved back a week, so
            // the start date lands on the current moment.
            calTo.add(Calendar.WEEK_OF_MONTH, 1);
            this.ac_edate = calTo.toLong(); //期限日
            calTo.add(Calendar.WEEK_OF_MONTH, -1);
            this.ac_sdate = calTo.toLong(); //開始日

            this.ac_priority = "2";
            this.ac_body = "";
            // The owner defaults to the sid saved in prefSC, or "0" when none is stored.
            this.ownersid = prefSC.getString("sid", "0");
        }
    }

    /**
     * ローカルからのデータ反映
     * @param oneData SC_ScheduleData
     */
    @Override
    public void setDataFromLocal(SC_ScheduleData oneData){
        // A non-empty title means local data was already applied, so a repeat call leaves the form
        // as it was first loaded.
        if(!this.title.equals("")){
            //すでにローカルデータをセットしている場合はスキップ
            return;
        }
        setDataFromLocalCommon(oneData);

        this.ownersid = oneData.ownersid;
        this.ac_title = oneData.title;
        this.ac_body = oneData.body;
        JSONObject append = oneData.append;
        if(append != null){
            // The record's own edate and sdate are taken first, then replaced by the append values
            // when those keys exist.
            this.ac_edate = oneData.edate;
            this.ac_sdate = oneData.sdate;
            if (append.has("ac_edate")) {
                try {
                    this.ac_edate = SCCalendar.getInstance(Long.valueOf(append.getString("ac_edate"))).toLong(); //期限日
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (append.has("ac_sdate")) {
                try {
                    // An empty ac_sdate in append means no start date and gives 0.
                    // makeLocalScheduleData writes it that way when ac_sdate is 0.
                    this.ac_sdate = append.getString("ac_sdate").equals("") ? 0L : SCCalendar.getInstance(Long.valueOf(append.getString("ac_sdate"))).toLong(); //開始日
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (append.has("isproject")) {
                try {
                    this.isproject = append.getString("isproject"); //プロジェクトかどうか
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * サーバからの取得データを反映
     * @param data サーバーからのJson形式のデータ
     * @param overwrite 既存の値も上書きする場合にtrue
     */
    @Override
    public void setDataFromServer(JSONObject data, Boolean overwrite){
        try {
            // Each field is copied only when its key exists and either overwrite is true or the
            // field is still null, so a merge without overwrite keeps values already set.
            if((overwrite || this.ac_public == null) && data.has("ac_public"))
                this.ac_public = data.getString("ac_public");
            if((overwrite || this.ac_status == null) && data.has("ac_status"))
                this.ac_status = data.getString("ac_status");
            if((overwrite || this.ac_category == null) && data.has("ac_category"))
                this.ac_category = data.getString("ac_category");
            if((overwrite || this.ac_title == null) && data.has("ac_title"))
                this.ac_title = data.getString("ac_title");
            // An empty date string is skipped, so a blank server date never replaces the current
            // one.
            if ((overwrite || this.ac_edate == null) && data.has("ac_edate") && !data.getString("ac_edate").equals(""))
                this.ac_edate = Long.valueOf(data.getString("ac_edate"));
            if ((overwrite || this.ac_sdate == null) && data.has("ac_sdate") && !data.getString("ac_sdate").equals(""))
                this.ac_sdate = Long.valueOf(data.getString("ac_sdate"));
            if ((overwrite || this.ac_priority == null) && data.has("ac_priority"))
                this.ac_priority = data.getString("ac_priority");
            if ((overwrite || this.ac_body == null) && data.has("ac_body"))
                this.ac_body = data.getString("ac_body");
            if ((overwrite || this.ac_attach == null) && data.has("app_ac_attach"))
                this.ac_attach = (JSONArray)data.get("app_ac_attach");

            //未保存フォームの場合
            if(this.isUnsaved){
                this.editMode = data.has("editMode") ? data.getString("editMode") : Constants.Form.EDIT_MODE_NORMAL;
                this.title = data.has("title") ? data.getString("title") : "";
                this.sdate = data.has("sdate") ? data.getLong("sdate") : 0;
                this.edate = data.has("edate") ? data.getLong("edate") : 0;
                this.day = data.has("day") ? data.getString("day") : "";
                this.icon = data.has("icon") ? (JSONObject)data.get("icon") : new JSONObject();
                this.isproject = data.has("isproject") ? data.getString("isproject") : "";
                this.ownersid = data.has("ownersid") ? data.getString("ownersid") : "";
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 入力チェックを行う
     * @return 入力エラーメッセージ
     */
    @Override
    public List<String> valid() {
        List<String> errors = new ArrayList<>();

        try{
            // Each error message is prefixed with that field's sub_title from formConf, so
            // formConf needs entries for both ac_title and ac_edate.
            JSONObject fieldInfo = (JSONObject) formConf.get("ac_title"); //件名
            if(UtilString.trimWhitespace(this.ac_title).equals("")){
                errors.add(fieldInfo.get("sub_title") + "："+ resources.getString(R.string.error_no_ipnut));
            }
            fieldInfo = (JSONObject) formConf.get("ac_edate");
            // A start of 0 skips this check. Example: start 200 and due 100 add the reversed-date
            // error under the due-date label, while start 0 with due 100 adds nothing.
            if(!this.ac_sdate.equals(0L) && this.ac_sdate > this.ac_edate){
                errors.add(fieldInfo.get("sub_title") + "："+ resources.getString(R.string.error_rev_date));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return errors;
    }


    /**
     * 送信データを作成する
     * @return 送信用のJson形式のデータ
     */
    @Override
    public JSONObject makePostData(){
        // Only non-null fields are sent, dates as decimal strings; isproject, ownersid and
        // ac_attach are never included.
        JSONObject json = new JSONObject();

        try {
            if(this.ac_public != null)json.put("ac_public", this.ac_public);
            if(this.ac_status != null)json.put("ac_status", this.ac_status);
            if(this.ac_category != null)json.put("ac_category", this.ac_category);
            if(this.ac_title != null)json.put("ac_title", this.ac_title);
            if(this.ac_edate != null)json.put("ac_edate", String.valueOf(this.ac_edate));
            // A zero start date is sent only as ac_sdate_check "1" with no ac_sdate key; otherwise
            // the check is "0" and the value follows.
            if(this.ac_sdate.equals(0L))
                json.put("ac_sdate_check", "1");
            else{
                json.put("ac_sdate_check", "0");
                json.put("ac_sdate", String.valueOf(this.ac_sdate));
            }
            if(this.ac_priority != null)json.put("ac_priority", this.ac_priority);
            if(this.ac_body != null)json.put("ac_body", this.ac_body);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * ローカルに保存するオブジェクトを作成
     * @return ローカル保存用のJson形式のデータ(ScheduleData)
     */
    @Override
    public JSONObject makeLocalScheduleData(){
        // newUkey must contain a "::" separator; its first part becomes datatype and its second
        // part becomes datakey.
        String[] tmpUkey = this.newUkey.split("::");

        //開始日がない場合は期限日を使う
        Long dateFrom = this.ac_sdate;
        // The stored offset, default 32400, is multiplied by 1000 and added to the millisecond
        // time to build the local values below.
        Long tmpLong = Long.parseLong(this.prefSC.getString("timezonediff", "32400")) * 1000;

        //UTC基準(startDate)と、通知用のローカル基準の２種類を作る
        Long startDate = dateFrom.equals(0L) ? this.ac_edate : dateFrom; //★ここにUTC基準で入る
        Long endDate = startDate;
        JSONObject localSchedule = new JSONObject();
        //step1 丸め込んでタイムスタンプに戻す
        try {
            // After trunk, endDate is the truncated start plus one day of month, so the entry
            // spans one day; if getInstance throws, both stay at the untruncated startDate.
            SCCalendar schCal = SCCalendar.getInstance(startDate);
            schCal.trunk();
            startDate = schCal.toLong();
            schCal.add(Calendar.DAY_OF_MONTH,1); //翌日までの1日分
            endDate = schCal.toLong();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        //step2 ローカルタイムに直す
        Calendar startCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        UtilCalendar.setCalendarFromLong(startCal, startDate);
        startCal.setTimeInMillis(startCal.getTimeInMillis() + tmpLong); //ローカルタイム値の作成
        Long localStartMillis = UtilCalendar.getLongFromCalendar(startCal);
        Calendar endCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        UtilCalendar.setCalendarFromLong(endCal, endDate);
        endCal.setTimeInMillis(endCal.getTimeInMillis() + tmpLong); //ローカルタイム値の作成
        Long localEndMillis = UtilCalendar.getLongFromCalendar(endCal);

        try {

            localSchedule.put("ukey", this.newUkey);
            localSchedule.put("datatype", tmpUkey[0]); //テーブルから特定するキー
            localSchedule.put("datakey", tmpUkey[1]);
            localSchedule.put("sdate", String.valueOf(startDate));
            localSchedule.put("edate", String.valueOf(endDate));
            localSchedule.put("sdateLocal", String.valueOf(localStartMillis));
            localSchedule.put("edateLocal", String.valueOf(localEndMillis));
            localSchedule.put("ownersid", this.ownersid);
            localSchedule.put("openurl", "1");
            localSchedule.put("editable", "");
            localSchedule.put("title", this.ac_title);
            localSchedule.put("titleshort", "");
            localSchedule.put("body", this.ac_body);
            localSchedule.put("place", "");
            localSchedule.put("day", "1");
            localSchedule.put("secret", "0");
            localSchedule.put("privacy", "0");


            JSONObject tmpJson = new JSONObject();
            // Dates in append are stored divided by 10,000,000. An ac_sdate of 0 becomes "", which
            // setDataFromLocal reads back as 0.
            tmpJson.put("ac_sdate", this.ac_sdate != 0 ? String.valueOf(this.ac_sdate / 10000000) : "");

            tmpJson.put("ac_edate", String.valueOf(this.ac_edate / 10000000));
            localSchedule.put("append", tmpJson);
            localSchedule.put("backcolor", Constants.DEFAULT_BG_COLOR);
            localSchedule.put("app_alldayDisp", "1");
            localSchedule.put("app_icon", new JSONArray());
            localSchedule.put("app_sid", this.dispSid);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return localSchedule;
    }

    /**
     * 未保存フォームに必要な項目
     * editMode, title, sdate, edate, day, icon, isproject, ownersid とアクション独自項目
     * @return 未保存フォーム用のJson形式のデータ
     */
    @Override
    public JSONObject makeUnsavedFormData(){
        // Keys match those setDataFromServer reads for an unsaved form. JSONObject.put with a null
        // value removes the key, so null ac_ fields are left out and keep their current value on
        // restore; ac_attach is never saved.
        JSONObject data = new JSONObject();
        try {
            data.put("editMode", this.editMode);
            data.put("title", this.title);
            data.put("sdate", this.sdate);
            data.put("edate", this.edate);
            data.put("day", this.day);
            data.put("icon", this.icon);
            data.put("isproject", this.isproject);
            data.put("ownersid", this.ownersid);
            data.put("ac_public", this.ac_public);
            data.put("ac_status", this.ac_status);
            data.put("ac_category", this.ac_category);
            data.put("ac_title", this.ac_title);
            data.put("ac_edate", this.ac_edate);
            data.put("ac_sdate", this.ac_sdate);
            data.put("ac_priority", this.ac_priority);
            data.put("ac_body", this.ac_body);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * 削除が必要な状態か
     */
    @Override
    protected int getDeleteFlgWhenSave(){
        // Returns 1 only for ac_status "2" or "4", and 0 for null or any other status.
        return ((this.ac_status != null && (this.ac_status.equals("2") || this.ac_status.equals("4"))) ? 1 : 0);
    }

    /**
     * 新UKEYの生成
     */
    @Override
    public String makeNewUkey() {
        // Only a form that is new and not restored from unsaved data gets a fresh key; in every
        // other case ukey is returned unchanged.
        String[] tmpUkey = this.ukey.split("::");
        String newUKey = this.ukey;

        //DB，サーバ未登録の状態なら
        if(this.isNew && !this.isUnsaved){
            // The counter starts at 0 and is decremented before use, so new keys get negative ids.
            // Example: ukey "a::0" with no stored counter gives "a::-1", and the next new action
            // gets -2.
            Long newId = prefSC.getLong("newIdAction", 0L);
            newId--;
            // apply updates the in-memory value at once and writes to disk in the background, so
            // the next call already sees the decremented counter.
            prefSC.edit().putLong("newIdAction", newId).apply();
            newUKey = tmpUkey[0] + "::" + newId;
        }

        return newUKey;
    }

}
