/*
 * Shared base for screens that select people, groups or items with a search field, a clear icon
 * and a progress view. Subclasses assign mSearchV, mClearV and mProgressV, then call the attach
 * methods to wire the keyboard and clear behaviour. Each of the three fetch helpers builds a
 * parameter map with a command name and the search word, and sends it through the library's
 * NITelecom; results arrive on the NITelecomCallBack passed in. buildTelecomError sends errors to
 * TelecomError and, on an authentication change, ends the screen with the new auth data as its
 * result.
 */
package jp.co.quarivia.schedule.activity;

import android.accounts.AuthenticatorException;
import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

import jp.co.quarivia.nilibrary.NILibraryApplication;
import jp.co.quarivia.nilibrary.auth.AuthChangeCallback;
import jp.co.quarivia.nilibrary.telecom.NITelecom;
import jp.co.quarivia.nilibrary.telecom.NITelecomCallBack;
import jp.co.quarivia.schedule.TelecomError;

import org.json.JSONObject;

public abstract class SelectActivity extends AppCompatActivity {

    //-- 変数 ---------------------------------------------------------------
    EditText mSearchV;
    /**
     * None of these views is set here. The subclass must assign each one before the method that
     * uses it runs, or that call throws NullPointerException.
     */
    ImageView mClearV;

    View mProgressV;

    //-- functions-------------------------------------------------------------

    void attachSearchViewEvent() {
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        mSearchV.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on key-down closes the keyboard and is consumed; every other key passes
                // through unhandled.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    imm.hideSoftInputFromWindow(mSearchV.getWindowToken(), 0);
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    void attachClearIconViewEvent() {
        mClearV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is cleared only when it is not already empty, so an empty field gets no
                // extra text-change event.
                if (!String.valueOf(mSearchV.getText()).equals("")) {
                    mSearchV.setText("");
                }
            }
        });
    }

    void buildTelecomError(final int shori, final String mess, Activity activity) {
        final TelecomError te = new TelecomError(getApplicationContext());
        // Only onAuthChange acts. It returns RESULT_CANCELED with extras onAuthChange=true, isNew
        // taken from isGoogle and the JSON as a string, then finishes this activity rather than
        // the one passed in. The other callbacks do nothing.
        te.onTelecomError(shori, mess, activity, new AuthChangeCallback() {
            @Override
            public void onAuthPreChange(boolean isGoogle) {
            }

            @Override
            public void onAuthChange(boolean isGoogle, JSONObject json) {
                final Intent return_intent = new Intent();
                return_intent.putExtra("onAuthChange", true);
                return_intent.putExtra("isNew", isGoogle);
                return_intent.putExtra("jsonObjectStr", json.toString());

                setResult(RESULT_CANCELED, return_intent);
                finish();
            }

            @Override
            public void onTelecomError(int shori, String mess) {
            }

            @Override
            public void onAccountManagerError(AuthenticatorException ae) {
            }
        }, null);
    }

    void progress(boolean isActive) {
        if (isActive) {
            // INVISIBLE keeps the view's layout space, so showing or hiding the progress view does
            // not move the rest of the layout.
            mProgressV.setVisibility(View.VISIBLE);
        } else {
            mProgressV.setVisibility(View.INVISIBLE);
        }
    }

    void getShainSelectData(NITelecomCallBack ntc, String gid, String searchWord, String searchStatus) {
        NITelecom nt = NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNITelecom();

        Map<String, String> parameters = new HashMap<>();
        // condWord is always sent. formatStyle is sent only when searchStatus is non-empty, and
        // searchStatus must not be null because equals is called on it.
        parameters.put("command", "shainSelect");
        parameters.put("gid", gid);
        parameters.put("condWord", searchWord);
        if (!searchStatus.equals("")) {
            parameters.put("formatStyle", searchStatus);
        }

        nt.communication(parameters, ntc);
    }

    void getGroupSelectData(NITelecomCallBack ntc, String searchWord) {
        NITelecom nt = NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNITelecom();

        Map<String, String> parameters = new HashMap<>();
        // The group search sends only the command and the word.
        parameters.put("command", "groupSelect");
        parameters.put("condWord", searchWord);

        nt.communication(parameters, ntc);
    }

    void getItemSelectData(NITelecomCallBack ntc, String searchWord, String i_region, String ic_id, String getNarrowData, String input_data, String ukey, String sch_pid) {
        NITelecom nt = NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNITelecom();

        Map<String, String> parameters = new HashMap<>();
        parameters.put("command", "itemSelect");
        // The item search sends its word under keyword rather than condWord. Every other argument
        // is sent as given, and sc_pid is added only when sch_pid is non-empty; sch_pid must not
        // be null.
        parameters.put("keyword", searchWord);
        parameters.put("i_region", i_region);
        parameters.put("ic_id", ic_id);
        parameters.put("getNarrowData", getNarrowData);
        parameters.put("data", input_data);
        parameters.put("ukey", ukey);
        if (!sch_pid.equals("")) {
            parameters.put("sc_pid", sch_pid);
        }

        nt.communication(parameters, ntc);
    }
}
