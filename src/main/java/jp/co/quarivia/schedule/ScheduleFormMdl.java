/*
 * Holds the editable fields of one schedule entry and converts them between several forms: an
 * Android Parcel, a locally stored record, server JSON, a server post body, a local-store JSON and
 * an unsaved-draft JSON. The inherited fields ukey, title, sdate, edate, day and icon travel
 * alongside the sc_-prefixed schedule fields, and the loaders keep them in step. Most conversions
 * read formConf, the form configuration JSON loaded in setPrefSC, for time zone choices, category
 * colors and labels, so setPrefSC has to run before the time zone, validation or color helpers are
 * used. Entries that need no time (sc_day "1" or sc_status "2") show an end one day earlier than
 * they store: the loaders step sc_edate_edit back a day, and makePostData and
 * makeLocalScheduleData add it back.
 */
package jp.co.quarivia.schedule;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import jp.co.quarivia.nilibrary.NILibraryApplication;
import jp.co.quarivia.nilibrary.telecom.NITelecom;
import jp.co.quarivia.nilibrary.telecom.NITelecomCallBack;
import jp.co.quarivia.schedule.calen.SCCalendar;
import jp.co.quarivia.schedule.database.SC_ScheduleData;
import jp.co.quarivia.schedule.utils.ScNotification;
import jp.co.quarivia.schedule.utils.ScNotificationCallback;
import jp.co.quarivia.schedule.utils.UtilApp;
import jp.co.quarivia.schedule.utils.UtilCalendar;
import jp.co.quarivia.schedule.utils.UtilString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Parcelable by hand, so the Parcel constructor and writeToParcel must list the same
 * fields in the same order.
 */
public class ScheduleFormMdl extends FormMdl implements Parcelable{
	
	public String sct_id = null;
	public String slo_fk_background = null;
	public String sc_title = null;
	public String sc_day = null;
	/**
	 * Date values are longs that SCCalendar.getInstance parses (it can throw ParseException) and
	 * toLong produces. Null means not loaded yet, which setDataFromServer uses to fill only
	 * missing values on a lazy load.
	 */
	public Long sc_sdate = null;
	public Long sc_edate = null;
	/**
	 * End value as edited in the form; for entries that need no time it is one day before the
	 * stored end, and makePostData and makeLocalScheduleData add that day back.
	 */
	public Long sc_edate_edit = null;
	/**
	 * Ids from the sc_timezone sub_choices in formConf; getSdateTzDiff turns sc_sdate_tz into its
	 * offset, which drives getScheduleTimeZone.
	 */
	public String sc_sdate_tz = null;
	public String sc_edate_tz = null;
	/**
	 * "1" marks a repeating entry; the interval and term fields below only matter then, and
	 * setDataFromServer calls clearLoop for any other value.
	 */
	public String sc_loop = null;
	public String sc_interval = null;
	public String sc_intervalvalue = null;
	public String sc_intervalcond = null;
	public String sc_term = null;
	public String sc_lastdate = null;
	public String sc_termcond = null;
	public String sc_secret = null;
	/**
	 * Lists of JSON objects; for share, group and item lists makePostData posts only the id of
	 * each element.
	 */
	public JSONArray sc_secret_to = null;
	public String sc_status = null;
	public String sc_place = null;
	public JSONArray app_sc_visitor = null;
	public String s_id = null;
	public String app_s_id = null;
	public String sc_body = null;
	public JSONArray app_sc_share_to = null;
	public JSONArray app_sc_group_to = null;
	public String saveJoinFlg = null;
	public JSONArray app_sc_item_to = null;
	public JSONArray app_sc_receptionist_to = null;
	public JSONArray app_sc_mailto = null;
	/**
	 * before_use "1" with before_timing as a count of minutes turns on the reminder booked by
	 * rebookInformBefore; before_timing is also a key into the sc_before keyword list.
	 */
	public String before_use = null;
	public String before_timing = null;
	public String app_sc_before = null;
	public String app_sc_informvisitor = null;
	public String app_sc_countdown = null;
	public String app_sc_countdownmotif = null;
	public JSONArray app_sc_attach = null;

	/**
	 * Schedule fields stay null until setDataInit, setDataFromLocal or setDataFromServer fill
	 * them.
	 */
	public ScheduleFormMdl(){

	}
	
