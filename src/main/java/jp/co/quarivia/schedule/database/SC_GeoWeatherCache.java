/*
 * Plain row holder; boxed field types let every column be null.
 */
package jp.co.quarivia.schedule.database;

public class SC_GeoWeatherCache {
    public Double lat;

    public Double lon;

    public Long updDate;

    public String address;

    public String weather;

}
