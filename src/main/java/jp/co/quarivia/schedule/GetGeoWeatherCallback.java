/*
 * Receives the geo-weather cache rows once a lookup completes.
 */
package jp.co.quarivia.schedule;

import java.util.List;

import jp.co.quarivia.schedule.database.SC_GeoWeatherCache;

public interface GetGeoWeatherCallback {
    public void onGetGeoWeather(List<SC_GeoWeatherCache> geoWeatherCaches);
}
