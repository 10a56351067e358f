/*
 * Builds an UPDATE on the schedule-data table through Orma's Rx updater. Setter methods store new
 * column values in the inherited contents map, keyed by backtick-quoted column names. Condition
 * methods add WHERE terms against the column descriptors held in the shared schema. Every method
 * returns this updater, so calls chain and both kinds of setting pile up in one object until the
 * base class runs it. Filters exist only for sid, ukey, sdate, edate and searchText; the other
 * columns can be written but not matched here.
 */
package jp.co.quarivia.schedule.database;

import com.github.gfx.android.orma.rx.RxOrmaConnection;
import com.github.gfx.android.orma.rx.RxUpdater;

import java.util.Arrays;
import java.util.Collection;

public  class SC_ScheduleData_Updater extends RxUpdater<SC_ScheduleData, SC_ScheduleData_Updater> {
    /**
     * Column descriptors used by every condition method; set once in each constructor and never
     * reassigned.
     */
    final SC_ScheduleData_Schema schema;
    
    /**
     * Starts an update bound to a connection; the schema given here decides which columns the
     * conditions refer to.
     */
    public SC_ScheduleData_Updater(RxOrmaConnection conn, SC_ScheduleData_Schema schema) {
        super(conn);
        this.schema = schema;
    }
    
    /**
     * Copy constructor used by clone: the base class copies builder state from the source, and the
     * same schema object is reused rather than duplicated.
     */
    public SC_ScheduleData_Updater(SC_ScheduleData_Updater updater) {
        super(updater);
        this.schema = updater.getSchema();
    }
    
    /**
     * Scopes an updater to a relation and takes the relation's schema, so conditions name that
     * relation's columns.
     */
    public SC_ScheduleData_Updater(SC_ScheduleData_Relation relation) {
        super(relation);
        this.schema = relation.getSchema();
    }
    
    /**
     * Delegates to the copy constructor, so the result is a new SC_ScheduleData_Updater sharing
     * this one's schema.
     */
    @Override
    public SC_ScheduleData_Updater clone() {
        return new SC_ScheduleData_Updater(this);
    }
    
    @Override
    public SC_ScheduleData_Schema getSchema() {
        return schema;
    }
    
    /**
     * Each setter writes one entry into the inherited contents map under the backtick-quoted
     * column name and returns this for chaining. Calling the same setter twice keeps only the last
     * value, since the map holds one value per key.
     */
    public SC_ScheduleData_Updater sid(String value) {
        contents.put("`sid`", value);
        return this;
    }

    public SC_ScheduleData_Updater rawData(String value) {
        contents.put("`rawData`", value);
        return this;
    }

    public SC_ScheduleData_Updater ukey(String value) {
        contents.put("`ukey`", value);
        return this;
    }

    public SC_ScheduleData_Updater datatype(String value) {
        contents.put("`datatype`", value);
        return this;
    }

    public SC_ScheduleData_Updater datakey(String value) {
        contents.put("`datakey`", value);
        return this;
    }

    /**
     * sdate and edate take boxed Long values, stored as the caller supplies them with no
     * conversion.
     */
    public SC_ScheduleData_Updater sdate(Long value) {
        contents.put("`sdate`", value);
        return this;
    }

    public SC_ScheduleData_Updater edate(Long value) {
        contents.put("`edate`", value);
        return this;
    }

    /**
     * unsavedStatus and deleteFlg take Integer values; they have setters only, with no matching
     * condition methods in this class.
     */
    public SC_ScheduleData_Updater unsavedStatus(Integer value) {
        contents.put("`unsavedStatus`", value);
        return this;
    }

    public SC_ScheduleData_Updater deleteFlg(Integer value) {
        contents.put("`deleteFlg`", value);
        return this;
    }

    public SC_ScheduleData_Updater searchText(String value) {
        contents.put("`searchText`", value);
        return this;
    }

    /**
     * recordRegdate is written as a String, unlike the Long sdate and edate, and has no condition
     * methods here.
     */
    public SC_ScheduleData_Updater recordRegdate(String value) {
        contents.put("`recordRegdate`", value);
        return this;
    }

    /**
     * Condition methods pass the schema column, a fixed SQL operator and the value to where. For
     * example, sidEq("a1") keeps rows whose sid equals a1, and the <> form keeps the rest.
     */
    public SC_ScheduleData_Updater sidEq(String value) {
        return where(schema.sid, "=", value);
    }

    public SC_ScheduleData_Updater sidNotEq(String value) {
        return where(schema.sid, "<>", value);
    }

