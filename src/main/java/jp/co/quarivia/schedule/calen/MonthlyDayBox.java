/*
 * Renders a six-week month grid as a custom View. drawing(List) paints day cells, date numbers,
 * holiday bands and multi-day schedule bars into the offscreen bitmap drawn. highLight copies that
 * bitmap into forShow and outlines one day on the copy. onDraw shows forShow when present,
 * otherwise drawn, so the bitmaps carry the content. setBaseDate, setMonthStart and setTimezone
 * feed MonthlyFragmentPage.getFirstDate and today's date, so they need setting before drawing, and
 * drawing needs a measured size. Single-finger touches go through a GestureDetector, and taps,
 * long presses and flings are forwarded to the TapEvent listener.
 */
package jp.co.quarivia.schedule.calen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import jp.co.quarivia.schedule.Constants;
import jp.co.quarivia.schedule.R;
import jp.co.quarivia.schedule.database.SC_ScheduleData;
import jp.co.quarivia.schedule.utils.UtilApp;

public class MonthlyDayBox extends View implements View.OnTouchListener, GestureDetector.OnGestureListener {
    private static final String TAG = "MonthlyDayBox";
    /**
     * Passed unchanged to MonthlyFragmentPage.getFirstDate wherever the grid's first cell is
     * computed, so drawing, getPointedDate and getDiffd agree on the grid origin as long as it is
     * not changed between calls.
     */
    protected int monthStart = 1;
    /**
     * Used only to obtain today's date in drawing; the matching cell gets the today background and
     * a bold number.
     */
    protected TimeZone timezone = null;

    public MonthlyDayBox(Context context) {
        super(context);
        initialize();
    }

    public MonthlyDayBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public MonthlyDayBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public MonthlyDayBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    /**
     * Reference date for the shown month: it selects the grid's first date through getFirstDate,
     * and drawingBackground uses it to decide which cells lie outside the month.
     */
    protected SCCalendar baseDate;
    public void setBaseDate(SCCalendar base) {
        baseDate = base;
    }


    public void setMonthStart(int monthStart) { this.monthStart = monthStart; }


    public void setTimezone(TimeZone timezone) { this.timezone = timezone; }

    /**
     * Dereferenced without a null check in the gesture callbacks, so it must be set before the
     * view can be touched.
     */
    protected TapEvent listener;
    public void setTapEventListener(TapEvent listener) {
        this.listener = listener;
    }

    protected void initialize() {
        // The detector reports back to this view's OnGestureListener methods, and onTouch feeds
        // it, so both lines are needed for any callback to reach listener.
        gesture = new GestureDetector(getContext(), this);
        setOnTouchListener(this);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean performLongClick() {
        return super.performLongClick();
    }

    /**
     * drawn holds the full grid rendered by drawing; forShow is a copy of it with the selection
     * outline, rebuilt by highLight and null when nothing is selected.
     */
    protected Bitmap drawn;
    protected Bitmap forShow;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The selection copy wins so the outline shows; until drawing runs with a measured size,
        // neither bitmap exists and only the view's default background appears.
        if (forShow != null) {
            canvas.drawBitmap(forShow, 0f, 0f, null);
        } else if (drawn != null) {
            canvas.drawBitmap(drawn, 0f, 0f, null);
        }
    }

