/*
 * Builds WHERE conditions over schedule rows for association queries. Each method passes the
 * inherited where, in or whereBetween three things: a column from the stored schema, an SQL
 * operator and the given value. It returns what that call returns, so conditions can be chained.
 * The varargs forms wrap their arguments with Arrays.asList and hand them to the Collection forms.
 * Only sdate and edate have Between, and only the text columns sid, ukey and searchText have GLOB
 * and LIKE.
 */
package jp.co.quarivia.schedule.database;

import com.github.gfx.android.orma.AssociationCondition;
import com.github.gfx.android.orma.OrmaConnection;

import java.util.Arrays;
import java.util.Collection;

public class SC_ScheduleData_AssociationCondition extends AssociationCondition<SC_ScheduleData, SC_ScheduleData_AssociationCondition> {
    /**
     * Supplies the column objects that every condition names; it is set once and copied by
     * reference, not rebuilt, by the copy constructor and clone.
     */
    final SC_ScheduleData_Schema schema;

    /**
     * Made straight from a connection and schema.
     */
    public SC_ScheduleData_AssociationCondition(OrmaConnection conn, SC_ScheduleData_Schema schema) {
        super(conn);
        this.schema = schema;
    }

    public SC_ScheduleData_AssociationCondition(final SC_ScheduleData_AssociationCondition other) {
        super(other);
        this.schema = other.getSchema();
    }

    /**
     * Made from a relation, taking the relation's schema.
     */
    public SC_ScheduleData_AssociationCondition(SC_ScheduleData_Relation relation) {
        super(relation);
        this.schema = relation.getSchema();
    }

    /**
     * Goes through the copy constructor, so the copy and the original share one schema object.
     */
    @Override
    public SC_ScheduleData_AssociationCondition clone() {
        return new SC_ScheduleData_AssociationCondition(this);
    }

    @Override
    public SC_ScheduleData_Schema getSchema() {
        return schema;
    }

    /**
     * Matches rows whose sid is exactly equal to the value.
     */
    public SC_ScheduleData_AssociationCondition sidEq(String value) {
        return where(schema.sid, "=", value);
    }

    /**
     * Uses SQL's not-equal operator, written <>.
     */
    public SC_ScheduleData_AssociationCondition sidNotEq(String value) {
        return where(schema.sid, "<>", value);
    }

    /**
     * The boolean passed to in chooses the form: false gives IN and true gives NOT IN, as sidNotIn
     * shows.
     */
    public SC_ScheduleData_AssociationCondition sidIn(Collection<String> value) {
        return in(false, schema.sid, value);
    }

    public SC_ScheduleData_AssociationCondition sidNotIn(Collection<String> value) {
        return in(true, schema.sid, value);
    }

    /**
     * The varargs array is wrapped as a list; a call with no arguments passes an empty list on to
     * in.
     */
    public final SC_ScheduleData_AssociationCondition sidIn(String... value) {
        return sidIn(Arrays.asList(value));
    }

    public final SC_ScheduleData_AssociationCondition sidNotIn(String... value) {
        return sidNotIn(Arrays.asList(value));
    }

    /**
     * In SQLite, GLOB uses * and ? as wildcards and is case-sensitive, while LIKE uses % and _ and
     * by default ignores case for ASCII letters.
     */
    public SC_ScheduleData_AssociationCondition sidGlob(String value) {
        return where(schema.sid, "GLOB", value);
    }

    public SC_ScheduleData_AssociationCondition sidNotGlob(String value) {
        return where(schema.sid, "NOT GLOB", value);
    }

    public SC_ScheduleData_AssociationCondition sidLike(String value) {
        return where(schema.sid, "LIKE", value);
    }

    public SC_ScheduleData_AssociationCondition sidNotLike(String value) {
        return where(schema.sid, "NOT LIKE", value);
    }

    /**
     * On a text column, comparison follows the column's collation, so under SQLite's default byte
     * order "10" sorts before "9".
     */
    public SC_ScheduleData_AssociationCondition sidLt(String value) {
        return where(schema.sid, "<", value);
    }

    public SC_ScheduleData_AssociationCondition sidLe(String value) {
        return where(schema.sid, "<=", value);
    }

