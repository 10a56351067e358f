/*
 * Draws a multi-day timetable, with rowCount day columns and 24 hour rows, into an off-screen
 * bitmap, and maps touches back to schedules and times. drawing() gets sizes from CalendarGeometry
 * and draws the grid. For each day it picks the timed schedules, builds their boxes with
 * calcRect/calcYpos, narrows overlapping boxes in adjustOverlap, paints them with drawingSchedule
 * and records each box in dmap by ukey. onDraw shows the highlight bitmap forShow if one is set,
 * otherwise the base bitmap drawn. The highLight methods and getBitmap read drawn or dmap, so
 * drawing must have run before they are called.
 */
package jp.co.quarivia.schedule.calen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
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
import jp.co.quarivia.schedule.utils.UtilApp;

/**
 * 週間予定エリア
 */

public class WeeklyDayBox extends MonthlyDayBox implements View.OnTouchListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
    private static final String TAG = "WeeklyDayBox";

    /**
     * Number of day columns. getWUnit divides the measured width by it, and the grid and the
     * now-line span these many days. The setter only assigns, so drawing must be called again for
     * a change to show.
     */
    private int rowCount = 7; //描画列数
    /**
     * Passed to CalendarGeometry on every geometry rebuild. Like rowCount, it takes effect only on
     * the next drawing or hit-test call.
     */
    private float zoom = 1;

    /**
     * Maps ukey to the box from the last drawing call and is rebuilt on each call. A repeated ukey
     * keeps only the box drawn last, because HashMap.put overwrites it.
     */
    private Map<String, RectF> dmap;

    public void setRowCount(int n){
        rowCount = n;
    }

    public void setZoom(float val){
        zoom = val;
    }

    /**
     * Pairs a schedule with a mutable box. adjustOverlap edits the box in place, and
     * drawingSchedule and dmap then use the edited box.
     */
    private class Dset {
        public SC_ScheduleData schedule;
        public RectF rect;
        public Dset(SC_ScheduleData sch , RectF r){
            schedule = sch;
            rect = r;
        }
    }

    public WeeklyDayBox(Context context) {
        super(context);
        initialize();
    }

    public WeeklyDayBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public WeeklyDayBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public WeeklyDayBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    @Override
    protected void initialize(){
        super.initialize();
        // Starts with an empty map, so getTargetSchedule before any drawing returns "" and
        // getBitmap returns null.
        dmap = new HashMap<>();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean performLongClick() {
        return super.performLongClick();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The highlight takes priority; highLight("") sets forShow to null to fall back to the
        // plain drawing.
        if(forShow != null) {
            canvas.drawBitmap(forShow, 0, 0, null);
        }else if(drawn != null) {
            canvas.drawBitmap(drawn, 0, 0, null);
        }
    }

    public void drawing(SCCalendar calendar, List<SC_ScheduleData> schedule) {
        // Uses the measured size, so this only gives sensible geometry after the view has been
        // measured.
        CalendarGeometry geo = new CalendarGeometry(getResources() , getMeasuredWidth() , getMeasuredHeight(), zoom, rowCount);

        TextPaint tp = new TextPaint();
        tp.setTextSize(geo.textSize);
        tp.setAntiAlias(true);

        Paint p = new Paint();
        p.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.cal_border_width));
        Paint pWr = new Paint(); //返信用
        pWr.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.cal_border_width_need_reply));
        pWr.setPathEffect(new DashPathEffect(new float[] { 16, 8 } , 0));

        // Frees the old base bitmap's pixels. A forShow made earlier holds its own copy of the
        // pixels, so it stays drawable.
        if(drawn != null) {
            drawn.recycle();
        }
        //ベースの描画作成
        drawn = Bitmap.createBitmap(geo.width, geo.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(drawn);

        drawingFrame(canvas, geo.width, geo.height, geo.wUnit, geo.hUnit, geo.textHeight); //経過時間とかの枠描画
        dmap = new HashMap();
        // Works on a clone because the loop advances it one day per column. The caller's calendar
        // stays at the first day for drawingNowLine.
        SCCalendar cal = calendar.clone();
        //カレンダーの日数ループ
        for(int i=0;i < rowCount;i++){
            List<SC_ScheduleData> lst = getCurrentData(schedule, cal);
            List<Dset> dset = new ArrayList<>();
            for(SC_ScheduleData sch : lst){
                dset.add(new WeeklyDayBox.Dset(sch , calcRect(sch , cal , (i * geo.wUnit) , geo.wUnit , geo.hUnit , geo.textHeight)));
            }
            // Must run after every box of this day exists and before painting. dmap then stores
            // the narrowed boxes, so hit-testing matches what is drawn.
            adjustOverlap(dset , (i * geo.wUnit) , geo.wUnit); //予定が重なった場合にX軸の幅を補正

            for(Dset dt : dset){
                Paint use = p;
                // These assignments change the schedule objects themselves. The new title and
                // colours stay on the objects in the caller's list after drawing returns.
                if(dt.schedule.isNeedReply){ //返信必要の場合の描画補正
                    use = pWr;
                    dt.schedule.title = getResources().getString(R.string.word_reply_schedule);
                    dt.schedule.backColor = Constants.NEED_REPLY_SCHEDULE_BACK_COLOR; //背景は水色に
                    dt.schedule.borderColor = Constants.NEED_REPLY_SCHEDULE_BACK_COLOR_STROKE; //枠線はTEALに
                    dt.schedule.foreColor = Constants.NEED_REPLY_SCHEDULE_FORE_COLOR; //文字色は黒に
                }
                drawingSchedule(canvas, dt, tp, use, geo.textHeight, geo.margin);
                // Stores the box before drawingSchedule's margin inset, so the hit area also
                // includes the thin margin strips.
                dmap.put(dt.schedule.ukey, dt.rect);
            }
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        //現在時刻の現在線
        drawingNowLine(canvas, calendar, geo.textHeight, geo.width, geo.hUnit);

        ViewGroup.LayoutParams lp = getLayoutParams();
        //縦幅調整
        lp.height = geo.height;
        setLayoutParams(lp);
    }


    private void drawingSchedule(Canvas canvas, Dset dt , TextPaint tp, Paint p, float textHeight, int margin){
        // Insets a copy of the box so dmap's box is untouched. For example, with margin 8, left
        // 100 and right 200 become 108 and 196, and the bottom moves up by 4. The fill and stroke
        // reuse the caller's paint, so it is left in STROKE style with the border colour.
        float radius = getResources().getDimensionPixelSize(R.dimen.cal_border_round);

        RectF rectf = new RectF(dt.rect);
        rectf.left += margin; //スケジュール表示枠内のwMargin分ずらす
        rectf.right -= (margin / 2.0f);
        rectf.bottom -= (margin / 2.0f);

        p.setStyle(Paint.Style.FILL);
        // Color.parseColor throws IllegalArgumentException for a colour string it cannot parse.
        p.setColor(Color.parseColor(dt.schedule.backColor));
        canvas.drawRoundRect(rectf, radius, radius, p);
        p.setStyle(Paint.Style.STROKE);
        p.setColor(Color.parseColor(dt.schedule.borderColor));
        canvas.drawRoundRect(rectf, radius, radius, p);

        int pad = 0;
        canvas.save();
        // The clip keeps the icon and the wrapped title inside the rounded box. restore() at the
        // end undoes both this clip and the later translate.
        canvas.clipRect(rectf);

        int rcId = UtilApp.convertIconToResId(dt.schedule.icon);
        if(rcId != 0) {
            Bitmap bmp = UtilApp.getBitmapFromVector(getContext(), rcId);
            // The icon side is 70% of the text height, shifted down by 10%. For example,
            // textHeight 40 gives a 28 px icon placed 4 px lower.
            int wh = (int)Math.floor(textHeight * 0.7f);
            bmp = Bitmap.createScaledBitmap(bmp, wh, wh, false);
            pad = wh;
            canvas.drawBitmap(bmp, rectf.left + margin, rectf.top + (margin / 2) + (int)Math.floor(textHeight * 0.1f), p);
            bmp.recycle();
        }
        tp.setColor(Color.parseColor(dt.schedule.foreColor));

        String sub = dt.schedule.title;
        if(dt.schedule.isNewInfo){
            sub = Constants.NEW_INFO_DISP_SYMBOL + sub;
        }

        StaticLayout sl2 = null;
        // Lays out text only if the box is at least as wide as the icon plus the margin. With pad
        // 28 and margin 8, a box narrower than 36 px shows no title.
        if((int)Math.floor(rectf.width()) >= pad + margin) { //入りきる幅が無ければ削除
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StaticLayout.Builder builder = StaticLayout.Builder.obtain(sub, 0, sub.length(), tp, (int) Math.floor(rectf.width()));
                if (pad > 0) {
                    int[] padStart;
                    // Only the first line is indented by pad + margin so it starts right of the
                    // icon. StaticLayout applies the last array value, 0, to every later line.
                    padStart = new int[]{pad + margin, 0};
                    builder.setIndents(padStart, null);
                }
                sl2 = builder.build();
            } else {
                //Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                if (pad > 0) {
                    // Before API 23 there is no indent API, so leading spaces push the first line
                    // roughly past the icon.
                    sub ="　 " + sub;
                }
                sl2 = new StaticLayout(sub, tp, (int) Math.floor(rectf.width()), Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
            }
        }
        // StaticLayout draws at the origin, so the canvas is moved to the box's top-left corner.
        canvas.translate(rectf.left, rectf.top);
        if(sl2 != null) {
            sl2.draw(canvas);
        }
        canvas.restore();
    }

    /**
     * 被り部分を確認して幅を縮めて被らないようにする
     * @param dt
     * @param basic_x 土台の左位置
     * @param wUnit X軸の単位幅
     */
    private void adjustOverlap(List<WeeklyDayBox.Dset> dt , float basic_x , float wUnit){
        // Narrows boxes that overlap in place. For each box not yet adjusted, it takes every box
        // intersecting it and splits the column by the peak overlap count. Each box shifts one
        // slot right for each already placed box it still intersects. Example with wUnit 120 and
        // three mutually overlapping boxes: w is 40, so A gets 0–40, B 40–80 and C 80–120.
        List<WeeklyDayBox.Dset> cals = new ArrayList<>();

        for(WeeklyDayBox.Dset d : dt){
            // Dset does not override equals, so contains compares identity.
            if(cals.contains(d)){ //補正済み判定
                continue; //スキップ
            }

            List<WeeklyDayBox.Dset> set = getOverlaps(dt , d);
            // The set always includes d itself, because a box of non-zero size intersects itself.
            // Size 1 therefore means nothing else overlaps.
            if(set.size() <= 1){
                continue; //1件のみは確認不要
            }
            float w = wUnit / (calcPartitionCount(set)); //X単位幅を算出

            List<WeeklyDayBox.Dset> x = new ArrayList<>();
            for(WeeklyDayBox.Dset y : set){
                if(cals.contains(y)){
                    continue; //被り2件以上の補正の場合、案分済みはスキップ
                }
                int temp = 1; //adjusted coordinate
                for(WeeklyDayBox.Dset z : x){ //既に登録済みのオブジェクトを確定させる
                    // Only boxes placed within this group are checked. The left edge is updated
                    // during the loop, so later checks use the shifted box.
                    if(RectF.intersects(z.rect, y.rect)){ //xy交差判定 Xのみのほうが良い・・・
                        y.rect.left = (temp * w) + basic_x;
                        temp ++;
                    }
                }
                y.rect.right = y.rect.left + w;
                x.add(y);
                cals.add(y);
            }
        }
    }

    /**
     * 最大被り数を取得する
     * @param dt
     * @return
     */
    private int calcPartitionCount(List<WeeklyDayBox.Dset> dt){
        // Sweeps every integer y from the lowest top to the highest bottom and counts the boxes
        // covering that row, then returns the peak (at least 1). Example: boxes at 0–100, 50–150
        // and 120–200 give 2, not 3. The cost grows with the pixel height times the number of
        // boxes.
        int max = Integer.MIN_VALUE;
        int min = Integer.MAX_VALUE;
        for(WeeklyDayBox.Dset d : dt){
            max = Math.max(max, (int)Math.ceil(d.rect.bottom));
            min = Math.min(min, (int)Math.floor(d.rect.top));
        }

        int result = 1;
        for(int y = min; y < max ; y++){
            int temp = 0;
            for(WeeklyDayBox.Dset d : dt){
                if((y >= Math.floor(d.rect.top)) && (y < Math.ceil(d.rect.bottom))){
                    temp++; //被り数カウントアップ
                }
            }
            result = Math.max(result , temp);
        }
        return result;
    }

    /**
     * 被っている被写体を取得する
     * @param dt
     * @param basic 確認基準
     * @return
     */
    private List<WeeklyDayBox.Dset> getOverlaps(List<WeeklyDayBox.Dset> dt , WeeklyDayBox.Dset basic){
        // Returns every box that intersects basic, basic included. RectF.intersects is strict, so
        // a box ending at 10:00 and one starting at 10:00 are not counted as overlapping.
        List<WeeklyDayBox.Dset> result = new ArrayList<>();
        for(WeeklyDayBox.Dset d : dt){
            if(RectF.intersects(d.rect, basic.rect)) {
                result.add(d);
            }
        }
        return result;
    }

    private RectF calcRect(SC_ScheduleData dt , SCCalendar refer, float basic_x, float wUnit, float hUnit, float textHeight){
        RectF r = new RectF();
        r.left = basic_x;
        // Starts at the full column width; adjustOverlap may narrow it later.
        r.right = basic_x + wUnit; //暫定(この後の判定で被ってたら割る)

        // Clones are passed because calcYpos truncates the calendar it receives. Times outside the
        // reference day clamp to the 0:00 or 24:00 line.
        r.top = calcYpos(dt.calSdate.clone(), refer, textHeight, hUnit);
        r.bottom = calcYpos(dt.calEdate.clone(), refer, textHeight, hUnit);
        //0分表示の場合、textHeight分がない場合はtextHeightと同じとする
        if((r.bottom - r.top) < textHeight ){
            // Short or zero-length schedules get at least one text line of height. For example,
            // with textHeight 40 and hUnit 100, a 10:00 event spans y 1020 to 1060.
            r.bottom = r.top + textHeight;
        }
        return r;
    }

    /**
     * 枠線描画
     * @param canvas
     * @param width
     * @param height
     * @param wUnit
     * @param hUnit
     * @param textHeight
     */
    private void drawingFrame(Canvas canvas , final int width, final int height, final float wUnit, final float hUnit, final float textHeight){
        Paint p = new Paint();
        // Every y here uses the same textHeight/2 origin as calcYpos, so computed schedule
        // positions line up with these lines.
        float pad = textHeight / 2f;

        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.cal_border_width));

        p.setColor(ContextCompat.getColor(getContext(), R.color.colorCalendarBorder2));
        //30分ごとの線
        for(int i = 0; i < 24 ; i++){
            float y = (textHeight / 2f) + ((i + 0.5F) * hUnit);
            canvas.drawLine(0, y, width, y, p);
        }

        // Hour lines are drawn after the half-hour lines, in the main border colour. Vertical
        // lines mark each column's left edge only, so no line is drawn at the far right.
        p.setColor(ContextCompat.getColor(getContext(), R.color.colorCalendarBorder));
        //1時間ごとの線
        for(int i = 0; i < 25 ; i++){
            float y = (textHeight / 2f) + (i * hUnit);
            canvas.drawLine(0, y, width, y, p);
        }
        //曜日ごとの枠線
        for(int i = 0; i < rowCount ; i++){
            float x = (i * wUnit);
            canvas.drawLine(x, pad, x, height - pad, p);
        }
    }

    /**
     * 現在時刻の位置を示すライン
     * @param canvas
     * @param calendar
     * @param textHeight
     * @param width
     * @param hUnit
     */
    private void drawingNowLine(Canvas canvas , final SCCalendar calendar, float textHeight, int width, float hUnit){
        // Gets the current time in the inherited timezone. The line is drawn only when that time
        // lies strictly between the first column's 00:00 and calendar plus rowCount days.
        SCCalendar ref = SCCalendar.getInstance(timezone);
        SCCalendar from = calendar.clone();
        from.trunk(); //週初めの00:00時刻
        SCCalendar to = calendar.clone();
        to.add(Calendar.DAY_OF_MONTH , rowCount);

        if((from.before(ref) )&& (to.after(ref))) {
            //現在時間中のみ描画
            Paint p = new Paint();
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.cal_border_width) * 2);
            p.setColor(ContextCompat.getColor(getContext(), R.color.colorAccent));

            // ref is both cursor and reference. calcYpos reads its time and clones it before
            // truncating, so y reflects the current time of day.
            float y = calcYpos(ref, ref, textHeight, hUnit);
            canvas.drawLine(0, y, width, y, p);
        }
    }

    /**
     * Maps a time to a y coordinate: textHeight/2 plus the hours since the start of refer's day,
     * times hUnit. For example, 09:30 with hUnit 100 and textHeight 40 gives 20 + 9.5 * 100 = 970.
     * cursor itself is moved and truncated, so callers that need it afterwards pass a clone.
     */
    public static float calcYpos(SCCalendar cursor, SCCalendar refer, float textHeight, float hUnit){
        float y = 0;
        long from = cursor.getTimeInMillis();

        // The hours are measured from the start of refer's day and kept within 0 to 24, so a
        // next-day end yields 24 hours (the bottom line) and a previous-day start yields 0.
        SCCalendar base = refer.clone();
        base.trunk();

        cursor.trunk();
        long to = base.getTimeInMillis();
        float sec = (from - to) / 1000.0F;
        float range = Math.max(0F, Math.min(24F, sec / 3600.0F)); //差分を時間単位時間で取得
        y = (textHeight / 2f) + (range * hUnit);

        return y;
    }

    @Override
    protected List<SC_ScheduleData> getCurrentData(List<SC_ScheduleData> dt, SCCalendar basic){
        List<SC_ScheduleData> ret = new ArrayList<>();

        for(SC_ScheduleData d : dt){
            // A null alldayDisp also counts as a timed schedule. Only schedules that
            // basic.isInclude accepts for their start and end are kept.
            if(!"1".equals(d.alldayDisp)) { //終日イベント以外
                if (basic.isInclude(d.calSdate, d.calEdate)) {
                    ret.add(d);
                }
            }
        }
        return ret;
    }

    public String getTargetSchedule(float x, float y){
        // Returns "" when no box contains the point. HashMap order is not fixed, so if boxes
        // overlap, which key is found is not fixed either.
        String ukey = "";
        for(Map.Entry<String , RectF> ent : dmap.entrySet()){
            if(ent.getValue().contains(x, y)){
                ukey =  ent.getKey();
                break;
            }
        }
        return ukey;
    }

    /**
     * 押した位置の時間を算出する
     * @param x タップ位置
     * @param y タップ位置
     * @return
     */
    public SCCalendar getPointedDatetime(float x, float y, SCCalendar calendar){
        CalendarGeometry tryGeo = new CalendarGeometry(getResources() , getMeasuredWidth() , getMeasuredHeight(), zoom, rowCount);
        // Returns null above the 0:00 line or below the 24:00 line. x is not range-checked.
        if(y < (tryGeo.textHeight / 2f)){
            return null; //0:00：00以前のエリア
        }else if(y > tryGeo.textHeight / 2f + (tryGeo.hUnit * 24)){
            return null; //24:00以降のエリア
        }

        // This changes and returns the caller's calendar; highLight passes a clone for this
        // reason.
        calendar.trunk();  //first 00:00
        calendar.add(Calendar.DAY_OF_MONTH , (int) Math.floor(x / tryGeo.wUnit)); //日の移動
        //半時間刻みに直す
        calendar.add(Calendar.SECOND, (int) Math.floor((y - tryGeo.textHeight / 2f) / tryGeo.hUnit * 2 )* 3600/2); //分の移動
        return calendar;
    }

    /**
     * タイムテーブルに入るように始点を補正する
     * @param x
     * @param y
     * @param calendar
     * @param durationMinute
     * @return
     */
    public SCCalendar getPointedDatetime(float x, float y, SCCalendar calendar , int durationMinute){
        // Moves the start earlier so that start plus duration does not pass the next midnight. A
        // 90-minute slot tapped at 23:30 becomes 22:30. Ending exactly at midnight is kept,
        // because after is strict.
        SCCalendar cal = getPointedDatetime(x, y, calendar);
        if(cal == null){ //時間外(日付範囲外かどうかをもって判断する)
            return cal;
        }

        SCCalendar tryEnd = cal.clone();
        tryEnd.add(Calendar.MINUTE, durationMinute);
        //日付当日の最後ギリギリ
        SCCalendar now = cal.clone();
        now.trunk();
        now.add(Calendar.DAY_OF_MONTH ,1);
        if (tryEnd.after(now)) {
            cal = now;
            cal.add(Calendar.MINUTE ,-durationMinute); //終端から所要時間引いた時間にしてしまう
        }
        return cal;
    }

    public void highLight(String ukey){
        // "" clears the overlay. Otherwise a copy of drawn gets a half-transparent white box over
        // the stored rect. If the view is unmeasured, the method returns without invalidating.
        if(!"".equals(ukey)){
            RectF r = dmap.get(ukey);
            int w = getMeasuredWidth();
            int h = getMeasuredHeight();

            if((w <= 0) || (h <= 0)) {
                return;
            }
            forShow = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(forShow);

            canvas.drawBitmap(drawn, 0, 0, null);

            Paint p = new Paint();
            p.setColor(Color.WHITE);
            p.setStyle(Paint.Style.FILL);
            p.setAlpha(128);
            canvas.drawRect(r, p);
        }else{
            forShow = null;
        }
        invalidate();
    }

    public void highLight(float x, float y , SCCalendar refer){
        // Previews a 30-minute slot at the tapped time. The column comes from refer.dateDiff, the
        // day offset of the slot from refer.
        SCCalendar s = getPointedDatetime(x, y, refer.clone()); //30分単位の補正あり
        if(s == null){ //時間外(日付範囲外かどうかをもって判断する)
            return;
        }
        SCCalendar e = s.clone();
        e.add(Calendar.MINUTE, 30); //暫定30分

        //経過日数を取得しX方向単位幅から座標を取得して描画
        int diff = refer.dateDiff(s); //基準日からどれくらいずれているか

        //描画
        CalendarGeometry geo = new CalendarGeometry(getResources() , getMeasuredWidth() , getMeasuredHeight(), zoom, rowCount);

        forShow = Bitmap.createBitmap(geo.width, geo.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(forShow);

        canvas.drawBitmap(drawn, 0, 0, null);
        TextPaint tp = new TextPaint();
        tp.setTextSize(geo.textSize);
        tp.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryLite));
        tp.setStyle(Paint.Style.FILL);
        // Set after setColor so that alpha 128 replaces the colour's own alpha.
        tp.setAlpha(128);

        //位置を設定
        RectF r = new RectF();
        //Y軸座標Top
        r.top = calcYpos(s.clone(), s, geo.textHeight, geo.hUnit);
        //Y軸座標Bottom
        r.bottom = calcYpos(e, s, geo.textHeight, geo.hUnit);
        //X軸座標Left
        r.left = diff * geo.wUnit;
        //X軸座標Right
        r.right = (diff + 1) * geo.wUnit;
        //データ表示位置に四角描画
        canvas.drawRect(r, tp);

        invalidate();
    }

    /**
     * Canvas上の1時間あたりの高さを取得する
     * @return
     */
    @Override
    public float getHUnit(){
        // Rebuilds geometry from the current size and zoom. It matches the last drawing only if
        // neither has changed since.
        CalendarGeometry geo = new CalendarGeometry(getResources() , getMeasuredWidth() , getMeasuredHeight(), zoom, rowCount);
        return geo.hUnit;
    }

    @Override
    public float getWUnit() {
        return ((float)getMeasuredWidth() / (float)rowCount);
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        // Forwards the tap position to the inherited listener, and its result becomes the consumed
        // flag.
        return listener.onDoubleClick(this , event.getX(), event.getY());
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        // Returns false, so these events are left unconsumed.
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        return false;
    }


    public Bitmap getBitmap(SC_ScheduleData schedule){
        // Builds a drag image of one schedule from its box in the last drawing. It returns null if
        // that drawing did not include it.
        if(!dmap.containsKey(schedule.ukey)){
            return null;//そもそも存在しない
        }
        RectF r = new RectF(dmap.get(schedule.ukey));

        float scale = 1;
        int max = getResources().getDimensionPixelSize(R.dimen.cal_drag_max_size);
        if((r.width() > max) || (r.height() > max)){
            //XY比較して大きいヤツが最大値を超える場合→その比率で縮小する
            scale = Math.min( max / r.width(), max / r.height());
        }
        Bitmap b = Bitmap.createBitmap((int)Math.floor(r.width() * scale), (int)Math.floor(r.height() * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        canvas.scale(scale, scale);

        CalendarGeometry geo = new CalendarGeometry(getResources() , getMeasuredWidth() , getMeasuredHeight(), zoom, rowCount);
        TextPaint tp = new TextPaint();
        tp.setTextSize(geo.textSize);
        tp.setAntiAlias(true);
        Paint p = new Paint();
        p.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.cal_border_width));

        //X軸普遍でOK(位置合わせ)
        r.right -= r.left;
        r.bottom -= r.top;
        r.left = 0;
        r.top = 0;
        WeeklyDayBox.Dset dt = new WeeklyDayBox.Dset(schedule, r);
        drawingSchedule(canvas, dt, tp, p, geo.textHeight, geo.margin);
        return b;
    }
}
