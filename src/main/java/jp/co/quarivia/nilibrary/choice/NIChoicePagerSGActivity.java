/*
 * Two-tab choice screen for staff and departments. It reads the data source and the chosen map and
 * key list from its Intent, hands them to both fragments, and shows a shared counter that
 * fragments refresh through updateCounter. The done button or menu item returns the collections
 * with RESULT_OK, while home and back return RESULT_CANCELED. A layout listener hides the counter
 * while the soft keyboard is up.
 */
package jp.co.quarivia.nilibrary.choice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.quarivia.nilibrary.R;
import jp.co.quarivia.nilibrary.ui.NIUIEvent;

public class NIChoicePagerSGActivity extends AppCompatActivity implements NIChoicePagerActivityControl {

	HashMap<String, NIChoiceData> choseData;
	/**
	 * Chosen entries by id and their ids in selection order; the counter and the result both read
	 * these.
	 */
	ArrayList<String> choseKeys;

    // キーボードが開いているかどうかの判定に用いる
    boolean alreadyKeyboardOpen = false;

    private NIChoicePagerAdapter pagerAdapter;

	private ViewPager viewPager;

	private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

	@Override
	protected void onCreate( Bundle savedInstanceState) {

		setContentView( R.layout.activity_choice_pager);

		super.onCreate( savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		if( actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		Intent intent = getIntent();
		String title = intent.getStringExtra( "title");
		if( title != null) {
			setTitle( title);
		}else {
			setTitle( " ");
		}

		NIChoiceMdl choiceMdl = ( NIChoiceMdl) intent.getSerializableExtra( "choiceMdl");
		choseData = ( HashMap)intent.getSerializableExtra( "choseData");
		choseKeys = ( ArrayList)intent.getSerializableExtra( "choseKeys");

		ArrayList<Fragment> fragments = new ArrayList<>();

		NIChoicePagerShainFragment shainF = NIChoicePagerShainFragment.newInstance();
		Bundle sharinArgs = new Bundle();
		sharinArgs.putSerializable( "choiceMdl", choiceMdl);
		sharinArgs.putSerializable( "choseData", choseData);
		sharinArgs.putSerializable( "choseKeys", choseKeys);
        // needRecent is passed as a boxed Boolean through putSerializable and defaults to false.
        sharinArgs.putSerializable("needRecent", intent.getBooleanExtra("needRecent", false));
		shainF.setArguments( sharinArgs);

		fragments.add( shainF);

		NIChoicePagerGroupFragment groupF = NIChoicePagerGroupFragment.newInstance();
		Bundle groupArgs = new Bundle();
		groupArgs.putSerializable( "choiceMdl", choiceMdl);
		groupArgs.putSerializable( "choseData", choseData);
		groupArgs.putSerializable( "choseKeys", choseKeys);
		// Both flags default to false when the caller omits them.
		groupArgs.putBoolean( "include_mygroup", intent.getBooleanExtra( "include_mygroup", false));
		groupArgs.putBoolean( "selectMyself", intent.getBooleanExtra( "selectMyself", false));
		groupF.setArguments( groupArgs);

		fragments.add( groupF);

		// Title order must match the fragments list: staff first, department second.
		CharSequence[] tabTitles = new CharSequence[] { getString( R.string.common_shain), getString( R.string.common_department) };

		this.pagerAdapter = new NIChoicePagerAdapter( getSupportFragmentManager(), fragments, tabTitles);
		this.viewPager = ( ViewPager) findViewById( R.id.ni_choice_pager);
		// A limit equal to the page count keeps both fragments alive while switching tabs, so
		// neither reloads its list.
		viewPager.setOffscreenPageLimit( fragments.size());
		viewPager.setAdapter( this.pagerAdapter);

		TabLayout tabLayout = ( TabLayout) findViewById( R.id.ni_choice_pager_tab_layout);

		tabLayout.setupWithViewPager( viewPager);

	}


	// ■　アクションバーメニュー関連



	@Override
	public boolean onCreateOptionsMenu( Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate( R.menu.activity_choice_multi, menu);
		return true;
	}


	@Override
	protected void onStart() {
		super.onStart();

		// カウンター領域のクリックイベントを解除
		(( LinearLayout) findViewById( R.id.activity_choice_pager_count_area)).setOnClickListener( null);

		// Refreshes the counter each time the screen starts.
		this.changeChoicedCount();

		ImageView clearView = ( ImageView) findViewById( R.id.activity_choice_pager_count_clear);
		clearView.setColorFilter( 0xFFFFFFFF, android.graphics.PorterDuff.Mode.SRC_IN);
		clearView.setOnClickListener( ( View view) -> {
			NIUIEvent.antiRenda( view);

			// The reset comes before the recount so the label shows zero.
			choiceReset();

			changeChoicedCount();
		});

		TextView doneView = ( TextView)findViewById( R.id.activity_choice_pager_count_set);
		doneView.setOnClickListener( ( View view) -> {
			NIUIEvent.antiRenda( view);

			choiceFinish();
		});


		// キーボードの開け閉めを監視して、カウンターを隠したり表示させたりする
		final View mainLayout = findViewById( R.id.ni_choice_pager_whole);
		// Removing the previous listener stops repeated onStart calls from stacking listeners on
		// the same layout.
		if( keyboardListener != null) {
			mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener( keyboardListener);
		}
		keyboardListener = () -> {

			Rect rect = new Rect();
            // ウィンドウの表示領域を取得
			mainLayout.getWindowVisibleDisplayFrame( rect);

            // ルートViewの高さを取得
			int mainLayoutHeight = mainLayout.getRootView().getHeight();

			// The keyboard counts as open when the hidden strip below the visible frame exceeds
			// 15% of the root height; for example, a root of 2000 px and rect.bottom of 1600 gives
			// 400 > 300, so it is open.
			if( (double)( mainLayoutHeight - rect.bottom) > (double)mainLayoutHeight * 0.15) {

				// Viewサイズが縮小されてキーボードが出現していると認定

                if( !alreadyKeyboardOpen) {
                    // 1回だけメソッドを読み出す
					alreadyKeyboardOpen = true;
					// alreadyKeyboardOpen makes only the open and close transitions toggle the
					// counter, not every layout pass.
					this.showCounter( false);
				}

			}else if( alreadyKeyboardOpen) {

                // Viewサイズが拡張されてキーボードが隠されたと認識


				alreadyKeyboardOpen = false;
				this.showCounter( true);
			}


		};
		mainLayout.getViewTreeObserver().addOnGlobalLayoutListener( keyboardListener);
	}



	@Override
	public boolean onOptionsItemSelected( MenuItem item) {

		NIUIEvent.antiRenda( item);

		int id = item.getItemId();

		if( id == android.R.id.home) {
			this.canceledFinish();
		}else if( id == R.id.menu_selected) {
			this.choiceFinish();
		}

		return super.onOptionsItemSelected( item);
	}


	/**
	 * Back always cancels, so no selection made on this screen is returned.
	 */
	@Override
	public void onBackPressed() {
		// superは呼び出さずにキャンセルとして終了する
		this.canceledFinish();
	}



	// ■　独自作成関数

	/**
	 * 選択されている人数の描写変更
	 */
	void changeChoicedCount() {
		TextView countView = ( TextView)findViewById( R.id.activity_choice_pager_count_view);
		// The number shown is the size of choseKeys; three chosen ids show the label followed by
		// ：3.
		countView.setText( getText( R.string.common_selecting) + "：" + this.choseKeys.size());
	}


	/**
	 * 現在選択されているリストをリセットする
	 * 各Fragmentを処理する
	 */
	void choiceReset() {
		// Empties the shared collections first, then has each fragment in the adapter's list clear
		// its row flags and redraw.
		this.choseData.clear();
		this.choseKeys.clear();

		NIChoicePagerFragmentAbs fragment;
    	int count = this.pagerAdapter.getCount();
    	for( int i = 0; i < count; i++) {
    		fragment = ( NIChoicePagerFragmentAbs)this.pagerAdapter.getItem( i);
    		fragment.choiceReset();
		}
	}


	/**
	 * Activityとしての選択完了処理
	 */
	void choiceFinish() {
		// キーボードが出ている場合は隠す
		InputMethodManager inputMethodManager = ( InputMethodManager)getSystemService( INPUT_METHOD_SERVICE);
		if( inputMethodManager != null) {
			// Any view in this window supplies the same window token; this one is a search box
			// inside a fragment.
			View focusView = findViewById( R.id.select_search_edit);
			inputMethodManager.hideSoftInputFromWindow( focusView.getWindowToken(), 0);
		}

		// リストを加工して返却
		Intent result = new Intent();
		// The caller gets the map and the ordered key list under the same names used for the input
		// extras.
		result.putExtra( "choseData", choseData);
		result.putExtra( "choseKeys", choseKeys);
		setResult( Activity.RESULT_OK, result);

		finish();
	}


	/**
	 * Activityとしての選択されないままの終了処理
	 */
	void canceledFinish() {
		// キーボードが出ている場合は隠す
		InputMethodManager inputMethodManager = ( InputMethodManager)getSystemService( INPUT_METHOD_SERVICE);
		if( inputMethodManager != null) {
			View focusView = findViewById( R.id.select_search_edit);
			inputMethodManager.hideSoftInputFromWindow( focusView.getWindowToken(), 0);
		}

		setResult( Activity.RESULT_CANCELED, new Intent());

		finish();
	}


	/**
	 * カウンター表示
	 */
	void showCounter( boolean showOK) {
		// Only the visibility changes; the count text is kept.
		if( showOK) {
			findViewById( R.id.activity_choice_pager_count_area).setVisibility( View.VISIBLE);
		}else {
			findViewById( R.id.activity_choice_pager_count_area).setVisibility( View.GONE);
		}
	}





	// ■　システム的なもの

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data) {
		super.onActivityResult( requestCode, resultCode, data);
	}


	@Override
	public void updateCounter() {
		// Called by fragments after each toggle so the label matches choseKeys.
		this.changeChoicedCount();
	}
}

// EOF
