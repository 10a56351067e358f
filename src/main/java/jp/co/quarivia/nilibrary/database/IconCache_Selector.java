/*
 * Builds and runs reads over the IconCache table. Filter methods add WHERE clauses on upddt or key
 * through the inherited where, in and whereBetween, and the orderBy methods add sort terms; all of
 * them return this type so calls can chain. The aggregate methods run MIN, MAX, SUM or AVG of
 * upddt over the rows the current filters match, read the single result row and close the cursor
 * before returning.
 */
package jp.co.quarivia.nilibrary.database;

import android.database.Cursor;

import com.github.gfx.android.orma.rx.RxOrmaConnection;
import com.github.gfx.android.orma.rx.RxSelector;

import java.util.Arrays;
import java.util.Collection;

/**
 * A Selector, associated with Rx*.
 */
public class IconCache_Selector extends RxSelector<IconCache, IconCache_Selector> {

    /**
     * Column definitions for clauses and aggregate reads; taken from the constructor's schema
     * argument, another selector or a relation.
     */
    final IconCache_Schema schema;

    public IconCache_Selector(RxOrmaConnection conn, IconCache_Schema schema) {
        super(conn);
        this.schema = schema;
    }

    public IconCache_Selector(IconCache_Selector selector) {
        super(selector);
        this.schema = selector.getSchema();
    }

    /**
     * Used by IconCache_Relation.selector(), including its reload and upsert read-backs.
     */
    public IconCache_Selector(IconCache_Relation relation) {
        super(relation);
        this.schema = relation.getSchema();
    }

    @Override
    public IconCache_Selector clone() {
        return new IconCache_Selector(this);
    }

    @Override
    public IconCache_Schema getSchema() {
        return schema;
    }

    public IconCache_Selector upddtEq(long value) {
        return where(schema.upddt, "=", value);
    }

    public IconCache_Selector upddtNotEq(long value) {
        return where(schema.upddt, "<>", value);
    }

    public IconCache_Selector upddtIn(Collection<Long> values) {
        return in(false, schema.upddt, values);
    }

    public IconCache_Selector upddtNotIn(Collection<Long> values) {
        return in(true, schema.upddt, values);
    }

    /**
     * Varargs convenience over the Collection form; upddtIn(5L, 7L) matches rows whose upddt is 5
     * or 7.
     */
    public final IconCache_Selector upddtIn(Long... values) {
        return upddtIn(Arrays.asList(values));
    }

    public final IconCache_Selector upddtNotIn(Long... values) {
        return upddtNotIn(Arrays.asList(values));
    }

    public IconCache_Selector upddtLt(long value) {
        return where(schema.upddt, "<", value);
    }

    public IconCache_Selector upddtLe(long value) {
        return where(schema.upddt, "<=", value);
    }

    public IconCache_Selector upddtGt(long value) {
        return where(schema.upddt, ">", value);
    }

    public IconCache_Selector upddtGe(long value) {
        return where(schema.upddt, ">=", value);
    }

    public IconCache_Selector upddtBetween(long value1, long value2) {
        return whereBetween(schema.upddt, value1, value2);
    }

    /**
     * reload and the upsert read-back in IconCache_Relation use this to find a row by primary key.
     */
    public IconCache_Selector keyEq(String value) {
        return where(schema.key, "=", value);
    }

    public IconCache_Selector keyNotEq(String value) {
        return where(schema.key, "<>", value);
    }

    public IconCache_Selector keyIn(Collection<String> values) {
        return in(false, schema.key, values);
    }

    public IconCache_Selector keyNotIn(Collection<String> values) {
        return in(true, schema.key, values);
    }

    public final IconCache_Selector keyIn(String... values) {
        return keyIn(Arrays.asList(values));
    }

    public final IconCache_Selector keyNotIn(String... values) {
        return keyNotIn(Arrays.asList(values));
    }

    public IconCache_Selector keyLt(String value) {
        return where(schema.key, "<", value);
    }

    public IconCache_Selector keyLe(String value) {
        return where(schema.key, "<=", value);
    }

    public IconCache_Selector keyGt(String value) {
        return where(schema.key, ">", value);
    }

    public IconCache_Selector keyGe(String value) {
        return where(schema.key, ">=", value);
    }

    public IconCache_Selector orderByUpddtAsc() {
        return orderBy(schema.upddt.orderInAscending());
    }

    public IconCache_Selector orderByUpddtDesc() {
        return orderBy(schema.upddt.orderInDescending());
    }

    public IconCache_Selector orderByKeyAsc() {
        return orderBy(schema.key.orderInAscending());
    }

    public IconCache_Selector orderByKeyDesc() {
        return orderBy(schema.key.orderInDescending());
    }

    /**
     * SQL MIN over no matching rows still yields one row holding NULL, which is returned as null
     * rather than as a number; the finally block closes the cursor even when reading throws.
     */
    public Long minByUpddt() {
        Cursor cursor = executeWithColumns(schema.upddt.buildCallExpr("MIN"));
        try {
            cursor.moveToFirst();
            return cursor.isNull(0) ? null : schema.upddt.getFromCursor(conn, cursor, 0);
        }
        finally {
            cursor.close();
        }
    }

    /**
     * Same shape as minByUpddt; the value goes through the column's getFromCursor, which reads it
     * with getLong.
     */
    public Long maxByUpddt() {
        Cursor cursor = executeWithColumns(schema.upddt.buildCallExpr("MAX"));
        try {
            cursor.moveToFirst();
            return cursor.isNull(0) ? null : schema.upddt.getFromCursor(conn, cursor, 0);
        }
        finally {
            cursor.close();
        }
    }

    /**
     * Read with getLong, so upddt values 5 and 7 give 12; as with MIN, an empty match gives null,
     * not 0.
     */
    public Long sumByUpddt() {
        Cursor cursor = executeWithColumns(schema.upddt.buildCallExpr("SUM"));
        try {
            cursor.moveToFirst();
            return cursor.isNull(0) ? null : cursor.getLong(0);
        }
        finally {
            cursor.close();
        }
    }

    /**
     * AVG yields a floating value, so this reads getDouble: upddt values 1 and 2 give 1.5.
     */
    public Double avgByUpddt() {
        Cursor cursor = executeWithColumns(schema.upddt.buildCallExpr("AVG"));
        try {
            cursor.moveToFirst();
            return cursor.isNull(0) ? null : cursor.getDouble(0);
        }
        finally {
            cursor.close();
        }
    }

}
