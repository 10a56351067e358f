/*
 * Full-screen staff picker configured by the launching Intent: choice model, current selection,
 * multi-mode, self-selection, recent-access flag and optional name and exclusion parameters. Those
 * optional parameters are copied into mSearchBundle and sent with every search. Each search
 * rebuilds mListData in order: an optional "me" row, an optional recent header, then the server
 * rows, with earlier choices re-marked from mChoseData. The group filter, the one-shot recent flag
 * and the two-stage icon refresh work as in the pager fragment, with this activity as the context
 * and result receiver.
 */
package jp.co.quarivia.nilibrary.choice;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import jp.co.quarivia.nilibrary.NILibraryApplication;
import jp.co.quarivia.nilibrary.R;
import jp.co.quarivia.nilibrary.database.IconCache;
import jp.co.quarivia.nilibrary.mdl.NIIconCacheMdl;
import jp.co.quarivia.nilibrary.telecom.NITelecom;
import jp.co.quarivia.nilibrary.telecom.NITelecomCallBack;
import jp.co.quarivia.nilibrary.telecom.NITelecomError;
import jp.co.quarivia.nilibrary.telecom.NITelecomPayload;
import jp.co.quarivia.nilibrary.ui.NIUIEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社員選択画面
 */
public class NIChoiceShainActivity extends NIChoiceActivityAbs implements NIChoiceInteractionListener {

    /**
     * Set from the selectMyself extra. When true, searches with neither a search term nor a group
     * filter put a "me" row at the top.
     */
    boolean mSelectMyself = false; // 自分を選択可能にする これがtrueなら自分も自分で選択可能

    /**
     * Request code used to match the group screen's result in onActivityResult.
     */
    private static final int REQUEST_CODE_CHOICE_SEARCH_GROUP = 10; // 子グループ選択で利用

    /**
     * Holds only the filter group. It is handed to the group screen and replaced by that screen's
     * result, separate from the staff selection in mChoseData.
     */
    private HashMap<String, NIChoiceData> choseGroupForSearch = new HashMap<>(); // 検索用のグループ選択情報
    private ArrayList<String> choseGroupKeysForSearch = new ArrayList<>();

    /**
     * Read from the needRecent extra and used up by the first search, which sends "1" and resets
     * this to false.
     */
    boolean mNeedRecent = false; // 直近アクセスデータ(送信先選択)

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so its views already exist when the superclass
        // onCreate runs. mRecyclerV is used below without a lookup here.
        setContentView(R.layout.activity_choice);

        super.onCreate(savedInstanceState);
        final ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        this.setTitle(this.getString(R.string.common_select_shain));

        final Intent intent = this.getIntent();
        // These are unchecked casts from Intent extras. A missing extra gives null, and a value of
        // another type throws ClassCastException.
        this.mChoiceMdl = (NIChoiceMdl) intent.getSerializableExtra("choiceMdl");
        this.mChoseData = (HashMap<String, NIChoiceData>) intent.getSerializableExtra("choseData");
        this.mChoseKeys = (ArrayList<String>) intent.getSerializableExtra("choseKeys");
        // Absent boolean extras default to false, giving single selection, no "me" row and no
        // recent section.
        this.mMultiMode = intent.getBooleanExtra("multimode", false);
        this.mSelectMyself = intent.getBooleanExtra("selectMyself", false);
        this.mNeedRecent = intent.getBooleanExtra("needRecent", false);
        // 名称形式の変更があれば
        if (intent.hasExtra("nameType")) {
            // Each optional string is copied only if the Intent has it, so mSearchBundle carries
            // it on every later search, including ones after a filter change.
            this.mSearchBundle.putString("nameType", intent.getStringExtra("nameType"));
        }
        if (intent.hasExtra("nameTypeChoiced")) {
            this.mSearchBundle.putString("nameTypeChoiced", intent.getStringExtra("nameTypeChoiced"));
        }
        if (intent.hasExtra("excludeIds")) {
            this.mSearchBundle.putString("excludeIds", intent.getStringExtra("excludeIds"));
        }

