/*
 * Provides a word-search screen over schedules. Text typed into the search field is remembered,
 * and when it changes to a new non-blank value the list fragment in the search container gets a
 * new condition and reloads. As that list's CalendarControl, getSchedule loads schedules matching
 * the remembered word through ScheduleLoader and hands them back. Opening an entry starts the form
 * screen for a result. A returned save or delete goes to FormRegister, whose callbacks reload the
 * list, and communication errors are shown through TelecomError.
 */
package jp.co.quarivia.schedule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.List;

import jp.co.quarivia.nilibrary.ui.NIUIEvent;
import jp.co.quarivia.schedule.FormMdl;
import jp.co.quarivia.schedule.FormMdlSaveCallback;
import jp.co.quarivia.schedule.FormOpener;
import jp.co.quarivia.schedule.FormRegister;
import jp.co.quarivia.schedule.ListedFragment;
import jp.co.quarivia.schedule.R;
import jp.co.quarivia.schedule.ScheduleApplication;
import jp.co.quarivia.schedule.TelecomError;
import jp.co.quarivia.schedule.calen.CalendarControl;
import jp.co.quarivia.schedule.calen.CalendarControlCallback;
import jp.co.quarivia.schedule.calen.CalendarRemote;
import jp.co.quarivia.schedule.calen.SCCalendar;
import jp.co.quarivia.schedule.database.SC_ScheduleData;
import jp.co.quarivia.schedule.database.ScheduleLoadCallback;
import jp.co.quarivia.schedule.database.ScheduleLoader;
import jp.co.quarivia.schedule.utils.UtilString;

public class SearchActivity extends AppCompatActivity implements TextWatcher, CalendarControl {

    static final int REQUEST_CODE_SEARCH = 500;
    private EditText mSearchV;
    /**
     * Read from the launching intent's "sid" extra, so it is null if the caller left that extra
     * out. It is passed unchanged to the list fragment at creation and again on every condition
     * change.
     */
    private String mSid;

    /**
     * Last non-blank search text that was applied, stored untrimmed. An empty string means there
     * is no active search; in that case the list is hidden and getSchedule loads nothing.
     */
    private String mPrevWord = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        setTitle(R.string.word_search);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final Intent i = this.getIntent();
        mSid = i.getStringExtra("sid");
        mSearchV = findViewById(R.id.search_text);
        // Registering the watcher before the fragment is added does no harm, because
        // afterTextChanged looks the fragment up only when the text actually changes.
        mSearchV.addTextChangedListener(this);

