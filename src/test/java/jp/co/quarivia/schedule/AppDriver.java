package jp.co.quarivia.schedule;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import jp.co.quarivia.schedule.activity.MainActivity;
import stubserver.StubServer;

/**
 * Drives the app as a user would: opens the launcher activity, registers the device from the
 * drawer through the library's login screen against the stand-in server, and waits for the
 * asynchronous server calls while the main looper runs.
 */
public final class AppDriver {
    private AppDriver() {
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static ActivityController<MainActivity> openMain() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Taps a drawer item of MainActivity and returns the activity it started. */
    public static Intent drawer(MainActivity main, int itemId) {
        MenuItem item = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(itemId);
        main.onNavigationItemSelected(item);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Fills the login screen and taps its login button. */
    public static void login(Activity auth, String url, String id, String password) {
        ((EditText) auth.findViewById(jp.co.quarivia.nilibrary.R.id.aauth_pass_url_c)).setText(url);
        ((EditText) auth.findViewById(jp.co.quarivia.nilibrary.R.id.aauth_pass_id_c)).setText(id);
        ((EditText) auth.findViewById(jp.co.quarivia.nilibrary.R.id.aauth_pass_pass_c)).setText(password);
        auth.findViewById(jp.co.quarivia.nilibrary.R.id.aauth_pass_btn).performClick();
    }

    /**
     * Registers with the password of a user the server keeps, from MainActivity's drawer, and
     * hands the login screen's result back to MainActivity, which then fetches the basic data.
     */
    public static MainActivity registered(StubServer server, String id, String password) {
        MainActivity main = openMain().get();
        Intent toAuth = drawer(main, R.id.nav_auth);
        assertNotNull(toAuth);
        Activity auth = Robolectric.buildActivity(
                jp.co.quarivia.nilibrary.auth.AuthActivity.class, toAuth).setup().get();
        login(auth, server.baseUrl(), id, password);
        waitFor(auth::isFinishing);
        shadowOf(main).receiveResult(toAuth, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        calendarLoaded(main);
        settled(server);
        return main;
    }

    /**
     * Waits until the app has nothing left to do for 200 ms on end: no call at the server, no
     * background task, nothing due on the main thread. The calendar hides its progress bar on the
     * local read already, while the fetch from the server that follows it is still under way.
     */
    public static void settled(StubServer server) {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int[] quiet = {0};
        waitFor(() -> (quiet[0] = server.busy.get() == 0 && pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                && shadowOf(Looper.getMainLooper()).isIdle() ? quiet[0] + 1 : 0) >= 10);
    }

    /**
     * Waits until MainActivity has left the no-auth screen after registering and has hidden its
     * progress bar, which it does on the first (local) read of the new account's schedules.
     */
    public static void calendarLoaded(MainActivity main) {
        waitFor(() -> !(main.getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof jp.co.quarivia.schedule.calen.NoAuthFragment)
                && main.findViewById(R.id.app_bar_progress).getVisibility() != android.view.View.VISIBLE);
    }

    /** The next activity that from started of the given class (earlier ones are skipped). */
    public static Intent started(Activity from, Class<? extends Activity> cls) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                && next[0].getComponent() != null && cls.getName().equals(next[0].getComponent().getClassName()));
        return next[0];
    }

    /** The rows a list shows (schedule titles or picker names), each followed by "|". */
    public static String rows(Activity a, int listId) {
        android.widget.ListView l = a.findViewById(listId);
        StringBuilder b = new StringBuilder();
        for (int i = 0; l != null && l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
            Object o = l.getAdapter().getItem(i);
            b.append(o instanceof ShainSelectItem ? ((ShainSelectItem) o).getName()
                    : ((jp.co.quarivia.schedule.database.SC_ScheduleData) o).title).append('|');
        }
        return b.toString();
    }

    /** Waits until a list shows a row with exactly this title (or name) and taps it. */
    public static void tapRow(Activity a, int listId, String title) {
        waitFor(() -> java.util.Arrays.asList(rows(a, listId).split("\\|")).contains(title));
        ((android.widget.ListView) a.findViewById(listId)).performItemClick(null,
                java.util.Arrays.asList(rows(a, listId).split("\\|")).indexOf(title), 0);
    }

    /** Shows the list view, taps the schedule with this title and opens the screen it starts. */
    public static <T extends Activity> T openFromList(MainActivity main, String title, Class<T> screen) {
        ((com.google.android.material.bottomnavigation.BottomNavigationView) main.findViewById(R.id.bottom_navigation))
                .setSelectedItemId(R.id.navigation_list);
        tapRow(main, R.id.listed_list, title);
        return Robolectric.buildActivity(screen, started(main, screen)).setup().get();
    }

    /** Opens the screen that from started last (as the system would) and returns it. */
    public static <T extends Activity> T open(Activity from, Class<T> screen) {
        return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    public static void handBack(Activity from, Activity screen) {
        shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The message of the dialog shown last ("" when there is none). */
    public static String dialogMessage() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.TextView v = d == null ? null : d.findViewById(android.R.id.message);
        return v == null ? "" : v.getText().toString();
    }

    /** Presses OK (the positive button) of the dialog shown last and lets its handler run. */
    public static void pressOk() {
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
