/*
 * Exercises actions (to-dos) end to end against StubServer. Each test signs in through
 * AppDriver.registered and builds every started form activity by hand. It passes each form's
 * result back to its caller with receiveResult or AppDriver.handBack, and checks the server's
 * store through stored. The tests cover create, view, edit and delete from the FAB, deleting a
 * public action that has no start date, and a user without the right to register actions. That
 * user finds the FAB entry hidden, and another user's public action opens with edit and delete
 * hidden. open and text are static so that other form tests reuse them.
 */
package jp.co.quarivia.schedule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.co.quarivia.schedule.ServerTest;
import jp.co.quarivia.schedule.AppDriver;
import jp.co.quarivia.schedule.R;

/** Actions (to-dos) from the FAB and from the calendar, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ActionFormTest extends ServerTest {

    @Test
    public void createViewEditAndDeleteAnActionFromTheFab() {
        MainActivity main = AppDriver.registered(server, "yamada", "yamada123");
        // The FAB entries appear only once registration data has arrived; clicking earlier would
        // hit a hidden view.
        AppDriver.waitFor(() -> main.findViewById(R.id.fab_action).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.fab_main).performClick();
        assertEquals("アクション", text(main, R.id.fab_action_text));
        main.findViewById(R.id.fab_action).performClick();
        Intent toNew = AppDriver.started(main, ActionFormRegActivity.class);
        // A null expected text means waiting until the end-date field holds any text, that is,
        // until the form has filled its defaults.
        Activity reg = open(ActionFormRegActivity.class, toNew, R.id.ac_edate_c, null);

        // Saving with an empty title shows a validation dialog and leaves the form open.
        shadowOf(reg).clickMenuItem(R.id.menu_save);   // the title is required
        assertEquals("件名：入力されていません",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(reg.isFinishing());
        ((EditText) reg.findViewById(R.id.ac_title_c)).setText("議事録送付");
        shadowOf(reg).clickMenuItem(R.id.menu_save);
        // Activities built separately are not linked, so the form's result code and intent are
        // handed to main by hand, which then lets main act on the save.
        shadowOf(main).receiveResult(toNew, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
        AppDriver.waitFor(() -> stored("議事録送付") != null);
        // The saved action must carry s_id 1001.
        assertEquals("1001", stored("議事録送付").optString("s_id"));

        main.findViewById(R.id.navigation_list).performClick();
        AppDriver.tapRow(main, R.id.listed_list, "議事録送付");
        Intent toRef = AppDriver.started(main, ActionFormRefActivity.class);
        // Waiting for the priority label means the detail has loaded, so status and public can be
        // checked.
        Activity ref = open(ActionFormRefActivity.class, toRef, R.id.ac_priority_c, "中");
        assertEquals("未着手", text(ref, R.id.ac_status_c));
        assertEquals("OFF", text(ref, R.id.ac_public_c));

        shadowOf(ref).clickMenuItem(R.id.menu_edit);
        Intent toEdit = AppDriver.started(ref, ActionFormRegActivity.class);
        Activity edit = open(ActionFormRegActivity.class, toEdit, R.id.ac_title_c, "議事録送付");
        ((EditText) edit.findViewById(R.id.ac_title_c)).setText("議事録送付（修正）");
        ((Spinner) edit.findViewById(R.id.ac_status_c)).setSelection(1);   // 進行中
        shadowOf(edit).clickMenuItem(R.id.menu_save);
        // Results go back in stack order: from the edit form to the reference form, then from the
        // reference form to main.
        shadowOf(ref).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        shadowOf(main).receiveResult(toRef, shadowOf(ref).getResultCode(), shadowOf(ref).getResultIntent());
        AppDriver.waitFor(() -> stored("議事録送付（修正）") != null);
        assertEquals("1", stored("議事録送付（修正）").optString("ac_status"));

        AppDriver.tapRow(main, R.id.listed_list, "議事録送付（修正）");
        Intent toRef2 = AppDriver.started(main, ActionFormRefActivity.class);
        Activity ref2 = open(ActionFormRefActivity.class, toRef2, R.id.ac_status_c, "進行中");
        shadowOf(ref2).clickMenuItem(R.id.menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor(ref2::isFinishing);
        shadowOf(main).receiveResult(toRef2, shadowOf(ref2).getResultCode(), shadowOf(ref2).getResultIntent());
        AppDriver.waitFor(() -> stored("議事録送付（修正）") == null);
        // Matching on the original title also catches the renamed one, because the renamed title
        // begins with it.
        AppDriver.waitFor(() -> !AppDriver.rows(main, R.id.listed_list).contains("議事録送付"));
    }

    @Test
    public void aPublicActionWithoutAStartDateIsDeletedOnTheServer() {
        MainActivity main = AppDriver.registered(server, "yamada", "yamada123");
        main.findViewById(R.id.fab_main).performClick();
        main.findViewById(R.id.fab_action).performClick();
        Intent toNew = AppDriver.started(main, ActionFormRegActivity.class);
        Activity reg = open(ActionFormRegActivity.class, toNew, R.id.ac_edate_c, null);
        ((EditText) reg.findViewById(R.id.ac_title_c)).setText("日報提出");
        ((Switch) reg.findViewById(R.id.ac_public_c)).setChecked(true);
        ((Switch) reg.findViewById(R.id.ac_sdate_switch)).setChecked(false);
        shadowOf(reg).clickMenuItem(R.id.menu_save);
        AppDriver.handBack(main, reg);
        AppDriver.waitFor(() -> stored("日報提出") != null);

        main.findViewById(R.id.navigation_list).performClick();
        AppDriver.tapRow(main, R.id.listed_list, "日報提出");
        Intent toRef = AppDriver.started(main, ActionFormRefActivity.class);
        Activity ref = open(ActionFormRefActivity.class, toRef, R.id.ac_public_c, "ON");
        shadowOf(ref).clickMenuItem(R.id.menu_delete);
        AppDriver.pressOk();
        AppDriver.handBack(main, ref);
        AppDriver.waitFor(() -> stored("日報提出") == null);
    }

    @Test
    public void anotherUsersPublicActionIsReadOnlyAndNoRightHidesTheFabEntry() throws Exception {
        // Before the second user signs in, another user's action is made public and the right to
        // register actions is turned off in basicData.
        stored("見積書提出").put("ac_public", "1");
        server.store().data.getJSONObject("basicData").put("isAbleToRegisterAction", "0");
        MainActivity main = AppDriver.registered(server, "sato", "sato123");
        // The schedule entry becoming visible shows that the FAB has been set up; the action entry
        // must then be GONE.
        AppDriver.waitFor(() -> main.findViewById(R.id.fab_schedule).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.fab_action).getVisibility());

        main.findViewById(R.id.navigation_list).performClick();
        AppDriver.waitFor(() -> AppDriver.rows(main, R.id.listed_list).contains("プロジェクト会議"));
        assertFalse(AppDriver.rows(main, R.id.listed_list).contains("見積書提出"));   // yamada's, not in sato's own list

        shadowOf(main).clickMenuItem(R.id.menu_choice_shain);   // yamada's calendar shows it
        ShainSelectActivity shain = AppDriver.open(main, ShainSelectActivity.class);
        // Picks the other user in the selector, then passes the choice back to main.
        AppDriver.tapRow(shain, R.id.shain_select_list, "山田 太郎");
        AppDriver.handBack(main, shain);
        AppDriver.tapRow(main, R.id.listed_list, "見積書提出");
        Activity ref = open(ActionFormRefActivity.class, AppDriver.started(main, ActionFormRefActivity.class),
                R.id.ac_public_c, "ON");
        assertEquals("A社向け見積書", text(ref, R.id.ac_body_c));
        AppDriver.waitFor(() -> true);   // the menu is rebuilt after the detail arrives
        Menu menu = ((Toolbar) ref.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
        assertFalse(menu.findItem(R.id.menu_edit).isVisible());
        assertFalse(menu.findItem(R.id.menu_delete).isVisible());
    }

    /** Opens a form and waits until the view shows the text (any text when null). */
    static Activity open(Class<? extends Activity> form, Intent intent, int viewId, String shown) {
        // setup runs the create, start and resume lifecycle steps before the wait begins.
        Activity a = Robolectric.buildActivity(form, intent).setup().get();
        AppDriver.waitFor(() -> shown == null ? text(a, viewId).length() > 0 : shown.equals(text(a, viewId)));
        return a;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The action the server keeps under this title, or null. */
    private JSONObject stored(String title) {
        // Scans all records, and the first action with this exact title wins; the null return lets
        // callers poll for a deletion.
        for (JSONObject r : server.store().records().values()) {
            if ("action".equals(r.optString("datatype")) && title.equals(r.optString("ac_title"))) return r;
        }
        return null;
    }
}
