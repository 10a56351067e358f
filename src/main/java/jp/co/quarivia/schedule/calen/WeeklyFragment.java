/*
 * Hosts a horizontally paged calendar in which each page is a child WeeklyFragmentPage covering
 * rowCount consecutive days, beside a shared time ruler (TimeTic) and a vertical scroll area.
 * Display settings (all-day band open state, days per page, zoom) are read from shared preferences
 * in onCreate, handed to a WeeklyFragmentStatePagerAdapter, and written back whenever they change.
 * Scroll, zoom and all-day changes made here are pushed as Bundles to the page on stage and its
 * two neighbours. Pages report their own changes back through onChangeFromChild and onChangeGeom,
 * which act only when the sender is the page on stage. Changing the day count through the seek bar
 * discards the adapter and builds a new one centred on the current date.
 */
package jp.co.quarivia.schedule.calen;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.Calendar;
import java.util.TimeZone;

import jp.co.quarivia.schedule.Constants;
import jp.co.quarivia.schedule.R;
import jp.co.quarivia.schedule.database.SC_ScheduleData;
import jp.co.quarivia.schedule.ui.NIScrollView;
import jp.co.quarivia.schedule.ui.NIStoppableViewPager;

/**
 * Implements CalendarRemote so the host can change the date and sid or request a reload, and
 * serves as the pager's drag listener, forwarding drag events to pages.
 */
public class WeeklyFragment extends Fragment implements CalendarRemote, View.OnDragListener{
    private static final String TAG = WeeklyFragment.class.getSimpleName();

    private ViewPager calPager;
    private TimeTic tic;
    private WeeklyFragmentStatePagerAdapter wfspAdapter;
    private CalendarControl control;
    private NIScrollView sva;
    private SCCalendar currentDate;
    private String currentSid;
    /**
     * Last vertical scroll offset, shared with the pages so that swiping keeps the same part of
     * the day in view.
     */
    private int yScroll = 0;
    private boolean alldayIsOpen = false;
    /**
     * Days per page, set by the seek bar as progress + 1.
     */
    protected int rowCount = 7;
    /**
     * Vertical zoom factor, kept between 0.5 and zoomMax by onScaleChanged.
     */
    private float zoom = 2;
    /**
     * Index passed to WeeklyFragmentPage.getFirstDate, parsed from the string preference
     * "weekStart" (default "0").
     */
    private int weekStart;

    private int zoomMax = 5;
    private boolean simpleMode = false;
    private boolean isCheckBeforeAfterForReply = false;
    protected TimeZone timezone = null;

    private SeekBar skb;
    private boolean isLongTapOK = true;

    /**
     * Day count of the adapter currently installed; seekbarRunnable checks it before replacing the
     * adapter.
     */
    private int backupRowCount = 7;

