/*
 * Association condition for SC_LoadedMonth rows, built on Orma's AssociationCondition and holding
 * the table schema. It can be built from a connection and a schema, from another condition or from
 * a relation, and the last two copy the schema from their source. clone goes through the copy
 * constructor, so the copy shares that schema.
 */
package jp.co.quarivia.schedule.database;

import com.github.gfx.android.orma.AssociationCondition;
import com.github.gfx.android.orma.OrmaConnection;

public class SC_LoadedMonth_AssociationCondition extends AssociationCondition<SC_LoadedMonth, SC_LoadedMonth_AssociationCondition> {

    final SC_LoadedMonth_Schema schema;

    public SC_LoadedMonth_AssociationCondition(OrmaConnection conn, SC_LoadedMonth_Schema schema) {
        super(conn);
        this.schema = schema;
    }

    public SC_LoadedMonth_AssociationCondition(SC_LoadedMonth_AssociationCondition table) {
        super(table);
        this.schema = table.getSchema();
    }

    public SC_LoadedMonth_AssociationCondition(SC_LoadedMonth_Relation relation) {
        super(relation);
        this.schema = relation.getSchema();
    }

    @Override
    public SC_LoadedMonth_AssociationCondition clone() {
        return new SC_LoadedMonth_AssociationCondition(this);
    }

    @Override
    public SC_LoadedMonth_Schema getSchema() {
        return schema;
    }

}
