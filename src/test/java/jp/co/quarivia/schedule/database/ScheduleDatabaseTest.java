/*
 * Checks a schedule row's round trip through the OrmaDatabase that the app's module provides,
 * under a plain Application. Two rows go in, the one with the later sdate is found first, that
 * row's unsaved status is changed, then it is deleted, and the other row is left as it was
 * inserted.
 */
package jp.co.quarivia.schedule.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.Arrays;
import java.util.List;

import jp.co.quarivia.schedule.ScheduleModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScheduleDatabaseTest {

    @Test
    public void storesFindsUpdatesAndDeletesSchedules() {
        OrmaDatabase db = new ScheduleModule(RuntimeEnvironment.getApplication()).provideOrmaDatabase();
        db.relationOfSC_ScheduleData().inserter().executeAll(Arrays.asList(row("u1", 100L), row("u2", 200L)));

        // Both rows meet sdate >= 100, so the descending order puts u2 (sdate 200) first, and its
        // edate is 200 + 60 = 260, as row sets it.
        SC_ScheduleData latest = db.selectFromSC_ScheduleData().where("sdate >= ?", 100L).orderBySdateDesc().value();
        assertEquals("u2", latest.ukey);
        assertEquals(Long.valueOf(260L), latest.edate);

        // The count is the number of rows the updater changed, and only u2 matches.
        assertEquals(1, db.updateSC_ScheduleData().unsavedStatus(1).ukeyEq("u2").execute());
        assertEquals(Integer.valueOf(1), db.selectFromSC_ScheduleData().ukeyEq("u2").value().unsavedStatus);

        assertEquals(1, db.deleteFromSC_ScheduleData().where("ukey = ?", "u2").execute());
        List<SC_ScheduleData> rest = db.selectFromSC_ScheduleData().toList();
        assertEquals(1, rest.size());
        assertEquals("u1", rest.get(0).ukey);
        // The update touched only u2, so u1 keeps the 0 that row gave it.
        assertEquals(Integer.valueOf(0), rest.get(0).unsavedStatus);
        db.getConnection().getWritableDatabase().close();
    }

    /**
     * Fills each field of a row. Only ukey and sdate vary, and edate is always sdate + 60.
     */
    private static SC_ScheduleData row(String ukey, long sdate) {
        SC_ScheduleData row = new SC_ScheduleData();
        row.sid = "s1";
        row.ukey = ukey;
        row.rawData = "{}";
        row.datatype = "schedule";
        row.datakey = "1";
        row.sdate = sdate;
        row.edate = sdate + 60;
        row.unsavedStatus = 0;
        row.deleteFlg = 0;
        row.searchText = "meeting";
        row.recordRegdate = "0";
        return row;
    }
}