    public void drawing(List<SC_ScheduleData> schedule) {
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        // Cell height and width for six week rows by seven day columns: a 700 × 720 px view gives
        // 100 px wide, 120 px tall cells.
        float hu = h / 6.0f;
        float wu = w / 7.0f;
        // Before layout the measured size is zero and Bitmap.createBitmap rejects it, so nothing
        // is drawn and the previous bitmaps are kept.
        if (w <= 0 || h <= 0) return;

        drawn = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(drawn);
        SCCalendar today = SCCalendar.getInstance(timezone);
        SCCalendar firstDate = MonthlyFragmentPage.getFirstDate(monthStart, baseDate);
        SCCalendar lastDate = firstDate.clone();
        lastDate.add(SCCalendar.DAY_OF_MONTH, 42);

        int textSize = getResources().getDimensionPixelSize(R.dimen.cal_text_size);
        int margin = getResources().getDimensionPixelSize(R.dimen.cal_margin);
        Paint pnt = new Paint();
        pnt.setColor(ContextCompat.getColor(getContext(), R.color.colorText));
        pnt.setTextSize(textSize);
        pnt.setAntiAlias(true);
        float ascent = pnt.getFontMetrics().ascent;
        // One text line in a cell, from font ascent to bottom plus a margin above and below; the
        // date header and every schedule bar step by this height.
        float lineHeight = (pnt.getFontMetrics().bottom - pnt.getFontMetrics().ascent) + margin * 2;

        // Shared by every drawingOneSchedule call, which resets its style and colour on each use.
        Paint pnt0 = new Paint();
        pnt0.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.cal_border_width));

        // Order matters: backgrounds first, then date numbers and holiday bands, then grid lines,
        // with schedule bars last so they sit on top. Each helper advances its own clone of
        // firstDate one day per cell.
        drawingBackground(canvas, wu, hu, today, firstDate.clone());
        drawingDate    (canvas, wu, hu, schedule, today, firstDate.clone() , margin, pnt, ascent, textSize, lineHeight);
        drawingFrame   (canvas, w, h, wu, hu);

        if (schedule.size() > 0) {
            // Number of bar rows that fit under the date header, which takes row 0: a 120 px cell
            // with 30 px lines gives floor(4) - 1 = 3.
            int maxViewRow = (int) Math.floor(hu / lineHeight) - 1;
            // Occupied bar slots within the current week row; they let a multi-day bar keep its
            // slot on later days and stop the same event from being drawn twice.
            List<Slot> slots = new ArrayList<>();

            SCCalendar targetDayEnd = firstDate.clone();
            // Cursor over the 42 cells; manageSlots modifies the clone it receives, so this cursor
            // moves only by the add at the end of each cell.
            targetDayEnd.trunk();

            for (int row = 0 ; row < 6 ; row++) {
                for (int col = 0; col < 7 ; col++) {
                    // Drops slots whose events have ended before this day so their rows can be
                    // reused.
                    slots = manageSlots(slots, targetDayEnd.clone());
                    List<SC_ScheduleData> oneDay = getCurrentData(schedule, targetDayEnd);

                    // Non-legacy holidays appear as header bands rather than bars, so they are
                    // subtracted when deciding whether the day overflows.
                    int countHoliday = 0;
                    for (SC_ScheduleData schopt : oneDay) {
                        if (schopt.isNonLegacyHoliday()) {
                            countHoliday++;
                        }
                    }

                    for (SC_ScheduleData sc : oneDay) {
                        // A bar starts on its first day, or restarts at column 0 when it continues
                        // from the previous week, since slots are cleared at each week's end;
                        // holidays drawn as bands are skipped.
                        if ((col == 0 || sc.calSdate.isSameDay(targetDayEnd)) && (!sc.isNonLegacyHoliday())) {
                            int pos = getPosition(slots, sc);
                            // -1 means the event already holds a slot this week, so its bar was
                            // drawn on an earlier day.
                            if (pos == -1) continue;
                            // Overflow: the free slot is at or past the last visible row and the
                            // day has more non-holiday events than rows, so the rest are
                            // summarised by dots and the loop stops for this day.
                            if (pos >= maxViewRow && oneDay.size() - countHoliday > maxViewRow) {
                                SC_ScheduleData rs = new SC_ScheduleData();
                                rs.ukey = "";
                                // Probes from pos with a placeholder record; the dots go at row
                                // maxViewRow only when the probe does not land beyond it.
                                if (getPosition(pos, slots, rs) <= maxViewRow) {
                                    drawingTenten(canvas, col * wu, row * hu, maxViewRow, margin, pnt, lineHeight);
                                }
                                break;
                            }
                            // The span is clipped to the week: if getDiffDays gives 3 in column 5,
                            // the span is min(4, 2) = 2 cells, and the rest is drawn from column 0
                            // of the next row.
                            drawingOneSchedule(canvas, col * wu, row * hu, wu, pos, Math.min(sc.getDiffDays(targetDayEnd) + 1, 7 - col), sc, margin, pnt, ascent, lineHeight, pnt0);
                            // Records the slot with the event's end so manageSlots keeps that row
                            // reserved on the following days of this week.
                            slots.add(new Slot(pos, sc.calEdate, sc.ukey));
                        }
                    }
                    targetDayEnd.add(SCCalendar.DAY_OF_MONTH, 1);
                }
                // Each week row lays out bars from scratch; continuing events claim a slot again
                // at column 0.
                slots.clear();
            }
        }
        // Rebuilds the selection overlay from the new drawn bitmap so the outline matches the
        // fresh content.
        if (selectedDate != null) {
            highLight(selectedDate);
        }
    }

    /**
     * 一度描画されたもの（過去）は処理しない
     */
    protected List<Slot> manageSlots(List<Slot> currentSlots, SCCalendar today) {
        List<Slot> newSlots = new ArrayList<>();

        // Mutates the date passed in, which is why callers hand over a clone. After truncation and
        // one extra millisecond, an event ending exactly at this day's start is no longer after
        // it, so it frees its slot.
        today.trunk();
        today.add(SCCalendar.MILLISECOND, 1);
        for (Slot s : currentSlots) {
            // 当日0:00:00より後に終了する枠だけ残す
            if (s.end.after(today)) {
               newSlots.add(s);
            }
        }
        return newSlots;
    }

    /**
     * Looks for the lowest free bar slot starting at 1, leaving row 0 to the date header.
     */
    protected int getPosition(List<Slot> currentSlots, SC_ScheduleData param) {
        return getPosition(1, currentSlots, param);
    }

    protected int getPosition(int pos, List<Slot> currentSlots, SC_ScheduleData param) {
        // A slot with the same key aborts with -1, even inside a recursive pass, and the -1
        // propagates out. When pos is taken, the scan restarts with pos + 1: with slots 2 and 1 in
        // that order, pos 1 hits slot 1, the rescan hits 2, and the next rescan finds 3 free.
        for ( Slot s : currentSlots ) {
            if (s.ukey.equals(param.ukey)) return -1;
            if (s.slot == pos) {
                pos++;
                pos = getPosition(pos, currentSlots, param);
                break;
            }
        }
        return pos;
    }

    protected RectF drawingOneSchedule(Canvas canvas, float sx, float sy, float wu, float row, int span, SC_ScheduleData param, int margin, Paint pnt, float ascent, float lineHeight, Paint pntborder) {
        // Draws one bar spanning span cells at bar row row of the cell whose top-left is (sx, sy),
        // and returns its rectangle. The colour strings go through Color.parseColor, which throws
        // IllegalArgumentException on text it cannot parse.
        float roundsize = getResources().getDimensionPixelSize(R.dimen.cal_border_round);
        RectF r = new RectF();
        r.left = sx + margin;
        r.right = sx + wu * span - margin;
        r.top = sy + row * lineHeight;
        // Raising the bottom by margin leaves a gap between stacked bars.
        r.bottom = sy + (row + 1) * lineHeight - margin;
        // rDraw is the text clip area; it starts equal to the bar and loses the icon's width when
        // an icon is drawn.
        RectF rDraw = new RectF(r);

        pntborder.setStyle(Paint.Style.FILL);
        pntborder.setColor(Color.parseColor(param.backColor));
        // Fill and outline use the same paint, so style and colour are reset before each pass.
        canvas.drawRoundRect(r, roundsize, roundsize, pntborder);

        pntborder.setStyle(Paint.Style.STROKE);
        pntborder.setColor(Color.parseColor(param.borderColor));
        canvas.drawRoundRect(r, roundsize, roundsize, pntborder);

        int imgr =  UtilApp.convertIconToResId(param.icon);
        if (imgr != 0) {
            Bitmap bm = UtilApp.getBitmapFromVector(getContext(), imgr);
            // The icon is 70% of the line height and sits 10% down plus half a margin: a 30 px
            // line gives a 21 px square placed at top + margin/2 + 3.
            int iconUnit = (int) Math.floor(lineHeight * 0.7f);
            Bitmap scaled = Bitmap.createScaledBitmap(bm, iconUnit, iconUnit, false);
            canvas.drawBitmap(scaled, r.left + margin, r.top + margin / 2 + (int) Math.floor(lineHeight * 0.1f), pntborder);
            // The scaled copy is used only for this one draw, so its pixels are released at once.
            scaled.recycle();
            rDraw.left = r.left + iconUnit;
        }

        pnt.setStyle(Paint.Style.FILL);
        pnt.setColor(Color.parseColor(param.foreColor));
        String str = "";

        // The short title is preferred, and an empty one falls back to the full title; titleshort
        // must not be null here.
        if (!param.titleshort.equals("")) {
            str = param.titleshort;
        } else {
            str = param.title;
        }

        if (param.isNewInfo) {
            str = Constants.NEW_INFO_DISP_SYMBOL + str;
        }

        // Clipping to rDraw cuts long titles at the bar's end instead of letting them spill into
        // neighbouring cells; save and restore undo the clip for later drawing.
        canvas.save();
        canvas.clipRect(rDraw);
        canvas.drawText(str, rDraw.left + margin, rDraw.top - ascent + margin / 2, pnt);
        canvas.restore();
        return r;
    }

    /**
     * Three dots in bar row row signal hidden events. dia is used as the radius: a 32 px line
     * gives radius 4, with centres 8 + margin apart, starting 2·margin + 8 px in from the cell's
     * left edge and below the row top.
     */
    private void drawingTenten(Canvas canvas, float sx, float sy, int row, float margin, Paint pnt, float lineHeight) {
        pnt.setStyle(Paint.Style.FILL);
        pnt.setColor(ContextCompat.getColor(getContext(), R.color.colorText2));
        float dia = lineHeight / 8f;
        float baseX = sx + margin * 2 + dia*2;
        float baseY = sy + row * lineHeight + margin * 2 + dia*2;
        canvas.drawCircle(baseX, baseY, dia, pnt);
        canvas.drawCircle(baseX+dia*2+margin, baseY, dia, pnt);
        canvas.drawCircle(baseX+dia*4+margin*2, baseY, dia, pnt);
    }

    /**
     * Returns, in list order, every record whose start–end range includes targetDay as isInclude
     * decides; drawing calls it once per cell.
     */
    protected List<SC_ScheduleData> getCurrentData(List<SC_ScheduleData> schedule, SCCalendar targetDay) {
        List<SC_ScheduleData> current = new ArrayList<>();
        for (SC_ScheduleData sc : schedule) {
            if (targetDay.isInclude(sc.calSdate, sc.calEdate)) {
                current.add(sc);
            }
        }
        return current;
    }

    /**
     * Despite its name, holidays receives the whole schedule list; only records with isHoliday are
     * used.
     */
    private void drawingDate(Canvas canvas, float wu, float hu, List<SC_ScheduleData> holidays, SCCalendar today, SCCalendar target, int margin, Paint pnt, float ascent, int textSize, float lineHeight) {
        int colorBlack = ContextCompat.getColor(getContext(), R.color.colorText);
        int colorRed = ContextCompat.getColor(getContext(), R.color.holiday);
        int colorBlue = ContextCompat.getColor(getContext(), R.color.saturday);
        HashMap<String, SC_ScheduleData> hcl = new HashMap<>();
        // 一日に複数の祝日が存在する場合があるので、最後のほうだけ表示される
        for (SC_ScheduleData data : holidays) {
            if (data.isHoliday()) {
                hcl.put(data.calSdate.formatYMD(), data);
            }
        }

        RectF holidayRect = new RectF();
        Paint holidayPaint = new Paint();
        holidayPaint.setColor(ContextCompat.getColor(getContext(), R.color.holidayBackground));
        int sz = getResources().getDimensionPixelSize(R.dimen.cal_text_size_s);
        for (int y = 0; y < 6; y++) {
            for (int x = 0; x < 7; x++) {
                float basex = x * wu;
                float basey = y * hu;
                // Looked up per cell by the same year-month-day text key used to fill hcl.
                SC_ScheduleData holidy = hcl.get(target.formatYMD());
                float dayY = basey  + margin - ascent;
                float dayx = basex + margin;
                String holidayName = "";
                // A band appears only for a non-legacy holiday record; a plain Sunday passes the
                // first test, but holidy is null, so it gets red text without a band.
                if (target.get(SCCalendar.DAY_OF_WEEK) == SCCalendar.SUNDAY || hcl.containsKey(target.formatYMD())) {
                    if (holidy != null && holidy.isNonLegacyHoliday()) {
                        holidayRect.left = basex;
                        holidayRect.top = basey;
                        holidayRect.right = (x + 1) * wu;
                        // The band height matches the header line, and the band is painted before
                        // the number so the number sits on it.
                        holidayRect.bottom = basey + lineHeight - margin;
                        canvas.drawRect(holidayRect, holidayPaint);
                        if (holidy.isPublicHoliday()) {
                            // Only public holidays append their title after the number.
                            holidayName = " " + holidy.title;
                        }
                    }
                }

                // Sundays and days with any holiday record are red, Saturdays blue, and other days
                // use the normal text colour.
                if (target.get(SCCalendar.DAY_OF_WEEK) == SCCalendar.SUNDAY || (holidy != null && holidy.isHoliday())) {
                    pnt.setColor(colorRed);
                } else if (target.get(SCCalendar.DAY_OF_WEEK) == SCCalendar.SATURDAY) {
                    pnt.setColor(colorBlue);
                } else {
                    pnt.setColor(colorBlack);
                }

                // Today's number is fake-bold; the flag is reset otherwise because pnt is shared
                // across cells.
                if (target.isSameDay(today)) {
                    pnt.setFakeBoldText(true);
                } else {
                    pnt.setFakeBoldText(false);
                }
                canvas.drawText(String.valueOf(target.get(SCCalendar.DAY_OF_MONTH)), dayx, dayY, pnt);

                if (!holidayName.isEmpty()) {
                    // The number is measured in the date size before switching to the smaller
                    // size. The name is then placed one margin after the number and clipped to the
                    // band, and the size is restored because drawing later uses pnt for bar
                    // titles.
                    float dayWidth = pnt.measureText(String.valueOf(target.get(SCCalendar.DAY_OF_MONTH)));
                    pnt.setFakeBoldText(false);
                    pnt.setColor(colorBlack);
                    pnt.setTextSize(sz);
                    canvas.save();
                    canvas.clipRect(holidayRect);
                    canvas.drawText(holidayName, dayx + dayWidth + margin, dayY, pnt);
                    canvas.restore();
                    pnt.setTextSize(textSize);
                }

                target.add(SCCalendar.DAY_OF_MONTH, 1);
            }
        }
    }

    /**
     * Colours today's cell, and otherwise the cells outside baseDate's month; in-month days keep
     * the transparent bitmap, so the view's own background shows through.
     */
    private void drawingBackground(Canvas canvas, float wu, float hu, SCCalendar today, SCCalendar target) {
        Paint pntToday = new Paint();
        pntToday.setColor(ContextCompat.getColor(getContext(), R.color.today));

        Paint pntBack = new Paint();
        pntBack.setColor(ContextCompat.getColor(getContext(), R.color.appbackground));
        for (int y = 0; y < 6; y++) {
            for (int x = 0; x < 7; x++) {
                RectF rect = new RectF(x * wu, y * hu, (x + 1) * wu, (y + 1) * hu);
                if (target.isSameDay(today)) {
                    canvas.drawRect(rect, pntToday);
                } else if (!target.isSameMonth(baseDate)) {
                    canvas.drawRect(rect, pntBack);
                }
                target.add(SCCalendar.DAY_OF_MONTH, 1);
            }
        }
    }

    /**
     * Draws only the five inner horizontal and six inner vertical lines; the outer edge is not
     * stroked.
     */
    private void drawingFrame(Canvas canvas, int width, int height, float wu, float hu) {
        Paint pnt0 = new Paint();
        pnt0.setColor(ContextCompat.getColor(getContext(), R.color.colorCalendarBorder));
        pnt0.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.cal_border_width));

        for (int y = 1; y < 6; y++) {
            float by = y * hu;
            canvas.drawLine(0, by, width, by, pnt0);
        }

        for (int x = 1; x < 7; x++) {
            float bx = x * wu;
            canvas.drawLine(bx, 0, bx, height, pnt0);
        }
    }

    /**
     * Year-month-day keys of holiday records in list order; a day with several holidays appears
     * more than once.
     */
    protected List<String> getHolidayDates(List<SC_ScheduleData> schedule) {
        List<String> holi = new ArrayList<>();
        for (SC_ScheduleData data : schedule) {
            if (data.isHoliday()) {
                holi.add(data.calSdate.formatYMD());
            }
        }
        return holi;
    }

    /**
     * 指定座標の日付を計算する
     * @return 日付
     */
    public SCCalendar getPointedDate(float x, float y) {
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        float hu = (h / 6.0f);
        float wu = (w / 7.0f);
        SCCalendar firstDate = MonthlyFragmentPage.getFirstDate(monthStart, baseDate);
        int base = 0;
        // Column from x and row from y give the day index row·7 + column: with 100 × 120 px cells,
        // the point (250, 130) is column 2, row 1, so 9 days after the first date. Values past the
        // grid are not clamped.
        base += Math.floor(x / wu);
        base +=  (Math.floor(y / hu) * 7);
        firstDate.add(SCCalendar.DAY_OF_MONTH, base);
        return firstDate;
    }

    /**
     * Last date given to highLight, null when cleared; drawing uses it to re-apply the outline.
     */
    protected SCCalendar selectedDate;
    /**
     * 指定日中を強調表示する、戻り値は選択日の行数
     */
    public int highLight(SCCalendar targetDay) {
        selectedDate = targetDay;

        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        int row = 0;

        if (targetDay != null) {
            float hu = (h / 6.0f);
            float wu = (w / 7.0f);
            // Returns 0 before layout, but selectedDate is already stored, so a later drawing
            // applies the outline.
            if (w <= 0 || h <= 0) return 0;

            // Day index in the grid: the column is index mod 7 and the row is index / 7, so index
            // 17 gives column 3, row 2.
            int base = getDiffd(targetDay);
            int firstDate = base % 7;
            row = (base / 7);

            // A date before the grid gives a negative index, and Java's remainder keeps the sign,
            // so the outline is dropped and -999 tells the caller.
            if (firstDate < 0 || row < 0) {
                forShow = null;
                invalidate();
                return -999;
            }

            forShow = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(forShow);
            // Starts from drawn, so drawing must have produced that bitmap before a non-null date
            // is highlighted.
            canvas.drawBitmap(drawn, 0f, 0f, null);

            Paint paint0 = new Paint();
            paint0.setColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
            paint0.setStyle(Paint.Style.STROKE);
            paint0.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.cal_border_width) * 2);

            // The pre-increment turns the column into the right edge, so the box covers exactly
            // one cell.
            RectF rect = new RectF(firstDate * wu, row * hu, ++firstDate * wu, (row + 1) * hu);
            canvas.drawRect(rect, paint0);
        } else {
            forShow = null;
        }

        invalidate();

        return row;
    }

    /**
     * 表示先頭日から指定日までの日数を取得
     */
    public int getDiffd(SCCalendar target) {
        SCCalendar firstDate = MonthlyFragmentPage.getFirstDate(monthStart, baseDate);
        firstDate.trunk();
        // Each side's DST_OFFSET is added so a daylight-saving shift between the two dates does
        // not leave the difference an hour short of whole days. Integer division then truncates,
        // so a later time on the same day still maps to that day's index.
        return (int) ((target.getTimeInMillis() + target.get(SCCalendar.DST_OFFSET) - firstDate.getTimeInMillis() - firstDate.get(SCCalendar.DST_OFFSET)) / (1000L * 60 * 60 * 24));
    }

    /**
     * Cell sizes computed exactly as in drawing, for placing things over the grid.
     */
    public float getHUnit() {
        int h = getMeasuredHeight();
        return (h / 6.0f);
    }

    public float getWUnit() {
        int w = getMeasuredWidth();
        return (w / 7.0f);
    }

    private GestureDetector gesture;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Multi-finger events bypass the detector and are left unhandled.
        if (event.getPointerCount() == 1) {
            return gesture.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        // Returning true claims the gesture; otherwise GestureDetector reports false and the later
        // events of the sequence would not arrive.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {}

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        // Raw view coordinates are passed on; getPointedDate can turn them into a date.
        listener.onClick(this, motionEvent.getX(), motionEvent.getY());
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    /**
     * 長押し
     */
    @Override
    public void onLongPress(MotionEvent motionEvent) {
        listener.onLongClick(this, motionEvent.getX(), motionEvent.getY());
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        v = Math.abs(v);
        v1 = Math.abs(v1);
        // true means a mainly vertical fling: velocities (-300, 900) give 300 < 900.
        listener.onFling(v < v1);
        return true;
    }

    /**
     * A reserved bar row within the current week: the slot index, the event's end that manageSlots
     * uses to free it, and the key getPosition uses to detect an event already placed.
     */
    class Slot {
        public int slot = 0;
        public SCCalendar end;
        public String ukey;
        public Slot(int slot, SCCalendar end, String ukey) {
            this.slot = slot;
            this.end = end;
            this.ukey = ukey;
        }
    }
}
