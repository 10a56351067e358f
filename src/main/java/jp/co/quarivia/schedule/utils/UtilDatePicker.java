/*
 * Opens date and time pickers and reports the choice through DatePickerCallback. callback receives
 * a newly built SCCalendar in the original calendar's time zone, while cancel receives the very
 * calendar that was passed in. The platform-dialog methods build a DatePickerDialog or
 * TimePickerDialog preset from that calendar. The deluxe variants instead place a
 * MonthlyFragmentDialog or DailyFragmentDialog into a container view with a fade and hand over a
 * DatePickerCallbackDeluxe. In the date and time dialogs, a per-dialog flag stops the dismiss
 * listener from calling cancel after a value was set.
 */
package jp.co.quarivia.schedule.utils;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.Fade;
import androidx.transition.TransitionSet;

import java.util.Calendar;
import java.util.TimeZone;

import jp.co.quarivia.schedule.Constants;
import jp.co.quarivia.schedule.calen.DailyFragmentDialog;
import jp.co.quarivia.schedule.calen.MonthlyFragmentDialog;
import jp.co.quarivia.schedule.calen.SCCalendar;

public class UtilDatePicker {

    /**
     * A no-op implementation of both callback methods that is also Parcelable, the type the deluxe
     * openers accept. Nothing is written to or read from the parcel, and CREATOR always builds
     * this base class. So an instance recreated from a parcel has no fields and runs the empty
     * methods, whatever subclass was written.
     */
    public static class DatePickerCallbackDeluxe implements DatePickerCallback, Parcelable {

        protected DatePickerCallbackDeluxe(){

        }

        protected DatePickerCallbackDeluxe(Parcel in) {

        }

        @Override
        public void callback(SCCalendar cal) {
            //override not define child class
        }

        /**
         * キャンセルの場合は元に戻す
         */
        @Override
        public void cancel(SCCalendar cal){
            //override not define child class
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }

        public static final Creator<DatePickerCallbackDeluxe> CREATOR = new Creator<DatePickerCallbackDeluxe>() {
            @Override
            public DatePickerCallbackDeluxe createFromParcel(Parcel in) {
                return new DatePickerCallbackDeluxe(in);
            }

            @Override
            public DatePickerCallbackDeluxe[] newArray(int size) {
                return new DatePickerCallbackDeluxe[size];
            }
        };
    }

    public interface DatePickerCallback {
        void callback(SCCalendar cal);

        /**
         * キャンセルの場合は元に戻す
         */
        void cancel(SCCalendar cal);
    }

