/*
 * Draws a single day's header into a bitmap. The background shows whether the day is a holiday or
 * today. The date is coloured by weekday or holiday, and a public holiday's name follows it in the
 * normal text colour. drawing resizes the view to the text height and returns that height.
 */
package jp.co.quarivia.schedule.calen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import jp.co.quarivia.schedule.R;
import jp.co.quarivia.schedule.database.SC_ScheduleData;

/**
 * WeeklyHeaderより 日付以外の表示がない分スッキリする
 */
public class DailyHeader extends WeeklyHeader {
    /**
     * Used only to decide which day counts as "now"; it stays null until setTimezone is called.
     */
    protected TimeZone timezone = null;

    public DailyHeader(Context context) {
        super(context);
    }

    public DailyHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DailyHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DailyHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    public void setTimezone(TimeZone timezone) {
        this.timezone=timezone;
    }

    @Override
    public float drawing(SCCalendar dt, HashMap<String, SC_ScheduleData> holidays) {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setTextAlign(Paint.Align.CENTER);
        p.setTextSize(getResources().getDimensionPixelSize(R.dimen.cal_text_size));

        Paint headerPaint = new Paint();
        headerPaint.setStyle(Paint.Style.FILL);

        Paint borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.cal_border_width)); // 細線
        borderPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorCalendarBorder));

        final int PADDING = getResources().getDimensionPixelSize(R.dimen.cal_margin);

        // The view must already be measured, since a zero width cannot make a bitmap.
        int dwidth = getMeasuredWidth();
        // Same formula as CalendarGeometry.textHeight, from the same cal_text_size and cal_margin
        // dimens, so the header matches one text line of the grid.
        float dheight = p.getFontMetrics().bottom - p.getFontMetrics().top + PADDING * 2;
        drawn = Bitmap.createBitmap(dwidth, (int)Math.floor(dheight), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(drawn);

        int clrText = ContextCompat.getColor(getContext(), R.color.colorText);
        int clrHoliday = ContextCompat.getColor(getContext(), R.color.holiday);
        int clrSaturday = ContextCompat.getColor(getContext(), R.color.saturday);
        SCCalendar now = SCCalendar.getInstance(timezone);
        String holidayName = "";

        // holidays is keyed by formatYMD, so at most one entry applies to the day.
        SC_ScheduleData head = holidays.get(dt.formatYMD());

        // Background priority: a non-legacy holiday comes first, then today, then the plain head
        // colour.
        if (head != null && head.isNonLegacyHoliday()) {
            headerPaint.setColor(ContextCompat.getColor(getContext(), R.color.holidayBackground));
        } else if (dt.isSameDay(now)) {
            headerPaint.setColor(ContextCompat.getColor(getContext(), R.color.today));
        } else {
            headerPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorCalendarHead));
        }

        if (dt.isSameDay(now)) {
            p.setFakeBoldText(true);
        } else {
            p.setFakeBoldText(false);
        }
        c.drawRect(new RectF(0, 0, (float)dwidth, dheight), headerPaint);

        if (head != null && head.isNonLegacyHoliday()) {
            if (head.isPublicHoliday()) {
                // Only a public holiday gets its name, with a leading space to separate it from
                // the date.
                holidayName = " "+ head.title;
            }
        }
        // 曜日・祝日で日付の文字色を決める
        if (dt.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY || head!=null) {
            p.setColor(clrHoliday);
        } else if (dt.get(Calendar.DAY_OF_WEEK)==Calendar.SATURDAY) {
            p.setColor(clrSaturday);
        } else {
            p.setColor(clrText);
        }
        // Baseline that puts the top of the text at PADDING, since FontMetrics.top is negative.
        float yMargin = PADDING - p.getFontMetrics().top;
        String wholeStr = dt.formatDate() + holidayName;
        // Width of the date part alone; the clip rectangles split the string at this point.
        float targetXPos = p.measureText(dt.formatDate());
        if (dwidth > p.measureText(wholeStr) + PADDING * 2) {
            // Left edge of the centred string. With width 400 and text 200, sx=100, so the first
            // clip covers 100 to 100+targetXPos.
            float sx = (dwidth - p.measureText(wholeStr)) / 2;
            c.save();
            // 土日祝の場合色変えるのでクリップしてから描画
            c.clipRect(new RectF(sx, PADDING, sx+targetXPos,PADDING + yMargin));
            // The whole string is drawn, but the clip shows only the date part in the weekday
            // colour. Drawing the full text both times keeps the glyphs in the same place.
            c.drawText(wholeStr, (float) (dwidth * 0.5), yMargin, p);
            c.restore();

            if (head != null) {
                c.save();
                // 祝日名は通常の文字色で表示
                c.clipRect(new RectF(sx + targetXPos, PADDING, dwidth + dwidth, PADDING+yMargin));
                p.setFakeBoldText(false);
                p.setColor(clrText);
                c.drawText(wholeStr, (float) (dwidth * 0.5), PADDING - p.getFontMetrics().top, p);
                c.restore();
            }
        } else {
            // The text does not fit with padding, so it is left-aligned at PADDING and anything
            // past the right edge is cut off by the bitmap.
            p.setTextAlign(Paint.Align.LEFT);
            c.save();
            c.clipRect(new RectF(PADDING, PADDING, PADDING + targetXPos, PADDING + yMargin));
            c.drawText(wholeStr, PADDING, yMargin, p);
            c.restore();

            if (head != null) {
                c.save();
                c.clipRect(new RectF(PADDING + targetXPos, PADDING, dwidth + dwidth, PADDING + yMargin));
                p.setFakeBoldText(false);
                p.setColor(clrText);
                c.drawText(wholeStr, PADDING, PADDING - p.getFontMetrics().top, p);
                c.restore();
            }
            p.setTextAlign(Paint.Align.CENTER);
        }

        // Left, right and bottom borders only; the top edge is left open.
        c.drawLine(0, 0, 0, dheight, borderPaint);
        c.drawLine(dwidth, 0, dwidth, dheight, borderPaint);
        c.drawLine(0, dheight, dwidth, dheight, borderPaint);

        ViewGroup.LayoutParams lp = getLayoutParams();
        // The view height is set to the floored header height so it matches the bitmap.
        // getLayoutParams must not be null here.
        lp.height = (int)Math.floor(dheight);
        setLayoutParams(lp);
        return dheight;
    }
}
