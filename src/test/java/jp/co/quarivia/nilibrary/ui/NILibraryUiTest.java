/*
 * Robolectric tests of the library's screens and helpers, each run against a stub server that
 * LibraryHost.registered starts for account "1001" before the test and that stop() shuts
 * afterwards. The served helper rebuilds the bytes the server holds for a file key, so a file that
 * is shown, saved or written can be compared with them byte for byte. Work that finishes later is
 * waited on through LibraryHost.await, whose boolean result most tests assert. The tests cover the
 * image preview and its save, downloads offered to a viewer, the icon cache, the guidance dialog,
 * and links that get a one-time token.
 */
package jp.co.quarivia.nilibrary.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import jp.co.quarivia.nilibrary.LibraryHost;
import jp.co.quarivia.nilibrary.NILibraryApplication;
import jp.co.quarivia.nilibrary.R;
import jp.co.quarivia.nilibrary.database.IconCache;
import jp.co.quarivia.nilibrary.file.FileDownloadManager;
import jp.co.quarivia.nilibrary.mdl.NIAppGuidance;
import jp.co.quarivia.nilibrary.mdl.NIIconCacheMdl;
import jp.co.quarivia.nilibrary.telecom.NITelecomCallBack;
import jp.co.quarivia.nilibrary.telecom.NITelecomPayload;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Image preview, file download, icon cache, guidance dialog, web view and link handling. */
@RunWith(RobolectricTestRunner.class)
public class NILibraryUiTest {
    /**
     * Replaced before each test; served and the link tests read its API and base URL.
     */
    private StubServer server;

    @Before
    public void start() throws Exception { server = LibraryHost.registered("1001"); }

    @After
    public void stop() { server.stop(); }

