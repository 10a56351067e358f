package jp.co.quarivia.nilibrary.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands NIAuthenticator to the system's AccountManager for the account type jp.co.quarivia.
 */
public class NIAuthenticatorService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return new NIAuthenticator(this).getIBinder();
    }
}
