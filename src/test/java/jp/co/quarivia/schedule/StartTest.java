/*
 * Launches the app as the launcher would, with no account registered, and checks the first screen.
 * It gets the launch intent from the package manager, builds that activity and idles the main
 * looper. It prints the server URL and all shown text to standard output, then asserts that the
 * container holds NoAuthFragment and that the bottom navigation is invisible.
 */
package jp.co.quarivia.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.quarivia.schedule.calen.NoAuthFragment;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
/** The README's start command: the app as the launcher opens it, and what its screen shows. */
public class StartTest {

    @Test
    public void launcherShowsTheNoAuthScreenWithoutAnAccount() throws Exception {
        // Port 0 lets the system pick a free port; the finally block stops the server even when an
        // assertion fails.
        StubServer server = new StubServer(0);
        try {
            System.out.println("Stand-in server: " + server.baseUrl());
            assertTrue(RuntimeEnvironment.getApplication() instanceof ScheduleApplication);
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage("jp.co.quarivia.schedule");
            // The activity class comes from the launch intent, so whichever activity the manifest
            // marks as launcher is tested.
            Activity main = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            StringBuilder screen = new StringBuilder();
            print(main.getWindow().getDecorView(), screen);
            System.out.println("Screen of " + main.getClass().getSimpleName() + ":\n" + screen);

            assertTrue(((AppCompatActivity) main).getSupportFragmentManager()
                    .findFragmentById(R.id.container) instanceof NoAuthFragment);
            assertEquals(View.INVISIBLE, main.findViewById(R.id.bottom_navigation).getVisibility());
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the view tree depth first. A view that is not shown is skipped with all its children,
     * and TextViews with empty text add nothing.
     */
    static void print(View v, StringBuilder out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
