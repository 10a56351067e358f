/*
 * Opens a schedule-link item from the list and checks that CommonFormRefActivity shows it
 * read-only: its title, its start and end times, and a menu with only the web-version entry.
 * Choosing that entry makes the app get an AbToken from the server and start a VIEW intent whose
 * URL carries that token in its abtoken parameter.
 */
package jp.co.quarivia.schedule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.quarivia.schedule.ServerTest;
import jp.co.quarivia.schedule.AppDriver;
import jp.co.quarivia.schedule.R;

/** An item of another data type opens read-only, and its web link carries an AbToken. */
@RunWith(RobolectricTestRunner.class)
public class CommonFormTest extends ServerTest {

    @Test
    public void schelinkItemOpensReadOnlyAndItsLinkGoesThroughAbToken() {
        MainActivity main = AppDriver.registered(server, "yamada", "yamada123");
        main.findViewById(R.id.navigation_list).performClick();
        AppDriver.tapRow(main, R.id.listed_list, "外部カンファレンス");
        Activity ref = ActionFormTest.open(CommonFormRefActivity.class,
                AppDriver.started(main, CommonFormRefActivity.class), R.id.common_date_c_edate, null);
        assertEquals("スケジュールリンク", ref.getTitle().toString());
        assertTrue(ActionFormTest.text(ref, R.id.common_title_c).endsWith("外部カンファレンス"));
        assertTrue(ActionFormTest.text(ref, R.id.common_date_c_sdate).endsWith("13:00"));
        assertTrue(ActionFormTest.text(ref, R.id.common_date_c_edate).endsWith("17:00"));
        Menu menu = ((Toolbar) ref.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
        // A single menu item leaves no room for edit or delete.
        assertEquals(1, menu.size());
        assertTrue(menu.findItem(R.id.menu_open_webversion).isVisible());

        shadowOf(ref).clickMenuItem(R.id.menu_open_webversion);
        Intent[] web = new Intent[1];
        // Each call consumes one started intent, so polling skips any non-VIEW starts; the array
        // lets the lambda hand the last intent out.
        AppDriver.waitFor(() -> (web[0] = shadowOf(ref).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(web[0].getAction()));
        assertEquals(Intent.ACTION_VIEW, web[0].getAction());
        // Exactly one token was issued, and the URL must end with that same token.
        assertEquals(1, server.api().abTokens.size());
        assertEquals("https://www.example.com/conference?abtoken=" + server.api().abTokens.get(0),
                web[0].getDataString());
    }
}
