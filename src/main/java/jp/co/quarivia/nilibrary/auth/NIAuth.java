/*
 * Links this app to a device account of one fixed type through AccountManager, starts the
 * add-account flow when no usable account exists, and sends authenticated requests to the
 * account's server. Before the account methods run, callers set the configuration through the
 * setters: the feature key, the register and usual commands, the QR version and the separate
 * preference name. An account counts as usable only when the first account of the type has user
 * data under the feature key equal to "1". communicateInterception gets an auth token, merges
 * request parameters over getUsualOptions and sends them through NITelecom. interceptCommunication
 * then stores selected fields and images before the JSON reaches the caller. The constructor makes
 * sure a per-install phone id exists in the "AUTH" preferences, and both option builders read it.
 */
package jp.co.quarivia.nilibrary.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jp.co.quarivia.nilibrary.NILibraryApplication;
import jp.co.quarivia.nilibrary.R;
import jp.co.quarivia.nilibrary.telecom.NITelecom;
import jp.co.quarivia.nilibrary.telecom.NITelecomCallBack;
import jp.co.quarivia.nilibrary.telecom.NITelecomError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 連携利用のコントロールをするクラス
 */
@SuppressWarnings("unused")
public class NIAuth {

    private static final String TAG = "NIAuth";
    /**
     * Account type used for every AccountManager lookup here; NIAuthenticator reports the same
     * literal as KEY_ACCOUNT_TYPE in its token results.
     */
    public static final String ACCOUNT_TYPE_NI = "jp.co.quarivia";
    /**
     * Token type passed to getAuthToken and addAccount, and forwarded to AuthActivity as
     * "authTokenType".
     */
    private static final String AUTH_TOKEN_TYPE = "jp.co.quarivia";
    protected static final String AUTH_NAME = "NI Consulting";
    /**
     * デフォルトのクライアント証明書の別名を取得/設定する際のキー
     */
    public static final String DEFAULT_CLIENT_CERT_KEY = "defaultClientCertAlias";
    /**
     * クライアント証明書を使用しないことを意味する空文字列
     */
    @SuppressWarnings("ConstantConditions")
    public static final String CLIENT_CERT_ALIAS_NOUSE = "";
    /**
     * 未定義を意味するnull文字列
     */
    @SuppressWarnings("ConstantConditions")
    public static final String CLIENT_CERT_ALIAS_UNDEFINED = null;

    /**
     * Application context, so AccountManager and preference access are not tied to any one
     * Activity.
     */
    protected Application context;
    /**
     * Key whose account user data value "1" marks this app as linked; it is also sent as "appid"
     * and as the only required feature in addAccount; when null, authCheck does nothing and
     * isLinked returns false.
     */
    private String feature;
    /**
     * Sent as "com" in the add-account options and in the AuthActivity intent.
     */
    private String registerCommand;
    /**
     * Command passed to lowCommunication for every request sent through communicateInterception.
     */
    private String usualCommand;
    /**
     * Minimum payload version that QrcodeActivity accepts from a scanned code.
     */
    private Integer versionQR;
    /**
     * Name of a separate preference file holding "sid" and "token"; the empty string means no
     * separate file, and several methods compare it with "" to decide whether to read it.
     */
    private String independentPrefName;
    /**
     * Kept as a String and only exposed through its getter in this class.
     */
    private String timeoutSeconds = null;
    /**
     * Extra parameters merged last into the post-creation request, so on equal keys they replace
     * "getinfo" and "sid".
     */
    private Map<String, String> addParamOnCreatedAccount;

    /**
     * コンストラクタ
     *
     * @param context Applicationのコンテキスト
     */
    public NIAuth(Application context) {
        this.context = context;
        // The phone id lives in the "AUTH" preferences so it stays the same across instances and
        // restarts.
        SharedPreferences authPref = context.getSharedPreferences("AUTH", Context.MODE_PRIVATE);
        String pid = authPref.getString("phoneid", "");
        // A new UUID is made only when no id is stored or the stored one is empty; an existing id
        // is never replaced.
        if (pid == null || pid.equals("")) {
            pid = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = authPref.edit();
            editor.putString("phoneid", pid);
            // commit writes synchronously, so the id is on disk before the constructor returns.
            editor.commit();
        }
    }

