/*
 * Lets the user tick several employees, optionally filtered by a group and a search word, and
 * returns the ticked ids and names as "checkedMapId" and "checkedMapName". The flow matches the
 * group-sharing screen: a caller-supplied title and ticked lists, an adapter rebuilt over those
 * same lists, a requestNum guard so only the newest response rebuilds mItemsShare, and "selected"
 * and "reset" menu items. Employee data comes from the inherited getShainSelectData, which this
 * screen always calls with "addGname" as the last argument. The group filter comes from
 * GroupSelectActivity through onActivityResult.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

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

/**
 * Activity for selecting multiple employees to share with.
 */
public class ShareSelectActivity extends SelectActivity implements TextWatcher {

    /**
     * Request code for starting this screen for a result.
     */
    static final int REQUEST_CODE_SHARE_SELECT = 800;
    private ShareSelectAdapter mShareAdapter;
    /**
     * Group filter for requests; empty means no group.
     */
    private String mGid = "";
    /**
     * Last trimmed search word a request was sent for.
     */
    private String mPrevWord = "";
    /**
     * Rows for the adapter, replaced by a new list on each response that has a "shain" key.
     */
    private ArrayList<ShareSelectItem> mItemsShare;
    /**
     * Raw "shain" array from the last non-empty response, set and read back in the same loop of
     * the callback.
     */
    private JSONArray mShares;
    /**
     * Ticked ids and names, replaced from the caller's intent in onCreate, handed to each adapter
     * and cleared together by reset.
     */
    private ArrayList<String> mCheckedMapId = new ArrayList<>();
    private ArrayList<String> mCheckedMapName = new ArrayList<>();


    // Counts issued requests so that only the latest response is applied
    private int requestNum = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_select);

        mSearchV = (EditText) findViewById(R.id.share_select_search);
        mClearV = (ImageView) findViewById(R.id.share_select_icon_clear);
        mProgressV = findViewById(R.id.progressbar_share_select);
        mItemsShare = new ArrayList<>();

        Intent intent = getIntent();

        String title = intent.getStringExtra("title");
        // Raw casts take the serializable lists from the caller's extras.
        mCheckedMapId = (ArrayList)intent.getSerializableExtra("checkedMapId");
        mCheckedMapName = (ArrayList)intent.getSerializableExtra("checkedMapName");

        setTitle(title);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progress(true);
        // First load with no group and no word; the listener is attached afterwards, so setup does
        // not start a search.
        getShainSelectData(getShareSelectCallBack(), "", "", "addGname");
        mSearchV.addTextChangedListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        LinearLayout groupAreaV = (LinearLayout) findViewById(R.id.group_select_area);
        attachSearchViewEvent();
        attachClearIconViewEvent();

        // Opens the group picker; its choice is applied in onActivityResult.
        groupAreaV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShareSelectActivity.this, GroupSelectActivity.class);
                startActivityForResult(intent, GroupSelectActivity.REQUEST_CODE_GROUP_SELECT);
            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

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
            // Without an adapter no result is set, and the caller sees RESULT_CANCELED.
            if(mShareAdapter!=null) {
                Intent intent = new Intent();
                intent.putExtra("checkedMapId", mShareAdapter.getCheckedMapId());
                intent.putExtra("checkedMapName", mShareAdapter.getCheckedMapName());
                setResult(RESULT_OK, intent);
            }
            finish();
            return true;
        } else if (id == R.id.menu_reset) {
            // Reset clears both lists in place, shows the unselect message and rebuilds the
            // adapter, then falls through to the superclass handler.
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

        ArrayList<ShareSelectItem> items = mItemsShare;
        final ListView list = (ListView) findViewById(R.id.share_select_list);

        // The same checked lists go to every adapter, so ticks made before a new search or group
        // choice are kept.
        mShareAdapter = new ShareSelectAdapter(this, R.layout.select_item_multi, items, mCheckedMapId, mCheckedMapName);
        mShareAdapter.notifyDataSetChanged();
        list.setAdapter(mShareAdapter);

    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            if (requestCode == GroupSelectActivity.REQUEST_CODE_GROUP_SELECT) {

                // A "gid" of "-1" means no group: the filter is cleared and the label goes back to
                // the default group text.
                mGid = intent.getStringExtra("gid");
                String gname = intent.getStringExtra("gname");
                if (mGid.equals("-1")) {
                    // No group selected
                    mGid = "";
                    gname = getResources().getString(R.string.word_group);
                }
                // The current word, trimmed, is sent with the new group; unlike the single-select
                // screen, no own-user row is involved.
                String searchV = UtilString.trimWhitespace(String.valueOf(mSearchV.getText()));
                ((TextView)findViewById(R.id.group_select)).setText(gname);
                progress(true);
                getShainSelectData(getShareSelectCallBack(), mGid, searchV, "addGname");
            }
        } else if (resultCode == RESULT_CANCELED) {
            // A cancelled child may return no intent at all.
            if (intent == null) return;

            // An "onAuthChange" cancel is passed on to this screen's caller with the same intent,
            // and this screen closes too.
            if (intent.hasExtra("onAuthChange") && intent.getBooleanExtra("onAuthChange", false)) {
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        }
    }

    /**
     * @return {@link NITelecomCallBack} that fills the share list
     */
    protected NITelecomCallBack getShareSelectCallBack() {
        // Example: after searches that create callbacks 4 and 5, a late reply to 4 finds
        // requestNum at 5 and is ignored.
        requestNum++;
        return new NITelecomCallBack() {
            private int reqNum = requestNum;
            @Override
            public void onTelecomCallback(JSONObject responseJson) {
                // Runs before the staleness check, so stale responses reach it too.
                progress(false);

                // Ignore responses to outdated requests
                if (reqNum != requestNum) return;

                // A null response or one without "shain" leaves mItemsShare unchanged but still
                // redraws it.
                if (responseJson != null && responseJson.has("shain")) {
                    try {
                        mItemsShare = new ArrayList<>();

                        // An empty array becomes one placeholder row with an empty id, marked
                        // blank.
                        if (UtilString.isArrayBlank(responseJson.get("shain"))) {
                            ShareSelectItem item = new ShareSelectItem();
                            item.setId("");
                            item.setName(getString(R.string.app_blank));
                            item.setIsBlank(true);
                            mItemsShare.add(item);
                        } else {
                            mShares = responseJson.getJSONArray("shain");
                            for (int i = 0; i < mShares.length(); i++) {
                                // A missing "id" or "name" throws JSONException; the rows read
                                // before it stay in mItemsShare.
                                JSONObject json = (JSONObject) mShares.get(i);
                                ShareSelectItem item = new ShareSelectItem();
                                item.setId(String.valueOf(json.get("id")));
                                item.setName(String.valueOf(json.get("name")));
                                mItemsShare.add(item);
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

                // No fallback row is added on error, and the list is not rebuilt.
                buildTelecomError(status, errorMess, ShareSelectActivity.this);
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
        String word = UtilString.trimWhitespace(s.toString());

        if (!word.equals("")) {
            mClearV.setVisibility(View.VISIBLE);
        }else{
            mClearV.setVisibility(View.INVISIBLE);
        }

        // Requests go out only when the trimmed word changes, and String.valueOf leaves that
        // trimmed word as it is, so the trimmed text is what gets sent.
        if (!mPrevWord.equals(word)) {
            mPrevWord = word;

            progress(true);
            getShainSelectData(getShareSelectCallBack(), mGid, String.valueOf(word), "addGname");
        }

    }
}
