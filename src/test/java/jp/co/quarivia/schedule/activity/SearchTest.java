/*
 * Checks the search screen opened from the main menu: typed words filter the schedules already
 * loaded, and tapping a hit starts the reference screen with that schedule's key. The screen is
 * built by hand from the intent the main screen started. The same text box is then reused for a
 * query that matches nothing, which hides the list and shows a message area.
 */
package jp.co.quarivia.schedule.activity;

import static jp.co.quarivia.schedule.AppDriver.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.quarivia.schedule.ServerTest;
import jp.co.quarivia.schedule.AppDriver;
import jp.co.quarivia.schedule.R;

/** The menu's search finds loaded schedules by title or body; a tap opens one. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends ServerTest {

    @Test
    public void wordsFindLoadedSchedulesByTitleAndBodyAndTapOpensOne() {
        MainActivity main = AppDriver.registered(server, "yamada", "yamada123");
        shadowOf(main).clickMenuItem(R.id.menu_search);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                AppDriver.started(main, SearchActivity.class)).setup().get();
        EditText word = search.findViewById(R.id.search_text);

        word.setText("顧客 新製品");   // every word must be in the title or the body: only 顧客訪問
        AppDriver.waitFor(() -> rows(search, R.id.listed_list).contains("顧客訪問"));
        assertEquals(2, ((ListView) search.findViewById(R.id.listed_list)).getCount());   // its date and itself
        ((ListView) search.findViewById(R.id.listed_list)).performItemClick(null, 1, 1);
        // The expected key is built from the id of the stored record found by its title, not from
        // a fixed number.
        String id = server.store().records().values().stream()
                .filter(r -> "顧客訪問".equals(r.optString("sc_title"))).findFirst().get().optString("id");
        assertEquals("schedule::" + id, AppDriver.started(search, ScheduleFormRefActivity.class).getStringExtra("ukey"));

        word.setText("顧客　大阪");   // full-width space: both words are there, but not in one schedule
        // With no hits, the message area shows in place of the list.
        AppDriver.waitFor(() -> search.findViewById(R.id.listed_msg_area).isShown());
        assertFalse(search.findViewById(R.id.listed_list).isShown());
        // The message's date label begins with a bracket when nothing is found.
        assertTrue(((TextView) search.findViewById(R.id.listed_msg_date)).getText().toString().startsWith("["));
    }
}
