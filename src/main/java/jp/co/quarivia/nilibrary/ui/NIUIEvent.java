package jp.co.quarivia.nilibrary.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.text.util.LinkifyCompat;

import jp.co.quarivia.nilibrary.R;
import jp.co.quarivia.nilibrary.abtoken.AbToken;

/**
 * UIイベント
 *
 */
public class NIUIEvent {
    // activity - result request code(not to make ab token activity)
    public static final int REQUEST_CODE_MAKE_AB_TOKEN = 50000;

    // anti renda time(millis)
    private static final long ANTI_RENDA_DELAY_MILLIS = 1000L;

    /**
     * 画面遷移などの連打防止
     *
     * @param v view
     */
    public static void antiRenda(View v) {
        // new Handler() uses the calling thread's Looper, so call this on the main thread. The
        // view is re-enabled one second later.
        if (v != null) {
            v.setEnabled(false);
            new Handler().postDelayed(() -> v.setEnabled(true), ANTI_RENDA_DELAY_MILLIS);
        }
    }

    /**
     * menu item 連打無効
     *
     * @param i item
     */
    public static void antiRenda(MenuItem i) {
        // Unlike the View overload, there is no null check here.
        i.setEnabled(false);
        new Handler().postDelayed(() -> i.setEnabled(true), ANTI_RENDA_DELAY_MILLIS);
    }


    /**
     * link url web, mail, tel
     *
     * @param textView textView
     */
    public static void addLinksAll(TextView textView) {
        LinkifyCompat.addLinks(textView, Linkify.ALL);
        // A second pass adds tel: links matched by Patterns.PHONE, using the platform phone
        // filters, on top of Linkify.ALL.
        LinkifyCompat.addLinks(textView, Patterns.PHONE, "tel:",
                Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);
    }

    /**
     * permission needed dialog
     *
     * @param activity activity
     * @return create dialog
     */
    public static AlertDialog needBasicPermission(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setMessage(activity.getString(R.string.pmsn_need_msg));
        // With only the positive button, the settings button is the only way to close the dialog.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.menu_app_setting, (dialog, which) -> {
            // The "package:" URI makes the settings screen open this app's details page.
            String packageName = "package:" + activity.getPackageName();
            activity.startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse(packageName)));
            dialog.dismiss();
        });

        return builder.create();
    }

    /**
     * open browser with ab token
     *
     * @param activity     activity
     * @param urlForDialog for dialog
     */
    public static void openBrowserWithAbToken(Activity activity, String urlForDialog) {
        AbToken.openBrowserWithAbToken(activity, urlForDialog);
    }
}
