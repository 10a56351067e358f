/*
 * Shows schedule entries for a date range in a ListView, fetching them through the attached
 * CalendarControl and growing the range by 21 days at either end when the user scrolls or flicks
 * past an edge. onCreate reads the arguments and seeds the range fields, and the first onResume
 * starts a full load. dataAccess records the requested window and the total loaded span, then asks
 * the control for data. Its callback hands the rows to buildList, which rebuilds, prepends to or
 * appends to the adapter and then rewires the click and scroll listeners. mAddAccessOk lets only
 * one extra load run at a time, and one-day mode limits the list to a single day under a header
 * that can close the list area.
 */
package jp.co.quarivia.schedule;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.quarivia.nilibrary.ui.NIUIEvent;
import jp.co.quarivia.schedule.calen.CalendarControl;
import jp.co.quarivia.schedule.calen.CalendarControlCallback;
import jp.co.quarivia.schedule.calen.CalendarRemote;
import jp.co.quarivia.schedule.calen.MonthlyFragment;
import jp.co.quarivia.schedule.calen.SCCalendar;
import jp.co.quarivia.schedule.database.SC_ScheduleData;

public class ListedFragment extends Fragment implements CalendarRemote {
    /**
     * Set by onScroll to the edge the list is at, and read when scrolling goes idle to start an
     * extra load; ADD_LOAD_NONE means no edge is reached.
     */
    private String addLoadDirection = "";
    private static final String ADD_LOAD_NONE = "";
    private static final String ADD_LOAD_FUTURE = "future";
    private static final String ADD_LOAD_PAST = "past";
    private CalendarControl control;
    private SCCalendar currentDate;
    /**
     * Latest holds the window of the most recent request and is passed to makeItems to build rows;
     * State holds the whole span loaded so far, with an exclusive end, and is the bound for
     * moveDate and the empty-list message.
     */
    private SCCalendar mSearchLatestStart, mSearchLatestEnd, mSearchStateStart, mSearchStateEnd;
    private int defaultIntervalMonth; // 現在日の前後に読み込む月数
    private String currentSid;
    private ListedAdapter mAdapter;
    private ListView mListV;
    private ListBuildHelper mHelper;
    /**
     * Cleared by getAddData before an extra load and set again in the getSchedule callback, so
     * flicks or idle scrolls while a load is pending are ignored.
     */
    private boolean mAddAccessOk = true;
    private boolean mNeedDataAccess = false;
    private TextView oneDayHeader;
    private boolean isOneDay = false;
    private boolean isShowZeroMessage = false;
    private boolean isAbleAddLoad = false;
    private boolean isDispFirstDateOnly = false;
    /**
     * Y of the last ACTION_DOWN and ACTION_UP in the flick listener; their difference is compared
     * with FLICK_LIMIT in pixels.
     */
    private float touchY, nowTouchY;
    private final static float FLICK_LIMIT = 150;  // この値以上の差があるならスクロールに

    public ListedFragment() {
        // Required empty public constructor
    }