    public SC_ScheduleData_AssociationCondition sidGt(String value) {
        return where(schema.sid, ">", value);
    }

    public SC_ScheduleData_AssociationCondition sidGe(String value) {
        return where(schema.sid, ">=", value);
    }

    /**
     * The ukey family repeats the sid set of operators, one method per operator.
     */
    public SC_ScheduleData_AssociationCondition ukeyEq(String value) {
        return where(schema.ukey, "=", value);
    }

    public SC_ScheduleData_AssociationCondition ukeyNotEq(String value) {
        return where(schema.ukey, "<>", value);
    }

    public SC_ScheduleData_AssociationCondition ukeyIn(Collection<String> value) {
        return in(false, schema.ukey, value);
    }

    public SC_ScheduleData_AssociationCondition ukeyNotIn(Collection<String> value) {
        return in(true, schema.ukey, value);
    }

    public final SC_ScheduleData_AssociationCondition ukeyIn(String... value) {
        return ukeyIn(Arrays.asList(value));
    }

    public final SC_ScheduleData_AssociationCondition ukeyNotIn(String... value) {
        return ukeyNotIn(Arrays.asList(value));
    }

    /**
     * For example, "abc*" matches any ukey that starts with "abc", in upper or lower case as
     * written, since GLOB is case-sensitive.
     */
    public SC_ScheduleData_AssociationCondition ukeyGlob(String value) {
        return where(schema.ukey, "GLOB", value);
    }

    public SC_ScheduleData_AssociationCondition ukeyNotGlob(String value) {
        return where(schema.ukey, "NOT GLOB", value);
    }

    public SC_ScheduleData_AssociationCondition ukeyLike(String value) {
        return where(schema.ukey, "LIKE", value);
    }

    public SC_ScheduleData_AssociationCondition ukeyNotLike(String value) {
        return where(schema.ukey, "NOT LIKE", value);
    }

    public SC_ScheduleData_AssociationCondition ukeyLt(String value) {
        return where(schema.ukey, "<", value);
    }

    public SC_ScheduleData_AssociationCondition ukeyLe(String value) {
        return where(schema.ukey, "<=", value);
    }

    public SC_ScheduleData_AssociationCondition ukeyGt(String value) {
        return where(schema.ukey, ">", value);
    }

    public SC_ScheduleData_AssociationCondition ukeyGe(String value) {
        return where(schema.ukey, ">=", value);
    }

    /**
     * sdate takes a boxed Long, matching the entity field's type.
     */
    public SC_ScheduleData_AssociationCondition sdateEq(Long value) {
        return where(schema.sdate, "=", value);
    }

    public SC_ScheduleData_AssociationCondition sdateNotEq(Long value) {
        return where(schema.sdate, "<>", value);
    }

    /**
     * Matches rows whose sdate is any of the given values; duplicates in the list do not change
     * which rows match.
     */
    public SC_ScheduleData_AssociationCondition sdateIn(Collection<Long> value) {
        return in(false, schema.sdate, value);
    }

    public SC_ScheduleData_AssociationCondition sdateNotIn(Collection<Long> value) {
        return in(true, schema.sdate, value);
    }

    public final SC_ScheduleData_AssociationCondition sdateIn(Long... value) {
        return sdateIn(Arrays.asList(value));
    }

    public final SC_ScheduleData_AssociationCondition sdateNotIn(Long... value) {
        return sdateNotIn(Arrays.asList(value));
    }

    /**
     * sdate is compared as a number here, unlike the text comparisons on sid and ukey.
     */
    public SC_ScheduleData_AssociationCondition sdateLt(Long value) {
        return where(schema.sdate, "<", value);
    }

    public SC_ScheduleData_AssociationCondition sdateLe(Long value) {
        return where(schema.sdate, "<=", value);
    }

    public SC_ScheduleData_AssociationCondition sdateGt(Long value) {
        return where(schema.sdate, ">", value);
    }

    public SC_ScheduleData_AssociationCondition sdateGe(Long value) {
        return where(schema.sdate, ">=", value);
    }

