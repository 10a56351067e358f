/*
 * Shows the staff list page of the choice pager, with an optional filter by one group or person.
 * On creation it reads the choice model and the current selection from its arguments. Each search
 * sends the shared mSearchBundle through mChoiceMdl.searchShain and rebuilds mListData from the
 * reply, marking rows whose id is already in mChoseData. The group filter opens
 * NIChoiceGroupActivity in single mode, and the result writes g_id and g_name into mSearchBundle
 * and searches again. Icons are filled in two stages: cached icons come first, then missing ones
 * are fetched with a geticon request, saved, reloaded and redrawn.
 */
package jp.co.quarivia.nilibrary.choice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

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
 * 社員選択UIを表示。<br>
 * テキスト検索、グループ絞込み可能
 */
public class NIChoicePagerShainFragment extends NIChoicePagerFragmentAbs implements NIChoiceInteractionListener {

    // 子グループ選択処理
    private static final int REQUEST_CODE_CHOICE_SEARCH_GROUP = 10;

    /**
     * Read from the arguments in onCreate. It is used only once: the first searchData sends
     * needRecent "1" and resets this to false, so every later search sends "0".
     */
    boolean mNeedRecent = false; // 直近アクセス情報表示可能？

    /**
     * Holds the group chosen for filtering, kept apart from mChoseData, which holds the staff
     * selection. It is passed to the group screen so that screen opens with the current pick, and
     * it is replaced wholesale by that screen's result.
     */
    private HashMap<String, NIChoiceData> choseGroupForSearch = new HashMap<>();

    /**
     * Key list that travels with choseGroupForSearch in both directions of the group-screen
     * handoff.
     */
    private ArrayList<String> choseGroupKeysForSearch = new ArrayList<>();

