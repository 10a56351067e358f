/*
 * Shows one page of a calendar, either a multi-day week grid or a single-day simple grid, made of
 * a date header, an all-day strip and a vertically scrolling timed body. Schedules are fetched
 * through the host activity's CalendarControl on every resume or reload, and each result triggers
 * redraw, which lays out the three views and sizes the top area. Scroll offset, zoom, row count
 * and all-day state are kept in step with sibling pages by sending Bundles to a WeeklyFragment
 * parent along with this page's position, and by taking the same keys back in
 * onNotifiedFromParent. Taps open schedules, long taps either start dragging an editable schedule
 * or open a new-schedule form, and drag events show a drop target, scroll or page at the edges,
 * and save the move through DropSaver.
 */
package jp.co.quarivia.schedule.calen;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import jp.co.quarivia.schedule.Constants;
import jp.co.quarivia.schedule.DropSaver;
import jp.co.quarivia.schedule.R;
import jp.co.quarivia.schedule.database.SC_ScheduleData;
import jp.co.quarivia.schedule.ui.NIScrollView;

/**
 * Receives loaded schedules through getScheduleCallback, taps and long taps from the all-day and
 * body views through the TapEvent methods, and drag events through onDrag.
 */
public class WeeklyFragmentPage extends Fragment
        implements CalendarControlCallback, CalendarRemote, TapEvent, View.OnDragListener {

    private static final String TAG = "WeeklyFragmentPage";
    /**
     * Set only when the host activity implements CalendarControl and cleared on detach; while it
     * is null, redraw and dataAccess do nothing.
     */
    private CalendarControl control;
    private SCCalendar currentDate;
    private String currentSid;
    /**
     * Vertical scroll offset of the body in pixels, shared with sibling pages under the "yScroll"
     * key; a value of 0 on first layout makes redraw scroll to currentDate's time.
     */
    private int yScroll = 0;
    /**
     * Read from preferences as a string; only the values 0 and 2 get their own branch in
     * getFirstDate, and any other value gives a Monday start.
     */
    private int weekStart;
    private boolean alldayIsOpen = false;
    /**
     * Number of day columns; only 7 lets getFirstDate align the first column to a week start.
     */
    private int rowCount = 7;
    /**
     * Vertical scale of the body; pinching keeps it between 0.5 and zoomMax, and a double tap
     * switches it between 2 and 4.
     */
    private float zoom = 2f;
    private int zoomMax = 5;
    /**
     * Index of this page in the parent, sent with every notification so the parent can tell which
     * page spoke.
     */
    private int position;
    /**
     * Replaced as a whole by each schedule callback and searched one by one by ukey in getSCData.
     */
    private List<SC_ScheduleData> scheduleData = new ArrayList<>();
    private WeeklyDayBox wdb;
    private WeeklyAlldayBox wab;
    private WeeklyHeader wheader;
    private NIScrollView sva;
    private LinearLayout wtop;
    private boolean simpleMode = false;
    /**
     * When true, taps and long taps are ignored, and in simple mode the scroll view is also
     * allowed to move on both axes.
     */
    private boolean isCheckBeforeAfterForReply = false;
    protected TimeZone timezone = null;
    /**
     * Cleared when a pinch begins and set again one second after it ends, so that a pinch does not
     * start a drag or open a new-schedule form.
     */
    private boolean isLongTapOK = true;
    /**
     * Combined height of the header and the all-day strip, as last computed by redraw.
     */
    private float topHeight = 0;
    /**
     * X of the previous drag-location event, or -1 before the first one; DragScrollControl
     * compares it with the new x to tell which way the finger is moving.
     */
    private float lastX = -1;

    /**
     * The Bundle keys written here must match the keys read back in onCreate.
     */
    public static WeeklyFragmentPage newInstance(SCCalendar baseData, String sid, int yScroll,
                                                 boolean alldayIsOpen, int rowCount, float zoom,
                                                 int position, boolean simpleMode,
                                                 boolean isCheckBeforeAfterForReply, TimeZone timezone){

        WeeklyFragmentPage wfp = new WeeklyFragmentPage();
        Bundle args = new Bundle();
        args.putSerializable("currentDate", baseData);
        args.putString("currentSid", sid);
        args.putInt("yScroll", yScroll);
        args.putBoolean("alldayIsOpen", alldayIsOpen);
        args.putInt("rowCount", rowCount);
        args.putFloat("zoom", zoom);
        args.putInt("position", position);
        args.putBoolean("simpleMode", simpleMode);
        args.putBoolean("isCheckBeforeAfterForReply", isCheckBeforeAfterForReply);
        args.putSerializable("timezone", timezone);

        wfp.setArguments(args);
        return wfp;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Each value is read only when arguments exist; otherwise every field keeps its
            // initializer.
            currentDate = (SCCalendar)getArguments().getSerializable("currentDate");
            currentSid = getArguments().getString("currentSid");
            yScroll = getArguments().getInt("yScroll", 0);
            alldayIsOpen = getArguments().getBoolean("alldayIsOpen", false);
            rowCount = getArguments().getInt("rowCount", 7);
            zoom = getArguments().getFloat("zoom", 2f);
            position = getArguments().getInt("position");
            simpleMode = getArguments().getBoolean("simpleMode", false);
            isCheckBeforeAfterForReply = getArguments().getBoolean("isCheckBeforeAfterForReply", false);
            timezone = (TimeZone)getArguments().getSerializable("timezone");

        }
        SharedPreferences pref = getActivity().getSharedPreferences(Constants.INDEPENDENT_PREF, Context.MODE_PRIVATE);
        // The preference is stored as a string, so a value that is not numeric makes
        // Integer.valueOf throw NumberFormatException.
        weekStart = Integer.valueOf(pref.getString("weekStart","0"));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view;
        // Both layouts must hold the fwp_* ids that initializeCalendar looks up.
        if (simpleMode) {
            view = inflater.inflate(R.layout.fragment_daily_simple, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_weekly_page, container, false);
        }
        initializeCalendar(view);
        return view;
    }

    /**
     * Finds the header, all-day strip, body, top container and scroll view, passes the shared
     * settings to each, and wires the scroll and pinch callbacks; the first redraw waits for the
     * header's first layout.
     */
    private void initializeCalendar(View view) {

        wheader = (WeeklyHeader)view.findViewById(R.id.fwp_header);
        wab = (WeeklyAlldayBox)view.findViewById(R.id.fwp_allday);
        wdb = (WeeklyDayBox)view.findViewById(R.id.fwp_body);
        wtop = (LinearLayout)view.findViewById(R.id.fwp_top);

        sva = (NIScrollView)view.findViewById(R.id.fwp_scroll);

        if (simpleMode) {
            sva.setIsInList(true);
            if (isCheckBeforeAfterForReply) {
                sva.setIsInListMoveXY(true);
            }
        }

        // Header
        wheader.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs after the header's first layout pass so measured sizes are known; passing
                // true only when yScroll is 0 lets redraw choose an opening scroll position, and
                // removing the listener keeps this to a single run.
                redraw((yScroll==0));
                wheader.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        wheader.setRowCount(rowCount);
        wheader.setTimezone(timezone);

        // all day
        wab.setSimpleMode(simpleMode);
        wab.setRowCount(rowCount);
        wab.setBaseDate(currentDate);
        wab.setTapEventListener(this);
        wab.setTimezone(timezone);

        // body
        wdb.setRowCount(rowCount);
        wdb.setZoom(zoom);
        wdb.setTimezone(timezone);
        wdb.setTapEventListener(this);

        sva.setScrollViewListener(new NIScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Each scroll is sent to the parent so sibling pages can scroll to the same
                // offset.
                yScroll = t;
                Bundle b = new Bundle();
                b.putInt("yScroll", yScroll);
                notifyToParent(b);

            }

            @Override
            public void onScaleChanged(float scale) {
                // The pinch scale multiplies the current zoom and the result is clamped: zoom 2
                // with scale 1.5 gives 3, scale 3 gives 6 which becomes 5, and scale 0.2 gives 0.4
                // which becomes 0.5.
                float z = (float)Math.min(zoomMax, Math.max(0.5, zoom * scale));
                onZoomChanged(z);
                Bundle b = new Bundle();
                b.putFloat("zoom", z);
                notifyToParent(b);

            }
            @Override
            public void onScaleBegin() {
                isLongTapOK = false;
            }

            @Override
            public void onScaleEnd() {
                // The one-second delay keeps the fingers lifting after a pinch from counting as a
                // long tap.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isLongTapOK = true;
                    }
                }, 1000L);
            }

        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // After a configuration change the grid is redrawn 150 ms after the header's next layout;
        // passing false keeps the current scroll instead of choosing an opening position.
        super.onConfigurationChanged(newConfig);

        // Header
        wheader.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        redraw(false);
                    }
                }, 150L);

                wheader.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

    }

    /**
     * Draws the header and all-day strip from the first shown date, sizes the top container and
     * the scroll view's top margin to match, draws the body, sets the scroll offset and reports
     * the geometry to the parent.
     */
    private void redraw(boolean initialized) {
        if (control == null) {
            return;
        }
        SCCalendar first = getFirstDate(weekStart, currentDate, rowCount);
        float unit = WeeklyFragment.getUnitHeight(getResources());

        // Holiday entries are keyed by their start date in YMD form so the header can mark those
        // days; two holidays on one day leave only the last one in the map.
        HashMap<String, SC_ScheduleData> holyday = new HashMap<>();
        for(SC_ScheduleData sc : scheduleData) {
            if (sc.isHoliday()) {
                holyday.put(sc.calSdate.formatYMD(), sc);
            }
        }

        // 日付表示
        float h = wheader.drawing(first.clone(), holyday);

        // all day
        int alldaysize = wab.drawing(first.clone(), scheduleData);
        // Worked example with a header of 40, a unit of 30 and a view 500 high: the open limit is
        // 400, so five all-day rows add min(150, 400) and give 190; closed adds 2 units for 100,
        // or 1 unit for 70 in simple mode.
        topHeight = h;
        float alldaylimit = getView().getMeasuredHeight() * 0.8f;
        if (alldayIsOpen) {
            // Math.max keeps at least two rows of height even when there are fewer all-day
            // entries.
            topHeight += Math.min(Math.max(2, alldaysize) * unit, alldaylimit);
        } else {
            if (simpleMode) {
                topHeight += unit;
            } else {
                topHeight += 2 * unit;
            }
        }

        // The top container's height and the scroll view's top margin are set to the same value,
        // so the body begins right below the all-day strip.
        ViewGroup.LayoutParams pr = wtop.getLayoutParams();
        pr.height = (int)Math.floor(topHeight);
        wtop.setLayoutParams(pr);
        wtop.requestLayout();

        ViewGroup.MarginLayoutParams mpr = (ViewGroup.MarginLayoutParams)sva.getLayoutParams();
        mpr.topMargin = (int)Math.floor(topHeight);
        sva.setLayoutParams(mpr);

        // body
        wdb.drawing(first.clone(), scheduleData);


        // Only on the first layout with no saved scroll is the offset computed from currentDate's
        // time through CalendarGeometry.
        if (initialized && yScroll == 0) {
            // 初めてのオープン時、開始位置を補正
            CalendarGeometry geom = new CalendarGeometry(getResources(),
                    wdb.getMeasuredWidth(), wdb.getMeasuredHeight(), zoom, rowCount);
            yScroll = geom.dateToYpos(currentDate, sva.getHeight());
        }

        // ScrollView
        sva.scrollTo(yScroll);
        Bundle b = new Bundle();
        b.putInt("yScroll", yScroll);
        notifyToParent(b);

        wheader.invalidate();
        // all day
        wab.invalidate();
        // body
        wdb.invalidate();

        notifyGeomToParent(topHeight, alldaysize);

    }

    /**
     * Returns 0 before the view has been created.
     */
    public float getTopHeadSize() {
        if (wtop == null) {
            return 0;
        } else {
            return topHeight;
        }

    }

    /**
     * Returns 2 before the view has been created, the same row count redraw uses as its minimum.
     */
    public int getAlldayCount() {
        if (wab == null) {
            return 2;
        } else {
            return wab.getCount();
        }
    }

    /**
     * Does nothing when the parent is not a WeeklyFragment.
     */
    private void notifyToParent(Bundle b) {

        Fragment f = getParentFragment();
        if (f instanceof WeeklyFragment) {
            ((WeeklyFragment) f).onChangeFromChild(b, position);
        }

    }

    private void notifyGeomToParent(float topHeadHeight, int alldayCount) {

        Fragment f = getParentFragment();
        if (f instanceof WeeklyFragment) {
            ((WeeklyFragment) f).onChangeGeom(topHeadHeight, alldayCount, position);
        }

    }

    /**
     * Asks the parent to page to p; used by drag paging at the screen edges.
     */
    private void moveTo(int p) {

        Fragment f = getParentFragment();
        if (f instanceof WeeklyFragment) {
            ((WeeklyFragment) f).moveTo(p);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Schedules are loaded again on every resume, so changes made elsewhere appear when the
        // page returns.
        dataAccess();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CalendarControl) {
            control = (CalendarControl)context;
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        control = null;
    }

    /**
     * Asks for schedules from the first shown date to rowCount days later; with a Monday first
     * date and rowCount 7 the range ends on the next Monday, after first.trunk() has been applied.
     */
    private void dataAccess() {

        SCCalendar first = getFirstDate(weekStart, currentDate, rowCount);
        first.trunk();

        SCCalendar last = first.clone();
        last.add(Calendar.DAY_OF_MONTH, rowCount);

        if (control != null) {
            control.getSchedule(first, last, currentSid, this);
        }
    }

    // callback
    @Override
    public void getScheduleCallback(List<SC_ScheduleData> list) {
        scheduleData.clear();
        scheduleData.addAll(list);

        redraw(false);
    }

    @Override
    public void changeCondition(SCCalendar date, String sid) {
        currentSid = sid;
    }

    @Override
    public void notifyReload(Boolean modelOpen) {
        // modelOpen is ignored; every reload fetches the same date range again.
        dataAccess();

    }

    @Override
    public void onFling(boolean forward) {

    }

    /**
     * With rowCount 7 and weekStart 2, a Wednesday (DAY_OF_WEEK 4) moves back 3 days to Sunday;
     * with any other non-zero weekStart, a Wednesday moves back 2 days to Monday and a Sunday (1)
     * moves back 6 days. weekStart 0 or any other rowCount returns a copy of current unchanged.
     */
    public static SCCalendar getFirstDate(int weekStart, SCCalendar current, int rowCount) {
        SCCalendar first = current.clone();
        if (rowCount == 7) {
            if (weekStart != 0) {

                int diff = first.get(Calendar.DAY_OF_WEEK);

                if (weekStart ==2) {
                    // 日曜始まり
                    first.add(Calendar.DAY_OF_MONTH, -diff +1);
                } else {
                    // 月曜始まり
                    if (diff == 1) {
                        first.add(Calendar.DAY_OF_MONTH, -diff- 5);
                    } else {
                        first.add(Calendar.DAY_OF_MONTH, -diff+2);
                    }
                }
            }
        }

        return first;
    }

    /**
     * In the body, a long tap on a schedule starts a drag when it is editable and the page is not
     * in simple mode, and a long tap on empty space opens a new-schedule form at the pressed time
     * when the user may create one.
     */
    @Override
    public boolean onLongClick(View view, float x, float y) {

        if (isCheckBeforeAfterForReply) {
            return false;
        }

        if (view.getId() == R.id.fwp_body) {
            if (!isLongTapOK) {
                return false;
            }
            String ukey = wdb.getTargetSchedule(x, y);
            // An empty ukey means no schedule lies under the press.
            if (!"".equals(ukey)) {
                SC_ScheduleData sc = getSCData(ukey);
                if (sc != null && sc.isEditable() && !simpleMode) {
                    Vibrator vib = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    vib.vibrate(Constants.VIBRATION_TIME);

                    startDragSchedule(sc, x, y);
                } else {
                    // Returning false leaves the event unconsumed when the schedule is missing,
                    // read-only or shown in simple mode.
                    return false;
                }

                return true;

            } else {
                // add時

                if (control.hasRightForNew("schedule", currentSid)) {


                    // バイブ
                    Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(Constants.VIBRATION_TIME);

                    SCCalendar first = getFirstDate(weekStart, currentDate, rowCount);

                    // A null result means the press fell outside the grid; it is still reported as
                    // handled, so no form opens.
                    SCCalendar cal = wdb.getPointedDatetime(x, y, first.clone());
                    if (cal == null) {
                        return true;
                    }
                    ephemeralHighLight(cal, first);
                    // The new schedule carries only the pressed start time, the current sid and
                    // fixed type fields; the form opened by openScheduleForm fills in the rest.
                    SC_ScheduleData sc = new SC_ScheduleData();
                    sc.ukey = "schedule" + "::0";
                    sc.sid = currentSid;
                    sc.openurl = "1";
                    sc.datatype = "schedule";
                    sc.calSdate = cal;
                    control.openScheduleForm(sc);
                    return true;
                }
            }
        }

        return false;

    }

    /**
     * Puts the schedule's ukey in an intent inside the ClipData so the drop can find it, uses the
     * schedule's drawn bitmap as the drag shadow, and passes the duration in minutes as local
     * state.
     */
    private void startDragSchedule(SC_ScheduleData sch, float x, float y) {

        View dragshadow = getView().findViewById(R.id.fwp_dragshadow);

        Intent intent = new Intent();
        intent.putExtra("ukey", sch.ukey);
        ClipData cd = ClipData.newIntent("intent", intent);

        WeeklyShadowBuilder wsb = new WeeklyShadowBuilder(dragshadow);

        Bitmap buff = wdb.getBitmap(sch);

        wsb.setBitmap(buff);

        // For example, a schedule from 10:00 to 11:30 gives 5,400,000 ms divided by 60000, which
        // is 90.
        int from = (int)(sch.calEdate.getTimeInMillis() - sch.calSdate.getTimeInMillis())/60000;

        // startDragAndDrop exists from API 24; older versions use startDrag with the same
        // arguments.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            dragshadow.startDragAndDrop(cd, wsb, from, 0);
        } else {
            dragshadow.startDrag(cd, wsb, from, 0);
        }

    }

    @Override
    public boolean onDrag(View view, DragEvent event) {

        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                // Returning true for ACTION_DRAG_STARTED makes Android send this listener the
                // later events of the drag.
                return true;
            case DragEvent.ACTION_DRAG_LOCATION:
                if (amIOnStage(position)) {
                    control.wardFav(false);
                }

                SCCalendar first = getFirstDate(weekStart, currentDate, rowCount);

                int from = (int) event.getLocalState();
                float x = event.getX();
                // Turns event y into body coordinates by removing the top container's height and
                // adding the scroll offset: an event at 300 with a top of 100 and yScroll 400
                // gives 600.
                float y = event.getY()
                        + (float)-getView().findViewById(R.id.fwp_top).getMeasuredHeight()
                        +yScroll;
                SCCalendar cal = wdb.getPointedDatetime(x, y, first.clone() , from);

                if (cal == null) {
                    WeeklyDropTarget wdt = new WeeklyDropTarget();
                    wdt.hide(getView());
                    return false;
                }
                CalendarGeometry geom = new CalendarGeometry(getResources(),
                        wdb.getMeasuredWidth(), wdb.getMeasuredHeight(), zoom, rowCount);
                RectF area = new RectF();
                // The drop target's column is the number of days from the first date times the
                // column width, and its height is the duration in hours times the hour height, but
                // never less than one text line: 90 minutes with hUnit 60 gives 90 px.
                area.left = geom.wUnit * first.dateDiff(cal);
                area.right = area.left + geom.wUnit;
                area.top= wdb.calcYpos(cal.clone(), cal.clone(), geom.textHeight, geom.hUnit);

                area.bottom = area.top +Math.max(((float)from/60) * geom.hUnit, geom.textHeight);

                WeeklyDropTarget wdt = new WeeklyDropTarget();
                wdt.show(getView(), area, cal, from, rowCount);

                // dragscrollする
                DragScrollControl(view, event);

                // Location events return false here; the hint box and scrolling are their only
                // effect.
                return false;
            case DragEvent.ACTION_DROP:
                // The ukey is read back from the intent that startDragSchedule put in the
                // ClipData.
                ClipData.Item item = event.getClipData().getItemAt(0);
                Intent intent = item.getIntent();

                if (intent.hasExtra("ukey") && !"".equals(intent.getStringExtra("ukey"))) {

                    SC_ScheduleData sc = getSCData(intent.getStringExtra("ukey"));

                    first = getFirstDate(weekStart, currentDate, rowCount);

                    from = (int) event.getLocalState();
                    x = event.getX();
                    y = event.getY()
                            + (float)-getView().findViewById(R.id.fwp_top).getMeasuredHeight()
                            +yScroll;
                    cal = wdb.getPointedDatetime(x, y, first.clone() , from);
                    if (cal == null) {
                        WeeklyDropTarget wdt2 = new WeeklyDropTarget();
                        wdt2.hide(getView());
                        if (amIOnStage(position)) {
                            control.wardFav(true);
                        }
                        return false;
                    }

                    // 動かしてない場合は保存しない
                    if (sc != null && sc.calSdate.isSameDayAndTime(cal)) {
                        WeeklyDropTarget wdt2 = new WeeklyDropTarget();
                        wdt2.hide(getView());
                        if (amIOnStage(position)) {
                            control.wardFav(true);
                        }
                        return false;
                    } else {
                        // DropSaver saves the move using the intent, sid and new start; its
                        // callback hides the target and restores wardFav, checking control first
                        // because the page may have been detached by the time it runs.
                        new DropSaver(control, getContext(), getView(),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        WeeklyDropTarget wdt2 = new WeeklyDropTarget();
                                        wdt2.hide(getView());

                                        if (control != null) {
                                            // NPE対策
                                            control.wardFav(true);
                                        }

                                    }
                                }
                        ).saveProc(intent, currentSid, cal);
                    }

                    return true;
                }
                // A drop without a usable ukey falls through and returns false.
                break;

            // Leaving the view hides the drop target and, on the page being shown, calls
            // wardFav(true).
            case DragEvent.ACTION_DRAG_EXITED:
                WeeklyDropTarget wdt2 = new WeeklyDropTarget();
                wdt2.hide(getView());
                if (amIOnStage(position)) {
                    control.wardFav(true);
                }
                return false;
            default:
                break;
        }
        return false;
    }

    private boolean amIOnStage(int position) {
        Fragment f = getParentFragment();
        if (f instanceof WeeklyFragment) {
            return  ((WeeklyFragment) f).amIOnStage(position);
        }
        return false;
    }

    /**
     * Pages sideways when the finger is within cal_drag_sens of the left or right edge and still
     * moving toward it; lastX > 0 stops the first location event of a drag from paging. Otherwise
     * it scrolls 20 px per event near the top or bottom of the visible part of the body.
     */
    private void DragScrollControl(View view, DragEvent event) {


        int sen = getResources().getDimensionPixelSize(R.dimen.cal_drag_sens);
        float y = event.getY()
                + (float)-getView().findViewById(R.id.fwp_top).getMeasuredHeight()
                + (float)yScroll;

        if (event.getX() < sen && lastX > 0 && lastX > event.getX()) {
            moveTo(position -1);
        } else if (event.getX() > view.getMeasuredWidth() - sen && lastX > 0 && lastX < event.getX()) {
            moveTo(position +1);
        } else {
            if (y < yScroll + sen) {
                // With yScroll 400, sensitivity 50 and y 430, the offset becomes 380; it never
                // goes below 0.
                yScroll = Math.max(0, yScroll - 20);
                sva.scrollTo(yScroll);
                Bundle b = new Bundle();
                b.putInt("yScroll", yScroll);
                notifyToParent(b);

            } else if (y > yScroll + sva.getMeasuredHeight() - sen) {
                // The lower clamp keeps the view from scrolling past the body: a body 2000 high in
                // a viewport 800 high caps the offset at 1200.
                yScroll = Math.max(0, Math.min(wdb.getMeasuredHeight() - sva.getMeasuredHeight(), yScroll + 20));
                sva.scrollTo(yScroll);
                Bundle b = new Bundle();
                b.putInt("yScroll", yScroll);
                notifyToParent(b);
            }

        }

        lastX = event.getX();
    }

    /**
     * Flashes a box the width of one day column at the pressed time for one second, with a
     * scale-down animation, before the new-schedule form takes over.
     */
    private void ephemeralHighLight(SCCalendar cal, SCCalendar first) {

        SharedPreferences pref = getActivity().getSharedPreferences(Constants.INDEPENDENT_PREF, Context.MODE_PRIVATE);
        // The preference value is divided by 60 below, so it is read as minutes.
        Integer defHour = Integer.valueOf(pref.getString("scDefaultInterval", "60"));

        CalendarGeometry geom = new CalendarGeometry(getResources(),
                wdb.getMeasuredWidth(), wdb.getMeasuredHeight(),
                zoom, rowCount);

        float w = first.dateDiff(cal) * (geom.wUnit);
        float h = wdb.calcYpos(cal.clone(), cal.clone(), geom.textHeight, geom.hUnit);

        final FrameLayout hlr = (FrameLayout)getView().findViewById(R.id.fwp_highlighter);
        ViewGroup.MarginLayoutParams mp =
                (ViewGroup.MarginLayoutParams)hlr.getLayoutParams();

        mp.width = (int)Math.floor(geom.wUnit);
        // The box is the default length in hours times the hour height but at least half an hour:
        // with hUnit 80, 60 minutes give 80 px and 15 minutes give 40 px.
        mp.height = (int)Math.max(Math.floor(geom.hUnit * (defHour/60f)), Math.floor(geom.hUnit / 2f));
        mp.leftMargin = (int)Math.floor(w);
        mp.topMargin = (int)Math.floor(h);

        hlr.setVisibility(View.VISIBLE);

        ObjectAnimator oa4 =
                ObjectAnimator.ofPropertyValuesHolder(hlr,
                        PropertyValuesHolder.ofFloat("scaleX", 1.2f, 1.0f),
                        PropertyValuesHolder.ofFloat("scaleY", 1.2f, 1.0f)
                );
        oa4.setDuration(Constants.ANIMATION_DURATION);
        oa4.start();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hlr.setVisibility(View.GONE);
            }
        }, 1000L);

    }

    /**
     * Ignored while isCheckBeforeAfterForReply is set; otherwise a tap on an all-day or body
     * schedule opens its form, and the body in simple mode reports the tapped time instead.
     */
    @Override
    public void onClick(View view, float x, float y) {

        if (isCheckBeforeAfterForReply) {
            return;
        }

        if (view.getId() == R.id.fwp_allday) {
            if (simpleMode) {
                return;
            }

            String ukey = wab.getTargetSchedule(x, y);
            if (!"".equals(ukey)) {
                SC_ScheduleData sc = getSCData(ukey);


                // The schedule is highlighted only when openScheduleForm returns true, and
                // highlightning "" clears it one second later.
                if (sc!=null && control.openScheduleForm(sc)) {

                    wab.highLight(ukey);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            wab.highLight("");
                        }
                    }, 1000L);
                }

            }

        } else if (view.getId() == R.id.fwp_body) {
            if (simpleMode) {
                onclickSimple(x, y);
                return;
            }

            String ukey = wdb.getTargetSchedule(x, y);
            if (!"".equals(ukey)) {
                SC_ScheduleData sc = getSCData(ukey);


                if (sc!=null && control.openScheduleForm(sc)) {

                    wdb.highLight(ukey);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            wdb.highLight("");
                        }
                    }, 1000L);
                }

            }

        }

    }

    /**
     * Simple mode shows a single day from currentDate, so no week start is applied; the tapped
     * time is highlighted and given to a DateDialogFragment parent.
     */
    private void onclickSimple(float x, float y) {
        SCCalendar cal = wdb.getPointedDatetime(x, y, currentDate.clone());

        if (cal == null) {
            return;
        }

        wdb.highLight(x, y, currentDate.clone());
        Fragment f = getParentFragment();
        if (f instanceof DateDialogFragment) {
            ((DateDialogFragment) f).onClickFromChild(cal);
        }

    }

    /**
     * Switches zoom between 2 and 4 by its rounded value, so 2.4 goes to 4 and 3.6 goes to 2, then
     * scales the scroll offset by the same ratio and tells sibling pages the new zoom.
     */
    @Override
    public boolean onDoubleClick(View view, float x, float y) {

        // ズーム変更
        float pZoom = zoom;
        float cZoom;
        if (Math.round(zoom) == 2) {
            cZoom = 4;
        } else {
            cZoom = 2;
        }

        // yScroll補正
        onZoomChanged(cZoom);
        if (pZoom > 0) {
            // For example, yScroll 300 going from zoom 2 to zoom 4 becomes 600, then it is capped
            // at the scaled body height minus the viewport height.
            yScroll = (int) Math.floor(yScroll * cZoom / pZoom);
            int mChartHeight = (int) (wdb.getMeasuredHeight() * cZoom / pZoom);
            yScroll = Math.min(mChartHeight - sva.getMeasuredHeight(), yScroll);
            final int finalNewScroll = yScroll;
            // The scroll is posted to run after the current message, giving the relayout from
            // onZoomChanged a chance to apply the new height first.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sva.scrollTo(finalNewScroll);
                    Bundle b = new Bundle();
                    b.putInt("yScroll", yScroll);
                    notifyToParent(b);
                }
            }, 1L);
        }


        // 兄弟へ通達
        Bundle b = new Bundle();
        b.putFloat("zoom", cZoom);
        notifyToParent(b);

        return true;
    }

    /**
     * Gives the body the new zoom, redraws, and sets the scroll content's height to the body's
     * height so the scroll range follows the zoom.
     */
    public void onZoomChanged(float z) {
        zoom = z;
        wdb.setZoom(zoom);
        redraw(false);
        ViewGroup.LayoutParams lp = sva.getChildAt(0).getLayoutParams();
        lp.height = wdb.getHeight();
        sva.getChildAt(0).setLayoutParams(lp);

    }

    public void onNotifiedFromParent(Bundle b) {
        // Notifications that arrive before onCreateView has found the views are dropped.
        if (wheader == null) {
            // get前
            return;
        }
        // Each key is handled on its own, so one Bundle can change several settings, with a redraw
        // after each.
        if (b.containsKey("yScroll")) {
            yScroll = b.getInt("yScroll");
            sva.scrollTo(yScroll);
        }
        if (b.containsKey("rowCount")) {
            rowCount = b.getInt("rowCount");
            wheader.setRowCount(rowCount);
            wab.setRowCount(rowCount);
            wdb.setRowCount(rowCount);
            redraw(false);
        }
        if (b.containsKey("zoom")) {
            zoom = b.getFloat("zoom");
            onZoomChanged(zoom);
        }

        if (b.containsKey("alldayIsOpen")) {
            alldayIsOpen = b.getBoolean("alldayIsOpen");
            redraw(false);

        }
    }

    @Override
    public void onNewSchedule(String newSchedule) {
        // 努めて相手にしない
    }

    /**
     * Returns the first schedule whose ukey matches, or null when none does; ukey must not be null
     * because equals is called on it.
     */
    private SC_ScheduleData getSCData(String ukey) {
        // todo Map対応
        for (SC_ScheduleData s: scheduleData) {
            if (ukey.equals(s.ukey) ) {
                return s;
            }
        }
        return null;
    }

    /**
     * Lets the parent hide this page's drop target when a drag ends outside the listener's events.
     */
    public void onDragStop() {
        WeeklyDropTarget wdt2 = new WeeklyDropTarget();
        wdt2.hide(getView());
    }
}
