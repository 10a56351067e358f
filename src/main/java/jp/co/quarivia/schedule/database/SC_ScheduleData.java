/*
 * Holds one schedule entry as it came from the API: the raw JSON text, fields copied out of it,
 * calendar forms of the start and end times, and flags used when the entry is shown. parseRaw
 * fills the display fields from rawData and must run before getDiffDays, because that method reads
 * calEdate and calSdate, which stay null until then. The other methods sort the entry by its
 * datatype, editable, append and publicHoliday values.
 */
package jp.co.quarivia.schedule.database;

import java.text.ParseException;
import java.util.Calendar;
import java.util.TimeZone;

import jp.co.quarivia.schedule.Constants;
import jp.co.quarivia.schedule.ScheduleApplication;
import jp.co.quarivia.schedule.calen.SCCalendar;
import jp.co.quarivia.schedule.utils.UtilApp;
import jp.co.quarivia.schedule.utils.UtilString;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 予定情報
 *
 */
public class SC_ScheduleData {
    public String sid;
    public String ukey;

    //接続した日時
    public String recordRegdate;

    // API受信したJSON形式の生データ
    public String rawData;


    public String title = "";
    public String titleshort = "";
    public String backColor = "#ffffff";
    public String foreColor = "#000000";
    public String borderColor = "#CCC5C5";
    /**
     * Epoch-style start and end values that parseRaw turns into calSdate and calEdate in the
     * chosen time zone.
     */
    public Long sdate;
    public Long edate;
    public String day = "0";
    public String status = "0";
    public String alldayDisp = "0";
    public String sdateTz = "";
    public String place = "";
    public String body = "";
    public String loop = "";
    public String privacy = "";
    public String openurl = "";
    public String editable = "";
    public JSONObject icon;
    public JSONObject append;
    public String isproject = "";
    public String ownersid = "";

    //#mod# 祝日情報
    public String publicHoliday = "";

    //#mod# 未返信かどうか
    public boolean isNeedReply = false;

    //#mod# 未読ダウンロードフラグをつける
    public boolean isNewInfo = false;

    //#mod# 検索用テキストを作成しておく
    public String searchText;

    //#mod# データ種別チェック用
    public String datatype;
    public String datakey;

    //#mod# parseRawで sdate, edate から作成
    public SCCalendar calSdate = null;
    public SCCalendar calEdate = null;

    //#mod# 表示用の時間
    public String disptime = "";

    //削除されたかどうか
    public Integer deleteFlg;

    // ### UI用 ###

    public boolean isSameDay = false; // ### 毎回変わる可能性のある値 ###

    public SCCalendar dateSeparatorCal;
    public boolean isJustZero = false; // ### 毎回変わる可能性のある値 ###
    public boolean isBlankSeparator = false; // ### 毎回変わる可能性のある値 ###
    public boolean isDateSeparator = false;

    public int backColorResId;
    public int foreColorResId;
    public int borderColorResId;

    //保存状態
    public Integer unsavedStatus;

    public void parseRaw() {
        parseRaw(null);
    }