    /**
     * @return A new instance of fragment NIChoicePagerShainFragment.
     */
    public static NIChoicePagerShainFragment newInstance() {
        // The argument bundle starts empty, but onCreate reads choiceMdl, choseData, choseKeys and
        // needRecent from it. Callers must put those keys into getArguments() before onCreate
        // runs, or the first three fields become null and needRecent becomes false.
        NIChoicePagerShainFragment fragment = new NIChoicePagerShainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // control is set only when the host activity implements NIChoicePagerActivityControl;
        // otherwise this line leaves it unchanged.
        if (context instanceof NIChoicePagerActivityControl) {
            control = (NIChoicePagerActivityControl) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference on detach keeps the fragment from holding a host that is no
        // longer attached.
        control = null;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            final Bundle bundle = getArguments();
            // These are unchecked casts. A value of another type under one of these keys throws
            // ClassCastException here.
            mChoiceMdl = (NIChoiceMdl) bundle.getSerializable("choiceMdl");
            mChoseData = (HashMap<String, NIChoiceData>) bundle.getSerializable("choseData");
            mChoseKeys = (ArrayList<String>) bundle.getSerializable("choseKeys");
            mNeedRecent = bundle.getBoolean("needRecent", false);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // parentV and mRecyclerV are assigned before super.onCreateView is called, and the method
        // returns the view inflated here rather than anything from the superclass.
        this.parentV = inflater.inflate(R.layout.activity_choice, container, false);
        mRecyclerV = parentV.findViewById(R.id.select_list);
        super.onCreateView(inflater, container, savedInstanceState);
        return parentV;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter shares mListData and mIconCacheMap by reference; searchData and the icon
        // callbacks change them in place and then notify it. In the position where the activity
        // passes its multi-mode flag, the fragment always passes true.
        mAdapter = new NIChoiceAdapter(this.context, mListData, this, mIconCacheMap, true, true);
        mRecyclerV.setAdapter(mAdapter);

        this.parentV.findViewById(R.id.activity_choice_count_area).setVisibility(View.GONE);

        // 部署指定エリア表示
        final LinearLayout groupSelectAreaV = this.parentV.findViewById(R.id.group_select_area);
        // The label and clear icon below depend on g_name. getString defaults to "", so a missing
        // key and an explicit "" both count as no group selected.
        groupSelectAreaV.setVisibility(View.VISIBLE);

        // 部署が選択されていない
        if (this.mSearchBundle.getString("g_name", "").equals("")) {
            ((TextView) this.parentV.findViewById(R.id.group_select)).setText(this.getString(R.string.common_department));
            this.parentV.findViewById(R.id.select_search_group_clear_image).setVisibility(View.GONE);
        }
        // 部署が選択済み
        else {
            ((TextView) this.parentV.findViewById(R.id.group_select)).setText(this.mSearchBundle.getString("g_name", ""));
            this.parentV.findViewById(R.id.select_search_group_clear_image).setVisibility(View.VISIBLE);
        }

        // 次の子グループ選択(絞込み用)に移動
        groupSelectAreaV.setOnClickListener(view -> {
            NIUIEvent.antiRenda(view);
            // グループ選択画面に遷移
            final Intent intent = new Intent(getActivity(), NIChoiceGroupActivity.class);
            intent.putExtra("choiceMdl", mChoiceMdl);
            // The current filter pick is sent so the group screen can show it as chosen.
            intent.putExtra("choseData", choseGroupForSearch);
            intent.putExtra("choseKeys", choseGroupKeysForSearch);
            intent.putExtra("multimode", false); // シングルモードで
            intent.putExtra("include_mygroup", true); // 個人グループ含む
            intent.putExtra("selectMyself", true); // 個人も選択可能に
            // Because startActivityForResult is called on the fragment, the result comes back to
            // this fragment's onActivityResult with request code 10.
            NIChoicePagerShainFragment.this.startActivityForResult(intent, NIChoicePagerShainFragment.REQUEST_CODE_CHOICE_SEARCH_GROUP);

        });

        // 部署選択解除ボタンタップで選択を解除
        this.parentV.findViewById(R.id.select_search_group_clear_image).setOnClickListener(view -> {
            NIUIEvent.antiRenda(view);
            NIChoicePagerShainFragment.this.parentV.findViewById(R.id.select_search_group_clear_image).setVisibility(View.GONE);
            ((TextView) NIChoicePagerShainFragment.this.parentV.findViewById(R.id.group_select)).setText(NIChoicePagerShainFragment.this.getString(R.string.common_department));
            // The filter is cleared by storing "" instead of removing the keys, which matches the
            // empty-string check used for the label.
            NIChoicePagerShainFragment.this.mSearchBundle.putString("g_id", "");
            NIChoicePagerShainFragment.this.mSearchBundle.putString("g_name", "");

            // 再検索
            NIChoicePagerShainFragment.this.searchData(NIChoicePagerShainFragment.this.mSearchBundle);
        });

        // First load: mSearchBundle as it stands, with needRecent still true if the arguments
        // asked for it.
        this.searchData(this.mSearchBundle);
    }

    @Override
    void searchData(final Bundle bundle) {
        // Progress is switched off in both the success and the error callback.
        this.progress(true);

        // 直近アクセス
        if (this.mNeedRecent) {
            // 直近アクセスを取得
            bundle.putString("needRecent", "1");
            this.mNeedRecent = false;
        } else {
            // The same bundle object is reused for every search, so "0" must be written
            // explicitly; otherwise an earlier "1" would be sent again.
            bundle.putString("needRecent", "0");
        }
        this.mChoiceMdl.searchShain(bundle, new NITelecomCallBack() {
            @Override
            public void onTelecomCallback(final JSONObject json) {
                NIChoicePagerShainFragment.this.progress(false);

                try {
                    // The list is cleared before rebuilding, so a reply without a non-empty data
                    // array leaves it empty.
                    NIChoicePagerShainFragment.this.mListData.clear();
                    boolean containsRecent = false;
                    // The header is added only when isRecent is 1 and data is non-empty. For
                    // example, isRecent 1 with an empty array gives an empty list and no header.
                    if (json.has("isRecent") && json.getInt("isRecent") == 1) {
                        containsRecent = true;
                    }
                    if (json.has("data") && json.getJSONArray("data").length() > 0) {
                        final JSONArray data = json.getJSONArray("data");

                        // 直近表示有効ならヘッダ追加
                        if (containsRecent) {
                            final NIChoiceListData header = new NIChoiceListData();
                            // viewType 1 marks the header row. It gets no setData call, so its
                            // other fields keep their defaults.
                            header.viewType = 1;
                            NIChoicePagerShainFragment.this.mListData.add(header);
                        }
                        // 明細表示
                        for (int i = 0; i < data.length(); i++) {
                            final JSONObject jsonData = data.getJSONObject(i);
                            final NIChoiceListData lData = new NIChoiceListData();
                            lData.setData(jsonData);
                            // 選択済みなら状態セット
                            if (NIChoicePagerShainFragment.this.mChoseData.containsKey(lData.id)) {
                                lData.isSelected = true;
                            }
                            NIChoicePagerShainFragment.this.mListData.add(lData);
                        }
                    }
                    // The list is redrawn once with whatever icons are already in the map, before
                    // any icon work starts.
                    NIChoicePagerShainFragment.this.mAdapter.notifyDataSetChanged();

                    // アイコンの読み込み
                    if (json.has("iconupddt") && json.get("iconupddt") instanceof JSONObject) {
                        final NIIconCacheMdl iconMdl = new NIIconCacheMdl();
                        // The callback gives the icons already cached, which are merged and shown
                        // at once, and sids, a string of staff ids that still need fetching.
                        iconMdl.getKeysUpdateIcon(json.getJSONObject("iconupddt"), (sids, gids, caches) -> {
                            // ロードしたアイコン情報からマップに展開
                            for (IconCache c : caches) {
                                NIChoicePagerShainFragment.this.mIconCacheMap.put(c.key, c.data);
                            }

                            // アイコン更新
                            NIChoicePagerShainFragment.this.mAdapter.notifyDataSetChanged();

                            // 0だったら処理なし
                            if (sids.length() == 0) {
                                // An empty sids string means every icon came from the cache, so no
                                // request is sent.
                                return;
                            }

                            // サーバにアイコンデータ取得をリクエスト
                            final NITelecom niTelecom = NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNITelecom();
                            final NITelecomPayload<String, String> payload = new NITelecomPayload<>();
                            final Map<String, String> sidPairs = new HashMap<>();
                            sidPairs.put("sids", sids);

                            // geticon success leads through save, reload and redraw. Failure only
                            // shows a message and leaves the list as it is.
                            payload.oneSet("geticon", sidPairs, new NITelecomCallBack() {
                                @Override
                                public void onTelecomCallback(final JSONObject json) {
                                    iconMdl.saveIconCache(json, () -> {
                                        // アイコンキーの配列にする
                                        final HashSet<String> keys = new HashSet<>();
                                        for (final NIChoiceListData data : NIChoicePagerShainFragment.this.mListData) {
                                            // Builds cache keys from row ids: an id "s@123"
                                            // becomes "sl_123". replace removes every "s@" in the
                                            // id, not only a leading one.
                                            keys.add("sl_" + data.id.replace("s@", ""));
                                        }
                                        // 保存後キャッシュ読み込み
                                        iconMdl.loadIconCache(iconCaches -> {
                                            for (final IconCache icon : iconCaches) {
                                                NIChoicePagerShainFragment.this.mIconCacheMap.put(icon.key, icon.data);
                                            }
                                            // アイコンデータをクリアしてアイコン更新
                                            NIChoicePagerShainFragment.this.mAdapter.clearCreatedIconMap();
                                            NIChoicePagerShainFragment.this.mAdapter.notifyDataSetChanged();
                                        }, keys);

                                    });

                                }

                                @Override
                                public void onTelecomError(final int errorCode, final String errorMessage) {
                                    NITelecomError.showErrorMsg(NIChoicePagerShainFragment.this.context, errorCode, errorMessage);
                                }
                            });
                            niTelecom.communication(payload);
                        });
                    }

                } catch (final JSONException e) {
                    // On a JSON error only the stack trace is logged. If it happens while rows are
                    // being added, the list is left part-built and the adapter is not notified.
                    e.printStackTrace();
                }
            }

            @Override
            public void onTelecomError(final int errorCode, final String errorMessage) {
                // Progress is switched off on error as well, so the indicator does not stay on.
                NIChoicePagerShainFragment.this.progress(false);
                NITelecomError.showErrorMsg(NIChoicePagerShainFragment.this.context, errorCode, errorMessage);
            }
        });
    }

    /**
     * 子グループからの戻りを処理
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 子グループ選択の結果で必要な処理(絞込みの更新)
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_CHOICE_SEARCH_GROUP) {
            // Both fields are replaced from the result extras with unchecked casts.
            this.choseGroupForSearch = (HashMap<String, NIChoiceData>) intent.getSerializableExtra("choseData");
            this.choseGroupKeysForSearch = (ArrayList<String>) intent.getSerializableExtra("choseKeys");

            // この画面では常に単一選択のみなのでループひとまわりで終了
            this.parentV.findViewById(R.id.select_search_group_clear_image).setVisibility(View.VISIBLE);
            // Only the first value in the map's iteration order is used. If the map is empty, the
            // clear icon is still shown but the label, mSearchBundle and the list are left
            // unchanged.
            for (final NIChoiceData group : this.choseGroupForSearch.values()) {
                final String selectGroupName = group.name;
                ((TextView) this.parentV.findViewById(R.id.group_select)).setText(selectGroupName);
                this.mSearchBundle.putString("g_name", selectGroupName);
                // The new group id and name replace any earlier ones in mSearchBundle, so text
                // search terms already stored there stay in place.
                this.mSearchBundle.putString("g_id", group.id);

                // 再検索
                this.searchData(this.mSearchBundle);
                break;
            }
        }
    }

    @Override
    public void afterTextChanged(final Editable s) {
        // Text filtering is handled entirely by commonAfterTextChanged.
        commonAfterTextChanged(s);
    }

    @Override
    public void onChoseListItem(final NIChoiceListData data, int position) {
        // Row taps are passed straight to commonOnChoseListItem with the same data and position.
        commonOnChoseListItem(data, position);
    }

    /**
     * The two other TextWatcher callbacks do nothing; only afterTextChanged acts on input.
     */
    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

    }

}
