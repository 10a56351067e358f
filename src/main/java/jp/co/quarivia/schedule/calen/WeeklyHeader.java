/*
 * Renders a header strip of day columns, one per day starting at a given date, into an offscreen
 * bitmap that onDraw then copies to the screen. drawing() sizes the strip from font metrics and
 * picks a one-line or two-line label layout. It then paints each column's background and label
 * with holiday, Saturday, Sunday and today styling, draws the borders and sets the view's layout
 * height. It must run after the view is measured and has layout params, and onDraw shows nothing
 * until it has run. The column count and time zone set through the setters are read only by
 * drawing(), so a change shows on its next call.
 */
package jp.co.quarivia.schedule.calen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import jp.co.quarivia.schedule.R;
import jp.co.quarivia.schedule.database.SC_ScheduleData;

public class WeeklyHeader extends View {

    private final static String TAG = "WeeklyHeader";

    /**
     * Number of day columns across the width; drawing divides the measured width by it.
     */
    private int rowCount = 7;
    protected TimeZone timezone = null;
    /**
     * Header image built by drawing and painted by onDraw; null until the first drawing call.
     */
    protected Bitmap drawn;

    public WeeklyHeader(Context context) {
        super(context);
    }
    public WeeklyHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public WeeklyHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public WeeklyHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setRowCount(int count) {
        rowCount = count;
    }

