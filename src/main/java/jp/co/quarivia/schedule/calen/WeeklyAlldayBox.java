/*
 * Draws a strip of day columns of all-day schedule items into a bitmap, sizes its own height to
 * the busiest day, and remembers where each item was drawn so a touch position can be mapped back
 * to it. drawing() must run first: it fills the rectangle map and the bitmap that
 * getTargetSchedule and highLight read. highLight copies that bitmap, washes the chosen item's
 * rectangle with half-transparent white, and requests a redraw. An empty key clears the overlay.
 */
package jp.co.quarivia.schedule.calen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.quarivia.schedule.Constants;
import jp.co.quarivia.schedule.R;
import jp.co.quarivia.schedule.database.SC_ScheduleData;

public class WeeklyAlldayBox extends MonthlyDayBox {
    private static final String TAG = "WeeklyAlldayBox";

    /**
     * Item rectangles keyed by ukey, cleared and refilled by each drawing() call.
     */
    private Map<String, RectF> dmap;
    /**
     * Number of day columns, 7 unless setRowCount changes it.
     */
    private int rowCount;
    /**
     * Largest per-day count from the last drawing(), and 0 before the first one.
     */
    private int count;
    /**
     * When true, an empty strip keeps one row instead of two.
     */
    private boolean simpleMode;

    public WeeklyAlldayBox(Context context) {
        super(context);
        rowCount = 7;
        count = 0;
        simpleMode = false;
        initialize();
    }

