/*
 * Narrows which IconCache rows a delete removes, using the same upddt and key filters that the
 * selector and updater offer. Each filter passes a column definition from the held schema, an
 * operator and a value to the inherited RxDeleter clause methods, and returns this type for
 * chaining. Instances come from a connection and schema, from another deleter, or from a
 * relation's deleter().
 */
package jp.co.quarivia.nilibrary.database;

import com.github.gfx.android.orma.rx.RxDeleter;
import com.github.gfx.android.orma.rx.RxOrmaConnection;

import java.util.Arrays;
import java.util.Collection;

/**
 * A Deleter, associated with Rx*.
 */
public class IconCache_Deleter extends RxDeleter<IconCache, IconCache_Deleter> {

    /**
     * Source of the column definitions used in every clause; taken from whichever object the
     * instance was built from.
     */
    final IconCache_Schema schema;

    public IconCache_Deleter(RxOrmaConnection conn, IconCache_Schema schema) {
        super(conn);
        this.schema = schema;
    }

    public IconCache_Deleter(IconCache_Deleter deleter) {
        super(deleter);
        this.schema = deleter.getSchema();
    }

    /**
     * Used by IconCache_Relation.deleter(), which builds a fresh deleter from the relation on each
     * call.
     */
    public IconCache_Deleter(IconCache_Relation relation) {
        super(relation);
        this.schema = relation.getSchema();
    }

    @Override
    public IconCache_Deleter clone() {
        return new IconCache_Deleter(this);
    }

    @Override
    public IconCache_Schema getSchema() {
        return schema;
    }

    public IconCache_Deleter upddtEq(long value) {
        return where(schema.upddt, "=", value);
    }

    public IconCache_Deleter upddtNotEq(long value) {
        return where(schema.upddt, "<>", value);
    }

    /**
     * Collection form of the set test; passing true instead of false, as upddtNotIn does, negates
     * it.
     */
    public IconCache_Deleter upddtIn(Collection<Long> values) {
        return in(false, schema.upddt, values);
    }

    public IconCache_Deleter upddtNotIn(Collection<Long> values) {
        return in(true, schema.upddt, values);
    }

    public final IconCache_Deleter upddtIn(Long... values) {
        return upddtIn(Arrays.asList(values));
    }

    public final IconCache_Deleter upddtNotIn(Long... values) {
        return upddtNotIn(Arrays.asList(values));
    }

    /**
     * With a cutoff t, upddtLt(t) matches rows whose upddt is strictly below t, so a delete with
     * it leaves rows equal to t in place; use upddtLe to include them.
     */
    public IconCache_Deleter upddtLt(long value) {
        return where(schema.upddt, "<", value);
    }

    public IconCache_Deleter upddtLe(long value) {
        return where(schema.upddt, "<=", value);
    }

    public IconCache_Deleter upddtGt(long value) {
        return where(schema.upddt, ">", value);
    }

    public IconCache_Deleter upddtGe(long value) {
        return where(schema.upddt, ">=", value);
    }

    public IconCache_Deleter upddtBetween(long value1, long value2) {
        return whereBetween(schema.upddt, value1, value2);
    }

    public IconCache_Deleter keyEq(String value) {
        return where(schema.key, "=", value);
    }

    public IconCache_Deleter keyNotEq(String value) {
        return where(schema.key, "<>", value);
    }

    public IconCache_Deleter keyIn(Collection<String> values) {
        return in(false, schema.key, values);
    }

    public IconCache_Deleter keyNotIn(Collection<String> values) {
        return in(true, schema.key, values);
    }

    public final IconCache_Deleter keyIn(String... values) {
        return keyIn(Arrays.asList(values));
    }

    public final IconCache_Deleter keyNotIn(String... values) {
        return keyNotIn(Arrays.asList(values));
    }

    public IconCache_Deleter keyLt(String value) {
        return where(schema.key, "<", value);
    }

    public IconCache_Deleter keyLe(String value) {
        return where(schema.key, "<=", value);
    }

    public IconCache_Deleter keyGt(String value) {
        return where(schema.key, ">", value);
    }

    public IconCache_Deleter keyGe(String value) {
        return where(schema.key, ">=", value);
    }

}
