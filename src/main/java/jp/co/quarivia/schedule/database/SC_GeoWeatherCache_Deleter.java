/*
 * Delete builder for SC_GeoWeatherCache rows on the reactive connection, keeping the table schema
 * that getSchema reports.
 */
package jp.co.quarivia.schedule.database;

import com.github.gfx.android.orma.rx.RxDeleter;
import com.github.gfx.android.orma.rx.RxOrmaConnection;

public class SC_GeoWeatherCache_Deleter
        extends RxDeleter<SC_GeoWeatherCache, SC_GeoWeatherCache_Deleter> {
    final SC_GeoWeatherCache_Schema schema;

    public SC_GeoWeatherCache_Deleter(RxOrmaConnection conn, SC_GeoWeatherCache_Schema schema) {
        super(conn);
        this.schema = schema;
    }

    /**
     * Copy constructor behind clone(): the copy reuses the same schema object rather than making a
     * new one.
     */
    public SC_GeoWeatherCache_Deleter(final SC_GeoWeatherCache_Deleter other) {
        super(other);
        this.schema = other.getSchema();
    }

    /**
     * Used by the relation's deleter(); the schema comes from the relation.
     */
    public SC_GeoWeatherCache_Deleter(SC_GeoWeatherCache_Relation relation) {
        super(relation);
        this.schema = relation.getSchema();
    }

    @Override
    public SC_GeoWeatherCache_Deleter clone() {
        return new SC_GeoWeatherCache_Deleter(this);
    }

    @Override
    public SC_GeoWeatherCache_Schema getSchema() {
        return schema;
    }
}
