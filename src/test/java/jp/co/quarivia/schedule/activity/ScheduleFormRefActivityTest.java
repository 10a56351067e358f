/*
 * Drives the reference screen of a shared meeting from the seed through a Robolectric-run app
 * against a stub server. The test signs in, opens the meeting from the list and checks its people
 * and facility fields. It then replies and reopens the meeting to see the reply kept, and follows
 * the near-facilities, attachment and web-version actions. The helpers read a view's text, open
 * the meeting and wait until its details show, and poll the started-activity queue for a view
 * intent. The near, attachment and web steps all start from the screen reopened after the reply,
 * so their order depends on that reopen.
 */
package jp.co.quarivia.schedule.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import jp.co.quarivia.schedule.ServerTest;
import jp.co.quarivia.schedule.AppDriver;
import jp.co.quarivia.schedule.R;

/** A schedule tapped in the calendar, its reply, near facilities, attachment and web link. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleFormRefActivityTest extends ServerTest {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Opens the meeting by its list row text and waits for the reply area to turn visible, which
     * callers treat as the sign that the details have loaded and fields can be read.
     */
    private static ScheduleFormRefActivity openMeeting(MainActivity main) {
        ScheduleFormRefActivity ref = AppDriver.openFromList(main, "会議 プロジェクト会議", ScheduleFormRefActivity.class);
        AppDriver.waitFor(() -> ref.findViewById(R.id.sc_reply_area).getVisibility() == View.VISIBLE);
        return ref;
    }

    /** The next screen started to view something (the system's permission requests are skipped). */
    private static Intent viewed(android.app.Activity a) {
        // A one-element array lets the polling lambda keep the intent it found, since a local
        // captured by a lambda must be effectively final.
        Intent[] next = new Intent[1];
        // Each poll pops one started intent, so intents that are not views are taken off the queue
        // and dropped until a view intent comes up.
        AppDriver.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(next[0].getAction()));
        return next[0];
    }

    @Test
    public void aSharedMeetingShowsItsFieldsKeepsTheReplyAndOpensNearFacilitiesFileAndWebLink() throws Exception {
        MainActivity main = AppDriver.registered(server, "yamada", "yamada123");
        ScheduleFormRefActivity ref = openMeeting(main);
        assertEquals("佐藤 花子（営業部）", text(ref, R.id.s_id_c));
        assertEquals("山田 太郎（営業部）\n鈴木 一郎（開発部）", text(ref, R.id.sc_share_c));
        assertEquals("会議室B", text(ref, R.id.sc_item_c));

        ((EditText) ref.findViewById(R.id.sc_reply_comment_c)).setText("参加します");
        ref.findViewById(R.id.sc_reply_yes_btn).performClick();
        // The stub store is read only once the screen is finishing, after the reply has been sent.
        AppDriver.waitFor(ref::isFinishing);
        // Replies sit in the record of schedule 5, keyed by user id; status "1" is what the yes
        // button stores.
        JSONObject reply = server.store().get("schedule", "5").getJSONObject("replies").getJSONObject("1001");
        assertEquals("1", reply.getString("status"));
        assertEquals("参加します", reply.getString("note"));
        AppDriver.handBack(main, ref);
        ScheduleFormRefActivity again = openMeeting(main);
        // The second screen reads the reply back from the server: the status shows as text and the
        // comment box is filled again.
        assertEquals("出席", text(again, R.id.sc_reply_status_mine));
        assertEquals("参加します", text(again, R.id.sc_reply_comment_c));

        again.findViewById(R.id.sc_item_near_btn).performClick();
        ScheduleFormRefItemNearActivity near = AppDriver.open(again, ScheduleFormRefItemNearActivity.class);
        WebView web = near.findViewById(R.id.item_near_web_view);
        AppDriver.waitFor(() -> web.getVisibility() == View.VISIBLE);
        // The near-facilities page is rendered from an HTML string, so the check looks inside the
        // last data loaded into the WebView rather than at a URL.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("会議室A"));

        // A device with shared storage, the storage permission and an app that views text.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Pointing the public directory at the storage root lets the test read the saved
        // attachment back from that root.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        shadowOf(again.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.View");
        // Registering an activity with a text/plain view filter gives the view intent somewhere to
        // resolve on the device.
        shadowOf(again.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(again.getPackageManager()).addIntentFilterForActivity(viewer, new IntentFilter(Intent.ACTION_VIEW, "text/plain"));
        ((LinearLayout) again.findViewById(R.id.sc_attach_c)).getChildAt(0).findViewById(R.id.attach_area).performClick();
        Intent opened = viewed(again);
        Uri file = opened.getData();
        assertEquals("jp.co.quarivia.schedule.fileprovider", file.getAuthority());
        assertEquals("text/plain", opened.getType());
        // The content URI's path begins with an external segment that stands for the storage root,
        // so removing it gives the file's place on disk.
        byte[] saved = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), file.getPath().replaceFirst("^/external/", "")).toPath());
        // The bytes on disk must match the text of the first file in the stub store, encoded as
        // UTF-8.
        assertArrayEquals(server.store().data.getJSONArray("files").getJSONObject(0).getString("text").getBytes(StandardCharsets.UTF_8), saved);

        shadowOf(again).clickMenuItem(R.id.menu_open_webversion);
        String link = viewed(again).getDataString();
        // The link must carry the schedule key 5 and the first token the stub API issued; the link
        // itself is the failure message.
        assertTrue(link, link.endsWith("?p=form&key=5&abtoken=" + server.api().abTokens.get(0)));
    }
}