    /**
     * Copies each key that is present into its field; a missing key leaves the field's default,
     * such as the white backColor.
     */
    public void parseRaw(TimeZone tz)
    {

        // The no-argument parseRaw passes null, so the time zone from the app's calendar setting
        // is used.
        if (tz == null) {
            tz = ScheduleApplication.getScheduleApplication().getCalendarSetting().getTimeZone();
        }

        JSONObject obj;

        try {
            obj = new JSONObject(this.rawData);

            if (obj.has("title")) {
                this.title = obj.getString("title");
            }

            if (obj.has("titleshort")) {
                this.titleshort = obj.getString("titleshort");
            }

            if (obj.has("backcolor")) {
                this.backColor = obj.getString("backcolor");
            }

            // Font and border colours come from backColor, so when the JSON has no backcolor they
            // follow the white default.
            this.foreColor = (String)UtilApp.getBorderFontColor(this.backColor).get("font");
            this.borderColor = (String) UtilApp.getBorderFontColor(this.backColor).get("border");

            // icon and append are set only when their raw value is not blank by
            // UtilString.isArrayBlank; otherwise they stay null.
            if (obj.has("app_icon") && !UtilString.isArrayBlank(obj.getString("app_icon"))) {
                this.icon = obj.getJSONObject("app_icon");
            }

            if (obj.has("day")) {
                this.day =obj.getString("day");
            }

            if (obj.has("status")) {
                this.status = obj.getString("status");
            }

            if (obj.has("app_alldayDisp")) {
                this.alldayDisp = obj.getString("app_alldayDisp");
            }

            if (obj.has("sdate_tz")) {
                this.sdateTz = obj.getString("sdate_tz");
            }

            if (obj.has("place")) {
                this.place = obj.getString("place");
            }

            if (obj.has("body")) {
                this.body = obj.getString("body");
            }

            if (obj.has("loop")) {
                this.loop = obj.getString("loop");
            }

            if (obj.has("privacy")) {
                this.privacy = obj.getString("privacy");
            }

            if (obj.has("openurl")) {
                this.openurl = obj.getString("openurl");
            }

            if (obj.has("editable")) {
                this.editable = obj.getString("editable");
            }

            if (obj.has("append") && !UtilString.isArrayBlank(obj.get("append"))) {
                this.append = obj.getJSONObject("append");
            }

            if (obj.has("isproject")) {
                this.isproject = obj.getString("isproject");
            }

            if (obj.has("ownersid")) {
                this.ownersid = obj.getString("ownersid");
            }

            //#add# 祝日データ
            if (obj.has("app_publicHoliday")) {
                this.publicHoliday = obj.getString("app_publicHoliday");
            }

        } catch (JSONException e) {
            // A JSON error stops the copying at that key: fields already set keep their new
            // values, later ones keep their defaults, and the calendar conversion below still
            // runs.
            e.printStackTrace();
        }

        try {
            this.calSdate = SCCalendar.getInstance(sdate, tz);
        } catch (ParseException e) {
            // If the conversion fails, the calendar comes from the no-argument getInstance, so
            // calSdate and calEdate are never left null after parseRaw.
            this.calSdate = SCCalendar.getInstance();
            e.printStackTrace();
        }

        try {
            this.calEdate = SCCalendar.getInstance(edate, tz);
        } catch (ParseException e) {
            this.calEdate = SCCalendar.getInstance();
            e.printStackTrace();
        }

    }

    //prmDateから予定の終了日まで何日あるかを返す
    public int getDiffDays(SCCalendar prmDate) {
        // The end date is cloned so calEdate is not changed, but trunk is called on the caller's
        // own prmDate, not on a copy.
        SCCalendar eDate = this.calEdate.clone();
        prmDate.trunk();

        //終了時間が00:00の場合は前日までの予定なので1日減らす
        if(this.calEdate.get(Calendar.HOUR_OF_DAY) == 0 && this.calEdate.get(Calendar.MINUTE) == 0 &&this.calEdate.get(Calendar.SECOND) == 0 && this.calEdate.get(Calendar.MILLISECOND) == 0 && !this.calEdate.equals(this.calSdate)) {
            // Example: start 10:00 on the 3rd and end 00:00 on the 5th; the end steps back to the
            // 4th, so with prmDate on the 3rd the result is 1. A zero-length entry, whose end
            // equals its start, does not step back.
            eDate.add(Calendar.DATE,-1);
        }
        eDate.trunk();

        // The millisecond gap is divided by 86,400,000 and cut to an int; a prmDate after the end
        // gives a negative count.
        return (int)((eDate.getTimeInMillis() - prmDate.getTimeInMillis())/(1000*60*60*24));
    }

    //#add# 編集可能かどうか
    public boolean isEditable() {

        //スケジュールではない場合は編集できない
        if(!"schedule".equals(this.datatype)) {
            // Both the datatype and the editable flag must match exactly: any datatype other than
            // "schedule" and any editable value other than "1" block editing.
            return false;
        }else if(!"1".equals(this.editable)) {
            // A missing sct_id is read as empty, so only an exact match with the constant blocks
            // editing here.
            return false;
        }else if(this.append != null && Constants.SCT_ID_INSTA_MTG.equals(this.append.optString("sct_id",""))) {

            //カテゴリが失敗している場合は編集不可とする
            return false;
        }
        return true;
    }

    //#mod# 公開祝日かどうか
    public boolean isPublicHoliday() {
        // Any value but "0", including the empty default left when the key was absent, counts as a
        // public holiday.
        if("0".equals(this.publicHoliday)) {
            return false;
        }
        return true;
    }

    //#mod# holiday, legacyHolidayを判別
    public boolean isHoliday() {
        // datatype has no default, so this method and isNonLegacyHoliday throw a
        // NullPointerException if it is null. isEditable compares the literal first, so it does
        // not throw.
        if(this.datatype.equals("holiday") || this.datatype.equals("legacyHoliday")) {
            return true;
        }
        return false;
    }

    //#mod# 新しいタイプの祝日であるかどうかを判別
    public boolean isNonLegacyHoliday() {
        if(this.datatype.equals("holiday")) {
            return true;
        }
        return false;
    }
}
