/*
 * Reuses the month calendar as a date picker. It is started in simple mode with the given date
 * preselected and a timezone. A date clicked in a child page is handed to the supplied callback,
 * and the pages reload whenever the root view's layout changes.
 */
package jp.co.quarivia.schedule.calen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.TimeZone;

import jp.co.quarivia.schedule.utils.UtilDatePicker;

public class MonthlyFragmentDialog extends MonthlyFragment implements DateDialogFragment {

	private UtilDatePicker.DatePickerCallbackDeluxe callback;
	
	public static MonthlyFragmentDialog newInstance(SCCalendar currentDate, String currentSid, TimeZone timezone,
                                                    UtilDatePicker.DatePickerCallbackDeluxe callback) {
		MonthlyFragmentDialog fragment = new MonthlyFragmentDialog();
		Bundle args = new Bundle();
		args.putSerializable("currentDate", currentDate);
		// The given date doubles as the selected date, so the picker opens with it marked.
		args.putSerializable("selectedDate", currentDate);
		args.putString("currentSid", currentSid);
		args.putBoolean("simpleMode", true);
		args.putSerializable("timezone", timezone);
		args.putParcelable("callback", callback);
		fragment.setArguments(args);
		return fragment;
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getArguments() != null) {
            this.callback = (UtilDatePicker.DatePickerCallbackDeluxe)this.getArguments().getParcelable("callback");
            // The base onCreate runs first and reads the shared keys. The timezone is set here,
            // before the base onCreateView passes it to the adapter.
            this.timezone = (TimeZone)this.getArguments().getSerializable("timezone");
        }
    }
	@Override
	public void onClickFromChild(SCCalendar date) {
		// The chosen date goes straight to the caller's callback.
		callback.callback(date);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Every layout change of the root view triggers a non-forced reload of the shown month and
        // its neighbours.
        v.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                notifyReload(false);
            }
        });
        return v;
    }

}