    /**
     * Debounces seek bar moves: each change cancels the pending rebuild and schedules it again 100
     * ms later, so a drag across several steps rebuilds only once.
     */
    private Handler seekbarHandler = new Handler();
    private Runnable seekbarRunnable = new Runnable(){
        public void run() {
            int title_duration_res;
            // Picks the toast label for the new day count; 7 and any value not listed (for example
            // 9) use the seven-day label.
            switch (rowCount){
                case 1:
                    title_duration_res = R.string.word_day1;
                    break;
                case 2:
                    title_duration_res = R.string.word_day2;
                    break;
                case 3:
                    title_duration_res = R.string.word_day3;
                    break;
                case 4:
                    title_duration_res = R.string.word_day4;
                    break;
                case 5:
                    title_duration_res = R.string.word_day5;
                    break;
                case 6:
                    title_duration_res = R.string.word_day6;
                    break;
                case 8:
                    title_duration_res = R.string.word_day8;
                    break;
                case 7:
                default:
                    title_duration_res = R.string.word_day7;
                    break;
            }
            // Cancels the previous toast so quick successive changes do not queue up labels.
            if (seekbarToast != null){
                seekbarToast.cancel();
            }
            // When leaving a 7-day layout, currentDate is replaced with getFirstDate for a 7-day
            // span, so the new pages are anchored on that date.
            if (backupRowCount == 7){
                currentDate = WeeklyFragmentPage.getFirstDate(weekStart, currentDate, backupRowCount);
            }
            seekbarToast = Toast.makeText(getContext(),
                    title_duration_res , Toast.LENGTH_SHORT);
            seekbarToast.setGravity(Gravity.BOTTOM, 0, 200);
            seekbarToast.show();

            // With OFF_SCREEN_PAGE_LIMIT 1 there are three live pages; they are destroyed before
            // the adapter is swapped so that no page built with the old day count lingers.
            int nowCurrentItem = calPager.getCurrentItem();
            destroyFragment(nowCurrentItem);
            destroyFragment(nowCurrentItem - 1);
            destroyFragment(nowCurrentItem + 1);
            // The new adapter maps page MAX_PAGE_NUM / 2 = 1000 to currentDate, and each step away
            // from it moves rowCount days.
            wfspAdapter = new WeeklyFragmentStatePagerAdapter(getChildFragmentManager());
            wfspAdapter.initialize(currentDate, currentSid, yScroll, alldayIsOpen, rowCount, zoom, simpleMode, isCheckBeforeAfterForReply, timezone);
            calPager.setOffscreenPageLimit(WeeklyFragmentStatePagerAdapter.OFF_SCREEN_PAGE_LIMIT);
            calPager.setAdapter(wfspAdapter);
            calPager.setCurrentItem(WeeklyFragmentStatePagerAdapter.MAX_PAGE_NUM / 2);
            // Recorded last, so the next rebuild knows which day count it is leaving.
            backupRowCount = rowCount;
        }
    };

    public WeeklyFragment() {
    }

    /**
     * Stores only the date and sid; the "simpleMode" and "isCheckBeforeAndAfter" arguments read in
     * onCreate default to false unless a caller adds them.
     */
    public static WeeklyFragment newInstance(SCCalendar currentDate, String currentSid){
        WeeklyFragment fragment = new WeeklyFragment();
        Bundle arg = new Bundle();
        arg.putSerializable("currentDate", currentDate);
        arg.putString("currentSid", currentSid);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null){
            currentDate = (SCCalendar)getArguments().getSerializable("currentDate");
            currentSid = getArguments().getString("currentSid");
            simpleMode = getArguments().getBoolean("simpleMode", false);
            isCheckBeforeAfterForReply = getArguments().getBoolean("isCheckBeforeAndAfter", false);
        }
        // The all-day and zoom keys are shared by this class and DailyFragment instances;
        // saveSettings writes rowCount only from the weekly view.
        SharedPreferences sharedPref = getActivity().getSharedPreferences(Constants.INDEPENDENT_PREF, Context.MODE_PRIVATE);

        alldayIsOpen = sharedPref.getBoolean("Weekly_alldayIsOpen", false);
        // backupRowCount starts equal to the loaded count, so the first seek bar change compares
        // against it.
        backupRowCount = rowCount = sharedPref.getInt("Weekly_rowCount", 7);
        zoom = sharedPref.getFloat("Weekly_zoom", 2);