	/**
	 * Reads in exactly the order writeToParcel writes, first the inherited fields, then the
	 * schedule strings, then the nine JSON values as text. Adding or moving a field on one side
	 * only misaligns every value read after it.
	 */
	private ScheduleFormMdl(Parcel p){
		
        formDetailStatus = p.readInt();
        editMode = p.readString();
        // isNew travels as an int, 1 for true.
        isNew = p.readInt() == 1? true : false;
        dispSid = p.readString();
        ukey = p.readString();
        title = p.readString();
        sdate = p.readLong();
        edate = p.readLong();
        day = p.readString();
        
		sct_id = p.readString();
		sc_title = p.readString();
		sc_day = p.readString();
		// The date longs are read unboxed, so after unparcelling they are never null even though
		// the fields are boxed.
		sc_sdate = p.readLong();
		sc_edate = p.readLong();
		sc_edate_edit = p.readLong();
		sc_sdate_tz = p.readString();
		sc_edate_tz = p.readString();
		sc_loop = p.readString();
		sc_interval = p.readString();
		sc_intervalvalue = p.readString();
		sc_intervalcond = p.readString();
		sc_term = p.readString();
		sc_lastdate = p.readString();
		sc_termcond = p.readString();
		sc_secret = p.readString();
		sc_status = p.readString();
		sc_place = p.readString();
		s_id = p.readString();
		app_s_id = p.readString();
		sc_body = p.readString();
		before_use = p.readString();
        before_timing = p.readString();
        app_sc_before = p.readString();
        app_sc_informvisitor = p.readString();
        app_sc_countdown = p.readString();
        app_sc_countdownmotif = p.readString();
        saveJoinFlg = p.readString();
        String getThingsvalue = "";
        // A JSONException from any parse ends the block, so the JSON fields after the failing one
        // keep their null values.
        try {
            getThingsvalue = p.readString();
            if (getThingsvalue != null) {
                if (getThingsvalue.equals("")) {
                    // writeToParcel sends "" for a null or empty icon, so both arrive here as an
                    // empty object; a null string leaves icon as it was.
                    icon = new JSONObject();
                } else {
                    icon = new JSONObject(getThingsvalue);
                }
            }
            
            getThingsvalue = p.readString();
            if (getThingsvalue != null) {
                if (getThingsvalue.equals("")) {
                    // Null on the wire keeps the field null; otherwise the array is parsed back
                    // from the JSON text writeToParcel produced.
                    sc_secret_to = new JSONArray();
                } else {
                    sc_secret_to = new JSONArray(getThingsvalue);
                }
            }
            
            getThingsvalue = p.readString();
            if (getThingsvalue != null) {
                if (getThingsvalue.equals("")) {
                    app_sc_visitor = new JSONArray();
                } else {
                    app_sc_visitor = new JSONArray(getThingsvalue);
                }
            }
            getThingsvalue = p.readString();
            if (getThingsvalue != null) {
                if (getThingsvalue.equals("")) {
                    app_sc_share_to = new JSONArray();
                } else {
                    app_sc_share_to = new JSONArray(getThingsvalue);
                }
            }
            getThingsvalue = p.readString();
            if (getThingsvalue != null) {
                if (getThingsvalue.equals("")) {
                    app_sc_group_to = new JSONArray();
                } else {
                    app_sc_group_to = new JSONArray(getThingsvalue);
                }
            }
            
            getThingsvalue = p.readString();
            if (getThingsvalue != null) {
                if (getThingsvalue.equals("")) {
                    app_sc_item_to = new JSONArray();
                } else {
                    app_sc_item_to = new JSONArray(getThingsvalue);
                }
            }
            
            getThingsvalue = p.readString();
            if (getThingsvalue != null) {
                if (getThingsvalue.equals("")) {
                    app_sc_receptionist_to = new JSONArray();
                } else {
                    app_sc_receptionist_to = new JSONArray(getThingsvalue);
                }
            }
            
            getThingsvalue = p.readString();
            if (getThingsvalue != null) {
                if (getThingsvalue.equals("")) {
                    app_sc_mailto = new JSONArray();
                } else {
                    app_sc_mailto = new JSONArray(getThingsvalue);
                }
            }
            
            getThingsvalue = p.readString();
            if (getThingsvalue != null) {
                if (getThingsvalue.equals("")) {
                    app_sc_attach = new JSONArray();
                } else {
                    app_sc_attach = new JSONArray(getThingsvalue);
                }
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
	
	/*
	 * 各種共通コマンドの定義
	 */
	@Override
	public void setCommand(){
		// Command strings for open, save and delete, stored in inherited fields.
		commandOpen = "openSchedule";
		commandSave = "saveSchedule";
		commandDelete = "deleteSchedule";
	}
	
	/*
	 * SCごとの追加処理
     * form共通処理 親setPrefSCを先に呼ぶこと
	 */
	@Override
	public void setPrefSC(SharedPreferences prefSC) {
	    // The parent runs first, as the comment above requires; the form configuration is then
	    // read from the same preferences. A missing entry gives "", which fails to parse, so
	    // formConf keeps its previous value and the exception is only logged.
	    super.setPrefSC(prefSC);
        try {
            formConf = new JSONObject(prefSC.getString(Constants.SCHEDULE_FORM_CONFIG, ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
	
	// 初期データのセット
	@Override
	public void setDataInit() {
		// Only datakey "0" receives defaults; any other key leaves the fields for the local or
		// server loaders to fill.
		if(getDatakey().equals("0")) {
			
			sct_id = "";
			slo_fk_background = "";
			sc_title = "";
			// The owner is the displayed user, which may differ from the logged-in one; the secret
			// default below depends on that.
			s_id = dispSid;
			sc_status = "0";
			sc_day = "0";
			sc_loop = "0";
			sc_interval = "";
			sc_intervalvalue = "";
			sc_intervalcond = "";
			sc_term = "";
			sc_lastdate = "";
			sc_termcond = "";
			
			// デフォルトのスケジュールタイムゾーンのパラメータを取得
			String defaultDiff = prefSC.getString("timezonediff", "32400");
			// Picks the sub_choice whose diff matches the stored default offset in seconds
			// (fallback 32400, nine hours). The loop has no break, so the last match wins; with no
			// match both time zone fields stay null and getSdateTzDiff later returns 0.
			try {
				JSONArray groupJA = ((JSONObject)formConf.get("sc_timezone")).getJSONArray("sub_choices");
				
				for (int i = 0; i < groupJA.length(); i++) {
					JSONObject timeZoneJO = groupJA.getJSONObject(i);
					if (String.valueOf(timeZoneJO.get("diff")).equals(defaultDiff)) {
						sc_sdate_tz = timeZoneJO.getString("id");
						sc_edate_tz = timeZoneJO.getString("id");
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			// カレンダー作成
			SCCalendar calendar = SCCalendar.getInstance(getScheduleTimeZone());
			calendar.trunk();
			
			// Start is hour 9 of the day trunk() leaves the calendar on; the end adds
			// scDefaultInterval minutes to it, e.g. 60 gives 10:00.
			calendar.set(Calendar.HOUR_OF_DAY, 9);
			sc_sdate = calendar.toLong();
			
			// Integer.valueOf throws NumberFormatException on non-numeric preference text, and
			// nothing here catches it.
			calendar.add(Calendar.MINUTE, Integer.valueOf(prefSC.getString("scDefaultInterval", "60")));
			sc_edate = calendar.toLong();
			// Both end values start equal; they only diverge for entries that need no time.
			sc_edate_edit = calendar.toLong();

			app_sc_share_to = new JSONArray();
			app_sc_group_to = new JSONArray();
			saveJoinFlg = "";
			app_sc_item_to = new JSONArray();
			sc_place = "";
			sc_body = "";
			
			// For another owner's entry sc_secret is "0". For the logged-in user's own entry,
			// privacy default 1 gives "0" and any other value gives "1".
			String loginSid = prefSC.getString("sid", "0");
			if (!s_id.equals(loginSid)) {
				sc_secret = "0";
			} else {
				int prefsc_secret_default = prefSC.getInt(Constants.SETTING_PRIVACY_DEFAULT, 0);
				if (prefsc_secret_default == 1) {
					sc_secret = "0";
				} else {
					sc_secret = "1";
				}
			}
			sc_secret_to = new JSONArray();
			
			// "-1" means no reminder by default; any other stored value becomes before_timing with
			// before_use "1".
			String initVal = prefSC.getString("informBefore_initVal", "-1");
			if (initVal.equals("-1")) {
				before_use = "0";
				before_timing = "";
			} else {
				before_use = "1";
				before_timing = initVal;
			}
		}
	}

	// ローカル参照データのセット
	@Override
	public void setDataFromLocal(SC_ScheduleData localData) {
		// Returns at once when title is already non-empty, so local data never overwrites a filled
		// form.
		if (!title.equals("")) {
			return;
		}
		// The lines below copy title, sdate and edate into the schedule fields, so they rely on
		// what the common loader leaves in them.
		setDataFromLocalCommon(localData);
		
		sc_title = title;
		sc_day = localData.day;
		sc_sdate = sdate;
		sc_edate = edate;
		sc_edate_edit = edate;
		sc_sdate_tz = localData.sdateTz;
		// Both time zone fields take the local record's sdateTz.
		sc_edate_tz = localData.sdateTz;
		s_id = localData.ownersid;
		sc_place = localData.place;
		sc_body = localData.body;
		
		JSONObject append = localData.append;
		if (append != null) {
			if (append.has("sc_status")) {
				try {
					this.sc_status = append.getString("sc_status");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (append.has("sct_id")) {
				try {
					this.sct_id = append.getString("sct_id");
					// Strips a leading category keyword from the title. E.g. keyword "Mtg" and
					// title "Mtg Lunch": the first three characters match, the lengths differ, and
					// substring(4) skips the separating space to give "Lunch". A title equal to
					// the keyword becomes empty.
					if (!sct_id.equals("") && !sct_id.equals("0")) {
						// タイトルの先頭にカテゴリ名が付いていれば除去
						String removeKwdText = fkidToKwdName("sct_id", sct_id);
						if (!removeKwdText.equals("")) {
							if (sc_title.length() >= removeKwdText.length()) {
								if (sc_title.substring(0, removeKwdText.length()).equals(removeKwdText)) {
									if (title.length() == removeKwdText.length()) {
										sc_title = "";
									} else {
										sc_title = title.substring(removeKwdText.length() + 1);
									}
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The background color is copied only when the append object carries sct_id_kwd.
			if (append.has("sct_id_kwd")) {
				slo_fk_background = localData.backColor;				
			}
			if (append.has("url")) {
				try {
					this.url = append.getString("url");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		// The raw record's secret, when present, sets sc_secret; a parse failure is logged and
		// leaves it as before.
		JSONObject rawData = null;
		try {
			rawData = new JSONObject(localData.rawData);
			if (rawData.has("secret")) {
				this.sc_secret = rawData.getString("secret"); 
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// The user's offset in seconds; Integer.parseInt throws on non-numeric text.
		String tzdiff = prefSC.getString("timezonediff", "32400");
		int tzdiff_int = Integer.parseInt(tzdiff);
		// 終日予定の場合
		if (!isNeedTime()) {
			try {
				TimeZone tz = getScheduleTimeZone();
				SCCalendar calendar = SCCalendar.getInstance(sc_edate, tz);
				
				calendar.add(Calendar.DAY_OF_MONTH, -1);
				this.sc_edate_edit = calendar.toLong();
				
				// When the user's offset equals the schedule's own offset and the datatype is
				// schedule, sc_edate and the inherited edate also step back a day, this time
				// through the one-argument getInstance.
				if (tzdiff_int == getSdateTzDiff() && getDatatype().equals("schedule")) {
					// 1日以上のデータの場合、終了日もデータを変更
					calendar = SCCalendar.getInstance(sc_edate);
					calendar.add(Calendar.DAY_OF_MONTH, -1);
					this.sc_edate = this.edate = calendar.toLong();
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}



	/**
	 * With isInit true every key present in scheduledata overwrites its field; with isInit false
	 * only fields still null are filled, so a lazy second load keeps values already set. Keys
	 * absent from the JSON leave their fields untouched either way.
	 */
	@Override
	public void setDataFromServer(JSONObject scheduledata, Boolean isInit) {
		// Set when either end value is loaded; it triggers the one-day end shift at the bottom.
		Boolean flgEndDateChange = false;
		try {
			// 遅延読み込み時にデータがセットされていなければセット
			if (isInit || sct_id == null) {
				if (scheduledata.has("sct_id")) this.sct_id = scheduledata.getString("sct_id");
			}
			if (isInit || sc_title == null) {
				if (scheduledata.has("sc_title")) {
					// The inherited title is rebuilt as category keyword, a space, then sc_title;
					// this reads sct_id, which is why sct_id is loaded first.
					this.sc_title = scheduledata.getString("sc_title");
					String titleKwd = "";
					if (!sct_id.equals("") && !sct_id.equals("0")) {
						titleKwd = fkidToKwdName("sct_id", sct_id);
					}
					
					if (!titleKwd.equals("")) {
						title = titleKwd + " " + sc_title;
					} else {
						title = sc_title;
					}
				}
			}
			if (isInit || sc_day == null) {
				if (scheduledata.has("sc_day")) this.sc_day = scheduledata.getString("sc_day");
			}
			if (isInit || sc_sdate == null) {
				// Dates arrive as strings and go through Long.valueOf; a non-numeric value throws
				// NumberFormatException, which the JSONException catch below does not handle.
				if (scheduledata.has("sc_sdate")) this.sc_sdate = Long.valueOf(scheduledata.getString("sc_sdate"));
			}
			if (isInit || sc_edate == null) {
				if (scheduledata.has("sc_edate")) {
					this.sc_edate = Long.valueOf(scheduledata.getString("sc_edate"));
					// sc_edate_edit starts as the raw end; a separate sc_edate_edit key just below
					// can replace it, and the bottom block may then step it back a day.
					this.sc_edate_edit = Long.valueOf(scheduledata.getString("sc_edate"));
					flgEndDateChange = true;
				}
			}
			if (isInit || sc_edate_edit == null) {
				if (scheduledata.has("sc_edate_edit")) {
					this.sc_edate_edit = Long.valueOf(scheduledata.getString("sc_edate_edit"));
					flgEndDateChange = true;
				}
			}
			if (isInit || sc_sdate_tz == null) {
				if (scheduledata.has("sc_sdate_tz")) this.sc_sdate_tz = scheduledata.getString("sc_sdate_tz");
			}
			if (isInit || sc_edate_tz == null) {
				if (scheduledata.has("sc_edate_tz")) this.sc_edate_tz = scheduledata.getString("sc_edate_tz");
			}
			if (isInit || sc_loop == null) {
				if (scheduledata.has("sc_loop")) this.sc_loop = scheduledata.getString("sc_loop");
			}
			if (isInit || sc_interval == null) {
				if (scheduledata.has("sc_interval")) this.sc_interval = scheduledata.getString("sc_interval");
			}
			if (isInit || sc_intervalvalue == null) {
				if (scheduledata.has("sc_intervalvalue")) this.sc_intervalvalue = scheduledata.getString("sc_intervalvalue");
			}
			if (isInit || sc_intervalcond == null) {
				if (scheduledata.has("sc_intervalcond")) this.sc_intervalcond = scheduledata.getString("sc_intervalcond");
			}
			if (isInit || sc_term == null) {
				if (scheduledata.has("sc_term")) this.sc_term = scheduledata.getString("sc_term");
			}
			if (isInit || sc_lastdate == null) {
				if (scheduledata.has("sc_lastdate")) this.sc_lastdate = scheduledata.getString("sc_lastdate");
			}
			if (isInit || sc_termcond == null) {
				if (scheduledata.has("sc_termcond")) this.sc_termcond = scheduledata.getString("sc_termcond");
			}
			// Runs after the loop fields are read, so for a non-repeating entry any interval and
			// term values just loaded are cleared and sc_loop becomes "0".
			if (sc_loop == null || !sc_loop.equals("1")) {
			    clearLoop();
			}
			if (isInit || sc_secret == null) {
			    if (scheduledata.has("sc_secret")) this.sc_secret = scheduledata.getString("sc_secret");
            }
			if (isInit || sc_secret_to == null) {
                // Arrays are cast from get; a value of another JSON type throws ClassCastException
                // rather than JSONException.
                if (scheduledata.has("sc_secret_to")) this.sc_secret_to = (JSONArray)scheduledata.get("sc_secret_to");
            }
			if (isInit || sc_status == null) {
				if (scheduledata.has("sc_status")) this.sc_status = scheduledata.getString("sc_status");
			}
			if (isInit || sc_place == null) {
				if (scheduledata.has("sc_place")) this.sc_place = scheduledata.getString("sc_place");
			}
			if (isInit || app_sc_visitor == null) {
			    if (scheduledata.has("app_sc_visitor")) this.app_sc_visitor = (JSONArray)scheduledata.get("app_sc_visitor");
			}
			if (isInit || s_id == null) {
				if (scheduledata.has("s_id")) this.s_id = scheduledata.getString("s_id");
			}
			if (isInit || app_s_id == null) {
			    if (scheduledata.has("app_s_id")) this.app_s_id = scheduledata.getString("app_s_id");
			}
			if (isInit || sc_body == null) {
				if (scheduledata.has("sc_body")) this.sc_body = scheduledata.getString("sc_body");
			}
			if (isInit || app_sc_share_to == null) {
			    if (scheduledata.has("app_sc_share_to")) this.app_sc_share_to = (JSONArray)scheduledata.get("app_sc_share_to");
			}
			if (isInit || app_sc_group_to == null) {
			    if (scheduledata.has("app_sc_group_to")) this.app_sc_group_to = (JSONArray)scheduledata.get("app_sc_group_to");
			}
			if (isInit || saveJoinFlg == null) {
			    if (scheduledata.has("saveJoinFlg")) this.saveJoinFlg = scheduledata.getString("saveJoinFlg");
            }
			if (isInit || app_sc_item_to == null) {
			    if (scheduledata.has("app_sc_item_to")) this.app_sc_item_to = (JSONArray)scheduledata.get("app_sc_item_to");
            }
			if (isInit || app_sc_receptionist_to == null) {
			    if (scheduledata.has("app_sc_receptionist_to")) this.app_sc_receptionist_to = (JSONArray)scheduledata.get("app_sc_receptionist_to");
            }
			if (isInit || app_sc_mailto == null) {
			    if (scheduledata.has("app_sc_mailto")) this.app_sc_mailto = (JSONArray)scheduledata.get("app_sc_mailto");
            }
			if (isInit || before_use == null) {
			    if (scheduledata.has("before_use")) this.before_use = scheduledata.getString("before_use");
            }
			if (isInit || before_timing == null) {
			    if (scheduledata.has("before_timing")) this.before_timing = scheduledata.getString("before_timing");
            }
			if (isInit || app_sc_before == null) {
                if (scheduledata.has("app_sc_before")) this.app_sc_before = scheduledata.getString("app_sc_before");
            }
			if (isInit || app_sc_informvisitor == null) {
                if (scheduledata.has("app_sc_informvisitor")) this.app_sc_informvisitor = scheduledata.getString("app_sc_informvisitor");
            }
			if (isInit || app_sc_countdown == null) {
                if (scheduledata.has("app_sc_countdown")) this.app_sc_countdown = scheduledata.getString("app_sc_countdown");
            }
			if (isInit || app_sc_countdownmotif == null) {
                if (scheduledata.has("app_sc_countdownmotif")) this.app_sc_countdownmotif = scheduledata.getString("app_sc_countdownmotif");
            }
			if (isInit || app_sc_attach == null) {
                if (scheduledata.has("app_sc_attach")) this.app_sc_attach = (JSONArray)scheduledata.get("app_sc_attach");
            }
			// 未保存データの共通項目
			if (isUnsaved && scheduledata.has("title")) {
				this.editMode = scheduledata.has("editMode") ? scheduledata.getString("editMode") : Constants.Form.EDIT_MODE_NORMAL;
				this.title = scheduledata.has("title") ? scheduledata.getString("title") : "";
				this.sdate = scheduledata.has("sdate") ? scheduledata.getLong("sdate") : 0;
				this.edate = scheduledata.has("edate") ? scheduledata.getLong("edate") : 0;
				this.day = scheduledata.has("day") ? scheduledata.getString("day") : "";
				this.icon = scheduledata.has("icon") ? (JSONObject)scheduledata.get("icon") : new JSONObject();
			}
		} catch (JSONException e) {
			// Any JSONException stops the remaining assignments, leaving later fields as they
			// were.
			e.printStackTrace();
		}
		
		// Drafts skip the shift because makeUnsavedFormData saves sc_edate_edit as edited, already
		// one day back.
		if (flgEndDateChange && !isUnsaved) {
			String tzdiff = prefSC.getString("timezonediff", "32400");
			int tzdiff_int = Integer.parseInt(tzdiff);
			// 終日予定の場合
			if (!isNeedTime()) {
				try {
					TimeZone tz = getScheduleTimeZone();
					SCCalendar calendar = SCCalendar.getInstance(sc_edate, tz);
					
					calendar.add(Calendar.DAY_OF_MONTH, -1);
					this.sc_edate_edit = calendar.toLong();
					
					// Here no datatype check is made before sc_edate and edate step back.
					if (tzdiff_int == getSdateTzDiff()) {
						// 1日以上のデータの場合、終了日もデータを変更
						calendar = SCCalendar.getInstance(sc_edate);
						calendar.add(Calendar.DAY_OF_MONTH, -1);
						this.sc_edate = this.edate = calendar.toLong();
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Collects one message per failed rule, each prefixed by the field's sub_title from formConf;
	 * an empty list means the form passed.
	 */
	@Override
	public List<String> valid(){
		List<String> errorMsgList = new ArrayList<>();
		
		try {
			JSONObject conf = (JSONObject)formConf.get("sc_title");
			// The title may be blank only when a category is chosen.
			if (UtilString.trimWhitespace(sc_title).equals("") && sct_id.equals("")) {
				errorMsgList.add(conf.get("sub_title") + "："+
	    				resources.getString(R.string.error_no_ipnut));
			}
			conf = (JSONObject)formConf.get("sc_sdate");
			// For entries that need no time only days are compared, after trunk() in the schedule
			// zone; start and end on the same day pass. If parsing fails the flag stays true and
			// the date error is reported.
			if (sc_day.equals("1") || sc_status.equals("2")) {
				Boolean isStartBeforeEnd = true;
				try {
					TimeZone tz = getScheduleTimeZone();
					SCCalendar sdate = SCCalendar.getInstance(sc_sdate, tz);
					sdate.trunk();
					SCCalendar edate = SCCalendar.getInstance(sc_edate_edit, tz);
					edate.trunk();
					if (sdate.toLong() <= edate.toLong()) {
						isStartBeforeEnd = false;
					}
				} catch (ParseException pe) {
					pe.printStackTrace();
					
					// とりあえず後続処理の支障は出ないので無視する
				}
			    if( isStartBeforeEnd ){
			        errorMsgList.add(conf.get("sub_title") + "："+
			                 resources.getString(R.string.error_rev_date));
			    }
			} else {
			    // Timed entries compare the raw values, so an end equal to the start passes.
			    if( sc_sdate > sc_edate_edit ){
			        errorMsgList.add(conf.get("sub_title") + "："+
			                 resources.getString(R.string.error_rev_date));
			    }
			}
			// Repeating entries with sc_term "1" need sc_lastdate strictly greater than sc_sdate;
			// editing a single occurrence skips this rule.
			conf = (JSONObject)formConf.get("sc_loop");
			// 単一変更時は繰り返し終了日をチェックしない
			if (!editMode.equals(Constants.Form.EDIT_MODE_LOOP_ONE) && 
					sc_loop != null && sc_loop.equals("1") && 
					sc_term != null && sc_term.equals("1")) {
			    if (sc_sdate >= Long.valueOf(sc_lastdate)) {
                    errorMsgList.add(conf.get("sub_title") + "：" +
                            resources.getString(R.string.error_rev_date));
                }
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return errorMsgList;
	}
	
	// serverにpostするデータの作成
	@Override
	public JSONObject makePostData(){
		// Builds the save request; each key is added only when its field is set, so a partly
		// loaded form posts only what it holds.
		JSONObject data = new JSONObject();
		try {
			if (sct_id != null) data.put("sct_id", sct_id);
			if(sc_title != null) data.put("sc_title", sc_title);
			if(sc_day != null) data.put("sc_day", sc_day);
			if(sc_sdate_tz != null) data.put("sc_sdate_tz", sc_sdate_tz);
			if(sc_edate_tz != null) data.put("sc_edate_tz", sc_edate_tz);
			// For entries that need no time both ends pass through cutoffDateToScheduleTzStart and
			// the end then gains one day, undoing the shift made on load: a form end on the 10th
			// is posted as the 11th. If the add fails to parse, the cut-off end is posted as it
			// is.
			if(sc_sdate != null && sc_edate_edit != null) {
				Long sdate = sc_sdate;
				Long edate = sc_edate_edit;
				if (!isNeedTime()) {
                    sdate = cutoffDateToScheduleTzStart(sc_sdate);
                    edate = cutoffDateToScheduleTzStart(sc_edate_edit);
                    
                    try {
                        SCCalendar calendar = SCCalendar.getInstance(edate, getScheduleTimeZone());
                        calendar.add(Calendar.DAY_OF_MONTH, 1);
                        edate = calendar.toLong();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
				}
				data.put("sc_sdate", String.valueOf(sdate));
			    data.put("sc_edate", String.valueOf(edate));
			}
			// The loop fields always go together with sc_loop. After clearLoop they are null, and
			// JSONObject.put with a null value removes the key instead of storing it.
			if(sc_loop != null) {
			    data.put("sc_loop", sc_loop);
	            data.put("sc_interval", sc_interval);
	            data.put("sc_intervalvalue", sc_intervalvalue);
	            data.put("sc_intervalcond", sc_intervalcond);
	            data.put("sc_term", sc_term);
	            data.put("sc_lastdate", sc_lastdate);
	            data.put("sc_termcond", sc_termcond);
			}
			// An empty owner id is left out.
			if(s_id != null && !s_id.equals("")) data.put("s_id", s_id);
			if(sc_secret != null) data.put("sc_secret", sc_secret);
			if(sc_status != null) data.put("sc_status", sc_status);
			if(sc_place != null) data.put("sc_place", sc_place);
			
			if(sc_body != null) data.put("sc_body", sc_body);
			
			// 共有、所属グループ、項目
			if (app_sc_share_to != null) {
				JSONArray ids = new JSONArray();
				for (int i = 0; i < app_sc_share_to.length(); i++) {
					ids.put(app_sc_share_to.getJSONObject(i).getString("id"));
				}
				data.put("sc_share_to", ids);
			}
			if (app_sc_group_to != null) {
				JSONArray ids = new JSONArray();
				for (int i = 0; i < app_sc_group_to.length(); i++) {
					ids.put(app_sc_group_to.getJSONObject(i).getString("id"));
				}
				data.put("sc_group_to", ids);
			}
			if (saveJoinFlg != null && !saveJoinFlg.equals("")) {
			    data.put("saveJoinFlg", saveJoinFlg);
			}
			if (app_sc_item_to != null) {
				JSONArray ids = new JSONArray();
				for (int i = 0; i < app_sc_item_to.length(); i++) {
					ids.put(app_sc_item_to.getJSONObject(i).getString("id"));
				}
				data.put("sc_item_to", ids);
			}
			
			// 事前通知用の拡張パラメータ
            if (before_use != null && before_timing != null) {
            	// The reminder values are posted only as a pair.
            	data.put("before_use", before_use);
                data.put("before_timing", before_timing);
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}
	
	// LocalDBに保存するデータ作成
	@Override
	public JSONObject makeLocalScheduleData(){
		// newUkey is split on "::" into datatype, datakey and, for a repeating entry, a third
		// part; at least two parts are needed for the indexing below.
		String[] newUkeyArray = newUkey.split("::");
		
		Long sdateForDBStr;
		Long edateForDBStr;
		String sctidColor;
		String sctidName;
		
		String allday;
	
		// Builds the record the local store keeps for this entry, with dates in the same shape
		// that makePostData sends.
		TimeZone timeZone = getScheduleTimeZone();
		sctidName = fkidToKwdName("sct_id", sct_id);
        sctidColor = getSctidColor(sct_id, false);
		
		try {
        	SCCalendar sdateForDBCal = SCCalendar.getInstance(sc_sdate, timeZone);
        	SCCalendar edateForDBCal = SCCalendar.getInstance(sc_edate_edit, timeZone);
        	edateForDBCal.add(Calendar.SECOND, -1);

        	// app_alldayDisp is "0" only for timed entries whose start and end, minus one second,
        	// fall on the same day per isSameDay. E.g. 09:00 to 10:00 gives "0" and 23:00 to 01:00
        	// the next day gives "1"; an end exactly at midnight counts as the previous day.
        	// Entries that need no time always give "1".
        	if (isNeedTime() && (sdateForDBCal == edateForDBCal || sdateForDBCal.isSameDay(edateForDBCal))) {
        		allday = "0";
        	} else {
        		allday = "1";
        	}
        } catch (ParseException e) {
			// A parse failure falls back to "0".
			allday = "0";
            e.printStackTrace();
        }
		
		Long tmp_sdate = sc_sdate;
        Long tmp_edate = sc_edate_edit;
        // Same end handling as makePostData, so the stored sdate and edate match what gets posted.
        if (!isNeedTime()) {
            tmp_sdate = cutoffDateToScheduleTzStart(sc_sdate);
            tmp_edate = cutoffDateToScheduleTzStart(sc_edate_edit);
            
            try {
                SCCalendar calendar = SCCalendar.getInstance(tmp_edate, getScheduleTimeZone());
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                tmp_edate = calendar.toLong();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
		
		sdateForDBStr = tmp_sdate;
		edateForDBStr = tmp_edate;
		// The local variants add the user's offset preference, in seconds, to the calendar's
		// milliseconds: 32400 adds 32,400,000 ms. If parsing fails they keep the unshifted values.
		try {
			int tzdiff = Integer.parseInt(prefSC.getString("timezonediff", "32400"));
			SCCalendar sdate = SCCalendar.getInstance(tmp_sdate);
			sdate.setTimeInMillis(sdate.getTimeInMillis() + tzdiff * 1000L);
			sdateForDBStr = sdate.toLong();
			
			SCCalendar edate = SCCalendar.getInstance(tmp_edate);
			edate.setTimeInMillis(edate.getTimeInMillis() + tzdiff * 1000L);
			edateForDBStr = UtilCalendar.getLongFromCalendar(edate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		JSONObject jo = new JSONObject();
		try {
			jo.put("ukey", newUkey);
			jo.put("datatype", newUkeyArray[0]);
			jo.put("datakey", newUkeyArray[1]);
			jo.put("sdate", String.valueOf(tmp_sdate));
			jo.put("edate", String.valueOf(tmp_edate));
			jo.put("sdate_tz", sc_sdate_tz);
			jo.put("sdateLocal", sdateForDBStr);
			jo.put("edateLocal", edateForDBStr);
			jo.put("ownersid", s_id);
			jo.put("openurl", "1");
			jo.put("editable", "1");
			// title puts the category keyword and a space in front; titleshort falls back to the
			// keyword when sc_title is empty.
			jo.put("title", sctidName.equals("") ? sc_title : sctidName + " " + sc_title);
			jo.put("titleshort", sc_title.equals("") ? sctidName : sc_title);
			jo.put("body", sc_body);
			jo.put("place", sc_place);
            // Matches the no-time test in isNeedTime.
            jo.put("day", (sc_day.equals("1") || sc_status.equals("2")) ? "1" : "0");
			jo.put("loop", sc_loop == null ? "0" : sc_loop);
			// A null or empty secret is stored as "1".
			jo.put("secret", sc_secret == null || sc_secret.equals("")? "1" : sc_secret);
			jo.put("privacy", "0");
			
			JSONObject scheduleJSO = new JSONObject();
			scheduleJSO.put("sc_status", sc_status);
			scheduleJSO.put("sct_id", sct_id);
			
			// 共有フラグ出し分け
			String attachflg = "0";
			// sc_share and sc_group are "1" for a non-empty list and "0" for a null or empty one.
			if (app_sc_share_to != null && app_sc_share_to.length() > 0) {
				attachflg = "1";
			}
			scheduleJSO.put("sc_share", attachflg);
			
			//所属グループフラグ出し分け
            String groupflg = "0";
            if (app_sc_group_to != null && app_sc_group_to.length() > 0) {
                groupflg = "1";
            }
            scheduleJSO.put("sc_group", groupflg);
            
			scheduleJSO.put("saveJoinFlg", saveJoinFlg);

			jo.put("append", scheduleJSO);			
			jo.put("backcolor", sctidColor);
			
			jo.put("app_alldayDisp", allday); // カレンダー終日予定表示判定用
			
			// アイコン表示用情報
			if (formConf != null && formConf.has("sc_group")) {
				JSONObject sc_group = (JSONObject)formConf.get("sc_group");
				if ((sc_group.get("isUsingScGroup").equals("1") && scheduleJSO.get("sc_group").equals("1")) || 
						(sc_group.get("isUsingScGroup").equals("1") && 
							this.icon != null && (this.icon.has("sharegroup") || this.icon.has("sharegroup_w")))) {
				        JSONObject iconJO = new JSONObject(); 

				        if (UtilApp.getBorderFontColor(sctidColor).get("font").equals("#FFFFFF")) {
				            iconJO.put("sharegroup_w", 1);
				        } else {
				            iconJO.put("sharegroup", 1);
				        }
				        
					jo.put("app_icon", iconJO);
				} else {
				    jo.put("app_icon", new JSONArray());
				}
			}

			jo.put("app_sid", dispSid);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo; 
	}
    
    @Override
    public JSONObject makeUnsavedFormData() {
        // Writes each inherited and schedule field under its own name so setDataFromServer can
        // restore a draft; because title is included, the restore also brings back editMode and
        // the other inherited fields. Null fields are dropped by put, and setDataFromServer then
        // leaves those fields untouched.
        JSONObject formData = new JSONObject();
        
        try {
            formData.put("editMode", editMode);
            formData.put("title", title);
            formData.put("sdate", sdate);
            formData.put("edate", edate);
            formData.put("day", day);
            formData.put("icon", icon);
            
            formData.put("sct_id", sct_id);
            formData.put("sc_title", sc_title);
            formData.put("sc_day", sc_day);
            formData.put("sc_sdate", sc_sdate);
            formData.put("sc_edate", sc_edate);
            formData.put("sc_edate_edit", sc_edate_edit);
            formData.put("sc_sdate_tz", sc_sdate_tz);
            formData.put("sc_edate_tz", sc_edate_tz);
            formData.put("sc_loop", sc_loop);
            formData.put("sc_interval", sc_interval);
            formData.put("sc_intervalvalue", sc_intervalvalue);
            formData.put("sc_intervalcond", sc_intervalcond);
            formData.put("sc_term", sc_term);
            formData.put("sc_lastdate", sc_lastdate);
            formData.put("sc_termcond", sc_termcond);
            formData.put("sc_secret", sc_secret);
            formData.put("sc_secret_to", sc_secret_to);
            formData.put("sc_status", sc_status);
            formData.put("sc_place", sc_place);
            formData.put("app_sc_visitor", app_sc_visitor);
            formData.put("s_id", s_id);
            formData.put("app_s_id", app_s_id);
            formData.put("sc_body", sc_body);
            formData.put("app_sc_share_to", app_sc_share_to);
            formData.put("app_sc_group_to", app_sc_group_to);
            formData.put("saveJoinFlg", saveJoinFlg);
            formData.put("app_sc_item_to", app_sc_item_to);
            formData.put("app_sc_receptionist_to", app_sc_receptionist_to);
            formData.put("app_sc_mailto", app_sc_mailto);
            formData.put("before_use", before_use);
            formData.put("before_timing", before_timing);
            formData.put("app_sc_before", app_sc_before);
            formData.put("app_sc_informvisitor", app_sc_informvisitor);
            formData.put("app_sc_countdown", app_sc_countdown);
            formData.put("app_sc_countdownmotif", app_sc_countdownmotif);
            formData.put("app_sc_attach", app_sc_attach);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return formData;
    }
	
	// 新規作成時は保存用のukeyを新しいIDで再作成
	@Override
	public String makeNewUkey(){
		// A new, not-yet-drafted entry takes a fresh negative id from preference newIdSchedule,
		// decremented and saved at once: stored 0 gives -1, the next call gives -2. The id
		// replaces the datakey both in the ukey string and in the array used below.
		String newUkey = ukey;
		String[] newUkeyArray = newUkey.split("::");

		if(isNew && !isUnsaved) {
			Long newId = prefSC.getLong("newIdSchedule", 0);
			newId = newId - 1;
			prefSC.edit().putLong("newIdSchedule", newId).apply();
			
			newUkeyArray[1] = String.valueOf(newId);
			newUkey = newUkeyArray[0] + "::" + newId;
		}
		// 繰り返し新規時はukeyにsc_sdateを含める
		if(isNew && sc_loop != null && sc_loop.equals("1")) {
			try {
				if (newUkeyArray.length >= 3) {
					newUkey = newUkeyArray[0] + "::" + newUkeyArray[1] + "::" + newUkeyArray[2];
				} else {
					TimeZone timeZone = getScheduleTimeZone();
					SCCalendar sdateCal = SCCalendar.getInstance(sc_sdate, timeZone);
					
					if (!isNeedTime()) {
						sdateCal.trunk();
					}
					newUkey = newUkeyArray[0] + "::" + newUkeyArray[1] + "::" + sdateCal.toLong();
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
		}
		return newUkey;
	}
	
	// 繰り返しの場合の処理
	// 全件変更時はukeyから日付部分を除く
	@Override
	public String makePostUkey(){
		// Editing all occurrences posts only the first two parts, dropping the occurrence part:
		// "a::b::c" becomes "a::b". The ukey needs at least two parts.
		String ukey = super.makePostUkey();
		if (editMode.equals(Constants.Form.EDIT_MODE_LOOP_ALL)) {
			String[] ukeys = ukey.split("::");
			return ukeys[0] + "::" + ukeys[1];
		} else {
			return ukey;
		}
	}
	
	// 繰り返しの場合の処理
	// 単一変更時はukeyの2番目の要素をscPidとして返す
	@Override
	public String makePostScPid(){
		// Only single-occurrence edits return the second ukey part; every other mode returns "".
		String scPid = "";
		
		String[] ukeys = ukey.split("::");
		if (editMode.equals(Constants.Form.EDIT_MODE_LOOP_ONE)) {
			scPid = ukeys[1];
		}

		return scPid;
	}
	
    @Override
    protected String makeSavedUkey(String newDataKey, String resDataKey) {
        // Rebuilds the ukey after saving from the datatype and the new datakey; repeating entries
        // append resDataKey as the third part, the three-part shape isloopData looks for.
        String newUkey = getDatatype() + "::" + newDataKey;
        
        if (sc_loop != null && sc_loop.equals("1")) {
            newUkey += ("::" + resDataKey);
        }
        
        return newUkey; 
    }
	
	@Override
	protected void rebookInformBefore(String ukey, Boolean isDelete) {
	    // Always cancels the current reminder for ukey through cancelOne. A callback is built only
	    // when not deleting, the reminder is on, and the logged-in user owns the entry or is in
	    // the share list; it is handed to cancelOne and books the new reminder when its onComplete
	    // runs.
	    String loginSid = prefSC.getString("sid", "0");
        
        ScNotification scNotification = new ScNotification();
        scNotification.setAppContext(context);
        
        ScNotificationCallback scNotificationCallback = null;
        if (!isDelete && before_use != null && before_use.equals("1") && (s_id.equals(loginSid) || isIncludeLoginUserInShare())) {
            scNotificationCallback = new ScNotificationCallback() {
                
                @Override
                public void onComplete() {
                    try {
                        String titleKwd = fkidToKwdName("sct_id", sct_id);
                        String title__ = "";
                        
                        if (titleKwd.equals("")) {
                            title__ = sc_title;
                        } else {
                            title__ = titleKwd + " " + sc_title;
                        }
                        
                        // The message shows the start, while the alarm is the start minus
                        // before_timing minutes in a GMT calendar: timing 15 moves it 15 minutes
                        // earlier. A non-numeric before_timing throws NumberFormatException, which
                        // is not caught.
                        SCCalendar sdate_calendar = SCCalendar.getInstance(sc_sdate);

                        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                        UtilCalendar.setCalendarFromLong(calendar, sc_sdate);
                        
                        int minutes = Integer.parseInt(before_timing);
                        calendar.add(Calendar.MINUTE, minutes * -1);
                        
                        // before_timing also picks the keyword label used in the reminder text.
                        String kwd_scBefore = fkidToKwdName("sc_before", before_timing);
                        String bodyMessage = scNotification.makeInformBeforeMessage(sdate_calendar, title__, kwd_scBefore);
                        
                        scNotification.bookInformBefore(loginSid, ukey, calendar, bodyMessage);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        scNotification.cancelOne(scNotificationCallback, loginSid, ukey);
	}
	
	/**
	 * Looks up a category's color name in the sct_id sub_colors of formConf, stopping at the first
	 * match. No id or no match keeps DEFAULT_BG_COLOR; outside the isUcsview case an empty or
	 * #FFFFFF color is also replaced by the default.
	 */
	public String getSctidColor(String sct_id, Boolean isUcsview) {
	    String colorStr = Constants.DEFAULT_BG_COLOR;

	    if(sct_id != null && !sct_id.equals("")) {
            try {
                JSONObject conf = (JSONObject)formConf.get("sct_id");
                JSONArray confColors = (JSONArray) conf.get("sub_colors");

                for(int i = 0; i < confColors.length(); i++) {
                    JSONObject conColor = confColors.getJSONObject(i);

                    if(conColor.getString("id").equals(sct_id)) {
                        colorStr = conColor.getString("name");
                        break;
                    }
                }

                if (!isUcsview && (colorStr.equals("") || colorStr.equals("#FFFFFF"))) {
                    colorStr = Constants.DEFAULT_BG_COLOR;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
	    return colorStr;
	}
	

	
	// 終日予定または時間未定の場合は時刻不要と判断
	public Boolean isNeedTime() {
		// A null sc_day or sc_status counts as needing a time.
		Boolean isNeedTimeFlg = true;
		if (sc_day != null && sc_status != null && (sc_day.equals("1") || sc_status.equals("2"))) {
			isNeedTimeFlg = false;
		}
		return isNeedTimeFlg;
	}
	
	// 繰り返しデータ判別用
	public Boolean isloopData(){
		Boolean isloop = false;
		// Exactly three "::" parts marks an occurrence of a repeating entry.
		String[] ukeyArray = ukey.split("::");
		if (ukeyArray.length == 3) {
			isloop = true;
		}
		return isloop;
	}
	
	// 共有先に自分が入っているか
	public Boolean isIncludeLoginUserInShare() {
	    // Compares each share element's id with the logged-in sid and stops at the first match; an
	    // element without id is logged and skipped.
	    Boolean isIncludeLoginUser = false;

	    if (app_sc_share_to != null && app_sc_share_to.length() > 0) {
	        String loginSid = prefSC.getString("sid", "0");

	        for (int index = 0; index < app_sc_share_to.length(); index++) {
	            try {
	                JSONObject share_to = app_sc_share_to.getJSONObject(index);
	                if (share_to.getString("id").equals(loginSid)) {
	                    isIncludeLoginUser = true;
	                    break;
	                }
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
	        }
	    }

	    return isIncludeLoginUser;
	}
	
	// sc_sdate_tzからtimezonediffを取得
	public int getSdateTzDiff() {
		// Returns 0 when sc_sdate_tz matches no choice or formConf lacks the list;
		// getScheduleTimeZone then asks for the zone of offset 0.
		int result = 0;
		try {
			JSONArray timezoneList = (JSONArray)((JSONObject)formConf.get("sc_timezone")).get("sub_choices");
			for (int i = 0; i < timezoneList.length(); i++) {
				JSONObject option = timezoneList.getJSONObject(i);
				String spec = option.getString("id");
				if (spec.equals(sc_sdate_tz)) {
					result = Integer.parseInt(option.getString("diff"));
					break;
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Converts the value in the schedule zone and applies trunk(); returns null when parsing
	 * fails.
	 */
	private Long cutoffDateToScheduleTzStart(Long date) {
	
	    Long resultDate = null;
	    
	    try {
	        TimeZone timeZone = getScheduleTimeZone();
	
	        SCCalendar calendar = SCCalendar.getInstance(date, timeZone);
	        
	        calendar.trunk();
	
	        resultDate = calendar.toLong();
	    } catch (ParseException e) {
	        e.printStackTrace();
	    }
	
	    return resultDate;
	}
	
	/**
	 * Maps the schedule offset to a zone id through the app's calendar setting;
	 * TimeZone.getTimeZone gives GMT for an id it does not recognise.
	 */
	public TimeZone getScheduleTimeZone() {
		int offset = getSdateTzDiff();
		ScheduleApplication scheduleApplication = ScheduleApplication.getScheduleApplication();
		return TimeZone.getTimeZone(scheduleApplication.getCalendarSetting().getTimeZoneId(offset));
	}
	
	public void clearLoop() {
		// sc_loop becomes "0" rather than null so makePostData still posts the loop block; the
		// other fields become null, and put drops their keys.
		this.sc_loop = "0";
		this.sc_interval = null;
		this.sc_intervalvalue = null;
		this.sc_intervalcond = null;
		this.sc_term = null;
		this.sc_lastdate = null;
		this.sc_termcond = null;
	}
	
    /**
     * Required by Parcelable; createFromParcel rebuilds through the private Parcel constructor.
     */
    public static final Parcelable.Creator<ScheduleFormMdl> CREATOR = new Parcelable.Creator<ScheduleFormMdl>() {
        @Override
        public ScheduleFormMdl createFromParcel(Parcel in) {
            return new ScheduleFormMdl(in);
        }

        @Override
        public ScheduleFormMdl[] newArray(int size) {
            return new ScheduleFormMdl[size];
        }
    };
  
	@Override
    public int describeContents() {
        return 0;
    }

    /* (非 Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    	
        // The order here must match the Parcel constructor field for field.
        parcel.writeInt(formDetailStatus);
        parcel.writeString(editMode);
        parcel.writeInt(isNew ? 1 : 0);
        parcel.writeString(dispSid);
        parcel.writeString(ukey);
        parcel.writeString(title);
        // writeLong unboxes its argument, so the date fields must be set before this object is
        // parcelled.
        parcel.writeLong(sdate);
        parcel.writeLong(edate);
        parcel.writeString(day);
        parcel.writeString(sct_id);
        parcel.writeString(sc_title);
        parcel.writeString(sc_day);
        parcel.writeLong(sc_sdate);
        parcel.writeLong(sc_edate);
        parcel.writeLong(sc_edate_edit);
        parcel.writeString(sc_sdate_tz);
        parcel.writeString(sc_edate_tz);
        parcel.writeString(sc_loop);
        parcel.writeString(sc_interval);
        parcel.writeString(sc_intervalvalue);
        parcel.writeString(sc_intervalcond);
        parcel.writeString(sc_term);
        parcel.writeString(sc_lastdate);
        parcel.writeString(sc_termcond);
        parcel.writeString(sc_secret);
        parcel.writeString(sc_status);
        parcel.writeString(sc_place);
        parcel.writeString(s_id);
        parcel.writeString(app_s_id);
        parcel.writeString(sc_body);
        parcel.writeString(before_use);
        parcel.writeString(before_timing);
        parcel.writeString(app_sc_before);
        parcel.writeString(app_sc_informvisitor);
        parcel.writeString(app_sc_countdown);
        parcel.writeString(app_sc_countdownmotif);
        parcel.writeString(saveJoinFlg);
        // A null or empty icon goes as "", which the reader turns into an empty object.
        if (icon != null && icon.length() > 0) {
            parcel.writeString(String.valueOf(icon));
        } else {
            parcel.writeString("");
        }
        
        // A null array is written as null so the reader leaves it null; any other array goes as
        // its JSON text.
        if (sc_secret_to == null) {
            parcel.writeString(null);
        } else {
            parcel.writeString(String.valueOf(sc_secret_to));
        }
        
        if (app_sc_visitor == null) {
            parcel.writeString(null);
        } else {
            parcel.writeString(String.valueOf(app_sc_visitor));
        }
        
        if (app_sc_share_to == null) {
            parcel.writeString(null);
        } else {
            parcel.writeString(String.valueOf(app_sc_share_to));
        }
        
        if (app_sc_group_to == null) {
            parcel.writeString(null);
        } else {
            parcel.writeString(String.valueOf(app_sc_group_to));
        }
        
        if (app_sc_item_to == null) {
            parcel.writeString(null);
        } else {
            parcel.writeString(String.valueOf(app_sc_item_to));
        }
        
        if (app_sc_receptionist_to == null) {
            parcel.writeString(null);
        } else {
            parcel.writeString(String.valueOf(app_sc_receptionist_to));
        }
        
        if (app_sc_mailto == null) {
            parcel.writeString(null);
        } else {
            parcel.writeString(String.valueOf(app_sc_mailto));
        }
        
        if (app_sc_attach == null) {
            parcel.writeString(null);
        } else {
            parcel.writeString(String.valueOf(app_sc_attach));
        }
        
    }

    public void telecomReplySchedule(NITelecomCallBack callBack, String saveJoinFlg, String saveReply, String saveRemove) {
        
        // Sends a replySchedule command for this ukey with the given status, comment and remove
        // values, and the result goes to callBack. The saveJoinFlg parameter is sent as status and
        // does not change the field of the same name.
        NITelecom niTelecom = NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNITelecom();

        Map<String, String> params = new HashMap<>();
        params.put("command", "replySchedule");
        params.put("ukey", ukey);
        params.put("status", saveJoinFlg);
        params.put("comment", saveReply);
        params.put("remove", saveRemove);
        
        niTelecom.communication(params, callBack);
    }
}
