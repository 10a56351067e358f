/*
 * A WebView that never loads a clicked link in place: each constructor installs a client that
 * sends every navigation either to NIUIEvent.openBrowserWithAbToken, when the URL is under the
 * base URL of the first stored account of a set type, or to an ACTION_VIEW intent for another app.
 * Both the request-based and string-based shouldOverrideUrlLoading overloads do the same thing and
 * always return true.
 */
package jp.co.quarivia.nilibrary.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class NIWebView extends WebView {

    public NIWebView(Context context) {
        super(context);
        // Each constructor installs the client, so no path builds the view without it.
        setWebViewClient(context);
    }

    public NIWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(context);
    }

    public NIWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWebViewClient(context);
    }

    public NIWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setWebViewClient(context);
    }

    void setWebViewClient(Context context) {
        // Both overloads are overridden because older WebView versions call the string form and
        // newer ones call the request form.
        setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                try {
                    String url = request.getUrl().toString();

                    // Non-http URLs such as mailto: or tel: return false here and go to the
                    // ACTION_VIEW intent.
                    boolean isOpenedWithAbtoken = openBrowserWithAbtoken(context, url);

                    if (!isOpenedWithAbtoken) {
                        // どのアプリで開くかの選択画面を表示したり、標準アプリなどを開いたりする
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // If no app can handle the intent, the thrown exception is caught below
                        // and the link is simply not opened.
                        context.startActivity(intent);
                    }

                    // true = 読み込み処理を行わない
                    // false = 読み込み処理を行う
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // True is returned even after an exception, so the WebView still does not load the
                // URL itself.
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    boolean isOpenedWithAbtoken = openBrowserWithAbtoken(context, url);

                    if (!isOpenedWithAbtoken) {
                        // どのアプリで開くかの選択画面を表示したり、標準アプリなどを開いたりする
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(intent);
                    }

                    // true = 読み込み処理を行わない
                    // false = 読み込み処理を行う
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // As in the other overload, the WebView never loads the link in place.
                return true;
            }
        });

    }

    /**
     * open browser with ab_token when the url belongs to the account's site
     *
     * @param context   context
     * @param openedUrl url opened
     * @return opened with ab_token
     */
    private boolean openBrowserWithAbtoken(Context context, String openedUrl) {
        if (openedUrl.contains("http://") || openedUrl.contains("https://")) {
            // Casts the context to an Activity, so the view must be created with an Activity
            // context or this throws.
            Activity activity = (Activity) context;
            AccountManager accountManager = AccountManager.get(activity.getApplication());

            //get accounts
            Account[] accounts = accountManager.getAccountsByType("jp.co.quarivia");
            // Only the first account of the type is used; none means a false return and an
            // ACTION_VIEW intent.
            if (accounts != null && accounts.length > 0) {
                // get account url data
                String accountUrl = accountManager.getUserData(accounts[0], "url");

                // The stored URL minus "system/mobile/mbapi.php" becomes the prefix a URL must
                // start with; a URL outside it returns false.
                if (accountUrl != null) {
                    // 関係ないドメインの場合は普通に読み込む
                    if (openedUrl.startsWith(accountUrl.replace("system/mobile/mbapi.php", ""))) {
                        //open browser
                        NIUIEvent.openBrowserWithAbToken(activity, openedUrl);
                        return true;
                    }
                }
            }
        }

        // False tells the caller to open the URL with an ACTION_VIEW intent instead.
        return false;
    }
}
