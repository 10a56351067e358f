/*
 * Reports vertical scroll positions and pinch-zoom gestures to one registered ScrollViewListener.
 * When the view sits inside a list, it also decides on every touch event whether its parent may
 * intercept the touch. Every constructor creates a ScaleGestureDetector with this view as its
 * listener. dispatchTouchEvent feeds each event both to the normal ScrollView handling and to that
 * detector, and the detector's callbacks forward to the listener. The interceptScroll flag is
 * shared between scrollTo(int) and onScrollChanged and keeps programmatic scrolls from being
 * reported. lasty holds the last reported y so that the same position is not reported twice.
 */
package jp.co.quarivia.schedule.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ScrollView;

import androidx.annotation.RequiresApi;

public class NIScrollView extends ScrollView implements ScaleGestureDetector.OnScaleGestureListener {
    private static final String TAG = "NIScrollView";
    /**
     * Touch coordinates of the previous event; read and written only in the isInListMoveXY branch
     * of dispatchTouchEvent.
     */
    private float oldX = 0;
    private float oldY = 0;
    private Boolean isInList = false;
    private Boolean isInListMoveXY = false;
    private ScrollViewListener scrollViewListener = null;
    private ScaleGestureDetector scaleGestureDetector = null;
    /**
     * Last y handed to the listener, already clamped at 0; because it starts at 0, an initial
     * report of position 0 is suppressed.
     */
    private int lasty = 0;
    /**
     * True except while scrollTo(int) runs; while it is false, onScrollChanged does not notify the
     * listener.
     */
    private boolean interceptScroll = true;

    public NIScrollView(Context context) {
        super(context);
        initialize();
    }

    public NIScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public NIScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public NIScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setIsInList(Boolean isInList) {
        this.isInList = isInList;
    }

    public void setIsInListMoveXY(Boolean isInListMoveXY) {
        this.isInListMoveXY = isInListMoveXY;
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    /**
     * Every constructor calls this, so the detector exists before the first touch reaches
     * dispatchTouchEvent.
     */
    private void initialize() {
        this.scaleGestureDetector = new ScaleGestureDetector(getContext(), this);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);

        if(interceptScroll == false){
            return;
        }

        // Negative positions such as overscroll are clamped to 0, so the listener never sees them;
        // oldY here is the parameter, which hides the field of the same name.
        int nowy = Math.max(0,y);
        int oldy = Math.max(0,oldY);

        if (scrollViewListener != null) {
            // Two overscroll events at y -5 and y -12 both clamp to 0, so only the first one that
            // changes lasty is reported.
            if(lasty != nowy) {
                lasty = nowy;
                scrollViewListener.onScrollChanged(x, nowy, oldX, oldy);
            }
        }
    }

    /**
     * Scrolls to y with x forced to 0 without notifying the listener, because scrollTo(0, y) calls
     * onScrollChanged synchronously while the flag is false; if the flag is already false, nothing
     * happens.
     */
    public void scrollTo(int y){
        if(interceptScroll == true) {
            interceptScroll = false;
            scrollTo(0, y);
            interceptScroll = true;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The superclass handles the child views and the scrolling first; the value returned to
        // the caller comes from the scale detector instead.
        super.dispatchTouchEvent(ev);
        if (isInList) {
            if (isInListMoveXY) {
                int nowx = (int) Math.abs(oldX - ev.getX());
                int nowy = (int) Math.abs(oldY - ev.getY());
                if (nowx == 0) nowx = 1;
                if (nowy == 0) nowy = 1;
                // Integer ratio of horizontal to vertical movement, with zero distances raised to
                // 1 so the division cannot fail: dx 14 and dy 2 give 7, so the parent may
                // intercept; dx 12 and dy 2 give 6, so it may not.
                int ratio = nowx / nowy;
                if (ratio > 6) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                oldX = ev.getX();
                oldY = ev.getY();
            } else {
                // Without move tracking, the parent is always told not to intercept while the view
                // is in a list.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return scaleGestureDetector.onTouchEvent(ev);
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        // getScaleFactor is the span ratio since the previous scale event, so the listener
        // receives incremental factors.
        if (scrollViewListener != null) scrollViewListener.onScaleChanged(scaleGestureDetector.getScaleFactor());
        // Returning true marks the event as handled, so the next factor is measured from this
        // event.
        return true;
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        // Returning true keeps the detector recognising the gesture; false would stop onScale
        // calls for it.
        if (scrollViewListener != null) scrollViewListener.onScaleBegin();
        return true;
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        if (scrollViewListener != null) scrollViewListener.onScaleEnd();
    }

    public interface ScrollViewListener {
        void onScrollChanged(int x, int y, int oldX, int oldY);
        void onScaleChanged(float scale);
        void onScaleBegin();
        void onScaleEnd();
    }
}
