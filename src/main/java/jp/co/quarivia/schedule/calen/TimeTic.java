/*
 * Draws hour labels into a cached bitmap and passes single taps and long presses to a TapEvent
 * listener. drawing() must be called after the view has been measured. It builds a bitmap from the
 * measured size and zoom, renders labels for hours 0 through 24 of the current day, and sets the
 * view's own layout height. onDraw only copies that bitmap. Touches reach a GestureDetector
 * through the view's own touch listener.
 */
package jp.co.quarivia.schedule.calen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import java.util.Calendar;

import jp.co.quarivia.schedule.R;

public class TimeTic extends View implements View.OnTouchListener, GestureDetector.OnGestureListener {
    private static final String TAG = "TimeTic";

    private Bitmap drawn;
    private TapEvent listener;
    private GestureDetector gesture;
    /**
     * Scale passed to the geometry calculation; it is 1 until setZoom is called, and a new value
     * shows only after the next drawing().
     */
    private float zoom;


    public TimeTic(Context context) {
        super(context);
        zoom = 1;
        initialize();
    }

    public TimeTic(Context context, AttributeSet attrs) {
        super(context, attrs);
        zoom = 1;
        initialize();
    }

    public TimeTic(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        zoom = 1;
        initialize();
    }

    public TimeTic(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        zoom = 1;
        initialize();
    }

    public void setTapEventListener(TapEvent listener) {
        this.listener = listener;
    }

    /** ズーム率をセットします。
     * @param zoom .. 拡大率
     */
    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    private void initialize() {
        gesture = new GestureDetector(getContext(), this);
        setOnTouchListener(this);
    }
    /**
     * <p>オブジェクトをクリックしたかのようなイベントを生成します</p>
     * <p><code>View.performClick</code>に対するオーバーロード</p>
     * <p>フレームワークからも呼び出されるため、サイドエフェクトは最小限に</p>
     */
    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * <p>オブジェクトを長押しした場合のイベントを生成します</p>
     * <p><code>View.performLongClick</code>に対するオーバーロード</p>
     * <p>フレームワークからも呼び出されるため、サイドエフェクトは最小限に</p>
     */
    public boolean performLongClick() {
        return super.performLongClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawn != null) {
            canvas.drawBitmap(drawn, 0, 0, null);
        }
    }

    public void drawing() {
        int w = this.getMeasuredWidth();
        int h = this.getMeasuredHeight();
        // Returns early only when both measured dimensions are non-positive, and then keeps the
        // previous bitmap.
        if (w <= 0 && h <= 0) return;

        /* 位置計算 */
        CalendarGeometry geo = new CalendarGeometry(getResources(), getMeasuredWidth(), this.getMeasuredHeight(), this.zoom, 1);

        /* Bitmap生成 */
        drawn = Bitmap.createBitmap(geo.width, geo.height, Bitmap.Config.ARGB_4444);
        Canvas can = new Canvas(drawn);

        /* 共通ペイント(テキスト) */
        Paint tpt = new Paint();
        tpt.setTextSize(geo.textSize);
        tpt.setAntiAlias(true);
        tpt.setTextAlign(Paint.Align.RIGHT);
        tpt.setStyle(Paint.Style.FILL);
        tpt.setColor(ContextCompat.getColor(getContext(), R.color.colorText2));

        /* 描画 */
        SCCalendar target = SCCalendar.getInstance();
        // Today's midnight in the settings zone. Each pass formats the hour and then adds one, so
        // the 25th label is the next midnight, shown as "0", or "12" in the US format.
        target.trunk();
        for(int i=0; i<25; i++) {
            float ofs = geo.textHeight - geo.hUnit;
            // Label i sits i row units down, shifted by the geometry's margins; with right-aligned
            // text, x is the right edge minus the margin.
            float baseline = (i * geo.hUnit) - geo.textMargin + geo.margin;
            can.drawText(target.formatHour(), geo.width - geo.margin, baseline, tpt);
            target.add(Calendar.HOUR_OF_DAY, 1);
        }

        // Forces the view's height to the bitmap's height; getLayoutParams is used directly, so
        // the view needs layout params by this point.
        ViewGroup.LayoutParams lp = this.getLayoutParams();
        lp.height = geo.height;
        this.setLayoutParams(lp);
    }


    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if(listener != null){
            // Coordinates are relative to this view; returning false leaves the tap unconsumed.
            listener.onClick(this, e.getX(), e.getY());
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // The listener's boolean result is ignored.
        if (listener != null) listener.onLongClick(this, e.getX(), e.getY());
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        return false;
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Each touch goes through the detector, and its result decides whether this view keeps
        // receiving the gesture.
        return gesture.onTouchEvent(motionEvent);
    }



}
