/*
 * Computes the pixel layout of a time-grid view: a column width per day, an hourly row height
 * scaled from text height, and a vertical position for a time of day.
 */
package jp.co.quarivia.schedule.calen;

import android.content.res.Resources;
import android.text.TextPaint;

import jp.co.quarivia.schedule.Constants;
import jp.co.quarivia.schedule.R;

class CalendarGeometry{
    private static final String TAG = "CalendarGeometry";
    int width, height, textSize, margin;
    float wUnit, hUnit;
    float textHeight; // textSize + marginTB
    float textMargin;

    CalendarGeometry(Resources r, int width, int height, float extendRatio, int days) {
        this.width = width;
        this.height = height;


        // ここはすべてのViewと共通
        // intはdimen指定
        this.textSize = r.getDimensionPixelSize(R.dimen.cal_text_size);
        this.margin = r.getDimensionPixelSize(R.dimen.cal_margin);

        // テキストの枠高さ（上下伸び代込み）
        TextPaint p = new TextPaint();
        p.setTextSize(this.textSize);
        // Font height plus a margin above and below. With a 30px font and a 5px margin this gives
        // 40.
        this.textHeight = p.getFontMetrics().bottom - p.getFontMetrics().top + this.margin * 2;
        this.textMargin = p.getFontMetrics().top;
        // 24時間分の高さがViewの最大サイズを超える場合は最大サイズに収める

        this.wUnit = (float)width / days;
        // Each hour gets two text lines scaled by extendRatio. For example, 40 and ratio 1 give
        // hUnit 80 and height 80*24+40 = 1960, and the width argument still sets wUnit.
        this.hUnit = this.textHeight * 2 * extendRatio;
        this.height = (int)Math.ceil(this.hUnit * 24) + (int)this.textHeight;
        if (this.height > Constants.MAX_SIZE_OF_VIEW) {
            this.height = Constants.MAX_SIZE_OF_VIEW;
            // When the view is capped, hUnit is recomputed so that 24 hours still fit under the
            // header line.
            this.hUnit = (this.height - (int)this.textHeight) / (float)24;
        }
    }

    int dateToYpos(SCCalendar date, int h) {
        SCCalendar d = date.clone();
        d.trunk();

        // Whole minutes between date and its trunk() copy; any seconds are dropped.
        int y = (int)((date.getTimeInMillis() - d.getTimeInMillis()) / 60000);
        // Minutes are scaled by (height - textHeight)/1440, and the item of height h is centred on
        // that point and clamped to [0, height - h]. With height 1960, 720 min → 960, and h=20
        // gives 950.
        return Math.min(Math.max(0, (int) Math.floor(y * ((this.height - this.textHeight) / 1440)) - h / 2), this.height - h);
    }
}
