/*
 * Drives the app's Firebase messaging service directly, using RemoteMessage objects built from
 * key/value pairs. The first test checks three effects: a new token reaches the server, a message
 * with no category refreshes the data so a server-side edit lands in the local table, and a
 * "newinfo" message posts a notification on its own channel. After that, the list tab shows the
 * updated title. The static helpers localRaw and listTitles read the local database and the shown
 * list, and other tests reuse them.
 */
package jp.co.quarivia.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.quarivia.schedule.activity.MainActivity;
import jp.co.quarivia.schedule.database.SC_ScheduleData;

/** Push messages and the token, delivered to the service as Firebase would. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest extends ServerTest {

    /**
     * keyValues alternates key and value, so ("from", "12345") yields a bundle with from=12345.
     */
    static RemoteMessage message(String... keyValues) {
        Bundle b = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) b.putString(keyValues[i], keyValues[i + 1]);
        return new RemoteMessage(b);
    }

    /**
     * Takes the first row with this ukey; when none exists it returns an empty string, so contains
     * checks simply fail until the data lands.
     */
    static String localRaw(String ukey) {
        List<SC_ScheduleData> rows = ScheduleApplication.getScheduleApplication().getScheduleComponent().getOrmaDatabase()
                .relationOfSC_ScheduleData().selector().where("ukey = ?", ukey).toList();
        return rows.isEmpty() ? "" : rows.get(0).rawData;
    }

    /** The title text of every row of the shown list view, scrolled into sight or not. */
    static String listTitles(MainActivity main) {
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
        // The fragment or its view may not exist yet; a null list makes the loop below add nothing
        // and the result is empty.
        ListView list = shown == null || shown.getView() == null ? null : shown.getView().findViewById(R.id.listed_list);
        StringBuilder out = new StringBuilder();
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Each title is followed by a newline, so callers can match one whole title including
            // its trailing newline.
            out.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.listed_item_title)).getText()).append('\n');
        }
        return out.toString();
    }

    @Test
    public void newInfoNotifiesOtherMessagesRefreshAndTheTokenIsSent() throws Exception {
        MainActivity main = AppDriver.registered(server, "yamada", "yamada123");
        ScheduleMessagingService service = Robolectric.buildService(ScheduleMessagingService.class).create().get();

        service.onNewToken("push-token-1");
        server.store().get("schedule", "4").put("sc_title", "顧客訪問（変更）");
        // This message has only a "from" key and no category; the test expects it to trigger a
        // refresh that fetches the edited title.
        service.onMessageReceived(message("from", "12345"));
        // Runs one second of main-looper work so that delayed posts from the refresh execute
        // before polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppDriver.waitFor(() -> localRaw("schedule::4").contains("顧客訪問（変更）"));
        assertTrue(server.tokens.containsValue("push-token-1"));

        service.onMessageReceived(message("category", "newinfo", "title", "新着", "body", "予定が更新されました",
                "sid", "1001", "ukey", "schedule::4"));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        AppDriver.waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("schedule.newInfo", shown.getChannelId());
        assertEquals("予定が更新されました", shown.extras.getString(Notification.EXTRA_TEXT));

        main.findViewById(R.id.navigation_list).performClick();
        // The expected text ends with a newline, so only a row whose full title matches, prefix
        // included, passes.
        AppDriver.waitFor(() -> listTitles(main).contains("ℹ️外出 顧客訪問（変更）\n"));
    }
}
