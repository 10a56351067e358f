package jp.co.quarivia.nilibrary.telecom;

import org.json.JSONObject;

/**
 * 通信結果を受け取るコールバック
 * NITelecomは必ずHandlerのスレッドでどちらか一方を呼ぶ
 */
public interface NITelecomCallBack {
    /**
     * @param json 成功時のレスポンス(nijsのmessage部分)
     */
    void onTelecomCallback(JSONObject json);

    /**
     * @param errorCode NITelecomErrorのエラーコード
     * @param message エラーメッセージ(無い場合はnull)
     */
    void onTelecomError(int errorCode, String message);
}
