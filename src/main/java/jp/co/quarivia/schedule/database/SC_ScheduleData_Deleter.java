/*
 * Builds filtered deletes for SC_ScheduleData rows. Each condition method takes one column from
 * the held schema, pairs it with an SQL operator, and passes it to the inherited where, in or
 * whereBetween, so calls chain on this class's type. The schema is set once per instance: given
 * directly, copied from another deleter, or read from a relation, and clone goes through the copy
 * constructor. The String columns sid, ukey and searchText offer equality, set membership, GLOB
 * and LIKE patterns, and ordered comparisons. The Long columns sdate and edate offer equality,
 * membership, comparisons and a two-bound range, with no pattern methods.
 */
package jp.co.quarivia.schedule.database;

import com.github.gfx.android.orma.rx.RxDeleter;
import com.github.gfx.android.orma.rx.RxOrmaConnection;

import java.util.Arrays;
import java.util.Collection;

public class SC_ScheduleData_Deleter
        extends RxDeleter<SC_ScheduleData, SC_ScheduleData_Deleter> {
    /**
     * Column descriptors that every condition method reads; final and assigned in each
     * constructor, so a deleter never changes schema after construction.
     */
    final SC_ScheduleData_Schema schema;

    /**
     * The connection goes to the superclass, and the schema is kept so column methods can resolve
     * schema.sid and the other columns.
     */
    public SC_ScheduleData_Deleter(RxOrmaConnection conn, SC_ScheduleData_Schema schema) {
        super(conn);
        this.schema = schema;
    }

    /**
     * Copy constructor behind clone; the new deleter reuses the very schema instance returned by
     * another.getSchema() rather than building one.
     */
    public SC_ScheduleData_Deleter(SC_ScheduleData_Deleter another) {
        super(another);
        this.schema = another.getSchema();
    }

    /**
     * SC_ScheduleData_Relation.deleter() calls this, so the deleter and its relation resolve
     * columns against one shared schema instance.
     */
    public SC_ScheduleData_Deleter(SC_ScheduleData_Relation relation) {
        super(relation);
        this.schema = relation.getSchema();
    }

    /**
     * Goes through the copy constructor, so the result carries whatever state super(another)
     * copies plus the same schema.
     */
    @Override
    public SC_ScheduleData_Deleter clone() {
        return new SC_ScheduleData_Deleter(this);
    }

    @Override
    public SC_ScheduleData_Schema getSchema() {
        return schema;
    }
    // sid

    public SC_ScheduleData_Deleter sidEq(String value) {
        return where(schema.sid, "=", value);
    }

    public SC_ScheduleData_Deleter sidNotEq(String value) {
        return where(schema.sid, "<>", value);
    }

    /**
     * The first argument of in marks negation: false here keeps rows whose sid is among values,
     * true in sidNotIn takes the rows whose sid is not.
     */
    public SC_ScheduleData_Deleter sidIn(Collection<String> values) {
        return in(false, schema.sid, values);
    }

    public SC_ScheduleData_Deleter sidNotIn(Collection<String> values) {
        return in(true, schema.sid, values);
    }

    /**
     * Wraps the array with Arrays.asList and delegates to the Collection overload; a call with no
     * arguments passes an empty list, while an explicit null array makes Arrays.asList throw
     * NullPointerException; final, so no subclass can make the two overloads behave differently.
     */
    public final SC_ScheduleData_Deleter sidIn(String... values) {
        return sidIn(Arrays.asList(values));
    }

    public final SC_ScheduleData_Deleter sidNotIn(String... values) {
        return sidNotIn(Arrays.asList(values));
    }

    /**
     * GLOB uses SQLite's case-sensitive wildcards * and ?, so sidGlob("A*") matches "ABC" but not
     * "abc"; LIKE uses % and _ and ignores ASCII case, so sidLike("a%") matches both.
     */
    public SC_ScheduleData_Deleter sidGlob(String value) {
        return where(schema.sid, "GLOB", value);
    }

    public SC_ScheduleData_Deleter sidNotGlob(String value) {
        return where(schema.sid, "NOT GLOB", value);
    }

    public SC_ScheduleData_Deleter sidLike(String value) {
        return where(schema.sid, "LIKE", value);
    }

    public SC_ScheduleData_Deleter sidNotLike(String value) {
        return where(schema.sid, "NOT LIKE", value);
    }

    /**
     * Comparisons on a String column order text, not numbers: sidLt("9") also matches "10",
     * because "1" sorts before "9".
     */
    public SC_ScheduleData_Deleter sidLt(String value) {
        return where(schema.sid, "<", value);
    }

    public SC_ScheduleData_Deleter sidLe(String value) {
        return where(schema.sid, "<=", value);
    }

    public SC_ScheduleData_Deleter sidGt(String value) {
        return where(schema.sid, ">", value);
    }

    public SC_ScheduleData_Deleter sidGe(String value) {
        return where(schema.sid, ">=", value);
    }
    // ukey

    public SC_ScheduleData_Deleter ukeyEq(String value) {
        return where(schema.ukey, "=", value);
    }

    /**
     * In SQL a row whose ukey is NULL satisfies neither = nor <>, so such rows are caught by
     * neither ukeyEq nor ukeyNotEq.
     */
    public SC_ScheduleData_Deleter ukeyNotEq(String value) {
        return where(schema.ukey, "<>", value);
    }

    public SC_ScheduleData_Deleter ukeyIn(Collection<String> values) {
        return in(false, schema.ukey, values);
    }

    public SC_ScheduleData_Deleter ukeyNotIn(Collection<String> values) {
        return in(true, schema.ukey, values);
    }

    public final SC_ScheduleData_Deleter ukeyIn(String... values) {
        return ukeyIn(Arrays.asList(values));
    }

    public final SC_ScheduleData_Deleter ukeyNotIn(String... values) {
        return ukeyNotIn(Arrays.asList(values));
    }

    public SC_ScheduleData_Deleter ukeyGlob(String value) {
        return where(schema.ukey, "GLOB", value);
    }

    public SC_ScheduleData_Deleter ukeyNotGlob(String value) {
        return where(schema.ukey, "NOT GLOB", value);
    }

    public SC_ScheduleData_Deleter ukeyLike(String value) {
        return where(schema.ukey, "LIKE", value);
    }

    public SC_ScheduleData_Deleter ukeyNotLike(String value) {
        return where(schema.ukey, "NOT LIKE", value);
    }

    public SC_ScheduleData_Deleter ukeyLt(String value) {
        return where(schema.ukey, "<", value);
    }

    public SC_ScheduleData_Deleter ukeyLe(String value) {
        return where(schema.ukey, "<=", value);
    }

    public SC_ScheduleData_Deleter ukeyGt(String value) {
        return where(schema.ukey, ">", value);
    }

    public SC_ScheduleData_Deleter ukeyGe(String value) {
        return where(schema.ukey, ">=", value);
    }
    // sdate

    public SC_ScheduleData_Deleter sdateEq(Long value) {
        // sdate and edate take boxed Long values and compare numerically, so sdateLt(200L) matches
        // 150 and leaves 200 out.
        return where(schema.sdate, "=", value);
    }

    public SC_ScheduleData_Deleter sdateNotEq(Long value) {
        return where(schema.sdate, "<>", value);
    }

    public SC_ScheduleData_Deleter sdateIn(Collection<Long> values) {
        return in(false, schema.sdate, values);
    }

    public SC_ScheduleData_Deleter sdateNotIn(Collection<Long> values) {
        return in(true, schema.sdate, values);
    }

    public final SC_ScheduleData_Deleter sdateIn(Long... values) {
        return sdateIn(Arrays.asList(values));
    }

    public final SC_ScheduleData_Deleter sdateNotIn(Long... values) {
        return sdateNotIn(Arrays.asList(values));
    }

    public SC_ScheduleData_Deleter sdateLt(Long value) {
        return where(schema.sdate, "<", value);
    }

    public SC_ScheduleData_Deleter sdateLe(Long value) {
        return where(schema.sdate, "<=", value);
    }

    public SC_ScheduleData_Deleter sdateGt(Long value) {
        return where(schema.sdate, ">", value);
    }

    public SC_ScheduleData_Deleter sdateGe(Long value) {
        return where(schema.sdate, ">=", value);
    }

    /**
     * Hands left and right to the inherited whereBetween in that order, left first.
     */
    public SC_ScheduleData_Deleter sdateBetween(Long left, Long right) {
        return whereBetween(schema.sdate, left, right);
    }

    // edate

    public SC_ScheduleData_Deleter edateEq(Long value) {
        return where(schema.edate, "=", value);
    }

    public SC_ScheduleData_Deleter edateNotEq(Long value) {
        return where(schema.edate, "<>", value);
    }

    public SC_ScheduleData_Deleter edateIn(Collection<Long> values) {
        return in(false, schema.edate, values);
    }

    public SC_ScheduleData_Deleter edateNotIn(Collection<Long> values) {
        return in(true, schema.edate, values);
    }

    public final SC_ScheduleData_Deleter edateIn(Long... values) {
        return edateIn(Arrays.asList(values));
    }

    public final SC_ScheduleData_Deleter edateNotIn(Long... values) {
        return edateNotIn(Arrays.asList(values));
    }

    public SC_ScheduleData_Deleter edateLt(Long value) {
        return where(schema.edate, "<", value);
    }

    public SC_ScheduleData_Deleter edateLe(Long value) {
        return where(schema.edate, "<=", value);
    }

    public SC_ScheduleData_Deleter edateGt(Long value) {
        return where(schema.edate, ">", value);
    }

    public SC_ScheduleData_Deleter edateGe(Long value) {
        return where(schema.edate, ">=", value);
    }

    /**
     * Same two-bound form as sdateBetween, applied to the edate column.
     */
    public SC_ScheduleData_Deleter edateBetween(Long left, Long right) {
        return whereBetween(schema.edate, left, right);
    }

    // searchText

    public SC_ScheduleData_Deleter searchTextEq(String value) {
        // searchText has the same String operator set as sid and ukey; Eq matches the whole value,
        // so fragment matching needs searchTextLike with wildcards, e.g. searchTextLike("%abc%").
        return where(schema.searchText, "=", value);
    }

    public SC_ScheduleData_Deleter searchTextNotEq(String value) {
        return where(schema.searchText, "<>", value);
    }

    public SC_ScheduleData_Deleter searchTextIn(Collection<String> values) {
        return in(false, schema.searchText, values);
    }

    public SC_ScheduleData_Deleter searchTextNotIn(Collection<String> values) {
        return in(true, schema.searchText, values);
    }

    public final SC_ScheduleData_Deleter searchTextIn(String... values) {
        return searchTextIn(Arrays.asList(values));
    }

    public final SC_ScheduleData_Deleter searchTextNotIn(String... values) {
        return searchTextNotIn(Arrays.asList(values));
    }

    public SC_ScheduleData_Deleter searchTextGlob(String value) {
        return where(schema.searchText, "GLOB", value);
    }

    public SC_ScheduleData_Deleter searchTextNotGlob(String value) {
        return where(schema.searchText, "NOT GLOB", value);
    }

    public SC_ScheduleData_Deleter searchTextLike(String value) {
        return where(schema.searchText, "LIKE", value);
    }

    public SC_ScheduleData_Deleter searchTextNotLike(String value) {
        // NOT LIKE keeps LIKE's ASCII case folding, so searchTextNotLike("a%") also leaves rows
        // starting with "A" out of the delete.
        return where(schema.searchText, "NOT LIKE", value);
    }

    public SC_ScheduleData_Deleter searchTextLt(String value) {
        return where(schema.searchText, "<", value);
    }

    public SC_ScheduleData_Deleter searchTextLe(String value) {
        return where(schema.searchText, "<=", value);
    }

    public SC_ScheduleData_Deleter searchTextGt(String value) {
        return where(schema.searchText, ">", value);
    }

    /**
     * Like every condition here, it returns the inherited where result typed as
     * SC_ScheduleData_Deleter, so further conditions can still be chained.
     */
    public SC_ScheduleData_Deleter searchTextGe(String value) {
        return where(schema.searchText, ">=", value);
    }
}
