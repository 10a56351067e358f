/*
 * Turns a communication status code into user feedback. A connection failure goes to the callback
 * if one is given, and otherwise shows a toast with the formal message. A handled error shows the
 * server's message as is. An auth error clears notifications and shows a dialog whose OK button
 * runs the library auth check again; a no-account status shows a similar welcome dialog. Any other
 * status shows a toast that combines the formal message with the detail.
 */
package jp.co.quarivia.schedule;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import jp.co.quarivia.nilibrary.auth.AuthChangeCallback;
import jp.co.quarivia.nilibrary.telecom.NITelecomError;
import jp.co.quarivia.schedule.utils.ScNotification;
import jp.co.quarivia.schedule.utils.UtilString;

public class TelecomError {

    private static final String TAG = "TelecomError";
    protected Context context;
    /**
     * Stays non-null while a dialog from this instance is open, and is reset by the OK handler.
     */
    private AlertDialog.Builder adb = null;

    public TelecomError(Context context) {

        this.context = context;
    }

    public void onTelecomError(final int status, String message, final Activity activity, final AuthChangeCallback acCallback, final TelecomErrorCallback callback) {

        if (status == NITelecomError.HTTP_CONNECT_FAILD) {
            if (callback != null) {
                callback.onOffline(status, message);
            } else {
                Toast.makeText(context, NITelecomError.getFormalMessage(context, status), Toast.LENGTH_SHORT).show();
            }
        }else if (status == NITelecomError.HANDLED_ERROR) {
            // The message is shown as received, without the formal text.
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

        } else if (status == NITelecomError.AUTH_ERROR) {
            String title = context.getString(R.string.auth_error_title);
            String msg  = context.getString(R.string.auth_changedauthkey)+"\n"+context.getString(R.string.auth_resetqr);

            ScNotification scNotification = new ScNotification();
            scNotification.setAppContext(context);
            // Every notification booked through ScNotification is cancelled before the user is
            // asked to authenticate again.
            scNotification.cancelAll(null);

            erroring(msg, title, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (acCallback != null) {
                        // The auth check runs only when acCallback is given; either way the dialog
                        // guard is cleared.
                        ScheduleApplication.getNILibraryApplication().getLibraryComponent().getNIAuth().authCheck(activity, acCallback);
                    }
                    adb = null;
                }
            }, activity);
        } else if (status == NITelecomError.NO_ACCOUNT_ERROR) {
            String msg  = NITelecomError.getFormalMessage(context, status);
            String title = context.getString(R.string.common_welcome);
            erroring(msg, title, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (acCallback != null) {
                        ScheduleApplication.getNILibraryApplication().getLibraryComponent().getNIAuth().authCheck(activity, acCallback);
                    }
                    adb = null;
                }
            }, activity);
        } else {
            String msg = NITelecomError.getFormalMessage(context, status);
            // If the formal message is "X": a blank detail gives "X", and the detail "timeout"
            // gives "X\n(timeout)". If the formal message is empty, the detail is shown unchanged.
            if (UtilString.trimWhitespace(message).equals("")) {
                message = msg;
            } else if (!msg.equals("")) {
                message = msg + "\n(" + message + ")";
            }

            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing while a dialog is already open, so repeated errors do not stack dialogs.
     */
    private void erroring(String msg, String title, DialogInterface.OnClickListener onClickListener, Activity activity) {
        if (adb == null) {
            adb = new AlertDialog.Builder(activity);
            adb.setTitle(title);
            adb.setPositiveButton(R.string.common_ok, onClickListener);
            // The dialog cannot be cancelled, so only OK closes it, and OK is what resets adb.
            adb.setCancelable(false);
            adb.setMessage(msg);
            adb.show();
        }
    }
}
