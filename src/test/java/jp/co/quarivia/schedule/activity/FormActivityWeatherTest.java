/*
 * Checks the weather forecast shown on a schedule's reference form. Before each test, a system
 * property points the weather endpoint at StubServer and the shadow geocoder maps the place
 * address to fixed coordinates. The first test opens tomorrow's visit and checks the shown date,
 * the 15:00 column and the temperature against the forecast JSON cached in SC_GeoWeatherCache. The
 * second test checks the cache rules: reopening within a day fetches nothing, a row aged 25 hours
 * is fetched again, and a cached place over a month old is removed.
 */
package jp.co.quarivia.schedule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.quarivia.schedule.AppDriver;
import jp.co.quarivia.schedule.R;
import jp.co.quarivia.schedule.ScheduleApplication;
import jp.co.quarivia.schedule.calen.SCCalendar;
import jp.co.quarivia.schedule.database.OrmaDatabase;
import jp.co.quarivia.schedule.database.SC_GeoWeatherCache;
import stubhost.ShadowGeocoderPlaces;
import stubserver.StubServer;

/** The forecast of a schedule's place, found by the geocoder and kept in SC_GeoWeatherCache. */
@RunWith(RobolectricTestRunner.class)
public class FormActivityWeatherTest {
    private static final String PLACE = "東京都千代田区丸の内1-1-1";
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = new StubServer(0);
        // The property is cleared in stop, so it only affects this test class's runs.
        System.setProperty("jp.co.quarivia.schedule.weather.url", server.weatherUrl());
        // The geocoder returns these coordinates for PLACE, and the cache row is expected to hold
        // them.
        ShadowGeocoderPlaces.place(PLACE, 35.681, 139.767);
    }

    @After
    public void stop() {
        System.clearProperty("jp.co.quarivia.schedule.weather.url");
        server.stop();
    }

    private static ScheduleFormRefActivity openVisit(MainActivity main) {
        ScheduleFormRefActivity ref = AppDriver.openFromList(main, "外出 顧客訪問", ScheduleFormRefActivity.class);
        // Waiting for both the weather block and the owner line ensures the detail has loaded
        // before any checks.
        AppDriver.waitFor(() -> ref.findViewById(R.id.sc_place_weather_all).getVisibility() == View.VISIBLE
                && ((TextView) ref.findViewById(R.id.s_id_c)).getText().toString().equals("山田 太郎（営業部）"));
        return ref;
    }

    private static List<SC_GeoWeatherCache> cached(OrmaDatabase db) {
        return db.relationOfSC_GeoWeatherCache().selector().toList();
    }

    /** Forecasts fetched once no more are on their way (the form may ask again when its detail arrives). */
    private int fetched() {
        // Waits for outstanding server calls to finish, then reads the count of forecast requests
        // served.
        AppDriver.settled(server);
        return server.weather.calls.get();
    }

    @Test
    public void tomorrowsVisitShowsTheForecastOfItsPlace() throws Exception {
        MainActivity main = AppDriver.registered(server, "yamada", "yamada123");
        ScheduleFormRefActivity ref = openVisit(main);

        SCCalendar tomorrow = SCCalendar.getInstance();
        // Truncating and adding one day gives tomorrow at 00:00; Calendar.MONTH is zero-based,
        // hence the +1, so 5 March reads "3/5".
        tomorrow.trunk();
        tomorrow.add(Calendar.DATE, 1);
        assertEquals((tomorrow.get(Calendar.MONTH) + 1) + "/" + tomorrow.get(Calendar.DATE), ((TextView) ref.findViewById(R.id.weather_day_1_1)).getText().toString());
        assertEquals("15:00", ((TextView) ref.findViewById(R.id.time7)).getText().toString());
        OrmaDatabase db = ScheduleApplication.getScheduleApplication().getScheduleComponent().getOrmaDatabase();
        // One cache row with non-empty weather means the fetch has finished and been stored.
        AppDriver.waitFor(() -> cached(db).size() == 1 && !cached(db).get(0).weather.isEmpty());
        SC_GeoWeatherCache row = cached(db).get(0);
        assertEquals(PLACE + " 35.681 139.767", row.address + " " + row.lat + " " + row.lon);
        // The 15:00 cell shows what the stand-in served for tomorrow 15:00 there, rounded.
        tomorrow.set(Calendar.HOUR_OF_DAY, 15);
        JSONArray list = new JSONObject(row.weather).getJSONArray("list");
        String served = "";
        for (int i = 0; i < list.length(); i++) {
            // dt is in seconds, so it is multiplied by 1000; only the entry at exactly tomorrow
            // 15:00 matches.
            if (list.getJSONObject(i).getLong("dt") * 1000 == tomorrow.getTimeInMillis()) {
                // The temperature is rounded to a whole number, so 18.6 shows as "19℃".
                served = Math.round(list.getJSONObject(i).getJSONObject("main").getDouble("temp")) + "℃";
            }
        }
        // An empty string here would mean no entry matched 15:00.
        assertTrue(served.endsWith("℃"));
        assertEquals(served, ((TextView) ref.findViewById(R.id.weather_day_1_7_text)).getText().toString());
    }

    @Test
    public void theForecastIsKeptADayAndCachedPlacesAMonth() throws Exception {
        MainActivity main = AppDriver.registered(server, "yamada", "yamada123");
        openVisit(main).finish();
        int fetched = fetched();
        OrmaDatabase db = ScheduleApplication.getScheduleApplication().getScheduleComponent().getOrmaDatabase();
        AppDriver.waitFor(() -> !cached(db).get(0).weather.isEmpty());

        openVisit(main).finish();
        // Reopening within the day must not fetch the forecast again.
        assertEquals(fetched, fetched());

        SCCalendar before = SCCalendar.getInstance();
        before.add(Calendar.HOUR_OF_DAY, -25);
        // Ages every cache row to 25 hours ago, past the one-day limit.
        db.relationOfSC_GeoWeatherCache().updater().updDate(before.toLong()).execute();
        SC_GeoWeatherCache old = new SC_GeoWeatherCache();
        old.address = "大阪支社";
        old.lat = 34.70;
        old.lon = 135.50;
        old.weather = "";
        // The extra row is one month and 25 hours old, which is past the month limit for cached
        // places.
        before.add(Calendar.MONTH, -1);
        old.updDate = before.toLong();
        db.relationOfSC_GeoWeatherCache().inserter().execute(old);
        openVisit(main);
        assertTrue(server.weather.calls.get() > fetched);
        // A single remaining row at PLACE shows that the old place was removed.
        AppDriver.waitFor(() -> cached(db).size() == 1 && cached(db).get(0).address.equals(PLACE));
    }
}