    /**
     * 月
     */
    public static void openMonthPicker(Context context, final SCCalendar mCalendar, final DatePickerCallback callback) {

        // Uses the Holo light spinner theme, preset to mCalendar's date. onDateSet builds a fresh
        // calendar in the same time zone, applies trunk, then sets year, month and day.
        // monthOfYear is already zero-based like Calendar.MONTH, so it needs no adjustment.
        // dayOfMonth still comes from the hidden day field.
        DatePickerDialog datepicker = new DatePickerDialog(context, android.R.style.Theme_Holo_Light_Dialog,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        SCCalendar selectCal = SCCalendar.getInstance(mCalendar.getTimeZone());
                        selectCal.trunk();
                        selectCal.set(Calendar.YEAR, year);
                        selectCal.set(Calendar.MONTH, monthOfYear);
                        selectCal.set(Calendar.DATE, dayOfMonth);

                        callback.callback(selectCal);
                    }
                },
                mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DATE));

        datepicker.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DatePicker dp = datepicker.getDatePicker();

        // 日の選択欄を隠す
        int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
        // The system "day" id is looked up by name at runtime. When the name is unknown or the
        // view is absent, this null check leaves the day field visible instead of failing.
        if(dp.findViewById (dayId ) != null){
            dp.findViewById(dayId).setVisibility(View.GONE);
        }

        // Turns off the calendar grid so only the spinners remain.
        dp.setCalendarViewShown(false);

        if(datepicker.getWindow() != null) {
            // ColorDrawable(0) is fully transparent, so only the picker's own content is drawn.
            datepicker.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }

        // Only a cancel listener is set here, with no dismiss listener, so closing the dialog any
        // way other than cancelling never calls cancel.
        datepicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.cancel(mCalendar);
            }
        });

        datepicker.show();
    }

    /**
     * Both listeners call cancel(). Android dismisses a dialog after OK as well as after
     * cancelling, so the dismiss listener skips cancel() once a date is set. cancel() runs twice
     * on back-press, so implementations must tolerate that.
     */
    public static void openDatePicker(Context context, final SCCalendar mCalendar, final DatePickerCallback callback) {
        // A one-element array lets the anonymous listeners share a flag they can change, since
        // captured locals must be effectively final. A new array per call gives each dialog its
        // own flag.
        final boolean[] dateSet = {false};
        DatePickerDialog datepicker = new DatePickerDialog(context,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        SCCalendar selectCal = SCCalendar.getInstance(mCalendar.getTimeZone());
                        selectCal.trunk();
                        selectCal.set(Calendar.YEAR, year);
                        selectCal.set(Calendar.MONTH, monthOfYear);
                        selectCal.set(Calendar.DATE, dayOfMonth);

                        // Set before the callback runs, so the dismiss that follows OK already
                        // sees it and skips cancel.
                        dateSet[0] = true;
                        callback.callback(selectCal);
                    }
                },
                mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DATE));

        datepicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.cancel(mCalendar);
            }
        });

        datepicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!dateSet[0]) {
                    callback.cancel(mCalendar);
                }
            }
        });

        datepicker.show();
    }

    public static void openDateDeluxePicker(final AppCompatActivity context, final int containerViewId, SCCalendar mCalendar, String title, final TimeZone timeZone, DatePickerCallbackDeluxe callback){
        // Replaces whatever fragment is in containerViewId with the month dialog, under the tag
        // "MonthlyFragmentDialog". The same TransitionSet, holding one Fade of ANIMATION_DURATION,
        // serves as both the enter and exit transition. commit is asynchronous, so the fragment
        // appears after this method returns.
        final MonthlyFragmentDialog monthlyFragmentDialog = MonthlyFragmentDialog.newInstance(mCalendar, title, timeZone, callback);

        TransitionSet fade = new TransitionSet();
        Fade f = new Fade();
        f.setDuration(Constants.ANIMATION_DURATION);
        fade.addTransition(f);

        monthlyFragmentDialog.setEnterTransition(fade);
        monthlyFragmentDialog.setExitTransition(fade);
        context.getSupportFragmentManager().beginTransaction()
                .replace(containerViewId, monthlyFragmentDialog, "MonthlyFragmentDialog").commit();
    }

    /**
     * TimePicker
     */
    public static void openTimePicker(Context context, final SCCalendar mCalendar, final DatePickerCallback callback){

        // Shows a 24-hour dialog, chosen by the final true argument, preset to mCalendar's hour
        // and minute. It follows the same flag scheme as openDatePicker: cancel runs from the
        // cancel listener, and again from the dismiss listener unless a time was set.
        final boolean[] timeSet = {false};
        TimePickerDialog tp = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Only hour, minute and millisecond come from the dialog. Every other field of the
                // result is whatever getInstance followed by trunk leaves, so mCalendar's own date
                // is not carried into it.
                SCCalendar selectCal = SCCalendar.getInstance(mCalendar.getTimeZone());
                selectCal.trunk();
                selectCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                selectCal.set(Calendar.MINUTE, minute);
                selectCal.set(Calendar.MILLISECOND, 0);

                timeSet[0] = true;
                callback.callback(selectCal);
            }

        }, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), true);

        tp.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.cancel(mCalendar);
            }
        });

        tp.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (timeSet[0]) {
                    return;
                }
                callback.cancel(mCalendar);
            }
        });

        tp.show();
    }

    /**
     * 時刻変更用DeluxPicker
     */
    public static void openTimeDeluxePicker(final AppCompatActivity context, final int containerViewId,  SCCalendar mCalendar, String title, final TimeZone timeZone, DatePickerCallbackDeluxe callback, boolean isEnd){
        // Same fragment and fade setup as openDateDeluxePicker, with isEnd also passed to the
        // daily dialog. Here the transaction is built first and committed only if the
        // FragmentManager is not destroyed. Otherwise nothing is shown and the callback is never
        // invoked.
        final DailyFragmentDialog dailyFragmentDialog = DailyFragmentDialog.newInstance(mCalendar, title, timeZone, callback, isEnd);

        TransitionSet fade = new TransitionSet();
        Fade f = new Fade();
        f.setDuration(Constants.ANIMATION_DURATION);
        fade.addTransition(f);

        dailyFragmentDialog.setEnterTransition(fade);
        dailyFragmentDialog.setExitTransition(fade);

        FragmentManager manager = context.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.replace(containerViewId, dailyFragmentDialog, "DailyFragmentDialog");

        // 破棄済みのFragmentManagerにはcommitしない
        if(!manager.isDestroyed()){
            fragmentTransaction.commit();
        }

    }
}
