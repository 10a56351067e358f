package jp.co.quarivia.nilibrary.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.quarivia.schedule.AppDriver;
import jp.co.quarivia.schedule.activity.MainActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = new StubServer(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void passwordLoginCreatesTheAccountAndShowsTheCalendar() {
        MainActivity main = AppDriver.registered(server, "yamada", "yamada123");

        Context app = RuntimeEnvironment.getApplication();
        Account[] accounts = AccountManager.get(app).getAccountsByType("jp.co.quarivia");
        assertEquals(1, accounts.length);
        AccountManager am = AccountManager.get(app);
        assertEquals("1001", am.getUserData(accounts[0], "s_id"));
        assertEquals(server.apiUrl(), am.getUserData(accounts[0], "url"));
        assertEquals("1001", app.getSharedPreferences("SCHEDULE_INDEPENDET", Context.MODE_PRIVATE).getString("sid", ""));
        assertTrue(main.findViewById(jp.co.quarivia.schedule.R.id.bottom_navigation).isShown());
    }
}
