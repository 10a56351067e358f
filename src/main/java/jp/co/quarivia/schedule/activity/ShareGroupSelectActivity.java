/*
 * Lets the user tick several shareable groups and returns the ticked ids and names to the caller
 * as "checkedMapId" and "checkedMapName". The caller supplies the title and the lists it had
 * ticked before; these same lists are handed to each new ShareSelectAdapter, and the "selected"
 * menu item reads the result back from the adapter. Groups are fetched by getGroupSelectData,
 * first with an empty word and then whenever the trimmed search word changes. A requestNum counter
 * lets only the newest response rebuild mItemsGroup and the list.
 */
package jp.co.quarivia.schedule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.quarivia.nilibrary.NILibraryApplication;
import jp.co.quarivia.nilibrary.telecom.NITelecom;
import jp.co.quarivia.nilibrary.telecom.NITelecomCallBack;
import jp.co.quarivia.nilibrary.ui.NIEasySnackbar;
import jp.co.quarivia.nilibrary.ui.NIUIEvent;
import jp.co.quarivia.schedule.R;
import jp.co.quarivia.schedule.ShareSelectAdapter;
import jp.co.quarivia.schedule.ShareSelectItem;
import jp.co.quarivia.schedule.utils.UtilString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareGroupSelectActivity extends SelectActivity implements TextWatcher {

    /**
     * Request code for starting this screen for a result.
     */
    static final int REQUEST_CODE_SHARE_GROUP_SELECT = 1000;
    /**
     * Last trimmed search word a request was sent for.
     */
    private String mPrevWord = "";
    /**
     * Incremented for each callback created, so only the newest response is applied.
     */
    private int requestNum = 0;
    /**
     * Rows for the adapter, replaced by a new list on each response that has a "group" key.
     */
    private ArrayList<ShareSelectItem> mItemsGroup;
    /**
     * Null until the first buildList call; the "selected" menu item reads the checked ids and
     * names from it.
     */
    private ShareSelectAdapter mShareAdapter;
    /**
     * Ids and names the caller had ticked, passed as the same list objects to every adapter built;
     * both are replaced from the intent in onCreate and cleared together by the reset menu item.
     */
    private ArrayList<String> mCheckedMapId = new ArrayList<>();
    private ArrayList<String> mCheckedMapName = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_select);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mSearchV = (EditText) findViewById(R.id.group_select_search);
        mClearV = (ImageView) findViewById(R.id.group_select_icon_clear);
        mProgressV = findViewById(R.id.progressbar_group_select);
        mItemsGroup = new ArrayList<>();

        Intent intent = getIntent();

        setTitle(intent.getStringExtra("title"));


        // The raw casts take the serializable lists from the caller's intent in place of the empty
        // defaults.
        mCheckedMapId = (ArrayList)intent.getSerializableExtra("checkedMapId");
        mCheckedMapName = (ArrayList)intent.getSerializableExtra("checkedMapName");
        progress(true);

        // First load with an empty word; the text listener is attached afterwards, so this setup
        // does not trigger it.
        getGroupSelectData(getGroupSelectCallBack(), "");

        mSearchV.addTextChangedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        attachSearchViewEvent();
        attachClearIconViewEvent();
    }

    /**
     * Requests the groups that can be shared.
     * @param callBack {@link NITelecomCallBack} receiving the result
     * @param word search word
     */
    @Override
    void getGroupSelectData (NITelecomCallBack callBack, String word) {
        // The NITelecom instance is fetched from the application's library component on each call.
        NITelecom telecom = NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNITelecom();

        Map<String, String> postData = new HashMap<>();
        postData.put("command", "groupSelect");
        postData.put("condWord", word);
        //"查詢共有群組"
        postData.put("isShareGroupSelect", "1");

        // The response goes to the callback passed in, which getGroupSelectCallBack numbers for
        // the staleness check.
        telecom.communication(postData, callBack);
    }

    /**
     * @return {@link NITelecomCallBack} that fills the group list
     */
    protected NITelecomCallBack getGroupSelectCallBack() {
        // Example: with callbacks 1 and 2 outstanding, a late reply to 1 finds requestNum at 2 and
        // returns early.
        requestNum++;
        return new NITelecomCallBack() {
            private int reqNum = requestNum;
            @Override
            public void onTelecomCallback(JSONObject responseJson) {
                // Runs before the staleness check, so stale responses reach it too.
                progress(false);

                // Ignore responses to outdated requests
                if (reqNum != requestNum) return;

                // A null response or one without a "group" key leaves mItemsGroup unchanged but
                // still redraws it.
                if (responseJson != null && responseJson.has("group")) {
                    try {
                        mItemsGroup = new ArrayList<>();
                        // An empty array becomes one placeholder row with an empty id, marked
                        // blank.
                        if (UtilString.isArrayBlank(responseJson.get("group"))) {
                            ShareSelectItem item = new ShareSelectItem();
                            item.setId("");
                            item.setName(getString(R.string.app_blank));
                            item.setIsBlank(true);
                            mItemsGroup.add(item);
                        } else {
                            JSONArray items = responseJson.getJSONArray("group");
                            for (int i = 0; i < items.length(); i++) {
                                // A missing "id" or "name" throws JSONException; the rows read
                                // before it stay in mItemsGroup.
                                JSONObject json = (JSONObject) items.get(i);
                                ShareSelectItem item = new ShareSelectItem();
                                item.setId(String.valueOf(json.get("id")));
                                item.setName(String.valueOf(json.get("name")));
                                item.setIsBlank(false);
                                mItemsGroup.add(item);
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

                // No fallback row is added on error, and buildList is not called, so the list
                // keeps its last contents.
                buildTelecomError(status, errorMess, ShareGroupSelectActivity.this);
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflates the shared menu that holds the selected and reset items.
        getMenuInflater().inflate(R.menu.activity_select_common, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        NIUIEvent.antiRenda(item);

        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        if (id == R.id.menu_selected) {
            // Before the first response there is no adapter, so the screen closes without setting
            // a result, which Android reports to the caller as RESULT_CANCELED.
            if(mShareAdapter!=null) {
                Intent intent = new Intent();
                intent.putExtra("checkedMapId", mShareAdapter.getCheckedMapId());
                intent.putExtra("checkedMapName", mShareAdapter.getCheckedMapName());
                setResult(RESULT_OK, intent);
            }
            finish();
            return true;
        } else if (id == R.id.menu_reset) {
            // Reset acts only when something is ticked: it clears both lists in place, shows the
            // unselect message and rebuilds the adapter from the emptied lists. It does not
            // return, so the item falls through to the superclass handler.
            if (mCheckedMapId.size() > 0) {
                mCheckedMapId.clear();
                mCheckedMapName.clear();
                NIEasySnackbar.toast(mSearchV, this, getString(R.string.msg_unselect));
                buildList();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    void buildList() {

        ArrayList<ShareSelectItem> items = mItemsGroup;
        final ListView list = (ListView) findViewById(R.id.group_select_list);
        // Each rebuild passes the same checked lists, so ticks carry over across searches and are
        // shared with the reset action.
        mShareAdapter = new ShareSelectAdapter(this, R.layout.select_item_multi, items, mCheckedMapId, mCheckedMapName);
        mShareAdapter.notifyDataSetChanged();
        list.setAdapter(mShareAdapter);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {

        String word = UtilString.trimWhitespace(s.toString());

        // The clear icon is shown only when the trimmed word is not empty.
        if (!word.equals("")) {
            mClearV.setVisibility(View.VISIBLE);
        }else{
            mClearV.setVisibility(View.INVISIBLE);
        }

        // Only a change in the trimmed word sends a request, and the trimmed word is what gets
        // sent.
        if (!mPrevWord.equals(word)) {
            mPrevWord = word;

            progress(true);

            getGroupSelectData(getGroupSelectCallBack(), word);
        }
    }
}
