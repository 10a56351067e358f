/*
 * Represents a filterable, orderable set of SC_ScheduleData rows and builds selector, updater and
 * deleter objects from it. Condition methods pair a column of the held schema with an SQL operator
 * and pass it to the inherited where, in or whereBetween, typed as this class for chaining. Order
 * methods turn a column into an ascending or descending term for the inherited orderBy. The schema
 * is fixed per instance and carried over by clone, and each factory method constructs its object
 * from this relation. Upsert is refused outright.
 */
package jp.co.quarivia.schedule.database;

import com.github.gfx.android.orma.rx.RxOrmaConnection;
import com.github.gfx.android.orma.rx.RxRelation;

import java.util.Arrays;
import java.util.Collection;

public class SC_ScheduleData_Relation
        extends RxRelation<SC_ScheduleData, SC_ScheduleData_Relation> {
    /**
     * Column descriptors read by every condition and order method; final and set in each
     * constructor.
     */
    final SC_ScheduleData_Schema schema;

    /**
     * The connection goes to the superclass; the schema is kept to resolve schema.sid and the
     * other columns.
     */
    public SC_ScheduleData_Relation(RxOrmaConnection conn, SC_ScheduleData_Schema schema) {
        super(conn);
        this.schema = schema;
    }

    /**
     * Copy constructor behind clone; it reuses the schema instance from another.getSchema()
     * instead of building one.
     */
    public SC_ScheduleData_Relation(SC_ScheduleData_Relation another) {
        super(another);
        this.schema = another.getSchema();
    }

    @Override
    public SC_ScheduleData_Relation clone() {
        return new SC_ScheduleData_Relation(this);
    }

    @Override
    public SC_ScheduleData_Schema getSchema() {
        return schema;
    }

    @Override
    public SC_ScheduleData upsertWithoutTransaction(SC_ScheduleData element) {
        throw new UnsupportedOperationException("upsert is not supported because of missing @PrimaryKey");
    }

    @Override
    public SC_ScheduleData_Selector selector() {
        return new SC_ScheduleData_Selector(this);
    }

    @Override
    public SC_ScheduleData_Updater updater() {
        return new SC_ScheduleData_Updater(this);
    }

    @Override
    public SC_ScheduleData_Deleter deleter() {
        return new SC_ScheduleData_Deleter(this);
    }
    // sid

    public SC_ScheduleData_Relation sidEq(String value) {
        // Each condition method mirrors the same-named one in SC_ScheduleData_Deleter, operator
        // for operator, so a filter written for a relation reads the same when moved to a deleter.
        return where(schema.sid, "=", value);
    }

    public SC_ScheduleData_Relation sidNotEq(String value) {
        return where(schema.sid, "<>", value);
    }

    /**
     * The first argument of in marks negation: false here keeps rows whose sid is among values;
     * true in sidNotIn keeps those whose sid is not.
     */
    public SC_ScheduleData_Relation sidIn(Collection<String> values) {
        return in(false, schema.sid, values);
    }

    public SC_ScheduleData_Relation sidNotIn(Collection<String> values) {
        return in(true, schema.sid, values);
    }

    /**
     * Wraps the array with Arrays.asList and delegates to the Collection overload; no arguments
     * gives an empty list, while an explicit null array makes Arrays.asList throw
     * NullPointerException.
     */
    public final SC_ScheduleData_Relation sidIn(String... values) {
        return sidIn(Arrays.asList(values));
    }

    public final SC_ScheduleData_Relation sidNotIn(String... values) {
        return sidNotIn(Arrays.asList(values));
    }

    /**
     * GLOB is case-sensitive with * and ?, so sidGlob("A*") matches "ABC" but not "abc"; LIKE uses
     * % and _ and folds ASCII case, so sidLike("a%") matches both.
     */
    public SC_ScheduleData_Relation sidGlob(String value) {
        return where(schema.sid, "GLOB", value);
    }

    public SC_ScheduleData_Relation sidNotGlob(String value) {
        return where(schema.sid, "NOT GLOB", value);
    }

    public SC_ScheduleData_Relation sidLike(String value) {
        return where(schema.sid, "LIKE", value);
    }

    public SC_ScheduleData_Relation sidNotLike(String value) {
        return where(schema.sid, "NOT LIKE", value);
    }

    /**
     * sid is compared as text: sidLt("9") also matches "10", because "1" sorts before "9".
     */
    public SC_ScheduleData_Relation sidLt(String value) {
        return where(schema.sid, "<", value);
    }

    public SC_ScheduleData_Relation sidLe(String value) {
        return where(schema.sid, "<=", value);
    }

    public SC_ScheduleData_Relation sidGt(String value) {
        return where(schema.sid, ">", value);
    }

    public SC_ScheduleData_Relation sidGe(String value) {
        return where(schema.sid, ">=", value);
    }
    // ukey

    public SC_ScheduleData_Relation ukeyEq(String value) {
        return where(schema.ukey, "=", value);
    }

    /**
     * A row with a NULL ukey satisfies neither = nor <> in SQL, so it is matched by neither ukeyEq
     * nor ukeyNotEq.
     */
    public SC_ScheduleData_Relation ukeyNotEq(String value) {
        return where(schema.ukey, "<>", value);
    }

    public SC_ScheduleData_Relation ukeyIn(Collection<String> values) {
        return in(false, schema.ukey, values);
    }

    public SC_ScheduleData_Relation ukeyNotIn(Collection<String> values) {
        return in(true, schema.ukey, values);
    }

    public final SC_ScheduleData_Relation ukeyIn(String... values) {
        return ukeyIn(Arrays.asList(values));
    }

    public final SC_ScheduleData_Relation ukeyNotIn(String... values) {
        return ukeyNotIn(Arrays.asList(values));
    }

    public SC_ScheduleData_Relation ukeyGlob(String value) {
        return where(schema.ukey, "GLOB", value);
    }

    public SC_ScheduleData_Relation ukeyNotGlob(String value) {
        return where(schema.ukey, "NOT GLOB", value);
    }

    public SC_ScheduleData_Relation ukeyLike(String value) {
        return where(schema.ukey, "LIKE", value);
    }

    public SC_ScheduleData_Relation ukeyNotLike(String value) {
        return where(schema.ukey, "NOT LIKE", value);
    }

    public SC_ScheduleData_Relation ukeyLt(String value) {
        return where(schema.ukey, "<", value);
    }

    public SC_ScheduleData_Relation ukeyLe(String value) {
        return where(schema.ukey, "<=", value);
    }

    public SC_ScheduleData_Relation ukeyGt(String value) {
        return where(schema.ukey, ">", value);
    }

    public SC_ScheduleData_Relation ukeyGe(String value) {
        return where(schema.ukey, ">=", value);
    }
    // sdate

    public SC_ScheduleData_Relation sdateEq(Long value) {
        // sdate and edate take boxed Long values and compare numerically, e.g. sdateGe(100L)
        // matches 100 and 250 but not 99.
        return where(schema.sdate, "=", value);
    }

    public SC_ScheduleData_Relation sdateNotEq(Long value) {
        return where(schema.sdate, "<>", value);
    }

    public SC_ScheduleData_Relation sdateIn(Collection<Long> values) {
        return in(false, schema.sdate, values);
    }

    public SC_ScheduleData_Relation sdateNotIn(Collection<Long> values) {
        return in(true, schema.sdate, values);
    }

    public final SC_ScheduleData_Relation sdateIn(Long... values) {
        return sdateIn(Arrays.asList(values));
    }

    public final SC_ScheduleData_Relation sdateNotIn(Long... values) {
        return sdateNotIn(Arrays.asList(values));
    }

    public SC_ScheduleData_Relation sdateLt(Long value) {
        return where(schema.sdate, "<", value);
    }

    public SC_ScheduleData_Relation sdateLe(Long value) {
        return where(schema.sdate, "<=", value);
    }

    public SC_ScheduleData_Relation sdateGt(Long value) {
        return where(schema.sdate, ">", value);
    }

    public SC_ScheduleData_Relation sdateGe(Long value) {
        return where(schema.sdate, ">=", value);
    }

    /**
     * Passes left and right to the inherited whereBetween in that order, left first.
     */
    public SC_ScheduleData_Relation sdateBetween(Long left, Long right) {
        return whereBetween(schema.sdate, left, right);
    }

    // edate

    public SC_ScheduleData_Relation edateEq(Long value) {
        return where(schema.edate, "=", value);
    }

    public SC_ScheduleData_Relation edateNotEq(Long value) {
        return where(schema.edate, "<>", value);
    }

    public SC_ScheduleData_Relation edateIn(Collection<Long> values) {
        return in(false, schema.edate, values);
    }

    public SC_ScheduleData_Relation edateNotIn(Collection<Long> values) {
        return in(true, schema.edate, values);
    }

    public final SC_ScheduleData_Relation edateIn(Long... values) {
        return edateIn(Arrays.asList(values));
    }

    public final SC_ScheduleData_Relation edateNotIn(Long... values) {
        return edateNotIn(Arrays.asList(values));
    }

    public SC_ScheduleData_Relation edateLt(Long value) {
        return where(schema.edate, "<", value);
    }

    public SC_ScheduleData_Relation edateLe(Long value) {
        return where(schema.edate, "<=", value);
    }

    public SC_ScheduleData_Relation edateGt(Long value) {
        return where(schema.edate, ">", value);
    }

    public SC_ScheduleData_Relation edateGe(Long value) {
        return where(schema.edate, ">=", value);
    }

    public SC_ScheduleData_Relation edateBetween(Long left, Long right) {
        return whereBetween(schema.edate, left, right);
    }

    // searchText

    public SC_ScheduleData_Relation searchTextEq(String value) {
        return where(schema.searchText, "=", value);
    }

    public SC_ScheduleData_Relation searchTextNotEq(String value) {
        return where(schema.searchText, "<>", value);
    }

    /**
     * IN tests each listed value for equality, so searchTextIn matches whole values only, never
     * fragments.
     */
    public SC_ScheduleData_Relation searchTextIn(Collection<String> values) {
        return in(false, schema.searchText, values);
    }

    public SC_ScheduleData_Relation searchTextNotIn(Collection<String> values) {
        return in(true, schema.searchText, values);
    }

    public final SC_ScheduleData_Relation searchTextIn(String... values) {
        return searchTextIn(Arrays.asList(values));
    }

    public final SC_ScheduleData_Relation searchTextNotIn(String... values) {
        return searchTextNotIn(Arrays.asList(values));
    }

    public SC_ScheduleData_Relation searchTextGlob(String value) {
        return where(schema.searchText, "GLOB", value);
    }

    public SC_ScheduleData_Relation searchTextNotGlob(String value) {
        return where(schema.searchText, "NOT GLOB", value);
    }

    public SC_ScheduleData_Relation searchTextLike(String value) {
        return where(schema.searchText, "LIKE", value);
    }

    /**
     * NOT LIKE keeps LIKE's ASCII case folding, so searchTextNotLike("a%") also drops rows
     * starting with "A".
     */
    public SC_ScheduleData_Relation searchTextNotLike(String value) {
        return where(schema.searchText, "NOT LIKE", value);
    }

    public SC_ScheduleData_Relation searchTextLt(String value) {
        return where(schema.searchText, "<", value);
    }

    public SC_ScheduleData_Relation searchTextLe(String value) {
        return where(schema.searchText, "<=", value);
    }

    public SC_ScheduleData_Relation searchTextGt(String value) {
        return where(schema.searchText, ">", value);
    }

    public SC_ScheduleData_Relation searchTextGe(String value) {
        return where(schema.searchText, ">=", value);
    }
    // OrderBy sid.

    public SC_ScheduleData_Relation orderBySidAsc() {
        // The term comes from the column's orderInAscending and goes to the inherited orderBy; as
        // text, ascending sid puts "10" before "9".
        return orderBy(schema.sid.orderInAscending());
    }

    public SC_ScheduleData_Relation orderBySidDesc() {
        return orderBy(schema.sid.orderInDescending());
    }
    // OrderBy ukey.

    public SC_ScheduleData_Relation orderByUkeyAsc() {
        return orderBy(schema.ukey.orderInAscending());
    }

    public SC_ScheduleData_Relation orderByUkeyDesc() {
        return orderBy(schema.ukey.orderInDescending());
    }
    // OrderBy sdate.

    public SC_ScheduleData_Relation orderBySdateAsc() {
        // sdate orders numerically, so ascending puts 9 before 10, unlike the text ordering of
        // sid.
        return orderBy(schema.sdate.orderInAscending());
    }

    public SC_ScheduleData_Relation orderBySdateDesc() {
        return orderBy(schema.sdate.orderInDescending());
    }
    // OrderBy edate.

    public SC_ScheduleData_Relation orderByEdateAsc() {
        return orderBy(schema.edate.orderInAscending());
    }

    public SC_ScheduleData_Relation orderByEdateDesc() {
        return orderBy(schema.edate.orderInDescending());
    }
    // OrderBy searchText.

    public SC_ScheduleData_Relation orderBySearchTextAsc() {
        return orderBy(schema.searchText.orderInAscending());
    }

    public SC_ScheduleData_Relation orderBySearchTextDesc() {
        // Like the other order methods, it returns the inherited orderBy result typed as this
        // class, so it can sit anywhere in a chain.
        return orderBy(schema.searchText.orderInDescending());
    }
}
