/*
 * Lets a child view report a chosen date to the dialog fragment holding it.
 */
package jp.co.quarivia.schedule.calen;

public interface DateDialogFragment {
    void onClickFromChild(SCCalendar date);
}