        // The adapter's multi-mode follows the multimode extra. The list and icon map are shared
        // by reference and changed in place by searchData.
        mAdapter = new NIChoiceAdapter(this, mListData, this, mIconCacheMap, this.mMultiMode, true);
        this.mRecyclerV.setAdapter(mAdapter);

        // 部署指定エリア表示
        final LinearLayout groupSelectAreaV = findViewById(R.id.group_select_area);
        // The label shows the chosen group name or the generic department text. An absent g_name
        // and "" are treated alike.
        groupSelectAreaV.setVisibility(View.VISIBLE);

        // 部署が選択されていない
        if (this.mSearchBundle.getString("g_name", "").equals("")) {
            ((TextView) this.findViewById(R.id.group_select)).setText(this.getString(R.string.common_department));
            this.findViewById(R.id.select_search_group_clear_image).setVisibility(View.GONE);
        }
        // 部署が選択済み
        else {
            ((TextView) this.findViewById(R.id.group_select)).setText(this.mSearchBundle.getString("g_name", ""));
            this.findViewById(R.id.select_search_group_clear_image).setVisibility(View.VISIBLE);
        }

        // 次の子グループ選択(絞込み用)に移動
        groupSelectAreaV.setOnClickListener(view -> {
            NIUIEvent.antiRenda(view);
            // グループ選択画面に遷移
            final Intent intent1 = new Intent(NIChoiceShainActivity.this, NIChoiceGroupActivity.class);
            intent1.putExtra("choiceMdl", this.mChoiceMdl);
            // The current filter pick goes to the group screen, which opens in single mode with
            // the user's own group and self selectable.
            intent1.putExtra("choseData", this.choseGroupForSearch);
            intent1.putExtra("choseKeys", this.choseGroupKeysForSearch);
            intent1.putExtra("multimode", false); // シングルモードで
            intent1.putExtra("include_mygroup", true); // 個人グループ含む
            intent1.putExtra("selectMyself", true); // 個人も選択可能に
            // The result returns to onActivityResult with request code 10.
            NIChoiceShainActivity.this.startActivityForResult(intent1, NIChoiceShainActivity.REQUEST_CODE_CHOICE_SEARCH_GROUP);

        });

        // 部署選択解除ボタンタップで選択を解除
        this.findViewById(R.id.select_search_group_clear_image).setOnClickListener(view -> {
            NIUIEvent.antiRenda(view);
            NIChoiceShainActivity.this.findViewById(R.id.select_search_group_clear_image).setVisibility(View.GONE);
            ((TextView) NIChoiceShainActivity.this.findViewById(R.id.group_select)).setText(NIChoiceShainActivity.this.getString(R.string.common_department));
            // Storing "" instead of removing the keys also brings back the "me" row on the next
            // search, since that check treats "" as no filter.
            NIChoiceShainActivity.this.mSearchBundle.putString("g_id", "");
            NIChoiceShainActivity.this.mSearchBundle.putString("g_name", "");

            // 再検索
            NIChoiceShainActivity.this.searchData(NIChoiceShainActivity.this.mSearchBundle);
        });

