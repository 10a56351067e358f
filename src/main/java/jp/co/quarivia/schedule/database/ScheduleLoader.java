/*
 * Loads calendar schedules for a sid from the local Orma database and, when needed, from the
 * server, keeping the local schedule table and a per-month load record in step. Each read starts
 * from the database and reports through ScheduleLoadCallback. For plain range reads it then finds
 * which months lack a fresh load record and fetches them in one request. It then saves the reply,
 * marks those months loaded and reads the database again with isAfterServer true. Server rows
 * replace only synced rows (unsavedStatus 0), so local rows with status 1 or 2 survive a refresh.
 * Database work runs inside DatabaseTask procs, with results handed on from onPostExecute.
 */
package jp.co.quarivia.schedule.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import jp.co.quarivia.nilibrary.NILibraryApplication;
import jp.co.quarivia.nilibrary.telecom.NITelecom;
import jp.co.quarivia.nilibrary.telecom.NITelecomCallBack;
import jp.co.quarivia.schedule.Constants;
import jp.co.quarivia.schedule.SavedDataCallback;
import jp.co.quarivia.schedule.ScheduleApplication;
import jp.co.quarivia.schedule.calen.MonthlyFragmentPage;
import jp.co.quarivia.schedule.calen.SCCalendar;
import jp.co.quarivia.schedule.utils.ScNotification;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleLoader {
    private static final String TAG = ScheduleLoader.class.getSimpleName();

    public ScheduleLoader() {
    }

    /**
     * Lets a caller hear only about communication failures; the NITelecom error code and message
     * are passed on unchanged.
     */
    public interface TelecomErrorOnlyCallback{
        public void onTelecomError(int code, String msg);
    }
    /**
     * Signals that a server reply has been written to the schedule table;
     * getSchedulesFromServerEntrance uses it to trigger the second database read.
     */
    public interface GetScheduleFromServerCallback {
        public void callback();
    }
    /**
     * Receives the months still needing a server load, after months with fresh records are removed
     * and, for a single month, its neighbours are added.
     */
    private interface GetLoadedMonthsCallback {
        public void callback(List<String> imperfectMonth);
    }
    /**
     * Called from onPostExecute once deleteLoadedMonth has removed the given month records.
     */
    public interface DeleteLoadedMonthCallback {
        public void callback();
    }

    /**
     * Can report twice: first with the cached rows (isAfterServer false), then, if a server
     * refresh ran, with the reread rows (isAfterServer true). The server path is skipped for
     * keyword searches, when the auto-update setting is 0, or when sid is empty. sid must not be
     * null, since equals is called on it.
     */
    public synchronized void getSchedules(final ScheduleApplication app, final Context context, final SCCalendar start, final SCCalendar end, final String sid, final Bundle keyword, final ScheduleLoadCallback callback){
        // Runs before any server check so the caller gets local data without waiting on the
        // network.
        getSchedulesFromDatabase(app, start, end, sid, keyword, false, callback);

        if(keyword!=null){
            //キーワード検索時はサーバからの取得は行わない
            return;
        }

        SharedPreferences sp = context.getSharedPreferences(Constants.INDEPENDENT_PREF, Context.MODE_PRIVATE);
        // Read from the private INDEPENDENT_PREF file with a default of 1, so server refresh stays
        // on unless the setting was stored as 0.
        final int isAuto = sp.getInt(Constants.SETTING_AUTO_UPDATE, 1);

        if(isAuto==0){
            return;
        }

        if(sid.equals("")){
            return;
        }

        // Returns at once; the server fetch and the second callback happen later through nested
        // callbacks.
        getSchedulesFromServerEntrance(app, context, start, end, sid, keyword, callback);
    }

    /**
     * Fetches exactly start..end with no month bookkeeping. Because the month list passed to the
     * telecom callback is empty, no load record is written; doneCallback runs once the reply is
     * saved. An empty sid returns without any callback.
     */
    public synchronized void getSchedulesServerOnly(final ScheduleApplication app, final Context context, final SCCalendar start, final SCCalendar end, final String sid, final ScheduleLoadCallback callback, final GetScheduleFromServerCallback doneCallback){
        if(sid.equals("")){
            return;
        }

        NITelecom oT = NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNITelecom();

        Map<String, String> sMap = new HashMap<String, String>();
        sMap.put("command", "getSchedule");
        sMap.put("sid", sid);
        sMap.put("start", start.formatYMD());
        sMap.put("end", end.formatYMD());
        // isServerLoading(true) here is paired with isServerLoading(false) at the start of both
        // the success and the error handler.
        if (callback != null) {
            callback.isServerLoading(true);
        }
        oT.communication(sMap, makeGetScheduleTelecomCallback(app, context, new ArrayList<String>(), start, end, sid, callback, doneCallback));
    }

    /**
     * Fetches the schedules for one datatype/datakey pair; forceDisp adds force_action_disp=1 to
     * the request. The reply is stored by saveScheduleDataById, which replaces only the synced
     * rows for that pair.
     */
    public synchronized void getScheduleOneServerOnly(final String datatype, final String datakey, final String sid, final boolean forceDisp, final SavedDataCallback saveCallBack, final TelecomErrorOnlyCallback telErrorCallBack){
        if(sid.equals("")){
            return;
        }
        NITelecom oT = NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNITelecom();

        Map<String, String> sMap = new HashMap<String, String>();
        sMap.put("command", "getSchedule");
        sMap.put("sid", sid);
        sMap.put("datatype", datatype);
        sMap.put("datakey", datakey);
        if(forceDisp){
            sMap.put("force_action_disp", "1");
        }

        oT.communication(sMap, new NITelecomCallBack() {
            @Override
            public void onTelecomCallback(JSONObject data) {
                try {
                    // A reply without a schedule array throws JSONException here, which is printed
                    // and ends the handler, so neither callback is called.
                    JSONArray schedule = (JSONArray) data.get("schedule");
                    saveScheduleDataById(new SavedDataCallback() {
                        @Override
                        public void onSavedSchedule(String tag) {
                            if (saveCallBack != null) {
                                saveCallBack.onSavedSchedule("tag");
                            }
                        }
                    }, schedule, sid, datatype, datakey);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTelecomError(int errCode, String errMsg) {
                // Errors are only forwarded; nothing is written locally.
                if (telErrorCallBack != null) {
                    telErrorCallBack.onTelecomError(errCode, errMsg);
                }
            }
        });
    }
    /**
     * Replaces the synced rows for one sid/datatype/datakey with the server array. Local rows
     * whose unsavedStatus is 1 or 2 are kept, and any incoming item matching one of them is
     * skipped.
     */
    private void saveScheduleDataById(final SavedDataCallback callback, final JSONArray datas, final String sid, final String getDatatype, final String getDatakey){
        DatabaseTaskProcs procs = new DatabaseTaskProcs() {
            @Override
            public Integer doInBackground() {
                final OrmaDatabase db = ((ScheduleApplication) ScheduleApplication.getNILibraryApplication()).getScheduleComponent().getOrmaDatabase();

                //トランザクション開始
                db.transactionNonExclusiveSync(() -> {

                    // 保存済みスケジュールを一部取得
                    List<SC_ScheduleData> savedList = db.relationOfSC_ScheduleData().selector()
                            .where("sid = ?", sid)
                            .where("datatype = ?", getDatatype)
                            .where("datakey = ?", getDatakey)
                            .where("(unsavedStatus = 1 OR unsavedStatus = 2)")
                            .toList();

                    try {
                        //既存データとかぶっているかどうかチェック & インサート用リスト作成
                        List<SC_ScheduleData> newRows = new ArrayList<SC_ScheduleData>();
                        // An incoming item is skipped when its app_sid equals a kept row's sid and
                        // its ukey equals that row's ukey. Since the kept rows were selected by
                        // sid, a match needs app_sid equal to sid. With 3 incoming items of which
                        // 1 matches, 2 new rows are built.
                        for (int i = 0; i < datas.length(); i++) {
                            JSONObject getdata = datas.getJSONObject(i);
                            Boolean flg = false;

                            for (int o = 0; o < savedList.size(); o++) {
                                SC_ScheduleData saved = savedList.get(o);
                                if (saved.sid.equals(getdata.getString("app_sid")) && saved.ukey.equals(getdata.getString("ukey"))) {
                                    flg = true;
                                    break;
                                }
                            }
                            if (!flg) {
                                SC_ScheduleData newrow = new SC_ScheduleData();
                                newrow.sid = sid;
                                // The full JSON is kept in rawData and the other columns copy
                                // fields used for querying. searchText joins title and body for
                                // keyword LIKE searches.
                                newrow.rawData = String.valueOf(getdata);
                                newrow.ukey = getdata.getString("ukey");
                                newrow.datatype = getdata.getString("datatype");
                                newrow.datakey = getdata.getString("datakey");
                                newrow.sdate = getdata.getLong("sdate");
                                newrow.edate = getdata.getLong("edate");
                                newrow.searchText = getdata.getString("title") + getdata.getString("body");
                                newrow.recordRegdate = String.valueOf(SCCalendar.getInstance().toLong());
                                newrow.unsavedStatus = 0; //サーバから取得したスケジュールは同期済みなのでステータス：0
                                newrow.deleteFlg = 0;

                                newRows.add(newrow);
                            }
                        }

                        //同期済みのレコードを削除
                        db.relationOfSC_ScheduleData().deleter()
                                .where("sid = ?", sid)
                                .where("datatype = ?", getDatatype)
                                .where("datakey = ?", getDatakey)
                                .where("unsavedStatus = 0")
                                .execute();

                        //インサート
                        db.relationOfSC_ScheduleData().inserter().executeAll(newRows);
                    } catch (JSONException e) {
                        // A JSONException anywhere in the loop jumps here before the delete and
                        // insert run, so the table keeps its previous rows for this pair.
                        e.printStackTrace();
                    }
                });
                return DatabaseTask.DB_PROC_OK;
            }

            @Override
            public void onPostExecute(Integer result) {
                // Reports completion whenever the task finishes, including after a caught
                // JSONException.
                if(callback!=null){
                    callback.onSavedSchedule("saveScheduleDataById");
                }
            }
        };
        (new DatabaseTask(procs)).execute();
    }

    /**
     * Chains three asynchronous steps: find the months of the range lacking a fresh load record,
     * fetch them from the server in one request, then reread the database for the original
     * start..end. When every month is fresh, nothing further happens and the caller keeps only the
     * first, cached result.
     */
    public void getSchedulesFromServerEntrance(final ScheduleApplication app, final Context context, final SCCalendar start, final SCCalendar end, final String sid, final Bundle keyword, final ScheduleLoadCallback callback){
        final List<String> monthArr = getTargetMonths(context, start, end);

        getLoadedMonths(app, context, sid, new GetLoadedMonthsCallback() {
            @Override
            public void callback(List<String> imperfectMonth) {

                if(imperfectMonth.size()==0){
                    return;
                }

                // getSchedulesFromServer takes the first and last entries as the range bounds, so
                // the list must be in month order. The neighbour months added for a single missing
                // month are appended after it, out of order.
                Collections.sort(imperfectMonth);

                getSchedulesFromServer(app, context, imperfectMonth, sid, callback, new GetScheduleFromServerCallback() {
                    @Override
                    public void callback() {
                        // Reads with the caller's original range, not the widened server range,
                        // and flags isAfterServer true.
                        getSchedulesFromDatabase(app, start, end, sid, keyword, true, callback);
                    }
                });
            }
        }, monthArr);
    }

    public synchronized void getSchedules(final ScheduleApplication app, final Context context, final SCCalendar start, final SCCalendar end, final String sid, final ScheduleLoadCallback callback){
        getSchedules(app, context, start, end, sid, null, callback);
    }

    /**
     * Maps a display range to the month keys to check. A span of exactly 42 days is taken as a
     * six-week month grid and yields one key, taken from the date 15 days after the truncated
     * start. Any other span yields one key per step of one month from the start while the stepped
     * date is before end.
     */
    private List<String> getTargetMonths(final Context context, final SCCalendar start, final SCCalendar end){
        List<String> monthArr = new ArrayList<String>();

        SCCalendar sCal1 = start.clone();
        sCal1.trunk();

        SCCalendar sCal2 = end.clone();
        sCal2.trunk();

        Long mill1 = sCal1.getTimeInMillis();
        Long mill2 = sCal2.getTimeInMillis();

        // Both ends are truncated by trunk() before subtracting; 86400*1000 is one day in
        // milliseconds, so the result is a whole-day count.
        Long days = (mill2-mill1)/(86400*1000);
        if(days==42){
            //マンスリー
            sCal1.add(Calendar.DATE, 15); //15日を足す
            String ym = sCal1.toYm();
            monthArr.add(ym);
        }else{
            //カレンダー
            while(sCal1.before(end)){
                String ym = sCal1.toYm();
                monthArr.add(ym);
                // Advances by one calendar month per key; a start before end always yields at
                // least its own month.
                sCal1.add(Calendar.MONTH, 1);
            }
        }

        return monthArr;
    }

    /**
     * Widens the month list into one request range. It runs from the first grid date of the first
     * month to 42 days after the first grid date of the last month. monthStart is stored as a
     * string defaulting to "0" and is shifted up by one before it reaches getFirstDate, so it must
     * parse as an integer.
     */
    private void getSchedulesFromServer(final ScheduleApplication app, final Context context, final List<String> monthArr, final String sid, final ScheduleLoadCallback callback, final GetScheduleFromServerCallback doneCallback){
        SCCalendar realStart;
        SCCalendar realEnd;

        try {
            // Month keys are completed with "01" and parsed as a number, so toYm must produce
            // digits only. A ParseException returns without contacting the server or calling any
            // callback.
            realStart = SCCalendar.getInstance(Long.parseLong(monthArr.get(0) + "01"));
            realEnd = SCCalendar.getInstance(Long.parseLong(monthArr.get(monthArr.size()-1) + "01"));
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }

        SharedPreferences sp = context.getSharedPreferences(Constants.INDEPENDENT_PREF, Context.MODE_PRIVATE);
        final int mStart = Integer.valueOf(sp.getString("monthStart","0"))+1;

        realStart = MonthlyFragmentPage.getFirstDate(mStart, realStart);
        realEnd = MonthlyFragmentPage.getFirstDate(mStart, realEnd);
        // 42 days are six full weeks, so the end covers the whole grid of the last month.
        realEnd.add(Calendar.DATE, 42);

        NITelecom oT = NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNITelecom();

        Map<String, String> sMap = new HashMap<String, String>();
        sMap.put("command", "getSchedule");
        sMap.put("sid", sid);
        sMap.put("start", realStart.formatYMD());
        sMap.put("end", realEnd.formatYMD());
        if (callback != null) {
            callback.isServerLoading(true);
        }
        // monthArr is passed on so the success handler can mark these months loaded.
        oT.communication(sMap, makeGetScheduleTelecomCallback(app, context, monthArr, realStart, realEnd, sid, callback, doneCallback));
    }

    /**
     * Builds the shared reply handler for range fetches. On success it clears the loading flag,
     * stores the schedules for start..end, writes load records for monthArr stamped with the
     * current time, books advance notifications and stores the keyword sct id. On error it clears
     * the flag and reports the error, leaving any placeholder month records to expire.
     */
    private NITelecomCallBack makeGetScheduleTelecomCallback(final ScheduleApplication app, final Context context, final List<String> monthArr, final SCCalendar start, final SCCalendar end, final String sid, final ScheduleLoadCallback scheduleLoadCallback, final GetScheduleFromServerCallback callback) {
        return new NITelecomCallBack() {
            @Override
            public void onTelecomCallback(JSONObject data) {
                if (scheduleLoadCallback != null) {
                    scheduleLoadCallback.isServerLoading(false);
                }

                // Without a schedule key the handler returns after clearing the loading flag.
                // Nothing is saved, no load record is refreshed and callback never runs, so the
                // caller gets no second read.
                if (!data.has("schedule")) {
                    return;
                }
                JSONArray schedule = data.optJSONArray("schedule");

                // saveSchedule and saveLoadedMonth run as separate tasks; callback fires from
                // saveSchedule's onPostExecute, independent of the load record write.
                saveSchedule(app, schedule, start, end, sid, callback);

                if(monthArr.size()>0){
                    // Stamping the current time makes these months count as loaded for the next 3
                    // hours, the window getImperfectMonths checks, replacing the short placeholder
                    // written by getLoadedMonths.
                    saveLoadedMonth(app, monthArr, sid, String.valueOf(SCCalendar.getInstance().toLong()));
                }

                //事前通知を一括登録する
                if (data.has("informBefore")) {
                    // Advance notifications from the reply are registered in one bulk call for
                    // this sid.
                    ScNotification notification = new ScNotification();
                    notification.setAppContext(context);
                    notification.bookInformBeforeBulk(sid, data.optJSONArray("informBefore"));
                }

                //sctIdを保存する
                if (data.has("kwdSctId")) {
                    // Stored under master key sct_id through saveMasterData, which replaces any
                    // earlier value.
                    saveMasterData(app, "sct_id", data.optString("kwdSctId"));
                }
            }

            @Override
            public void onTelecomError(int errCode, String errMsg) {
                if (scheduleLoadCallback != null) {
                    scheduleLoadCallback.isServerLoading(false);
                    // doneCallback is not called on error, so no database reread follows and the
                    // caller keeps the cached result.
                    scheduleLoadCallback.onErrorCallback(errCode, errMsg);
                }
            }
        };
    }

    /**
     * Reads non-deleted rows of sid whose span overlaps start..end. The three OR cases are:
     * starting inside the window, ending inside it, or spanning it. With a window 10..20, rows
     * 12-30, 5-15 and 5-25 each match one case. isAfterServer is passed through untouched to tell
     * the caller which read this is.
     */
    private void getSchedulesFromDatabase(final ScheduleApplication app, final SCCalendar start, final SCCalendar end, final String sid, final Bundle keyword, final Boolean isAfterServer, final ScheduleLoadCallback callback){
        final String lsStart = String.valueOf(start.toLong());
        final String lsEnd = String.valueOf(end.toLong());

        DatabaseTaskProcs procs = new DatabaseTaskProcs() {

            // Filled in doInBackground and read in onPostExecute; stays null if the assignment is
            // never reached.
            private List<SC_ScheduleData> schedules = null;

            @Override
            public Integer doInBackground() {
                final OrmaDatabase db = app.getScheduleComponent().getOrmaDatabase();

                //トランザクション開始
                db.transactionNonExclusiveSync(new Runnable() {

                    @Override
                    public void run() {
                        SC_ScheduleData_Selector selector
                                = db.relationOfSC_ScheduleData().selector()
                                .where("sid = ?", sid)
                                .where("(sdate >= ? AND sdate < ?) OR (edate > ? AND edate < ?) OR (sdate <= ? AND edate >= ?)", lsStart, lsEnd, lsStart, lsEnd, lsStart, lsEnd)
                                .where("deleteFlg = 0")
                                .orderBy("sdate").orderBy("edate DESC");

                        if(keyword!=null){
                            String word = keyword.getString("word", "");
                            if(!word.equals("")){
                                String[] spaceDiv = StringUtils.splitByWholeSeparator(keyword.getString("word"), " ");
                                List<String[]> words = new ArrayList<String[]>();
                                for(String s : spaceDiv){
                                    String[] multiSpace = StringUtils.splitByWholeSeparator(s, "　");
                                    words.add(multiSpace);
                                }

                                for(String[] ary : words){
                                    for(String s : ary){
                                        selector = selector.where("searchText LIKE ?", "%"+s+"%");
                                    }
                                }

                                // Holiday, legacy holiday and vacation rows are left out of
                                // keyword results only; an empty word applies no text filter and
                                // keeps them.
                                selector = selector.where("datatype <> ?", "holiday");
                                selector = selector.where("datatype <> ?", "legacyHoliday");
                                selector = selector.where("datatype <> ?", "vacation");
                            }
                        }

                        schedules = selector.toList();

                        if(schedules.size()>0) {
                            //指定のタイムゾーンで生データをパースする
                            TimeZone timezone = null;

                            // The timezone comes only from the keyword Bundle; plain range reads
                            // pass null to parseRaw.
                            if(keyword!=null) {
                                if (keyword.getSerializable("timezone") != null) {
                                    timezone = (TimeZone) keyword.getSerializable("timezone");
                                }
                            }
                            for (SC_ScheduleData record : schedules) {
                                // parseRaw works from rawData, the full JSON kept when the row was
                                // saved.
                                record.parseRaw(timezone);
                            }
                        }

                        // ScheduleComparator gives the final order handed to the caller, after the
                        // database ordering by sdate and edate descending.
                        Collections.sort(schedules, new ScheduleComparator());
                    }
                });
                return DatabaseTask.DB_PROC_OK;
            }

            @Override
            public void onPostExecute(Integer result) {
                if(callback!=null) {
                    // Receives the list even when empty; isAfterServer separates the first, cached
                    // read from the reread after a server save.
                    callback.getScheduleCallback(schedules, isAfterServer);
                }
            }
        };
        (new DatabaseTask(procs)).execute();
    }

    /**
     * Finds which requested months need a server load and, in the same transaction, writes a
     * short-lived placeholder record for them. A second request arriving meanwhile therefore sees
     * those months as loaded and does not fetch them again.
     */
    private void getLoadedMonths(final ScheduleApplication app, final Context context, final String sid, final GetLoadedMonthsCallback callback, final List<String> months){
        DatabaseTaskProcs procs = new DatabaseTaskProcs() {

            private List<String> imperfectMonths;

            @Override
            public Integer doInBackground() {
                final OrmaDatabase db = app.getScheduleComponent().getOrmaDatabase();

                //トランザクション開始
                db.transactionSync(new Runnable() {

                    @Override
                    public void run() {
                        //ロードする必要のある（＝未ロード）月のみを取得
                        imperfectMonths = getImperfectMonths(db, months, sid);

                        //未ロードの月が1ヶ月だけの場合、前後の月も対象に加える
                        if(imperfectMonths.size()>0){
                            // A single missing month gets its previous and next months added. The
                            // three are then filtered again, so only neighbours lacking a fresh
                            // record stay.
                            if(imperfectMonths.size()==1){
                                try {
                                    SCCalendar target = SCCalendar.getInstance(Long.parseLong(imperfectMonths.get(0)+"01"));
                                    SCCalendar pre = target.clone();
                                    pre.add(Calendar.MONTH, -1);
                                    imperfectMonths.add(pre.toYm());

                                    SCCalendar next = target.clone();
                                    next.add(Calendar.MONTH, 1);
                                    imperfectMonths.add(next.toYm());

                                    imperfectMonths=getImperfectMonths(db, imperfectMonths, sid);

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }

                            // The placeholder is stamped 2 hours 50 minutes in the past; with the
                            // 3-hour window in getImperfectMonths it counts as loaded for only 10
                            // more minutes. A successful fetch overwrites it with the current
                            // time. After a failed fetch the months become due again once those 10
                            // minutes pass.
                            SCCalendar tmp = SCCalendar.getInstance();
                            tmp.add(Calendar.HOUR_OF_DAY, -2);
                            tmp.add(Calendar.MINUTE, -50);

                            saveLoadedMonthCore(db, imperfectMonths, sid, String.valueOf(tmp.toLong()));
                        }
                    }
                });
                return DatabaseTask.DB_PROC_OK;
            }

            @Override
            public void onPostExecute(Integer result) {
                // callback must not be null; it receives the list even when empty, and
                // getSchedulesFromServerEntrance stops there in that case.
                callback.callback(imperfectMonths);
            }
        };
        (new DatabaseTask(procs)).execute();
    }

    /**
     * Writes load records for months in its own task. now becomes each record's execDate and is
     * compared against the 3-hour cut-off in getImperfectMonths.
     */
    public void saveLoadedMonth(final ScheduleApplication app, final List<String> months, final String sid, final String now){
        DatabaseTaskProcs procs = new DatabaseTaskProcs() {
            @Override
            public Integer doInBackground() {
                final OrmaDatabase db = app.getScheduleComponent().getOrmaDatabase();

                //トランザクション開始
                db.transactionSync(new Runnable() {

                    @Override
                    public void run() {
                        saveLoadedMonthCore(db, months, sid, now);
                    }
                });
                return DatabaseTask.DB_PROC_OK;
            }

            @Override
            public void onPostExecute(Integer result) {
            }
        };
        (new DatabaseTask(procs)).execute();
    }

    //ロード済みの月と指定の月とを比較して、その指定の月のうち、ロード済みでない「不完全な」月だけを返す
    private List<String> getImperfectMonths(OrmaDatabase db, final List<String> months, final String sid) {
        // Starts from a copy of the requested months and removes each one that has a record for
        // sid newer than 3 hours. months must hold at least one entry, because the single-month
        // branch reads index 0.
        List<String> imperfectMonths = new ArrayList<String>();
        imperfectMonths.addAll(months);

        SC_LoadedMonth_Selector selector = db.relationOfSC_LoadedMonth().selector();
        selector.where("sid = ?", sid);
        if(months.size()>1){
            // Builds one placeholder per month: n-1 NUL characters each become ",?", so 3 months
            // give "?,?,?".
            String wh = "?" + new String(new char[months.size()-1]).replace("\0", ",?");
            selector = selector.where("month IN ("+wh+")", months);
        }else{
            selector = selector.where("month = ?", months.get(0));
        }
        //3時間の有効期限付きとする
        SCCalendar tmp = SCCalendar.getInstance();
        tmp.add(Calendar.HOUR_OF_DAY, -3);

        // Records at or older than the cut-off are ignored, so their months stay in the result.
        selector = selector.where("execDate > ?", String.valueOf(tmp.toLong()));
        selector = selector.orderBy("month");

        List<SC_LoadedMonth> loadedMonths = selector.toList();
        // removeAll works on the copy and drops every occurrence of each loaded month, leaving the
        // caller's list unchanged.
        if(loadedMonths.size()>0){
            List<String> imperfect = new ArrayList<String>();
            for(SC_LoadedMonth lm : loadedMonths){
                imperfect.add(lm.month);
            }
            //ロード済みのものを除去
            imperfectMonths.removeAll(imperfect);

        }

        return imperfectMonths;
    }

    /**
     * Deletes any existing record for each (sid, month) before the batch insert, so each pair
     * keeps one record carrying the new execDate. Callers run it inside a transaction.
     */
    private void saveLoadedMonthCore(final OrmaDatabase db, final List<String> months, final String sid, final String now){
        List<SC_LoadedMonth> newRows = new ArrayList<SC_LoadedMonth>();
        for (String s : months) {
            SC_LoadedMonth newrow = new SC_LoadedMonth();
            newrow.sid = sid;
            newrow.month = s;
            newrow.execDate = now;

            newRows.add(newrow);

            //一応レコードを削除しておく
            db.relationOfSC_LoadedMonth().deleter()
                    .where("sid = ?", sid)
                    .where("month = ?", newrow.month)
                    .execute();
        }
        //インサート
        db.relationOfSC_LoadedMonth().inserter().executeAll(newRows);
    }

    /**
     * Removing records makes those months count as unloaded, so the next getSchedules covering
     * them goes to the server. callback must not be null.
     */
    public void deleteLoadedMonth(final ScheduleApplication app, final DeleteLoadedMonthCallback callback, final String sid, final List<String> months){
        DatabaseTaskProcs procs = new DatabaseTaskProcs() {
            @Override
            public Integer doInBackground() {
                final OrmaDatabase db = app.getScheduleComponent().getOrmaDatabase();

                db.transactionNonExclusiveSync(new Runnable() {
                    @Override
                    public void run() {
                        for(int i=0; i<months.size(); i++){
                            db.relationOfSC_LoadedMonth()
                                    .deleter()
                                    .where("month = ?", months.get(i))
                                    .where("sid = ?", sid)
                                    .execute();
                        }
                    }
                });
                return DatabaseTask.DB_PROC_OK;
            }

            @Override
            public void onPostExecute(Integer result) {
                callback.callback();
            }
        };
        (new DatabaseTask(procs)).execute();
    }

    /**
     * Stores a range reply: keeps local rows with unsavedStatus 1 or 2, and deletes synced rows
     * overlapping start..end. It also deletes other rows of sid that share an incoming ukey,
     * birthdays excepted, then inserts the new rows.
     */
    private void saveSchedule(final ScheduleApplication app, final JSONArray datas, final SCCalendar start, final SCCalendar end, final String sid, final GetScheduleFromServerCallback callback){
        DatabaseTaskProcs procs = new DatabaseTaskProcs() {
            @Override
            public Integer doInBackground() {
                final OrmaDatabase db = app.getScheduleComponent().getOrmaDatabase();

                //トランザクション開始
                db.transactionNonExclusiveSync(new Runnable() {

                    @Override
                    public void run() {
                        final String lsStart = String.valueOf(start.toLong());
                        final String lsEnd = String.valueOf(end.toLong());

                        // 保存済みスケジュールを一部取得
                        List<SC_ScheduleData> savedList = db.relationOfSC_ScheduleData().selector()
                                .where("sid = ?", sid)
                                .where("(sdate >= ? AND sdate < ?) OR (edate > ? AND edate < ?) OR (sdate <= ? AND edate >= ?)", lsStart, lsEnd, lsStart, lsEnd, lsStart, lsEnd)
                                .where("(unsavedStatus = 1 OR unsavedStatus = 2)")
                                .toList();

                        int datalen = datas.length();
                        try {
                            //既存データとかぶっているかどうかチェック & インサート用リスト作成
                            List<SC_ScheduleData> newRows = new ArrayList<SC_ScheduleData>();

                            List<String> myUkeys = new ArrayList<String>();

                            // One timestamp is taken for the whole batch, so every inserted row
                            // shares the same recordRegdate.
                            String now = String.valueOf(SCCalendar.getInstance().toLong());
                            for (int i = 0; i < datalen; i++) {
                                JSONObject getdata = datas.getJSONObject(i);

                                SC_ScheduleData newrow = new SC_ScheduleData();
                                Boolean flg = false;

                                for(int o=0; o<savedList.size(); o++){
                                    SC_ScheduleData saved = savedList.get(o);
                                    if(saved.sid.equals(getdata.getString("app_sid")) && saved.ukey.equals(getdata.getString("ukey"))){
                                        flg=true;
                                        break;
                                    }
                                }
                                if(!flg) {
                                    newrow.sid = sid;
                                    newrow.rawData = getdata.toString();
                                    newrow.ukey = getdata.getString("ukey");
                                    // A holiday item without app_publicHoliday is stored with
                                    // datatype legacyHoliday, which keyword searches also exclude;
                                    // rawData still holds the original datatype.
                                    if (getdata.getString("datatype").equals("holiday") && !getdata.has("app_publicHoliday")) {
                                        newrow.datatype = "legacyHoliday";
                                    } else {
                                        newrow.datatype = getdata.getString("datatype");
                                    }
                                    newrow.datakey = getdata.getString("datakey");
                                    newrow.sdate = getdata.getLong("sdate");
                                    newrow.edate = getdata.getLong("edate");
                                    newrow.searchText = getdata.getString("title") + getdata.getString("body");
                                    newrow.recordRegdate = now;
                                    newrow.unsavedStatus = 0; //サーバから取得したスケジュールは同期済みなのでステータス：0
                                    newrow.deleteFlg = 0;

                                    newRows.add(newrow);

                                    // Only items that will be inserted add their ukey, so the ukey
                                    // delete never targets the ukey of an item skipped for
                                    // matching an unsaved local row.
                                    myUkeys.add(getdata.getString("ukey"));
                                }
                            }


                            //期間内の同期済み(unsavedStatus = 0)レコードを削除する
                            db.relationOfSC_ScheduleData().deleter()
                                    .where("sid = ?", sid)
                                    .where("(sdate >= ? AND sdate < ?) OR (edate > ? AND edate < ?) OR (sdate <= ? AND edate >= ?)", lsStart, lsEnd, lsStart, lsEnd, lsStart, lsEnd)
                                    .where("unsavedStatus = 0")
                                    .execute();

                            //インサートするukeyと同じレコードを削除する(誕生日は除く)
                            while (myUkeys.size() > 0){
                                // Deletes by ukey in batches of at most 500 parameters, regardless
                                // of dates, so an older copy of an item lying outside the window
                                // is removed too. With 1203 ukeys, two passes of 500 take from the
                                // front of the list, then the remaining 203 go through the else
                                // branch, which clears the list and breaks.
                                SC_ScheduleData_Deleter deleter2 =  db.relationOfSC_ScheduleData().deleter();
                                deleter2.where("sid = ?", sid);
                                String inWhere = "";
                                if(myUkeys.size()>500){
                                    List<String> tmpUkeys = new ArrayList<>();
                                    for(int i=0; i<500; i++){
                                        //500件ずつ削除する
                                        tmpUkeys.add(myUkeys.get(0));
                                        myUkeys.remove(0);
                                    }
                                    inWhere = "?" + new String(new char[tmpUkeys.size()-1]).replace("\0", ",?");
                                    deleter2.where("ukey IN ("+inWhere+")", tmpUkeys);
                                    deleter2.where("datatype <> ?", "birthday");
                                    deleter2.execute();
                                }else{
                                    if(myUkeys.size()>1){
                                        inWhere = "?" + new String(new char[myUkeys.size()-1]).replace("\0", ",?");
                                        deleter2.where("ukey IN ("+inWhere+")", myUkeys);
                                    }else{
                                        // A single ukey uses an equality condition instead of an
                                        // IN list.
                                        deleter2.where("ukey = ?", myUkeys.get(0));
                                    }
                                    deleter2.where("datatype <> ?", "birthday");
                                    deleter2.execute();
                                    myUkeys.clear();
                                    break;
                                }
                            }

                            //インサート
                            db.relationOfSC_ScheduleData().inserter().executeAll(newRows);

                        } catch (JSONException e) {
                            // A JSONException in the loop skips every delete and insert, so the
                            // range keeps its earlier rows; callback still runs afterwards.
                            e.printStackTrace();
                        }
                    }
                });
                return DatabaseTask.DB_PROC_OK;
            }

            @Override
            public void onPostExecute(Integer result) {
                if(callback!=null) {
                    callback.callback();
                }
            }
        };
        (new DatabaseTask(procs)).execute();
    }

    /**
     * Stores one key/value pair by deleting any row for key and inserting the new one in the same
     * transaction, so these calls leave one row per key.
     */
    private void saveMasterData(final ScheduleApplication app, final String key, final String value){
        DatabaseTaskProcs procs = new DatabaseTaskProcs() {
            @Override
            public Integer doInBackground() {
                final OrmaDatabase db = app.getScheduleComponent().getOrmaDatabase();

                //トランザクション開始
                db.transactionNonExclusiveSync(new Runnable() {

                    @Override
                    public void run() {
                        db.relationOfSC_MasterData().deleter().keyEq(key).execute();

                        SC_MasterData newData = new SC_MasterData();
                        newData.key = key;
                        newData.value = value;

                        db.relationOfSC_MasterData().inserter().execute(newData);
                    }
                });
                return DatabaseTask.DB_PROC_OK;
            }

            @Override
            public void onPostExecute(Integer result) {
            }
        };
        (new DatabaseTask(procs)).execute();
    }
}
