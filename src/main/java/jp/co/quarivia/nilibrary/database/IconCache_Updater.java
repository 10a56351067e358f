/*
 * Builds a chained UPDATE on the IconCache table. The upddt and key setters record new column
 * values in the inherited contents under backtick-quoted column names. The Eq, In, Lt and similar
 * methods add WHERE conditions against the matching column objects of the stored schema. Each of
 * these methods returns this updater, so calls can be strung together. An updater can be built
 * from a connection plus a schema, from another updater, or from an IconCache_Relation, and it
 * takes its schema from whichever source built it.
 */
package jp.co.quarivia.nilibrary.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.gfx.android.orma.rx.RxOrmaConnection;
import com.github.gfx.android.orma.rx.RxUpdater;

import java.util.Arrays;
import java.util.Collection;

public class IconCache_Updater extends RxUpdater<IconCache, IconCache_Updater> {
    /**
     * Column definitions used by every condition method below; set once in each constructor and
     * never reassigned.
     */
    final IconCache_Schema schema;


    public IconCache_Updater(RxOrmaConnection conn, IconCache_Schema schema) {
        super(conn);
        this.schema = schema;
    }

    /**
     * Returns a new Updater that is the clone of this.
     */
    public IconCache_Updater(IconCache_Updater clone) {
        super(clone);
        this.schema = clone.getSchema();
    }

    public IconCache_Updater(IconCache_Relation relation) {
        // Taking the schema from the relation makes the conditions built here refer to the same
        // column objects the relation uses.
        super(relation);
        this.schema = relation.getSchema();
    }

    @NonNull
    @Override
    public IconCache_Updater clone() {
        // Goes through the copy constructor, so the copy carries this updater's schema; returning
        // the concrete type keeps the IconCache_Updater methods available on chained calls.
        return new IconCache_Updater(this);
    }

    @Override
    public IconCache_Schema getSchema() {
        return schema;
    }


    /**
     * <code>upddt (upddt)</code>.
     */
    
    public IconCache_Updater upddt(long upddt) {
        // Only records the value to assign; which rows receive it is decided by the condition
        // methods, so calling this alone leaves the row filter unchanged.
        contents.put("`upddt`", upddt);
        return this;
    }


    /**
     * <code>key (key)</code>.
     */
    
    public IconCache_Updater key(@Nullable String key) {
        // A null key is accepted here, unlike the key conditions below, which are marked @NonNull,
        // so this setter can write NULL into the column.
        contents.put("`key`", key);
        return this;
    }


    /**
     * upddt = ?  (upddt)
     */
    public IconCache_Updater upddtEq(long upddt) {
        return where(schema.upddt, "=", upddt);
    }
    /**
     * upddt &lt;&gt; ?  (upddt)
     */
    public IconCache_Updater upddtNotEq(long upddt) {
        return where(schema.upddt, "<>", upddt);
    }
    /**
     * upddt IN (?, ...)  (upddt)
     */
    public IconCache_Updater upddtIn(Collection<Long> upddt) {
        // The first argument of in selects negation: false gives IN and true gives NOT IN, which
        // is the only difference from upddtNotIn.
        return in(false, schema.upddt, upddt);
    }
    /**
     * upddt NOT IN (?, ...)  (upddt)
     */
    public IconCache_Updater upddtNotIn(Collection<Long> upddt) {
        return in(true, schema.upddt, upddt);
    }
    /**
     * upddt IN (?, ...)  (upddt)
     */
    @SuppressWarnings("unchecked")
    public final IconCache_Updater upddtIn(Long... upddt) {
        // The varargs array is wrapped as a fixed-size list and passed to the Collection version,
        // so upddtIn(1L, 2L) and upddtIn(Arrays.asList(1L, 2L)) add the same condition.
        return upddtIn(Arrays.asList(upddt));
    }
    /**
     * upddt NOT IN (?, ...)  (upddt)
     */
    @SuppressWarnings("unchecked")
    public final IconCache_Updater upddtNotIn(Long... upddt) {
        return upddtNotIn(Arrays.asList(upddt));
    }
    /**
     * upddt &lt; ?  (upddt)
     */
    public IconCache_Updater upddtLt(long upddt) {
        return where(schema.upddt, "<", upddt);
    }
    /**
     * upddt &lt;= ?  (upddt)
     */
    public IconCache_Updater upddtLe(long upddt) {
        return where(schema.upddt, "<=", upddt);
    }
    /**
     * upddt &gt; ?  (upddt)
     */
    public IconCache_Updater upddtGt(long upddt) {
        return where(schema.upddt, ">", upddt);
    }
    /**
     * upddt &gt;= ?  (upddt)
     */
    public IconCache_Updater upddtGe(long upddt) {
        return where(schema.upddt, ">=", upddt);
    }
    /**
     * upddt BETWEEN ? AND ?  (upddt)
     */
    public IconCache_Updater upddtBetween(long min, long max) {
        // min and max go into the condition in this order, so upddtBetween(10, 20) matches 10
        // through 20 inclusive, as SQL BETWEEN does, while upddtBetween(20, 10) matches no row.
        return whereBetween(schema.upddt, min, max);
    }


    /**
     * key = ?  (key)
     */
    public IconCache_Updater keyEq(@NonNull String key) {
        // In SQL, key = NULL is never true, so a null argument here would match no rows.
        return where(schema.key, "=", key);
    }
    /**
     * key &lt;&gt; ?  (key)
     */
    public IconCache_Updater keyNotEq(@NonNull String key) {
        return where(schema.key, "<>", key);
    }
    /**
     * key IN (?, ...)  (key)
     */
    public IconCache_Updater keyIn(Collection<String> key) {
        return in(false, schema.key, key);
    }
    /**
     * key NOT IN (?, ...)  (key)
     */
    public IconCache_Updater keyNotIn(Collection<String> key) {
        return in(true, schema.key, key);
    }
    /**
     * key IN (?, ...)  (key)
     */
    @SuppressWarnings("unchecked")
    public final IconCache_Updater keyIn(String... key) {
        // Same wrapping as the upddt varargs overloads: keyIn("a", "b") becomes
        // keyIn(Arrays.asList("a", "b")).
        return keyIn(Arrays.asList(key));
    }
    /**
     * key NOT IN (?, ...)  (key)
     */
    @SuppressWarnings("unchecked")
    public final IconCache_Updater keyNotIn(String... key) {
        return keyNotIn(Arrays.asList(key));
    }
    /**
     * key &lt; ?  (key)
     */
    public IconCache_Updater keyLt(@NonNull String key) {
        return where(schema.key, "<", key);
    }
    /**
     * key &lt;= ?  (key)
     */
    public IconCache_Updater keyLe(@NonNull String key) {
        return where(schema.key, "<=", key);
    }
    /**
     * key &gt; ?  (key)
     */
    public IconCache_Updater keyGt(@NonNull String key) {
        return where(schema.key, ">", key);
    }
    /**
     * key &gt;= ?  (key)
     */
    public IconCache_Updater keyGe(@NonNull String key) {
        return where(schema.key, ">=", key);
    }
}
