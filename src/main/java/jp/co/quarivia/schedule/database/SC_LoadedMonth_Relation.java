/*
 * Entry point for SC_LoadedMonth queries based on RxRelation. selector, updater and deleter each
 * pass this relation to their constructor, and each takes its schema from the relation. clone uses
 * the copy constructor and keeps the same schema.
 */
package jp.co.quarivia.schedule.database;

import com.github.gfx.android.orma.rx.RxOrmaConnection;
import com.github.gfx.android.orma.rx.RxRelation;

public class SC_LoadedMonth_Relation extends RxRelation<SC_LoadedMonth, SC_LoadedMonth_Relation> {

    final SC_LoadedMonth_Schema schema;

    public SC_LoadedMonth_Relation(RxOrmaConnection conn, SC_LoadedMonth_Schema schema) {
        super(conn);
        this.schema = schema;
    }

    public SC_LoadedMonth_Relation(SC_LoadedMonth_Relation table) {
        super(table);
        this.schema = table.getSchema();
    }

    @Override
    public SC_LoadedMonth_Relation clone() {
        return new SC_LoadedMonth_Relation(this);
    }

    @Override
    public SC_LoadedMonth_Schema getSchema() {
        return schema;
    }

    @Override
    public SC_LoadedMonth upsertWithoutTransaction(SC_LoadedMonth model) {
        // Upsert needs a key to find an existing row, and SC_LoadedMonth has none, so every call
        // throws UnsupportedOperationException.
        throw new UnsupportedOperationException("upsert is not supported because of missing @PrimaryKey");
    }

    @Override
    public SC_LoadedMonth_Selector selector() {
        return new SC_LoadedMonth_Selector(this);
    }

    @Override
    public SC_LoadedMonth_Updater updater() {
        return new SC_LoadedMonth_Updater(this);
    }

    @Override
    public SC_LoadedMonth_Deleter deleter() {
        return new SC_LoadedMonth_Deleter(this);
    }

}
