/*
 * Highlights one day cell of a month grid during a drag by sizing and placing a coloured frame
 * over it, and hides the whole overlay again.
 */
package jp.co.quarivia.schedule.calen;

import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import jp.co.quarivia.schedule.R;

class MonthlyDropTarget implements DropTarget {

    public void show(View parent, View row, int position, int offsetDayCount, int rowOffset) {
        int w = row.getMeasuredWidth();
        int h = row.getMeasuredHeight();
        // The row's measured size is split into 7 columns and 6 rows, so it must have been
        // measured first.
        float dw = (float)w/7f;
        float dh = (float)h/6f;
        int x = position % 7;
        // Example: a 700×600 row, position 9, offsetDayCount 0 and rowOffset 0 give x=2, y=1 and a
        // 100×100 cell at (200,100).
        int y = (position / 7) - offsetDayCount;

        RectF rect = new RectF(
                dw*x, dh*y+rowOffset,
                dw*(x+1), dh*(y+1)+rowOffset);

        FrameLayout droptargetLayout = (FrameLayout)parent.findViewById(R.id.fmp_droptarget);
        if (droptargetLayout.getVisibility() == View.GONE) {
            droptargetLayout.setVisibility(View.VISIBLE);
        }
        FrameLayout bg = (FrameLayout)parent.findViewById(R.id.fmp_droptarget_blue);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)bg.getLayoutParams();
        // The cell size and position are floored into the frame's width, height and margins.
        lp.width = (int)Math.floor(rect.width());
        lp.height = (int)Math.floor(rect.height());
        lp.leftMargin = (int)Math.floor(rect.left);
        lp.topMargin = (int)Math.floor(rect.top);
        bg.setLayoutParams(lp);
    }

    @Override
    public void hide(View parent) {
        // A null parent is ignored.
        if (parent != null) {
            FrameLayout frame = (FrameLayout)parent.findViewById(R.id.fmp_droptarget);
            frame.setVisibility(View.GONE);
        }
    }

}
