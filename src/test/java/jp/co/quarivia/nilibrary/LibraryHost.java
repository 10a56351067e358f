package jp.co.quarivia.nilibrary;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * For the library tests: the stand-in server and the account as the host app's registration
 * (AuthActivity.onTelecomCallback) leaves it, and a wait that lets the main looper run.
 */
public class LibraryHost {

    public static StubServer registered(String sid) throws Exception {
        StubServer server = new StubServer(0);
        Context app = RuntimeEnvironment.getApplication();
        Bundle data = new Bundle();
        data.putString("s_id", sid);
        data.putString("s_name", server.store().user(sid).optString("name"));
        data.putString("url", server.apiUrl());
        data.putString(NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNIAuth().getFeature(), "1");
        data.putString("defaultClientCertAlias", "");
        AccountManager am = AccountManager.get(app);
        Account account = new Account("NI Consulting", "jp.co.quarivia");
        am.addAccountExplicitly(account, "", data);
        am.setAuthToken(account, "jp.co.quarivia", server.issueLid(sid));
        String pref = NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNIAuth().getIndependentPrefName();
        app.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putString("sid", sid).commit();
        return server;
    }

    /** Runs the main looper (its clock 20 ms a step) until done holds (at most 10 s); false if it never did. */
    public static boolean await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) return true;
        }
        return false;
    }
}
