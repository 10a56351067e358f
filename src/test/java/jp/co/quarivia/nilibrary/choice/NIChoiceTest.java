/*
 * Exercises the employee, group, customer and paged employee-and-group choice screens against the
 * server, registered as user 1001. ServerChoiceMdl sends each search as a server command through
 * the library's telecom. Every screen starts with an empty selection in single or multi mode. rows
 * and row walk the view tree for select_item_name views. type sets the search field and advances
 * the main looper by the search delay. Each test waits for the expected names, taps rows, and
 * reads the keys and data in the result intent.
 */
package jp.co.quarivia.nilibrary.choice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.quarivia.nilibrary.LibraryHost;
import jp.co.quarivia.nilibrary.NILibraryApplication;
import jp.co.quarivia.nilibrary.R;
import jp.co.quarivia.nilibrary.telecom.NITelecomCallBack;
import jp.co.quarivia.nilibrary.telecom.NITelecomPayload;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The choice screens list the server's entries, filter by the typed word and return the checked ones. */
@RunWith(RobolectricTestRunner.class)
public class NIChoiceTest {

    /** The model a caller hands to the screens: each search is a payload command of the server. */
    static class ServerChoiceMdl extends NIChoiceMdl {
        /**
         * Each bundle value becomes a string parameter. The command picks the server search, and
         * the callback receives its reply.
         */
        static void send(String command, Bundle search, NITelecomCallBack callback) {
            Map<String, String> params = new HashMap<>();
            for (String key : search.keySet()) params.put(key, String.valueOf(search.get(key)));
            NITelecomPayload<String, String> payload = new NITelecomPayload<>();
            payload.oneSet(command, params, callback);
            NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNITelecom().communication(payload);
        }

        @Override public void searchShain(Bundle b, NITelecomCallBack c) { send("choiceShain", b, c); }
        @Override public void searchGroup(Bundle b, NITelecomCallBack c) { send("choiceGroup", b, c); }
        @Override public void searchCustomer(Bundle b, NITelecomCallBack c) { send("choiceCustomer", b, c); }
    }

    private StubServer server;

    @Before
    public void start() throws Exception { server = LibraryHost.registered("1001"); }

    @After
    public void stop() { server.stop(); }

    static Intent intent(Class<?> screen, boolean multi) {
        // Empty choseData and choseKeys mean only the rows tapped in a test can appear in the
        // result.
        return new Intent().setClassName("jp.co.quarivia.schedule", screen.getName()).putExtra("choiceMdl", new ServerChoiceMdl())
                .putExtra("choseData", new HashMap<String, NIChoiceData>()).putExtra("choseKeys", new ArrayList<String>())
                .putExtra("multimode", multi);
    }

