/*
 * Holds integer error codes for network failures and turns them into text for the user.
 * makeFriendlyErrorMessage classifies a caught exception into one of these codes from its type and
 * message. getFormalMessage maps a code to a string resource, and showErrorMsg joins that text
 * with optional extra text and shows it as a long toast. The codes are plain static ints compared
 * with ==, so callers pass code values around rather than exceptions.
 */
package jp.co.quarivia.nilibrary.telecom;

import android.content.Context;
import android.widget.Toast;

import java.util.regex.Pattern;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLProtocolException;

import jp.co.quarivia.nilibrary.R;

/**
 * 通信時のエラーコード定義
 *
 */
public final class NITelecomError {
    /** Exceptionコード : JSONDecoderでのエラー */
    public static int JSON_DECODE_ERROR = 101;
    /** Exceptionコード : JSONEncoderでのエラー */
    public static int JSON_ENCODE_ERROR = 102;
    /** Exceptionコード : クライアント側での通信フォーマットエラー */
    public static int JSON_FORMAT_ERROR = 103;
    /** Exceptionコード : 事前にキャッチしたエラー */
    public static int HANDLED_ERROR = 104;
	/** Exceptionコード : その他エラー */
	public static int UNHANDLED_ERROR = 105;
    /** Exceptionコード : 認証エラー(不正なcode or authh_key) */
    public static int AUTH_ERROR = 106;
    /** Exceptionコード : アカウントが無い(まだ認証前) */
    public static int NO_ACCOUNT_ERROR = 107;
	/** Exceptionコード : HTTP通信エラー(権限なし、接続不可等) */
	public static int HTTP_CLIENT_ERROR = 108;
	/** Exceptionコード : サーバーエラー(500) */
	public static int HTTP_SERVER_ERROR = 109;
	/** Exceptionコード : Basic認証エラー(401) */
	public static int HTTP_BASIC_AUTH_ERROR = 110;
	/** Exceptionコード : 禁止なHTTPリクエスト */
	public static int HTTP_FORBIDDEN_ERROR = 111;
	/** Exceptionコード : 400エラー */
	public static int HTTP_BAD_REQUEST_ERROR = 112;
	/** Exceptionコード : 404エラー */
	public static int HTTP_NOT_FOUND_ERROR = 113;
	/** Exceptionコード : 証明書の所在不明 */
	public static int HTTP_CERT_ERROR = 114;
	/** Exceptionコード : 接続に失敗 */
	public static int HTTP_CONNECT_FAILD = 115;
	/** Exceptionコード : 古いバージョンのサーバー */
	public static int HTTP_OLD_SERVER_ERROR = 116;
	/** Exceptionコード : HTTPSのプロトコル異常 */
	public static int HTTPS_CERT_ERROR = 117;
	/** Exceptionコード : タイムアウト */
	public static int HTTP_TIME_OUT = 118;
	/** Exceptionコード :平文通信が許可されていない */
	public static int HTTP_CLEARTEXT_NOT_PERMITTED = 119;

