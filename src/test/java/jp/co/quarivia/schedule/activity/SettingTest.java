/*
 * Checks that settings outlive a wipe of local data and decide what happens after it.
 * settingsThenWipe opens the settings screen from the drawer, taps the given switch rows, confirms
 * the delete, backs out and hands the screen's result to the main screen. The test calls it twice:
 * first turning auto update off and the privacy default on, then turning auto update back on. A
 * title changed on the server only shows which wipe refetched.
 */
package jp.co.quarivia.schedule.activity;

import static jp.co.quarivia.schedule.AppDriver.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Switch;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.quarivia.schedule.ServerTest;
import jp.co.quarivia.schedule.AppDriver;
import jp.co.quarivia.schedule.R;

/** Settings keep auto update and default privacy, and "delete" wipes the local data. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest extends ServerTest {

    /** Opens the settings from the drawer, taps the given rows, wipes the local data and goes back. */
    static SettingActivity settingsThenWipe(MainActivity main, int... areas) {
        Intent toSet = AppDriver.drawer(main, R.id.nav_setting);
        SettingActivity set = Robolectric.buildActivity(SettingActivity.class, toSet).setup().get();
        for (int area : areas) set.findViewById(area).performClick();
        set.findViewById(R.id.setting_deletedb_btn).performClick();
        // The latest dialog at this point is the delete confirmation.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A finished delete shows a further dialog, so a new latest dialog marks the wipe as done.
        AppDriver.waitFor(() -> ShadowAlertDialog.getLatestDialog() != confirm);   // "deleted"
        // Back ends the settings screen, and its result is passed to the main screen by hand so
        // the main screen can react to the wipe.
        set.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(main).receiveResult(toSet, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
        return set;
    }

    @Test
    public void wipeReloadsFromServerOnlyWithAutoUpdateAndPrivacyDefaultOpensNewAsPublic() throws Exception {
        MainActivity main = AppDriver.registered(server, "yamada", "yamada123");
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_list);
        // Rows are joined with bars, so the bar right after the title matches only the unchanged
        // title.
        AppDriver.waitFor(() -> rows(main, R.id.listed_list).contains("大阪出張|"));
        for (org.json.JSONObject r : server.store().records().values())   // changed on the server only
            if ("大阪出張".equals(r.optString("sc_title"))) r.put("sc_title", "大阪出張（延期）");

        settingsThenWipe(main, R.id.setting_autoupdate_area, R.id.setting_privacydefault_area);   // auto update off
        AppDriver.waitFor(() -> main.findViewById(R.id.listed_msg_area).isShown());
        AppDriver.settled(server);
        // With auto update off, the wiped list stays empty even though the server is running.
        assertEquals("", rows(main, R.id.listed_list));   // nothing fetched

        SettingActivity set = settingsThenWipe(main, R.id.setting_autoupdate_area);   // auto update on again
        // Both switches keep their state through the wipe.
        assertTrue(((Switch) set.findViewById(R.id.setting_autoupdate_switch)).isChecked());
        assertTrue(((Switch) set.findViewById(R.id.setting_privacydefault_switch)).isChecked());
        // With auto update on, the wipe is followed by a fetch that brings the title renamed on
        // the server.
        AppDriver.waitFor(() -> rows(main, R.id.listed_list).contains("大阪出張（延期）"));

        main.findViewById(R.id.fab_main).performClick();
        main.findViewById(R.id.fab_schedule).performClick();
        // The form is built from the intent the main screen started, so its switch shows the
        // privacy default.
        Activity reg = Robolectric.buildActivity(ScheduleFormRegActivity.class,
                AppDriver.started(main, ScheduleFormRegActivity.class)).setup().get();
        assertTrue(((Switch) reg.findViewById(R.id.sc_secret_c)).isChecked());   // public
    }
}
