/*
 * Entry point for queries and writes on the IconCache table: it carries filter and ordering
 * clauses and hands out selectors, updaters and deleters built from itself. Filter methods feed
 * the inherited where, in and whereBetween, and the orderBy methods add ORDER BY terms on upddt or
 * key. reload and the upsert go back to the database by primary key, so the key field of the
 * passed model decides which row is used.
 */
package jp.co.quarivia.nilibrary.database;

import android.content.ContentValues;

import com.github.gfx.android.orma.rx.RxOrmaConnection;
import com.github.gfx.android.orma.rx.RxRelation;

import java.util.Arrays;
import java.util.Collection;

/**
 *  A Relation, associated with Rx*.
 */
public class IconCache_Relation extends RxRelation<IconCache, IconCache_Relation> {

    final IconCache_Schema schema;

    public IconCache_Relation(RxOrmaConnection conn, IconCache_Schema schema) {
        super(conn);
        this.schema = schema;
    }

    public IconCache_Relation(IconCache_Relation other) {
        super(other);
        this.schema = other.getSchema();
    }

    @Override
    public IconCache_Relation clone() {
        return new IconCache_Relation(this);
    }

    @Override
    public IconCache_Schema getSchema() {
        return schema;
    }

    /**
     * Reads the stored row again by matching key only, through a fresh selector made from this
     * relation; upddt in the passed model plays no part.
     */
    public IconCache reload(IconCache model) {
        return selector().keyEq(model.key).value();
    }

    /**
     * Updates first and inserts only if nothing matched: an existing key "a" makes the update
     * report 1 and the stored row is read back, while a new key reports 0 and falls through to the
     * insert.
     */
    @Override
    public IconCache upsertWithoutTransaction(IconCache model) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("`upddt`", model.upddt);
        contentValues.put("`key`", model.key);
        // key is the table's primary key, so at most one row can match and the count is 0 or 1.
        if (updater().keyEq(model.key).putAll(contentValues).execute() != 0) {
            return selector().keyEq(model.key).value();
        }
        // The 0 passed is SQLiteDatabase.CONFLICT_NONE, a plain INSERT, and the returned row id
        // then fetches the new row. No transaction is opened here, so if another writer inserts
        // the same key between the update and this insert, it hits the primary key constraint.
        long id = conn.insert(schema, contentValues, 0);
        return conn.findByRowId(schema, id);
    }

    @Override
    public IconCache_Selector selector() {
        return new IconCache_Selector(this);
    }

    @Override
    public IconCache_Updater updater() {
        return new IconCache_Updater(this);
    }

    @Override
    public IconCache_Deleter deleter() {
        return new IconCache_Deleter(this);
    }

    public IconCache_Relation upddtEq(long value) {
        return where(schema.upddt, "=", value);
    }

    public IconCache_Relation upddtNotEq(long value) {
        return where(schema.upddt, "<>", value);
    }

    public IconCache_Relation upddtIn(Collection<Long> values) {
        return in(false, schema.upddt, values);
    }

    public IconCache_Relation upddtNotIn(Collection<Long> values) {
        return in(true, schema.upddt, values);
    }

    public final IconCache_Relation upddtIn(Long... values) {
        return upddtIn(Arrays.asList(values));
    }

    public final IconCache_Relation upddtNotIn(Long... values) {
        return upddtNotIn(Arrays.asList(values));
    }

    public IconCache_Relation upddtLt(long value) {
        return where(schema.upddt, "<", value);
    }

    public IconCache_Relation upddtLe(long value) {
        return where(schema.upddt, "<=", value);
    }

    public IconCache_Relation upddtGt(long value) {
        return where(schema.upddt, ">", value);
    }

    public IconCache_Relation upddtGe(long value) {
        return where(schema.upddt, ">=", value);
    }

    public IconCache_Relation upddtBetween(long value1, long value2) {
        return whereBetween(schema.upddt, value1, value2);
    }

    public IconCache_Relation keyEq(String value) {
        return where(schema.key, "=", value);
    }

    public IconCache_Relation keyNotEq(String value) {
        return where(schema.key, "<>", value);
    }

    public IconCache_Relation keyIn(Collection<String> values) {
        return in(false, schema.key, values);
    }

    public IconCache_Relation keyNotIn(Collection<String> values) {
        return in(true, schema.key, values);
    }

    public final IconCache_Relation keyIn(String... values) {
        return keyIn(Arrays.asList(values));
    }

    public final IconCache_Relation keyNotIn(String... values) {
        return keyNotIn(Arrays.asList(values));
    }

    public IconCache_Relation keyLt(String value) {
        return where(schema.key, "<", value);
    }

    public IconCache_Relation keyLe(String value) {
        return where(schema.key, "<=", value);
    }

    public IconCache_Relation keyGt(String value) {
        return where(schema.key, ">", value);
    }

    public IconCache_Relation keyGe(String value) {
        return where(schema.key, ">=", value);
    }

    /**
     * Ordering clauses sort by upddt or key; the schema creates an index on upddt.
     */
    public IconCache_Relation orderByUpddtAsc() {
        return orderBy(schema.upddt.orderInAscending());
    }

    public IconCache_Relation orderByUpddtDesc() {
        return orderBy(schema.upddt.orderInDescending());
    }

    public IconCache_Relation orderByKeyAsc() {
        return orderBy(schema.key.orderInAscending());
    }

    public IconCache_Relation orderByKeyDesc() {
        return orderBy(schema.key.orderInDescending());
    }

}
