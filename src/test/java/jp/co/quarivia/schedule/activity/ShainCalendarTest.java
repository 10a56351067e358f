/*
 * Checks viewing another employee's calendar. The employee picker lists the own entry first and
 * then the employees, and a group picker narrowed by a search word filters that list. Picking an
 * employee puts their name in the toolbar and their visible schedules in the list. Each picker is
 * built from the intent the screen before it started, and its result is handed back by hand.
 * Picking the own entry again clears the name and brings back the own schedules.
 */
package jp.co.quarivia.schedule.activity;

import static jp.co.quarivia.schedule.AppDriver.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.quarivia.schedule.ServerTest;
import jp.co.quarivia.schedule.AppDriver;
import jp.co.quarivia.schedule.R;

/** Pick another employee (narrowed by a group found by word) and see that employee's calendar. */
@RunWith(RobolectricTestRunner.class)
public class ShainCalendarTest extends ServerTest {

    @Test
    public void employeeOfAGroupShowsTheirSchedules() throws Exception {
        MainActivity main = AppDriver.registered(server, "yamada", "yamada123");
        server.store().get("action", "6").put("s_id", "1003");   // 見積書提出, not public, is suzuki's
        shadowOf(main).clickMenuItem(R.id.menu_choice_shain);
        Intent toShain = AppDriver.started(main, ShainSelectActivity.class);
        ShainSelectActivity shain = Robolectric.buildActivity(ShainSelectActivity.class, toShain).setup().get();
        // Rows are joined with bars, with the own entry first.
        AppDriver.waitFor(() -> rows(shain, R.id.shain_select_list).equals("自分|山田 太郎|佐藤 花子|鈴木 一郎|"));

        shain.findViewById(R.id.group_select_area).performClick();
        Intent toGroup = AppDriver.started(shain, GroupSelectActivity.class);
        GroupSelectActivity group = Robolectric.buildActivity(GroupSelectActivity.class, toGroup).setup().get();
        // All three groups show before any word is typed.
        AppDriver.waitFor(() -> rows(group, R.id.group_select_list).equals("営業部|開発部|総務部|"));
        ((EditText) group.findViewById(R.id.group_select_search)).setText("開発");
        // Typing a word leaves only the groups whose names contain it.
        AppDriver.waitFor(() -> rows(group, R.id.group_select_list).equals("開発部|"));
        ((ListView) group.findViewById(R.id.group_select_list)).performItemClick(null, 0, 0);
        // The picked group goes back to the employee screen, which then lists only that group's
        // member.
        shadowOf(shain).receiveResult(toGroup, shadowOf(group).getResultCode(), shadowOf(group).getResultIntent());
        AppDriver.waitFor(() -> rows(shain, R.id.shain_select_list).equals("鈴木 一郎|"));
        assertEquals("開発部", ((TextView) shain.findViewById(R.id.group_select)).getText().toString());

        ((ListView) shain.findViewById(R.id.shain_select_list)).performItemClick(null, 0, 0);
        // The employee's pick goes back to the main screen, which switches to that calendar.
        shadowOf(main).receiveResult(toShain, shadowOf(shain).getResultCode(), shadowOf(shain).getResultIntent());
        assertEquals("鈴木 一郎", ((TextView) main.findViewById(R.id.toolbar_name)).getText().toString());
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_list);
        AppDriver.waitFor(() -> rows(main, R.id.listed_list).contains("プロジェクト会議"));   // shared with 1003
        assertFalse(rows(main, R.id.listed_list).contains("大阪出張"));   // yamada's own
        assertFalse(rows(main, R.id.listed_list).contains("見積書提出"));   // seen by its owner alone

        shadowOf(main).clickMenuItem(R.id.menu_choice_shain);   // back to the own calendar ("自分")
        toShain = AppDriver.started(main, ShainSelectActivity.class);
        ShainSelectActivity again = Robolectric.buildActivity(ShainSelectActivity.class, toShain).setup().get();
        AppDriver.waitFor(() -> rows(again, R.id.shain_select_list).startsWith("自分|"));
        ((ListView) again.findViewById(R.id.shain_select_list)).performItemClick(null, 0, 0);
        shadowOf(main).receiveResult(toShain, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        // For the own calendar the toolbar name is empty.
        assertEquals("", ((TextView) main.findViewById(R.id.toolbar_name)).getText().toString());
        AppDriver.waitFor(() -> rows(main, R.id.listed_list).contains("大阪出張"));
    }
}