        weekStart = Integer.valueOf(sharedPref.getString("weekStart", "0"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;
        // DailyFragment subclass instances get their own layout; the rest of the setup is shared.
        if (this instanceof DailyFragment)
            v = inflater.inflate(R.layout.fragment_daily, container, false);
        else
            v = inflater.inflate(R.layout.fragment_weekly, container, false);

        // The pager starts at the middle page 1000, which leaves about 1000 pages to swipe in
        // either direction.
        wfspAdapter = new WeeklyFragmentStatePagerAdapter(getChildFragmentManager());
        wfspAdapter.initialize(currentDate, currentSid, yScroll, alldayIsOpen, rowCount, zoom, simpleMode, isCheckBeforeAfterForReply, timezone);
        calPager = (ViewPager)v.findViewById(R.id.fw_pager);
        calPager.setOffscreenPageLimit(WeeklyFragmentStatePagerAdapter.OFF_SCREEN_PAGE_LIMIT);
        calPager.setAdapter(wfspAdapter);
        calPager.setCurrentItem(WeeklyFragmentStatePagerAdapter.MAX_PAGE_NUM / 2);

        // 1: daily view, 2: weekly view
        final int scheduleType;
        if (this instanceof DailyFragment){
            scheduleType = 1;
        }else{
            scheduleType = 2;
        }

        calPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {}

            @Override
            public void onPageSelected(int position) {
                // Reports the date of the newly selected page to the host, so the activity's scope
                // follows swipes.
                currentDate = wfspAdapter.convertPositionToCalendar(position);
                control.changeViewScope(currentDate, scheduleType);

                final ImageButton exp_button = (ImageButton)getView().findViewById(R.id.fw_exp_button);
                // When the band is open, a measured header height resizes the left header. When it
                // is closed, only the expand button is updated: it shows for more than 2 all-day
                // items, or more than 1 in simple mode, so 2 items hide it normally but show it in
                // simple mode.
                WeeklyFragmentPage pagelet = getFragmentPage(position);
                int alldayCount = pagelet.getAlldayCount();
                if (alldayIsOpen){
                    if (pagelet != null && pagelet.getTopHeadSize() != 0){
                        onChangeGeom(pagelet.getTopHeadSize(), alldayCount, position);
                    }
                }else{
                    if ((!simpleMode && alldayCount > 2) || (simpleMode && alldayCount > 1)){
                        exp_button.setVisibility(View.VISIBLE);
                    }else{
                        exp_button.setVisibility(View.GONE);
                    }
                }

                // Pushes the current scroll offset to the new page and its neighbours, since they
                // may have been built with an older offset.
                Bundle arg = new Bundle();
                arg.putInt("yScroll", yScroll);
                notifyToChild(position, arg);
                notifyToChild(position - 1, arg);
                notifyToChild(position + 1, arg);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // Both casts require the layout's pager to be an NIStoppableViewPager; the reply check
        // runs second, so it re-enables swiping even in simple mode.
        if (this.simpleMode){
            ((NIStoppableViewPager)calPager).setSwipable(false);
        }

        if (this.isCheckBeforeAfterForReply){
            ((NIStoppableViewPager)calPager).setSwipable(true);
        }

        calPager.setOnDragListener(this);
        initSeekbar(v);

        final ImageButton exp_button = (ImageButton)v.findViewById(R.id.fw_exp_button);
        exp_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expandAllday();
            }
        });
        // The button icon mirrors the all-day state loaded from preferences.
        if (alldayIsOpen){
            exp_button.setImageResource(R.drawable.ic_expup);
        }else{
            exp_button.setImageResource(R.drawable.ic_expdown);
        }
        initTic(v);