    public WeeklyAlldayBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        rowCount = 7;
        count = 0;
        simpleMode = false;
        initialize();
    }

    public WeeklyAlldayBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        rowCount = 7;
        count = 0;
        simpleMode = false;
        initialize();
    }

    public WeeklyAlldayBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        rowCount = 7;
        count = 0;
        simpleMode = false;
        initialize();
    }

    public void setRowCount(int count) {
        this.rowCount = count;
    }

    public void setSimpleMode(boolean simpleMode) {
        this.simpleMode = simpleMode;
    }

    public int getCount() {
        return count;
    }

    protected void initialize() {
        super.initialize();
        dmap = new HashMap<String, RectF>();
    }

    /**
     * sdate is the first column. The return value is the largest per-day count of all-day items
     * minus the non-legacy holidays among them.
     */
    public int drawing(SCCalendar sdate, List<SC_ScheduleData> data) {
        dmap.clear();
        SCCalendar target = sdate.clone();

        List<List<SC_ScheduleData>> ldata = new ArrayList<List<SC_ScheduleData>>();

        count = 0;
        // First pass: for each column, collect the all-day items whose span touches that day.
        for (int i = 0; i < rowCount; i++) {
            int hc = 0;
            List<SC_ScheduleData> dc = new ArrayList<SC_ScheduleData>();
            for (SC_ScheduleData sd : data) {
                // Only holidays shown as all-day are subtracted, since only those are in dc and
                // are skipped when drawing. Count never drops under its start of 0.
                if ("1".equals(sd.alldayDisp) && target.isInclude(sd.calSdate, sd.calEdate)) {
                    dc.add(sd);
                }
                if (sd.isNonLegacyHoliday() && "1".equals(sd.alldayDisp) && target.isInclude(sd.calSdate, sd.calEdate)) {
                    hc++;
                }
            }
            // For example, a day with three all-day items, one of them a non-legacy holiday,
            // contributes 2.
            count = Math.max(count, dc.size() - hc);
            ldata.add(dc);
            target.add(Calendar.DATE, 1);
        }

        // No items gives 2 rows, or 1 in simple mode; 3 items on the busiest day gives 3.
        int displayRow = Math.max(count, simpleMode ? 1 : 2);

        int TEXT_SIZE = getResources().getDimensionPixelSize(R.dimen.cal_text_size);
        int MARGIN = getResources().getDimensionPixelSize(R.dimen.cal_margin);

        Paint opt = new Paint();
        opt.setTextSize(TEXT_SIZE);
        opt.setAntiAlias(true);

        float h = 0;
        float tm = opt.getFontMetrics().top;
        float bm = opt.getFontMetrics().bottom;
        // Row height is the font's top-to-bottom extent plus a margin above and below. Top is
        // negative, so top -20, bottom 5 and margin 4 give a 33 px row.
        h = bm - tm + MARGIN * 2;

        int width = getMeasuredWidth();
        // Columns share the measured width evenly as floats, so 700 px over 7 columns gives 100
        // each.
        float w = (float) width / rowCount;
        int height = (int) Math.ceil(displayRow * h);

        drawn = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(drawn);

        Paint pt = new Paint();
        pt.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.cal_border_width));

        /* need_reply用 */
        Paint npt = new Paint();
        npt.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.cal_border_width_need_reply));
        npt.setPathEffect(new DashPathEffect(new float[]{16, 8}, 0));

        /* 背景罫線用 */
        Paint line = new Paint();
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.cal_border_width));
        line.setColor(ContextCompat.getColor(this.getContext(), R.color.colorCalendarBorder));

        /* 曜日線 / 日ごとのボックスを描く */
        for (int i = 0; i < rowCount; i++) {
            float l = i * w;
            c.drawLine(l, 0, l, height, line);
        }
        c.drawLine(0, 1, width, 1, line);

        if (data.size() > 0) {
            target = sdate.clone();
            // The second pass restarts at the first column's day, at midnight.
            target.trunk();

            List<Slot> fmap = new ArrayList<Slot>();
            for (int i = 0; i < rowCount; i++) {
                fmap = manageSlots(fmap, target.clone());
                for (SC_ScheduleData sd : ldata.get(i)) {
                    // Each item is drawn once: in the first column if it started earlier,
                    // otherwise on its start day. Its later days are covered by the span width.
                    if ((i == 0) || (sd.calSdate.isSameDay(target))) {
                        if (sd.isNonLegacyHoliday()) continue;
                        Paint ptx;
                        if (sd.isNeedReply) {
                            // Need-reply items get a fixed title and colours written into the data
                            // object itself, so the caller's list keeps these changes.
                            sd.title = getResources().getString(R.string.word_reply_schedule);
                            sd.backColor = Constants.NEED_REPLY_SCHEDULE_BACK_COLOR;
                            sd.borderColor = Constants.NEED_REPLY_SCHEDULE_BACK_COLOR_STROKE;
                            sd.foreColor = Constants.NEED_REPLY_SCHEDULE_FORE_COLOR;
                            ptx = npt;
                        } else {
                            ptx = pt;
                        }

                        int pos = getPosition(fmap, sd);
                        // A position of -1 leaves the item undrawn and out of the hit map.
                        if (pos == -1) continue;

                        /* 幅を算出 */
                        int dr = sd.getDiffDays(target);
                        // Clamped so the bar stops at the strip's right edge: dr 3 in column 5 of
                        // 7 gives min(4, 2) = 2 columns.
                        int spanc = Math.min(dr + 1, rowCount - i);

                        RectF rf = drawingOneSchedule(c, i * w, -h + MARGIN, w, pos, spanc, sd, MARGIN, opt, tm, h, ptx);
                        dmap.put(sd.ukey, rf);

                        // Added after the item is drawn, so later columns in this pass see it in
                        // fmap.
                        fmap.add(new Slot(pos, sd.calEdate, sd.ukey));
                    }
                }
                target.add(Calendar.DATE, 1);
            }
        }


        ViewGroup.LayoutParams lp = this.getLayoutParams();
        lp.height = height;
        this.setLayoutParams(lp);

        // Returns the raw count rather than displayRow, so a caller can tell an empty strip (0)
        // from the minimum height.
        return count;
    }




    /**
     * Returns the ukey whose rectangle contains the point, or "" when none does; if rectangles
     * overlap, the match depends on HashMap iteration order.
     */
    public String getTargetSchedule(float x, float y) {
        String key = "";
        for (Map.Entry<String, RectF> rf : dmap.entrySet()) {
            if (rf.getValue().contains(x, y) == true) {
                key = rf.getKey();
                break;
            }
        }
        return key;
    }

    /**
     * Non-empty keys draw over a copy of drawn, so the plain bitmap stays intact for the next
     * highlight.
     */
    public void highLight(String key) {
        if (!"".equals(key)) {
            RectF rf = dmap.get(key);

            int w = this.getMeasuredWidth();
            int h = this.getMeasuredHeight();
            // Without a measured size it returns before invalidate and keeps the previous overlay.
            if (w <= 0 || h <= 0) return;

            forShow = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(forShow);

            /* 描画 */
            c.drawBitmap(drawn, 0, 0, null);

            Paint ptt = new Paint();
            ptt.setColor(Color.WHITE);
            ptt.setStyle(Paint.Style.FILL);
            ptt.setAlpha(128);

            c.drawRect(rf, ptt);

        } else {
            forShow = null;
        }
        invalidate();
    }

}
