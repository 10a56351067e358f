/*
 * Builds UPDATE statements for SC_GeoWeatherCache rows through RxUpdater. Each setter records a
 * backtick-quoted column name and its new value in the inherited contents and returns this, so
 * several setters can be chained before the update runs. Only the five model columns have setters;
 * _rowid_ has none.
 */
package jp.co.quarivia.schedule.database;

import com.github.gfx.android.orma.rx.RxOrmaConnection;
import com.github.gfx.android.orma.rx.RxUpdater;

public class SC_GeoWeatherCache_Updater extends RxUpdater<SC_GeoWeatherCache, SC_GeoWeatherCache_Updater> {

    /**
     * Taken from the source updater or relation in the copy and relation constructors.
     */
    final SC_GeoWeatherCache_Schema schema;

    public SC_GeoWeatherCache_Updater(RxOrmaConnection conn, SC_GeoWeatherCache_Schema schema) {
        super(conn);
        this.schema = schema;
    }

    public SC_GeoWeatherCache_Updater(SC_GeoWeatherCache_Updater table) {
        super(table);
        this.schema = table.getSchema();
    }

    public SC_GeoWeatherCache_Updater(SC_GeoWeatherCache_Relation relation) {
        super(relation);
        this.schema = relation.getSchema();
    }

    @Override
    public SC_GeoWeatherCache_Updater clone() {
        // Goes through the copy constructor, so the clone keeps this updater's schema.
        return new SC_GeoWeatherCache_Updater(this);
    }

    @Override
    public SC_GeoWeatherCache_Schema getSchema() {
        return schema;
    }

    public SC_GeoWeatherCache_Updater address(String address) {
        contents.put("`address`", address);
        return this;
    }

    public SC_GeoWeatherCache_Updater lat(Double lat) {
        contents.put("`lat`", lat);
        return this;
    }

    public SC_GeoWeatherCache_Updater lon(Double lon) {
        contents.put("`lon`", lon);
        return this;
    }

    public SC_GeoWeatherCache_Updater weather(String weather) {
        contents.put("`weather`", weather);
        return this;
    }

    public SC_GeoWeatherCache_Updater updDate(Long updDate) {
        contents.put("`updDate`", updDate);
        return this;
    }

}
