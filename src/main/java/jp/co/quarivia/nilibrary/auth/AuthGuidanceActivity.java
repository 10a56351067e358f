/*
 * Hosts a paged login guide. The current page number lives in statePageId, and each change
 * replaces the container fragment with an AuthGuidanceFragment for that page and then resets the
 * prev/next controls. Pages move through the prev/next TextViews wired in onStart and through the
 * listener callbacks the fragment fires. The flow ends by setting RESULT_OK and finishing, either
 * with a QR or client-certificate flag, or after a password login. That login request is built in
 * execPasswordAuth from the launching Intent's extras and answers through onTelecomCallback or
 * onTelecomError.
 */
package jp.co.quarivia.nilibrary.auth;

import android.accounts.AccountAuthenticatorResponse;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.transition.Fade;

import icepick.Icepick;
import icepick.State;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.quarivia.nilibrary.NILibraryApplication;
import jp.co.quarivia.nilibrary.R;
import jp.co.quarivia.nilibrary.telecom.NITelecomCallBack;
import jp.co.quarivia.nilibrary.telecom.NITelecomError;

import org.json.JSONObject;

public class AuthGuidanceActivity extends AppCompatActivity
        implements AuthGuidanceListener, NITelecomCallBack {

    /**
     * The page numbers are consecutive so prev/next can step with ++ and --. The QR pages are 3–4
     * and the password pages 5–7, and both branches leave from page 2.
     */
    static int PAGE_ID_GUIDANCE_START = 1;
    static int PAGE_ID_AUTH_CHOICE = 2;
    static int PAGE_ID_QR_1 = 3;
    static int PAGE_ID_QR_2 = 4;
    static int PAGE_ID_PASS_1 = 5;
    static int PAGE_ID_PASS_2 = 6;
    static int PAGE_ID_PASS_3 = 7;

    @State AccountAuthenticatorResponse aar;
    @State String feature;
    @State String phoneid;
    @State String token;
    @State String appid;
    @State String appver;
    @State String name;
    @State String com;
    @State String authTokenType;
    @State String url;
    @State String sid;
    @State String sname;
    @State String lid;

    @State String beforeUrl;
    @State String beforeSid;
    @State boolean returnOK = false;
    @State boolean isGuidance = false;

    private int statePageId = PAGE_ID_GUIDANCE_START;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_guidance);
        // Restoring first means the Intent extras read below overwrite the restored values of the
        // same fields. Fields not reassigned here keep their restored values, such as url, which
        // execPasswordAuth sets.
        Icepick.restoreInstanceState(this, savedInstanceState);
        Intent intent = getIntent();
        returnOK = intent.getBooleanExtra("returnOK", false);
        aar = intent.getParcelableExtra("accountAuthenticatorResponse");
        // Tells the account framework that the request is still in progress in this activity
        // rather than already answered.
        if(aar != null) {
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

        setTitle(R.string.auth_guide_login);
        // A fresh start opens the first page, while a recreated activity reopens the saved page,
        // e.g. page 6 after a rotation on the second password screen.
        if(savedInstanceState == null) {
            statePageId = PAGE_ID_GUIDANCE_START;
        } else {
            statePageId = savedInstanceState.getInt("statePageId");
        }
        AuthGuidanceFragment mMainFragment = AuthGuidanceFragment.newInstance(statePageId);

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.auth_guidance_container, mMainFragment, "AuthGuidanceFragment")
                .commit();

        // Button visibility depends only on statePageId, so this call must come after the page
        // assignment above.
        moveBtnDispCtrl();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("statePageId", statePageId);
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }


    /**
     * Left empty so the back key neither pops pages nor closes the activity; navigation goes
     * through the guide controls and the page callbacks.
     */
    @Override
    public void onBackPressed(){
        //何もしない
    }

    @Override
    protected void onStart() {
        super.onStart();
        TextView prev = (TextView)findViewById(R.id.guide_prev);
        prev.setOnClickListener(view -> {
            // QR_1 and PASS_1 each sit right after the choice page, so back returns to page 2
            // instead of stepping. Plain stepping would turn 5 into 4, which is the second QR
            // page.
            if(statePageId == PAGE_ID_QR_1 || statePageId == PAGE_ID_PASS_1) {
                statePageId = PAGE_ID_AUTH_CHOICE;
            } else {
                statePageId--;
            }
            movePage(statePageId);
            moveBtnDispCtrl();
        });

        TextView next = (TextView)findViewById(R.id.guide_next);
        next.setOnClickListener(view -> {
            // No upper check is made here. moveBtnDispCtrl hides next on pages 2, 4 and 7, so the
            // visible next button moves only 1→2, 3→4, 5→6 and 6→7.
            statePageId++;
            movePage(statePageId);
            moveBtnDispCtrl();
        });
    }


    /**
     * Called from the choice page, this jumps straight to page 3 rather than stepping;
     * nextPassGuidance does the same for page 5.
     */
    @Override
    public void nextQRGuidance() {
        statePageId = PAGE_ID_QR_1;
        movePage(statePageId);
        moveBtnDispCtrl();
    }

    @Override
    public void nextPassGuidance() {
        statePageId = PAGE_ID_PASS_1;
        movePage(statePageId);
        moveBtnDispCtrl();
    }

    /**
     * Ends the activity with RESULT_OK and an int extra "qr" of 1. nextUseClientCert does the same
     * with "useClientCert", so the caller tells the two apart by which key is present.
     */
    @Override
    public void nextLoadQr() {
        Intent intent = new Intent();
        intent.putExtra("qr", 1);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void nextUseClientCert() {
        Intent intent = new Intent();
        intent.putExtra("useClientCert", 1);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Steps back one page without the branch handling of the prev control, e.g. from 7 to 6.
     */
    @Override
    public void prevSpecial() {
        statePageId--;
        movePage(statePageId);
        moveBtnDispCtrl();
    }

    @Override
    public void execPasswordAuth(String loginid, String password, String tempUrl) {
        ArrayList<String> errMsg = new ArrayList<>();

        //URL チェック
        if(tempUrl.equals("")) {
            errMsg.add(getString(R.string.auth_destination_url_word) + "：" +
                    getString(R.string.error_no_ipnut));
        } else {
            //URLの一部を切り落とす
            String url = tempUrl;
            if(url.contains("/niware/")) url = url.substring(0, url.indexOf("/niware/"));
            if(url.contains("/nisfa/")) url = url.substring(0, url.indexOf("/nisfa/"));
            if(url.contains("/nicrm/")) url = url.substring(0, url.indexOf("/nicrm/"));
            //末尾に/があるかどうか
            if(!url.endsWith("/")) url = url + "/";
            url = url + "system/mobile/mbapi.php";
            // The shaped URL replaces the typed one, so it is what gets checked, sent and returned
            // in the result.
            tempUrl = url;      //切り落とし後の正しいURLで記録

            if(!Patterns.WEB_URL.matcher(url).matches()) {
                errMsg.add(getString(R.string.auth_destination_url) + "：" +
                        getString(R.string.error_invalid_url));
            }
        }

        //ID チェック
        if(loginid.equals("")) {
            errMsg.add("ID：" + getString(R.string.error_no_ipnut));
        }

        //PW チェック
        if(password.equals("")) {
            errMsg.add("Password：" + getString(R.string.error_no_ipnut));
        }

        // Any error stops the request. With an empty ID and password, for example, the dialog
        // shows two lines; indexVal keeps a newline off the first line, so the lines are joined by
        // exactly one newline.
        if(errMsg.size() > 0) {
            //エラーメッセージを作成
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.error_input));
            StringBuilder msg = new StringBuilder();
            int indexVal = 0;
            for(String message : errMsg) {
                if(indexVal > 0) {
                    msg.append("\n");
                }
                msg.append(message);
                indexVal++;
            }
            builder.setMessage(msg.toString());
            builder.setPositiveButton(
                    getString(R.string.common_cancel),
                    (dialogInterface, i) -> {});
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            //アカウント作成に必要な情報を挿入する
            Intent intent = new Intent();
            intent.putExtra("loginid", loginid);
            intent.putExtra("password", password);
            intent.putExtra("url", tempUrl);
            // Kept in the field so that onTelecomCallback can return the shaped URL.
            url = tempUrl;


            Map<String, String> params = new HashMap<>();
            params.put("l", null);
            params.put("phoneid", phoneid);
            params.put("token", token);
            params.put("appid", appid);
            params.put("appver", appver);
            params.put("name", name);
            params.put("os_type", "Android");
            params.put("loginid", intent.getStringExtra("loginid"));
            params.put("password", intent.getStringExtra("password"));
            NILibraryApplication.getNILibraryApplication().getLibraryComponent()
                    .getNITelecom().lowCommunication(
                            url, params, com, this);
            // Stays visible until a reply comes. onTelecomError hides it again, and
            // onTelecomCallback finishes the activity.
            ProgressBar prog = (ProgressBar)findViewById(R.id.guidance_progress);
            if(prog != null) {
                findViewById(R.id.guidance_progress).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each move builds a new fragment for the page and replaces the one in the container with a
     * 500 ms fade-in; the transaction is not added to the back stack.
     */
    private void movePage(int stateId) {
        AuthGuidanceFragment mMainFragment = AuthGuidanceFragment.newInstance(stateId);
        mMainFragment.setEnterTransition(new Fade().setDuration(500));
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.auth_guidance_container, mMainFragment, "AuthGuidanceFragment")
                .commit();
    }

    /**
     * Visibility per page: page 1 hides prev, pages 2 and 4 hide next, page 7 hides both, and
     * pages 3, 5 and 6 show both. INVISIBLE keeps the hidden view's space in the layout.
     */
    private void moveBtnDispCtrl() {
        TextView prev = (TextView)findViewById(R.id.guide_prev);
        TextView next = (TextView)findViewById(R.id.guide_next);
        if(statePageId == PAGE_ID_GUIDANCE_START) {
            prev.setVisibility(View.INVISIBLE);
            next.setVisibility(View.VISIBLE);
        } else if (statePageId == PAGE_ID_AUTH_CHOICE || statePageId == PAGE_ID_QR_2 ) {
            prev.setVisibility(View.VISIBLE);
            next.setVisibility(View.INVISIBLE);
        } else if (statePageId == PAGE_ID_PASS_3) {
            prev.setVisibility(View.INVISIBLE);
            next.setVisibility(View.INVISIBLE);
        } else {
            prev.setVisibility(View.VISIBLE);
            next.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any reply that reaches this callback is taken as a successful login. The raw JSON text goes
     * back as "passAuthResult" together with the URL saved in execPasswordAuth.
     */
    @Override
    public void onTelecomCallback(JSONObject data) {
        //認証OKテスト成功
        //メインアクティビティに結果を送る
        Intent intent = new Intent();
        intent.putExtra("passAuthResult", data.toString());

        intent.putExtra("url", url);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onTelecomError(int errorCode, String data) {
        // Hides the progress bar shown by execPasswordAuth and keeps the activity open so the user
        // can try again.
        ProgressBar prog = (ProgressBar) findViewById(R.id.guidance_progress);
        if(prog != null) {
            findViewById(R.id.guidance_progress).setVisibility(View.GONE);
        }
        // AUTH_ERROR shows a fixed message with no title. Other codes show a titled dialog: -1
        // shows data as it is, and any other code shows its formal message, with data appended in
        // full-width brackets when it is non-empty. For example, data "timeout" gives the code's
        // message followed by （timeout）.
        if(errorCode == NITelecomError.AUTH_ERROR) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setPositiveButton(R.string.common_ok, (dialogInterface, i) -> { });
            builder.setMessage(R.string.auth_error_title);
            builder.show();
        } else {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setTitle(R.string.auth_error_title);
            builder.setPositiveButton(R.string.common_ok, (dialogInterface, i) -> { });
            String msg = data;
            if(errorCode != -1) {
                if(data != null && !"".equals(data)) {
                    msg = NITelecomError.getFormalMessage(this, errorCode) + "（" + data + "）";
                } else {
                    msg = NITelecomError.getFormalMessage(this, errorCode);
                }
            }
            builder.setMessage(msg);
            builder.show();
        }
    }
}
