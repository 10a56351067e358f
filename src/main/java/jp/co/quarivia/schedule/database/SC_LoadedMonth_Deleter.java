/*
 * Deletion builder for SC_LoadedMonth rows based on RxDeleter. It is built either from a
 * connection and a schema, or from another deleter or a relation, which supply the schema. clone
 * uses the copy constructor, so the copy keeps the same schema.
 */
package jp.co.quarivia.schedule.database;

import com.github.gfx.android.orma.rx.RxDeleter;
import com.github.gfx.android.orma.rx.RxOrmaConnection;

public class SC_LoadedMonth_Deleter extends RxDeleter<SC_LoadedMonth, SC_LoadedMonth_Deleter> {

    final SC_LoadedMonth_Schema schema;

    public SC_LoadedMonth_Deleter(RxOrmaConnection conn, SC_LoadedMonth_Schema schema) {
        super(conn);
        this.schema = schema;
    }

    public SC_LoadedMonth_Deleter(SC_LoadedMonth_Deleter table) {
        super(table);
        this.schema = table.getSchema();
    }

    public SC_LoadedMonth_Deleter(SC_LoadedMonth_Relation relation) {
        super(relation);
        this.schema = relation.getSchema();
    }

    @Override
    public SC_LoadedMonth_Deleter clone() {
        return new SC_LoadedMonth_Deleter(this);
    }

    @Override
    public SC_LoadedMonth_Schema getSchema() {
        return schema;
    }

}
