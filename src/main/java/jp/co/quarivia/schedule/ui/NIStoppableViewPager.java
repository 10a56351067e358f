/*
 * Allows page swiping to be switched off at run time. While isSwipable is false, both
 * onInterceptTouchEvent and onTouchEvent return false, so the pager neither takes touches from its
 * children nor turns pages, and it leaves those events unconsumed.
 */
package jp.co.quarivia.schedule.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

/**
 * 左右スワイプ指定可能なViewPager
 *
 */
public class NIStoppableViewPager extends ViewPager {
    /**
     * Starts true, so the pager acts as a plain ViewPager until setSwipable(false) is called.
     */
    private boolean isSwipable = true;

    public NIStoppableViewPager(@NonNull Context context) {
        super(context);
    }

    public NIStoppableViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isSwipable() {
        return isSwipable;
    }

    public void setSwipable(boolean swipable) {
        isSwipable = swipable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (this.isSwipable) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (this.isSwipable) {
            return super.onTouchEvent(ev);
        } else {
            return false;
        }
    }
}
