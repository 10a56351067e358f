/*
 * Shared base for the searchable choice-list pages. A subclass inflates parentV, then
 * onCreateViewCommon binds the search box, clear icon, spinner and RecyclerView and registers this
 * fragment as the text watcher. Typing goes through commonAfterTextChanged, which debounces input
 * and passes the trimmed term to the subclass's searchData through the shared mSearchBundle. Row
 * taps go through commonOnChoseListItem, which toggles the chosen map and key list and asks the
 * host control to refresh its counter.
 */
package jp.co.quarivia.nilibrary.choice;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.quarivia.nilibrary.NILibraryApplication;
import jp.co.quarivia.nilibrary.R;
import jp.co.quarivia.nilibrary.ui.NIUIEvent;

public abstract class NIChoicePagerFragmentAbs extends Fragment implements TextWatcher {

	/**
	 * Quiet period after the last edit before a search runs.
	 */
	static final int SEARCH_DELAY_MILLIS = 500;

	Context context;

	RecyclerView mRecyclerV;
	// 検索ボックス
	EditText mSearchEditTextV;
	// テキストクリアボタン
	ImageView mClearV;
	// ローディング中
	View mProgressV;
	// 虫眼鏡
	ImageView mSearchImageV;

	// 実際に表示されるデータ
	List<NIChoiceListData> mListData;

	// リストがデータを取得するmodelクラス
	NIChoiceMdl mChoiceMdl;

	// リストのAdapter
	NIChoiceAdapter mAdapter;

	// 選択されたデータ
	HashMap<String, NIChoiceData> mChoseData;

	// 選択したデータの順番を記録しておくkey配列・・・Map用 追記・追加順に格納
	ArrayList<String> mChoseKeys;

	// 画像を読み込んだものをキャッシュしておく
	HashMap<String, String> mIconCacheMap;

	// データ検索のための情報格納用
	Bundle mSearchBundle;

	// データ検索用
	String mSearchText;
	private Handler mSearchHandler;
	/**
	 * Last term seen by the watcher, compared so that a repeat of the same text schedules no new
	 * search.
	 */
	String mPrevTerm = "";

	InputMethodManager inputMethodManager;

	View parentV;

	NIChoicePagerActivityControl control;

	boolean searchOK = true;


	@Override
	public void onCreate( Bundle savedInstanceState) {
		super.onCreate( savedInstanceState);

		context = NILibraryApplication.getNILibraryApplication();

		if( savedInstanceState != null) {
			// Restoring the bundle keeps the search options and last term across recreation;
			// onCreateViewCommon only creates a fresh one when none was restored.
			this.mSearchBundle = savedInstanceState.getBundle( "mSearchBundle");
		}

	}


	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Viewの作成はサブクラスで行い、ここでは共通処理のみ行う

		onCreateViewCommon();

