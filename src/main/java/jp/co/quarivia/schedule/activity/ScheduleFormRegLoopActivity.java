/*
 * Lets the user edit a schedule's repeat rule and hands it back to the calling activity as Intent
 * extras. onCreate copies the current rule from the launching Intent and parses a JSON form
 * configuration from preferences. The first onResume then builds labels, spinners and weekday
 * checkboxes from that configuration. It preselects them from the passed rule or, failing that,
 * from the start date. appendFormEvent wires listeners that show the panel for the chosen
 * frequency and toggle the end date. On set, getSelectedIntent turns the widget state back into id
 * strings, joined with "::" where a rule has several parts.
 */
package jp.co.quarivia.schedule.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import jp.co.quarivia.nilibrary.ui.NIUIEvent;
import jp.co.quarivia.schedule.Constants;
import jp.co.quarivia.schedule.R;
import jp.co.quarivia.schedule.calen.SCCalendar;

import org.apache.commons.lang.BooleanUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleFormRegLoopActivity extends FormActivity {

	static final int REQUEST_CODE_REG_LOOP = 400;
	/**
	 * Each map goes from a configured or numeric id to the position of its entry in the matching
	 * spinner or checkbox list; reverse lookups use keyAt(indexOfValue(position)) to turn a
	 * selected position back into the id that is returned.
	 */
	private SparseArray<Integer> mIntervalIdPos;
	private SparseArray<Integer> mIntervalValueIdPos;
	private SparseArray<Integer> mDaywIdPos;
	/**
	 * Weekday checkboxes in configuration order, so index i is position i in mDaywIdPos; each
	 * box's view id is set to the day id, which getSelectedIntent reads back.
	 */
	private CheckBox[] mDaywCheckBox;
	private SparseArray<Integer> mWeekmIdPos;
	private SparseArray<Integer> mWeekmdIdPos;
	private SparseArray<Integer> mDaymIdPos;
	private SparseArray<Integer> mExholidayIdPos;
	/**
	 * Set in onCreate and cleared at the end of onResume, so the form is built only on the first
	 * resume; a later resume would otherwise add a second set of weekday checkboxes and reset the
	 * user's choices to the passed-in rule.
	 */
	private boolean mOnCreated;
	private String mTitle = "";
	/**
	 * Parsed once in onCreate; its sc_loop object supplies labels, choice lists and unit strings
	 * to onResume, the listeners and getSelectedIntent.
	 */
	private JSONObject mFormConf = new JSONObject();
	/**
	 * End date shown in the form; set in onResume, changed by the date picker and read as a long
	 * by getSelectedIntent when the end-date switch is on.
	 */
	private SCCalendar mLastDateCal;
	/**
	 * Current rule as strings from the launching Intent, using the same keys the result Intent is
	 * written with.
	 */
	private String mInterval;
	private String mIntervalValue;
	private String mIntervalCond;
	private String mTerm;
	private String mTermCond;
	private String mLastDate;
	private String mSdate;
	private TimeZone mTimeZone;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.form_reg_loop_item);
        this.mOnCreated = true;
        Intent it = getIntent();
        boolean isNew = it.getBooleanExtra("isNew",false);
        mInterval = it.getStringExtra("interval");
        mIntervalValue = it.getStringExtra("intervalvalue");
        mIntervalCond = it.getStringExtra("intervalcond");
        mTerm = it.getStringExtra("term");
        mTermCond = it.getStringExtra("termcond");
        mLastDate = it.getStringExtra("lastdate");
        mSdate = it.getStringExtra("sdate");
        mTimeZone = (TimeZone) it.getSerializableExtra("timezone");
        // A new rule starts with the end-date option on, whatever term was passed.
        if(isNew) {
        	mTerm = "1";
        }
        try {
	        // A JSON error here leaves mFormConf as the empty object and the title blank; onResume
	        // then fails at its first get and builds nothing.
	        this.mFormConf = new JSONObject(this.mPrefSC.getString(Constants.SCHEDULE_FORM_CONFIG, ""));
        	this.mTitle = this.getTitle((JSONObject) this.mFormConf.get("sc_loop"),true);
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        this.setTitle(this.mTitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		if(this.mOnCreated) {
	        try {
	        	// JSONオブジェクト
	        	JSONObject loopJObject = (JSONObject) this.mFormConf.get("sc_loop");
	        	JSONObject wordJObject = (JSONObject) loopJObject.get("word");
	        	JSONObject formJObject = (JSONObject) loopJObject.get("repitem");

	        	// 繰り返し項目設定 --------------------
        		// 各項目のラベル文字列設定
	            ((TextView) findViewById(R.id.sc_interval_t)).setText((String) formJObject.get("frequency"));
	            ((TextView) findViewById(R.id.sc_intervalvalue_t)).setText((String) formJObject.get("interval"));
	            ((TextView) findViewById(R.id.sc_dayw_t)).setText((String) formJObject.get("dayw"));
	            ((TextView) findViewById(R.id.sc_weekm_t)).setText((String) formJObject.get("weekm"));
	            ((TextView) findViewById(R.id.sc_daym_t)).setText((String) formJObject.get("daym"));
	            ((TextView) findViewById(R.id.sc_enddate_t)).setText((String) formJObject.get("enddate"));
	            ((TextView) findViewById(R.id.sc_exholiday_t)).setText((String) formJObject.get("exholiday"));

        		// Frequency choices keep configuration order; the ids arrive as strings and are
        		// parsed as integers for the map.
        		JSONArray choiceintervalArray = (JSONArray) loopJObject.get("frequency");
        		this.mIntervalIdPos = new SparseArray<Integer>();
        		ArrayList<String> intervalNameArray = new ArrayList<String>();
        		Spinner intervalSp = (Spinner) findViewById(R.id.sc_interval_c);
        		for (int i = 0; i < choiceintervalArray.length(); i++) {
        			JSONObject jObject = choiceintervalArray.getJSONObject(i);
        			this.mIntervalIdPos.put(Integer.valueOf((String) jObject.get("id")),Integer.valueOf(i));
        			intervalNameArray.add(i,(String) jObject.get("name"));
        		}

	        	
	        	// 繰り返し間隔の種類
	        	ArrayAdapter<String> intervalValueAdp = new ArrayAdapter<String>(this,R.layout.my_spinner_item,intervalNameArray);
	        	intervalSp.setAdapter(intervalValueAdp);
	        	// An empty or "0" interval leaves the spinner on its first entry; otherwise the id
	        	// is mapped to its position, e.g. an id that is the second array entry selects
	        	// position 1.
	        	if(!mInterval.equals("") && !mInterval.equals("0")) {
		        	intervalSp.setSelection(this.mIntervalIdPos.get(Integer.valueOf(mInterval)));
	        	}

	        	// 繰り返し間隔がn日のとき
        		this.mIntervalValueIdPos = new SparseArray<Integer>();
        		ArrayList<String> intervalValueNameArray = new ArrayList<String>();
        		Spinner intervalValueSp = (Spinner) findViewById(R.id.sc_intervalvalue_c);
        		// Fixed choices 1 to 30 where id i sits at position i - 1, so a passed value of
        		// "7" selects position 6.
        		for(int i = 1; i <= 30; i++) {
        			this.mIntervalValueIdPos.put(i,i - 1);
        			intervalValueNameArray.add(i - 1,String.valueOf(i));
        		}
	        	ArrayAdapter<String> intervalValueValueAdp = new ArrayAdapter<String>(this,R.layout.my_spinner_item,intervalValueNameArray);
	        	intervalValueSp.setAdapter(intervalValueValueAdp);
	        	if(!mIntervalValue.equals("") && !mIntervalValue.equals("0")) {
		        	intervalValueSp.setSelection(this.mIntervalValueIdPos.get(Integer.valueOf(mIntervalValue)));
	        	}

	        	// 繰り返し間隔が週のとき
        		JSONArray daywArray = (JSONArray) loopJObject.get("days");
        		this.mDaywIdPos = new SparseArray<Integer>();
        		ArrayList<String> daywNameArray = new ArrayList<String>();
        		for (int i = 0; i < daywArray.length(); i++) {
        			JSONObject jObject = daywArray.getJSONObject(i);
        			this.mDaywIdPos.put(Integer.valueOf((String) jObject.get("id")),Integer.valueOf(i));
        			daywNameArray.add(i,(String) jObject.get("name"));
        		}

        		// Checkboxes are added to the layout in the same order the map was filled, which
        		// is what lets getSelectedIntent pair box index with position.
        		this.mDaywCheckBox = new CheckBox[this.mDaywIdPos.size()];
        		LinearLayout ll = (LinearLayout) findViewById(R.id.sc_dayw_c_area);
        		for (int i = 0; i < daywArray.length(); i++) {
        			JSONObject jObject = daywArray.getJSONObject(i);
        			this.mDaywCheckBox[i] = new CheckBox(this);
        			this.mDaywCheckBox[i].setId(Integer.parseInt((String) jObject.get("id")));
        			this.mDaywCheckBox[i].setText((String) jObject.get("name"));
        			ll.addView(this.mDaywCheckBox[i]);
				}

	        	// For a weekly rule the condition lists checked day ids joined by "::", e.g.
	        	// "1::3" checks the boxes whose ids are 1 and 3; for any other rule only the start
	        	// date's weekday is checked.
	        	if(this.mInterval.equals("2")) {
	        		for (String v : this.mIntervalCond.split("::")) {
	        			this.mDaywCheckBox[this.mDaywIdPos.get(Integer.valueOf(v))].setChecked(true);
	        		}
		        	
	        	} else {
	        		// mSdate is parsed as a long and read in mTimeZone; a ParseException from
	        		// SCCalendar only skips this default.
	        		Long lTime = Long.parseLong(this.mSdate);
					try {
						SCCalendar cal = SCCalendar.getInstance(lTime, this.mTimeZone);
						int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
						// Calendarの曜日は1始まりのため1を引いて曜日IDに合わせる
	        			if(dayOfWeek > 0) {
							// Example: a Wednesday start date gives 4, so the box for day id 3 is
							// checked.
							this.mDaywCheckBox[this.mDaywIdPos.get(dayOfWeek - 1)].setChecked(true);
	        			}
					} catch (ParseException e) {
						e.printStackTrace();
					}
	        	}

	        	
	        	// 繰り返し間隔が月の第n週のとき（第n週）
        		JSONArray weekmArray = (JSONArray) loopJObject.get("weekofmonth");
        		this.mWeekmIdPos = new SparseArray<Integer>();
        		ArrayList<String> weekmNameArray = new ArrayList<String>();
        		Spinner weekmSp = (Spinner) findViewById(R.id.sc_weekm_c);
        		for (int i = 0; i < weekmArray.length(); i++) {
        			JSONObject jObject = weekmArray.getJSONObject(i);
        			this.mWeekmIdPos.put(Integer.valueOf((String) jObject.get("id")),Integer.valueOf(i));
        			weekmNameArray.add(i,(String) jObject.get("name"));
        		}
	        	ArrayAdapter<String> weekmAdp = new ArrayAdapter<String>(this,R.layout.my_spinner_item,weekmNameArray);
	        	weekmSp.setAdapter(weekmAdp);

	        	// 繰り返し間隔が月の第n週のとき（第n n曜日）
        		JSONArray weekmdArray = (JSONArray) loopJObject.get("days");
        		this.mWeekmdIdPos = new SparseArray<Integer>();
        		ArrayList<String> weekmdNameArray = new ArrayList<String>();
        		Spinner weekmdSp = (Spinner) findViewById(R.id.sc_weekmd_c);
        		for (int i = 0; i < weekmdArray.length(); i++) {
        			JSONObject jObject = weekmdArray.getJSONObject(i);
        			this.mWeekmdIdPos.put(Integer.valueOf((String) jObject.get("id")),Integer.valueOf(i));
        			weekmdNameArray.add(i,(String) jObject.get("name"));
        		}
	        	ArrayAdapter<String> weekmdAdp = new ArrayAdapter<String>(this,R.layout.my_spinner_item,weekmdNameArray);
	        	weekmdSp.setAdapter(weekmdAdp);

	        	// For a monthly-by-weekday rule the condition is "week::day", e.g. "2::1"; only
	        	// the first two parts are used.
	        	if(this.mInterval.equals("3")) {
		        	String conds[] = this.mIntervalCond.split("::");
	        		for(int i = 0; i < conds.length; i++) {
	        			if(i == 0) {
	        				weekmSp.setSelection(this.mWeekmIdPos.get(Integer.valueOf(conds[i])));
	        			} else if(i == 1) {
		        			weekmdSp.setSelection(this.mWeekmdIdPos.get(Integer.valueOf(conds[i])));
	        			}
	        		}
		        	
	        	} else {
	        		Long lTime = Long.parseLong(this.mSdate);
					try {
						SCCalendar cal = SCCalendar.getInstance(lTime, this.mTimeZone);
		        		cal.set(Calendar.YEAR,cal.get(Calendar.YEAR));
						// DAY_OF_WEEK_IN_MONTH counts which occurrence of that weekday the date
						// is, so the 15th gives 3 and the 1st to 7th give 1; the value must exist
						// as an id in the weekofmonth array.
						int weekOfMonth = cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
		        		weekmSp.setSelection(this.mWeekmIdPos.get(Integer.valueOf(weekOfMonth)));
						int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		        		weekmdSp.setSelection(this.mWeekmdIdPos.get(Integer.valueOf(dayOfWeek - 1)));
					} catch (ParseException e) {
						e.printStackTrace();
					}
	        	}

	        	// 繰り返し間隔が日にちのとき
        		this.mDaymIdPos = new SparseArray<Integer>();
        		ArrayList<String> daymNameArray = new ArrayList<String>();
        		Spinner daymSp = (Spinner) findViewById(R.id.sc_daym_c);
        		// Ids 1 to 31 are day numbers at position id - 1; id 32 is the end-of-month choice
        		// labelled from the word object, which the start-date default never selects since
        		// a day of month is at most 31.
        		for(int i = 1; i <= 32; i++) {
        			this.mDaymIdPos.put(i,i - 1);
        			if(i == 32) {
        				daymNameArray.add(i - 1, (String)wordJObject.get("endofmonth"));
        			} else {
            			daymNameArray.add(i - 1,String.valueOf(i));
        			}
        		}
	        	ArrayAdapter<String> daymAdp = new ArrayAdapter<String>(this,R.layout.my_spinner_item,daymNameArray);
	        	daymSp.setAdapter(daymAdp);
	        	// For a day-of-month rule the condition is a single id, e.g. "32" selects the
	        	// end-of-month entry at position 31.
	        	if(this.mInterval.equals("5")) {
		        	daymSp.setSelection(this.mDaymIdPos.get(Integer.valueOf(this.mIntervalCond)));
	        	} else {
	        		Long lTime = Long.parseLong(this.mSdate);
					try {
						SCCalendar cal = SCCalendar.getInstance(lTime, this.mTimeZone);
						int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
	        			if(dayOfMonth > 0) {
		        			daymSp.setSelection(this.mDaymIdPos.get(dayOfMonth));
		        		}
					} catch (ParseException e) {
						e.printStackTrace();
					}
	        	}

	        	// 終了日の表示設定
	        	TextView dateTV = (TextView)findViewById(R.id.sc_enddate_c);
	        	// The switch state and the date's visibility both follow term "1"; the listener
	        	// that keeps them in step afterwards is only added in appendFormEvent.
	        	if(this.mTerm.equals("1")) {
		        	((Switch)findViewById(R.id.sc_enddate_switch)).setChecked(true);
	        		dateTV.setVisibility(View.VISIBLE);
	        	} else {
		        	((Switch)findViewById(R.id.sc_enddate_switch)).setChecked(false);
	        		dateTV.setVisibility(View.GONE);
	        	}
	        	// A stored last date is used only while the end-date option is on; otherwise the
	        	// end date defaults to one month after the start date, so the picker and
	        	// getSelectedIntent have a calendar to work from unless parsing fails.
	        	if(!this.mLastDate.equals("") && this.mTerm.equals("1")) {
					try {
						this.mLastDateCal = SCCalendar.getInstance(Long.valueOf(this.mLastDate), this.mTimeZone);
						((TextView)findViewById(R.id.sc_enddate_c)).setText(this.mLastDateCal.formatDate());
					} catch (ParseException e) {
						e.printStackTrace();
					}
				} else {
					try {
						this.mLastDateCal = SCCalendar.getInstance(Long.valueOf(this.mSdate), this.mTimeZone);
						this.mLastDateCal.add(Calendar.MONTH, 1);
						((TextView)findViewById(R.id.sc_enddate_c)).setText(this.mLastDateCal.formatDate());
					} catch (ParseException e) {
						e.printStackTrace();
					}
	        	}
				
				// 祝日登録オプション
        		JSONArray exholidayArray = (JSONArray) loopJObject.get("exholiday");
        		this.mExholidayIdPos = new SparseArray<Integer>();
        		ArrayList<String> exholidayNameArray = new ArrayList<String>();
	        	Spinner exholidaySp = (Spinner) findViewById(R.id.sc_exholiday_c);
        		for (int i = 0; i < exholidayArray.length(); i++) {
        			JSONObject jObject = exholidayArray.getJSONObject(i);
        			this.mExholidayIdPos.put(Integer.valueOf((String) jObject.get("id")),Integer.valueOf(i));
        			exholidayNameArray.add(i,(String) jObject.get("name"));
        		}
	        	ArrayAdapter<String> exholidayAdp = new ArrayAdapter<String>(this,R.layout.my_spinner_item,exholidayNameArray);
	        	exholidaySp.setAdapter(exholidayAdp);
	        	// termcond holds the holiday option as its last character, as written by
	        	// getSelectedIntent, e.g. "1::0::2" selects option id 2; only a one-digit id is
	        	// read whole.
	        	if(!this.mTermCond.equals("")) {
		        	exholidaySp.setSelection(this.mExholidayIdPos.get(Integer.valueOf(this.mTermCond.substring(this.mTermCond.length() - 1))));
	        	}

	        	// Receives the whole stored string, so any value other than "", "0", "1", "2" or
	        	// "3" shows the first description.
	        	this.setTextExHolidayMsg(this.mTermCond);
	        	
	  			// Listeners are attached only after every spinner has its adapter and preset
	  			// selection.
	  			this.appendFormEvent();
				
	        } catch (JSONException e) {
	    		e.printStackTrace();
	        }
		}
		this.mOnCreated = false;
	}
	
	/**
	 * Option ids "1" to "3" each get their own description; empty, "0" and any other value fall
	 * back to the description for 0.
	 */
	protected void setTextExHolidayMsg(String termCond) {
    	TextView exHolidayMsgTV = (TextView) findViewById(R.id.sc_exholiday_c_text);
		if(termCond.equals("") || termCond.equals("0")) {
			exHolidayMsgTV.setText(getString(R.string.loop_exholiday_desc_0));
		} else {
			if(termCond.equals("1")) {
				exHolidayMsgTV.setText(getString(R.string.loop_exholiday_desc_1));
			} else if(termCond.equals("2")) {
				exHolidayMsgTV.setText(getString(R.string.loop_exholiday_desc_2));
			} else if(termCond.equals("3")) {
				exHolidayMsgTV.setText(getString(R.string.loop_exholiday_desc_3));
			} else {
				exHolidayMsgTV.setText(getString(R.string.loop_exholiday_desc_0));
			}
		}
	}
	
	protected void appendFormEvent() {
		Spinner intervalSp = (Spinner) findViewById(R.id.sc_interval_c);
		// Panels are chosen by spinner position, while getSelectedIntent branches on the
		// configured id; for the shown panel to match the saved condition, positions 1, 2 and 3
		// must hold ids 2, 3 and 5 in the frequency array.
		intervalSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View childView, int position,
				long id) {
				
				String intervalValueUnitStr1 = "";
				String intervalValueUnitStr2 = "";
				String intervalValueUnitStr3 = "";
				String intervalValueUnitStr4 = "";
		        // If the num object cannot be read the unit strings stay empty and the unit label
		        // is cleared.
		        try {
		        	// JSONオブジェクト
		        	JSONObject loopJObject = (JSONObject) ScheduleFormRegLoopActivity.this.mFormConf.get("sc_loop");
		        	// 繰り返し間隔の単位文字列
		        	JSONObject numJObject = (JSONObject) loopJObject.get("num");
		        	intervalValueUnitStr1 = (String) numJObject.get("1");
	            	intervalValueUnitStr2 = (String) numJObject.get("2");
	            	intervalValueUnitStr3 = (String) numJObject.get("3");
	            	intervalValueUnitStr4 = (String) numJObject.get("4");
		        } catch (JSONException e) {
		    		e.printStackTrace();
		        }

		        
				// Each branch shows at most one of the weekday, week-of-month and day-of-month
				// panels and writes the unit with its %s placeholder removed; positions 2 and 3
				// share unit string 3.
				if(position == 0) {
					ScheduleFormRegLoopActivity.this.findViewById(R.id.sc_dayw).setVisibility(View.GONE);
					ScheduleFormRegLoopActivity.this.findViewById(R.id.sc_weekm).setVisibility(View.GONE);
					ScheduleFormRegLoopActivity.this.findViewById(R.id.sc_daym).setVisibility(View.GONE);
	            	((TextView) findViewById(R.id.sc_intervalvalue_unit)).setText(
	            			intervalValueUnitStr1.replace("%s", ""));
				} else if(position == 1) {
					ScheduleFormRegLoopActivity.this.findViewById(R.id.sc_dayw).setVisibility(View.VISIBLE);
					ScheduleFormRegLoopActivity.this.findViewById(R.id.sc_weekm).setVisibility(View.GONE);
					ScheduleFormRegLoopActivity.this.findViewById(R.id.sc_daym).setVisibility(View.GONE);
	            	((TextView) findViewById(R.id.sc_intervalvalue_unit)).setText(
	            			intervalValueUnitStr2.replace("%s", ""));
				} else if(position == 2) {
					ScheduleFormRegLoopActivity.this.findViewById(R.id.sc_dayw).setVisibility(View.GONE);
					ScheduleFormRegLoopActivity.this.findViewById(R.id.sc_weekm).setVisibility(View.VISIBLE);
					ScheduleFormRegLoopActivity.this.findViewById(R.id.sc_daym).setVisibility(View.GONE);
	            	((TextView) findViewById(R.id.sc_intervalvalue_unit)).setText(
	            			intervalValueUnitStr3.replace("%s", ""));
				} else if(position == 3) {
					ScheduleFormRegLoopActivity.this.findViewById(R.id.sc_dayw).setVisibility(View.GONE);
					ScheduleFormRegLoopActivity.this.findViewById(R.id.sc_weekm).setVisibility(View.GONE);
					ScheduleFormRegLoopActivity.this.findViewById(R.id.sc_daym).setVisibility(View.VISIBLE);
	            	((TextView) findViewById(R.id.sc_intervalvalue_unit)).setText(
	            			intervalValueUnitStr3.replace("%s", ""));
				} else if(position == 4) {
					ScheduleFormRegLoopActivity.this.findViewById(R.id.sc_dayw).setVisibility(View.GONE);
					ScheduleFormRegLoopActivity.this.findViewById(R.id.sc_weekm).setVisibility(View.GONE);
					ScheduleFormRegLoopActivity.this.findViewById(R.id.sc_daym).setVisibility(View.GONE);
	            	((TextView) findViewById(R.id.sc_intervalvalue_unit)).setText(
	            			intervalValueUnitStr4.replace("%s", ""));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		
		// 終了日あり・なし切り替え
		final Switch enddateSwitch = ((Switch)findViewById(R.id.sc_enddate_switch));
		// Keeps the end-date text visible only while the switch is on; getSelectedIntent reads the
		// same switch to decide whether a last date is returned.
		enddateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				TextView dateTV = (TextView)findViewById(R.id.sc_enddate_c);
			    if (isChecked) {
		        	dateTV.setVisibility(View.VISIBLE);
			    } else {
		        	dateTV.setVisibility(View.GONE);
			    }
			}
		});
		// Tapping anywhere on the end-date row flips the switch, which in turn runs the listener
		// above.
		findViewById(R.id.sc_enddate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enddateSwitch.toggle();
			}
		});
		
		// 祝日登録設定選択時処理
		Spinner exholidaySp = (Spinner) findViewById(R.id.sc_exholiday_c);
		// Turns the selected position back into its option id and updates the description to
		// match.
		exholidaySp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View childView, int position,
				long id) {
				
				// 祝日登録オプション
				ScheduleFormRegLoopActivity.this.setTextExHolidayMsg(String.valueOf(mExholidayIdPos.keyAt(mExholidayIdPos.indexOfValue(position))));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
    	// 繰り返しを解除するボタン設定
		View removeBtn = findViewById(R.id.btn_remove_loop_item);
        // Clears the rule: the caller receives RESULT_OK with loop "0" and every rule field empty.
        removeBtn.setOnClickListener(new View.OnClickListener () {
			public void onClick(View v) {
				NIUIEvent.antiRenda(v);
    			Intent it = new Intent();
				it.putExtra("loop","0");
				it.putExtra("interval","");
				it.putExtra("intervalvalue","");
				it.putExtra("intervalcond","");
				it.putExtra("term","");
				it.putExtra("termcond","");
				it.putExtra("lastdate","");
				ScheduleFormRegLoopActivity.this.setResult(RESULT_OK, it);
				ScheduleFormRegLoopActivity.this.finish();
			}
		});

		// 繰り返しを設定するボタン設定
		View setBtn = findViewById(R.id.btn_set_loop_item);
		setBtn.setOnClickListener(new View.OnClickListener () {
			public void onClick(View v) {
				NIUIEvent.antiRenda(v);
    			// hasError defaults to true if absent, so the result is returned only when the
    			// Intent explicitly reports no error; otherwise the activity stays open and shows
    			// the message.
    			Intent it = getSelectedIntent();
    			if(!it.getBooleanExtra("hasError", true)) {
    				it.putExtra("loop","1");
	    			ScheduleFormRegLoopActivity.this.setResult(RESULT_OK, it);
	    			ScheduleFormRegLoopActivity.this.finish();
    			} else {
    	    		Toast.makeText(ScheduleFormRegLoopActivity.this.mContext, it.getStringExtra("errorMsg"), Toast.LENGTH_SHORT).show();
    			}
			}
		});
		
	}

    /**
	 * onClick event for calendar view when scheduler datetime setting.
	 * @param view 
	 */
	public void onDateClick(View view) {
		// Only the end-date text reacts; the dialog opens on mLastDateCal's date, which onResume
		// must already have set.
		if(view.getId() == R.id.sc_enddate_c) {
    		final TextView enddateV = (TextView)findViewById(R.id.sc_enddate_c);
			DatePickerDialog mDateDlg = new DatePickerDialog(ScheduleFormRegLoopActivity.this,new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int date) {
					// The dialog was opened with mLastDateCal's own MONTH value, so the picked
					// month comes back in the same convention; hours, minutes and seconds are set
					// to 0.
					ScheduleFormRegLoopActivity.this.mLastDateCal.set(year, month, date, 0, 0, 0);
					enddateV.setText(ScheduleFormRegLoopActivity.this.mLastDateCal.formatDate());
				}
			},
			this.mLastDateCal.get(Calendar.YEAR),
			this.mLastDateCal.get(Calendar.MONTH),
			this.mLastDateCal.get(Calendar.DATE)
			);
			// Shows the picker without its calendar view.
			mDateDlg.getDatePicker().setCalendarViewShown(false);
			mDateDlg.show();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	   getMenuInflater().inflate(R.menu.loop_item, menu);
	   return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem itemId) {
		NIUIEvent.antiRenda(itemId);
		// Up navigation finishes without setResult, so the caller gets RESULT_CANCELED and keeps
		// its rule.
		if (itemId.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(itemId);
	}
	
	/**
	 * 各スピナー・チェックボックスの選択内容から繰り返し設定のIntentを作成する
	 * 
	 * @return 選択内容とエラー情報を格納したIntent
	 */
	protected Intent getSelectedIntent() {
		int intervalId = 0;
		String intervalCond = "";

		// Every spinner position is turned back into its id the same way; for example frequency
		// position 1 gives whatever id the second frequency entry has.
		int intervalIdPos = ((Spinner) findViewById(R.id.sc_interval_c)).getSelectedItemPosition();
		intervalId = this.mIntervalIdPos.keyAt(this.mIntervalIdPos.indexOfValue(intervalIdPos));

		int intervalValueIdPos = ((Spinner) findViewById(R.id.sc_intervalvalue_c)).getSelectedItemPosition();
		int intervalValueId = this.mIntervalValueIdPos.keyAt(this.mIntervalValueIdPos.indexOfValue(intervalValueIdPos));

		String errorMsg = "";
		boolean hasError = false;
		// Weekly rule: starts as an error and clears it once a box is checked; checked ids are
		// joined in box order, so boxes with ids 1 and 3 give "1::3".
		if(String.valueOf(intervalId).equals("2")) {
			boolean[] daywCond = new boolean[this.mDaywIdPos.size()];
			hasError = true;
			for(int i = 0; i < this.mDaywIdPos.size(); i++) {
				daywCond[i] = this.mDaywCheckBox[i].isChecked();
				if(daywCond[i] == true) {
					if(intervalCond.equals("")) {
						intervalCond = String.valueOf(this.mDaywCheckBox[i].getId());
					} else {
						intervalCond += "::"+ String.valueOf(this.mDaywCheckBox[i].getId());
					}
					hasError = false;
				}
			}
			// With nothing checked the message names the weekday field; if its label cannot be
			// read the message stays empty while hasError stays true.
			if(intervalCond.equals("")) {
				JSONObject formJObject;
				try {
					formJObject = (JSONObject) ((JSONObject) this.mFormConf.get("sc_loop")).get("repitem");
	            	errorMsg = getString(R.string.loop_plz_select) + "（"+ formJObject.get("dayw") + "）";
	    		} catch (JSONException e) {
	        		e.printStackTrace();
	    		}
			}
		}
		// Monthly-by-weekday rule: week id and day id joined as "week::day", the format onResume
		// splits.
		if(String.valueOf(intervalId).equals("3")) {
			int weekmIdPos = ((Spinner) findViewById(R.id.sc_weekm_c)).getSelectedItemPosition();
			int weekmId = this.mWeekmIdPos.keyAt(this.mWeekmIdPos.indexOfValue(weekmIdPos));
			int weekmdIdPos = ((Spinner) findViewById(R.id.sc_weekmd_c)).getSelectedItemPosition();
			int weekmdId = this.mWeekmdIdPos.keyAt(this.mWeekmdIdPos.indexOfValue(weekmdIdPos));
			intervalCond = String.valueOf(weekmId) +"::"+ String.valueOf(weekmdId);
		}
		// Day-of-month rule: the single day id, 1 to 32.
		if(String.valueOf(intervalId).equals("5")) {
			int daymIdPos = ((Spinner) findViewById(R.id.sc_daym_c)).getSelectedItemPosition();
			intervalCond = String.valueOf(this.mDaymIdPos.keyAt(this.mDaymIdPos.indexOfValue(daymIdPos)));
		}

		// BooleanUtils.toInteger gives 1 for on and 0 for off, so term is "1" or "0", and lastdate
		// is empty when the end date is off.
		String termOption = String.valueOf(BooleanUtils.toInteger(((Switch)findViewById(R.id.sc_enddate_switch)).isChecked()));
		String termDate = (termOption.equals("0") ? "" : String.valueOf(this.mLastDateCal.toLong()));

		String termCond = "";
		int exholidayIdPos = ((Spinner) findViewById(R.id.sc_exholiday_c)).getSelectedItemPosition();
		int exholidayOption = this.mExholidayIdPos.keyAt(this.mExholidayIdPos.indexOfValue(exholidayIdPos));
		// Option id 0 leaves termcond empty; any other id N gives "1::0::N", whose last character
		// onResume reads back.
		if(exholidayOption > 0) {
			termCond = "1::0::"+String.valueOf(exholidayOption);
		}

		// intervalvalue is always written, even for rules whose panel does not use it;
		// intervalcond is empty for any frequency other than ids 2, 3 and 5.
		Intent it = new Intent();
		it.putExtra("interval",String.valueOf(intervalId));
		it.putExtra("intervalvalue",String.valueOf(intervalValueId));
		it.putExtra("intervalcond",intervalCond);
		it.putExtra("term",termOption);
		it.putExtra("termcond",termCond);
		it.putExtra("lastdate",termDate);
		it.putExtra("hasError",hasError);
		it.putExtra("errorMsg",errorMsg);
		return it;
	}
	
}