    /**
     * The boolean given to in chooses negation: false builds IN and true builds NOT IN, as
     * sidNotIn shows.
     */
    public SC_ScheduleData_Updater sidIn(Collection<String> value) {
        return in(false, schema.sid, value);
    }

    public SC_ScheduleData_Updater sidNotIn(Collection<String> value) {
        return in(true, schema.sid, value);
    }

    /**
     * The varargs form wraps the array with Arrays.asList and defers to the Collection overload,
     * so sidIn("a", "b") acts like sidIn on a two-element list.
     */
    public final SC_ScheduleData_Updater sidIn(String ... value) {
        return sidIn(Arrays.asList(value));
    }

    public final SC_ScheduleData_Updater sidNotIn(String ... value) {
        return sidNotIn(Arrays.asList(value));
    }

    /**
     * GLOB uses SQLite's case-sensitive * and ? wildcards, so sidGlob("A*") matches sid values
     * starting with a capital A.
     */
    public SC_ScheduleData_Updater sidGlob(String value) {
        return where(schema.sid, "GLOB", value);
    }

    public SC_ScheduleData_Updater sidNotGlob(String value) {
        return where(schema.sid, "NOT GLOB", value);
    }

    /**
     * LIKE uses % and _ wildcards and, in SQLite, ignores case for ASCII letters by default,
     * unlike GLOB.
     */
    public SC_ScheduleData_Updater sidLike(String value) {
        return where(schema.sid, "LIKE", value);
    }

    public SC_ScheduleData_Updater sidNotLike(String value) {
        return where(schema.sid, "NOT LIKE", value);
    }

    /**
     * On String columns the range operators compare text, so "10" sorts before "9"; they do not
     * compare numerically.
     */
    public SC_ScheduleData_Updater sidLt(String value) {
        return where(schema.sid, "<", value);
    }

    public SC_ScheduleData_Updater sidLe(String value) {
        return where(schema.sid, "<=", value);
    }

    public SC_ScheduleData_Updater sidGt(String value) {
        return where(schema.sid, ">", value);
    }

    public SC_ScheduleData_Updater sidGe(String value) {
        return where(schema.sid, ">=", value);
    }

    /**
     * ukey has the same condition set as sid: equality, IN lists, GLOB, LIKE and text range
     * comparisons.
     */
    public SC_ScheduleData_Updater ukeyEq(String value) {
        return where(schema.ukey, "=", value);
    }

    public SC_ScheduleData_Updater ukeyNotEq(String value) {
        return where(schema.ukey, "<>", value);
    }

    public SC_ScheduleData_Updater ukeyIn(Collection<String> value) {
        return in(false, schema.ukey, value);
    }

    public SC_ScheduleData_Updater ukeyNotIn(Collection<String> value) {
        return in(true, schema.ukey, value);
    }

    public final SC_ScheduleData_Updater ukeyIn(String ... value) {
        return ukeyIn(Arrays.asList(value));
    }

    public final SC_ScheduleData_Updater ukeyNotIn(String ... value) {
        return ukeyNotIn(Arrays.asList(value));
    }

    public SC_ScheduleData_Updater ukeyGlob(String value) {
        return where(schema.ukey, "GLOB", value);
    }

    public SC_ScheduleData_Updater ukeyNotGlob(String value) {
        return where(schema.ukey, "NOT GLOB", value);
    }

    public SC_ScheduleData_Updater ukeyLike(String value) {
        return where(schema.ukey, "LIKE", value);
    }

    public SC_ScheduleData_Updater ukeyNotLike(String value) {
        return where(schema.ukey, "NOT LIKE", value);
    }

    public SC_ScheduleData_Updater ukeyLt(String value) {
        return where(schema.ukey, "<", value);
    }

    public SC_ScheduleData_Updater ukeyLe(String value) {
        return where(schema.ukey, "<=", value);
    }

    public SC_ScheduleData_Updater ukeyGt(String value) {
        return where(schema.ukey, ">", value);
    }

    public SC_ScheduleData_Updater ukeyGe(String value) {
        return where(schema.ukey, ">=", value);
    }

    /**
     * sdate conditions compare numbers, so sdateLt(1000L) keeps a row with sdate 999 but not one
     * with 1000.
     */
    public SC_ScheduleData_Updater sdateEq(Long value) {
        return where(schema.sdate, "=", value);
    }

    public SC_ScheduleData_Updater sdateNotEq(Long value) {
        return where(schema.sdate, "<>", value);
    }

    public SC_ScheduleData_Updater sdateIn(Collection<Long> value) {
        return in(false, schema.sdate, value);
    }

    public SC_ScheduleData_Updater sdateNotIn(Collection<Long> value) {
        return in(true, schema.sdate, value);
    }

