/*
 * A shared LinkMovementMethod that, when a tapped link is an http or https URL under the base URL
 * stored on the first account of a set account type, opens it through
 * NIUIEvent.openBrowserWithAbToken and consumes the tap. All other touches and links go to the
 * default LinkMovementMethod handling.
 */
package jp.co.quarivia.nilibrary.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * use this movement method when use htmlTextView
 * top priority to open browser with ab token
 */
public class NILinkMovementMethod extends LinkMovementMethod {
    /**
     * Created lazily on first getInstance call and reused after that.
     */
    private static NILinkMovementMethod sInstance;

    public static NILinkMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new NILinkMovementMethod();
        }

        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        int action = event.getAction();

        // Only the finger-up event is checked; other actions go straight to the default handling.
        if (action == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Moves the touch point from view coordinates into layout coordinates by removing
            // padding and adding scroll, so it maps to the right character.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-width range at the tapped offset returns the spans covering that character;
            // only the first span is checked.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length != 0 && link[0] instanceof URLSpan) {
                URLSpan span = (URLSpan) link[0];
                String url = span.getURL();

                // Uses contains, not startsWith, to find an http or https URL.
                if (url.contains("http://") || url.contains("https://")) {
                    // The TextView's context must be an Activity or this cast throws.
                    Activity activity = (Activity) widget.getContext();
                    AccountManager accountManager = AccountManager.get(activity.getApplication());

                    //get accounts
                    Account[] accounts = accountManager.getAccountsByType("jp.co.quarivia");
                    // Only the first account of the type is used; no account falls through to
                    // default link handling.
                    if (accounts != null && accounts.length > 0) {
                        // get account url data
                        String accountUrl = accountManager.getUserData(accounts[0], "url");

                        if (accountUrl != null) {
                            // 関係ないドメインの場合は普通に読み込む
                            if (url.startsWith(accountUrl.replace("system/mobile/mbapi.php", ""))) {
                                //open browser
                                NIUIEvent.openBrowserWithAbToken(activity, url);

                                // Clears the selection and returns true so the default handler
                                // does not also open the link.
                                Selection.removeSelection(buffer);
                                return true;
                            }
                        }
                    }
                }
            }
        }

        // Reached for non-matching links, for taps off a link and for every other touch action.
        return super.onTouchEvent(widget, buffer, event);
    }
}
