/*
 * Department tab of the choice pager. Its arguments supply the data source, the chosen map and key
 * list, and two flags. onActivityCreated builds the adapter and runs the first search, and later
 * searches arrive through the base class's debounced watcher. Each response rebuilds mListData,
 * optionally placing the user's own department first and marking rows whose id is already chosen.
 */
package jp.co.quarivia.nilibrary.choice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.quarivia.nilibrary.NILibraryApplication;
import jp.co.quarivia.nilibrary.R;
import jp.co.quarivia.nilibrary.telecom.NITelecomCallBack;
import jp.co.quarivia.nilibrary.telecom.NITelecomError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NIChoicePagerGroupFragment extends NIChoicePagerFragmentAbs implements NIChoiceInteractionListener {

	/**
	 * mIncludeMygroup is sent as "1" or "0" under include_mygroup; mSelectMyself adds the
	 * own-department row to unfiltered results.
	 */
	boolean mIncludeMygroup = false;
	boolean mSelectMyself = false;


	public static NIChoicePagerGroupFragment newInstance() {
		NIChoicePagerGroupFragment fragment = new NIChoicePagerGroupFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}


	@Override
	public void onAttach( Context context) {
		super.onAttach( context);

		// The host is stored as control only if it implements the interface; otherwise control
		// stays null.
		if( context instanceof NIChoicePagerActivityControl) {
			this.control = ( NIChoicePagerActivityControl) context;
		}

	}


	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so a detached fragment keeps no reference to the activity.
		this.control = null;
	}




	@Override
	public void onCreate( Bundle savedInstanceState) {
		super.onCreate( savedInstanceState);

		if( getArguments() != null) {
			Bundle args = getArguments();

			// The map and key list are the selection state that commonOnChoseListItem edits and
			// that searchData checks to mark rows.
			mChoiceMdl = ( NIChoiceMdl) args.getSerializable( "choiceMdl");
			mChoseData = ( HashMap) args.getSerializable( "choseData");
			mChoseKeys = ( ArrayList) args.getSerializable( "choseKeys");

			mIncludeMygroup = args.getBoolean( "include_mygroup", false);
			mSelectMyself = args.getBoolean( "selectMyself", false);
		}
	}



	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		parentV = inflater.inflate( R.layout.activity_choice, container, false);

		// Looked up again in onCreateViewCommon, which also sets up its layout manager.
		mRecyclerV = parentV.findViewById( R.id.select_list);

		// スーパークラス側で共通処理（onCreateViewCommon）を行う
		super.onCreateView( inflater, container, savedInstanceState);
		return parentV;
	}


	@Override
	public void onActivityCreated( Bundle savedInstanceState) {
		super.onActivityCreated( savedInstanceState);

		// mListData is the same list that searchData later clears and refills, so
		// notifyDataSetChanged is enough to redraw it.
		mAdapter = new NIChoiceAdapter( context, mListData, this, mIconCacheMap, true, false);
		mRecyclerV.setAdapter( mAdapter);

		//　カウンターはActivity側で表示するため、Fragment上のカウンターは隠す
		parentV.findViewById( R.id.activity_choice_count_area).setVisibility( View.GONE);

		// Stored once in the shared bundle, so every later search from the text watcher sends the
		// same flag along with the term.
		this.mSearchBundle.putString( "include_mygroup", mIncludeMygroup ? "1" : "0");
		// 1回目の検索
		this.searchData( this.mSearchBundle);
	}


	@Override
	void searchData( Bundle bundle) {

		// The spinner stays visible until either callback runs.
		progress( true);

		mChoiceMdl.searchGroup( bundle, new NITelecomCallBack() {

            @Override
            public void onTelecomCallback(JSONObject response) {
            	progress( false);

            	try {

            		// 表示中のリストをリセット
            		mListData.clear();

            		// 自部署を選択できる場合、検索ワードが空なら先頭に自部署を表示
					if( mSelectMyself) {
						String term = bundle.getString( "term");
						// No term means an unfiltered search, which includes the first search from
						// onActivityCreated.
						if( term == null || term.equals( "")) {
							NIChoiceListData myselfDepData = new NIChoiceListData();
							String nameChoiced = getString( R.string.common_own_department);
							String compGroupId = NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNIAuth().getIndependentPrefName();
							SharedPreferences compPreferences = context.getSharedPreferences( compGroupId, Context.MODE_PRIVATE);
							// The group id is read from preferences named by the auth component;
							// when it is missing it is "0", giving the id "g@0".
							String gid = compPreferences.getString( "gid", "0");
							myselfDepData.setSelectGroupMyself( gid, nameChoiced, nameChoiced);
							// Rows whose id is already in mChoseData appear checked, so selections
							// survive new searches.
							if( mChoseData.containsKey( myselfDepData.id)) {
								myselfDepData.isSelected = true;
							}

							mListData.add( myselfDepData);
						}
					}

					// A missing or empty data array leaves only the own-department row, if there
					// is one.
					if( response.has( "data") && response.getJSONArray( "data").length() > 0) {
                    	JSONArray jsonList = response.getJSONArray( "data");
                    	// 返ってきたJSONデータで更新する
                    	for( int i = 0; i < jsonList.length(); i++) {
                    		JSONObject jsonData = jsonList.getJSONObject( i);

                    		NIChoiceListData data = new NIChoiceListData();
                    		data.setData( jsonData);
                    		if( mChoseData.containsKey( data.id)) {
                    			data.isSelected = true;
                    		}

                    		mListData.add( data);
                    	}
            		}

                    mAdapter.notifyDataSetChanged();

            	} catch ( JSONException e) {
            		// On a JSON error the list may stay partly filled, and the adapter is not
            		// notified.
            		e.printStackTrace();
            	}
            }

            @Override
            public void onTelecomError( int reasonCode, String errorMsg) {
				progress( false);
				// An error only stops the spinner and shows a message; the current list stays as
				// it was.
				NITelecomError.showErrorMsg( context, reasonCode, errorMsg);
            }
        });
	}


	// ■　interfaceの実装　TextWatcher

	@Override
	public void afterTextChanged( Editable editable) {

		commonAfterTextChanged( editable);

	}



	// ■　interfaceの実装　NIChoiceInteractionListener

	@Override
	public void onChoseListItem( NIChoiceListData itemData, int pos) {

		commonOnChoseListItem( itemData, pos);
	}


	@Override
	public void beforeTextChanged( CharSequence charSequence, int start, int count, int after) {
		// Only afterTextChanged drives the search; the other watcher callbacks do nothing.
		return;
	}


	@Override
	public void onTextChanged( CharSequence charSequence, int start, int before, int count) {
		return;
	}

}

// EOF