    /** The bytes the server serves for a file key, joined from its parts. */
    private byte[] served(String key) throws Exception {
        // The reply splits the file into split_count parts named image0, image1 and so on; with a
        // split_count of 2, image0 and then image1 are decoded and appended in that order.
        JSONObject f = server.api().library.download(new JSONObject().put("filekey", key), "1001");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < f.getInt("split_count"); i++) out.write(Base64.getDecoder().decode(f.getString("image" + i)));
        return out.toByteArray();
    }

    /** Opens the image preview of an attachment. */
    private static Activity preview(String attach) {
        // The attach extra is the attachment's JSON as a string; setup() takes the activity
        // through create, start and resume.
        Intent preview = new Intent().setClassName("jp.co.quarivia.schedule", NIImagePreviewActivity.class.getName()).putExtra("attach", attach);
        return Robolectric.buildActivity(NIImagePreviewActivity.class, preview).setup().get();
    }

    /** Opens the preview of the server's image 601 and waits until it shows. */
    private static Activity previewed() throws InterruptedException {
        Activity a = preview("{\"filekey\":\"601\",\"name\":\"map.png\",\"img\":1}");
        // The last loaded URL stays null until the download ends and the preview loads the local
        // file.
        assertTrue(LibraryHost.await(() -> shadowOf((WebView) a.findViewById(R.id.ni_image_web_view)).getLastLoadedUrl() != null));
        return a;
    }

    @Test
    public void previewShowsTheDownloadedImageAndFilesAreOffered() throws Exception {
        Activity a = previewed();
        WebView web = a.findViewById(R.id.ni_image_web_view);
        assertEquals("map.png", a.getTitle().toString());
        // The loaded URL points at a local file, which is read back to compare it with what the
        // server holds.
        File shown = new File(Uri.parse(shadowOf(web).getLastLoadedUrl()).getPath());
        assertArrayEquals(served("601"), Files.readAllBytes(shown.toPath()));

        // Other files go to the shared Downloads collection and are offered to a viewer app.
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType("text/plain");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        Uri entry = ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1);   // Robolectric numbers inserts from 1
        // With the next insert id set to 0, the Downloads entry gets id 1 as the URI above
        // expects, so its bytes reach written through the supplier.
        shadowOf(a.getContentResolver()).setNextDatabaseIdForInserts(0);
        shadowOf(a.getContentResolver()).registerOutputStreamSupplier(entry, () -> written);
        // img 0 marks the attachment as a file that is not an image, so it is saved to Downloads
        // instead of being previewed.
        new FileDownloadManager(a).downloadAttach(new JSONObject("{\"filekey\":\"501\",\"img\":0}"), null);
        Intent[] opened = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so it is kept in a one-element
        // array for the assertions.
        assertTrue(LibraryHost.await(() -> (opened[0] = shadowOf(a).getNextStartedActivity()) != null));
        assertEquals("text/plain", opened[0].getType());
        assertEquals(entry, opened[0].getData());
        assertArrayEquals(served("501"), written.toByteArray());
    }

    @Test
    public void aPreviewedImageIsSavedToThePictures() throws Exception {
        Activity a = previewed();
        shadowOf(a).clickMenuItem(R.id.action_save_img);
        // The preview finishes only once the image has been saved.
        assertTrue(a.isFinishing());
        // Id 1 is the first insert into the Images collection in this test.
        Uri saved = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        try (java.io.InputStream in = a.getContentResolver().openInputStream(saved)) {
            assertArrayEquals(served("601"), in.readAllBytes());
        }

        // With the server out of reach nothing is downloaded, so save leaves the screen open.
        server.stop();
        // A new preview can download nothing while the server is stopped, so there is no image to
        // save.
        Activity gone = preview("{\"filekey\":\"601\",\"name\":\"map.png\",\"img\":1}");
        shadowOf(gone).clickMenuItem(R.id.action_save_img);
        assertFalse(gone.isFinishing());
    }

    @Test
    public void iconsAreFetchedIntoTheCacheAndServedFromIt() throws Exception {
        NIIconCacheMdl mdl = new NIIconCacheMdl();
        // an icon changed a minute ago, before the server's copy was made
        JSONObject upd = new JSONObject().put("sl_1002", String.valueOf(System.currentTimeMillis() / 1000 - 60));
        String[] toFetch = new String[1];
        // The callback receives the sids to fetch, the ufids and the cached entries; key sl_1002
        // comes back as sid "1002".
        mdl.getKeysUpdateIcon(upd, (sids, ufids, caches) -> toFetch[0] = sids);
        assertTrue(LibraryHost.await(() -> toFetch[0] != null));
        assertEquals("1002", toFetch[0]);

        // geticon as the choice screens send it; its reply goes into the IconCache table.
        boolean[] saved = new boolean[1];
        NITelecomPayload<String, String> payload = new NITelecomPayload<>();
        payload.oneSet("geticon", new HashMap<>(Map.of("sids", toFetch[0])), new NITelecomCallBack() {
            // Errors are ignored here, so a failed geticon makes the await below return false.
            @Override public void onTelecomCallback(JSONObject json) { mdl.saveIconCache(json, () -> saved[0] = true); }
            @Override public void onTelecomError(int code, String message) { }
        });
        NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNITelecom().communication(payload);
        assertTrue(LibraryHost.await(() -> saved[0]));
        List<IconCache> loaded = new ArrayList<>();
        // Two keys are requested, but only sl_1002 was fetched, so a single row must come back.
        mdl.loadIconCache(loaded::addAll, new HashSet<>(List.of("sl_1002", "sl_1003")));
        assertTrue(LibraryHost.await(() -> loaded.size() == 1));
        assertEquals("sl_1002", loaded.get(0).key);
        // The MIME decoder also accepts base64 that contains line breaks.
        assertTrue(Base64.getMimeDecoder().decode(loaded.get(0).data).length > 0);

        // Cleared so that the await waits for the second callback and not the first.
        toFetch[0] = null;
        List<IconCache> cached = new ArrayList<>();
        mdl.getKeysUpdateIcon(upd, (sids, ufids, caches) -> { cached.addAll(caches); toFetch[0] = sids; });
        assertTrue(LibraryHost.await(() -> toFetch[0] != null));
        // With the icon now cached there is nothing to fetch, and the cached entry carries the
        // same data that was loaded.
        assertEquals("", toFetch[0]);
        assertEquals(loaded.get(0).data, cached.get(0).data);
    }

    @Test
    public void guidancePagesAndLinksOpenWithTheSitesToken() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup() so the activity is created with the library theme.
        controller.get().setTheme(R.style.NILibraryTheme);
        AppCompatActivity a = controller.setup().get();
        // The saved version date becomes the shown date, as an int, once the dialog is closed.
        new NIAppGuidance().saveServerGuidanceVerDate("20260101");
        NIAppGuidanceDialog dialog = NIAppGuidanceDialog.newInstance(null, true);
        dialog.show(a.getSupportFragmentManager(), "guidance");
        // Its result is unused; the call only gives the dialog transaction a pass before its views
        // are read.
        LibraryHost.await(() -> true);
        ViewPager2 pager = dialog.getDialog().findViewById(R.id.ni_guidance_pager);
        assertEquals(2, pager.getAdapter().getItemCount());
        pager.setCurrentItem(1, false);
        LibraryHost.await(() -> true);
        // ViewPager2's fragment adapter tags each page "f" plus its item id, so position 1 is
        // "f1".
        View page = dialog.getChildFragmentManager().findFragmentByTag("f1").getView();
        assertNotNull(((BitmapDrawable) ((ImageView) page.findViewById(R.id.ni_guidance_page_image)).getDrawable()).getBitmap());
        page.findViewById(R.id.ni_guidance_close_button).performClick();
        LibraryHost.await(() -> true);
        assertFalse(dialog.isAdded());
        assertEquals(20260101, new NIAppGuidance().loadGuidanceShowedDate());

        // A link of the account's site opens with a one-time token; other links open as they are.
        NIWebView web = new NIWebView(a);
        // The client is called directly; a URL outside the account's site starts a viewer with the
        // URL unchanged.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.com/a");
        assertEquals("https://www.example.com/a", shadowOf(a).getNextStartedActivity().getDataString());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.baseUrl() + "niware/index.php");
        Intent[] opened = new Intent[1];
        assertTrue(LibraryHost.await(() -> (opened[0] = shadowOf(a).getNextStartedActivity()) != null));
        // The first token the server issued is appended as the abtoken query parameter.
        assertEquals(server.baseUrl() + "niware/index.php?abtoken=" + server.api().abTokens.get(0), opened[0].getDataString());

        NIAbtokenTextView text = new NIAbtokenTextView(a);
        SpannableString link = new SpannableString("資料");
        // The span covers both characters, so a touch at (5, 5) lands on the link.
        link.setSpan(new URLSpan(server.baseUrl() + "nisfa/doc?id=1"), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setText(link);
        a.setContentView(text);
        // Touch events need a laid-out text before a position can be mapped to the span.
        LibraryHost.await(() -> text.getLayout() != null);
        long now = SystemClock.uptimeMillis();
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The up event comes 50 ms after the down, at the same point, so the two make a tap.
        text.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(LibraryHost.await(() -> (opened[0] = shadowOf(a).getNextStartedActivity()) != null));
        // An existing query gets &abtoken, using the second token the server issued.
        assertEquals(server.baseUrl() + "nisfa/doc?id=1&abtoken=" + server.api().abTokens.get(1), opened[0].getDataString());
    }
}
