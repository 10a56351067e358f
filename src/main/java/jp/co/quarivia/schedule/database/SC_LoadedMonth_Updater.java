/*
 * Builds UPDATE statements for SC_LoadedMonth on Orma's RxUpdater. Each setter records one
 * column's new value in the inherited contents and returns this, so several setters can be chained
 * before the update is run.
 */
package jp.co.quarivia.schedule.database;

import com.github.gfx.android.orma.rx.RxOrmaConnection;
import com.github.gfx.android.orma.rx.RxUpdater;

public class SC_LoadedMonth_Updater extends RxUpdater<SC_LoadedMonth, SC_LoadedMonth_Updater> {

    final SC_LoadedMonth_Schema schema;

    public SC_LoadedMonth_Updater(RxOrmaConnection conn, SC_LoadedMonth_Schema schema) {
        super(conn);
        this.schema = schema;
    }

    /**
     * Copy constructor used by clone; the schema is read from the source updater.
     */
    public SC_LoadedMonth_Updater(SC_LoadedMonth_Updater other) {
        super(other);
        this.schema = other.getSchema();
    }

    public SC_LoadedMonth_Updater(SC_LoadedMonth_Relation relation) {
        super(relation);
        this.schema = relation.getSchema();
    }

    @Override
    public SC_LoadedMonth_Updater clone() {
        return new SC_LoadedMonth_Updater(this);
    }

    @Override
    public SC_LoadedMonth_Schema getSchema() {
        return schema;
    }

    /**
     * sid, month and execDate each store the value under their backtick-quoted column name, the
     * same quoting the table's SQL uses.
     */
    public SC_LoadedMonth_Updater sid(String value) {
        contents.put("`sid`", value);
        return this;
    }

    public SC_LoadedMonth_Updater month(String value) {
        contents.put("`month`", value);
        return this;
    }

    public SC_LoadedMonth_Updater execDate(String value) {
        contents.put("`execDate`", value);
        return this;
    }
    }
