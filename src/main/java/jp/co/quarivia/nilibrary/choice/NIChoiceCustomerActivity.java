/*
 * Customer picker built on NIChoiceActivityAbs. It reads the model, the current selection and the
 * mode from the launching intent, copies optional name and exclusion options into the search
 * bundle, and runs each search through mChoiceMdl.searchCustomer. An "only mine" checkbox keeps
 * its state in preferences and adds it to each search as "1" or "0". Results replace the list and
 * come up checked when their id is already chosen, while typing and row taps go to the base class.
 */
package jp.co.quarivia.nilibrary.choice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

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

public class NIChoiceCustomerActivity extends NIChoiceActivityAbs implements NIChoiceInteractionListener {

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
        setTitle(getString(R.string.common_select_customer));

        // data 設定
        Intent intent = getIntent();
        // The base onStart reads mMultiMode and mChoseKeys, so they must be set here; the caller
        // supplies "choseData" and "choseKeys".
        mChoiceMdl = (NIChoiceMdl) intent.getSerializableExtra("choiceMdl");
        mChoseData = (HashMap<String,NIChoiceData>) intent.getSerializableExtra("choseData");
        mChoseKeys = (ArrayList<String>) intent.getSerializableExtra("choseKeys");
        mMultiMode = intent.getBooleanExtra("multimode", false);

        // Each key is copied only if the caller set it; a restored bundle already holds these keys
        // and they are written again with the intent's values.
        if(intent.hasExtra("nameType")){
            mSearchBundle.putString("nameType", intent.getStringExtra("nameType"));
        }
        if(intent.hasExtra("nameTypeChoiced")){
            mSearchBundle.putString("nameTypeChoiced", intent.getStringExtra("nameTypeChoiced"));
        }
        if(intent.hasExtra("excludeIds")){
            mSearchBundle.putString("excludeIds", intent.getStringExtra("excludeIds"));
        }

        // An empty icon map and useShainIcon false, so rows show no icon.
        mAdapter = new NIChoiceAdapter(this,mListData, this, new HashMap<String,String>(), mMultiMode,false);
        mRecyclerV.setAdapter(mAdapter);
        // 一応
        EditText searchEdit = (EditText) findViewById(R.id.select_search_edit);
        searchEdit.requestFocus();

        //'Only mine' checkbox の設定
        SharedPreferences prefs = getSharedPreferences(NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNIAuth().getIndependentPrefName(), Context.MODE_PRIVATE);
        findViewById(R.id.select_only_mine).setVisibility(View.VISIBLE);
        CheckBox onlyMineCheckbox = (CheckBox) findViewById(R.id.select_only_mine_checkbox);
        boolean onlyMine = prefs.getBoolean("select_only_mine_customer", true);
        // setChecked runs before the listener is attached, so restoring the stored value does not
        // start a search.
        onlyMineCheckbox.setChecked(onlyMine);
        mSearchBundle.putString("only_mine", BooleanUtils.toString(onlyMine, "1", "0"));
        onlyMineCheckbox.setOnCheckedChangeListener((buttonView, checked) -> {
            prefs.edit().putBoolean("select_only_mine_customer", checked).apply();
            // A toggle searches at once with the bundle's current term, bypassing the debounce.
            mSearchBundle.putString("only_mine", BooleanUtils.toString(checked, "1","0"));
            searchData(mSearchBundle);
        });
    }

    @Override
    void searchData(Bundle b){
        progress(true);
        mChoiceMdl.searchCustomer(b, new NITelecomCallBack() {
            @Override
            public void onTelecomCallback(JSONObject result) {
                progress(false);

                try {
                    // The list is cleared before parsing, so a response with no "data" key or an
                    // empty array leaves an empty list.
                    mListData.clear();

                    if (result.has("data") && result.getJSONArray("data").length() > 0) {
                        JSONArray jsonData = result.getJSONArray("data");
                        for (int i = 0; i < jsonData.length(); i++) {
                            JSONObject jsonDataOne = jsonData.getJSONObject(i);
                            NIChoiceListData dataOne = new NIChoiceListData();
                            dataOne.setData(jsonDataOne);
                            // Rows are matched by id against the selection passed in, so rows
                            // already chosen open checked.
                            if(mChoseData.containsKey(dataOne.id)){
                                dataOne.isSelected = true;
                            }
                            mListData.add(dataOne);
                        }
                    }
                    mAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTelecomError(int status, String message) {
                progress(false);
                // On error the list keeps its previous rows.
                NITelecomError.showErrorMsg(NIChoiceCustomerActivity.this, status, message);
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
        commonOnChoseListItem(data, position);
    }

}