        return v;
    }

    /**
     * Wires the scroll area and the time ruler: scroll and pinch events update the fields and are
     * pushed to the three live pages.
     */
    private void initTic(View v){
        sva = (NIScrollView)v.findViewById(R.id.fw_scrollarea);
        sva.setScrollViewListener(new NIScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(int x, int y, int oldx, int oldy) {
                // Only the field and the live pages are updated here; the adapter's stored offset
                // changes through onChangeFromChild.
                yScroll = y;
                Bundle arg = new Bundle();
                arg.putInt("yScroll", yScroll);
                int currentPos = calPager.getCurrentItem();
                notifyToChild(currentPos, arg);
                notifyToChild(currentPos - 1, arg);
                notifyToChild(currentPos + 1, arg);
            }

            @Override
            public void onScaleChanged(float scale){
                // Example: zoom 2 with scale 3 gives 6, which is clamped to 5; zoom 2 with scale
                // 0.2 gives 0.4, which is raised to 0.5.
                zoom = (float)Math.min(zoomMax, Math.max(0.5, zoom * scale));
                redraw();
                Bundle arg = new Bundle();
                arg.putFloat("zoom", zoom);
                int currentPos = calPager.getCurrentItem();
                notifyToChild(currentPos    , arg);
                notifyToChild(currentPos - 1, arg);
                notifyToChild(currentPos + 1, arg);
            }

            @Override
            public void onScaleBegin(){
                // isLongTapOK is cleared for the duration of a pinch and set again when it ends.
                isLongTapOK = false;
            }
            @Override
            public void onScaleEnd(){
                isLongTapOK = true;
            }
        });

        tic = (TimeTic)v.findViewById(R.id.fw_tic);
        // The ruler's size is known only after layout, so redraw runs on the first global layout,
        // and the listener then removes itself so that it fires only once.
        tic.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                redraw();
                tic.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        tic.setZoom(zoom);

    }

    private void initSeekbar(View v){
        this.skb = (SeekBar)v.findViewById(R.id.schedule_seek_bar);
        if (this.skb == null) return;

        // Progress is rowCount - 1, so progress 0 means one day and progress 6 means seven.
        this.skb.setProgress(rowCount - 1);
        this.skb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                rowCount = progress + 1;
                // The new count is saved at once, but the pager rebuild waits 100 ms and restarts
                // on every further change.
                saveSettings();
                seekbarHandler.removeCallbacks(seekbarRunnable);
                seekbarHandler.postDelayed(seekbarRunnable, 100);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Toast showing the new day count; kept so the next change can cancel it.
     */
    private Toast seekbarToast;

    /**
     * Repaints the time ruler and persists settings; called after zoom changes and on the first
     * layout.
     */
    private void redraw(){
        tic.drawing();
        saveSettings();
    }

    /**
     * Height of one text row: the font's top-to-bottom extent at cal_text_size plus cal_margin
     * above and below, so a 30 px extent with a 4 px margin gives 38.
     */
    public static float getUnitHeight(Resources res){
        Paint p_digit = new Paint();
        p_digit.setTextSize((float)res.getDimensionPixelSize(R.dimen.cal_text_size));
        return p_digit.getFontMetrics().bottom - p_digit.getFontMetrics().top
                + res.getDimensionPixelSize(R.dimen.cal_margin) * 2;
    }


    /**
     * Toggles the all-day band; the adapter keeps the state for pages it creates later, while the
     * three live pages are told directly.
     */
    private void expandAllday(){
        alldayIsOpen = !alldayIsOpen;
        ImageButton exp_button = (ImageButton)getView().findViewById(R.id.fw_exp_button);
        if (alldayIsOpen){
            exp_button.setImageResource(R.drawable.ic_expup);
        }else{
            exp_button.setImageResource(R.drawable.ic_expdown);
        }
        wfspAdapter.setAlldayExpanded(alldayIsOpen);
        Bundle arg = new Bundle();
        arg.putBoolean("alldayIsOpen", alldayIsOpen);
        int currentPos = calPager.getCurrentItem();
        notifyToChild(currentPos, arg);
        notifyToChild(currentPos - 1, arg);
        notifyToChild(currentPos + 1, arg);

        saveSettings();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement CalendarControl, control stays null.
        if (context instanceof CalendarControl){
            control = (CalendarControl)context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        control = null;
    }

/** from Child **/
    public void onChangeFromChild(Bundle arg, int index){
        /* only the page on stage may propagate changes */
        if (calPager.getCurrentItem() != index) return;
        // If the ruler has not been measured yet, a scroll made now would be lost, so it is
        // retried once after 100 ms through scroller.
        if (arg.containsKey("yScroll")){
            yScroll = arg.getInt("yScroll");
            wfspAdapter.setYScroll(yScroll);
            if (tic.getMeasuredHeight() > 0) sva.scrollTo(yScroll);
            else (new Handler()).postDelayed(scroller, 100);
        }
        // A zoom change from a page also updates the adapter (for future pages) and the ruler.
        if (arg.containsKey("zoom")){
            zoom = arg.getFloat("zoom");
            wfspAdapter.setZoom(zoom);
            tic.setZoom(zoom);
            redraw();
        }
        // The sender is the page on stage, so only its two neighbours receive the change.
        notifyToChild(index - 1, arg);
        notifyToChild(index + 1, arg);
    }

    /**
     * Matches the left header height and the scroll area's top margin to the header height
     * measured by the page on stage. The layout change is posted so that it runs after the current
     * callback, and the height is floored, so 87.6 becomes 87.
     */
    public void onChangeGeom(final float topheight, final int alldayCount, final int index){
        if (index  != calPager.getCurrentItem()) return;
        final ImageButton exp_button = (ImageButton)getView().findViewById(R.id.fw_exp_button);
        (new Handler()).post(() -> {
            if ((!simpleMode && alldayCount > 2) || (simpleMode && alldayCount > 1)){
                exp_button.setVisibility(View.VISIBLE);
            }
            else{
                exp_button.setVisibility(View.GONE);
            }

            RelativeLayout the_head = (RelativeLayout)getView().findViewById(R.id.fw_lefthead);
            ViewGroup.LayoutParams hd_param = the_head.getLayoutParams();
            hd_param.height = (int)Math.floor(topheight);
            the_head.setLayoutParams(hd_param);

            ViewGroup.MarginLayoutParams sva_param = (ViewGroup.MarginLayoutParams)sva.getLayoutParams();
            sva_param.topMargin = (int)Math.floor(topheight);
            sva.setLayoutParams(sva_param);
        });
    }

    /** change contents by Activity **/
    public void moveTo(int page){
        // Smooth-scrolls to the given pager position.
        calPager.setCurrentItem(page, true);
    }

    /** fragment children update functions **/
    private void notifyToChild(int idx, Bundle arg){
        // Indices with no page, such as -1, are skipped because getFragmentPage returns null for
        // them.
        WeeklyFragmentPage pagelet = getFragmentPage(idx);
        if (pagelet != null) pagelet.onNotifiedFromParent(arg);
    }

    /**
     * instantiateItem returns the page the adapter already holds for the index or creates one; any
     * exception, such as a page that is not a WeeklyFragmentPage, is printed and yields null.
     */
    private WeeklyFragmentPage getFragmentPage(int index){
        WeeklyFragmentPage pagelet = null;
        try{
            pagelet = (WeeklyFragmentPage) wfspAdapter.instantiateItem(calPager, index);
        }catch (Exception e){
            e.printStackTrace();
        }
        return pagelet;
    }

    @Override
    public void changeCondition(SCCalendar calendar, String sid) {
        this.currentDate = calendar;
        this.currentSid = sid;
        // Live pages are refreshed only when the new date falls on the page on stage; otherwise
        // the pager does not move, and new pages pick up the sid from the adapter.
        int index = wfspAdapter.convertCalendarToPosition(currentDate);
        wfspAdapter.setCurrentSid(currentSid);
        if (calPager.getCurrentItem() == index){
            notifyChangeConditionToChild(index);
            notifyChangeConditionToChild(index - 1);
            notifyChangeConditionToChild(index + 1);
        }
    }

    @Override
    public void notifyReload(Boolean isTicReset) {
        int index = wfspAdapter.convertCalendarToPosition(currentDate);
        // If currentDate is on stage, the three live pages reload; otherwise the pager jumps to
        // the page that holds it.
        if (calPager.getCurrentItem() == index){
            notifyReloadToChild(index);
            notifyReloadToChild(index - 1);
            notifyReloadToChild(index + 1);
        }else{
            calPager.setCurrentItem(index);
        }
    }

    @Override
    public void onNewSchedule(String datatype){
        // datatype must contain "::"; ukey keeps the whole string, while datatype keeps only the
        // part before it, so "x::y" gives "x".
        SC_ScheduleData sd = new SC_ScheduleData();
        sd.ukey = datatype;
        sd.sid = currentSid;
        sd.openurl = "1";
        sd.datatype = datatype.substring(0, datatype.indexOf("::"));

        // For spans other than 7, the start is getFirstDate for that span; for 7 it is the current
        // date. In both cases the hour is then set to 9 after trunk().
        if (rowCount != 7){
            sd.calSdate = WeeklyFragmentPage.getFirstDate(weekStart, currentDate.clone(), rowCount);
        }else{
            sd.calSdate = currentDate.clone();
        }

        sd.calSdate.trunk();
        sd.calSdate.set(Calendar.HOUR_OF_DAY, 9);
        control.openScheduleForm(sd);
    }

    /**
     * Same lookup as getFragmentPage, but passes the current date and sid to one page.
     */
    private void notifyChangeConditionToChild(int index){
        try{
            WeeklyFragmentPage pagelet = (WeeklyFragmentPage) wfspAdapter.instantiateItem(calPager, index);
            if (pagelet != null) {
                pagelet.changeCondition(currentDate, currentSid);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void notifyReloadToChild(int index){
        try{
            WeeklyFragmentPage pagelet = (WeeklyFragmentPage) wfspAdapter.instantiateItem(calPager, index);
            if (pagelet != null) {
                pagelet.notifyReload(false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * instantiateItem may first create the page if the adapter holds none for the index; it is
     * then destroyed at once.
     */
    private void destroyFragment(int index){
        try{
            WeeklyFragmentPage pagelet = (WeeklyFragmentPage) wfspAdapter.instantiateItem(calPager, index);
            if (pagelet != null) {
                wfspAdapter.destroyItem(calPager, index, pagelet);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Deferred scroll used when the ruler was not yet measured.
     */
    private Runnable scroller = new Runnable(){
        public void run(){
            sva.scrollTo(yScroll);
        }
    };

    /**
     * Skipped when detached, since there is no Activity to get preferences from; apply() writes in
     * the background.
     */
    private void saveSettings(){
        if (getActivity() == null) return;
        SharedPreferences sharedPref = getActivity().getSharedPreferences(Constants.INDEPENDENT_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("Weekly_alldayIsOpen", alldayIsOpen);
        editor.putFloat("Weekly_zoom", zoom);
        // DailyFragment instances do not write rowCount, so the weekly day count is kept.
        if (!(this instanceof DailyFragment)) editor.putInt("Weekly_rowCount", rowCount);
        editor.apply();
    }

    /**
     * Lets a page check whether it is the one on stage.
     */
    public boolean amIOnStage(int index){
        return calPager.getCurrentItem() == index;
    }

    /** Drag related functions **/
    @Override
    public boolean onDrag(View v, DragEvent event) {
        // On exit, drop or end, both neighbours stop drag feedback and control.wardFav(true) is
        // called. Every event is then forwarded to the page on stage and its answer returned; an
        // exception returns false.
        try{
            int action = event.getAction();
            if (action == DragEvent.ACTION_DRAG_EXITED || action == DragEvent.ACTION_DROP || action == DragEvent.ACTION_DRAG_ENDED){
                WeeklyFragmentPage pagelet1 = (WeeklyFragmentPage)wfspAdapter.instantiateItem(calPager, calPager.getCurrentItem() - 1);
                if (pagelet1 != null){
                    pagelet1.onDragStop();
                }
                WeeklyFragmentPage pagelet3 = (WeeklyFragmentPage)wfspAdapter.instantiateItem(calPager, calPager.getCurrentItem() + 1);
                if (pagelet3 != null){
                    pagelet3.onDragStop();
                }
                control.wardFav(true);
            }
            WeeklyFragmentPage pagelet2 = (WeeklyFragmentPage)wfspAdapter.instantiateItem(calPager, calPager.getCurrentItem());
            if (pagelet2 != null){
                return pagelet2.onDrag(v, event);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }
}
