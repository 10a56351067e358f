/*
 * Places a drop-target overlay inside a view. show makes the container visible, sizes and
 * positions its inner frame to rect through margin layout params, and sets start and end labels
 * (begin, and begin plus duration minutes) next to the frame. hide sets the container to GONE.
 */
package jp.co.quarivia.schedule.calen;

import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Calendar;

import jp.co.quarivia.schedule.R;

public class WeeklyDropTarget implements DropTarget {


    public void show(View v , RectF rect, SCCalendar begin, int duration, int mode){
        FrameLayout l = v.findViewById(R.id.fwp_droptarget);
        if(l.getVisibility() == View.GONE){
            l.setVisibility(View.VISIBLE);
        }

        FrameLayout ll = v.findViewById(R.id.fwp_droptarget_blue);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)ll.getLayoutParams();

        lp.width = (int)Math.floor(rect.width());
        lp.height = (int)Math.floor(rect.height());
        lp.leftMargin = (int)Math.floor(rect.left);
        lp.topMargin = (int)Math.floor(rect.top);
        ll.setLayoutParams(lp);

        int wMargin = v.getResources().getDimensionPixelSize(R.dimen.cal_text_space);

        // Clones begin so that the caller's calendar is not advanced. For example, begin 09:30
        // with duration 90 labels the end 11:00.
        SCCalendar c = begin.clone();
        c.add(Calendar.MINUTE, duration);
        TextView sdate = v.findViewById(R.id.fwp_droptarget_start);
        TextView edate = v.findViewById(R.id.fwp_droptarget_end);

        sdate.setText(begin.formatTime());
        edate.setText(c.formatTime());
        ViewGroup.MarginLayoutParams sdateParams = (ViewGroup.MarginLayoutParams)sdate.getLayoutParams();
        ViewGroup.MarginLayoutParams edateParams = (ViewGroup.MarginLayoutParams)edate.getLayoutParams();
        // A box whose left edge floors to 0 is in the first column. There, mode 1 puts the labels
        // above and below the frame, and other modes put them to its right. In other columns the
        // labels go to the left. Measured label sizes come from the latest layout pass, not from
        // the new text.
        if((int)Math.floor(rect.left) == 0){ //毎日左端
            if(mode == 1){ //待ち受け
                sdateParams.topMargin = (int) Math.floor(rect.top) - sdate.getMeasuredHeight();
                sdateParams.leftMargin = (int) Math.floor(rect.left) + wMargin;
                edateParams.topMargin = (int) Math.floor(rect.bottom) ;
                edateParams.leftMargin = (int) Math.floor(rect.left) + wMargin;
            }else{ //ドラッグ状態
                sdateParams.topMargin = (int) Math.floor(rect.top) - (sdate.getMeasuredHeight() / 2);
                sdateParams.leftMargin = (int) Math.floor(rect.left) + (int) Math.floor(rect.width()) + wMargin;
                edateParams.topMargin = (int) Math.floor(rect.bottom) - (edate.getMeasuredHeight() / 2);
                edateParams.leftMargin = (int) Math.floor(rect.left) + (int) Math.floor(rect.width()) + wMargin;
            }
        }else{ //それ以外
            sdateParams.topMargin = (int) Math.floor(rect.top) - (sdate.getMeasuredHeight() / 2);
            sdateParams.leftMargin = (int) Math.floor(rect.left) - sdate.getMeasuredWidth() - wMargin;
            edateParams.topMargin = (int) Math.floor(rect.bottom) - (edate.getMeasuredHeight() / 2);
            edateParams.leftMargin = (int) Math.floor(rect.left) - edate.getMeasuredWidth() - wMargin;
        }
        sdate.setLayoutParams(sdateParams);
        edate.setLayoutParams(edateParams);
    }

    @Override
    public void hide(View v){
        // A null view is ignored, so hide can be called before any view exists.
        if(v == null){
            return;
        }

        FrameLayout l = v.findViewById(R.id.fwp_droptarget);
        l.setVisibility(View.GONE);
    }
}