    /**
     * 連携用のキーを設定します。
     *
     * @param feature 連携用のキー
     */
    public void setFeature(String feature) {
        this.feature = feature;
    }

    /**
     * 登録時のコマンドを設定します
     *
     * @param registerCommand 登録時のコマンド
     */
    public void setRegisterCommand(String registerCommand) {
        this.registerCommand = registerCommand;
    }

    /**
     * 通常時のコマンドを設定します
     *
     * @param usualCommand 通常時のコマンド
     */
    public void setUsualCommand(String usualCommand) {
        this.usualCommand = usualCommand;
    }

    /**
     * QRコードのバージョンを設定します
     *
     * @param versionQR バージョン
     */
    public void setVersionQR(Integer versionQR) {
        this.versionQR = versionQR;
    }

    /**
     * SharedPrefrence分離名を指定します。
     *
     * @param independentPrefName SharedPrefrence名
     */
    public void setIndependentPrefName(String independentPrefName) {
        this.independentPrefName = independentPrefName;
    }

    /**
     * 通信のタイムアウトを設定します
     *
     * @param timeoutSeconds タイムアウト値(秒)
     */
    public void setTimeoutSeconds(String timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    /**
     * 連携用のキーを返します
     *
     * @return feature
     */
    public String getFeature() {
        return this.feature;
    }

    /**
     * 登録時のコマンドを返します
     *
     * @return 登録時のコマンド
     */
    public String getRegisterCommand() {
        return this.registerCommand;
    }

    /**
     * 通常時のコマンドを返します
     *
     * @return 通常時のコマンド
     */
    public String getUsualCommand() {
        return this.usualCommand;
    }

    /**
     * QRコードのバージョンを返します
     *
     * @return バージョン
     */
    public Integer getVersionQR() {
        return versionQR;
    }

    /**
     * プリフレンス名を返します
     *
     * @return プリフレンス
     */
    public String getIndependentPrefName() {
        return independentPrefName;
    }

    /**
     * 通信に関わるタイムアウト設定値を返します
     *
     * @return タイムアウト設定値
     */
    public String getTimeoutSeconds() {
        return timeoutSeconds;
    }

    /*-----------------------------------アカウント関係-------------------------------*/

    /**
     * アカウントが登録済みか調べる
     *
     * @return 登録済みならtrue
     */
    public boolean accountIsExists() {
        // Counts any account of the type, whether or not the feature flag is set;
        // getAvailableAccount is the stricter check.
        AccountManager accountManager = AccountManager.get(this.context);
        final Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE_NI);
        return (accounts != null && accounts.length > 0);
    }

