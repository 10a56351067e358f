/*
 * Removes the scanner laser from the barcode viewfinder by setting its alpha to zero before each
 * draw of the parent view.
 */
package jp.co.quarivia.nilibrary.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.journeyapps.barcodescanner.ViewfinderView;

public class NIViewfinderView extends ViewfinderView {
    public NIViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // keep the scanner laser invisible
        scannerAlpha = 0;
        // The parent draws with the zeroed alpha, so the laser line is drawn fully transparent.
        super.onDraw(canvas);
    }
}
