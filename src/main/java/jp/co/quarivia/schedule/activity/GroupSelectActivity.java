/*
 * Lets the user pick a group from a server-provided list that is filtered by search text, and
 * returns the choice to the caller. onCreate requests the unfiltered list. Each change in the
 * trimmed search text sends a new request. Each callback keeps the sequence number it was created
 * with, so only the newest response replaces the list. Tapping a row finishes with RESULT_OK and
 * "gid"/"gname" extras.
 */
package jp.co.quarivia.schedule.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import java.util.ArrayList;

import jp.co.quarivia.nilibrary.telecom.NITelecomCallBack;
import jp.co.quarivia.nilibrary.ui.NIUIEvent;
import jp.co.quarivia.schedule.R;
import jp.co.quarivia.schedule.ShainSelectAdapter;
import jp.co.quarivia.schedule.ShainSelectItem;
import jp.co.quarivia.schedule.utils.UtilString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupSelectActivity extends SelectActivity implements TextWatcher{

    static final int REQUEST_CODE_GROUP_SELECT = 200;

    /**
     * Last search word sent, so an edit that trims to the same text, such as "abc" becoming "abc
     * ", sends no request.
     */
    private String mPrevWord = "";
    /**
     * Request counter, incremented by each getGroupSelectCallBack call and compared with the value
     * each callback captured.
     */
    private int requestNum = 0;
    /**
     * Current list, replaced whole by each accepted response; it starts empty.
     */
    private ArrayList<ShainSelectItem> mItemsGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_select);

        mSearchV = (EditText)findViewById(R.id.group_select_search);
        mClearV = (ImageView)findViewById(R.id.group_select_icon_clear);
        mProgressV = findViewById(R.id.progressbar_group_select);

        // set empty data
        mItemsGroup = new ArrayList<>();

        setTitle(R.string.menu_choice_group);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The spinner stays up until the first callback, success or error, hides it.
        progress(true);
        getGroupSelectData(getGroupSelectCallBack(), "");

        mSearchV.addTextChangedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        attachSearchViewEvent();
        attachClearIconViewEvent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        NIUIEvent.antiRenda(item);
        switch (item.getItemId()){
            // Home closes the screen without setting a result, so the caller receives
            // RESULT_CANCELED.
            case android.R.id.home:
                finish();
                return true;
            default:
        }

        return super.onOptionsItemSelected(item);
    }

    void buildList(){
        // A fresh adapter is created over the current list on every rebuild.
        final ArrayList<ShainSelectItem> items = mItemsGroup;
        ListView lv = (ListView)findViewById(R.id.group_select_list);
        final ShainSelectAdapter adapter = new ShainSelectAdapter(this, R.layout.select_item_single, items);

        adapter.notifyDataSetChanged();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The blank placeholder row has id "", so choosing it returns an empty gid.
                String gid = adapter.getItemIdFromPos(position);

                Intent intent = new Intent();
                intent.putExtra("gid", gid);
                intent.putExtra("gname", adapter.getItemNameFromPos(position));

                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    protected NITelecomCallBack getGroupSelectCallBack(){
        // Capture the incremented number in reqNum; any later request makes this callback stale.
        requestNum++;
        return new NITelecomCallBack() {
            private int reqNum = requestNum;
            @Override
            public void onTelecomCallback(JSONObject json) {
                progress(false);

                // Ignore responses to outdated requests
                if (reqNum != requestNum) return;

                // A null response or one without "group" keeps the previous list, which is still
                // rebuilt below.
                if (json != null && json.has("group")) {
                    try {
                        JSONObject jsonChild;
                        String id;
                        String name;
                        mItemsGroup = new ArrayList<>();
                        ShainSelectItem ssi;

                        // An empty group array becomes one placeholder row with an empty id and
                        // the blank label.
                        if (UtilString.isArrayBlank(json.get("group"))){
                            ssi = new ShainSelectItem();
                            ssi.setId("");
                            ssi.setName(getString(R.string.app_blank));
                            mItemsGroup.add(ssi);
                        } else {
                            JSONArray jsonArray = json.getJSONArray("group");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonChild = (JSONObject)jsonArray.get(i);
                                // String.valueOf lets numeric and string ids and names both be
                                // stored as text.
                                id = String.valueOf(jsonChild.get("id"));
                                name = String.valueOf(jsonChild.get("name"));
                                ssi = new ShainSelectItem();
                                ssi.setId(id);
                                ssi.setName(name);
                                mItemsGroup.add(ssi);
                            }
                        }
                    } catch (JSONException e) {
                        // Rows added before a JSON error remain in the new list.
                        e.printStackTrace();
                    }
                }

                buildList();
            }

            @Override
            public void onTelecomError(int i, String s) {
                progress(false);
                // Errors skip the staleness check and leave the current list on screen.
                buildTelecomError(i, s, GroupSelectActivity.this);
            }
        };
    }

    // ---------------------------------------------
    // Override part interface
    // ---------------------------------------------
    @Override
    public void afterTextChanged(Editable s) {
        // The text is trimmed, so whitespace-only input counts as empty.
        String word = UtilString.trimWhitespace(s.toString());

        // INVISIBLE keeps the clear icon's space in the layout, so the search field does not
        // shift.
        if (!word.equals("")) {
            mClearV.setVisibility(View.VISIBLE);
        } else {
            mClearV.setVisibility(View.INVISIBLE);
        }

        if (!mPrevWord.equals(word)) {
            mPrevWord = word;
            progress(true);
            getGroupSelectData(getGroupSelectCallBack(), word);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
