/*
 * Lets the user change two on/off settings and wipe local data. Each switch is loaded from the
 * Constants.INDEPENDENT_PREF preferences and written back as 1 or 0 whenever it changes, whether
 * the switch itself or its surrounding row is tapped. The delete button asks for confirmation,
 * then calls UtilApp.deleteAll with this activity as the AllDeleteCallback; onAfterDelete shows
 * the outcome and records that a delete ran. Leaving by the up arrow or the back key returns
 * RESULT_CANCELED carrying that record as isAfterDelete.
 */
package jp.co.quarivia.schedule.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.quarivia.nilibrary.ui.NIUIEvent;
import jp.co.quarivia.schedule.AllDeleteCallback;
import jp.co.quarivia.schedule.Constants;
import jp.co.quarivia.schedule.R;
import jp.co.quarivia.schedule.utils.UtilApp;

import org.apache.commons.lang.BooleanUtils;

/**
 * 設定なんかを変更する画面。
 */
public class SettingActivity extends AppCompatActivity implements AllDeleteCallback {

    //-- 定数 ---------------------------------------------------------------
    static final int REQUEST_CODE_SETTING = 600;

    //-- 変数 ---------------------------------------------------------------
    Context mCon;

    /**
     * Preferences opened in mode 0 (private). The settings are stored there as ints, not booleans.
     */
    private SharedPreferences mPrefSC;

    /**
     * Set to true once onAfterDelete runs, whether or not the delete succeeded, and sent back to
     * the caller as the isAfterDelete extra.
     */
    private boolean mIsAfterDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);

        // mCon is this activity. The delete dialog and onAfterDelete cast it to Activity and to
        // AllDeleteCallback, which works because this class is both.
        mCon = this;
        mPrefSC = getSharedPreferences(Constants.INDEPENDENT_PREF, 0);
        mIsAfterDelete = false;

        this.setTitle(R.string.menu_setting);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        final Switch auto = findViewById(R.id.setting_autoupdate_switch);
        // Any non-zero stored value reads as on. A missing key defaults to 1, so auto update
        // starts enabled.
        auto.setChecked(BooleanUtils.toBoolean(mPrefSC.getInt(Constants.SETTING_AUTO_UPDATE, 1)));
        findViewById(R.id.setting_autoupdate_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle() also fires the checked-change listener set below, which writes the same
                // value, so a row tap stores the setting twice with the same result.
                auto.toggle();
                mPrefSC.edit().putInt(Constants.SETTING_AUTO_UPDATE, BooleanUtils.toInteger(auto.isChecked())).apply();
            }
        });
        auto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPrefSC.edit().putInt(Constants.SETTING_AUTO_UPDATE, BooleanUtils.toInteger(isChecked)).apply();
            }
        });

        final Switch prv = findViewById(R.id.setting_privacydefault_switch);
        // A missing key defaults to 0, so the privacy default starts off.
        prv.setChecked(BooleanUtils.toBoolean(mPrefSC.getInt(Constants.SETTING_PRIVACY_DEFAULT, 0)));
        findViewById(R.id.setting_privacydefault_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prv.toggle();
                mPrefSC.edit().putInt(Constants.SETTING_PRIVACY_DEFAULT, BooleanUtils.toInteger(prv.isChecked())).apply();
            }
        });
        prv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPrefSC.edit().putInt(Constants.SETTING_PRIVACY_DEFAULT, BooleanUtils.toInteger(isChecked)).apply();
            }
        });

        final Button deldb = findViewById(R.id.setting_deletedb_btn);
        deldb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Activity activity = (Activity) mCon;
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // The dialog cannot be dismissed with back or an outside tap. No only closes it;
                // Yes starts the delete.
                builder.setCancelable(false);
                builder.setTitle(SettingActivity.this.getResources().getString(R.string.common_operation_confirm));
                builder.setMessage(SettingActivity.this.getResources().getString(R.string.setting_deletedb_alert));
                builder.setNegativeButton(activity.getString(R.string.common_no), null);
                // deleteAll runs with the application context and gets this activity as its
                // callback, so the result comes back through onAfterDelete.
                builder.setPositiveButton(activity.getString(R.string.common_yes), new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 全て廃棄。
                        UtilApp.deleteAll(getApplicationContext(), (AllDeleteCallback) mCon);
                    }
                });
                builder.create().show();
            }
        });
    }

    @Override
    public void onAfterDelete(final Integer isRenewSuccess) {
        mIsAfterDelete = true;

        final Activity activity = (Activity) mCon;
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        // Only exactly 1 counts as success; any other value shows the error message. A null
        // argument would throw when unboxed for this comparison.
        if (isRenewSuccess == 1) {
            builder.setMessage(getResources().getString(R.string.setting_deletedb_success));
        } else {
            builder.setMessage(getResources().getString(R.string.setting_deletedb_error));
        }
        builder.setPositiveButton(activity.getString(R.string.common_ok), null);
        builder.create().show();
    }

    /**
     * 戻り時
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        NIUIEvent.antiRenda(item);

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up returns the same result as the back key below: RESULT_CANCELED carrying
                // isAfterDelete, even after a delete that succeeded.
                final Intent intent = new Intent();
                intent.putExtra("isAfterDelete", mIsAfterDelete);
                this.setResult(RESULT_CANCELED, intent);
                finish();
                return true;
        }

        //-- それでも意図したIdがつかなかったときはこっちへ
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
        // The back key is handled here instead of by the superclass. Every other key returns false
        // without calling super.onKeyDown, so none of them gets the superclass's default handling.
        if (key == KeyEvent.KEYCODE_BACK) {
            final Intent intent = new Intent();
            intent.putExtra("isAfterDelete", mIsAfterDelete);
            this.setResult(RESULT_CANCELED, intent);
            finish();
            return true;
        }

        return false;
    }
}