    public void setTimezone(TimeZone tz) {
        timezone = tz;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawn != null) {
            canvas.drawBitmap(drawn, 0, 0, null);
        }
    }

    /**
     * Draws columns for rowCount consecutive days starting at focustime, looking each day up in
     * holidays by its formatYMD key; a missing key marks an ordinary day, and holidays itself must
     * not be null. Returns the header height in pixels, which is also applied to the layout
     * params.
     */
    public float drawing(SCCalendar focustime, HashMap<String, SC_ScheduleData> holidays) {

        Paint paintDate = new Paint();
        paintDate.setAntiAlias(true);
        paintDate.setTextAlign(Paint.Align.CENTER);
        paintDate.setTextSize(getResources().getDimensionPixelSize(R.dimen.cal_text_size_m));

        Paint paintWeek = new Paint();
        paintWeek.setAntiAlias(true);
        paintWeek.setTextAlign(Paint.Align.CENTER);
        paintWeek.setTextSize(getResources().getDimensionPixelSize(R.dimen.cal_text_size));
        Paint paintBG = new Paint();
        paintBG.setStyle(Paint.Style.FILL);
        Paint paintBorder = new Paint();
        paintBorder.setStyle(Paint.Style.STROKE);
        paintBorder.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.cal_border_width));
        paintBorder.setColor(ContextCompat.getColor(getContext(), R.color.colorCalendarBorder));

        int margin = getResources().getDimensionPixelSize(R.dimen.cal_margin);
        int width = getMeasuredWidth();
        int height;

        // A width of 700 with 7 columns gives cwidth 100, so column 2 spans x 200 to 300.
        float cwidth = width / (float)rowCount;
        // Font metric top is negative, so bottom minus top gives the full line height of each
        // paint.
        float day_bottom_pos = paintDate.getFontMetrics().top;
        float day_text_height = paintDate.getFontMetrics().bottom - day_bottom_pos;
        float week_bottom_pos = paintWeek.getFontMetrics().top;
        float week_text_height = paintWeek.getFontMetrics().bottom - week_bottom_pos;

        // 通常の予定にタイトルが入っていてもよい場合の幅に収まるかどうか
        float fullLineText = paintDate.measureText("23（" + focustime.formatWeekDay() + "）勤労感謝の日");
        // Wide columns put the date, weekday and holiday title on one line; narrow ones put the
        // weekday above the date.
        boolean fullLine = (cwidth > fullLineText + margin * 2);

        float baseline = margin + (fullLine ? day_text_height : day_text_height + week_text_height) + margin;
        // Clamped to at least 1 because createBitmap rejects a zero height.
        height = Math.max((int)Math.floor(baseline),1);
        drawn = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas cv = new Canvas(drawn);

        int colorText = ContextCompat.getColor(getContext(), R.color.colorText);
        int colorHoliday = ContextCompat.getColor(getContext(), R.color.holiday);
        int colorSaturday = ContextCompat.getColor(getContext(), R.color.saturday);
        SCCalendar today = SCCalendar.getInstance(timezone);

        // The paints are shared by all columns, so bold and color are set again on every pass.
        for(int i = 0; i < rowCount; i++) {
            SC_ScheduleData schedule = holidays.get(focustime.formatYMD());

            String open = "";
            // Only non-legacy public holidays add their title to the label; other entries change
            // colors only.
            if ((schedule != null) && schedule.isNonLegacyHoliday() && schedule.isPublicHoliday()) {
                open = " " + schedule.title;
            }

            // Background priority: non-legacy holiday first, then today, then the normal header
            // color.
            if ((schedule != null) && schedule.isNonLegacyHoliday()) {
                paintBG.setColor(ContextCompat.getColor(getContext(), R.color.holidayBackground));
            }
            else if (focustime.isSameDay(today)) {
                paintBG.setColor(ContextCompat.getColor(getContext(), R.color.today));
            }
            else {
                paintBG.setColor(ContextCompat.getColor(getContext(), R.color.colorCalendarHead));
            }
            cv.drawRect(new RectF(i * cwidth, 0, (i+1) * cwidth, baseline), paintBG);

            int color;
            if (focustime.isSameDay(today)) {
                paintDate.setFakeBoldText(true);
                paintWeek.setFakeBoldText(true);
            }
            else {
                paintDate.setFakeBoldText(false);
                paintWeek.setFakeBoldText(false);
            }
            // Any holiday entry, even one whose title is not shown, gives the date the holiday
            // color, the same as Sunday.
            if ((focustime.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) || (schedule != null)) {
                color = colorHoliday;
            }
            else if (focustime.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                color = colorSaturday;
            }
            else {
                color = colorText;
            }
            paintDate.setColor(color);
            paintWeek.setColor(color);

            // Horizontal center of the column, the anchor for centered text; column 2 of width 100
            // gives 250.
            float left = (i + 0.5f) * cwidth;

            if (fullLine) {
                // dateText is the full label; monthDateText is only the date and weekday part,
                // whose width marks where the two clip regions meet.
                String dateText = focustime.get(Calendar.DAY_OF_MONTH) + "（" + focustime.formatWeekDay() + "）" + open;
                String monthDateText = focustime.get(Calendar.DAY_OF_MONTH) + "（" + focustime.formatWeekDay() + "）";
                float monthDateWidth = paintDate.measureText(monthDateText);
                float textWidth = paintDate.measureText(dateText);

                // The label is drawn twice from the same anchor: the first pass is clipped to the
                // date part and keeps the day color and bold, and the second, only for holiday
                // entries, is clipped to the rest and shows the title in plain, non-bold text.
                if (cwidth > textWidth + margin * 2) {
                    // diff is the left edge of the centered label within its column, e.g. (100 -
                    // 60) / 2 = 20.
                    float diff = (cwidth - paintDate.measureText(dateText)) / 2;
                    cv.save();
                    cv.clipRect(new RectF(diff + i * cwidth, margin,diff + i * cwidth + monthDateWidth, margin + week_text_height));
                    cv.drawText(dateText, left, week_text_height, paintDate);
                    cv.restore();
                    if (schedule != null)  {
                        cv.save();
                        cv.clipRect(new RectF(diff + i * cwidth + monthDateWidth, margin, (i + 1) * cwidth, margin + week_text_height));
                        paintDate.setFakeBoldText(false);
                        paintDate.setColor(colorText);
                        cv.drawText(dateText, left, week_text_height, paintDate);
                        cv.restore();
                    }

                }
                else {
                    // The label is too wide to center, so it starts at the column's left margin
                    // and the second clip cuts the title off at the column's right edge.
                    paintDate.setTextAlign(Paint.Align.LEFT);
                    cv.save();
                    cv.clipRect(new RectF(i * cwidth + margin, margin, i * cwidth + margin + monthDateWidth, margin + week_text_height));
                    cv.drawText(dateText, i * cwidth + margin, week_text_height, paintDate);
                    cv.restore();
                    if (schedule != null) {
                        cv.save();
                        cv.clipRect(new RectF(i * cwidth + margin + monthDateWidth, margin, (i + 1) * cwidth, margin + week_text_height));
                        paintDate.setFakeBoldText(false);
                        paintDate.setColor(colorText);
                        cv.drawText(dateText, i * cwidth + margin, week_text_height, paintDate);
                        cv.restore();
                    }
                    // Restores the center alignment that the next column's centered branch depends
                    // on.
                    paintDate.setTextAlign(Paint.Align.CENTER);
                }
            }
            else {
                // Two-line layout: the weekday goes on the first line with the smaller paint, and
                // the date and title on the second.
                cv.drawText(focustime.formatWeekDay(), left, week_text_height, paintWeek);

                String dateText = focustime.get(Calendar.DAY_OF_MONTH) + open;
                String monthDateText = String.valueOf(focustime.get(Calendar.DAY_OF_MONTH));
                float monthDateWidth = paintDate.measureText(monthDateText);
                float textWidth = paintDate.measureText(dateText);
                if (cwidth > textWidth + margin * 2) {
                    float diff = (cwidth - paintDate.measureText(dateText)) / 2;
                    cv.save();
                    cv.clipRect(new RectF(diff + i * cwidth, margin + day_text_height,diff + i * cwidth + monthDateWidth, margin + (margin + day_text_height - week_bottom_pos)));
                    // week_bottom_pos holds a negative font top, so subtracting it pushes the
                    // baseline one ascent below the margin plus one date line height.
                    cv.drawText(dateText, left, margin + day_text_height - week_bottom_pos, paintDate);
                    cv.restore();
                    if (schedule != null) {
                        cv.save();
                        cv.clipRect(new RectF(diff + i * cwidth + monthDateWidth, margin + day_text_height, (i + 1) * cwidth, margin + (margin + day_text_height - week_bottom_pos)));
                        paintDate.setFakeBoldText(false);
                        paintDate.setColor(colorText);
                        cv.drawText(dateText, left, margin + day_text_height - week_bottom_pos, paintDate);
                        cv.restore();
                    }
                }
                else {
                    paintDate.setTextAlign(Paint.Align.LEFT);
                    cv.save();
                    cv.clipRect(new RectF(i * cwidth + margin, margin + day_text_height, i * cwidth + margin + monthDateWidth, margin + (margin + day_text_height - week_bottom_pos)));
                    cv.drawText(dateText, i * cwidth + margin, margin + day_text_height - week_bottom_pos, paintDate);
                    cv.restore();
                    if (schedule != null) {
                        cv.save();
                        cv.clipRect(new RectF(i * cwidth + margin + monthDateWidth, margin + day_text_height, (i + 1) * cwidth, margin + (margin + day_text_height - week_bottom_pos)));
                        paintDate.setFakeBoldText(false);
                        paintDate.setColor(colorText);
                        cv.drawText(dateText, i * cwidth + margin, margin + day_text_height - week_bottom_pos, paintDate);
                        cv.restore();
                    }
                    paintDate.setTextAlign(Paint.Align.CENTER);
                }
            }
            // Steps focustime to the next day for the next column.
            focustime.add(Calendar.DAY_OF_MONTH, 1);
        }

        // A vertical line at each column's left edge, then one along the bottom.
        for(int i = 0; i < rowCount; i++) {
            cv.drawLine(i * cwidth, 0, i * cwidth, baseline, paintBorder);
        }
        cv.drawLine(0, baseline, width, baseline, paintBorder);

        // getLayoutParams must be non-null here, so the view has to be inside a layout; setting
        // the height makes the view match the bitmap.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = (int)Math.floor(baseline);
        setLayoutParams(params);
        return  baseline;
    }
}