        // The first search uses whatever the optional extras placed in mSearchBundle.
        this.searchData(this.mSearchBundle);
    }

    /**
     * 社員検索処理
     */
    @Override
    void searchData(final Bundle bundle) {
        this.progress(true);

        // 直近アクセス
        if (this.mNeedRecent) {
            // 直近アクセスを取得
            bundle.putString("needRecent", "1");
            // After the first search the flag stays false, so later searches send "0".
            this.mNeedRecent = false;
        } else {
            // The bundle is reused, so "0" is written every time to overwrite an earlier "1".
            bundle.putString("needRecent", "0");
        }
        this.mChoiceMdl.searchShain(bundle, new NITelecomCallBack() {
            @Override
            public void onTelecomCallback(final JSONObject json) {
                NIChoiceShainActivity.this.progress(false);
                try {
                    // The list is always cleared first. If the reply has no data, only the "me"
                    // row, when it applies, remains.
                    NIChoiceShainActivity.this.mListData.clear();
                    // 自分を選択可能にする
                    if (NIChoiceShainActivity.this.mSelectMyself) {
                        // term and g_id are read from the bundle that was sent. For example, a
                        // term of "sato" or a chosen group hides the "me" row, and clearing both
                        // brings it back.
                        final String term = bundle.getString("term");
                        final String shainDeptId = bundle.getString("g_id");

                        // 絞込み検索なしの場合のみ自分を表示
                        if ((term == null || term.equals("")) && (shainDeptId == null || shainDeptId.equals(""))) {
                            final NIChoiceListData myData = new NIChoiceListData();
                            // Two preference files are read: "DATA" for the display name sname,
                            // and a file named by getIndependentPrefName for sid, which defaults
                            // to "0" when missing.
                            final SharedPreferences sp = NIChoiceShainActivity.this.getSharedPreferences("DATA", 0);
                            final String shainId = NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNIAuth().getIndependentPrefName();
                            myData.setSelectMyself(NIChoiceShainActivity.this.getSharedPreferences(shainId, 0).getString("sid", "0"), NIChoiceShainActivity.this.getString(R.string.common_me), sp.getString("sname", ""));
                            // The "me" row is pre-marked when its id is already in mChoseData,
                            // just like the server rows.
                            if (NIChoiceShainActivity.this.mChoseData.containsKey(myData.id)) {
                                myData.isSelected = true;
                            }
                            // The "me" row is added before the recent header, so the order is me,
                            // header, then data rows.
                            NIChoiceShainActivity.this.mListData.add(myData);
                        }
                    }

                    boolean containsRecent = false;
                    if (json.has("isRecent") && json.getInt("isRecent") == 1) {
                        containsRecent = true;
                    }

                    if (json.has("data") && json.getJSONArray("data").length() > 0) {
                        final JSONArray data = json.getJSONArray("data");
                        // 直近表示有効ならヘッダ追加
                        if (containsRecent) {
                            final NIChoiceListData header = new NIChoiceListData();
                            header.viewType = 1;
                            NIChoiceShainActivity.this.mListData.add(header);
                        }
                        // 明細表示
                        for (int i = 0; i < data.length(); i++) {
                            final JSONObject jsonData = data.getJSONObject(i);
                            final NIChoiceListData lData = new NIChoiceListData();
                            lData.setData(jsonData);
                            // 選択済みなら状態セット
                            if (NIChoiceShainActivity.this.mChoseData.containsKey(lData.id)) {
                                lData.isSelected = true;
                            }
                            NIChoiceShainActivity.this.mListData.add(lData);
                        }
                    }
                    // The adapter is notified once here, before icon loading, so rows appear with
                    // cached icons only.
                    NIChoiceShainActivity.this.mAdapter.notifyDataSetChanged();

                    // 通信で取得したものとキャッシュでマッチングを行い、挿入
                    if (json.has("iconupddt") && json.get("iconupddt") instanceof JSONObject) {
                        final NIIconCacheMdl iconMdl = new NIIconCacheMdl();
                        // Icons already cached are merged into mIconCacheMap and shown at once;
                        // sids lists the staff whose icons must be fetched.
                        iconMdl.getKeysUpdateIcon(json.getJSONObject("iconupddt"), (sids, gids, caches) -> {
                            // ロードしたアイコン情報からマップに展開
                            for (final IconCache c : caches) {
                                NIChoiceShainActivity.this.mIconCacheMap.put(c.key, c.data);
                            }

                            // アイコン変更
                            NIChoiceShainActivity.this.mAdapter.notifyDataSetChanged();

                            // 0だったら処理なし
                            if (sids.length() == 0) {
                                // An empty sids string means nothing needs fetching, so the flow
                                // stops after the cached redraw.
                                return;
                            }

                            // サーバにアイコンデータ取得をリクエスト
                            final NITelecom niTelecom = NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNITelecom();

                            final NITelecomPayload<String, String> payload = new NITelecomPayload<>();
                            final Map<String, String> sidPairs = new HashMap<>();
                            sidPairs.put("sids", sids);

                            // geticon success leads to save, then reload by key, then redraw.
                            payload.oneSet("geticon", sidPairs, new NITelecomCallBack() {
                                @Override
                                public void onTelecomCallback(final JSONObject json) {
                                    iconMdl.saveIconCache(json, () -> {
                                        // アイコンキーの配列にする
                                        final HashSet<String> keys = new HashSet<>();
                                        for (final NIChoiceListData data : NIChoiceShainActivity.this.mListData) {
                                            // Keys are built from every row, including the "me"
                                            // row. For example, an id "s@123" gives "sl_123".
                                            keys.add("sl_" + data.id.replace("s@", ""));
                                        }
                                        // 保存後キャッシュ読み込み
                                        iconMdl.loadIconCache(iconCaches -> {
                                            for (final IconCache icon : iconCaches) {
                                                NIChoiceShainActivity.this.mIconCacheMap.put(icon.key, icon.data);
                                            }
                                            // アイコンデータをクリアしてアイコン更新
                                            NIChoiceShainActivity.this.mAdapter.clearCreatedIconMap();
                                            NIChoiceShainActivity.this.mAdapter.notifyDataSetChanged();
                                        }, keys);

                                    });

                                }

                                @Override
                                public void onTelecomError(final int errorCode, final String errorMessage) {
                                    // An icon fetch failure only shows a message; rows and cached
                                    // icons stay as they are.
                                    NITelecomError.showErrorMsg(NIChoiceShainActivity.this, errorCode, errorMessage);
                                }
                            });
                            niTelecom.communication(payload);
                        });
                    }

                } catch (final JSONException e) {
                    // A JSON error only logs, and it can leave the list part-built and the adapter
                    // not notified.
                    e.printStackTrace();
                }
            }

            @Override
            public void onTelecomError(final int errorCode, final String errorMessage) {
                // Progress is switched off on error too, so the indicator does not stay on.
                NIChoiceShainActivity.this.progress(false);
                NITelecomError.showErrorMsg(NIChoiceShainActivity.this, errorCode, errorMessage);
            }
        });
    }

    /**
     * 子グループからの戻りを処理
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 子グループ選択の結果で必要な処理(絞込みの更新)
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_CHOICE_SEARCH_GROUP) {
            // Both the map and its key list are replaced from the result with unchecked casts.
            this.choseGroupForSearch = (HashMap<String, NIChoiceData>) intent.getSerializableExtra("choseData");
            this.choseGroupKeysForSearch = (ArrayList<String>) intent.getSerializableExtra("choseKeys");

            // この画面では常に単一選択のみなのでループひとまわりで終了
            findViewById(R.id.select_search_group_clear_image).setVisibility(View.VISIBLE);
            // Only the first value in iteration order is used. With an empty map the clear icon
            // appears but the filter and list stay unchanged.
            for (final NIChoiceData group : this.choseGroupForSearch.values()) {
                final String selectGroupName = group.name;
                ((TextView) findViewById(R.id.group_select)).setText(selectGroupName);
                this.mSearchBundle.putString("g_name", selectGroupName);
                this.mSearchBundle.putString("g_id", group.id);
                // A non-empty g_id now means the next search leaves out the "me" row.
                this.searchData(this.mSearchBundle);
                break;
            }
        }
    }

    @Override
    public void afterTextChanged(final Editable s) {
        // Text search is delegated in full to commonAfterTextChanged.
        commonAfterTextChanged(s);
    }

    /**
     * beforeTextChanged and onTextChanged do nothing; only afterTextChanged reacts to input.
     */
    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

    }

    @Override
    public void onChoseListItem(final NIChoiceListData data, int position) {
        // Row taps are passed unchanged to commonOnChoseListItem with the same data and position.
        commonOnChoseListItem(data, position);
    }

}
