/*
 * Draws a compact variant of the month grid into the parent's drawn bitmap. Each of the 42 cells
 * gets a centred day number, coloured by weekday or holiday and dimmed outside the month. The
 * selected day or today gets a circle, and a small dot marks days with ordinary events. The
 * selection is part of that bitmap rather than an overlay, so highLight(SCCalendar, List) stores
 * the date and redraws, while the one-argument highLight does nothing.
 */
package jp.co.quarivia.schedule.calen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import jp.co.quarivia.schedule.R;
import jp.co.quarivia.schedule.database.SC_ScheduleData;

/**
 * シンプルモード
 */

public class MonthlyDayBoxSimple extends MonthlyDayBox {
    private static final String TAG = "MonthlyDayBoxSimple";

    public MonthlyDayBoxSimple(Context context) {
        super(context);
    }

    public MonthlyDayBoxSimple(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MonthlyDayBoxSimple(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MonthlyDayBoxSimple(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawn != null) {
            canvas.drawBitmap(drawn, 0f, 0f, null);
        }
    }

    @Override
    public void drawing(List<SC_ScheduleData> schedule) {
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        float hu = h / 6.0f;
        float wu = w / 7.0f;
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
        pnt.setTextSize(textSize);
        // With CENTER alignment, the x given to drawText is the middle of the text, and the
        // baseline is placed on the cell's vertical centre.
        pnt.setTextAlign(Paint.Align.CENTER);
        pnt.setAntiAlias(true);
        float ascent = pnt.getFontMetrics().top;
        float lineHeight = pnt.getFontMetrics().bottom - pnt.getFontMetrics().top;

        Paint pnt2 = new Paint();
        pnt2.setStyle(Paint.Style.FILL);

        Paint pntsch = new Paint();
        pntsch.setStyle(Paint.Style.FILL);
        pntsch.setColor(ContextCompat.getColor(getContext(), R.color.colorText2));

        // 祝日一覧を取得
        List<String> holiList = getHolidayDates(schedule);

        // Draws only the horizontal separators, from this class's own private drawingFrame; the
        // parent's private version with vertical lines is not reached from here.
        drawingFrame   (canvas, w, h, wu, hu);

        // This local cursor shadows the baseDate field; the field, read as this.baseDate, still
        // decides which month is current.
        SCCalendar baseDate = firstDate.clone();
        baseDate.trunk();
        for (int y = 0; y < 6; y++) {
            for (int x = 0; x < 7; x ++) {
                // 選択日
                if (selectedDate != null && selectedDate.isSameDay(baseDate)) {
                    pnt2.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryLite));
                    // Radius is 40% of the shorter cell side: 100 × 120 px cells give a 40 px
                    // circle centred in the cell.
                    canvas.drawCircle(wu * (x + 0.5f), hu * (y + 0.5f), Math.min(wu, hu) * 0.4f, pnt2);
                }
                // 本日
                else if (today.isSameDay(baseDate)) {
                    pnt2.setColor(ContextCompat.getColor(getContext(), R.color.today));
                    canvas.drawCircle(wu * (x + 0.5f), hu * (y + 0.5f), Math.min(wu, hu) * 0.4f, pnt2);
                }

                // 日付の描画
                if (baseDate.get(SCCalendar.DAY_OF_WEEK) == SCCalendar.SUNDAY || holiList.contains(baseDate.formatYMD())) {
                    pnt.setColor(ContextCompat.getColor(getContext(), R.color.holiday));
                } else if (baseDate.get(SCCalendar.DAY_OF_WEEK) == SCCalendar.SATURDAY) {
                    pnt.setColor(ContextCompat.getColor(getContext(), R.color.saturday));
                } else {
                    pnt.setColor(ContextCompat.getColor(getContext(), R.color.colorText));
                }
                // 月以外の日付は薄く表示
                if (!baseDate.isSameMonth(this.baseDate)) {
                    // Alpha 80 of 255 dims neighbouring-month days; in-month days reset it to full
                    // because pnt is reused for every cell.
                    pnt.setAlpha(80);
                } else {
                    pnt.setAlpha(255);
                }
                String date = String.valueOf(baseDate.get(SCCalendar.DAY_OF_MONTH));
                canvas.drawText(date, wu * (x + 0.5f), hu * (y + 0.5f), pnt);

                // 予定の描画
                List<SC_ScheduleData> oneDay = getCurrentData(schedule, baseDate);
                if (oneDay.size() > 0) {
                    // A dot at 70% of the cell height with radius 5% of the shorter side (5 px for
                    // 100 × 120 cells) marks events being present, not how many there are.
                    canvas.drawCircle(wu * (x + 0.5f), hu * (y + 0.7f), Math.min(wu, hu) * 0.05f, pntsch);
                }
                baseDate.add(SCCalendar.DAY_OF_MONTH, 1);
            }
        }
    }

    @Override
    protected List<SC_ScheduleData> getCurrentData(List<SC_ScheduleData> schedule, SCCalendar targetDay) {
        List<SC_ScheduleData> current = new ArrayList<>();
        for (SC_ScheduleData sc : schedule) {
            if (!sc.isHoliday() && !"vacation".equals(sc.datatype) && !"birthday".equals(sc.datatype)) {
                if (targetDay.isInclude(sc.calSdate, sc.calEdate)) {
                    current.add(sc);
                }
            }
        }
        return current;
    }

    private void drawingFrame(Canvas canvas, int width, int height, float wu, float hu) {
        Paint pnt0 = new Paint();
        pnt0.setColor(ContextCompat.getColor(getContext(), R.color.colorCalendarBorder));
        pnt0.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.cal_border_width));

        for (int y = 1; y < 6; y++) {
            float by = y * hu;
            canvas.drawLine(0, by, width, by, pnt0);
        }
    }

    /**
     * Stores the selection and repaints the whole grid, since the selection circle lives in drawn;
     * returns 0 rather than a row.
     */
    public int highLight(SCCalendar targetDay, List<SC_ScheduleData> schedule) {
        selectedDate = targetDay;
        drawing(schedule);
        invalidate();
        return 0;
    }

    @Override
    public int highLight(SCCalendar targetDay) {
        return 0;
    }
}
