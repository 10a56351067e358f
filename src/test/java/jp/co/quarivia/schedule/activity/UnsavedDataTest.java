/*
 * Follows a schedule saved while the stub server is stopped. The form is saved, the main screen's
 * unsaved menu item appears, and the unsaved list shows the title. A new stub server then starts
 * on the same port with the old device table, and pausing and resuming the main screen leads to
 * the upload. The test waits for the menu item to hide, checks that the server holds exactly one
 * such record, and rebuilds the unsaved list to see it empty.
 */
package jp.co.quarivia.schedule.activity;

import static jp.co.quarivia.schedule.AppDriver.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.test.platform.app.InstrumentationRegistry;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.quarivia.schedule.ServerTest;
import jp.co.quarivia.schedule.AppDriver;
import jp.co.quarivia.schedule.R;
import stubserver.StubServer;

/** A schedule saved while the server is down is listed as unsaved and uploaded on resume. */
@RunWith(RobolectricTestRunner.class)
public class UnsavedDataTest extends ServerTest {

    @Test
    public void savedOfflineIsListedThenUploadedOnResume() throws Exception {
        MainActivity main = AppDriver.registered(server, "yamada", "yamada123");
        // The server stops before the form opens, so the save cannot reach it.
        server.stop();
        main.findViewById(R.id.fab_main).performClick();
        main.findViewById(R.id.fab_schedule).performClick();
        Intent toReg = AppDriver.started(main, ScheduleFormRegActivity.class);
        Activity reg = Robolectric.buildActivity(ScheduleFormRegActivity.class, toReg).setup().get();
        ((EditText) reg.findViewById(R.id.sc_title_c)).setText("オフライン予定");
        shadowOf(reg).clickMenuItem(R.id.menu_save);
        // The form finishes even though the save failed, and its result is handed to the main
        // screen by hand.
        AppDriver.waitFor(reg::isFinishing);
        shadowOf(main).receiveResult(toReg, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
        MenuItem unsaved = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_unsaved);
        // The unsaved menu item turns visible once the failed save is kept.
        AppDriver.waitFor(unsaved::isVisible);

        shadowOf(main).clickMenuItem(R.id.menu_unsaved);
        Intent toList = AppDriver.started(main, UnsavedDataActivity.class);
        Activity list = Robolectric.buildActivity(UnsavedDataActivity.class, toList).setup().get();
        AppDriver.waitFor(() -> rows(list, R.id.listed_list).contains("オフライン予定"));

        StubServer again = new StubServer(server.port());   // the server answers again, knowing the device
        again.devices().putAll(server.devices());
        server = again;
        // Pausing and then resuming the main screen starts the upload; idling the looper for three
        // seconds lets the posted work run.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppDriver.waitFor(() -> !unsaved.isVisible());
        // Exactly one matching record on the new server means the schedule was uploaded once.
        assertEquals(1, again.store().records().values().stream()
                .filter(r -> "オフライン予定".equals(r.optString("sc_title"))).count());
        // A fresh list screen is built from the same intent, so its rows are read anew from the
        // local data.
        Activity after = Robolectric.buildActivity(UnsavedDataActivity.class, toList).setup().get();
        AppDriver.waitFor(() -> ((ListView) after.findViewById(R.id.listed_list)).getAdapter() != null);
        assertEquals("", rows(after, R.id.listed_list));
    }
}