    /**
     * Calls trunk on the passed calendar itself, so the caller's object is changed too.
     * isAbleAddLoad enables loading at the list edges, isShowZeroMessage swaps an empty list for a
     * date-range message, and isDispFirstDateOnly is only passed on to makeItems.
     */
    public static ListedFragment newInstance(SCCalendar cal, int defaultIntervalMonth, String sid, boolean isOneDay, boolean isShowZeroMessage, boolean isAbleAddLoad, boolean isDispFirstDateOnly) {
        ListedFragment fragment = new ListedFragment();
        Bundle args = new Bundle();
        cal.trunk();
        args.putSerializable("currentDate", cal);
        args.putInt("defaultIntervalMonth", defaultIntervalMonth);
        args.putString("currentSid", sid);
        args.putBoolean("isOneDay", isOneDay);
        args.putBoolean("isShowZeroMessage", isShowZeroMessage);
        args.putBoolean("isAbleAddLoad", isAbleAddLoad);
        args.putBoolean("isDispFirstDateOnly", isDispFirstDateOnly);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // control stays null when the host is not a CalendarControl; dataAccess then requests
        // nothing and onScroll returns early.
        if (context instanceof CalendarControl) {
            control = (CalendarControl) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        control = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            currentDate = (SCCalendar)getArguments().getSerializable("currentDate");
            // Separate clones keep the four range fields from sharing an object with currentDate.
            mSearchStateStart = currentDate.clone(); mSearchStateEnd = currentDate.clone();
            mSearchLatestStart = currentDate.clone(); mSearchLatestEnd = currentDate.clone();
            // The default of 1 applies only when the key is absent; newInstance always sets it.
            defaultIntervalMonth = getArguments().getInt("defaultIntervalMonth", 1);
            currentSid = getArguments().getString("currentSid");
            isOneDay = getArguments().getBoolean("isOneDay");
            isShowZeroMessage = getArguments().getBoolean("isShowZeroMessage");
            isAbleAddLoad = getArguments().getBoolean("isAbleAddLoad");
            isDispFirstDateOnly = getArguments().getBoolean("isDispFirstDateOnly");
        }
        // Starts with an empty adapter; buildList replaces it after the first load.
        ArrayList<SC_ScheduleData> mData = new ArrayList<>();
        mAdapter = new ListedAdapter(getContext(), R.layout.listed_item, mData, getResources());
        mHelper = new ListBuildHelper();
        mNeedDataAccess = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.listed, container, false);
        mListV = (ListView) v.findViewById(R.id.listed_list);
        oneDayHeader = (TextView) v.findViewById(R.id.day_close_text_view);
        // The header row appears only in one-day mode; a tap hides the list area only when the
        // parent fragment is a MonthlyFragment, and any other parent ignores it.
        if (isOneDay) {
            View headerArea = v.findViewById(R.id.day_close_area);
            headerArea.setVisibility(View.VISIBLE);
            View headerView = v.findViewById(R.id.day_close_view);
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment parentFrame = getParentFragment();
                    if (parentFrame instanceof MonthlyFragment) {
                        MonthlyFragment mf = (MonthlyFragment) parentFrame;
                        mf.hideListArea();
                    }
                }
            });
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mNeedDataAccess){
            // リロードが必要なければ実行されない（アダプタの作りなおしを禁止）
            dataAccess(ADD_LOAD_NONE);
        }
        mNeedDataAccess = false;
    }

    /**
     * Works out one request window and updates the range fields. For example, with
     * defaultIntervalMonth 1 and currentDate on the 15th of month M, a full load asks for the 1st
     * of M-1 up to the 1st of M+2, exclusive. A past load asks for the 21 days before the State
     * start and moves that start back. A future load asks for the 21 days from the State end and
     * moves that end forward.
     */
    private void dataAccess(final String finalAddDirection) {
        SCCalendar dataAccessStart;
        SCCalendar dataAccessEnd;
        // One-day mode always loads just this day up to the next day, whatever the direction, and
        // resets the State span to it.
        if (isOneDay) {
            dataAccessStart = currentDate.clone(); dataAccessStart.trunk();
            dataAccessEnd = currentDate.clone(); dataAccessEnd.trunk();
            dataAccessEnd.add(SCCalendar.DATE, 1);
            mSearchStateStart = dataAccessStart;
            mSearchStateEnd = dataAccessEnd;
        } else if (finalAddDirection.equals(ADD_LOAD_PAST)) {
            dataAccessStart = mSearchStateStart.clone();
            dataAccessStart.add(SCCalendar.DATE, -21);
            dataAccessEnd = mSearchStateStart.clone();
            mSearchStateStart = dataAccessStart;
        } else if (finalAddDirection.equals(ADD_LOAD_FUTURE)) {
            dataAccessStart = mSearchStateEnd.clone();
            dataAccessEnd = dataAccessStart.clone();
            dataAccessEnd.add(SCCalendar.DATE, 21);
            mSearchStateEnd = dataAccessEnd;
        } else {
            dataAccessStart = currentDate.clone(); dataAccessStart.trunk();
            dataAccessStart.add(SCCalendar.MONTH, -defaultIntervalMonth);
            dataAccessStart.set(SCCalendar.DATE,1);
            dataAccessEnd = currentDate.clone(); dataAccessEnd.trunk();
            dataAccessEnd.add(SCCalendar.MONTH, defaultIntervalMonth+1);
            dataAccessEnd.set(SCCalendar.DATE,1);
            mSearchStateStart = dataAccessStart;
            mSearchStateEnd = dataAccessEnd;
        }
        // Set for every branch before the request, so buildList builds rows only for the newly
        // fetched window.
        mSearchLatestStart = dataAccessStart;
        mSearchLatestEnd = dataAccessEnd;
        // With no control nothing is requested. The callback builds the list in the same direction
        // and then reopens extra loading.
        if (control != null) {
            final SCCalendar start = dataAccessStart;
            final SCCalendar end = dataAccessEnd;
            control.getSchedule(start, end, currentSid, new CalendarControlCallback() {
                @Override
                public void getScheduleCallback(List<SC_ScheduleData> data) {
                    buildList(data, finalAddDirection);
                    mAddAccessOk = true;
                }
            });
        }
    }
    private void buildList(List<SC_ScheduleData> data, String addDirection) {
        // Returns when the fragment has no view, for example when data arrives after the view is
        // gone.
        if (getView() == null) return;
        // In one-day mode the header shows the formatted date, plus the title of the first entry
        // that is both a non-legacy and a public holiday.
        if (isOneDay) {
            setOneDayHeaderColor(data);
            String monthlyHeaderText = currentDate.formatDate();
            for (SC_ScheduleData dat: data) {
                if (dat.isNonLegacyHoliday() && dat.isPublicHoliday()) {
                    monthlyHeaderText = currentDate.formatDate() + "  " + dat.title;
                    break;
                }
            }
            oneDayHeader.setText(monthlyHeaderText);
        }
        ArrayList<SC_ScheduleData> fillMap = new ArrayList<>();
        mHelper.setSingleMode(isOneDay);
        // Turns the fetched data into list rows for the latest window only; fillMap goes in empty.
        List<SC_ScheduleData> mal = mHelper.makeItems(fillMap, data, mSearchLatestStart, mSearchLatestEnd, getResources(), isDispFirstDateOnly);
        // アダプタの作り替え
        if (addDirection.equals(ADD_LOAD_PAST)) {
            // New past rows go before the old ones, and selecting the count of new rows keeps the
            // old first row on top. With 12 new rows, the old first row becomes index 12 and
            // setSelection(12) shows it.
            int insertPointIndex = mal.size();  // 追加リストのサイズ→最終的にこの地点にセレクタを移動させる
            List<SC_ScheduleData> oldMal = new ArrayList<>();
            // Copies the current rows out of the adapter because a new adapter is built over the
            // combined list.
            for (int i=0; i < mAdapter.getCount(); i++) {
                oldMal.add(i, mAdapter.getListedItemFromPos(i));
            }
            mal.addAll(oldMal);
            mAdapter = new ListedAdapter(getContext(), R.layout.listed_item, mal, getResources());
            mAdapter.notifyDataSetChanged();
            mListV.setAdapter(mAdapter);
            mListV.setSelection(insertPointIndex);
        } else if (addDirection.equals(ADD_LOAD_FUTURE)) {
            // Future rows are appended to the existing adapter, so the scroll position stays where
            // it is.
            mAdapter.addAll(mal);
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter = new ListedAdapter(getContext(), R.layout.listed_item, mal, getResources());
            mAdapter.notifyDataSetChanged();
            mListV.setAdapter(mAdapter);
            mListV.setVisibility(View.VISIBLE);  // ListViewが見えなくなっていたかもしれないので再び表示
            detachListScrollEvent();  // setSelection処理で変に追加読み込みが動かないようにいったんdetach
            // One-day mode, or a list without extra loading, starts at the top; otherwise the list
            // scrolls to the row for currentDate.
            if (isOneDay || !isAbleAddLoad) {
                mListV.setSelection(0);
            } else {
                moveDate(currentDate);  // 現在日へ
            }
            if (!isOneDay && isAbleAddLoad) {
                final Handler hand = new Handler();
                hand.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        attachListScrollEvent();  // リスナセット（追加読み込みしない情報データ1日のみの表示時は不要）
                    }
                }, 500);  // setSelection処理で変に追加読み込みが動いてしまうのを抑止
            }
        }
        // Set again after every load; the handler reads the mAdapter field, so it always resolves
        // rows against the latest adapter.
        attachOnItemClickListener();
        // Given the total row count after any merge, so a prepend or append never shows the empty
        // message while rows exist.
        dispControl(mAdapter.getCount());
    }

    /**
     * Uses the holiday colour on a Sunday or when any entry is a holiday, the Saturday colour on a
     * Saturday, and the default colour otherwise. The holiday test here uses isHoliday, unlike the
     * header title, so the colour and the title can differ.
     */
    private void setOneDayHeaderColor(List<SC_ScheduleData> data) {
        if (!isOneDay) return;
        if (oneDayHeader == null) return;
        Boolean hasPublicHoliday = false;
        for (int i=0; i< data.size(); i++) {
            if (data.get(i).isHoliday()) {
                hasPublicHoliday = true;
                break;
            }
        }
        int defaultColor = ContextCompat.getColor(getContext(), R.color.colorText);
        int sundayColor = ContextCompat.getColor(getContext(), R.color.holiday);
        int saturdayColor = ContextCompat.getColor(getContext(), R.color.saturday);
        if (currentDate.get(SCCalendar.DAY_OF_WEEK) == SCCalendar.SUNDAY || hasPublicHoliday) {
            oneDayHeader.setTextColor(sundayColor);
        } else if (currentDate.get(SCCalendar.DAY_OF_WEEK) == SCCalendar.SATURDAY) {
            oneDayHeader.setTextColor(saturdayColor);
        } else {
            oneDayHeader.setTextColor(defaultColor);
        }
    }

    /**
     * Looks the views up through the activity, not this fragment's view. When the list is empty
     * and the message is enabled, the list is hidden and the message shows the State span. With
     * edge loading on, a touch listener that consumes events lets a flick load more, since an
     * empty list cannot scroll.
     */
    private void dispControl(int dataCount) {
        if (isShowZeroMessage && dataCount == 0) {
            getActivity().findViewById(R.id.listed_list).setVisibility(View.GONE);
            getActivity().findViewById(R.id.listed_msg_area).setVisibility(View.VISIBLE);
            ((TextView)getActivity().findViewById(R.id.listed_msg_date)).setText(getNoDataDispText(mSearchStateStart, mSearchStateEnd));
            if (isAbleAddLoad) {
                attachGetMoreByScrollListener(getActivity().findViewById(R.id.listedView), true);
            }
        } else {
            // With rows present, the list comes back and the flick listener on the container is
            // removed.
            getActivity().findViewById(R.id.listed_list).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.listed_msg_area).setVisibility(View.GONE);
            detachGetMoreByScrollListener(getActivity().findViewById(R.id.listedView));
        }
    }

    /**
     * Updates the date and sid without reloading; outside one-day mode it also moves the control's
     * view scope and sets the header text.
     */
    @Override
    public void changeCondition(SCCalendar newCal, String sid) {
        currentDate = newCal;
        currentSid = sid;
        if (!isOneDay) {
            control.changeViewScope(newCal, 4);
            oneDayHeader.setText(this.currentDate.formatDate());
        }
    }

    /**
     * Ignores isReload. The scroll listener is detached before a full reload so resetting the
     * selection cannot start an edge load; buildList attaches it again 500 ms later.
     */
    @Override
    public void notifyReload(Boolean isReload) {
        if (currentDate != null) {
            detachListScrollEvent();
            dataAccess(ADD_LOAD_NONE);
        }
    }

    /**
     * dateString must contain "::", and the text before it becomes the datatype; without "::",
     * indexOf gives -1 and substring throws StringIndexOutOfBoundsException.
     */
    @Override
    public void onNewSchedule(String dateString) {
        // 新規の場合
        SC_ScheduleData bus = new SC_ScheduleData();
        bus.ukey = dateString;
        bus.sid = currentSid;
        bus.openurl = "1";  // 強制的に開く場合
        String dataType = dateString.substring(0, dateString.indexOf("::"));
        bus.datatype = dataType;
        control.openScheduleForm(bus);
    }

    private void attachOnItemClickListener() {
        mListV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NIUIEvent.antiRenda(mListV);
                SC_ScheduleData selectedData = mAdapter.getListedItemFromPos(position);
                control.openScheduleForm(selectedData);
            }
        });
    }

    /**
     * Builds a copy of inputCal at midnight and steps forward one day at a time until a day has a
     * row position in the helper's date map, or until the day matches the State end. If a target
     * day has no entries and the next entry is 3 days later, the list moves to that entry's row;
     * if no mapped day is found first, it moves to the top.
     */
    private void moveDate(SCCalendar inputCal) {
        SCCalendar cal = SCCalendar.getInstance();
        cal.set(SCCalendar.YEAR, inputCal.get(SCCalendar.YEAR));
        cal.set(SCCalendar.MONTH, inputCal.get(SCCalendar.MONTH));
        cal.set(SCCalendar.DAY_OF_MONTH, inputCal.get(SCCalendar.DAY_OF_MONTH));
        cal.set(SCCalendar.HOUR_OF_DAY, 0);
        cal.set(SCCalendar.MINUTE, 0);
        cal.set(SCCalendar.SECOND, 0);
        cal.set(SCCalendar.MILLISECOND, 0);
        String targetDateString = cal.formatYMD();
        boolean moved = true; // 検索範囲内で該当日が見つかったか
        HashMap<String, Integer>dateSelectionMap = mHelper.getDateSelectionMap();
        // With no mapped dates the selection is left as it is.
        if (dateSelectionMap == null || dateSelectionMap.size() <= 0) {
            return;
        }
        for (;;) {
            if (dateSelectionMap.containsKey(targetDateString)) {
                mListV.setSelection(dateSelectionMap.get(targetDateString));
                break;
            } else {
                // Days are compared by their formatted year-month-day strings, so the time of day
                // does not matter.
                if (cal.formatYMD().equals(mSearchStateEnd.formatYMD())) {
                    moved = false;
                    break;
                }
            }
            cal.add(SCCalendar.DATE, 1);
            targetDateString = cal.formatYMD();
        }
        if (!moved) {
            mListV.setSelection(0);
        }
    }

    /**
     * Skips the request while another extra load is pending; the flag is reset only in the
     * getSchedule callback.
     */
    private void getAddData(String addDirection) {
        if (!mAddAccessOk) {
            return;
        }
        mAddAccessOk = false;
        dataAccess(addDirection);
    }

    /**
     * onScroll records which edge the list is at, and onScrollStateChanged starts the load once
     * scrolling stops at that edge.
     */
    private void attachListScrollEvent() {
        mListV.setOnScrollListener(new AbsListView.OnScrollListener(){
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // リストのスクロール状態が変化した
                if (!view.canScrollList(-1) && !view.canScrollList(1)) {
                    // A list that fits on screen gives no scroll events to reach an edge, so a
                    // flick listener is added; it passes false so the list still gets the touches.
                    attachGetMoreByScrollListener(mListV, false);  // タッチイベントをつける
                } else {
                    detachGetMoreByScrollListener(mListV);  // スクロールされるようになったらはずす
                }
                // 現在追加読み込みをすべきかの分岐
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (addLoadDirection.equals(ADD_LOAD_PAST) || addLoadDirection.equals(ADD_LOAD_FUTURE)){
                        getAddData(addLoadDirection);
                    }
                }
            }
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (control == null) {
                    // Fragmentがattachされていなかったらreturn
                    return;
                }
                // Reset on every callback so the direction reflects only the current position.
                addLoadDirection = "";
                SC_ScheduleData first = mAdapter.getListedItemFromPos(firstVisibleItem);
                if (first == null) {
                    addLoadDirection = "";
                    return;
                }
                // A date-separator row at the top moves the control's view scope and currentDate
                // along with the scroll, so a later full reload centres on that date.
                if (first.dateSeparatorCal != null) {
                    control.changeViewScope(first.dateSeparatorCal, 4);
                    currentDate = first.dateSeparatorCal;
                }
                // 追加読み込みの判別
                if (totalItemCount != 0 && firstVisibleItem == 0) {
                    addLoadDirection = ADD_LOAD_PAST;
                } else if (totalItemCount != 0 && totalItemCount == firstVisibleItem + visibleItemCount) {
                    addLoadDirection = ADD_LOAD_FUTURE;
                }
            }
        });
    }

    private void detachListScrollEvent() {
        mListV.setOnScrollListener(null);
    }

    /**
     * Compares the Y of touch down and touch up. For example, down at 600 and up at 400 is an
     * upward drag of 200, which is over 150, so future data loads; a downward drag of the same
     * size loads past data. A down event at Y exactly 0 never counts as a flick.
     */
    private void attachGetMoreByScrollListener(View view, final boolean isBubbling) {
        // 上下方向のフリックを検出して追加読み込みする
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    touchY = ev.getY();
                } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                    nowTouchY = ev.getY();
                    if (touchY > nowTouchY) {
                        if (touchY != 0 && (touchY - nowTouchY) > FLICK_LIMIT) {
                            // 上に向かってフリックされたら未来の月表示
                            getAddData(ADD_LOAD_FUTURE);
                        }
                    } else if (nowTouchY > touchY) {
                        if (touchY != 0 && (nowTouchY - touchY) > FLICK_LIMIT) {
                            // 下に向かってフリックされたら過去の月表示
                            getAddData(ADD_LOAD_PAST);
                        }
                    }
                }
                return isBubbling;  // trueだとイベントが消費される
            }
        });
    }

    private void detachGetMoreByScrollListener(View view) {
        view.setOnTouchListener(null);
    }

    /**
     * The end is exclusive, so one day is subtracted for display; a window ending on the 1st of a
     * month shows the last day of the month before it.
     */
    private String getNoDataDispText(SCCalendar start, SCCalendar end) {
        SCCalendar displayEnd = end.clone();
        displayEnd.add(SCCalendar.DATE, -1);
        return "[" + start.formatDate() + "～" + displayEnd.formatDate() + "]";
    }
}
