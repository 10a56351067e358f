/*
 * Drives the registration flows against the server held by ServerTest: password login, QR login, a
 * refused empty id, a rejected password, and the system path through the app's authenticator
 * service. A success is checked through the account stored under type jp.co.quarivia, with the
 * server's s_id and url as user data, the sid in the SCHEDULE_INDEPENDET preferences, and the
 * shown bottom navigation. A failure is checked through the dialog text and the absence of any
 * account or device.
 */
package jp.co.quarivia.nilibrary.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.co.quarivia.schedule.ServerTest;
import jp.co.quarivia.schedule.AppDriver;
import jp.co.quarivia.schedule.R;
import jp.co.quarivia.schedule.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends ServerTest {

    @Test
    public void passwordLoginCreatesTheAccountAndShowsTheCalendar() {
        MainActivity main = AppDriver.registered(server, "yamada", "yamada123");

        Context app = RuntimeEnvironment.getApplication();
        Account[] accounts = AccountManager.get(app).getAccountsByType("jp.co.quarivia");
        assertEquals(1, accounts.length);
        AccountManager am = AccountManager.get(app);
        // The s_id 1001 returned for this login is stored both as account user data and in the
        // app's independent preferences.
        assertEquals("1001", am.getUserData(accounts[0], "s_id"));
        assertEquals(server.apiUrl(), am.getUserData(accounts[0], "url"));
        assertEquals("1001", app.getSharedPreferences("SCHEDULE_INDEPENDET", Context.MODE_PRIVATE).getString("sid", ""));
        assertTrue(main.findViewById(jp.co.quarivia.schedule.R.id.bottom_navigation).isShown());
    }

    @Test
    public void qrLoginRegistersTheDeviceTheCodeNames() {
        MainActivity main = AppDriver.openMain().get();
        Intent toAuth = AppDriver.drawer(main, R.id.nav_auth);
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, toAuth).setup().get();
        // Camera permission is granted before the tap, so the QR button can go on to start
        // QrcodeActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        auth.findViewById(R.id.aauth_qrbtn).performClick();
        Intent toQr = shadowOf(auth).getNextStartedActivityForResult().intent;
        QrcodeActivity qr = Robolectric.buildActivity(QrcodeActivity.class, toQr).setup().get();

        qr.barcodeResult(new BarcodeResult(new Result(server.qrText("1003"), null, null, BarcodeFormat.QR_CODE), null));
        // No activity is started for real here, so each result is handed back by hand, from the QR
        // screen to auth and then from auth to main. Between the two, the test waits for the
        // registration to finish.
        shadowOf(auth).receiveResult(toQr, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
        AppDriver.waitFor(auth::isFinishing);
        shadowOf(main).receiveResult(toAuth, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        AppDriver.waitFor(() -> main.findViewById(R.id.bottom_navigation).isShown());

        AccountManager am = AccountManager.get(main);
        Account account = am.getAccountsByType("jp.co.quarivia")[0];
        assertEquals("1003", am.getUserData(account, "s_id"));
        // The device list holds 1003, which shows the server registered a device for the user the
        // QR code named.
        assertTrue(server.devices().containsValue("1003"));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndAnEmptyFieldIsRefused() {
        MainActivity main = AppDriver.openMain().get();
        Activity auth = Robolectric.buildActivity(AuthActivity.class, AppDriver.drawer(main, R.id.nav_auth)).setup().get();

        // An empty id is refused before any request, so the dialog is checked at once without
        // waiting.
        AppDriver.login(auth, server.baseUrl(), "", "x");
        assertTrue(message(ShadowDialog.getLatestDialog()).contains("ID"));

        AppDriver.login(auth, server.baseUrl(), "yamada", "wrong");
        AppDriver.waitFor(() -> message(ShadowDialog.getLatestDialog()).contains("パスワード"));
        // No account and no device afterwards show that a rejected password leaves nothing
        // registered.
        assertEquals(0, AccountManager.get(auth).getAccountsByType("jp.co.quarivia").length);
        assertTrue(server.devices().isEmpty());
    }

    private static String message(Dialog dialog) {
        // Returns an empty string when there is no dialog or no message view, so waitFor can poll
        // before the dialog exists.
        TextView view = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return view == null ? "" : view.getText().toString();
    }

    @Test
    public void theSystemReachesNIAuthenticatorThroughTheRegisteredServiceAndGetsTheAccount() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Finds the authenticator the way the system does. It takes the service in this package
        // that answers ACTION_AUTHENTICATOR_INTENT, creates it by class name and binds it to get
        // the IAccountAuthenticator binder.
        ResolveInfo found = app.getPackageManager().queryIntentServices(
                new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName()), 0).get(0);
        Class<?> serviceClass = Class.forName(found.serviceInfo.name);
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.buildService(serviceClass.asSubclass(android.app.Service.class)).create().get()
                        .onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCOUNT_MANAGER");
        // Answers are stored in arrival order. The first holds the intent to AuthActivity from
        // addAccount, and the second the result sent after login completes.
        final Bundle[] answers = new Bundle[2];
        IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
            @Override public void onResult(Bundle value) { answers[answers[0] == null ? 0 : 1] = value; }
            @Override public void onRequestContinued() { }
            @Override public void onError(int code, String message) { }
        };
        Bundle options = new Bundle();
        options.putString("phoneid", "phone-1");
        options.putString("appid", "jp.co.quarivia.schedule");
        options.putString("com", "schedulephoneinformation");
        authenticator.addAccount(response, "jp.co.quarivia", "jp.co.quarivia", new String[]{"jp.co.quarivia.schedule"}, options);

        Activity auth = Robolectric.buildActivity(AuthActivity.class,
                (Intent) answers[0].getParcelable(AccountManager.KEY_INTENT)).setup().get();
        AppDriver.login(auth, server.baseUrl(), "sato", "sato123");
        AppDriver.waitFor(auth::isFinishing);

        // The second answer carries the user id of the login made in AuthActivity and the account
        // type.
        assertEquals("1002", answers[1].getString("s_id"));
        assertEquals("jp.co.quarivia", answers[1].getString(AccountManager.KEY_ACCOUNT_TYPE));
    }
}