        // The list fragment is created here with the fixed arguments shown. Later code finds it by
        // container id rather than by the "ListedFragment" tag, and drives it only if it
        // implements CalendarRemote.
        this.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_search,
                        ListedFragment.newInstance(
                                SCCalendar.getInstance(), 3, mSid, false, true, true, false
                        ),
                        "ListedFragment")
                .commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        final InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        // Listeners are attached on every resume, and each one replaces the previous listener on
        // the same view.
        mSearchV.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on key-down only closes the keyboard and is consumed, so no newline is
                // inserted. The search has already run as the text changed.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    imm.hideSoftInputFromWindow(mSearchV.getWindowToken(), 0);
                    return true;
                } else {
                    return false;
                }
            }
        });

        findViewById(R.id.search_icon_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged. Its blank branch resets mPrevWord and
                // hides both the clear icon and the container.
                mSearchV.setText("");
                findViewById(R.id.container_search).setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // キーボードを閉じる
        final InputMethodManager input = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        View cf = this.getCurrentFocus();
        // getCurrentFocus is null when no view holds focus, and then there is no window token to
        // hide the keyboard from.
        if (cf != null) {
            input.hideSoftInputFromWindow(cf.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        NIUIEvent.antiRenda(item);

        // Only the up arrow is handled; it closes the screen without setting a result. Every other
        // item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        //-- それでも意図したIdがつかなかったときはこっちへ
        return super.onOptionsItemSelected(item);
    }

    ////////// 検索イベント ////////////////////////////////////////////////////
    /**
     * 検索語が変わったら一覧を再読み込みする
     */
    @Override
    public void afterTextChanged(Editable s) {
        // The blank check uses the trimmed text, but the stored and compared word is untrimmed.
        // Typing "ab" and then "ab " reloads twice, while "   " counts as empty and clears the
        // search.
        if (!UtilString.trimWhitespace(s.toString()).equals("")) {
            // An unchanged word is skipped, so setting the same text again does not reload a
            // second time.
            if (!mPrevWord.equals(s.toString())) {
                mPrevWord = s.toString();
                findViewById(R.id.search_icon_clear).setVisibility(View.VISIBLE);
                findViewById(R.id.container_search).setVisibility(View.VISIBLE);

                Fragment searchFrag = this.getSupportFragmentManager().findFragmentById(R.id.container_search);
                // The fragment gets the current SCCalendar instance and mSid. The word itself is
                // not passed here; getSchedule reads it from mPrevWord when the reload asks for
                // data.
                if (searchFrag instanceof CalendarRemote) {
                    ((CalendarRemote) searchFrag).changeCondition(SCCalendar.getInstance(), mSid);
                    ((CalendarRemote) searchFrag).notifyReload(false);
                }
            }
        } else {
            mPrevWord = "";
            findViewById(R.id.search_icon_clear).setVisibility(View.INVISIBLE);
            findViewById(R.id.container_search).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * CalendarControlインターフェース。
     *
     * @see jp.co.quarivia.schedule.calen.CalendarControl
     */
    @Override
    public void saveMdl(FormMdl mdl, String sid) {

    }

    @Override
    public void getSchedule(final SCCalendar startCalendar, final SCCalendar endCalendar, String sid, final CalendarControlCallback callback) {
        ScheduleLoader loader = new ScheduleLoader();
        Bundle bundle = new Bundle();
        bundle.putString("word", mPrevWord);

        if (!mPrevWord.equals("")) {
            loader.getSchedules((ScheduleApplication) getApplication(), this.getApplicationContext(), startCalendar, endCalendar, sid, bundle, new ScheduleLoadCallback() {
                @Override
                public void isServerLoading(boolean isLoad) {
                    // Nothing
                }

                @Override
                public void getScheduleCallback(List<SC_ScheduleData> scheduledatas, Boolean isBefore) {
                    callback.getScheduleCallback(scheduledatas);
                }

                @Override
                public void onErrorCallback(int shori, String mess) {
                    final TelecomError te = new TelecomError(getApplicationContext());
                    te.onTelecomError(shori, mess, SearchActivity.this, null, null);
                }
            });
        }
    }

    //-- 共通イベント -------------------------------------------------------
    @Override
    public boolean openScheduleForm(SC_ScheduleData temp) {
        // The result is whatever FormOpener.buildFormOpenIntent returns. Any intent it builds
        // arrives through intentBack, which starts the form with REQUEST_CODE_FORM so that
        // onActivityResult receives the outcome.
        FormOpener.FormOpenerIntent foi = new FormOpener.FormOpenerIntent() {
            @Override
            public void intentBack(Intent bi) {
                startActivityForResult(bi, FormActivity.REQUEST_CODE_FORM);
            }
        };
        return FormOpener.buildFormOpenIntent(this, temp, foi);
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent requestIntent) {

        super.onActivityResult(requestCode, resultCode, requestIntent);

        // Only form results are handled. A save result goes to FormRegister.save and a delete
        // result to FormRegister.delete, each with the returned intent; any other result code does
        // nothing.
        switch (requestCode) {
            case FormActivity.REQUEST_CODE_FORM:

                if (resultCode == FormActivity.RESULT_CODE_SAVE) {
                    //-- 更新ボタンを押して帰ってきたとき
                    FormRegister fs = new FormRegister();

                    fs.save(this.getApplicationContext(), requestIntent, new FormMdlSaveCallback() {
                        // This field initializer runs when the callback object is built, before
                        // save is called, so f is whatever fragment the container holds at that
                        // moment.
                        Fragment f = getSupportFragmentManager().findFragmentById(R.id.container_search);

                        // After a save, the list reloads on server success, local success, failure
                        // and rollback. It does not reload on caution, rollback failure or
                        // confirm.
                        @Override
                        public void onSaveSuccess() {
                            if (f instanceof CalendarRemote)
                                ((CalendarRemote) f).notifyReload(false);
                        }

                        @Override
                        public void onSaveLocalSuccess() {
                            if (f instanceof CalendarRemote)
                                ((CalendarRemote) f).notifyReload(false);
                        }

                        @Override
                        public void onSaveFail(String mess) {
                            if (f instanceof CalendarRemote)
                                ((CalendarRemote) f).notifyReload(false);
                        }

                        @Override
                        public void onSaveCaution(String mess) {
                            // Nothing
                        }

                        @Override
                        public void onRollbackUnsavedFail(String mess) {
                            // Nothing
                        }

                        @Override
                        public void onRollbackUnsaved() {
                            // 再描画
                            if (f instanceof CalendarRemote)
                                ((CalendarRemote) f).notifyReload(false);
                        }

                        @Override
                        public void onSaveConfirm(String mess, String sce_id) {
                            // Nothing
                        }
                    });

                } else if (resultCode == FormActivity.RESULT_CODE_DELETE) {
                    //-- 削除ボタンを押して帰ってきたとき
                    FormRegister fs = new FormRegister();

                    fs.delete(this.getApplicationContext(), requestIntent, new FormMdlSaveCallback() {
                        // Captured when the callback is built, the same way as in the save branch.
                        Fragment f = getSupportFragmentManager().findFragmentById(R.id.container_search);

                        @Override
                        public void onSaveSuccess() {
                            // Nothing
                        }

                        // After a delete, the list reloads only here and in onRollbackUnsaved;
                        // every other outcome, including onSaveSuccess, leaves the list as it is.
                        @Override
                        public void onSaveLocalSuccess() {
                            if (f instanceof CalendarRemote)
                                ((CalendarRemote) f).notifyReload(false);
                        }

                        @Override
                        public void onSaveFail(String mess) {
                            // Nothing
                        }

                        @Override
                        public void onSaveCaution(String mess) {
                            // Nothing
                        }

                        @Override
                        public void onRollbackUnsavedFail(String mess) {
                            // Nothing
                        }

                        @Override
                        public void onRollbackUnsaved() {
                            // 再描画
                            if (f instanceof CalendarRemote)
                                ((CalendarRemote) f).notifyReload(false);
                        }

                        @Override
                        public void onSaveConfirm(String mess, String sce_id) {
                            // Nothing
                        }
                    });
                }

                break;
        }
    }

    @Override
    public boolean hasRightForNew(String s, String sid) {
        // Returns false for any arguments, so this screen reports no right to create new entries.
        return false;
    }

    @Override
    public void wardFav(final boolean isFav) {

    }

    @Override
    public void changeViewScope(SCCalendar c, int scope) {

    }

    @Override
    public void errorNotice(int shori, String mess) {
        // Shows errors the same way as getSchedule's load-error path: TelecomError with this
        // activity and no auth callback.
        TelecomError te = new TelecomError(this.getApplicationContext());
        te.onTelecomError(shori, mess, this, null, null);
    }
}
