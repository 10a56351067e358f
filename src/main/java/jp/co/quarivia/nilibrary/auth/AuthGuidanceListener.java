package jp.co.quarivia.nilibrary.auth;

/**
 * AuthGuidanceFragmentのボタンから呼ばれる、ホストActivity側の処理
 */
public interface AuthGuidanceListener {
    /** QRコード認証の案内へ進む */
    void nextQRGuidance();

    /** パスワード認証の案内へ進む */
    void nextPassGuidance();

    /** QRコードを読み込む */
    void nextLoadQr();

    /** クライアント証明書を使う */
    void nextUseClientCert();

    /** 一つ前のページへ戻る */
    void prevSpecial();

    /** ID・パスワードで認証する */
    void execPasswordAuth(String loginid, String password, String url);
}
