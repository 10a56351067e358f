package jp.co.quarivia.nilibrary.auth;

import android.accounts.AuthenticatorException;

import org.json.JSONObject;

/**
 * NIAuth.authCheckに渡すアカウント切り替えのコールバック
 */
public interface AuthChangeCallback {
    /**
     * アカウント情報登録の前に呼ばれる
     * @param isNew 新規アカウントか否か
     */
    void onAuthPreChange(boolean isNew);

    /**
     * アカウント登録後、ユーザー情報の取得に成功した時に呼ばれる
     * @param isNew 新規アカウントか否か
     * @param json 取得したユーザー情報
     */
    void onAuthChange(boolean isNew, JSONObject json);

    /**
     * ユーザー情報の取得に失敗した時に呼ばれる
     */
    void onTelecomError(int errorCode, String message);

    /**
     * AccountManagerでのエラー
     */
    void onAccountManagerError(AuthenticatorException error);
}
