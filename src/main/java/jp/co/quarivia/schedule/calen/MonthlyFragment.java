/*
 * Shows a swipeable month calendar: a ViewPager whose month pages come from
 * MonthlyFragmentStatePagerAdapter. The fragment keeps the shown month, sid, selected date and
 * list offset, and mirrors the last two into the adapter. Condition changes and reloads are pushed
 * to the page on screen and its two neighbours. Choosing a date slides a ListedFragment up from
 * the bottom and shifts the pages, and hiding it reverses both. Drag events on the pager go to the
 * page on screen, and the neighbours are told when a drag ends.
 */
package jp.co.quarivia.schedule.calen;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.Calendar;
import java.util.TimeZone;

import jp.co.quarivia.schedule.Constants;
import jp.co.quarivia.schedule.ListedFragment;
import jp.co.quarivia.schedule.R;
import jp.co.quarivia.schedule.database.SC_ScheduleData;

public class MonthlyFragment extends Fragment implements CalendarRemote, View.OnDragListener {

	private static final String TAG = "MonthlyFragment";

	private View listedFragmentArea;
	private MonthlyFragmentStatePagerAdapter mfspAdapter;
	private ViewPager calPager;
	private SCCalendar currentDate;
	private String currentSid;
	private SCCalendar selectedDate;
	private ListedFragment listedFragment;
	/**
	 * Height handed to the pages while the list area is open; hideListArea resets it to 0.
	 */
	private int yScroll = 0;
	/**
	 * When true, changing page does not push the selected date, and a configuration change does
	 * not lay out the list again.
	 */
	private boolean simpleMode = false;
    /**
     * Null here unless a subclass sets it before onCreateView; it is passed to the adapter and to
     * SCCalendar.getInstance.
     */
    protected TimeZone timezone = null;

	/**
	 * Set only when the host context implements CalendarControl, and cleared on detach.
	 */
	private CalendarControl control = null;
	
	public MonthlyFragment () {
	}
	
	/**
	 * Only the month and sid are stored, so onCreate falls back to false for simpleMode and null
	 * for selectedDate.
	 */
	public static MonthlyFragment newInstance(SCCalendar currentDate, String currentSid) {
		MonthlyFragment fragment = new MonthlyFragment();
		Bundle args = new Bundle();
		args.putSerializable("currentDate", currentDate);
		args.putString("currentSid", currentSid);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (this.getArguments() != null) {
			this.currentDate = (SCCalendar)this.getArguments().getSerializable("currentDate");
			this.currentSid = this.getArguments().getString("currentSid");
			this.simpleMode = this.getArguments().getBoolean("simpleMode", false);
			this.selectedDate = (SCCalendar)this.getArguments().getSerializable("selectedDate");
		}
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_monthly, container, false);
		
