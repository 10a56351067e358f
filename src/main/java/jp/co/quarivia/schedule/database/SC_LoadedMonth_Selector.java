/*
 * Query builder for SC_LoadedMonth rows, built on Orma's RxSelector; it keeps the schema it
 * queries against.
 */
package jp.co.quarivia.schedule.database;

import com.github.gfx.android.orma.rx.RxOrmaConnection;
import com.github.gfx.android.orma.rx.RxSelector;

public class SC_LoadedMonth_Selector extends RxSelector<SC_LoadedMonth, SC_LoadedMonth_Selector> {

    final SC_LoadedMonth_Schema schema;

    public SC_LoadedMonth_Selector(RxOrmaConnection provider, SC_LoadedMonth_Schema schema) {
        super(provider);
        this.schema = schema;
    }

    /**
     * clone goes through this copy constructor, so the copy keeps the same schema.
     */
    public SC_LoadedMonth_Selector(SC_LoadedMonth_Selector selector) {
        super(selector);
        this.schema = selector.getSchema();
    }

    /**
     * Takes its schema from the relation it is created from.
     */
    public SC_LoadedMonth_Selector(SC_LoadedMonth_Relation relation) {
        super(relation);
        this.schema = relation.getSchema();
    }

    @Override
    public SC_LoadedMonth_Selector clone() {
        return new SC_LoadedMonth_Selector(this);
    }

    @Override
    public SC_LoadedMonth_Schema getSchema() {
        return schema;
    }}
