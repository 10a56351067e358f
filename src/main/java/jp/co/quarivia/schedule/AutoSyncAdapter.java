/*
 * Sync adapter that, when automatic updating is on, requests schedules for the range shown by the
 * current month's calendar page. onPerformSync runs on the adapter's background thread and passes
 * the date range and the account's sid to ScheduleLoader.getSchedules.
 */
package jp.co.quarivia.schedule;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.os.Bundle;

import java.util.Calendar;

import jp.co.quarivia.schedule.calen.MonthlyFragmentPage;
import jp.co.quarivia.schedule.calen.SCCalendar;
import jp.co.quarivia.schedule.database.ScheduleLoader;

/**
 * 自動同期で月カレンダー表示範囲の日程を取得する同期アダプタ
 */
public class AutoSyncAdapter extends AbstractThreadedSyncAdapter {

    private Context mContext;
    /**
     * Set up the sync adapter
     */
    AutoSyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        mContext = context;
    }

    /*
     * 同期処理本体（バックグラウンドスレッドで実行される）
     */
    @Override
    public void onPerformSync(
            Account account,
            Bundle extras,
            String authority,
            ContentProviderClient provider,
            SyncResult syncResult) {
        SharedPreferences pref = mContext.getSharedPreferences(Constants.INDEPENDENT_PREF, Context.MODE_PRIVATE);
        // The setting defaults to 1, so automatic updating stays on until another value is stored.
        if(pref.getInt(Constants.SETTING_AUTO_UPDATE, 1) == 1){
            //今月を更新するだけなので月カレンダーの方
            SCCalendar curCal = SCCalendar.getInstance();
            // monthStart is stored as a string that starts at 0, and getFirstDate receives it plus
            // one; the end is 42 days after the first date and is built on a clone, so dateFrom
            // stays unchanged.
            SCCalendar dateFrom = MonthlyFragmentPage.getFirstDate(Integer.valueOf(pref.getString("monthStart", "0")) + 1, curCal);
            SCCalendar dateTo = dateFrom.clone();
            dateTo.add(Calendar.DAY_OF_MONTH,42);
            //スケジュールの取得処理
            ScheduleLoader sl = new ScheduleLoader();

            AccountManager am = AccountManager.get(mContext);
            // The sid is read from the account's user data under s_id and is null when that entry
            // is absent.
            String sid = am.getUserData(account, "s_id");

            //日程を同期して取得
            sl.getSchedules(ScheduleApplication.getScheduleApplication(), mContext, dateFrom, dateTo, sid, null);
        }
    }
}
