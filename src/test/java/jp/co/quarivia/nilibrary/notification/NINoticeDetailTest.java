package jp.co.quarivia.nilibrary.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.quarivia.nilibrary.LibraryHost;
import jp.co.quarivia.nilibrary.R;
import jp.co.quarivia.nilibrary.mdl.NINoticeData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The notice detail screens show a notice from openFuncFeature/openReadCtl and send their actions. */
@RunWith(RobolectricTestRunner.class)
public class NINoticeDetailTest {
    private StubServer server;

    @Before
    public void start() throws Exception { server = LibraryHost.registered("1001"); }

    @After
    public void stop() { server.stop(); }

    /** The intent a caller builds from a notice the server pushed. */
    static Intent intent(Class<? extends Activity> screen, String label, String key) throws Exception {
        NINoticeData notice = new NINoticeData();
        notice.json = new JSONObject().put("label", label).put("info", new JSONObject().put("key", key)
                .put("func_name", "お知らせ").put("icon", "newinfo").put("date", "20260105100000")).toString();
        return new Intent().setClassName("jp.co.quarivia.schedule", screen.getName()).putExtra("notice", notice);
    }

    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /** Whether a text view under v shows text (a snackbar's message, for one). */
    static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    static boolean shown(Activity a, int id) { return a.findViewById(id).getVisibility() == View.VISIBLE; }

    private JSONObject state(String key) { return server.api().library.state(key, "1001"); }

    @Test
    public void messageAndReadControlShowTheNoticeAndSendTheirActions() throws Exception {
        Activity m = Robolectric.buildActivity(NINoticeDetailFuncFeatureMessageActivity.class,
                intent(NINoticeDetailFuncFeatureMessageActivity.class, "全社連絡", "m1")).setup().get();
        assertTrue(LibraryHost.await(() -> shown(m, R.id.notice_text_area)));
        assertEquals("全社連絡", text(m, R.id.nl_item_title));
        assertEquals("2026/01/05 10:00", text(m, R.id.nl_item_date));
        assertEquals("本日17時から全体会議です。", text(m, R.id.notice_text_area));
        assertEquals("03-1234-5678", text(m, R.id.notice_phone));
        assertTrue(shown(m, R.id.notice_to_confirmed) && !shown(m, R.id.notice_to_unconfirmed));
        m.findViewById(R.id.notice_to_confirmed).performClick();
        assertTrue(m.isFinishing());
        assertTrue(LibraryHost.await(() -> "2".equals(state("m1").optString("ms_status"))));

        Activity r = Robolectric.buildActivity(NINoticeDetailReadCtlActivity.class,
                intent(NINoticeDetailReadCtlActivity.class, "経費規程", "r1")).setup().get();
        assertTrue(LibraryHost.await(() -> shown(r, R.id.notice_to_read)));
        r.findViewById(R.id.notice_to_read).performClick();
        assertTrue(LibraryHost.await(() -> state("r1").optBoolean("read")));
    }

    @Test
    public void knowledgeVoteAndCircleCommentReachTheServer() throws Exception {
        Activity k = Robolectric.buildActivity(NINoticeDetailFuncFeatureKnowledgeActivity.class,
                intent(NINoticeDetailFuncFeatureKnowledgeActivity.class, "見積書の書き方", "k1")).setup().get();
        assertTrue(LibraryHost.await(() -> shown(k, R.id.notice_vote_1_point)));
        assertEquals("見積書は前年の実績を添えて作成します。", text(k, R.id.notice_text_area));
        k.findViewById(R.id.notice_vote_1_point).performClick();
        assertTrue(LibraryHost.await(() -> shows(k.getWindow().getDecorView(), "ポイントを追加しました")));
        assertEquals(1, state("k1").optInt("kmp_point"));

        k.findViewById(R.id.notice_vote).performClick();
        Intent formIntent = shadowOf(k).getNextStartedActivityForResult().intent;
        Activity form = Robolectric.buildActivity(NINoticeKnowledgeVoteFormActivity.class, formIntent).setup().get();
        assertEquals("1", ((EditText) form.findViewById(R.id.vote_form_point)).getText().toString());
        ((EditText) form.findViewById(R.id.vote_form_point)).setText("3");
        ((EditText) form.findViewById(R.id.vote_form_body)).setText("参考になりました");
        form.findViewById(R.id.vote_form_save).performClick();
        shadowOf(k).receiveResult(formIntent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertTrue(LibraryHost.await(() -> "参考になりました".equals(state("k1").optString("kmp_body"))));
        assertEquals(3, state("k1").optInt("kmp_point"));

        Activity c = Robolectric.buildActivity(NINoticeDetailFuncFeatureCircleindexActivity.class,
                intent(NINoticeDetailFuncFeatureCircleindexActivity.class, "回覧", "c1")).setup().get();
        assertTrue(LibraryHost.await(() -> shown(c, R.id.notice_comment)));
        assertEquals("確認しました", text(c, R.id.notice_comment_c));
        ((EditText) c.findViewById(R.id.notice_comment_c)).setText("了解です ");
        c.findViewById(R.id.cin_note_save).performClick();
        assertTrue(LibraryHost.await(() -> "了解です".equals(state("c1").optString("ci_note"))));
    }

    @Test
    public void simpleNoticeShowsSenderAndAddedRowsAndOpensItsLink() throws Exception {
        String site = server.baseUrl() + "niware/notice?id=9";
        NINoticeData notice = new NINoticeData();
        notice.json = new JSONObject().put("label", "経費精算の締切").put("link", site)
                .put("info", new JSONObject().put("from", "佐藤 花子").put("s_id", "1002").put("date", "20260105100000"))
                .put("adddata", new JSONArray().put(new JSONObject().put("label", "締切: 1/10").put("link", site))).toString();
        Activity a = Robolectric.buildActivity(NINoticeDetailSimpleActivity.class, new Intent().setClassName("jp.co.quarivia.schedule",
                NINoticeDetailSimpleActivity.class.getName()).putExtra("notice", notice)).setup().get();
        LibraryHost.await(() -> true);
        assertEquals("経費精算の締切", text(a, R.id.nl_item_title));
        assertEquals("佐藤 花子", text(a, R.id.nl_item_from));
        assertEquals("2026/01/05 10:00", text(a, R.id.nl_item_date));
        assertEquals("締切: 1/10", text(a, R.id.notification_add_label));

        shadowOf(a).clickMenuItem(R.id.action_open_in_browser);
        Intent[] opened = new Intent[1];
        assertTrue(LibraryHost.await(() -> (opened[0] = shadowOf(a).getNextStartedActivity()) != null));
        assertEquals(site + "&abtoken=" + server.api().abTokens.get(0), opened[0].getDataString());
    }
}
