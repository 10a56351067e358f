package jp.co.quarivia.nilibrary.ui;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import jp.co.quarivia.nilibrary.R;

/**
 * easy snackbar
 *
 */
public class NIEasySnackbar {
    public final String TAG = "NIEasySnackbar";

    /**
     * toast(only message)
     *
     * @param view    view
     * @param context context
     * @param msg     message
     * @return snackbar
     */
    public static Snackbar toast(View view, Context context, String msg) {
        // Passing null for both colors selects the library's default background and text colors.
        return toast(view, context, msg, null, null);
    }

    /**
     * toast with colors
     *
     * @param view         view
     * @param context      context
     * @param msg          message
     * @param bgColor      background color
     * @param messageColor message color
     * @return snackbar
     */
    public static Snackbar toast(View view, Context context, String msg, Integer bgColor, Integer messageColor) {
        //make snackbar
        final Snackbar snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_LONG);

        //set background
        if (bgColor == null) {
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorSnackBarBackground));
        } else {
            // bgColor is a color resource id resolved through ContextCompat.getColor, not a packed
            // ARGB value.
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(context, bgColor));
        }

        //set text color
        if (messageColor == null) {
            snackbar.setTextColor(ContextCompat.getColor(context, R.color.colorTextRev));
        } else {
            snackbar.setTextColor(ContextCompat.getColor(context, messageColor));
        }

        //show snackbar
        snackbar.show();

        return snackbar;
    }

    /**
     * cancelable snackbar
     *
     * @param view     snackbar put view
     * @param context  context
     * @param msg      message
     * @param callback callback
     * @return snackbar
     */
    public static Snackbar cancelable(View view, Context context, String msg, final SnackCallback callback) {
        return cancelable(view, context, msg, callback, R.string.common_cancel);
    }

    /**
     * cancelable snackbar
     *
     * @param view      snackbar put view
     * @param context   context
     * @param msg       message
     * @param callback  callback
     * @param actionStr action string
     * @return snackbar
     */
    public static Snackbar cancelable(View view, Context context, String msg, final SnackCallback callback, Integer actionStr) {
        //set callback handler (runs shortly after the snackbar is dismissed)
        final Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                callback.proc();
            }
        };
        // 3100 ms is 100 ms longer than the 3000 ms snackbar duration, so proc runs just after the
        // bar closes unless the action removes it first. new Handler() binds to the calling
        // thread's Looper, so call this from a Looper thread such as the main thread.
        handler.postDelayed(r, 3100L);

        //make snackbar
        final Snackbar snackbar = Snackbar.make(view, msg, 3000);

        //set background
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorSnackBarBackground));

        //set text color
        snackbar.setTextColor(ContextCompat.getColor(context, R.color.colorTextRev));

        //set action color
        snackbar.setActionTextColor(ContextCompat.getColor(context, R.color.colorAccentRev));

        //set action button
        snackbar.setAction(actionStr, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button stops a second tap from calling cancel again.
                v.setEnabled(false);
                // Removing the pending runnable guarantees proc never runs once cancel has been
                // chosen.
                handler.removeCallbacks(r);
                callback.cancel();
            }
        });

        //limit message to 3 lines
        try {
            // A failed lookup only loses the line limit; the snackbar is still shown.
            TextView textView2 = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
            textView2.setMaxLines(3);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //show snackbar
        snackbar.show();


        return snackbar;
    }

    /**
     * cancel callback
     */
    public interface SnackCallback {
        /**
         * Called when the action button is tapped; proc is then never called.
         */
        void cancel();

        /**
         * Called after the delay when the action was not tapped.
         */
        void proc();
    }
}
