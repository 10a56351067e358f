/*
 * Supplies a drag shadow drawn from a bitmap set through setBitmap rather than from the view,
 * sized to that bitmap.
 */
package jp.co.quarivia.schedule.calen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

public class WeeklyShadowBuilder extends View.DragShadowBuilder {

    protected Bitmap drawn;

    public WeeklyShadowBuilder(View view) {
        super(view);
    }

    public void setBitmap(Bitmap b) {
        drawn = b;
    }

    @Override
    public void onProvideShadowMetrics(Point size, Point touch) {
        // Without a bitmap, size and touch are left unchanged.
        if (drawn == null) {
            return;
        }
        int width = drawn.getWidth();
        int height = drawn.getHeight();

        size.set(width, height);
        // The touch point is centered, a quarter of the way down: a 200 by 80 bitmap gives 100,
        // 20.
        touch.set(width / 2, height / 4);
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        if (drawn != null) {
            canvas.drawBitmap(drawn,0,0, null);
        }
    }
}
