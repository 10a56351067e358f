/*
 * Something that can hide a given view, as a drag target.
 */
package jp.co.quarivia.schedule.calen;

import android.view.View;

public interface DropTarget {

    abstract public void hide(View v);
}
