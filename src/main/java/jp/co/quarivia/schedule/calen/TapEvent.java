/*
 * Receives touch gestures from calendar views: taps carry the view and touch coordinates, a fling
 * only a boolean.
 */
package jp.co.quarivia.schedule.calen;

import android.view.View;

public interface TapEvent {
    void onClick(View view, float x, float y);
    boolean onLongClick(View view, float x, float y);
    boolean onDoubleClick(View view, float x, float y);
    void onFling(boolean isUp);
}
