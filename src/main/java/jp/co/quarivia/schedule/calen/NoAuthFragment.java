/*
 * Implements CalendarRemote with empty handlers, so reload, new-schedule and condition-change
 * calls reach this page without effect.
 */
package jp.co.quarivia.schedule.calen;

import androidx.fragment.app.Fragment;

/**
 * 参照権限が取得できなかった場合に表示
 */
public class NoAuthFragment extends Fragment implements CalendarRemote {
    private static final String TAG = "NoAuthFragment";

    /**
     * Both arguments are ignored.
     */
    public static NoAuthFragment newInstance(SCCalendar cal, String sid) {
        return new NoAuthFragment();
    }

    @Override
    public void changeCondition(SCCalendar cal, String sid) {

    }

    @Override public void notifyReload(Boolean offlineMode) {}
    @Override public void onNewSchedule(String sdate) {}
}
