/*
 * Shows a searchable, filterable multi-select list of items fetched from the server and returns
 * the checked ids and names to the caller. Each fetch goes through getItemSelectData with a
 * callback from makeItemSelectCallBack. The first fetch runs from onCreate; later ones come from
 * the two spinners and from a search that runs 500 ms after typing. The callback fills
 * mItemsNicItem and, when the response carries them, appends region and category choices to paired
 * label and id lists that feed the spinners. requestNum lets only the newest callback apply its
 * response, and mBuildAble decides whether that response rebuilds the list.
 */
package jp.co.quarivia.schedule.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;

import jp.co.quarivia.nilibrary.telecom.NITelecomCallBack;
import jp.co.quarivia.nilibrary.ui.NIEasySnackbar;
import jp.co.quarivia.nilibrary.ui.NIUIEvent;
import jp.co.quarivia.schedule.NicitemSelectAdapter;
import jp.co.quarivia.schedule.NicitemSelectItem;
import jp.co.quarivia.schedule.R;
import jp.co.quarivia.schedule.utils.UtilString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NicitemSelectActivity extends SelectActivity implements TextWatcher {

	static final int REQUEST_CODE_ITEM_SELECT = 300;

	private JSONArray mNicItems;
	private NicitemSelectAdapter mNicitemAdapter;
	/**
	 * Counts the callbacks created by makeItemSelectCallBack; each callback keeps the value from
	 * its creation and ignores its response once a newer callback has been made.
	 */
	private int requestNum = 0;
	private ArrayList<NicitemSelectItem> mItemsNicItem;
	/**
	 * Region and category filters sent with every fetch after the first; the spinners' first
	 * position sets them to an empty string.
	 */
	private String mSelectedRegionId = "";
	private String mSelectedCategoryId = "";
	/**
	 * mRegionAry and mRegionIdList, like mCateAry and mCateIdList, are filled together in the
	 * callback, so one spinner position indexes both a label and its id.
	 */
	private ArrayList<String> mRegionAry;
	private ArrayList<String> mRegionIdList;
	private ArrayList<String> mCateAry;
	private ArrayList<String> mCateIdList;
	/**
	 * Last trimmed search word that triggered a fetch; afterTextChanged compares against it, so
	 * edits that only change surrounding whitespace do not fetch again.
	 */
	private String mPrevWord = "";
	/**
	 * True when the next applied response should rebuild the list adapter; typing clears it, while
	 * the initial state, the spinners and the delayed search set it.
	 */
	private boolean mBuildAble = true;

	// 選択したもの
	private ArrayList<String> mCheckedMapId;
	private ArrayList<String> mCheckedMapName;

	// 外部から値セットされる
	private String mData = "";
	private String mUkey = "";
	private String mScPid = "";

	/**
	 * Pending delayed search; each new distinct word replaces this reference with a new runnable.
	 */
	private Runnable mRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nicitem_select);
		mSearchV = (EditText) findViewById(R.id.nicitem_select_search);
		mClearV = (ImageView) findViewById(R.id.nicitem_icon_clear);
		mProgressV = findViewById(R.id.progressbar_nicitem_select);
		mCheckedMapId = new ArrayList<String>();
		mCheckedMapName = new ArrayList<String>();
		mItemsNicItem = new ArrayList<NicitemSelectItem>();
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		// Replaces the empty lists created above with the selection passed in by the caller, which
		// buildList and the reset menu then use.
		this.mCheckedMapId = (ArrayList<String>) intent.getSerializableExtra("checkedMapId");
		this.mCheckedMapName = (ArrayList<String>) intent.getSerializableExtra("checkedMapName");

		mData = intent.getStringExtra("data");
		mUkey = intent.getStringExtra("ukey");
		mScPid = intent.getStringExtra("sc_pid");

		setTitle(title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		progress(true);

		// First fetch, with no word or filters and "1" as the fourth argument, where every later
		// fetch passes an empty string.
		getItemSelectData(makeItemSelectCallBack(), "", "", "", "1", mData, mUkey, mScPid);
		mSearchV.addTextChangedListener(this);

	}

	@Override
	public void onResume() {

		super.onResume();
		// The spinner lists are created only on the first resume and kept afterwards, so choices
		// loaded by earlier responses survive a pause.
		if (mRegionAry == null) {
			mRegionAry = new ArrayList<>();
			mRegionIdList = new ArrayList<>();
			mCateAry = new ArrayList<>();
			mCateIdList = new ArrayList<>();
		}
		attachSearchViewEvent();
		attachClearIconViewEvent();

		Spinner spRegion = (Spinner) findViewById(R.id.nicitem_select_region);
		spRegion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 clears the filter; other positions take the id at the same index,
				// e.g. labels [region label, "A"] with ids ["-1", "5"] send "5" for position 1.
				if (position == 0) {
					mSelectedRegionId = "";
				} else {
					mSelectedRegionId = mRegionIdList.get(position);
				}
				progress(true);
				// Re-enables rebuilding so this filter's response replaces the shown list even if
				// typing had turned rebuilding off.
				mBuildAble = true;
				getItemSelectData(makeItemSelectCallBack(), String.valueOf(mSearchV.getText()), mSelectedRegionId, mSelectedCategoryId, "", mData,
					mUkey,
					mScPid);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		Spinner spCategory = (Spinner) findViewById(R.id.nicitem_select_category);
		spCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Same mapping as the region spinner, looked up in mCateIdList.
				if (position == 0) {
					mSelectedCategoryId = "";
				} else {
					mSelectedCategoryId = mCateIdList.get(position);
				}
				progress(true);
				mBuildAble = true;
				progress(true);
				getItemSelectData(makeItemSelectCallBack(), String.valueOf(mSearchV.getText()), mSelectedRegionId, mSelectedCategoryId, "", mData,
					mUkey,
					mScPid);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_select_common, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 連打対策チェック
		NIUIEvent.antiRenda(item);
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		} else if (id == R.id.menu_selected) {
			// Without an adapter no response has been built yet, so the activity finishes with no
			// result set.
			if (mNicitemAdapter != null) {
				Intent intent = new Intent();
				intent.putExtra("checkedMapId", mNicitemAdapter.getCheckedMapId());
				intent.putExtra("checkedMapName", mNicitemAdapter.getCheckedMapName());
				setResult(Activity.RESULT_OK, intent);
			}
			finish();
			return true;
		} else if (id == R.id.menu_reset) {
			// Acts only when something is checked: it empties the selection lists and rebuilds the
			// adapter from them, then falls through to the superclass handler.
			if (mCheckedMapId.size() > 0) {
				mCheckedMapId.clear();
				mCheckedMapName.clear();
				NIEasySnackbar.toast(mSearchV, this, getString(R.string.msg_unselect));
				buildList();
			}
		}

		return super.onOptionsItemSelected(item);
	}


	/**
	 * リスト作成
	 */
	void buildList() {

		// Creates a new adapter over the latest parsed items and the current selection lists each
		// time instead of updating the existing one.
		ArrayList<NicitemSelectItem> items = mItemsNicItem;
		// チェックボックス対応
		ListView lv = (ListView) findViewById(R.id.nicitem_select_list);
		mNicitemAdapter = new NicitemSelectAdapter(this, R.layout.select_item_multi, items, mCheckedMapId, mCheckedMapName);
		mNicitemAdapter.notifyDataSetChanged();
		lv.setAdapter(mNicitemAdapter);

	}

	/**
	 * 請求品目のコールバック
	 *
	 *
	 * @return NITelecomCallBack
	 */
	protected NITelecomCallBack makeItemSelectCallBack() {

		// Incrementing here makes every earlier callback stale, so only the response to the most
		// recently created callback is applied.
		requestNum++;
		NicitemSelectActivity self = this;
		return new NITelecomCallBack() {
			private int reqNum = self.requestNum;

			@Override
			public void onTelecomCallback(final JSONObject json) {
				// Progress is hidden for every response, stale or not, before the check below.
				progress(false);
				if (reqNum != self.requestNum) {
					return;
				}
				if (json != null && json.has("nicitem")) {
					try {
						mItemsNicItem = new ArrayList<NicitemSelectItem>();
						// An empty item array yields one placeholder row, marked blank with an
						// empty id, instead of an empty list.
						if (UtilString.isArrayBlank(json.get("nicitem"))) {
							NicitemSelectItem item = new NicitemSelectItem();
							item.setId("");
							item.setName(getString(R.string.app_blank));
							item.setIsBlank(true); // 空であることを設定
							mItemsNicItem.add(item);
						} else {
							mNicItems = json.getJSONArray("nicitem");
							for (int i = 0; i < mNicItems.length(); i++) {
								JSONObject tmpObj = (JSONObject) mNicItems.get(i);
								NicitemSelectItem item = new NicitemSelectItem();
								item.setId(String.valueOf(tmpObj.get("id")));
								item.setName(String.valueOf(tmpObj.get("name")));
								item.setIsOverlap(String.valueOf(tmpObj.get("isOverlap")));
								item.setIsBlank(false); // 空でないことを設定
								mItemsNicItem.add(item);
							}
							// 検索条件付きだった場合
							if (json.has("i_region") || json.has("ic_id")) {
								if (json.has("i_region")) {
									try {
										JSONArray jsonList = json.getJSONArray("i_region");
										for (int i = 0; i < jsonList.length(); i++) {
											JSONObject jsonObj = (JSONObject) jsonList.get(i);
											// Ids arrive as strings and are parsed; an id of -1
											// gets the generic region label instead of its name,
											// and the stored id is the parsed number as text.
											Integer id = Integer.valueOf((String) jsonObj.get("id"));
											if (id == -1) {
												mRegionAry.add(getResources().getString(R.string.word_region));
											} else {
												mRegionAry.add((String) jsonObj.get("name"));
											}
											mRegionIdList.add(String.valueOf(id));
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								if (json.has("ic_id")) {
									try {
										JSONArray jsonList = json.getJSONArray("ic_id");
										for (int i = 0; i < jsonList.length(); i++) {
											JSONObject jsonObj = (JSONObject) jsonList.get(i);
											Integer id = Integer.valueOf((String) jsonObj.get("id"));
											if (id == -1) {
												mCateAry.add(getResources().getString(R.string.word_category));
											} else {
												mCateAry.add((String) jsonObj.get("name"));
											}
											mCateIdList.add(String.valueOf(id));
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}
								setSpinnerData();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// キーワード編集時は低頻度に編集のみ
				if (mBuildAble) {
					buildList();
					mBuildAble = false;
				}
			}

			/*
			 * (非 Javadoc)
			 *
			 * @see
			 * jp.co.quarivia.nilibrary.telecom.NITelecomCallBack#onTelecomError(int, java.lang.String)
			 */
			@Override
			public void onTelecomError(int errCode, String errMsg) {
				progress(false);
				buildTelecomError(errCode, errMsg, self);
			}
		};
	}

	/**
	 * New adapters show the accumulated label lists; the selection listeners then look up ids in
	 * the matching id lists by position.
	 */
	private void setSpinnerData() {
		Spinner region = (Spinner) findViewById(R.id.nicitem_select_region);
		region.setAdapter(new ArrayAdapter<String>(this, R.layout.my_spinner_item, mRegionAry));

		Spinner category = (Spinner) findViewById(R.id.nicitem_select_category);
		category.setAdapter(new ArrayAdapter<String>(this, R.layout.my_spinner_item, mCateAry));
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Any keystroke suppresses list rebuilding until the delayed search runs.
		mBuildAble = false;
	}

	@Override
	public void afterTextChanged(Editable s) {

		String str = UtilString.trimWhitespace(s.toString());
		if (!str.equals("")) {
			mClearV.setVisibility(View.VISIBLE);
		} else {
			mClearV.setVisibility(View.INVISIBLE);
		}
		// Example: changing "abc" to "abc " trims to the same word, so nothing is scheduled;
		// changing it to "abcd" posts a search 500 ms later.
		if (!mPrevWord.equals(str)) {
			mPrevWord = str;
			final Handler handler = new Handler();
			// Each distinct word posts its own runnable and earlier ones still fire, but
			// requestNum lets only the callback made by the last one to run apply its response.
			mRunnable = new Runnable() {
				@Override
				public void run() {
					mBuildAble = true;
					progress(true);
					// Reads the field's current text at run time, not the word captured when the
					// runnable was posted.
					getItemSelectData(makeItemSelectCallBack(), UtilString.trimWhitespace(String.valueOf(mSearchV.getText())), mSelectedRegionId,
						mSelectedCategoryId, "", mData, mUkey, mScPid);
					handler.removeCallbacks(mRunnable);
				}
			};
			handler.postDelayed(mRunnable, 500);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}
}
