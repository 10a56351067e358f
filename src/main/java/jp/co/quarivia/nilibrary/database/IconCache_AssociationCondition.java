/*
 * Builds WHERE clauses over the IconCache table's upddt and key columns for use as an association
 * condition. Each filter method hands a column definition from the held schema, an SQL operator
 * and a value to the inherited where, in or whereBetween, and returns this type so calls can
 * chain. The constructors differ only in where the schema comes from: passed in, taken from
 * another condition, or taken from a relation.
 */
package jp.co.quarivia.nilibrary.database;

import com.github.gfx.android.orma.AssociationCondition;
import com.github.gfx.android.orma.OrmaConnection;

import java.util.Arrays;
import java.util.Collection;

/**
 * A condition clause builder
 * 
 * @see IconCache_Selector
 * @see IconCache_Updater
 * @see IconCache_Deleter
 */
public class IconCache_AssociationCondition extends AssociationCondition<IconCache, IconCache_AssociationCondition> {

    /**
     * Column definitions that every filter reads; fixed at construction and passed on unchanged to
     * copies made through clone.
     */
    final IconCache_Schema schema;

    public IconCache_AssociationCondition(OrmaConnection conn, IconCache_Schema schema) {
        super(conn);
        this.schema = schema;
    }

    /**
     * Copy constructor behind clone; it reuses the source's schema object rather than building a
     * new one.
     */
    public IconCache_AssociationCondition(IconCache_AssociationCondition copy) {
        super(copy);
        this.schema = copy.getSchema();
    }

    public IconCache_AssociationCondition(IconCache_Relation relation) {
        super(relation);
        this.schema = relation.getSchema();
    }

    @Override
    public IconCache_AssociationCondition clone() {
        return new IconCache_AssociationCondition(this);
    }

    @Override
    public IconCache_Schema getSchema() {
        return schema;
    }

    public IconCache_AssociationCondition upddtEq(long value) {
        return where(schema.upddt, "=", value);
    }

    public IconCache_AssociationCondition upddtNotEq(long value) {
        return where(schema.upddt, "<>", value);
    }

    /**
     * The false flag asks in for a plain IN test; the NotIn variants pass true to negate it.
     */
    public IconCache_AssociationCondition upddtIn(Collection<Long> values) {
        return in(false, schema.upddt, values);
    }

    public IconCache_AssociationCondition upddtNotIn(Collection<Long> values) {
        return in(true, schema.upddt, values);
    }

    /**
     * Varargs form wraps the values with Arrays.asList and defers to the Collection overload, so
     * upddtIn(1L, 2L) filters the same as upddtIn(Arrays.asList(1L, 2L)).
     */
    public final IconCache_AssociationCondition upddtIn(Long... values) {
        return upddtIn(Arrays.asList(values));
    }

    public final IconCache_AssociationCondition upddtNotIn(Long... values) {
        return upddtNotIn(Arrays.asList(values));
    }

    public IconCache_AssociationCondition upddtLt(long value) {
        return where(schema.upddt, "<", value);
    }

    public IconCache_AssociationCondition upddtLe(long value) {
        return where(schema.upddt, "<=", value);
    }

    public IconCache_AssociationCondition upddtGt(long value) {
        return where(schema.upddt, ">", value);
    }

    public IconCache_AssociationCondition upddtGe(long value) {
        return where(schema.upddt, ">=", value);
    }

    /**
     * Both bounds are included, following SQL BETWEEN: upddtBetween(10, 20) keeps rows with 10 and
     * 20 as well as the values between them.
     */
    public IconCache_AssociationCondition upddtBetween(long value1, long value2) {
        return whereBetween(schema.upddt, value1, value2);
    }

    public IconCache_AssociationCondition keyEq(String value) {
        return where(schema.key, "=", value);
    }

    public IconCache_AssociationCondition keyNotEq(String value) {
        return where(schema.key, "<>", value);
    }

    public IconCache_AssociationCondition keyIn(Collection<String> values) {
        return in(false, schema.key, values);
    }

    public IconCache_AssociationCondition keyNotIn(Collection<String> values) {
        return in(true, schema.key, values);
    }

    public final IconCache_AssociationCondition keyIn(String... values) {
        return keyIn(Arrays.asList(values));
    }

    public final IconCache_AssociationCondition keyNotIn(String... values) {
        return keyNotIn(Arrays.asList(values));
    }

    /**
     * key is a TEXT column, so these ordering tests compare strings as SQLite orders text, not as
     * numbers: "10" sorts before "9".
     */
    public IconCache_AssociationCondition keyLt(String value) {
        return where(schema.key, "<", value);
    }

    public IconCache_AssociationCondition keyLe(String value) {
        return where(schema.key, "<=", value);
    }

    public IconCache_AssociationCondition keyGt(String value) {
        return where(schema.key, ">", value);
    }

    public IconCache_AssociationCondition keyGe(String value) {
        return where(schema.key, ">=", value);
    }

}
