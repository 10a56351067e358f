/*
 * Checks that a periodic background sync pulls a server-side change into the local schedule table.
 * After registering a user, the test confirms that the account has one periodic sync, is syncable
 * and syncs automatically. It then finds the sync-adapter service through the package manager and
 * reads its metadata XML to check the authority and account type, and checks that a matching
 * content provider resolves. Finally it backdates the month's load record, edits a record on the
 * server, binds the adapter service itself and calls startSync as the system would, then waits for
 * the edited title to appear locally.
 */
package jp.co.quarivia.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ISyncAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Process;

import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import jp.co.quarivia.schedule.calen.SCCalendar;
import jp.co.quarivia.schedule.database.ScheduleLoader;

/** The sync framework's part: finds the app's sync adapter, binds its service and starts a sync. */
@RunWith(RobolectricTestRunner.class)
public class AutoSyncTest extends ServerTest {
    /**
     * XML namespace used to read the android: attributes of the sync-adapter metadata.
     */
    static final String ANDROID = "http://schemas.android.com/apk/res/android";

    @Test
    public void periodicSyncFetchesTheMonthIntoTheLocalTables() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.GET_ACCOUNTS");
        AppDriver.registered(server, "yamada", "yamada123");
        AppDriver.openMain();
        Account account = AccountManager.get(app).getAccountsByType("jp.co.quarivia")[0];
        // These checks run after the main screen opens, so registration or opening main must have
        // set up exactly one periodic sync by then.
        assertEquals(1, ContentResolver.getPeriodicSyncs(account, "jp.co.quarivia").size());
        assertEquals(1, ContentResolver.getIsSyncable(account, "jp.co.quarivia"));
        assertTrue(ContentResolver.getSyncAutomatically(account, "jp.co.quarivia"));

        Intent bind = new Intent("android.content.SyncAdapter").setPackage(app.getPackageName());
        ServiceInfo info = app.getPackageManager().queryIntentServices(bind, PackageManager.GET_META_DATA).get(0).serviceInfo;
        XmlResourceParser xml = app.getResources().getXml(info.metaData.getInt("android.content.SyncAdapter"));
        // Skips the document start and any non-tag events so the parser sits on the root element,
        // whose attributes are read next.
        while (xml.next() != XmlResourceParser.START_TAG) { }
        assertEquals("jp.co.quarivia", xml.getAttributeValue(ANDROID, "contentAuthority"));
        assertEquals("jp.co.quarivia", xml.getAttributeValue(ANDROID, "accountType"));
        assertNotNull(app.getPackageManager().resolveContentProvider("jp.co.quarivia", 0));

        // The sync interval (three hours) has passed since the month was loaded, and the server changed.
        SCCalendar loaded = SCCalendar.getInstance();
        // Four hours back puts the saved load time beyond the interval, so the month counts as
        // stale when the sync runs.
        loaded.add(Calendar.HOUR_OF_DAY, -4);
        new ScheduleLoader().saveLoadedMonth(ScheduleApplication.getScheduleApplication(),
                Collections.singletonList(SCCalendar.getInstance().toYm()), "1001", String.valueOf(loaded.toLong()));
        server.store().get("schedule", "4").put("sc_title", "顧客訪問（同期）");

        // The service class comes from the resolved manifest entry, so whichever class the
        // manifest names is the one exercised.
        Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class), bind).create().get();
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);   // the sync framework runs as the system
        ISyncAdapter.Stub.asInterface(service.onBind(bind)).startSync(null, "jp.co.quarivia", account, new Bundle());
        // Polls the raw JSON of the local schedule::4 row until the title edited on the server
        // shows up there.
        AppDriver.waitFor(() -> MessagingTest.localRaw("schedule::4").contains("顧客訪問（同期）"));
    }
}
