/*
 * Entry point for querying and changing SC_MasterData rows. It holds key filters and ordering, and
 * hands out selector, updater and deleter objects built from itself. upsertWithoutTransaction
 * writes a model by first updating rows with the same key, and inserts only when no row changed;
 * it then reads the stored row back. reload fetches the current row for a model's key.
 */
package jp.co.quarivia.schedule.database;

import android.content.ContentValues;

import com.github.gfx.android.orma.rx.RxOrmaConnection;
import com.github.gfx.android.orma.rx.RxRelation;

import java.util.Arrays;
import java.util.Collection;

public class SC_MasterData_Relation extends RxRelation<SC_MasterData, SC_MasterData_Relation> {

    final SC_MasterData_Schema schema;

    /**
     * The minimum constructor
     */
    public SC_MasterData_Relation(RxOrmaConnection conn, SC_MasterData_Schema schema) {
        super(conn);
        this.schema = schema;
    }

    /**
     * The copy constructor
     */
    public SC_MasterData_Relation(SC_MasterData_Relation other) {
        super(other);
        this.schema = other.getSchema();
    }

    @Override
    public SC_MasterData_Relation clone() {
        return new SC_MasterData_Relation(this);
    }

    @Override
    public SC_MasterData_Schema getSchema() {
        return schema;
    }

    /**
     * Looks the row up by the model's key and returns it through value().
     */
    public SC_MasterData reload(SC_MasterData model) {
        return selector().keyEq(model.key).value();
    }

    /**
     * Both columns go into one ContentValues under backtick-quoted names, used first for the
     * update and then for the insert. If the update by key changes any row, that row is selected
     * again by key. Otherwise the values are inserted with 0 as the conflict argument, and the new
     * row is fetched by the returned row ID. For a key not yet stored, such as lang, the update
     * affects 0 rows and the insert path runs. The two statements run separately; no transaction
     * is opened here.
     */
    @Override
    public SC_MasterData upsertWithoutTransaction(SC_MasterData model) {
        ContentValues values_ = new ContentValues();
        values_.put("`value`", model.value);
        values_.put("`key`", model.key);
        int affectedRows_ = updater().keyEq(model.key)
            .putAll(values_)
            .execute();
        if (affectedRows_ != 0) {
            return selector().keyEq(model.key).value();
        }
        long rowId_ = conn.insert(schema, values_, 0);
        return conn.findByRowId(schema, rowId_);
    }

    /**
     * The selector, updater and deleter are each built from this relation and take its schema.
     */
    @Override
    public SC_MasterData_Selector selector() {
        return new SC_MasterData_Selector(this);
    }

    @Override
    public SC_MasterData_Updater updater() {
        return new SC_MasterData_Updater(this);
    }

    @Override
    public SC_MasterData_Deleter deleter() {
        return new SC_MasterData_Deleter(this);
    }

    public SC_MasterData_Relation keyEq(String value) {
        return where(schema.key, "=", value);
    }

    public SC_MasterData_Relation keyNotEq(String value) {
        return where(schema.key, "<>", value);
    }

    public SC_MasterData_Relation keyIn(Collection<String> values) {
        return in(false, schema.key, values);
    }

    public SC_MasterData_Relation keyNotIn(Collection<String> values) {
        return in(true, schema.key, values);
    }

    public final SC_MasterData_Relation keyIn(String... values) {
        return keyIn(Arrays.asList(values));
    }

    public final SC_MasterData_Relation keyNotIn(String... values) {
        return keyNotIn(Arrays.asList(values));
    }

    public SC_MasterData_Relation keyLt(String value) {
        return where(schema.key, "<", value);
    }

    public SC_MasterData_Relation keyLe(String value) {
        return where(schema.key, "<=", value);
    }

    public SC_MasterData_Relation keyGt(String value) {
        return where(schema.key, ">", value);
    }

    public SC_MasterData_Relation keyGe(String value) {
        return where(schema.key, ">=", value);
    }

    /**
     * Orders by the key column in ascending string order.
     */
    public SC_MasterData_Relation orderByKeyAsc() {
        return orderBy(schema.key.orderInAscending());
    }

    public SC_MasterData_Relation orderByKeyDesc() {
        return orderBy(schema.key.orderInDescending());
    }
    }
