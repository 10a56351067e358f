/*
 * Receives Firebase instance ID token refreshes, reads the current token from FirebaseInstanceId,
 * logs it through NIDebug under TAG, and hands it to the subclass's doSaveToLocal, which each
 * concrete service must implement to store it.
 */
package jp.co.quarivia.nilibrary.messaging;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import jp.co.quarivia.nilibrary.NIDebug;

public abstract class NiFirebaseInstanceIDService extends FirebaseInstanceIdService {
  /**
   * ログ出力用タグ
   */
  static final String TAG = "NiFirebaseInstanceIDService";

  /**
   * Tokenのリフレッシュを行う。同時にログデバッグによりソースがそのままでも取得のテストができる
   */
  @Override
  public void onTokenRefresh() {
    // Get updated InstanceID token.
    String refreshedToken = FirebaseInstanceId.getInstance().getToken();
    NIDebug.d(TAG, "Refreshed token: " + refreshedToken);
    // The token goes to the subclass exactly as getToken returned it, with no check or change.
    doSaveToLocal(refreshedToken);
  }

  /**
   * SharedPreferences等の端末保存等をここで実装する必要があります。
   *
   * @param token トークン文字列
   */
  protected abstract void doSaveToLocal(String token);
}