    /**
     * SQL BETWEEN includes both ends, so bounds of 100 and 200 match 100, 200 and everything in
     * between. A lower bound above the upper bound matches nothing.
     */
    public SC_ScheduleData_AssociationCondition sdateBetween(Long lowerInclusive, Long upperInclusive) {
        return whereBetween(schema.sdate, lowerInclusive, upperInclusive);
    }

    /**
     * The edate family mirrors sdate, including Between and with no GLOB or LIKE forms.
     */
    public SC_ScheduleData_AssociationCondition edateEq(Long value) {
        return where(schema.edate, "=", value);
    }

    public SC_ScheduleData_AssociationCondition edateNotEq(Long value) {
        return where(schema.edate, "<>", value);
    }

    public SC_ScheduleData_AssociationCondition edateIn(Collection<Long> value) {
        return in(false, schema.edate, value);
    }

    public SC_ScheduleData_AssociationCondition edateNotIn(Collection<Long> value) {
        return in(true, schema.edate, value);
    }

    public final SC_ScheduleData_AssociationCondition edateIn(Long... value) {
        return edateIn(Arrays.asList(value));
    }

    public final SC_ScheduleData_AssociationCondition edateNotIn(Long... value) {
        return edateNotIn(Arrays.asList(value));
    }

    public SC_ScheduleData_AssociationCondition edateLt(Long value) {
        return where(schema.edate, "<", value);
    }

    public SC_ScheduleData_AssociationCondition edateLe(Long value) {
        return where(schema.edate, "<=", value);
    }

    public SC_ScheduleData_AssociationCondition edateGt(Long value) {
        return where(schema.edate, ">", value);
    }

    public SC_ScheduleData_AssociationCondition edateGe(Long value) {
        return where(schema.edate, ">=", value);
    }

    /**
     * As with sdateBetween, both bounds are inclusive.
     */
    public SC_ScheduleData_AssociationCondition edateBetween(Long lowerInclusive, Long upperInclusive) {
        return whereBetween(schema.edate, lowerInclusive, upperInclusive);
    }

    /**
     * Eq compares the whole searchText value, so finding a word inside it needs searchTextLike
     * with % on both sides, for example "%meeting%".
     */
    public SC_ScheduleData_AssociationCondition searchTextEq(String value) {
        return where(schema.searchText, "=", value);
    }

    public SC_ScheduleData_AssociationCondition searchTextNotEq(String value) {
        return where(schema.searchText, "<>", value);
    }

    public SC_ScheduleData_AssociationCondition searchTextIn(Collection<String> value) {
        return in(false, schema.searchText, value);
    }

    public SC_ScheduleData_AssociationCondition searchTextNotIn(Collection<String> value) {
        return in(true, schema.searchText, value);
    }

    public final SC_ScheduleData_AssociationCondition searchTextIn(String... value) {
        return searchTextIn(Arrays.asList(value));
    }

    public final SC_ScheduleData_AssociationCondition searchTextNotIn(String... value) {
        return searchTextNotIn(Arrays.asList(value));
    }

    public SC_ScheduleData_AssociationCondition searchTextGlob(String value) {
        return where(schema.searchText, "GLOB", value);
    }

    public SC_ScheduleData_AssociationCondition searchTextNotGlob(String value) {
        return where(schema.searchText, "NOT GLOB", value);
    }

    /**
     * LIKE treats % and _ in the value as wildcards, so a search term that contains them matches
     * more widely than its literal text.
     */
    public SC_ScheduleData_AssociationCondition searchTextLike(String value) {
        return where(schema.searchText, "LIKE", value);
    }

    public SC_ScheduleData_AssociationCondition searchTextNotLike(String value) {
        return where(schema.searchText, "NOT LIKE", value);
    }

    public SC_ScheduleData_AssociationCondition searchTextLt(String value) {
        return where(schema.searchText, "<", value);
    }

    public SC_ScheduleData_AssociationCondition searchTextLe(String value) {
        return where(schema.searchText, "<=", value);
    }

    public SC_ScheduleData_AssociationCondition searchTextGt(String value) {
        return where(schema.searchText, ">", value);
    }

    /**
     * As with the other text columns, order comes from the collation and not from any numeric
     * meaning.
     */
    public SC_ScheduleData_AssociationCondition searchTextGe(String value) {
        return where(schema.searchText, ">=", value);
    }
}