    /** Names shown in the list rows under root. */
    static List<String> rows(View root) {
        List<String> out = new ArrayList<>();
        // The walk is depth-first in child order, so names come back in their on-screen order. A
        // view that is not a ViewGroup ends the loop at once.
        if (root.getId() == R.id.select_item_name) out.add(((TextView) root).getText().toString());
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) out.addAll(rows(((ViewGroup) root).getChildAt(i)));
        return out;
    }

    static View row(View root, String name) {
        // The returned view is two levels above the name view, the level the tests click and
        // search for the checkbox. The result is null when no row shows that name.
        if (root.getId() == R.id.select_item_name && ((TextView) root).getText().toString().equals(name)) return (View) root.getParent().getParent();
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = row(((ViewGroup) root).getChildAt(i), name);
            if (v != null) return v;
        }
        return null;
    }

    static void type(View root, String word) {
        ((EditText) root.findViewById(R.id.select_search_edit)).setText(word);
        // Advancing the looper's clock by SEARCH_DELAY_MILLIS lets the delayed search for the word
        // run. Callers then wait for the reply with LibraryHost.await.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(NIChoiceActivityAbs.SEARCH_DELAY_MILLIS));
    }

    @Test
    public void employeesAreListedFilteredAndReturned() throws Exception {
        Activity a = Robolectric.buildActivity(NIChoiceShainActivity.class, intent(NIChoiceShainActivity.class, true)
                .putExtra("needRecent", true)).setup().get();
        View list = a.findViewById(R.id.select_list);
        // Recent first: the people of the schedule shared with 1001 (プロジェクト会議), under their header.
        assertTrue(LibraryHost.await(() -> rows(list).equals(List.of("佐藤 花子", "鈴木 一郎")) && list.findViewById(R.id.item_recent_one_area) != null));
        type(a.getWindow().getDecorView(), "佐藤");
        assertTrue(LibraryHost.await(() -> rows(list).equals(List.of("佐藤 花子"))));
        // The tapped person is kept across the later filters and ends up as the only key, s@1002,
        // in the result.
        row(list, "佐藤 花子").performClick();

        // The department filter opens the group picker (with personal groups) and lists that group's members.
        type(a.getWindow().getDecorView(), "");
        a.findViewById(R.id.group_select_area).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        Activity g = Robolectric.buildActivity(NIChoiceGroupActivity.class, pick).setup().get();
        assertTrue(LibraryHost.await(() -> rows(g.findViewById(R.id.select_list)).contains("プロジェクトA")));
        row(g.findViewById(R.id.select_list), "プロジェクトA").performClick();
        // The group screen's result is handed back by hand, after which the employee list reloads
        // with that group's members.
        shadowOf(a).receiveResult(pick, shadowOf(g).getResultCode(), shadowOf(g).getResultIntent());
        assertTrue(LibraryHost.await(() -> rows(list).equals(List.of("山田 太郎", "鈴木 一郎"))));
        assertEquals("プロジェクトA", ((TextView) a.findViewById(R.id.group_select)).getText().toString());
        a.findViewById(R.id.group_select_area).performClick();   // 自部署 (g@0): the user's own department
        Intent own = shadowOf(a).getNextStartedActivityForResult().intent;
        Activity g2 = Robolectric.buildActivity(NIChoiceGroupActivity.class, own).setup().get();
        assertTrue(LibraryHost.await(() -> row(g2.findViewById(R.id.select_list), "自部署") != null));
        row(g2.findViewById(R.id.select_list), "自部署").performClick();
        shadowOf(a).receiveResult(own, shadowOf(g2).getResultCode(), shadowOf(g2).getResultIntent());
        // Picking the own department lists its members, while the earlier choice stays selected.
        assertTrue(LibraryHost.await(() -> rows(list).equals(List.of("山田 太郎", "佐藤 花子"))));
        // The count-set button finishes the screen with RESULT_OK and the chosen entries.
        a.findViewById(R.id.activity_choice_count_set).performClick();

        Intent result = shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Keys are a kind prefix and an id: s@ for an employee, g@ for a group, c@ for a customer.
        assertEquals(List.of("s@1002"), result.getSerializableExtra("choseKeys"));
        assertEquals("佐藤 花子", ((HashMap<String, NIChoiceData>) result.getSerializableExtra("choseData")).get("s@1002").name);
    }

    @Test
    public void groupAndCustomerPickersReturnTheTappedEntry() throws Exception {
        Activity g = Robolectric.buildActivity(NIChoiceGroupActivity.class, intent(NIChoiceGroupActivity.class, false)).setup().get();
        assertTrue(LibraryHost.await(() -> rows(g.findViewById(R.id.select_list)).equals(List.of("営業部", "開発部", "総務部"))));
        type(g.getWindow().getDecorView(), "開発");
        assertTrue(LibraryHost.await(() -> rows(g.findViewById(R.id.select_list)).equals(List.of("開発部"))));
        // In single mode one tap returns at once, with the entry's data under its key, g@2 for
        // 開発部.
        row(g.findViewById(R.id.select_list), "開発部").performClick();
        assertEquals("開発部", ((HashMap<String, NIChoiceData>) shadowOf(g).getResultIntent().getSerializableExtra("choseData")).get("g@2").name);

        // Chosen before, the own department's row comes checked like the other chosen rows.
        NIChoiceData own = new NIChoiceData();
        own.id = "g@0";
        own.name = "自部署";
        // selectMyself adds the own-department row g@0. Passing it in choseData and choseKeys
        // makes that row start checked.
        Activity m = Robolectric.buildActivity(NIChoiceGroupActivity.class, intent(NIChoiceGroupActivity.class, true).putExtra("selectMyself", true)
                .putExtra("choseData", new HashMap<>(Map.of(own.id, own))).putExtra("choseKeys", new ArrayList<>(List.of(own.id)))).setup().get();
        assertTrue(LibraryHost.await(() -> row(m.findViewById(R.id.select_list), "自部署") != null));
        assertTrue(((CheckBox) row(m.findViewById(R.id.select_list), "自部署").findViewById(R.id.select_item_checkbox)).isChecked());

        Activity c = Robolectric.buildActivity(NIChoiceCustomerActivity.class, intent(NIChoiceCustomerActivity.class, false)).setup().get();
        type(c.getWindow().getDecorView(), "アルファ");   // only mine: both customers of 1001
        assertTrue(LibraryHost.await(() -> rows(c.findViewById(R.id.select_list)).equals(List.of("株式会社アルファ", "アルファ物流"))));
        row(c.findViewById(R.id.select_list), "アルファ物流").performClick();
        // Only the tapped customer's key, c@c3, is returned.
        assertEquals(List.of("c@c3"), shadowOf(c).getResultIntent().getSerializableExtra("choseKeys"));
    }

    @Test
    public void pagedPickerReturnsEmployeesAndGroupsTogether() throws Exception {
        Activity a = Robolectric.buildActivity(NIChoicePagerSGActivity.class, intent(NIChoicePagerSGActivity.class, true)).setup().get();
        View pager = a.findViewById(R.id.ni_choice_pager);
        // Employees and groups are shown on separate pages of one screen, so rows from both are
        // searched under the pager.
        assertTrue(LibraryHost.await(() -> rows(pager).containsAll(List.of("山田 太郎", "佐藤 花子", "鈴木 一郎", "営業部", "総務部"))));
        assertFalse(rows(pager).contains("プロジェクトA"));   // the caller asked for no personal groups
        // Rows from both pages are tapped on one screen. The result keeps them in tap order, the
        // employee's key first and then the group's.
        row(pager, "鈴木 一郎").performClick();
        row(pager, "総務部").performClick();
        a.findViewById(R.id.activity_choice_pager_count_set).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(List.of("s@1003", "g@3"), shadowOf(a).getResultIntent().getSerializableExtra("choseKeys"));
    }
}
