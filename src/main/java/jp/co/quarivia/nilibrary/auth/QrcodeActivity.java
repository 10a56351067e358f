/*
 * Scanner screen that reads a registration code with the journeyapps DecoratedBarcodeView in
 * continuous mode. Each result pauses the camera, drops the first character of the text,
 * Base64-decodes the rest and parses it as JSON. The payload must contain "url" and "l_id" and a
 * "v" version not below NIAuth.getVersionQR. A valid payload returns l_id, s_id, s_name and url as
 * RESULT_OK extras and stores s_id in the separate preferences when one is configured. Any failure
 * resumes the camera and shows a snackbar message, while an outdated version shows a dialog that
 * closes the screen.
 */
package jp.co.quarivia.nilibrary.auth;

import android.accounts.AccountAuthenticatorActivity;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import icepick.Icepick;

import java.util.List;

import jp.co.quarivia.nilibrary.NILibraryApplication;
import jp.co.quarivia.nilibrary.R;
import jp.co.quarivia.nilibrary.ui.NIEasySnackbar;

import org.json.JSONException;
import org.json.JSONObject;

public class QrcodeActivity extends AccountAuthenticatorActivity implements BarcodeCallback {

    public final String TAG = "QrcodeActivity";
    /**
     * Assigned in onCreate and then paused and resumed with the activity lifecycle.
     */
    private DecoratedBarcodeView preview;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Icepick saves the fields annotated for it; onCreate restores them.
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        Icepick.restoreInstanceState(this, savedInstanceState);
        // The view is decoding continuously, so barcodeResult keeps firing until the preview is
        // paused.
        preview = findViewById(R.id.aqr_dbv_main);

        /*フレームつきのBarcordView*/
        preview.decodeContinuous(this);
    }

    @Override
    public void possibleResultPoints(List<ResultPoint> resultPoints) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera while the activity is not in the foreground.
        preview.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        preview.resume();
    }

    @Override
    public void barcodeResult(BarcodeResult barcodeResult) {
        // Paused first, so no new result arrives while this one is handled; restartPreview resumes
        // it.
        preview.pause();
        findViewById(R.id.aqr_progress).setVisibility(View.VISIBLE);
        if (barcodeResult == null) {
            restartPreview(R.string.auth_register_jsondecodeerror);
            return;
        }
        String encoded = barcodeResult.getText();
        if (encoded == null || "".equals(encoded)) {
            restartPreview(R.string.auth_register_jsondecodeerror);
            return;
        }
        // The first character is not part of the Base64 data, so it is dropped before decoding.
        returnDecodedData(encoded.substring(1));
    }

    /**
     * jsonデータをデコードする
     *
     * @param dataStr デコードするjson文字列
     */
    private void returnDecodedData(String dataStr) {
        Intent intent = new Intent();
        try {
            // Invalid Base64 throws IllegalArgumentException, which sends the user back to
            // scanning.
            dataStr = new String(Base64.decode(dataStr, Base64.DEFAULT));
        } catch (IllegalArgumentException e1) {
            restartPreview(R.string.auth_register_jsondecodeerror);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(dataStr);
            // Without "url" or "l_id" the payload is rejected and scanning resumes.
            if (jsonObject.has("url") && jsonObject.has("l_id")) {
                NIAuth niAuth = NILibraryApplication.getNILibraryApplication()
                        .getLibraryComponent().getNIAuth();
                Integer version = niAuth.getVersionQR();
                // "v" is parsed as an integer and compared with the configured minimum; for
                // example, with a minimum of 4 and a "v" of "3", the dialog appears and nothing is
                // returned. A missing "v" throws JSONException and resumes scanning.
                if (Integer.parseInt(jsonObject.getString("v")) < version) {
                    oldVersionDialog(version);
                    return;
                }
                // A missing "s_id" or "s_name" throws JSONException, so nothing is returned and
                // scanning resumes.
                intent.putExtra("l_id", jsonObject.getString("l_id"));
                intent.putExtra("s_id", jsonObject.getString("s_id"));
                intent.putExtra("s_name", jsonObject.getString("s_name"));
                intent.putExtra("url", jsonObject.getString("url"));
                /*分離したSharedPreferenceにsidを保存*/
                if (!niAuth.getIndependentPrefName().equals("")) {
                    SharedPreferences.Editor editor = NILibraryApplication.getNILibraryApplication().
                            getSharedPreferences(niAuth.getIndependentPrefName(), Context.MODE_PRIVATE).edit();
                    editor.putString("sid", jsonObject.getString("s_id"));
                    editor.commit();
                }
                findViewById(R.id.aqr_progress).setVisibility(View.GONE);
                // The extras go back to the caller that started this activity.
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                restartPreview(R.string.auth_register_base64error);
            }
        } catch (JSONException e) {
            restartPreview(R.string.auth_register_jsondecodeerror);
        }
    }

    /**
     * 読み取り開始に戻す
     *
     * @param resourceId メッセージ
     */
    private void restartPreview(int resourceId) {
        // Resumes the camera and hides the progress view before showing the message.
        preview.resume();
        findViewById(R.id.aqr_progress).setVisibility(View.GONE);
        NIEasySnackbar.toast(preview, this, getString(resourceId));
    }

    /**
     * バージョンが足りない場合に表示するダイアログ
     *
     * @param version バージョン数
     * @return ダイアログ
     */
    protected AlertDialog oldVersionDialog(int version) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.common_error);
        String s;
        // Version 4 selects the first version text for the message, and any other version selects
        // the second.
        if (version == 4) {
            s = String.format(getString(R.string.auth_oldverserver_msg1), "11.2.48");
        } else {
            s = String.format(getString(R.string.auth_oldverserver_msg1), "11.2.9");
        }
        builder.setMessage(s);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // The activity finishes without setResult, so the caller receives RESULT_CANCELED.
                findViewById(R.id.aqr_progress).setVisibility(View.GONE);
                QrcodeActivity.this.finish();
            }
        });
        // The dialog is not cancelable, so only the button can close it, and that button always
        // ends the activity.
        return builder.show();
    }
}