    /**
     * 端末に登録されたアカウント情報を取得します
     *
     * @return isExists, name, id を格納したBundle
     */
    public Bundle getAccountInfo() {
        AccountManager accountManager = AccountManager.get(context);
        final Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE_NI);
        Bundle bundle = new Bundle();
        // Only the first account is read; with none, the fallback title and id "0" keep all three
        // keys present for callers.
        if (accounts != null && accounts.length > 0) {
            bundle.putBoolean("isExists", true);
            bundle.putString("name", accountManager.getUserData(accounts[0], "s_name"));
            bundle.putString("id", accountManager.getUserData(accounts[0], "s_id"));
        } else {
            bundle.putBoolean("isExists", false);
            bundle.putString("name", context.getString(R.string.auth_title));
            bundle.putString("id", "0");
        }
        return bundle;
    }

    /*-----------------------------------特殊コマンド関係-----------------------------*/

    /**
     * アカウントの認証チェック<br>
     * 連携用のキーが設定されていない場合は何もしません。<br>
     * 利用可能なアカウントまたは認証情報がない場合は、新しいアカウント追加処理を行います
     *
     * @param activity   アカウント追加処理をするActivity
     * @param acCallback AuthChangeCallback
     */
    public void authCheck(final Activity activity, final AuthChangeCallback acCallback) {
        if (feature == null) {
            //連携用のキーがない場合はなにもしない
            return;
        }

        // getAvailableAccount returns null both when there is no account and when the first
        // account lacks the feature flag "1"; either case starts the add flow.
        AccountManager accountManager = AccountManager.get(context);
        Account account = getAvailableAccount(accountManager);
        if (account == null) {
            addAccount(activity, acCallback);
        } else {
            // With no handler, AccountManager runs the callback on the main thread;
            // notifyAuthFailure is true.
            accountManager.getAuthToken(account, AUTH_TOKEN_TYPE, null, true, new AccountManagerCallback<Bundle>() {
                @Override
                public void run(AccountManagerFuture<Bundle> future) {
                    try {
                        Bundle bundle = future.getResult();
                        String authtoken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
                        // A missing or empty token restarts account addition; a valid token ends
                        // here without any callback.
                        if (authtoken == null || "".equals(authtoken)) {
                            addAccount(activity, acCallback);
                        }
                    } catch (OperationCanceledException e) {
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (AuthenticatorException e) {
                        e.printStackTrace();
                        acCallback.onAccountManagerError(e);
                    }
                }
            }, null);
        }
    }

    /**
     * アカウント追加処理を行う
     *
     * @param activity   アカウント追加処理をするActivity
     * @param acCallback コールバック
     */
    @SuppressWarnings("deprecation")
    private void addAccount(final Activity activity, final AuthChangeCallback acCallback) {
        AccountManager accountManager = AccountManager.get(this.context);
        Bundle authOptions = getAuthOptions();
        // "com" carries the register command that NIAuthenticator.addAccount copies into the
        // AuthActivity intent.
        authOptions.putString("com", getRegisterCommand());
        // When an account already exists, its url, s_id and default certificate alias are passed
        // on as the previous registration.
        if (accountIsExists()) {
            Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE_NI);
            authOptions.putString("beforeUrl", accountManager.getUserData(accounts[0], "url"));
            authOptions.putString("beforeSid", accountManager.getUserData(accounts[0], "s_id"));
            authOptions.putString(DEFAULT_CLIENT_CERT_KEY, accountManager.getUserData(accounts[0], DEFAULT_CLIENT_CERT_KEY));
        }
        try {
            // The feature is the single required feature, which NIAuthenticator only forwards when
            // the array has exactly one entry; passing the activity lets AccountManager start the
            // returned intent itself.
            accountManager.addAccount(ACCOUNT_TYPE_NI, AUTH_TOKEN_TYPE, new String[]{feature}, authOptions, activity, new AccountManagerCallback<Bundle>() {
                boolean isNew;

                @Override
                public void run(AccountManagerFuture<Bundle> future) {
                    try {
                        Bundle bundle = future.getResult();
                        Log.d(TAG, bundle.toString());
                        // A result without "is_new" yields false.
                        isNew = bundle.getBoolean("is_new");
                    } catch (OperationCanceledException ex) {
                        // Every failure returns here, so neither onAuthPreChange nor
                        // onCreatedAccount runs.
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    } catch (AuthenticatorException e) {
                        e.printStackTrace();
                        return;
                    }
                    /*アカウント情報登録の前に*/
                    acCallback.onAuthPreChange(isNew);
                    /*アカウント登録後の処理*/
                    onCreatedAccount(acCallback, isNew);
                }
            }, null);
        } catch (RuntimeException e) {
            // Exceptions thrown synchronously by addAccount are only logged, and no callback
            // fires.
            e.printStackTrace();
        }
    }

    /**
     * アカウント作成後の処理
     *
     * @param acCallback アカウント作成コールバック
     * @param isNew      新しいアカウントか
     */
    public void onCreatedAccount(final AuthChangeCallback acCallback, final boolean isNew) {

        // The request starts with "getinfo" set to "1"; caller extras may replace it later.
        Map<String, String> postMap = new HashMap<>();
        postMap.put("getinfo", "1");
        // The separate preference name comes from the library component's NIAuth instance, not
        // necessarily from this object.
        NIAuth niAuth = NILibraryApplication.getNILibraryApplication()
                .getLibraryComponent().getNIAuth();
        if (!niAuth.getIndependentPrefName().equals("")) {
            SharedPreferences authPref = NILibraryApplication.getNILibraryApplication().
                    getSharedPreferences(niAuth.getIndependentPrefName(), Context.MODE_PRIVATE);
            // "sid" is the value QrcodeActivity stored in the separate preferences when the code
            // was scanned.
            postMap.put("sid", authPref.getString("sid", ""));
        }

        // Applied last, so these entries override "getinfo" and "sid" on equal keys.
        if (addParamOnCreatedAccount != null) {
            for (Map.Entry<String, String> entry : addParamOnCreatedAccount.entrySet()) {
                postMap.put(entry.getKey(), entry.getValue());
            }
        }

        /*ユーザー情報を取得して各処理をしてから登録完了のコールバック*/
        communicateInterception(postMap, new NITelecomCallBack() {
            @Override
            public void onTelecomCallback(JSONObject jsonObject) {
                acCallback.onAuthChange(isNew, jsonObject);
            }

            @Override
            public void onTelecomError(int errorCode, String errMsg) {
                acCallback.onTelecomError(errorCode, errMsg);
            }
        });
    }

    /**
     * アカウント作成時に追加のパラメーターを渡す
     *
     * @param addParamOnCreatedAccount 渡すパラメーター
     */
    public void setAddParamOnCreatedAccount(Map<String, String> addParamOnCreatedAccount) {
        this.addParamOnCreatedAccount = addParamOnCreatedAccount;
    }

    /**
     * アカウント追加に必要なオプションを取得する
     *
     * @return アカウント追加に必要なオプション
     */
    private Bundle getAuthOptions() {
        // These keys are read by NIAuthenticator.addAccount from the options bundle and by
        // openAuthActivity.
        Bundle authOptions = new Bundle();
        SharedPreferences authPref = context.getSharedPreferences("AUTH", Context.MODE_PRIVATE);
        authOptions.putString("phoneid", authPref.getString("phoneid", ""));
        // "token" is included only when a separate preference file is configured; otherwise the
        // key is absent.
        if (!getIndependentPrefName().equals("")) {
            authPref = context.getSharedPreferences(getIndependentPrefName(), Context.MODE_PRIVATE);
            authOptions.putString("token", authPref.getString("token", ""));
        }
        authOptions.putString("appid", feature);
        try {
            // Uses the app's versionName, and falls back to "1.0.0" when the package lookup fails.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            authOptions.putString("appver", info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            authOptions.putString("appver", "1.0.0");
        }
        // Device label made of Build.MANUFACTURER and Build.MODEL joined by one space.
        authOptions.putString("name", Build.MANUFACTURER + " " + Build.MODEL);
        authOptions.putString("os_type", "Android");
        return authOptions;
    }

    /**
     * クライアント証明書の別名を取得します
     *
     * @return クライアント証明書の別名 未定義を意味するnull文字列を返すことがあります 使用しないを意味する空文字列を返す可能性もあります
     */
    public String getClientCertAlias() {
        // The "clientCertAlias" value in the "CERT" preferences wins; otherwise the first
        // account's stored default is used, and null (undefined) is returned when neither exists.
        // The empty string means no certificate.
        String defaultAlias = null;
        AccountManager accountManager = AccountManager.get(context);
        Account accounts[] = accountManager.getAccountsByType(ACCOUNT_TYPE_NI);
        if (accounts.length > 0) {
            defaultAlias = accountManager.getUserData(accounts[0], DEFAULT_CLIENT_CERT_KEY);
        }
        SharedPreferences authPref = context.getSharedPreferences("CERT", Context.MODE_PRIVATE);
        return authPref.getString("clientCertAlias", defaultAlias);
    }

    /**
     * Applicationのコンテキストを返す
     *
     * @return コンテキスト
     */
    public Context getContext() {
        return context;
    }

    /**
     * フューチャーをユーザーデータから削除する
     */
    public void deleteFeature() {
        AccountManager accountManager = AccountManager.get(context);
        final Account accounts[] = accountManager.getAccountsByType(ACCOUNT_TYPE_NI);
        if (accounts != null && accounts.length > 0) {
            // Removes only the feature flag, so the account remains but getAvailableAccount
            // returns null and isLinked returns false for this feature.
            accountManager.setUserData(accounts[0], getFeature(), null);
        }
    }

    /**
     * 連携用のキーが有効になっているアカウントを取得します
     *
     * @param accountManager AccountManager
     * @return 利用可能なアカウント
     */
    public Account getAvailableAccount(AccountManager accountManager) {
        // Only the first account of the type is examined, even when several exist.
        Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE_NI);
        if (accounts.length <= 0) {
            return null;
        } else {
            String value = accountManager.getUserData(accounts[0], getFeature());
            // The flag must be exactly the string "1"; any other value counts as not linked.
            if (value != null && "1".equals(value)) {
                return accounts[0];
            }
        }
        return null;
    }

    /**
     * 特殊コマンドを送信し、結果をコールバックします
     *
     * @param postMap  送信するコマンド
     * @param callback 戻した結果のコールバック
     */
    public void communicateInterception(Map<String, String> postMap, final NITelecomCallBack callback) {
        // Same as the full overload, with no files attached.
        communicateInterception(postMap, callback, null, null);
    }

    /**
     * 特殊コマンドを送信し、結果をコールバックします
     *
     * @param postMap          送信するコマンド
     * @param callback         戻した結果のコールバック
     * @param fileNameList     送信するファイル名のリスト
     * @param postFileNameList 送信処理に渡す追加のマップ
     */
    public void communicateInterception(final Map<String, String> postMap, final NITelecomCallBack callback, final List<String> fileNameList, final HashMap<String, String> postFileNameList) {

        final AccountManager am = AccountManager.get(context);
        final Account account = getAvailableAccount(am);
        // With no usable account the error is posted through a Handler instead of being called
        // directly, so the callback runs after this method returns; the no-argument Handler needs
        // the calling thread to have a Looper.
        if (account == null) {
            //アカウントがない場合はエラーを返す
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onTelecomError(NITelecomError.NO_ACCOUNT_ERROR, null);
                }
            });
        } else {
            // notifyAuthFailure is true, and with no handler the callback runs on the main thread.
            am.getAuthToken(account, AUTH_TOKEN_TYPE, null, true, new AccountManagerCallback<Bundle>() {
                @Override
                public void run(AccountManagerFuture<Bundle> future) {
                    final NITelecom niTelecom = NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNITelecom();
                    try {
                        Bundle bundle = future.getResult();
                        // The server URL comes from the account's "url" user data.
                        String url = am.getUserData(account, "url");
                        String authToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
                        if (authToken == null || "".equals(authToken)) {
                            Log.d(TAG, "no auth info");
                            // An empty token is reported as AUTH_ERROR through errorBacking, and
                            // nothing is sent.
                            niTelecom.errorBacking(callback, NITelecomError.AUTH_ERROR, null);
                            return;
                        }
                        /*準備ができたので送信*/
                        Map<String, String> postUserMap = getUsualOptions();
                        postUserMap.put("l", authToken);
                        if (postMap != null) {
                            postUserMap.putAll(postMap);
                        }
                        // A successful response goes through interceptCommunication before
                        // reaching the caller; errors go straight to the caller.
                        niTelecom.lowCommunication(url, postUserMap, getUsualCommand(), new NITelecomCallBack() {
                            @Override
                            public void onTelecomCallback(JSONObject jsonObject) {
                                interceptCommunication(jsonObject, callback);
                            }

                            @Override
                            public void onTelecomError(int errorCode, String errMsg) {
                                callback.onTelecomError(errorCode, errMsg);
                            }
                        }, fileNameList, postFileNameList);
                    } catch (OperationCanceledException e) {
                        niTelecom.errorBacking(callback, NITelecomError.AUTH_ERROR, e.getLocalizedMessage());
                    } catch (IOException e) {
                        e.printStackTrace();
                        niTelecom.errorBacking(callback, NITelecomError.UNHANDLED_ERROR, e.getLocalizedMessage());
                    } catch (AuthenticatorException e) {
                        e.printStackTrace();
                        niTelecom.errorBacking(callback, NITelecomError.AUTH_ERROR, e.getLocalizedMessage());
                    }
                }
            }, null);
        }
    }

    /**
     * 普段のパラメーターを取得
     *
     * @return パラメーターマップ
     */
    public Map<String, String> getUsualOptions() {
        // The same phone id as in getAuthOptions, but sent under the key "pid" instead of
        // "phoneid".
        Map<String, String> map = new HashMap<>();
        SharedPreferences authPref = context.getSharedPreferences("AUTH", Context.MODE_PRIVATE);
        map.put("pid", authPref.getString("phoneid", ""));
        map.put("appid", feature);
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            map.put("appver", info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            map.put("appver", "1.0.0");
        }
        // "token" is added only when a separate preference file is configured.
        if (!getIndependentPrefName().equals("")) {
            authPref = context.getSharedPreferences(getIndependentPrefName(), Context.MODE_PRIVATE);
            map.put("token", authPref.getString("token", ""));
        }
        return map;
    }

    /**
     * 受け取ったデータを取り次いでコールバックします<br>
     * 「sname」「gname」「serverversion」を保存し、「icon」「usericon」「photo」の画像を保存または削除します<br>
     *
     * @param jsonObject 受け取ったjsonObject
     * @param callback   結果を受け取るコールバック
     */
    private void interceptCommunication(JSONObject jsonObject, NITelecomCallBack callback) {
        /*空でないデータを保存*/
        SharedPreferences.Editor editor = context.getSharedPreferences("DATA", Context.MODE_PRIVATE).edit();
        // A key is written only when the response contains it, so absent keys keep their
        // previously stored values in "DATA".
        String[] prefText = {"sname", "gname", "serverversion"};
        for (String key : prefText) {
            try {
                if (jsonObject.has(key)) {
                    editor.putString(key, jsonObject.getString(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // apply writes asynchronously; the callback below does not wait for the disk write.
        editor.apply();
        /*画像ファイルの保存か削除*/
        String[] imgName = {"icon", "usericon", "photo"};
        // For each image key present, an empty value deletes the stored file and any other value
        // is decoded and saved as the key plus ".jpg", for example "icon.jpg".
        for (String key : imgName) {
            try {
                if (jsonObject.has(key)) {
                    saveImage(jsonObject.getString(key), key);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The caller receives the full JSON object only after the fields and images are handled.
        callback.onTelecomCallback(jsonObject);
    }

    /**
     * 画像ファイルを保存または削除します<br>
     * encodedImageがnullまたは空の場合は削除します
     *
     * @param encodedImage Base64でエンコードされた画像データ
     * @param saveName     ファイル名
     */
    private void saveImage(String encodedImage, String saveName) {
        // Deleting a file that does not exist is harmless here, since the return value of
        // deleteFile is ignored.
        if (encodedImage == null || "".equals(encodedImage)) {
            context.deleteFile(saveName + ".jpg");
        } else {
            byte[] data = Base64.decode(encodedImage, Base64.DEFAULT);
            FileOutputStream fileOutputStream = null;
            try {
                // MODE_PRIVATE replaces any existing file of the same name.
                fileOutputStream = context.openFileOutput(saveName + ".jpg", Context.MODE_PRIVATE);
                fileOutputStream.write(data);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The stream is closed in finally whether or not the write succeeded.
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 認証画面を開きます<br>
     * 結果はstartActivityForResultで指定したrequestCodeで返ります
     *
     * @param activity    OpeningActivity
     * @param requestCode requestCode
     */
    public void openAuthActivity(Activity activity, int requestCode) {
        // Carries the same data the authenticator would put in the intent, but starts AuthActivity
        // directly and without an AccountAuthenticatorResponse; "returnOK" is set, and the result
        // arrives through onActivityResult with requestCode.
        final Intent intent = new Intent(activity, AuthActivity.class);
        intent.putExtra("returnOK", true);
        /*アカウント追加に必要なデータ*/
        Bundle authOptions = getAuthOptions();
        intent.putExtra("phoneid", authOptions.getString("phoneid"));
        // "token" is null when no separate preference file is configured.
        intent.putExtra("token", authOptions.getString("token"));
        intent.putExtra("appid", authOptions.getString("appid"));
        intent.putExtra("appver", authOptions.getString("appver"));
        intent.putExtra("name", authOptions.getString("name"));
        intent.putExtra("os_type", authOptions.getString("os_type"));

        intent.putExtra("authTokenType", AUTH_TOKEN_TYPE);
        intent.putExtra("com", getRegisterCommand());

        intent.putExtra("feature", getFeature());
        AccountManager accountManager = AccountManager.get(context);
        // Only the previous url and s_id are forwarded here.
        if (accountIsExists()) {
            Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE_NI);
            intent.putExtra("beforeUrl", accountManager.getUserData(accounts[0], "url"));
            intent.putExtra("beforeSid", accountManager.getUserData(accounts[0], "s_id"));
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * True only when a feature is set and the first account carries the flag "1" for it; no token
     * is checked.
     */
    public boolean isLinked() {
        if (feature == null) {
            //連携用のキーがない場合は連携していない
            return false;
        }
        AccountManager accountManager = AccountManager.get(context);
        Account account = getAvailableAccount(accountManager);
        return (account != null);
    }
}