		// 準備
		mfspAdapter = new MonthlyFragmentStatePagerAdapter(this.getChildFragmentManager());
        // The adapter gets the current state before it is attached to the pager.
        mfspAdapter.initialize(currentDate, currentSid, yScroll, selectedDate, simpleMode, timezone);
		calPager = (ViewPager) view.findViewById(R.id.fm_pager);
		calPager.setOffscreenPageLimit(MonthlyFragmentStatePagerAdapter.OFF_SCREEN_PAGE_LIMIT);
	    calPager.setAdapter(mfspAdapter);
        // Opening at the middle position leaves months to page through both backwards and
        // forwards.
        calPager.setCurrentItem(MonthlyFragmentStatePagerAdapter.MAX_PAGE_NUM / 2);
	    calPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(final int position) {
				// The shown month follows the page, and the host is told the new scope.
				currentDate = mfspAdapter.convertPositionToCalendar(position);
				control.changeViewScope(currentDate, 3);

				// In full mode the newly shown page receives the selected date, if there is one.
				if (!simpleMode && calPager.getCurrentItem() == position) {
					if (selectedDate != null) {
						notifySelectedDateToChild(position);
					}
				}
			}
		});

        calPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                calPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
		
		listedFragmentArea = view.findViewById(R.id.fm_list);
        // Drag events on the pager are handled by onDrag below.
        calPager.setOnDragListener(this);
		
		return view;
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Waits for the next layout so the measured height reflects the new configuration, then
        // resizes the open list without animation. The listener removes itself, so it runs once.
        calPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!simpleMode && listedFragment != null && selectedDate != null) {
                    showListArea(selectedDate, currentSid, yScroll, true);
                }
                calPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
	public void onAttach(Context context) {
		super.onAttach(context);
		
		if ( context instanceof CalendarControl) {
			control = (CalendarControl)context;
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		control = null;
	}
	
	@Override
	public void changeCondition(SCCalendar date, String sid) {
		this.currentDate = date;
		this.currentSid = sid;
		
		// If the date's page is already on screen the pager does not move, so that page and both
		// neighbours are refreshed directly. Otherwise moving the pager lets onPageSelected update
		// the scope.
		int index = mfspAdapter.convertCalendarToPosition(date);
        mfspAdapter.setCurrentSid(sid);
		
		// 月は変わらないのでシーン移動無し
		if (calPager.getCurrentItem() == index) {
			// 今表示されているシーンを更新
			notifyChangeConditionToChild(index);

			// 表示予定のシーンも更新する
			notifyChangeConditionToChild(index-1);
			notifyChangeConditionToChild(index+1);
		} else {
			calPager.setCurrentItem(index);
		}
		
		// リスト
		if (listedFragment instanceof CalendarRemote && selectedDate != null) {
			listedFragment.changeCondition(selectedDate, currentSid);
		}	
	}

	@Override
    public void notifyReload(Boolean force) {
		// 条件はこのクラスで持っているのでここからは配らない
		int index = mfspAdapter.convertCalendarToPosition(currentDate);
		
		if (calPager.getCurrentItem() == index) {
			if (!force)
				notifyReloadToChild(index);
			notifyReloadToChild(index-1);
			notifyReloadToChild(index+1);
		} else {
			calPager.setCurrentItem(index);
		}
		
		if (listedFragment instanceof CalendarRemote && selectedDate != null) {
			listedFragment.notifyReload(false);
		}	
	}

	/**
	 * Reloads only the list, and only while a date is selected.
	 */
	public void updateList() {
		if (listedFragment instanceof CalendarRemote && selectedDate != null) {
			listedFragment.notifyReload(false);
		}
	}

	@Override
	public void onNewSchedule(String ukey) {
		// Opens the schedule form to add a new schedule.
		SC_ScheduleData ssd = new SC_ScheduleData();
		ssd.ukey = ukey;
		ssd.sid = currentSid;
		ssd.openurl = "1";
		// ukey must contain "::", and the part before it becomes the datatype, so "abc::1" gives
		// "abc". Without the separator, indexOf returns -1 and substring throws.
		ssd.datatype = ukey.substring(0, ukey.indexOf("::"));

		int position = calPager.getCurrentItem();
		SCCalendar temp = mfspAdapter.convertPositionToCalendar(position);

		// The start date is the selected date if there is one. If not, it is now when the shown
		// month is the current month, or else the adapter's calendar for the shown page.
		if (selectedDate != null) {
			ssd.calSdate = selectedDate.clone();
        } else {
            SCCalendar now = SCCalendar.getInstance(timezone);
            if (now.isSameMonth(temp)) {
                ssd.calSdate = SCCalendar.getInstance(timezone);
            } else {
                ssd.calSdate = temp.clone();
            }
        }

		// After trunk, the hour is set to 9 before the form opens.
		ssd.calSdate.trunk();
		ssd.calSdate.set(Calendar.HOUR_OF_DAY, 9);
		control.openScheduleForm(ssd);
	}

	/**
	 * The selected date wins over the shown month.
	 */
	public SCCalendar getBasisDate() {
		return selectedDate == null ? currentDate : selectedDate;
	}

    public void showListArea(SCCalendar date, String sid, int despenseHeight) {
        showListArea(date, sid, despenseHeight, false);
    }
	/**
	 * The first call creates the list and animates it in. Later calls update the existing list,
	 * and with refresh set they also resize it. Either way the neighbour pages are shifted and the
	 * selection is recorded here and in the adapter.
	 */
	public void showListArea(SCCalendar date, String sid, int despenseHeight, boolean refresh) {


		if (listedFragment == null) {
			listedFragment = ListedFragment.newInstance(date.clone(), 1, sid, true, false, false, true);
			this.getChildFragmentManager()
			.beginTransaction().replace(R.id.fm_list, listedFragment, "listed")
			.commit();
			
			int height = this.getView().getMeasuredHeight();
			// Example: a measured height of 1000 and a cal_text_size of 40 give a list height of
			// 480. The list slides from 1000 to 520, so its bottom edge meets the fragment's
			// bottom.
			int listedHeight = (height - this.getResources().getDimensionPixelSize(R.dimen.cal_text_size)) / 2;
			ViewGroup.LayoutParams lp = listedFragmentArea.getLayoutParams();
			lp.height = listedHeight;
			listedFragmentArea.setLayoutParams(lp);
			listedFragmentArea.setTranslationY(height);
			listedFragmentArea.setVisibility(View.VISIBLE);
			
			ObjectAnimator oa = ObjectAnimator.ofFloat(listedFragmentArea, "translationY", height, (height+this.getResources().getDimensionPixelSize(R.dimen.cal_text_size))/2);
			oa.setDuration(Constants.ANIMATION_DURATION);
			oa.start();

		} else {
			// 既に表示済みなのでチェンジコンディションだけで良い
			if (listedFragment instanceof CalendarRemote && listedFragment.isAdded()) {
				listedFragment.changeCondition(date.clone(), sid);
				listedFragment.notifyReload(false);
			}
            // Applies the same size and end position as the first show, without animation.
            if (refresh) {
                // height等再設定
                int height = this.getView().getMeasuredHeight();
                int listedHeight = (height - this.getResources().getDimensionPixelSize(R.dimen.cal_text_size)) / 2;
                ViewGroup.LayoutParams lp = listedFragmentArea.getLayoutParams();
                lp.height = listedHeight;
                listedFragmentArea.setLayoutParams(lp);
                listedFragmentArea.setVisibility(View.VISIBLE);
                listedFragmentArea.setTranslationY((height+this.getResources().getDimensionPixelSize(R.dimen.cal_text_size))/2);
            }
		}
		
		// スクロールさせる
		int index = calPager.getCurrentItem();
		doScroll(index-1, despenseHeight);
		doScroll(index+1, despenseHeight);
		yScroll = despenseHeight;
		// A copy is kept, so later changes to the caller's calendar do not move the selection.
		selectedDate = date.clone();
		mfspAdapter.setYScroll(despenseHeight);
        mfspAdapter.setSelectedDate(date);
	}
	
	public void hideListArea() {
		// The offset is reset even when no list was ever shown.
		yScroll = 0;
		mfspAdapter.setYScroll(0);
		
		if (listedFragment == null) {
			return;
		}
		
		int height = this.getView().getMeasuredHeight();
		// Slides from half the height down to the full height, out of view.
		ObjectAnimator oa = ObjectAnimator.ofFloat(listedFragmentArea, "translationY", height/2, height);
		oa.setDuration(Constants.ANIMATION_DURATION);
		oa.start();
		
		int index = calPager.getCurrentItem();
		
		restoreScroll(index);
		restoreScroll(index-1);
		restoreScroll(index+1);
		
		selectedDate = null;
		mfspAdapter.setSelectedDate(null);
		
		// After 300 ms the area is hidden and listedFragment is cleared, so the next showListArea
		// builds a new list with the entry animation.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				listedFragmentArea.setVisibility(View.GONE);
				listedFragment = null;
			}
        }, 300);
	}

	/**
	 * Each helper below asks the adapter for the page at position i and acts on it. Any exception
	 * is printed and swallowed, so a failing neighbour does not stop the calls that follow.
	 */
	private void restoreScroll(final int i) {
        try {
            MonthlyFragmentPage mfp =  (MonthlyFragmentPage)mfspAdapter.instantiateItem(calPager, i);
            if (mfp != null) {
                mfp.hideList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	private void doScroll(final int i, final int despenseHeight) {
        try {
            MonthlyFragmentPage mfp =  (MonthlyFragmentPage)mfspAdapter.instantiateItem(calPager, i);
		    if (mfp != null) {
                // The second argument tells the page whether it is the one on screen.
                mfp.showList(despenseHeight, i == calPager.getCurrentItem());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	private void notifyChangeConditionToChild(final int i) {
        try {
            MonthlyFragmentPage mfp =  (MonthlyFragmentPage)mfspAdapter.instantiateItem(calPager, i);
		    if (mfp != null) {
                mfp.changeCondition(currentDate, currentSid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	private void notifyReloadToChild(final int i) {
        try {
            MonthlyFragmentPage mfp =  (MonthlyFragmentPage)mfspAdapter.instantiateItem(calPager, i);
		    if (mfp != null) {
                mfp.notifyReload(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	private void notifySelectedDateToChild(final int i) {
        try {
            MonthlyFragmentPage mfp =  (MonthlyFragmentPage)mfspAdapter.instantiateItem(calPager, i);
		    if (mfp != null) {
                // The page gets its own position along with the date.
                mfp.notifySelectedDate(i, selectedDate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Only the adapter's copy changes; the yScroll field is left as it is.
	 */
	public void setYScrollToAdapter(int y) {
		mfspAdapter.setYScroll(y);
	}

    public void moveTo(int position) {
        calPager.setCurrentItem(position, true);
    }

	/**
	 * True when the given page position is the one on screen.
	 */
	public boolean amIOnStage(int position) {
		return this.calPager.getCurrentItem() == position;
	}

	/*
	 * ドロップターゲット関連
	 */
    @Override
    public boolean onDrag(View v, DragEvent event) {
        try {
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                case DragEvent.ACTION_DROP:
                    // When a drag leaves or drops, both neighbour pages are told to stop their
                    // drag feedback, and the host gets wardFav(true).
                    MonthlyFragmentPage page = (MonthlyFragmentPage) mfspAdapter.instantiateItem(calPager, calPager.getCurrentItem() - 1);
                    if (page != null) {
                        page.onDragStop();
                    }
                    page = (MonthlyFragmentPage) mfspAdapter.instantiateItem(calPager, calPager.getCurrentItem() + 1);
                    if (page != null) {
                        page.onDragStop();
                    }
                    control.wardFav(true);
                    break;
            }

            // Every event, including ACTION_DRAG_STARTED, is passed to the page on screen, and its
            // answer is returned. The result is false when there is no page or an exception
            // occurs.
            MonthlyFragmentPage page = (MonthlyFragmentPage) mfspAdapter.instantiateItem(calPager, calPager.getCurrentItem());
            if (page != null) {
                return page.onDrag(v, event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }



}
