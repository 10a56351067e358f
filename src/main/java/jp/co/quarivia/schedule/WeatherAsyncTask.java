package jp.co.quarivia.schedule;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import jp.co.quarivia.schedule.calen.SCCalendar;
import jp.co.quarivia.schedule.database.DatabaseTask;
import jp.co.quarivia.schedule.database.DatabaseTaskProcs;
import jp.co.quarivia.schedule.database.OrmaDatabase;
import jp.co.quarivia.schedule.database.SC_GeoWeatherCache;

/**
 * execute(latitude, longitude) fetches the 3-hourly forecast ({list:[{dt, main{temp},
 * weather[{icon}]}]}) in the background and hands its JSON text, or "" on any failure, to the
 * CallBackTask. The forecast address comes from the system property
 * jp.co.quarivia.schedule.weather.url, else from the string resource weather_url; when both are
 * empty nothing is fetched. The other members keep place coordinates and the last forecast in
 * SC_GeoWeatherCache, one row per place.
 */
public class WeatherAsyncTask extends AsyncTask<Double, Void, String> {
    private CallBackTask callBackTask;

    public void setOnCallBack(CallBackTask callBackTask) {
        this.callBackTask = callBackTask;
    }

    /** Read on every fetch, so a run can point the property at another forecast service. */
    private static String getBaseUrl() {
        return System.getProperty("jp.co.quarivia.schedule.weather.url",
                ScheduleApplication.getScheduleApplication().getString(R.string.weather_url));
    }

    @Override
    protected String doInBackground(Double... latLon) {
        String base = getBaseUrl();
        if (base.equals("") || latLon.length < 2) return "";
        HttpURLConnection conn = null;
        try {
            String url = base + (base.contains("?") ? "&" : "?")
                    + String.format(Locale.US, "lat=%f&lon=%f&units=metric", latLon[0], latLon[1]);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return "";
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String weather) {
        if (callBackTask != null) callBackTask.onGetWeather(weather == null ? "" : weather);
    }

    /**
     * Receives the forecast JSON text; "" when nothing could be fetched.
     */
    public static class CallBackTask {
        public void onGetWeather(String weather) {
        }
    }

    private static OrmaDatabase getOdb() {
        return ScheduleApplication.getScheduleApplication().getScheduleComponent().getOrmaDatabase();
    }

    /**
     * Cached rows of the place (at most one), delivered on the UI thread.
     */
    public void getGeoWeather(final GetGeoWeatherCallback callback, final String place) {
        new DatabaseTask(new DatabaseTaskProcs() {
            private List<SC_GeoWeatherCache> rows;

            @Override
            public Integer doInBackground() {
                rows = getOdb().relationOfSC_GeoWeatherCache().selector().where("address = ?", place).toList();
                return DatabaseTask.DB_PROC_OK;
            }

            @Override
            public void onPostExecute(Integer ret) {
                callback.onGetGeoWeather(rows);
            }
        }).execute();
    }

    /**
     * Replaces the place's row, stamped with now (SCCalendar.toLong).
     */
    public void saveGeoWeather(final String place, final double lat, final double lon, final String weather) {
        new DatabaseTask(new DatabaseTaskProcs() {
            @Override
            public Integer doInBackground() {
                final OrmaDatabase odb = getOdb();
                odb.transactionNonExclusiveSync(new Runnable() {
                    @Override
                    public void run() {
                        odb.relationOfSC_GeoWeatherCache().deleter().where("address = ?", place).execute();
                        SC_GeoWeatherCache row = new SC_GeoWeatherCache();
                        row.address = place;
                        row.lat = lat;
                        row.lon = lon;
                        row.weather = weather;
                        row.updDate = SCCalendar.getInstance().toLong();
                        odb.relationOfSC_GeoWeatherCache().inserter().execute(row);
                    }
                });
                return DatabaseTask.DB_PROC_OK;
            }

            @Override
            public void onPostExecute(Integer ret) {
            }
        }).execute();
    }

    /**
     * Deletes rows last updated before the given time (SCCalendar.toLong form).
     */
    public void deleteOldGeoWeatherCache(final long unixtime) {
        new DatabaseTask(new DatabaseTaskProcs() {
            @Override
            public Integer doInBackground() {
                getOdb().relationOfSC_GeoWeatherCache().deleter().where("updDate < ?", unixtime).execute();
                return DatabaseTask.DB_PROC_OK;
            }

            @Override
            public void onPostExecute(Integer ret) {
            }
        }).execute();
    }
}
