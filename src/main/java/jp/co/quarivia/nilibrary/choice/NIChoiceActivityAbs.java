/*
 * Provides the shared behaviour of a search-and-choose screen. Edits in a search box are debounced
 * into searchData calls, results show in a RecyclerView of NIChoiceListData rows, and the
 * selection is held as an id-to-NIChoiceData map plus an ordered id list. Subclasses must call
 * setContentView before this onCreate, then set mChoseData, mChoseKeys, mMultiMode, mChoiceMdl and
 * mAdapter, and override searchData. Row taps arrive through commonOnChoseListItem: in single mode
 * one tap ends the screen, and in multi mode taps add up until the set button is pressed. The
 * result goes back as RESULT_OK with "choseData" and "choseKeys" extras, or as RESULT_CANCELED.
 */
package jp.co.quarivia.nilibrary.choice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.quarivia.nilibrary.R;
import jp.co.quarivia.nilibrary.ui.NIUIEvent;

public abstract class NIChoiceActivityAbs extends AppCompatActivity implements TextWatcher {

    /**
     * Debounce delay in milliseconds: a new text change within this time cancels the pending
     * search.
     */
    static final int SEARCH_DELAY_MILLIS = 500;

    /**
     * Selected ids in the order they were chosen, kept in step with mChoseData so an id is in both
     * or in neither; subclasses fill both from intent extras.
     */
    ArrayList<String> mChoseKeys;
    HashMap<String,NIChoiceData> mChoseData;
    List<NIChoiceListData> mListData;
    EditText mSearchEditTextV;
    ImageView mClearV;
    View mProgressV;
    RecyclerView mRecyclerV;
    ImageView mSearchImageV;
    NIChoiceAdapter mAdapter;
    private Handler mSearchHandler;
    /**
     * Parameters handed to searchData: "term" is written by the debounced search and subclasses
     * add their own keys; it is the only state saved across recreation.
     */
    Bundle mSearchBundle;
    /**
     * Last raw text seen by afterTextChanged, so a repeated notification with unchanged text does
     * not restart the debounce.
     */
    String mPrevTerm = "";
    HashMap<String,String> mIconCacheMap;
    String mSearchText;
    boolean searchOK = true;
    boolean mMultiMode = false;
    NIChoiceMdl mChoiceMdl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateCommon looks up views, so the subclass must already have set its layout; it also
        // creates a fresh bundle, which a saved one then replaces.
        onCreateCommon();
        if(savedInstanceState !=null){
            mSearchBundle = savedInstanceState.getBundle("mSearchBundle");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        LinearLayout choice_count_area = (LinearLayout) findViewById(R.id.activity_choice_count_area);
        // Read in onStart, after the subclass onCreate has set the mode; the count below also
        // needs mChoseKeys to be non-null by now.
        if(mMultiMode){
            choice_count_area.setVisibility(View.VISIBLE);
            // イベント吸収
            choice_count_area.setOnClickListener(null);
            changeChoicedCount();
            ImageView clearV = (ImageView) findViewById(R.id.activity_choice_count_clear);
            clearV.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            // Empties the selection and unchecks every loaded row without leaving the screen, then
            // refreshes the count.
            clearV.setOnClickListener(v -> {
                NIUIEvent.antiRenda(v);
                choiceReset();
                changeChoicedCount();
            });
            TextView setV = (TextView) findViewById(R.id.activity_choice_count_set);
            setV.setOnClickListener(v ->{
                NIUIEvent.antiRenda(v);
                choiceFinish();
            });
        }else{
            choice_count_area.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // mChoseData and mChoseKeys are not saved here; subclasses read them again from the intent
        // in onCreate.
        savedInstanceState.putBundle("mSearchBundle",mSearchBundle);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both menus are handled by onOptionsItemSelected, where R.id.menu_selected finishes with
        // the current selection.
        if(mMultiMode){
            getMenuInflater().inflate(R.menu.activity_choice_multi, menu);
        }else{
            getMenuInflater().inflate(R.menu.activity_choice_single,menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        NIUIEvent.antiRenda(item);
        int id = item.getItemId();

        // The Up arrow cancels just like Back; super is still called afterwards for every item.
        if(id == android.R.id.home){
            canceledFinish();
        }else if(id == R.id.menu_selected){
            choiceFinish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates the search bundle, the handler, the list and the icon cache that the rest of the
     * class uses, so subclasses may touch mListData and mRecyclerV only after super.onCreate.
     */
    void onCreateCommon(){
        mSearchEditTextV = (EditText) findViewById(R.id.select_search_edit);
        mClearV = (ImageView) findViewById(R.id.select_search_clear_image);
        mProgressV = (View) findViewById(R.id.select_progress);
        mSearchImageV = (ImageView) findViewById(R.id.select_search_image);
        mSearchBundle = new Bundle();
        mSearchHandler = new Handler();

        // The activity itself is the TextWatcher; subclasses forward afterTextChanged to
        // commonAfterTextChanged.
        mSearchEditTextV.addTextChangedListener(this);
        // EnterでSoft Keyboard隠すヤツ
        attachSearchEditTextViewEvent();

        attachClearIconViewEvent();

        mRecyclerV = (RecyclerView) findViewById(R.id.select_list);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        mRecyclerV.setLayoutManager(llm);
        mRecyclerV.addItemDecoration(new DividerItemDecoration(this, llm.getOrientation()));

        mListData = new ArrayList<>();

        mIconCacheMap = new HashMap<>();
    }

    void attachSearchEditTextViewEvent() {
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Enter KeyDownでSoft Keyboardを隠す
        mSearchEditTextV.setOnKeyListener((v, keyCode, event) -> {
            // The key is consumed only when the keyboard service exists; otherwise Enter passes
            // through to the EditText.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {

                if (imm != null) {
                    imm.hideSoftInputFromWindow(mSearchEditTextV.getWindowToken(), 0);
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * clear検索文字
     */
    void attachClearIconViewEvent(){

        // Setting empty text fires afterTextChanged, which hides this icon and schedules a search
        // with an empty term; the check skips that when the box is already empty.
        mClearV.setOnClickListener(v -> {
            NIUIEvent.antiRenda(v);
            String str = String.valueOf(mSearchEditTextV.getText());
            if (!str.equals("")) {
                mSearchEditTextV.setText("");
            }
        });
    }

    /**
     * Swaps the search icon for the progress view; subclasses pass true before a request and false
     * in both callbacks.
     */
    void progress(boolean isProgress){
        if(isProgress){
            mSearchImageV.setVisibility(View.GONE);
            mProgressV.setVisibility(View.VISIBLE);
        }else{
            mSearchImageV.setVisibility(View.VISIBLE);
            mProgressV.setVisibility(View.GONE);
        }
    }

    /**
     * Hook run with mSearchBundle after the debounce; it is empty here, so a subclass that does
     * not override it never searches.
     */
    void searchData(Bundle b){

    }
    void commonAfterTextChanged(Editable s) {
        String str = s.toString();

        if (str.equals("")) {
            mClearV.setVisibility(View.INVISIBLE);
        } else {
            mClearV.setVisibility(View.VISIBLE);
        }

        // Example: typing "a" then "ab" within 500 ms drops the pending "a" search, so only "ab"
        // is searched, 500 ms after the last keystroke.
        if (!mPrevTerm.equals(str)) {
            mPrevTerm = s.toString();
            mSearchHandler.removeCallbacksAndMessages(null);
            mSearchHandler.postDelayed(() -> {
                // The lambda captures the raw text of this change and trims it only when it runs;
                // mSearchText keeps the trimmed term.
                String term = mSearchText = trimWhitespace(str);
                mSearchBundle.putString("term",term);
                searchData(mSearchBundle);
            }, SEARCH_DELAY_MILLIS);
        }

    }

    /**
     * すでに選択済みのIdのものが選択されたら選択解除
     * @param data
     */
    public void commonOnChoseListItem(NIChoiceListData data,int position) {

        // In multi mode a tap toggles: an id already chosen is removed from both map and list;
        // otherwise a new entry with the row's id and nameChoiced is appended, so mChoseKeys keeps
        // tap order.
        if (mMultiMode) {
            if (mChoseData.containsKey(data.id)) {
                mChoseData.remove(data.id);
                mChoseKeys.remove(data.id);
            } else {
                NIChoiceData dataOne = new NIChoiceData();
                dataOne.id = data.id;
                dataOne.name = data.nameChoiced;
                mChoseData.put(data.id,dataOne);
                mChoseKeys.add(data.id);
            }
            changeChoicedCount();
        } else {
            // Single mode replaces any earlier choice and finishes at once, so the result holds
            // exactly one id.
            mChoseData.clear();
            mChoseKeys.clear();
            NIChoiceData dataOne = new NIChoiceData();
            dataOne.id = data.id;
            dataOne.name = data.nameChoiced;
            mChoseData.put(data.id,dataOne);
            mChoseKeys.add(data.id);
            choiceFinish();
        }
    }

    private void changeChoicedCount(){
        TextView choice_count_view = (TextView)findViewById(R.id.activity_choice_count_view);
        // Shows the common_selecting text, a full-width colon and the size; for example, 3 chosen
        // ids end in "：3".
        choice_count_view.setText(getText(R.string.common_selecting) + "：" + mChoseKeys.size());
    }

    void choiceReset(){
        mChoseData.clear();
        mChoseKeys.clear();
        // Only rows loaded now are unchecked; rows fetched later take isSelected from mChoseData,
        // which is now empty.
        for(NIChoiceListData data : mListData){
            data.isSelected = false;
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Back never returns the selection; it always ends with RESULT_CANCELED.
        canceledFinish();
    }

    void choiceFinish(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mSearchEditTextV.getWindowToken(), 0);
        }

        Intent intent = new Intent();
        // The map and the ordered key list travel as separate extras.
        intent.putExtra("choseData",mChoseData);
        intent.putExtra("choseKeys",mChoseKeys);
        setResult(RESULT_OK, intent);
        finish();
    }

    void canceledFinish(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mSearchEditTextV.getWindowToken(), 0);
        }

        // The intent carries no extras, so the caller gets no selection data on cancel.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    public String trimWhitespace(String str) {
        if (str == null || str.length() == 0) {
            return str;
        }

        int start = 0;
        int length = str.length();
        char[] array = str.toCharArray();

        while (start < length && (array[start] <= 0x20 || array[start] == '　')) {
            start++;
        }
        while (start < length && (array[length - 1] <= 0x20 || array[length - 1] == '　')) {
            length--;
        }
        if (start <= 0 && length >= str.length()) {
            return str;
        }
        return str.substring(start, length);
    }

}