		// Subclasses ignore this return value and return their own parentV.
		return super.onCreateView( inflater, container, savedInstanceState);
	}


	@Override
	public void onStart() {
		super.onStart();

		// The keyboard manager is only fetched from here on, so the Enter handler checks it for
		// null.
		inputMethodManager = ( InputMethodManager) getActivity().getSystemService( Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public void onSaveInstanceState( Bundle outState) {
		outState.putBundle( "mSearchBundle", mSearchBundle);

		super.onSaveInstanceState( outState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// ここで画面でのoptionsMenuを設定する
		super.onCreateOptionsMenu( menu, inflater);

		inflater.inflate(R.menu.activity_choice_multi, menu);
	}




	// ■　独自作成関数



	/**
	 * onCreateViewの共通処理
	 * サブクラスのonCreateViewでparentVを作成した後に呼び出される
	 */
	void onCreateViewCommon() {
		// Requires parentV to be inflated by the subclass before this runs, or these lookups fail.
		this.mSearchEditTextV = parentV.findViewById( R.id.select_search_edit);
		this.mClearV = parentV.findViewById( R.id.select_search_clear_image);
		this.mProgressV = parentV.findViewById( R.id.select_progress);
		this.mSearchImageV = parentV.findViewById( R.id.select_search_image);

		if( this.mSearchBundle == null) {
			this.mSearchBundle = new Bundle();
		}
		// A new Handler per view creation; commonAfterTextChanged posts the delayed search on it.
		this.mSearchHandler = new Handler();

		this.mSearchEditTextV.addTextChangedListener( this);
		this.attachSearchEditTextViewEvent();

		this.attachClearIconViewEvent();

		this.mRecyclerV = parentV.findViewById( R.id.select_list);
		LinearLayoutManager layoutManager = new LinearLayoutManager( context);
		this.mRecyclerV.setLayoutManager( layoutManager);
		this.mRecyclerV.addItemDecoration( new DividerItemDecoration( context, layoutManager.getOrientation()));
		this.mListData = new ArrayList<>();
		this.mIconCacheMap = new HashMap<>();
	}


	/**
	 * 検索用EditTextでEnterキーが押されたらキーボードを隠す
	 */
	void attachSearchEditTextViewEvent() {
		this.mSearchEditTextV.setOnKeyListener( ( view, keyCode, event) -> {
			// Only the key-down of Enter is consumed; other events return false so the EditText
			// handles typing normally.
			if( event.getAction() != KeyEvent.ACTION_DOWN) {
				return false;
			}

			if( keyCode != KeyEvent.KEYCODE_ENTER) {
				return false;
			}

			if( inputMethodManager != null) {
				inputMethodManager.hideSoftInputFromWindow( mSearchEditTextV.getWindowToken(), 0);

				return true;
			}

			return false;
		});

	}


	/**
	 * クリアボタン（検索ワードの）のイベント
	 */
	void attachClearIconViewEvent() {
		this.mClearV.setOnClickListener( ( view)-> {
			NIUIEvent.antiRenda( view);

			// Clearing the text fires afterTextChanged, which hides this icon and schedules a
			// search with an empty term.
			if( !String.valueOf( this.mSearchEditTextV.getText()).equals( "")) {
				this.mSearchEditTextV.setText( "");
			}
		});
	}


	/**
	 * 読み込み中の画面の切り替え
	 */
	void progress( boolean progressNeed) {
		if( progressNeed) {
			this.mSearchImageV.setVisibility( View.GONE);
			this.mProgressV.setVisibility( View.VISIBLE);
		}else {
			this.mSearchImageV.setVisibility( View.VISIBLE);
			this.mProgressV.setVisibility( View.GONE);
		}
	}


	/**
	 * 一部処理のみサブクラスで動かしたいので処理がある場合はサブクラスでオーバーライドする
	 */
	void searchData( Bundle bundle) {

	}


	/**
	 * 検索ワード変更時の共通処理（入力が止まってから検索する）
	 */
	void commonAfterTextChanged( Editable editable) {
		String term = editable.toString();

		if( term.equals( "")) {
			this.mClearV.setVisibility( View.INVISIBLE);
		}else {
			this.mClearV.setVisibility( View.VISIBLE);
		}

		// Example: typing "ab" then "abc" within 500 ms cancels the "ab" search, and only "abc" is
		// searched 500 ms after the last key.
		if( !this.mPrevTerm.equals( term)) {

			this.mPrevTerm = editable.toString();

			// 最後の遅延処理を破棄
			this.mSearchHandler.removeCallbacksAndMessages( null);

			// 新しい遅延処理を呼び出す
			this.mSearchHandler.postDelayed( () -> {
				// The term is trimmed only when the search fires and is stored under "term",
				// replacing the previous value in the same bundle.
				this.mSearchText = this.trimWhitespace( term);
				this.mSearchBundle.putString( "term", this.mSearchText);
				searchData( this.mSearchBundle);

			}, SEARCH_DELAY_MILLIS);
		}
	}


	/**
	 * 項目が選択された際に呼ばれるが、ロジック的には同じのでここに記述する
	 * 選択済みなら選択を外し、未選択なら選択に追加する
	 * @param itemData
	 * @param pos
	 */
	public void commonOnChoseListItem( NIChoiceListData itemData, int pos) {
		// Toggles by id: an existing key is removed from both the map and the order list, and a
		// new one is appended, so mChoseKeys keeps selection order; itemData.isSelected is not
		// changed here.
		if( mChoseData.containsKey( itemData.id)) {
			mChoseData.remove( itemData.id);
			mChoseKeys.remove( itemData.id);
		}else {
			NIChoiceData selectedData = new NIChoiceData();
			selectedData.id = itemData.id;
			selectedData.name = itemData.nameChoiced;

			mChoseData.put( itemData.id, selectedData);
			mChoseKeys.add( itemData.id);
		}

		// control comes from the host through the subclass's onAttach; the host must implement
		// NIChoicePagerActivityControl for this call to work.
		this.control.updateCounter();
	}


	/**
	 * 前後の空白（全角スペースを含む）を取り除く
	 */
	public String trimWhitespace(String target) {
	    if (null == target || target.length() == 0) {
	        return target;
	    } else {
	        int len = target.length();
	        char[] val = target.toCharArray();
	        int st = 0;
	        while ((st < len) && ((val[st] <= ' ') || (val[st] == '　'))) {
	        	st++;
	        }
	        while ((st < len) && ((val[len - 1] <= ' ') || (val[len - 1] == '　'))) {
	        	len--;
	        }
	        // Returns the same instance when nothing was trimmed; null and empty input are
	        // returned as given.
	        return ((st > 0) || (len < target.length())) ? target.substring(st, len) : target;
	    }

	}


	/**
	 * 選択されたデータ及びリスト自身のリセット
	 */
	public void choiceReset() {
		// Only clears the selection flags of displayed rows; emptying the chosen collections is
		// left to the caller, and mAdapter must already exist.
		for( NIChoiceListData data : mListData) {
			data.isSelected = false;
		}
		mAdapter.notifyDataSetChanged();
	}

}

// EOF
