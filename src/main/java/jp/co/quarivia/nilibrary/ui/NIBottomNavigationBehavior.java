/*
 * CoordinatorLayout behavior that moves the bottom navigation view opposite to an AppBarLayout
 * sibling. The first change records the app bar's top as a baseline. Each change then sets the
 * child's translationY to the baseline minus the current top. Example: baseline 0 and app bar top
 * -120 give a translation of +120, which moves the navigation down by 120 px.
 */
package jp.co.quarivia.nilibrary.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class NIBottomNavigationBehavior extends CoordinatorLayout.Behavior<NIBottomNavigationView> {
    /**
     * -1 means no baseline has been recorded yet.
     */
    private int defaultDependencyTop = -1;

    public NIBottomNavigationBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull NIBottomNavigationView child, @NonNull View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull NIBottomNavigationView child, @NonNull View dependency) {
        if (defaultDependencyTop == -1) {
            defaultDependencyTop = dependency.getTop();
        }

        child.setTranslationY( -dependency.getTop() + defaultDependencyTop);

        // Returning true tells the coordinator that the child's position has changed.
        return true;
    }
}
