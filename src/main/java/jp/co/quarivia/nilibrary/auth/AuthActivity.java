/*
 * Registers the device with a server, either from a scanned QR code or from an ID, password and
 * URL form, and records the outcome in an Android account. onCreate takes the launch extras and
 * rejects a launch without phoneid or appid. Both login paths meet in protQrProc, which sends the
 * request through the library's telecom component with this activity as the callback.
 * onTelecomCallback writes the server id, name, URL and feature flag into the first account of the
 * type, creating one if none exists, then finishes with the result. Errors go through errorTrap
 * instead. A switch keeps a KeyChain client-certificate alias in the "CERT" preferences. Fields
 * marked @State survive recreation, and finish reports the outcome to the account authenticator
 * response.
 */
package jp.co.quarivia.nilibrary.auth;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;
import android.util.Base64;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.widget.NestedScrollView;

import icepick.Icepick;
import icepick.State;

import java.io.File;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import jp.co.quarivia.nilibrary.NILibraryApplication;
import jp.co.quarivia.nilibrary.R;
import jp.co.quarivia.nilibrary.permission.NIPermission;
import jp.co.quarivia.nilibrary.telecom.NITelecomCallBack;
import jp.co.quarivia.nilibrary.telecom.NITelecomError;
import jp.co.quarivia.nilibrary.ui.NIUIEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthActivity extends AppCompatActivity implements NITelecomCallBack {

    public static final String TAG = "AuthActivity";
    public static final int REQUEST_CODE_QRCODE = 100;
    public static final int REQUEST_CODE_PERMISSION = 101;
    public static final int REQUEST_CODE_AUTH_GUIDANCE = 200;

    /**
     * Icepick restores these first, but onCreate then reassigns every one of them from the
     * launching Intent, so the intent extras win after recreation.
     */
    @State
    String feature, phoneid, token, appid, appver, name, com, authTokenType;

    /**
     * url, sid, sname and lid are filled by protQrProc and the server reply. beforeUrl and
     * beforeSid come from the intent and are only compared at the end to decide is_new.
     */
    @State
    String url, sid, sname, lid, beforeUrl, beforeSid;

    /**
     * Taken from the intent in onCreate; finish reports to it once and then clears it.
     */
    @State AccountAuthenticatorResponse aar;
    /**
     * Set through setAccountAuthenticatorResult; finish sends it to aar, and a null value is
     * reported as a cancel.
     */
    @State Bundle result;
    public static final String URL_ADD_PATH = "system/mobile/mbapi.php";

    @State boolean returnOK = false;
    /**
     * True only while a form login is in flight. When an AUTH_ERROR arrives in that state,
     * errorTrap shows the short dialog instead of the detailed one.
     */
    @State boolean isPasswordAuth = false;
    @State boolean isGuidance = false;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Must run on every save, or the @State fields are lost when the activity is recreated.
        Icepick.saveInstanceState(this, outState);
    }

    /**
     * finish passes this bundle to aar, so it must be set before finish for the request to count
     * as a success.
     */
    public final void setAccountAuthenticatorResult(Bundle result) {
        this.result = result;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The alias starts as the one stored in the first account's user data and falls back to an
        // empty string.
        final AccountManager am = AccountManager.get(this);
        final Account[] accounts = am.getAccountsByType("jp.co.quarivia");
        String certAlias = "";
        if (accounts != null && accounts.length > 0) {
            final String value = am.getUserData(accounts[0], "defaultClientCertAlias");
            if (value != null) {
                certAlias = value;
            }
        }

        final SharedPreferences strgCert = getSharedPreferences("CERT", MODE_PRIVATE);
        final Switch aauth_client_certification_switch = findViewById(R.id.aauth_client_certification_switch);
        // Any value saved in the "CERT" preferences overrides the account value, even the empty
        // string written by toOff. For example, account alias "A" with a stored "" gives "", and
        // the switch goes off.
        certAlias = strgCert.getString("clientCertAlias", certAlias);
        // The private-key lookup runs on a background thread, and its result is posted to the main
        // looper because the switch and label may only be changed there.
        if (!certAlias.isEmpty()) {
            final MyKeyManager myKeyManager = new MyKeyManager();
            final String ca = certAlias;
            myKeyManager.setContext(this, certAlias, null);
            final Handler handler = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                final PrivateKey privateKey = myKeyManager.getPrivateKey(ca);
                handler.post(() -> {
                    // A key that can still be read turns the switch on and keeps the alias. A
                    // missing key turns it off and clears the stored alias.
                    if (privateKey != null) {
                        //表示します。
                        aauth_client_certification_switch.setChecked(true);
                        toOn(ca);
                    } else {
                        aauth_client_certification_switch.setChecked(false);
                        toOff();
                    }
                    // Set only after the switch state is synced. On the first pass the flag is
                    // still false, so these programmatic setChecked calls do not open the
                    // certificate chooser through the listener.
                    enableClientCertChoice = true;
                });
            }).start();
        } else {
            aauth_client_certification_switch.setChecked(false);
            toOff();
            enableClientCertChoice = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);

        // Restored before the intent is read, so the intent assignments below overwrite the
        // restored values.
        Icepick.restoreInstanceState(this, savedInstanceState);

        final Intent intent = getIntent();
        this.returnOK = intent.getBooleanExtra("returnOK", false);

        //Accountから呼ばれた場合、
        aar = intent.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        // Tells the AccountManager that the request is now being handled in this UI.
        if (aar != null) {
            aar.onRequestContinued();
        }

        feature = intent.getStringExtra("feature");
        phoneid = intent.getStringExtra("phoneid");
        token = intent.getStringExtra("token");
        appid = intent.getStringExtra("appid");
        appver = intent.getStringExtra("appver");
        name = intent.getStringExtra("name");
        com = intent.getStringExtra("com");
        authTokenType = intent.getStringExtra("authTokenType");
        beforeUrl = intent.getStringExtra("beforeUrl");
        beforeSid = intent.getStringExtra("beforeSid");

        // Leaving without a result makes finish report a cancel to aar when one is present.
        if (this.phoneid == null || this.appid == null) {

            Toast.makeText(this, this.getString(R.string.auth_error_illegal_procedure), Toast.LENGTH_LONG).show();
            this.finish();
            return;
        }

        // This bundle is used only for the title below.
        final Bundle bundle = ((NILibraryApplication) this.getApplication()).getLibraryComponent().getNIAuth().getAccountInfo();

        Toolbar toolbar = findViewById(R.id.aauth_toolbar);
        setSupportActionBar(toolbar);
        if (returnOK) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        readAndSetPhoto();

        setTitle(bundle.getString("name"));

        findViewById(R.id.aauth_qrbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NIUIEvent.antiRenda(v);
                invokeQRActivity();
            }
        });

        //最後に保存されたURLを取得して表示状態にします。
        AccountManager am = AccountManager.get(this);
        Account[] accounts = am.getAccountsByType("jp.co.quarivia");
        if (accounts != null && accounts.length > 0) {
            String value = am.getUserData(accounts[0], "url");
            if (value != null) {
                value = value.replace(URL_ADD_PATH, "");
                ((EditText) findViewById(R.id.aauth_pass_url_c)).setText(value);
            }
        }

        final AuthActivity act = this;
        final EditText idV = (EditText) findViewById(R.id.aauth_pass_id_c);
        final EditText passV = (EditText) findViewById(R.id.aauth_pass_pass_c);
        final EditText urlV = (EditText) findViewById(R.id.aauth_pass_url_c);
        findViewById(R.id.aauth_pass_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NIUIEvent.antiRenda(v);
                String id = idV.getText().toString();
                String pass = passV.getText().toString();
                String url = urlV.getText().toString();

                ArrayList<String> messageArray = new ArrayList<>();
                // Every problem is collected first, so a single dialog lists them all at once.
                if (url.equals("")) {
                    messageArray.add(getString(R.string.auth_destination_url_word) + "：" + getString(R.string.error_no_ipnut));
                } else {
                    if (url.contains("/niware/")) {
                        url = url.substring(0, url.indexOf("/niware/"));
                    }
                    if (url.contains("/nisfa/")) {
                        url = url.substring(0, url.indexOf("/nisfa/"));
                    }
                    if (url.contains("/nicrm/")) {
                        url = url.substring(0, url.indexOf("/nicrm/"));
                    }
                    if (!url.endsWith("/")) {
                        url += "/";
                    }

                    url += URL_ADD_PATH;
                    // The check runs on the full URL after the API path is added, not on the raw
                    // input.
                    if (!Patterns.WEB_URL.matcher(url).matches()) {
                        messageArray.add(getString(R.string.auth_destination_url) + "：" + getString(R.string.error_invalid_url));
                    }
                }
                if (id.equals("")) {
                    messageArray.add("ID：" + getString(R.string.error_no_ipnut));
                }
                if (pass.equals("")) {
                    messageArray.add("Password：" + getString(R.string.error_no_ipnut));
                }
                if (messageArray.size() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(act);
                    builder.setCancelable(false);
                    builder.setTitle(getString(R.string.error_input));
                    // Joins the messages with newlines, with none before the first.
                    int i = 0;
                    StringBuilder sb = new StringBuilder();
                    for (String m : messageArray) {
                        if (i > 0) {
                            sb.append("\n");
                        }
                        sb.append(m);
                        i++;
                    }
                    builder.setMessage(sb.toString());

                    // The only button just dismisses the dialog, so the form stays as it was for
                    // correction.
                    builder.setPositiveButton(getString(R.string.common_cancel),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                });
                    AlertDialog alert = builder.create();
                    alert.show();

                } else {
                    // Builds an Intent shaped like a scanner result, so protQrProc serves both
                    // paths. The l_id, s_id and s_name extras are absent here, so those fields
                    // become null until the server reply fills them.
                    final Intent intent = new Intent();
                    intent.putExtra("loginid", id);
                    intent.putExtra("password", pass);
                    intent.putExtra("url", url);
                    AuthActivity.this.url = url;
                    // Makes an AUTH_ERROR reply show the short password-failure dialog.
                    isPasswordAuth = true;
                    protQrProc(intent);
                }
            }
        });

        final Switch clientSwitch = (Switch) findViewById(R.id.aauth_client_certification_switch);
        findViewById(R.id.aauth_certbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NIUIEvent.antiRenda(v);
                // Toggling the switch fires the checked-change listener, which opens the chooser
                // or clears the certificate.
                clientSwitch.toggle();
            }
        });

        ((Switch) findViewById(R.id.aauth_client_certification_switch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ignores changes until onResume has synced the switch with the stored alias.
                if (enableClientCertChoice) {
                    chooseCert(isChecked);
                }

            }
        });

        findViewById(R.id.aauth_manual).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NIUIEvent.antiRenda(v);
                Uri uri = Uri.parse("http://docs.example/manual/ge/system/system_app_login.pdf");
                Intent manualIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(manualIntent);
            }
        });

        // The guidance screen opens only on a fresh start when there is no account or the account
        // has no s_id. It gets the same extras as this activity.
        if (savedInstanceState == null && (accounts.length == 0 || am.getUserData(accounts[0], "s_id") == null)) {
            Intent guidanceIntent = new Intent(this, AuthGuidanceActivity.class);
            guidanceIntent.replaceExtras(intent);
            startActivityForResult(guidanceIntent, REQUEST_CODE_AUTH_GUIDANCE);
        }
    }

    /**
     * Shows photo.jpg from internal storage. A missing or undecodable file leaves the image view
     * unchanged.
     */
    private void readAndSetPhoto() {
        final File file = new File(getFilesDir(), "photo.jpg");
        if (file.exists()) {
            final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap != null) {
                final ImageView photoV = findViewById(R.id.aauth_photo);
                photoV.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The up arrow is enabled only when returnOK is set.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void invokeQRActivity() {
        String title = getString(R.string.pmsn_desc);
        String message = getString(R.string.pmsn_camera);
        // The scanner starts only when the permission check returns true. Otherwise the
        // REQUEST_CODE_PERMISSION paths in onRequestPermissionsResult and onActivityResult call
        // this method again.
        if (NIPermission.checkPermission(new String[]{Manifest.permission.CAMERA}, this, REQUEST_CODE_PERMISSION, getString(R.string.pmsn_camera))) {
            startActivityForResult(new Intent(this, QrcodeActivity.class), REQUEST_CODE_QRCODE);
        }
    }

    /**
     * Turning the switch on opens the system alias chooser with no key type, issuer, host or
     * preselected alias, and port -1. The callback posts to a Handler created on the calling
     * thread, so toOn and toOff touch the views there. A null or empty alias, as when the chooser
     * is dismissed, turns the switch back off.
     */
    private void chooseCert(final boolean checked) {
        if (checked) {
            final Handler handler = new Handler();
            KeyChain.choosePrivateKeyAlias(this, new KeyChainAliasCallback() {
                @Override
                public void alias(final String finalAlias) {
                    if (finalAlias != null && !"".equals(finalAlias)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                toOn(finalAlias);
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                toOff();
                            }
                        });
                    }
                }
            }, null, null, null, -1, null);
        } else {
            toOff();
        }
    }

    /**
     * False until onResume finishes its first sync, so the switch listener does nothing during
     * setup.
     */
    private boolean enableClientCertChoice = false;
    /**
     * Saves the alias, shows its name under the switch, and asks the telecom component to recreate
     * its client thread after the change.
     */
    private void toOn(final String finalAlias) {
        final SharedPreferences strgCert = getSharedPreferences("CERT", MODE_PRIVATE);
        strgCert.edit().putString("clientCertAlias", finalAlias).apply();
        final Switch aauth_client_certification_switch = (Switch) findViewById(R.id.aauth_client_certification_switch);
        aauth_client_certification_switch.setChecked(true);
        final TextView certNameT = ((TextView) findViewById(R.id.aauth_client_certification_name));
        certNameT.setText(getString(R.string.auth_using_cert_file) + "：" + finalAlias);
        certNameT.setVisibility(View.VISIBLE);
        NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNITelecom().createClientThread();
    }

    private void toOff() {
        final SharedPreferences strgCert = getSharedPreferences("CERT", MODE_PRIVATE);
        // An empty alias means no certificate; onResume reads it as off and does not fall back to
        // the account value.
        strgCert.edit().putString("clientCertAlias", "").apply();
        final Switch aauth_client_certification_switch = (Switch) findViewById(R.id.aauth_client_certification_switch);
        aauth_client_certification_switch.setChecked(false);
        final TextView certNameT = ((TextView) findViewById(R.id.aauth_client_certification_name));
        certNameT.setText("");
        certNameT.setVisibility(View.GONE);
        NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNITelecom().createClientThread();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful scan goes straight to protQrProc with the scanner's extras. A permission
        // round trip retries the scanner.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_QRCODE) {
            protQrProc(data);
        } else if (requestCode == REQUEST_CODE_PERMISSION) {
            invokeQRActivity();
        } else if (requestCode == REQUEST_CODE_AUTH_GUIDANCE && data != null) {
            // The guidance screen can ask for the scanner, ask to scroll down to the certificate
            // section, or return a password login it has already completed.
            if (data.hasExtra("qr") && data.getIntExtra("qr", 0) == 1) {
                invokeQRActivity();
            } else if (data.hasExtra("useClientCert") && data.getIntExtra("useClientCert", 0) == 1) {
                final Handler handler = new Handler();
                // After 500 ms the parent NestedScrollView is flung with velocity 10000, which
                // scrolls it toward the end of the content.
                handler.postDelayed(() -> ((NestedScrollView) findViewById(R.id.aauth_scroll_contents).getParent()).fling(10000), 500);
            } else if (resultCode == RESULT_OK && data.hasExtra("passAuthResult")) {
                try {
                    final JSONObject responseJSON = new JSONObject(data.getStringExtra("passAuthResult"));
                    // The URL is set before the callback because onTelecomCallback stores it in
                    // the account and in the result.
                    url = data.getStringExtra("url");
                    onTelecomCallback(responseJSON);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSION) {
            invokeQRActivity();
        }
    }

    /**
     * Reads the ids and URL from the scanner or form Intent and posts the device registration
     * parameters, with lid sent as "l". loginid and password are null on the QR path. The progress
     * view stays visible until onTelecomCallback or onTelecomError hides it.
     */
    void protQrProc(Intent data) {
        this.lid = data.getStringExtra("l_id");
        this.sid = data.getStringExtra("s_id");
        this.sname = data.getStringExtra("s_name");

        this.url = data.getStringExtra("url");

        Map<String, String> params = new HashMap<>();
        params.put("l", lid);
        params.put("phoneid", phoneid);
        params.put("token", token);
        params.put("appid", appid);
        params.put("appver", appver);
        params.put("name", name);
        params.put("os_type", "Android");

        params.put("loginid", data.getStringExtra("loginid"));
        params.put("password", data.getStringExtra("password"));

        // com goes through unchanged, and this activity receives onTelecomCallback or
        // onTelecomError.
        NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNITelecom().lowCommunication(url, params, com, this);

        findViewById(R.id.aauth_progress).setVisibility(View.VISIBLE);
    }

    @Override
    public void onTelecomCallback(JSONObject response) {

        try {
            // When the reply holds qrData, its first character is dropped, the rest is
            // Base64-decoded into JSON text, and only the keys present overwrite sid, sname and
            // lid. Keys that are absent keep the values protQrProc set.
            if (response.has("qrData")) {
                String qrData = response.getString("qrData").substring(1);//先頭の1文字をカット
                byte[] data = Base64.decode(qrData, Base64.DEFAULT);
                String text = new String(data);
                JSONObject json = new JSONObject(text);
                if (json.has("s_id")) {
                    sid = json.getString("s_id");
                }
                if (json.has("s_name")) {
                    sname = json.getString("s_name");
                }
                if (json.has("l_id")) {
                    lid = json.getString("l_id");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Reset whether or not parsing fails, so a later error is not treated as a form-login
            // failure.
            isPasswordAuth = false;
        }
        // NIAuth.onCreatedAccount reads the sid from the separate preferences, for a password login
        // as for a QR code.
        NIAuth niAuth = NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNIAuth();
        // An empty preference name means there is no separate preferences file to update. commit
        // writes synchronously before the account is touched.
        if (!niAuth.getIndependentPrefName().equals("")) {
            getSharedPreferences(niAuth.getIndependentPrefName(), MODE_PRIVATE).edit().putString("sid", sid).commit();
        }

        final Bundle userData = new Bundle();
        userData.putString("s_id", sid);
        userData.putString("s_name", sname);
        userData.putString("url", url);
        // The feature name is used as a user-data key whose value "1" marks that feature as
        // registered.
        userData.putString(this.feature, "1");
        final SharedPreferences strgCert = getSharedPreferences("CERT", MODE_PRIVATE);
        // Copying the current alias into the account lets onResume fall back to it when the "CERT"
        // preferences hold nothing.
        final String defaultClientCertAlias = strgCert.getString("clientCertAlias", "");
        userData.putString("defaultClientCertAlias", defaultClientCertAlias);

        AccountManager am = AccountManager.get(this);

        final Account[] accounts = am.getAccountsByType("jp.co.quarivia");
        Account account;
        // With no account yet, one is created with an empty password and all user data at once. If
        // creation fails, code -1 makes errorTrap show the given message alone.
        if (accounts == null || accounts.length == 0) {
            account = new Account("NI Consulting", "jp.co.quarivia");

            try {
                if (!am.addAccountExplicitly(account, "", userData)) {
                    errorTrap(-1, getString(R.string.auth_error_account));
                    return;
                }
                // The server's lid becomes the account's auth token for the requested token type.
                am.setAuthToken(account, authTokenType, lid);

                if (Build.VERSION.SDK_INT >= 26) {
                    // On API 26 and later, apps without explicit visibility do not see the account
                    // unless the user grants it.
                    am.setAccountVisibility(account, AccountManager.PACKAGE_NAME_KEY_LEGACY_VISIBLE, AccountManager.VISIBILITY_USER_MANAGED_NOT_VISIBLE);
                }

            } catch (SecurityException e) {
                e.printStackTrace();
                return;
            }

            Toast.makeText(AuthActivity.this, R.string.auth_success_register_device, Toast.LENGTH_LONG).show();

        } else {
            // The first existing account is updated in place instead of adding a second one.
            account = accounts[0];
            am.setUserData(account, "s_id", sid);
            am.setUserData(account, "s_name", sname);
            am.setUserData(account, "url", url);
            am.setUserData(account, "defaultClientCertAlias", defaultClientCertAlias);
            am.setUserData(account, this.feature, "1");

            am.setAuthToken(account, authTokenType, lid);

            if (Build.VERSION.SDK_INT >= 26) {
                am.setAccountVisibility(account, AccountManager.PACKAGE_NAME_KEY_LEGACY_VISIBLE, AccountManager.VISIBILITY_USER_MANAGED_NOT_VISIBLE);
            }

            Toast.makeText(AuthActivity.this, R.string.auth_success_update_device, Toast.LENGTH_LONG).show();
        }

        final Intent intent = new Intent();
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, "NI Consulting");
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "jp.co.quarivia");
        intent.putExtra(AccountManager.KEY_AUTHTOKEN, lid);
        intent.putExtra("url", url);
        intent.putExtra("s_id", sid);
        // True when either the server id or the URL differs from the values passed at launch. For
        // example, beforeSid "A", sid "A", beforeUrl "u1" and url "u2" give true. Objects.equals
        // lets sid or beforeSid be null.
        intent.putExtra("is_new", !Objects.equals(sid, beforeSid) || !url.equals(beforeUrl));

        // The same extras become the bundle that finish hands to aar.
        setAccountAuthenticatorResult(intent.getExtras());
        findViewById(R.id.aauth_progress).setVisibility(View.GONE);

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onTelecomError(int errCode, String errMessage) {
        // The progress view is hidden only if it exists in the current layout.
        if (findViewById(R.id.aauth_progress) != null) {
            findViewById(R.id.aauth_progress).setVisibility(View.GONE);
        }
        errorTrap(errCode, errMessage);
    }

    private void errorTrap(int err, String mes) {
        // A rejected form login shows only a message. The flag is cleared so later errors get the
        // full titled dialog.
        if (isPasswordAuth && err == NITelecomError.AUTH_ERROR) {
            isPasswordAuth = false;
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setMessage(R.string.auth_error_title);
            builder.show();
        } else {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setTitle(R.string.auth_error_title);
            builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            // Code -1 marks a message built in this class, shown as given. Other codes show the
            // formal text for the code, followed by the server message in brackets when it is not
            // empty.
            if (err != -1) {
                if (mes != null && !"".equals(mes)) {
                    builder.setMessage(NITelecomError.getFormalMessage(this, err) + "（" + mes + "）");
                } else {
                    builder.setMessage(NITelecomError.getFormalMessage(this, err));
                }
            } else {
                builder.setMessage(mes);
            }
            builder.show();
        }
    }

    @Override
    public void finish() {
        // Reports exactly once: the result bundle when set, otherwise a cancel. aar is cleared so
        // a second finish call sends nothing.
        if (this.aar != null) {
            // send the result bundle back if set, otherwise send an error.
            if (this.result != null) {
                this.aar.onResult(this.result);
            } else {
                this.aar.onError(AccountManager.ERROR_CODE_CANCELED, "");
            }
            this.aar = null;
        }
        super.finish();
    }
}
