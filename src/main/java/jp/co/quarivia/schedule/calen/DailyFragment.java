/*
 * Single-day version of WeeklyFragment: the same factory arguments, with rowCount set to one.
 */
package jp.co.quarivia.schedule.calen;

import android.os.Bundle;

/**
 * WeeklyView呼び出しのほうが使いまわしが効く
 */
public class DailyFragment extends WeeklyFragment {

    public static DailyFragment newInstance(SCCalendar currentDate, String currentSid) {
        DailyFragment fragment = new DailyFragment();
        Bundle args = new Bundle();
        args.putSerializable("currentDate", currentDate);
        args.putString("currentSid", currentSid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate returns, so this value replaces anything the parent assigned
        // during creation.
        this.rowCount = 1;
    }
}
