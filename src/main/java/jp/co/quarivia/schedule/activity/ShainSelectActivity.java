/*
 * Lets the user pick one employee from a server-supplied list and returns the choice to the caller
 * as "sid" and "sname" extras. onCreate sends an unfiltered request, and later requests go out
 * when the trimmed search word changes or when GroupSelectActivity returns a group; each one
 * carries the current group id and word. Each request gets a fresh callback numbered from
 * requestNum, and only the callback holding the latest number rebuilds mItemsShain on success,
 * after which buildList replaces the ListView adapter. When neither a group nor a word is set, the
 * callback is told to put a row for the logged-in user first.
 */
package jp.co.quarivia.schedule.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.quarivia.nilibrary.telecom.NITelecomCallBack;
import jp.co.quarivia.nilibrary.ui.NIUIEvent;
import jp.co.quarivia.schedule.Constants;
import jp.co.quarivia.schedule.R;
import jp.co.quarivia.schedule.ShainSelectAdapter;
import jp.co.quarivia.schedule.ShainSelectItem;
import jp.co.quarivia.schedule.utils.UtilString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for selecting a single employee.
 */
public class ShainSelectActivity extends SelectActivity implements TextWatcher {

    /**
     * Request code for starting this screen for a result; the share screens below use 800 and
     * 1000.
     */
    static final int REQUEST_CODE_SHAIN_SELECT = 700;

    /**
     * Group filter sent with each request; empty means no group, which is also what the group
     * picker's "-1" is turned into.
     */
    private String mGid = "";
    /**
     * Last trimmed search word a request was sent for, so edits that trim to the same word, such
     * as adding a trailing space to "tan", send nothing.
     */
    private String mPrevWord = "";
    /**
     * Rows shown by buildList; a successful response replaces it with a new list, while an error
     * response appends to the current one.
     */
    private ArrayList<ShainSelectItem> mItemsShain;

