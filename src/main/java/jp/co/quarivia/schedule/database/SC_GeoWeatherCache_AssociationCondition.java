/*
 * Condition object over SC_GeoWeatherCache built on a plain OrmaConnection, carrying the table
 * schema that getSchema reports.
 */
package jp.co.quarivia.schedule.database;

import com.github.gfx.android.orma.AssociationCondition;
import com.github.gfx.android.orma.OrmaConnection;

public class SC_GeoWeatherCache_AssociationCondition
        extends AssociationCondition<SC_GeoWeatherCache, SC_GeoWeatherCache_AssociationCondition> {
    final SC_GeoWeatherCache_Schema schema;

    /**
     * Direct form: the caller supplies both connection and schema.
     */
    public SC_GeoWeatherCache_AssociationCondition(OrmaConnection conn, SC_GeoWeatherCache_Schema schema) {
        super(conn);
        this.schema = schema;
    }

    /**
     * Backs clone(), so a copy and its source share one schema instance.
     */
    public SC_GeoWeatherCache_AssociationCondition(SC_GeoWeatherCache_AssociationCondition other) {
        super(other);
        this.schema = other.getSchema();
    }

    /**
     * Built from a relation, it takes that relation's schema instead of receiving one.
     */
    public SC_GeoWeatherCache_AssociationCondition(SC_GeoWeatherCache_Relation relation) {
        super(relation);
        this.schema = relation.getSchema();
    }

    @Override
    public SC_GeoWeatherCache_AssociationCondition clone() {
        return new SC_GeoWeatherCache_AssociationCondition(this);
    }

    @Override
    public SC_GeoWeatherCache_Schema getSchema() {
        return schema;
    }
}
