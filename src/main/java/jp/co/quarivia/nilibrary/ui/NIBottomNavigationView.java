/*
 * Bottom navigation view that after every measure forces labeled mode and turns off shifting on
 * each item. It writes the menu view's private labelVisibilityMode field through reflection. It
 * also copies each menu item's checked state to the matching item view.
 */
package jp.co.quarivia.nilibrary.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

import java.lang.reflect.Field;

public class NIBottomNavigationView extends BottomNavigationView {
    public NIBottomNavigationView(@NonNull Context context) {
        super(context);
    }

    public NIBottomNavigationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NIBottomNavigationView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        disableShiftMode();
    }

    private void disableShiftMode() {
        // Relies on the first child being the menu view; the cast throws otherwise.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) this.getChildAt(0);
        try {
            // If the field cannot be found, the exception is printed, the item loop is skipped and
            // measuring goes on unchanged.
            Field shiftingMode = menuView.getClass().getDeclaredField("labelVisibilityMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setInt(menuView, LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
            // Restores the accessibility flag once the value has been written.
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                // Item views are assumed to line up with menu items by index, so child i matches
                // getMenu().getItem(i).
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                // Turns off shifting on every item after each measure and keeps the checked state
                // in step with the menu.
                item.setShifting(false);
                item.setChecked(getMenu().getItem(i).isChecked());
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

}
