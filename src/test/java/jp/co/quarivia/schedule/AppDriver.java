package jp.co.quarivia.schedule;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;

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
        waitFor(() -> main.findViewById(R.id.bottom_navigation).isShown());
        return main;
    }
}
