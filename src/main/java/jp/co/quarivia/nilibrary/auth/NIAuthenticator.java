/*
 * Account authenticator that AccountManager calls for this account type. addAccount answers with
 * an intent for AuthActivity, built from the options that NIAuth.getAuthOptions prepared, so the
 * framework starts that screen. getAuthToken returns the token already cached on the account when
 * there is one; otherwise it returns an intent for QrcodeActivity. The remaining operations return
 * null.
 */
package jp.co.quarivia.nilibrary.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class NIAuthenticator extends AbstractAccountAuthenticator {

    /**
     * Used to build activity intents and to get the AccountManager.
     */
    Context context;

    //コンストラクタ
    public NIAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) throws NetworkErrorException {
        //認証を行うAuthActivityを呼び出すIntentを組み立てる
        final Intent intent = new Intent(this.context, AuthActivity.class);
        // The response extra lets AuthActivity report its result back to the AccountManager future
        // that NIAuth waits on.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        // The feature is copied only when exactly one required feature is given, which is what
        // NIAuth.addAccount passes.
        if (requiredFeatures != null && requiredFeatures.length == 1) {
            intent.putExtra("feature", requiredFeatures[0]);
        }
        // With null options, the intent carries only the response and possibly the feature.
        if (options != null) {
            intent.putExtra("phoneid", options.getString("phoneid"));
            intent.putExtra("appid", options.getString("appid"));
            intent.putExtra("token", options.getString("token"));
            intent.putExtra("appver", options.getString("appver"));
            intent.putExtra("name", options.getString("name"));
            intent.putExtra("com", options.getString("com"));
            intent.putExtra("authTokenType", authTokenType);

            intent.putExtra("beforeUrl", options.getString("beforeUrl"));
            intent.putExtra("beforeSid", options.getString("beforeSid"));
        }

        //起動するIntentをBundleで返す
        final Bundle bundle = new Bundle();
        // Returning KEY_INTENT makes AccountManager start AuthActivity instead of treating the
        // bundle as a finished result.
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
        final Bundle result = new Bundle();
        final AccountManager am = AccountManager.get(context);
        // peekAuthToken reads only the cached token; no request is made and nothing is refreshed
        // here.
        final String authToken = am.peekAuthToken(account, authTokenType);

        // A cached token yields a finished result that also includes the account's "s_id" user
        // data.
        if (authToken != null && !authToken.isEmpty()) {
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, "jp.co.quarivia");
            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
            result.putString("s_id", am.getUserData(account, "s_id"));
        } else {
            // Without a token, the caller gets an intent instead of KEY_AUTHTOKEN, so NIAuth sees
            // an empty token and restarts account addition or reports AUTH_ERROR.
            final Intent intent = new Intent(context, QrcodeActivity.class);
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            result.putParcelable(AccountManager.KEY_INTENT, intent);
        }
        return result;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) throws NetworkErrorException {
        return null;
    }
}
