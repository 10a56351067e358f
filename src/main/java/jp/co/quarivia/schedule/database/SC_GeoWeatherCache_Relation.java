/*
 * Table-level handle for SC_GeoWeatherCache rows over the reactive Orma relation type, holding the
 * schema it was built with; its selector, updater and deleter are created from this relation
 * itself.
 */
package jp.co.quarivia.schedule.database;

import com.github.gfx.android.orma.rx.RxOrmaConnection;
import com.github.gfx.android.orma.rx.RxRelation;

public class SC_GeoWeatherCache_Relation
        extends RxRelation<SC_GeoWeatherCache, SC_GeoWeatherCache_Relation> {
    final SC_GeoWeatherCache_Schema schema;

    public SC_GeoWeatherCache_Relation(RxOrmaConnection conn, SC_GeoWeatherCache_Schema schema) {
        super(conn);
        this.schema = schema;
    }

    public SC_GeoWeatherCache_Relation(SC_GeoWeatherCache_Relation other) {
        super(other);
        this.schema = other.getSchema();
    }

    @Override
    public SC_GeoWeatherCache_Relation clone() {
        return new SC_GeoWeatherCache_Relation(this);
    }

    @Override
    public SC_GeoWeatherCache_Schema getSchema() {
        return schema;
    }

    @Override
    public SC_GeoWeatherCache upsertWithoutTransaction(final SC_GeoWeatherCache model) {
        throw new UnsupportedOperationException("upsert is not supported because of missing @PrimaryKey");
    }

    /**
     * Passing this relation lets each new object take its schema from it through
     * relation.getSchema().
     */
    @Override
    public SC_GeoWeatherCache_Selector selector() {
        return new SC_GeoWeatherCache_Selector(this);
    }

    @Override
    public SC_GeoWeatherCache_Updater updater() {
        return new SC_GeoWeatherCache_Updater(this);
    }

    @Override
    public SC_GeoWeatherCache_Deleter deleter() {
        return new SC_GeoWeatherCache_Deleter(this);
    }
}
