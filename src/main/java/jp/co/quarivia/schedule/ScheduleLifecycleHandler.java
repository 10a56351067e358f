/*
 * Tracks activities in static fields shared across the whole process. It records whether
 * MainActivity is between resume and pause, and the last MainActivity seen. It also keeps a list
 * of resumed FormActivity instances until each one is destroyed. Callbacks other than resume,
 * pause and destroy do nothing.
 */
package jp.co.quarivia.schedule;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;

import jp.co.quarivia.schedule.activity.FormActivity;
import jp.co.quarivia.schedule.activity.MainActivity;

public class ScheduleLifecycleHandler implements Application.ActivityLifecycleCallbacks {
    /**
     * True only between MainActivity's onResume and onPause.
     */
    private static boolean activityVisible;
    /**
     * Set on both resume and pause, so it still refers to the MainActivity after that activity has
     * been paused.
     */
    private static Activity lastActivity;
    // 再開されたFormActivityを破棄されるまで保持する
    private static ArrayList<FormActivity> stateFormActivityStacks = new ArrayList<FormActivity>();

    public static Activity getLastActivity() {
        return lastActivity;
    }
    /**
     * Returns the live list, not a copy, so callers who change it change the tracker's state.
     */
    public static ArrayList<FormActivity> getStateFormActivityStacks() {
        return stateFormActivityStacks;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }
    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity instanceof MainActivity) {
            activityVisible = true;
            lastActivity = activity;
        } else if (activity instanceof FormActivity) {
            // Each resume adds another entry, so one FormActivity can appear several times.
            // Every entry for the activity is removed on destroy.
            stateFormActivityStacks.add((FormActivity) activity);
        }
    }
    @Override
    public void onActivityPaused(Activity activity) {
        if (activity instanceof MainActivity) {
            activityVisible = false;
            lastActivity = activity;
        }
    }
    @Override
    public void onActivityStopped(Activity activity) {
    }
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }
    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity instanceof FormActivity) {
            // removeAll with a singleton set drops every duplicate entry at once; a single remove
            // call would drop only the first.
            stateFormActivityStacks.removeAll(Collections.singleton(activity));
        }
    }
}