    // Counts issued requests so that only the latest response is applied
    private int requestNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shain_select);

        // These inherited fields are set before any request or listener, since afterTextChanged
        // and the callbacks read mSearchV and mClearV.
        mSearchV = (EditText) findViewById(R.id.shain_select_search);
        mClearV = (ImageView) findViewById(R.id.shain_select_icon_clear);
        mProgressV = findViewById(R.id.progressbar_shain_select);
        mItemsShain = new ArrayList<>();
        setTitle(R.string.menu_choice_shain);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progress(true);
        // First load with no group and no word, and true so the logged-in user's row comes first.
        // The text listener is attached after this, so only later edits start searches.
        getShainSelectData(getShainSelectCallBack(true), "", "", "");

        mSearchV.addTextChangedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        LinearLayout groupAreaV = (LinearLayout) findViewById(R.id.group_select_area);
        // The search and clear-icon handling from SelectActivity is attached again on each resume.
        attachSearchViewEvent();
        attachClearIconViewEvent();

        // Tapping the group area opens GroupSelectActivity; its answer comes back through
        // onActivityResult under REQUEST_CODE_GROUP_SELECT.
        groupAreaV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShainSelectActivity.this, GroupSelectActivity.class);
                startActivityForResult(intent, GroupSelectActivity.REQUEST_CODE_GROUP_SELECT);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Hide the soft keyboard
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus is null when no view has focus, and its window token is needed to hide
        // the keyboard.
        if (getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        NIUIEvent.antiRenda(item);

        int id = item.getItemId();

        // The action-bar up arrow closes the screen without setting a result.
        if (id == android.R.id.home) {
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    void buildList() {

        ArrayList<ShainSelectItem> items = mItemsShain;
        final ListView list = (ListView) findViewById(R.id.shain_select_list);
        // A new adapter is built over the current rows on each call instead of updating the old
        // one.
        ShainSelectAdapter adapter = new ShainSelectAdapter(this, R.layout.select_item_single, items);
        adapter.notifyDataSetChanged();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> self, View view, int position, long id) {

                // Rows with an empty id are the placeholder shown when the response held no
                // employees, so tapping one does nothing.
                String sid = adapter.getItemIdFromPos(position);
                if (!sid.equals("")) {
                    Intent intent = new Intent();
                    intent.putExtra("sid", sid);

                    // The logged-in user's id comes from Constants.INDEPENDENT_PREF and their
                    // display name from "sname" in "DATA"; for the prepended own row the list
                    // label is the "me" text, so the caller gets the real name instead.
                    SharedPreferences data = getSharedPreferences("DATA", Context.MODE_PRIVATE);
                    SharedPreferences independent = getSharedPreferences(Constants.INDEPENDENT_PREF, Context.MODE_PRIVATE);
                    String sname_view = adapter.getItemNameFromPos(position);
                    // For the logged-in user, return the stored own name instead of the list label
                    if (sid.equals(independent.getString("sid", ""))) {
                        sname_view = data.getString("sname", "");
                    }
                    intent.putExtra("sname", sname_view);

                    // The caller receives RESULT_OK with "sid" and "sname".
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            if (requestCode == GroupSelectActivity.REQUEST_CODE_GROUP_SELECT) {

                // The group picker returns "gid" and "gname"; a gid of "-1" stands for no group.
                mGid = intent.getStringExtra("gid");
                String gname = intent.getStringExtra("gname");
                // The current search word is kept, trimmed, and sent with the new group.
                String word = UtilString.trimWhitespace(
                        String.valueOf(mSearchV.getText()));

                boolean isBlankGname = false;

                // Example: gid "-1" with an empty search box clears the filter, restores the
                // default label and asks for the own-user row; gid "-1" with the word "tan" leaves
                // isBlankGname false, so no own row is added.
                if (mGid.equals("-1")) {
                    // No group selected
                    mGid = "";
                    gname = getResources().getString(R.string.word_group);
                    if (word.equals("")) {
                        isBlankGname = true;
                    }
                }

                ((TextView)findViewById(R.id.group_select)).setText(gname);
                progress(true);
                // mPrevWord is not changed here, so the next edit is still compared with the last
                // typed word.
                getShainSelectData(getShainSelectCallBack(isBlankGname), mGid, word, "");
            }
        } else if (resultCode == RESULT_CANCELED) {
            // A cancelled child may return no intent at all.
            if (intent == null) return;

            // When the child reports "onAuthChange", the same cancel intent is passed on to this
            // screen's caller and this screen closes too, so the flag travels back up the chain.
            if (intent.hasExtra("onAuthChange") && intent.getBooleanExtra("onAuthChange", false)) {
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        }
    }

    /**
     * @param isSameCallBack when true, the own user is added at the top of the list
     * @return {@link NITelecomCallBack} that fills the employee list
     */
    protected NITelecomCallBack getShainSelectCallBack(final boolean isSameCallBack) {
        // Incremented before the callback is built, so the new callback's reqNum equals the latest
        // count and every earlier callback holds a smaller one. Example: three quick searches give
        // callbacks 1, 2 and 3; if reply 2 arrives after 3 was issued, it is dropped.
        requestNum++;
        // The callback compares its own reqNum with the activity's current field through this
        // reference.
        ShainSelectActivity self = this;
        return new NITelecomCallBack() {
            private int reqNum = requestNum;
            @Override
            public void onTelecomCallback(JSONObject responseJson) {
                // Runs before the staleness check, so every response reaches it, stale or not.
                progress(false);

                // Ignore responses to outdated requests
                if (reqNum != self.requestNum) return;

                // A null response or one without "shain" leaves mItemsShain as it was and only
                // redraws it.
                if (responseJson != null && responseJson.has("shain")) {
                    try {
                        mItemsShain = new ArrayList<>();
                        // An empty employee array becomes one placeholder row with an empty id and
                        // the blank text; the own-user row is not added in that case.
                        if (UtilString.isArrayBlank(responseJson.get("shain"))) {
                            ShainSelectItem item = new ShainSelectItem();
                            item.setId("");
                            item.setName(getString(R.string.app_blank));
                            mItemsShain.add(item);
                        } else {
                            JSONArray items = responseJson.getJSONArray("shain");

                            // The own-user row uses the stored sid and the "me" text and is placed
                            // before the server rows.
                            if (isSameCallBack) {
                                ShainSelectItem item = new ShainSelectItem();
                                item.setId(getSharedPreferences(Constants.INDEPENDENT_PREF, Context.MODE_PRIVATE).getString("sid", ""));
                                item.setName(getString(R.string.common_me));
                                mItemsShain.add(item);
                            }
                            for (int i = 0; i < items.length(); i++) {
                                // Each element is cast to JSONObject and read with get, so a
                                // missing "id" or "name" throws JSONException; the rows added
                                // before it stay in mItemsShain.
                                JSONObject json = (JSONObject) items.get(i);
                                ShainSelectItem item = new ShainSelectItem();
                                item.setId(String.valueOf(json.get("id")));
                                item.setName(String.valueOf(json.get("name")));
                                mItemsShain.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                buildList();
            }

            @Override
            public void onTelecomError(int status, String errorMess) {
                progress(false);

                buildTelecomError(status, errorMess, ShainSelectActivity.this);

                // On error the own-user row is appended to whatever mItemsShain already holds, so
                // the user can still pick themselves.
                ShainSelectItem item = new ShainSelectItem();
                item.setId(getSharedPreferences(Constants.INDEPENDENT_PREF, Context.MODE_PRIVATE).getString("sid", ""));
                item.setName(getString(R.string.common_me));
                mItemsShain.add(item);

                buildList();
            }
        };
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The clear icon is shown only when the trimmed word is not empty.
        String word = UtilString.trimWhitespace(s.toString());

        if (!word.equals("")) {
            mClearV.setVisibility(View.VISIBLE);
        }else{
            mClearV.setVisibility(View.INVISIBLE);
        }

        // The own user is only listed when neither a group nor a search word is set
        boolean isBlankGname = false;
        if (mGid.equals("") && word.equals("")) isBlankGname = true;

        // A request is sent only when the trimmed word differs from the last one, and the request
        // carries the field's untrimmed text.
        if (!mPrevWord.equals(word)) {
            mPrevWord = word;

            progress(true);
            getShainSelectData(getShainSelectCallBack(isBlankGname), mGid, String.valueOf(mSearchV.getText()), "");
        }

    }
}
