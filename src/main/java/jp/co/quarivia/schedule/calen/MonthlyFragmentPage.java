/*
 * Shows one month of the calendar as a six-week grid inside a pager, and handles the week-scroll
 * animation, selection highlight, new-schedule long press and drag-and-drop rescheduling for that
 * grid. Schedules come through the host activity's CalendarControl. Arguments packed by
 * newInstance are read back in onCreate, and onCreateView builds the weekday header and wires the
 * day box, whose first layout applies the saved yScroll offset. Each resume, layout-height change
 * or condition change calls dataAccess, and the results arrive in getScheduleCallback, which
 * redraws the grid. yScroll and selectedDate are shared with the parent MonthlyFragment, which is
 * told of each selection and scroll so its list area stays in step.
 */
package jp.co.quarivia.schedule.calen;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import jp.co.quarivia.schedule.Constants;
import jp.co.quarivia.schedule.DropSaver;
import jp.co.quarivia.schedule.R;
import jp.co.quarivia.schedule.database.SC_ScheduleData;

public class MonthlyFragmentPage extends Fragment implements CalendarControlCallback, CalendarRemote, TapEvent,
        View.OnDragListener {
    private static final String TAG = "MonthlyFragmentPage";

    private SCCalendar currentDate;
    /**
     * Calendar DAY_OF_WEEK value of the first column: the stored preference plus one, so 1 is
     * Sunday and 2 is Monday.
     */
    private int monthStart;
    private String currentSid;

    /**
     * Number of week rows the grid is scrolled up; taps keep it within 0 to 3 and hideList resets
     * it to 0. It offsets drag hit-testing, the highlighter and the visible-date window.
     */
    private int yScroll = 0;

    /**
     * Non-null while a date is selected; isVisibleDate then narrows the visible window to three
     * weeks.
     */
    private SCCalendar selectedDate;
    /**
     * Schedules for the current 42-day grid; refilled in place by getScheduleCallback and searched
     * by ukey on drop.
     */
    private List<SC_ScheduleData> scheduleData = new ArrayList<>();

    /**
     * Host activity when it implements CalendarControl, else null; cleared on detach, and fetches
     * and redraws are skipped while it is null.
     */
    private CalendarControl control;
    private MonthlyDayBox mdb;
    private boolean simpleMode = false;
    protected TimeZone timezone = null;

    /**
     * Pager index of this page, used to ignore selections aimed at other pages and to pick
     * neighbours during drag edge scrolling.
     */
    private int position;
    /**
     * Drag x from the previous location event; it is -1 until the first one, so an edge scroll
     * needs two events moving toward the edge.
     */
    private float lastX = -1;

    /**
     * The keys packed here must match the ones read back in onCreate.
     */
    public static MonthlyFragmentPage newInstance(SCCalendar cal, String sid, int yScroll, SCCalendar selectedDate, int position,
                                                  boolean simpleMode, TimeZone timezone) {
        MonthlyFragmentPage fragment = new MonthlyFragmentPage();
        Bundle args = new Bundle();
        args.putSerializable("currentDate", cal);
        args.putString("currentSid", sid);
        args.putInt("yScroll", yScroll);
        args.putSerializable("selectedDate",  selectedDate);
        args.putInt("position", position);
        args.putBoolean("simpleMode", simpleMode);
        args.putSerializable("timezone", timezone);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            currentDate = (SCCalendar) getArguments().getSerializable("currentDate");
            currentSid = getArguments().getString("currentSid");
            yScroll = getArguments().getInt("yScroll", 0);
            selectedDate = (SCCalendar) getArguments().getSerializable("selectedDate");
            position = getArguments().getInt("position");
            simpleMode = getArguments().getBoolean("simpleMode");
            timezone = (TimeZone) getArguments().getSerializable("timezone");
        }

        // independent preferences
        SharedPreferences pref = getActivity().getSharedPreferences(Constants.INDEPENDENT_PREF, Context.MODE_PRIVATE);
        String ms = pref.getString("monthStart", "0");
        // A stored value that is not an integer makes Integer.valueOf throw NumberFormatException.
        // Example: stored "1" gives 2, so weeks begin on Monday.
        this.monthStart = Integer.valueOf(ms) + 1; //0 = sunday, 1 = monday
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v;
        if (simpleMode) {
            v = inflater.inflate(R.layout.fragment_monthly_simple, container, false);
        } else {
            v = inflater.inflate(R.layout.fragment_monthly_page, container, false);
        }

        // Week head 手動分岐
        LinearLayout head = v.findViewById(R.id.fmp_head);
        SCCalendar cal = SCCalendar.getInstance(timezone);
        // Starting from a calendar moved to the first weekday column, each header label takes the
        // next day name; with monthStart 2 the labels run Monday to Sunday, and Sunday (1) and
        // Saturday (7) get their own colours.
        cal.set(Calendar.DAY_OF_WEEK, monthStart);
        for (int i = 0; i < head.getChildCount(); i++){
            TextView tv = (TextView) head.getChildAt(i);
            tv.setText(cal.formatWeekDay());
            if (cal.get(Calendar.DAY_OF_WEEK) == 1) {
                tv.setTextColor(ContextCompat.getColor(getContext(), R.color.holiday));
            } else if (cal.get(Calendar.DAY_OF_WEEK) == 7) {
                tv.setTextColor(ContextCompat.getColor(getContext(), R.color.saturday));
            } else {
                tv.setTextColor(ContextCompat.getColor(getContext(), R.color.colorText));
            }
            cal.add(Calendar.DATE, 1);
        }
        if (simpleMode) {
            TextView title = v.findViewById(R.id.fmp_title);
            title.setText(currentDate.formatYM());
         }

        initializeCalendar(v);

        // A change in the view's bottom edge triggers a fresh schedule load for the grid.
        v.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom != oldBottom) {
                    notifyReload(false);
                }
            }
        });
        return v;
     }

    /**
     * Calendar DayBox initialize
     * @param v : component view
     */
    private void initializeCalendar(View v) {
        mdb = v.findViewById(R.id.fmp_body);
        // The listener removes itself, so this runs once, after the first layout when the day box
        // has its row height; it draws without the list animation, then jumps straight to the
        // saved yScroll rows, e.g. yScroll 2 with hUnit 120 puts the grid at -240.
        mdb.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                redraw(true);
                mdb.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                float y = (-yScroll) * mdb.getHUnit();
                mdb.setTranslationY(y);
                if (selectedDate != null) {
                    mdb.highLight(selectedDate);
                }
            }
        });
        // These settings are applied now, before the first layout callback draws with them.
        mdb.setBaseDate(currentDate);
        mdb.setMonthStart(monthStart);
        mdb.setTimezone(timezone);
        mdb.setTapEventListener(this);

        if (simpleMode && selectedDate != null) {
            // In simple mode the selection is also handed straight to the day box's selectedDate
            // field.
            mdb.selectedDate = selectedDate;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change alters cell sizes, so after the next layout the grid is redrawn
        // and redraw(false) re-animates to the yScroll rows at the new row height.
        mdb.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                redraw(false);
                mdb.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * DayBox再描画＆リストエリアアニメーション
     * ＊レイアウト完了時・設定変更時に呼び出し
     *
     * prevHUnitZero: trueの場合リストエリアのアニメーションを行わない
     */
    private void redraw(boolean prevHUnitZero) {
        // Skips while detached from a CalendarControl host or before the day box exists.
        if (control == null || mdb == null) {return;}
        mdb.drawing(scheduleData);
        mdb.invalidate();

        if (!prevHUnitZero) {
            showList(yScroll, true);
        }
    }

    private void moveTo(int screenNo){
        // Page switching is delegated to the parent MonthlyFragment; with any other parent the
        // call does nothing.
        Fragment parent = getParentFragment();
        if (parent instanceof MonthlyFragment) {
            MonthlyFragment mf = (MonthlyFragment) parent;
            mf.moveTo(screenNo);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so the grid reflects edits made elsewhere.
        dataAccess();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CalendarControl) {
            control = (CalendarControl) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        control = null;
    }

    private void dataAccess() {
        // The range covers the 42 days shown, from the first grid cell (after trunk()) to six
        // weeks later; results come back to getScheduleCallback because this page is passed as the
        // callback.
        SCCalendar startCal = getFirstDate(monthStart, currentDate);
        startCal.trunk();
        SCCalendar endCal = startCal.clone();
        endCal.add(Calendar.DATE, 42);
        if (control != null) {
            control.getSchedule(startCal, endCal, currentSid, this);
        }
    }

    @Override
    public void getScheduleCallback(List<SC_ScheduleData> scheduleData) {
        // The list object is refilled rather than replaced, then the grid is redrawn; with a
        // selection open the parent rebuilds its list from the new data.
        this.scheduleData.clear();
        this.scheduleData.addAll(scheduleData);

        mdb.drawing(this.scheduleData);
        mdb.invalidate();
        if (selectedDate != null) {
            Fragment parent = getParentFragment();
            if (parent instanceof MonthlyFragment) {
                MonthlyFragment mf = (MonthlyFragment) parent;
                mf.updateList();
            }
        }
    }

    @Override
    public void changeCondition(SCCalendar cal, String sid) {
        // The date argument is ignored; only the sid changes before reloading.
        this.currentSid = sid;
        dataAccess();
    }

    @Override
    public void notifyReload(Boolean offlineMode) {
        // offlineMode is not used; every reload is a full dataAccess.
        this.dataAccess();
    }

    public void notifySelectedDate(int position, SCCalendar cal) {
        // The call can reach any page; only the page at the matching pager position reacts.
        if (position != this.position) {
            return;
        }

        this.selectedDate = cal;

        int row = mdb.highLight(cal);

        if (row >= 0 && row < 6) {
            // The highlighted row is scrolled to leave one row above it, clamped to 0..3: row 0 or
            // 1 gives 0, row 3 gives 2, row 5 gives 3. Any row outside 0..5 stops here, leaving
            // selectedDate set but no scroll.
            yScroll = Math.min(3, Math.max(0, row - 1));
        } else {
            return;
        }
        showList(yScroll, true);

        Fragment parent = getParentFragment();
        if (! (parent instanceof MonthlyFragment)) {
            return;
        }
        MonthlyFragment mf = (MonthlyFragment) parent;
        mf.setYScrollToAdapter(yScroll);
        mf.showListArea(cal, currentSid, yScroll);
    }

    /**
     * 表示中のカレンダー１ページ目表示分の先頭日取得（前月・次月分も含む）
     * @param monthStart : １週目第１日目（月曜始まり→２、日曜始まり→１）
     * @param pageDate : ページの日付
     * @return : 先頭日
     */
    public static SCCalendar getFirstDate(int monthStart, SCCalendar pageDate) {
        // Works on a clone set to the 1st. When diff is zero or more it steps back diff days, e.g.
        // monthStart 1 with the 1st on Wednesday (4) gives diff 3; otherwise it steps back six
        // days, e.g. monthStart 2 with the 1st on Sunday gives -1 and the grid starts on the
        // previous Monday.
        SCCalendar startCal = pageDate.clone();
        startCal.set(Calendar.DATE, 1);
        int diff = startCal.get(Calendar.DAY_OF_WEEK) - monthStart;
        if (diff >= 0) {
            startCal.add(Calendar.DATE, -diff);
        } else {
            startCal.add(Calendar.DATE, -6);
        }
        return startCal;
    }

    @Override public void onNewSchedule(String sdate) {}

    @Override
    public boolean onLongClick(View v, float x, float y) {
        // The new-schedule form opens only outside simple mode and when the host grants the right
        // to create schedules for the current sid; otherwise the long press is not consumed.
        if (simpleMode || ! control.hasRightForNew("schedule", currentSid)) {
            return false;
        }
        SCCalendar cal = mdb.getPointedDate(x, y);
        ephemeralHighLight(cal);
        SC_ScheduleData data = new SC_ScheduleData();
        data.ukey = "schedule::0";
        data.sid = currentSid;
        data.openurl = "1";
        data.datatype = "schedule";
        data.calSdate = cal;
        // calSdate is the same object that was just flashed, so trunk() and the 09:00 hour are
        // applied only after the highlight used it.
        data.calSdate.trunk();
        data.calSdate.set(Calendar.HOUR_OF_DAY, 9);
        control.openScheduleForm(data);
        return true;
    }

    /**
     * 選択された場所を一時的にハイライト表示
     * @param cal: 選択日
     */
    private void ephemeralHighLight(SCCalendar cal) {
        float wUnit = mdb.getWUnit();
        float hUnit = mdb.getHUnit();
        int diff = mdb.getDiffd(cal);
        // The day offset from the grid start gives the cell: column diff % 7, row diff / 7, e.g.
        // offset 17 is column 3 of row 2.
        int x = diff % 7;
        int y = diff/7;

        int msg = R.id.fmp_highlighter;
        final FrameLayout hLight = getView().findViewById(msg);
        View head = getView().findViewById(R.id.fmp_head);
        int headHeight = head.getMeasuredHeight();

        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) hLight.getLayoutParams();
        mlp.width = (int) Math.floor(wUnit);
        mlp.height = (int) Math.floor(hUnit);
        mlp.leftMargin = (int) (Math.floor(x * wUnit));
        // Scrolled rows are subtracted and the header height added so the overlay sits on the
        // visible cell; row 2, yScroll 1, hUnit 100 and a 40 px header give a top margin of 140.
        mlp.topMargin = (int) (Math.floor((y - yScroll) * hUnit)) + headHeight;
        hLight.setVisibility(View.VISIBLE);

        // The overlay shrinks from 120% to full size, and the posted runnable hides it again after
        // one second.
        ObjectAnimator anime = ObjectAnimator.ofPropertyValuesHolder(hLight,
                PropertyValuesHolder.ofFloat("scaleX", 1.2f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 1.2f, 1f));

        anime.setDuration(Constants.ANIMATION_DURATION);
        anime.start();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hLight.setVisibility(View.GONE);
            }
        }, 1000);
    }

    /**
     * タッチ処理(TapEvent実装）
     * @param v
     * @param x
     * @param y
     */
    @Override
    public void onClick(View v, float x, float y) {
        // The tapped cell becomes the selection before branching, so both modes work from it.
        selectedDate = mdb.getPointedDate(x, y);
        if (simpleMode) {
            onclickSimple(selectedDate);
        } else {
            onClickNormal();
        }
    }

    private void onclickSimple(SCCalendar cal) {
        // The cast requires the simple-mode day box to be a MonthlyDayBoxSimple; its highlight
        // also takes the schedule list, and the date is passed on to a DateDialogFragment parent.
        MonthlyDayBoxSimple mdb = (MonthlyDayBoxSimple) this.mdb;
        mdb.highLight(cal, scheduleData);

        Fragment parent = getParentFragment();
        if (parent instanceof DateDialogFragment) {
            DateDialogFragment df = (DateDialogFragment) parent;
            df.onClickFromChild(cal);
        }
    }

    private void onClickNormal() {
        int row = mdb.highLight(selectedDate);
        // Same clamp as notifySelectedDate but without its 0..5 check: row 4 gives yScroll 3.
        yScroll = Math.min(3, Math.max(0, row - 1));
        showList(yScroll, true);
        Fragment parent = getParentFragment();
        if (parent instanceof MonthlyFragment) {
            MonthlyFragment mf = (MonthlyFragment) parent;
            mf.showListArea(selectedDate, currentSid, yScroll);
        }
    }

    /**
     * Fling時に親フラグメントのリストエリアを非表示
     */
    @Override
    public void onFling(boolean top) {
        // Only a fling with top true closes the parent's list area; other flings are ignored here.
        if (top) {
            Fragment parent = getParentFragment();
            if (parent instanceof MonthlyFragment) {
                MonthlyFragment mf = (MonthlyFragment) parent;
                mf.hideListArea();
            }
        }
    }

    /**
     * 該当weekまでスクロールアウト
     * @param week: ０始まり・該当週を対象
     */
    public void showList(int week, Boolean isUpdate) {
        if (simpleMode) { return; }
        // Animates from the current offset, so a scroll already under way continues smoothly; week
        // 2 with hUnit 100 ends at -200.
        float fromY = mdb.getTranslationY();
        ObjectAnimator upObjAnime = ObjectAnimator.ofFloat(mdb, "translationY",
                fromY, -((float) week) * mdb.getHUnit());
        upObjAnime.setDuration(Constants.ANIMATION_DURATION);
        upObjAnime.start();

        //list表示時のハイライトを非表示
        if (! isUpdate) {
            mdb.highLight(null);
        }
    }

    public void hideList() {
        if (simpleMode) { return; }
        MonthlyDayBox mdb = this.mdb;
        // Resetting yScroll, and selectedDate below, widens isVisibleDate back to the full six
        // weeks from the grid start.
        yScroll = 0;

        float fromY = mdb.getTranslationY();
        ObjectAnimator downObjAnime = ObjectAnimator.ofFloat(mdb, "translationY",
                fromY, 0);
        downObjAnime.setDuration(Constants.ANIMATION_DURATION);
        downObjAnime.start();

        //list消去時のハイライトを非表示
        mdb.highLight(null);
        selectedDate = null;
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        final int action = event.getAction();
        MonthlyDayBox mdb = this.mdb;
        switch(action) {
            case DragEvent.ACTION_DRAG_STARTED:
                // Returning true here keeps this view receiving the rest of the drag events.
                return true;
            case DragEvent.ACTION_DRAG_LOCATION:
                // Only the page currently on stage calls wardFav(false).
                if(amIOnStage(position)) { control.wardFav(false); }
                View head = getView().findViewById(R.id.fmp_head);
                int headHeight = head.getMeasuredHeight();
                float hUnit = mdb.getHUnit();
                // Touch y is turned into grid y by adding the scrolled rows and removing the
                // header: hUnit 100, yScroll 2 and a 40 px header give 160, so a touch at y 50
                // maps to grid y 210, in row 2.
                float thy = hUnit * yScroll - headHeight;
                SCCalendar cal = mdb.getPointedDate(event.getX(), event.getY() + thy);
                cal.trunk();
                // Cells outside the visible window get no drop target.
                if (! isVisibleDate(cal)) {
                    MonthlyDropTarget mdt = new MonthlyDropTarget();
                    mdt.hide(getView());
                    return false;
                }

                int diff = mdb.getDiffd(cal);
                MonthlyDropTarget mdt = new MonthlyDropTarget();
                mdt.show(getView(), mdb, diff, yScroll, headHeight);

                // Near the left or right edge the drag can also flip the pager to the adjacent
                // month.
                DragScrollControl(mdb, event);
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                MonthlyDropTarget mdtExit = new MonthlyDropTarget();
                mdtExit.hide(getView());
                break;
            case DragEvent.ACTION_DROP:
                ClipData cdata = event.getClipData();
                ClipData.Item item = cdata.getItemAt(0);
                Intent intent = item.getIntent();
                // Only clips whose intent carries a non-empty ukey are handled; others fall
                // through and return false.
                if (intent.hasExtra("ukey") && ! "".equals(intent.getStringExtra("ukey"))){
                    // Looks up the dragged item among this page's loaded schedules; it is null
                    // when the item is not in this grid's range.
                    SC_ScheduleData scData = getSCData(intent.getStringExtra("ukey"));

                    View h = getView().findViewById(R.id.fmp_head);
                    int hHeight = h.getMeasuredHeight();
                    float hUnit2 = mdb.getHUnit();
                    float thy2 = hUnit2 * yScroll - hHeight;
                    // The drop point is mapped to a date the same way as during location events.
                    SCCalendar cal2 = mdb.getPointedDate(event.getX(), event.getY() + thy2);
                    cal2.trunk();
                    if (! isVisibleDate(cal2)) {
                        return false;
                    }
                    // A drop onto the item's own start day changes nothing, so the target is
                    // hidden and the drop refused.
                    if (scData != null && scData.calSdate.isSameDay(cal2)) {
                        MonthlyDropTarget mdt2 = new MonthlyDropTarget();
                        mdt2.hide(getView());
                        return false;
                    }
                    intent.putExtra("day", "1");
                    // DropSaver saves the move to the target date; its completion runnable hides
                    // the drop target and calls wardFav(true) if the page is still attached.
                    DropSaver sc = new DropSaver(control, getContext(), getView(), new Runnable() {
                        @Override
                        public void run() {
                            MonthlyDropTarget mdt = new MonthlyDropTarget();
                            mdt.hide(getView());
                            if (control != null) { control.wardFav(true);}
                        }
                    });
                    sc.saveProc(intent, currentSid, cal2);
                    return true;
                }
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                break;
            default:
        }
        return false;
    }

    public void onDragStop() {
        // Hides the drop target for callers outside the drag listener.
        MonthlyDropTarget mdt = new MonthlyDropTarget();
        mdt.hide(getView());
    }

    private boolean isVisibleDate(SCCalendar cal) {
        // The visible window starts yScroll weeks after the grid start and spans 21 days while a
        // date is selected, otherwise 42, end exclusive: yScroll 2 with a selection covers grid
        // days 14 to 34.
        SCCalendar firstDay = getFirstDate(monthStart, currentDate);
        firstDay.trunk();
        firstDay.add(Calendar.DAY_OF_MONTH, yScroll * 7);
        if (cal.before(firstDay)) { return false; }

        SCCalendar lastCal = firstDay.clone();
        lastCal.add(Calendar.DAY_OF_MONTH, this. selectedDate != null ? 21 : 42);
        if (cal.after(lastCal) || cal.equals(lastCal)) { return false; }
        return true;
    }

    private boolean amIOnStage(int position) {
        // Defers to the parent; without a MonthlyFragment parent the page never counts as on
        // stage.
        Fragment parent = getParentFragment();
        if (parent instanceof MonthlyFragment) {
            MonthlyFragment mf = (MonthlyFragment) parent;
            return mf.amIOnStage(position);
        }
        return false;
    }

    private void DragScrollControl(View v, DragEvent event) {
        Resources r = getResources();
        // vSens is an edge band in pixels: a drag inside the left band still moving left goes to
        // the previous month, and inside the right band moving right to the next. Example: vSens
        // 40, lastX 30, x 20 gives moveTo(position - 1).
        float vSens = r.getDimensionPixelSize(R.dimen.cal_drag_sens);

        // 横方向window自動スクロール
        if (event.getX() < vSens && lastX > 0 && lastX > event.getX()) {
            moveTo(this.position - 1);
        } else if (event.getX() > v.getMeasuredWidth() - vSens && lastX > 0 && lastX < event.getX()) {
            moveTo(this.position + 1);
        }
        // Recorded on every call so the next event can tell the direction.
        lastX = event.getX();
    }

    @Override
    public boolean onDoubleClick(View v, float x, float y) {
        // Double taps are not consumed.
        return false;
    }

    private SC_ScheduleData getSCData(String ukey) {
        // Linear search by ukey; returns null when no loaded schedule matches.
        for (SC_ScheduleData data : scheduleData) {
            if (ukey.equals(data.ukey)){
                return data;
            }
        }
        return null;
    }
}
