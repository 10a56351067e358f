/*
 * Day view used as a date picker. newInstance stores the timezone and a parcelable callback in the
 * arguments. onCreate restores both, and a date chosen in a child view is passed to that callback.
 */
package jp.co.quarivia.schedule.calen;

import android.os.Bundle;

import java.util.TimeZone;

import jp.co.quarivia.schedule.utils.UtilDatePicker;

public class DailyFragmentDialog extends DailyFragment implements DateDialogFragment {
    private UtilDatePicker.DatePickerCallbackDeluxe callback;

    public static DailyFragmentDialog newInstance(SCCalendar currentDate, String currentSid, TimeZone timezone, UtilDatePicker.DatePickerCallbackDeluxe callback, boolean isCheckBeforeAndAfter) {
        DailyFragmentDialog fragment = new DailyFragmentDialog();
        Bundle args = new Bundle();
        args.putSerializable("currentDate", currentDate);
        args.putString("currentSid", currentSid);
        // Besides the DailyFragment keys, it adds simpleMode, the timezone, the callback and
        // isCheckBeforeAndAfter. The callback must be Parcelable to be kept in the Bundle.
        args.putBoolean("simpleMode", true);
        args.putSerializable("timezone", timezone);
        args.putParcelable("callback", callback);
        args.putBoolean("isCheckBeforeAndAfter", isCheckBeforeAndAfter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this.getArguments()!=null) {
            this.callback = this.getArguments().getParcelable("callback");
            // timezone is the inherited field, filled here from the arguments.
            this.timezone = (TimeZone) this.getArguments().getSerializable("timezone");
        }
    }

    @Override
    public void onClickFromChild(SCCalendar date) {
        // Assumes the fragment was built through newInstance; otherwise callback is still null
        // here.
        this.callback.callback(date);
    }
}
