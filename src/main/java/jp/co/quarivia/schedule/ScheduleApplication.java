/*
 * Sets up the app when the process starts. It keeps itself in a static field and builds the Dagger
 * component holding the database. It also loads calendar settings from the independent preferences
 * and installs the crash handler, the activity lifecycle tracker and a fixed light theme. Other
 * code reaches the component and settings through the getters. The setters change only the
 * in-memory settings, not the stored preferences.
 */
package jp.co.quarivia.schedule;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import jp.co.quarivia.nilibrary.NILibraryApplication;
import jp.co.quarivia.schedule.calen.SCCalendarSettings;

public class ScheduleApplication extends NILibraryApplication {
    private static ScheduleApplication scheduleApplication;
    private ScheduleComponent scheduleComponent;
    private SCCalendarSettings calendarSetting;
    private static final String TAG = "ScheduleApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        // The static field is set first, so code that runs later in onCreate can already call
        // getScheduleApplication. Before onCreate, that call returns null.
        scheduleApplication = this;

        // The module receives this Application, so the database is built with the application
        // context.
        scheduleComponent = DaggerScheduleComponent.builder().scheduleModule(new ScheduleModule(this)).build();

        initCalendarSetting();

        // 落ちた時のスタックトレースを保存
        Thread.setDefaultUncaughtExceptionHandler(new ScUncaughtExceptionHandler(this));

        // Activityのライフサイクル監視
        registerActivityLifecycleCallbacks(new ScheduleLifecycleHandler());

        // Dark Mode 設定
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    private void initCalendarSetting() {
        SharedPreferences prefs = getSharedPreferences(Constants.INDEPENDENT_PREF, Context.MODE_PRIVATE);

        calendarSetting = new SCCalendarSettings();
        // Each value is kept as a string; "0" is used when a key has never been stored.
        calendarSetting.setTimezoneDiffSecond(prefs.getString("timezonediff", "0"));  // タイムゾーン差
        calendarSetting.setLocaleId(prefs.getString("locale", "0"));          // ロケール
        calendarSetting.setDayFormatId(prefs.getString("dayFormat", "0"));        // 日付フォーマット
    }

    @Override
    protected Bundle getAuthData() {
        Bundle bundle = new Bundle();
        bundle.putString("feature", "jp.co.quarivia.schedule");
        bundle.putString("registerCommand", "schedulephoneinformation");
        bundle.putString("usualCommand", "scheduleappliapi");
        bundle.putString("independentPrefName", Constants.INDEPENDENT_PREF);

        return bundle;
    }

    public static ScheduleApplication getScheduleApplication() {
        return scheduleApplication;
    }

    public ScheduleComponent getScheduleComponent() {
        return scheduleComponent;
    }

    public SCCalendarSettings getCalendarSetting() {
        return calendarSetting;
    }

    /**
     * Changes only the in-memory setting, so the preference file keeps the old value until
     * something else writes it.
     */
    public void setTimezoneDiffSecond(String timezoneDiffSecond) {
        calendarSetting.setTimezoneDiffSecond(timezoneDiffSecond);
    }

    public void setLocaleId(String localeId) {
        calendarSetting.setLocaleId(localeId);
    }

    public void setDayFormatId(String dayFormatId) {
        calendarSetting.setDayFormatId(dayFormatId);
    }
}