    public final SC_ScheduleData_Updater sdateIn(Long ... value) {
        return sdateIn(Arrays.asList(value));
    }

    public final SC_ScheduleData_Updater sdateNotIn(Long ... value) {
        return sdateNotIn(Arrays.asList(value));
    }

    public SC_ScheduleData_Updater sdateLt(Long value) {
        return where(schema.sdate, "<", value);
    }

    public SC_ScheduleData_Updater sdateLe(Long value) {
        return where(schema.sdate, "<=", value);
    }

    public SC_ScheduleData_Updater sdateGt(Long value) {
        return where(schema.sdate, ">", value);
    }

    public SC_ScheduleData_Updater sdateGe(Long value) {
        return where(schema.sdate, ">=", value);
    }

    /**
     * Passes lower then upper to whereBetween. Under SQL BETWEEN, which includes both ends,
     * sdateBetween(100L, 200L) keeps 100 and 200.
     */
    public SC_ScheduleData_Updater sdateBetween(Long lower, Long upper) {
        return whereBetween(schema.sdate, lower, upper);
    }

    /**
     * edate mirrors sdate: numeric comparisons, IN lists and a between range, with no GLOB or LIKE
     * forms.
     */
    public SC_ScheduleData_Updater edateEq(Long value) {
        return where(schema.edate, "=", value);
    }

    public SC_ScheduleData_Updater edateNotEq(Long value) {
        return where(schema.edate, "<>", value);
    }

    public SC_ScheduleData_Updater edateIn(Collection<Long> value) {
        return in(false, schema.edate, value);
    }

    public SC_ScheduleData_Updater edateNotIn(Collection<Long> value) {
        return in(true, schema.edate, value);
    }

    public final SC_ScheduleData_Updater edateIn(Long ... value) {
        return edateIn(Arrays.asList(value));
    }

    public final SC_ScheduleData_Updater edateNotIn(Long ... value) {
        return edateNotIn(Arrays.asList(value));
    }

    public SC_ScheduleData_Updater edateLt(Long value) {
        return where(schema.edate, "<", value);
    }

    public SC_ScheduleData_Updater edateLe(Long value) {
        return where(schema.edate, "<=", value);
    }

    public SC_ScheduleData_Updater edateGt(Long value) {
        return where(schema.edate, ">", value);
    }

    public SC_ScheduleData_Updater edateGe(Long value) {
        return where(schema.edate, ">=", value);
    }

    public SC_ScheduleData_Updater edateBetween(Long lower, Long upper) {
        return whereBetween(schema.edate, lower, upper);
    }

    /**
     * searchText gets the full text set of conditions, including GLOB and LIKE for pattern
     * searches.
     */
    public SC_ScheduleData_Updater searchTextEq(String value) {
        return where(schema.searchText, "=", value);
    }

    public SC_ScheduleData_Updater searchTextNotEq(String value) {
        return where(schema.searchText, "<>", value);
    }

    public SC_ScheduleData_Updater searchTextIn(Collection<String> value) {
        return in(false, schema.searchText, value);
    }

    public SC_ScheduleData_Updater searchTextNotIn(Collection<String> value) {
        return in(true, schema.searchText, value);
    }

    public final SC_ScheduleData_Updater searchTextIn(String ... value) {
        return searchTextIn(Arrays.asList(value));
    }

    public final SC_ScheduleData_Updater searchTextNotIn(String ... value) {
        return searchTextNotIn(Arrays.asList(value));
    }

    public SC_ScheduleData_Updater searchTextGlob(String value) {
        return where(schema.searchText, "GLOB", value);
    }

    public SC_ScheduleData_Updater searchTextNotGlob(String value) {
        return where(schema.searchText, "NOT GLOB", value);
    }

    public SC_ScheduleData_Updater searchTextLike(String value) {
        return where(schema.searchText, "LIKE", value);
    }

    public SC_ScheduleData_Updater searchTextNotLike(String value) {
        return where(schema.searchText, "NOT LIKE", value);
    }

    public SC_ScheduleData_Updater searchTextLt(String value) {
        return where(schema.searchText, "<", value);
    }

    public SC_ScheduleData_Updater searchTextLe(String value) {
        return where(schema.searchText, "<=", value);
    }

    public SC_ScheduleData_Updater searchTextGt(String value) {
        return where(schema.searchText, ">", value);
    }

    /**
     * searchTextGe("m") keeps rows whose searchText sorts at or after m in text order.
     */
    public SC_ScheduleData_Updater searchTextGe(String value) {
        return where(schema.searchText, ">=", value);
    }



}
