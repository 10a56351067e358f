/*
 * Department picker built on NIChoiceActivityAbs. It reads the model, the selection, the mode and
 * two flags from the intent, sends include_mygroup ("1" or "0") and optional excludeIds with each
 * mChoiceMdl.searchGroup call, and starts one search as soon as it is created. When selectMyself
 * is set and no search term is active, an own-department row built from the stored "gid" goes
 * first. Rows whose id is already in mChoseData open checked, and typing and taps go through the
 * base class.
 */
package jp.co.quarivia.nilibrary.choice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;

import androidx.appcompat.app.ActionBar;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.quarivia.nilibrary.NILibraryApplication;
import jp.co.quarivia.nilibrary.R;
import jp.co.quarivia.nilibrary.telecom.NITelecomCallBack;
import jp.co.quarivia.nilibrary.telecom.NITelecomError;

import org.apache.commons.lang.BooleanUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 部署選択画面
 */
public class NIChoiceGroupActivity extends NIChoiceActivityAbs implements NIChoiceInteractionListener {


    /**
     * Sent to the model as "include_mygroup", set once in onCreate as "1" or "0".
     */
    boolean mIncludeMygroup = false;
    /**
     * When true, searches with an empty or absent term put an own-department row at the top.
     */
    boolean mSelectMyself = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The base onCreate looks up views, so the layout must be set first.
        setContentView(R.layout.activity_choice);

        super.onCreate(savedInstanceState);

        // actionbar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getString(R.string.common_select_department));

        // data 設定
        Intent intent = getIntent();
        // These must be set here because the base onStart reads mMultiMode and mChoseKeys.
        mChoiceMdl = (NIChoiceMdl) intent.getSerializableExtra("choiceMdl");
        mChoseData = (HashMap<String,NIChoiceData>) intent.getSerializableExtra("choseData");
        mChoseKeys = (ArrayList<String>) intent.getSerializableExtra("choseKeys");
        mMultiMode = intent.getBooleanExtra("multimode", false);
        mIncludeMygroup = intent.getBooleanExtra("include_mygroup", false);
        mSelectMyself = intent.getBooleanExtra("selectMyself",false);

        if(intent.hasExtra("excludeIds")){
            mSearchBundle.putString("excludeIds", intent.getStringExtra("excludeIds"));
        }
        mAdapter = new NIChoiceAdapter(this,mListData, this, new HashMap<String,String>(), mMultiMode, false);
        mRecyclerV.setAdapter(mAdapter);

        mSearchBundle.putString("include_mygroup", BooleanUtils.toString(mIncludeMygroup, "1", "0"));

        // The first search runs with no "term" key unless a restored bundle had one, so with
        // selectMyself the own row appears at once.
        searchData(mSearchBundle);

    }


    @Override
    void searchData(Bundle b){
        progress(true);
        mChoiceMdl.searchGroup(b, new NITelecomCallBack() {
            @Override
            public void onTelecomCallback(JSONObject result) {
                progress(false);

                try {
                    mListData.clear();

                    if (mSelectMyself) {
                        // 検索条件が無ければ自分を先頭に
                        String term = b.getString("term");
                        if (term == null || term.equals("")) {
                            NIChoiceListData dataOne = new NIChoiceListData();
                            String prefName = NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNIAuth().getIndependentPrefName();

                            SharedPreferences preferences = getSharedPreferences(prefName, Context.MODE_PRIVATE);
                            // Falls back to "0" when no gid is stored.
                            String gid = preferences.getString("gid", "0");
                            // This row is checked against mChoseData, like the search results.
                            dataOne.setSelectGroupMyself(gid, getString(R.string.common_own_department), getString(R.string.common_own_department));
                            if(mChoseData.containsKey(dataOne.id)){
                                dataOne.isSelected = true;
                            }
                            // アイテムの追加
                            mListData.add(dataOne);
                        }
                    }

                    // Server rows follow the own-department row in response order.
                    if (result.has("data") && result.getJSONArray("data").length() > 0) {
                        JSONArray jsonData = result.getJSONArray("data");
                        for (int i = 0; i < jsonData.length(); i++) {
                            JSONObject jsonDataOne = jsonData.getJSONObject(i);
                            NIChoiceListData dataOne = new NIChoiceListData();
                            dataOne.setData(jsonDataOne);
                            if(mChoseData.containsKey(dataOne.id)){
                                dataOne.isSelected = true;
                            }
                            mListData.add(dataOne);
                        }
                    }
                    // Refreshes the view only when the parse succeeded.
                    mAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTelecomError(int status, String message) {
                progress(false);
                // On error the list keeps its previous rows.
                NITelecomError.showErrorMsg(NIChoiceGroupActivity.this, status, message);
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        commonAfterTextChanged(s);
    }

    @Override
    public void onChoseListItem(NIChoiceListData data,int position) {
        // The base class toggles the row in multi mode or finishes in single mode.
        commonOnChoseListItem(data,position);
    }

}