	/**
	 * Walks the if/else chain to pick one string resource per code, and JSON_FORMAT_ERROR and
	 * HTTP_SERVER_ERROR share the internal-server-error text. Codes without a branch, such as
	 * JSON_ENCODE_ERROR, HANDLED_ERROR or any number outside 101 to 119, fall through to resId 0
	 * and give an empty string.
	 */
	public static String getFormalMessage(Context context, int code) {
		int resId;
		if (code == JSON_DECODE_ERROR) {
			resId = R.string.telecom_invalidjson;
		} else if (code == JSON_FORMAT_ERROR) {
			resId = R.string.telecom_sc_internal_server_error;
		} else if (code == UNHANDLED_ERROR) {
			resId = R.string.telecom_unknowndetail;
		} else if (code == AUTH_ERROR) {
			resId = R.string.telecom_changedauthkey;
		} else if (code == NO_ACCOUNT_ERROR) {
            resId = R.string.auth_plz_auth;
        } else if (code == HTTP_SERVER_ERROR) {
			resId = R.string.telecom_sc_internal_server_error;
		} else if (code == HTTP_CLIENT_ERROR) {
			resId = R.string.telecom_http_client_error;
		} else if (code == HTTP_BASIC_AUTH_ERROR) {
			resId = R.string.telecom_sc_unauthorized;
		} else if (code == HTTP_FORBIDDEN_ERROR) {
			resId = R.string.telecom_sc_forbidden;
		} else if (code == HTTP_BAD_REQUEST_ERROR) {
			resId = R.string.telecom_sc_bad_request;
		} else if (code == HTTP_NOT_FOUND_ERROR) {
			resId = R.string.telecom_sc_not_found;
		} else if (code == HTTP_CERT_ERROR) {
			// HTTP_CERT_ERROR is the only code built from two resources. It returns at once as the
			// connect-failure text, a newline, the cert-path text and a trailing newline.
			return context.getString(R.string.telecom_faild_to_connect) + "\n" +
					context.getString(R.string.telecom_ssl_handshak_cert_path) + "\n";
		} else if (code == HTTP_CONNECT_FAILD) {
			resId = R.string.telecom_faild_to_connect;
		} else if (code == HTTP_OLD_SERVER_ERROR) {
			resId = R.string.auth_oldverserver;
		} else if (code == HTTPS_CERT_ERROR) {
			resId = R.string.telecom_exception_ssl_protocol;
		} else if (code == HTTP_TIME_OUT) {
			resId = R.string.telecom_time_out;
		} else if (code == HTTP_CLEARTEXT_NOT_PERMITTED) {
			resId = R.string.telecom_cleartext_not_permitted;
		} else  {
			resId = 0;
		}

		// 0 marks that no mapping was found; Android never assigns 0 as a resource id, so
		// getString only receives ids chosen above.
		if (resId == 0) {
			return "";
		}

		return context.getString(resId);
	}

	/**
	 * Checks the exception type first, then the message. An SSLHandshakeException maps to
	 * HTTP_CERT_ERROR only when its message starts with
	 * java.security.cert.CertPathValidatorException, and an SSLProtocolException returns
	 * HTTPS_CERT_ERROR at once. Any other exception maps by message prefix to HTTP_CONNECT_FAILD
	 * (Failed or failed to connect) or to HTTP_CLEARTEXT_NOT_PERMITTED. Pattern.matches must match
	 * the whole message, so each trailing .* accepts any rest. A null message or no match gives
	 * UNHANDLED_ERROR.
	 */
	public static int makeFriendlyErrorMessage(Context context, final Exception e) {
        final String msg = e.getMessage();
        int code;

        if (e instanceof SSLHandshakeException) {
            if (msg != null && Pattern.matches("java\\.security\\.cert\\.CertPathValidatorException.*", msg)) {
                code = HTTP_CERT_ERROR;
            } else {
                code = UNHANDLED_ERROR;
            }
        } else if (e instanceof SSLProtocolException){
        	return HTTPS_CERT_ERROR;
        }else {
            if (msg != null) {
                if (Pattern.matches("Failed to connect.*", msg) ||
                        (Pattern.matches("failed to connect.*", msg))) {
                    code = HTTP_CONNECT_FAILD;
                }else if (Pattern.matches("CLEARTEXT communication.*", msg)) {
                    code = HTTP_CLEARTEXT_NOT_PERMITTED;
                } else {
                    code = UNHANDLED_ERROR;
                }
            } else {
                code = UNHANDLED_ERROR;
            }
        }

        // A message exactly equal to timeout overrides whatever code was chosen above, even for an
        // SSLHandshakeException. The SSLProtocolException branch has already returned, so it never
        // reaches this check.
        if (msg != null) {
            if (msg.equals("timeout")) {
                code = HTTP_TIME_OUT;
            }
        }
        return code;
    }

	/**
	 * エラーコードを引数にしてエラーメッセージをトースト表示する
	 *
	 * @param context コンテキスト
	 * @param code エラーコード
	 * @param optMsg 追加メッセージ
	 */
	public static void showErrorMsg(Context context, int code, String optMsg) {
		String msg = NITelecomError.getFormalMessage(context, code);

		// With both parts present the result is the formal text, a newline, then optMsg in
		// parentheses. With no formal text, optMsg stands alone, and a null or empty optMsg leaves
		// the formal text as is. Example: unmapped code 104 with optMsg busy shows just busy.
		if (optMsg != null) {
			if (!optMsg.equals("")) {
				if (msg.equals("")) {
					msg = optMsg;
				} else {
					msg = msg + "\n(" + optMsg + ")";
				}
			}
		}

		Toast.makeText(context, msg , Toast.LENGTH_LONG).show();
	}
}
