package jp.co.quarivia.schedule.database;

import android.database.Cursor;

import com.github.gfx.android.orma.rx.RxSelector;

/** A helper class to construct SELECT statement like ORM */
public class SC_ScheduleData_Selector extends RxSelector<SC_ScheduleData, SC_ScheduleData_Selector> {

    final SC_ScheduleData_Schema schema;

    public SC_ScheduleData_Selector(@android.support.annotation.NonNull com.github.gfx.android.orma.rx.RxOrmaConnection conn, SC_ScheduleData_Schema schema) {
        super(conn);
        this.schema = schema;
    }

    /**
     * Copy constructor used by clone(); the schema is shared, not rebuilt.
     */
    public SC_ScheduleData_Selector(@android.support.annotation.NonNull SC_ScheduleData_Selector selector) {
        super(selector);
        this.schema = selector.getSchema();
    }

    /**
     * The schema is taken from the relation so that conditions built here refer to the same column
     * definitions.
     */
    public SC_ScheduleData_Selector(@android.support.annotation.NonNull SC_ScheduleData_Relation relation) {
        super(relation);
        this.schema = relation.getSchema();
    }

    @SuppressWarnings("CheckResult")
    @Override
    public SC_ScheduleData_Selector clone() {
        // Goes through the copy constructor so the clone keeps this selector's schema and starting
        // state.
        return new SC_ScheduleData_Selector(this);
    }

    @Override
    public SC_ScheduleData_Schema getSchema() {
        return schema;
    }


    /** Adds "sid = 'value'" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector sidEq(String value) {
        return where(schema.sid, "=", value);
    }


    /** Adds "sid != 'value'" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector sidNotEq(String value) {
        // "<>" is SQL's not-equal operator, the same test as "!=".
        return where(schema.sid, "<>", value);
    }


    /** Adds "sid in ('value', ...)" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector sidIn(java.util.Collection<String> values) {
        // The first argument of in() chooses the form: false gives IN, and true gives NOT IN as in
        // sidNotIn().
        return in(false, schema.sid, values);
    }

    /** Adds "sid not in ('value', ...)" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector sidNotIn(java.util.Collection<String> values) {
        return in(true, schema.sid, values);
    }

    /**
     * Arrays.asList() throws NullPointerException when the array itself is null, as with
     * sidIn((String[]) null). Calling it with no arguments passes an empty list on to
     * sidIn(Collection).
     */
    public final SC_ScheduleData_Selector sidIn(String... values) {
        return sidIn(java.util.Arrays.asList(values));
    }
    /**
     * final, so this overload always goes through sidNotIn(Collection); overriding that one
     * changes both.
     */
    public final SC_ScheduleData_Selector sidNotIn(String... values) {
        return sidNotIn(java.util.Arrays.asList(values));
    }

    /** Adds "sid GLOB 'value'" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector sidGlob(String value) {
        // GLOB uses SQLite's case-sensitive '*' and '?' wildcards, unlike LIKE, which uses '%' and
        // '_'.
        return where(schema.sid, "GLOB", value);
    }

    /** Adds "sid NOT GLOB 'value'" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector sidNotGlob(String value) {
        return where(schema.sid, "NOT GLOB", value);
    }


    /** Adds "sid LIKE 'value'" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector sidLike(String value) {
        // In SQLite, LIKE ignores case only for ASCII letters by default, so 'a%' matches "Abc"
        // but GLOB 'a*' does not.
        return where(schema.sid, "LIKE", value);
    }

    /** Adds "sid NOT LIKE 'value'" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector sidNotLike(String value) {
        return where(schema.sid, "NOT LIKE", value);
    }

    /** Adds "sid < 'value'" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector sidLt(String value) {
        // sid is compared as text, not as a number. Under SQLite's default binary collation '10' <
        // '9' holds, because the first characters decide.
        return where(schema.sid, "<", value);
    }

    /** Adds "sid <= 'value'" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector sidLe(String value) {
        return where(schema.sid, "<=", value);
    }

    /** Adds "sid > 'value'" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector sidGt(String value) {
        return where(schema.sid, ">", value);
    }

    /** Adds "sid >= 'value'" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector sidGe(String value) {
        return where(schema.sid, ">=", value);
    }

    /** Adds "ukey = 'value'" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector ukeyEq(String value) {
        return where(schema.ukey, "=", value);
    }


    /** Adds "ukey != 'value'" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector ukeyNotEq(String value) {
        return where(schema.ukey, "<>", value);
    }


    /** Adds "ukey in ('value', ...)" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector ukeyIn(java.util.Collection<String> values) {
        return in(false, schema.ukey, values);
    }

    /** Adds "ukey not in ('value', ...)" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector ukeyNotIn(java.util.Collection<String> values) {
        return in(true, schema.ukey, values);
    }

    public final SC_ScheduleData_Selector ukeyIn(String... values) {
        return ukeyIn(java.util.Arrays.asList(values));
    }
    public final SC_ScheduleData_Selector ukeyNotIn(String... values) {
        return ukeyNotIn(java.util.Arrays.asList(values));
    }

    /** Adds "ukey GLOB 'value'" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector ukeyGlob(String value) {
        return where(schema.ukey, "GLOB", value);
    }

    /** Adds "ukey NOT GLOB 'value'" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector ukeyNotGlob(String value) {
        return where(schema.ukey, "NOT GLOB", value);
    }


    /** Adds "ukey LIKE 'value'" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector ukeyLike(String value) {
        return where(schema.ukey, "LIKE", value);
    }

    /** Adds "ukey NOT LIKE 'value'" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector ukeyNotLike(String value) {
        return where(schema.ukey, "NOT LIKE", value);
    }

    /** Adds "ukey < 'value'" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector ukeyLt(String value) {
        // Same text ordering as sidLt(): ukey values that look numeric do not compare by their
        // numeric value.
        return where(schema.ukey, "<", value);
    }

    /** Adds "ukey <= 'value'" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector ukeyLe(String value) {
        return where(schema.ukey, "<=", value);
    }

    /** Adds "ukey > 'value'" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector ukeyGt(String value) {
        return where(schema.ukey, ">", value);
    }

    /** Adds "ukey >= 'value'" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector ukeyGe(String value) {
        return where(schema.ukey, ">=", value);
    }

    /** Adds "sdate = 'value'" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector sdateEq(Long value) {
        return where(schema.sdate, "=", value);
    }


    /** Adds "sdate != 'value'" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector sdateNotEq(Long value) {
        return where(schema.sdate, "<>", value);
    }


    /** Adds "sdate in ('value', ...)" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector sdateIn(java.util.Collection<Long> values) {
        return in(false, schema.sdate, values);
    }

    /** Adds "sdate not in ('value', ...)" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector sdateNotIn(java.util.Collection<Long> values) {
        return in(true, schema.sdate, values);
    }

    public final SC_ScheduleData_Selector sdateIn(Long... values) {
        return sdateIn(java.util.Arrays.asList(values));
    }
    public final SC_ScheduleData_Selector sdateNotIn(Long... values) {
        return sdateNotIn(java.util.Arrays.asList(values));
    }


    /** Adds "sdate < 'value'" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector sdateLt(Long value) {
        // sdate is bound as a Long, so this comparison is numeric: 9 < 10 holds.
        return where(schema.sdate, "<", value);
    }

    /** Adds "sdate <= 'value'" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector sdateLe(Long value) {
        return where(schema.sdate, "<=", value);
    }

    /** Adds "sdate > 'value'" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector sdateGt(Long value) {
        return where(schema.sdate, ">", value);
    }

    /** Adds "sdate >= 'value'" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector sdateGe(Long value) {
        return where(schema.sdate, ">=", value);
    }

    /** Adds "sdate BETWEEN from AND to" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector sdateBetween(Long from, Long to) {
        // BETWEEN includes both ends: sdateBetween(10L, 20L) matches 10 and 20 as well as the
        // values between them.
        return whereBetween(schema.sdate, from, to);
    }

    /** Adds "edate = 'value'" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector edateEq(Long value) {
        return where(schema.edate, "=", value);
    }


    /** Adds "edate != 'value'" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector edateNotEq(Long value) {
        return where(schema.edate, "<>", value);
    }


    /** Adds "edate in ('value', ...)" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector edateIn(java.util.Collection<Long> values) {
        return in(false, schema.edate, values);
    }

    /** Adds "edate not in ('value', ...)" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector edateNotIn(java.util.Collection<Long> values) {
        return in(true, schema.edate, values);
    }

    public final SC_ScheduleData_Selector edateIn(Long... values) {
        return edateIn(java.util.Arrays.asList(values));
    }
    public final SC_ScheduleData_Selector edateNotIn(Long... values) {
        return edateNotIn(java.util.Arrays.asList(values));
    }


    /** Adds "edate < 'value'" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector edateLt(Long value) {
        return where(schema.edate, "<", value);
    }

    /** Adds "edate <= 'value'" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector edateLe(Long value) {
        return where(schema.edate, "<=", value);
    }

    /** Adds "edate > 'value'" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector edateGt(Long value) {
        return where(schema.edate, ">", value);
    }

    /** Adds "edate >= 'value'" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector edateGe(Long value) {
        return where(schema.edate, ">=", value);
    }

    /** Adds "edate BETWEEN from AND to" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector edateBetween(Long from, Long to) {
        // Both bounds are included, as in sdateBetween(). A from greater than to matches no rows.
        return whereBetween(schema.edate, from, to);
    }

    /** Adds "searchText = 'value'" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector searchTextEq(String value) {
        return where(schema.searchText, "=", value);
    }


    /** Adds "searchText != 'value'" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector searchTextNotEq(String value) {
        return where(schema.searchText, "<>", value);
    }


    /** Adds "searchText in ('value', ...)" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector searchTextIn(java.util.Collection<String> values) {
        return in(false, schema.searchText, values);
    }

    /** Adds "searchText not in ('value', ...)" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector searchTextNotIn(java.util.Collection<String> values) {
        return in(true, schema.searchText, values);
    }

    public final SC_ScheduleData_Selector searchTextIn(String... values) {
        return searchTextIn(java.util.Arrays.asList(values));
    }
    public final SC_ScheduleData_Selector searchTextNotIn(String... values) {
        return searchTextNotIn(java.util.Arrays.asList(values));
    }

    /** Adds "searchText GLOB 'value'" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector searchTextGlob(String value) {
        return where(schema.searchText, "GLOB", value);
    }

    /** Adds "searchText NOT GLOB 'value'" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector searchTextNotGlob(String value) {
        return where(schema.searchText, "NOT GLOB", value);
    }


    /** Adds "searchText LIKE 'value'" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector searchTextLike(String value) {
        return where(schema.searchText, "LIKE", value);
    }

    /** Adds "searchText NOT LIKE 'value'" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector searchTextNotLike(String value) {
        return where(schema.searchText, "NOT LIKE", value);
    }

    /** Adds "searchText < 'value'" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector searchTextLt(String value) {
        // searchText is compared as text under the column's collation; the same caveat as sidLt()
        // applies.
        return where(schema.searchText, "<", value);
    }

    /** Adds "searchText <= 'value'" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector searchTextLe(String value) {
        return where(schema.searchText, "<=", value);
    }

    /** Adds "searchText > 'value'" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector searchTextGt(String value) {
        return where(schema.searchText, ">", value);
    }

    /** Adds "searchText >= 'value'" to the where clause, AND-ed. */
    public SC_ScheduleData_Selector searchTextGe(String value) {
        return where(schema.searchText, ">=", value);
    }



    public SC_ScheduleData_Selector orderBySidAsc() {
        // Each ordering method adds one sort key through orderBy(). Ascending order in SQLite puts
        // NULL values first.
        return orderBy(schema.sid.orderInAscending());
    }

    public SC_ScheduleData_Selector orderBySidDesc() {
        return orderBy(schema.sid.orderInDescending());
    }

    public SC_ScheduleData_Selector orderByUkeyAsc() {
        return orderBy(schema.ukey.orderInAscending());
    }

    public SC_ScheduleData_Selector orderByUkeyDesc() {
        return orderBy(schema.ukey.orderInDescending());
    }

    public SC_ScheduleData_Selector orderBySdateAsc() {
        // sdate is a Long, so this sorts numerically, unlike the text ordering of sid and ukey.
        return orderBy(schema.sdate.orderInAscending());
    }

    public SC_ScheduleData_Selector orderBySdateDesc() {
        return orderBy(schema.sdate.orderInDescending());
    }

    public SC_ScheduleData_Selector orderByEdateAsc() {
        return orderBy(schema.edate.orderInAscending());
    }

    public SC_ScheduleData_Selector orderByEdateDesc() {
        return orderBy(schema.edate.orderInDescending());
    }

    public SC_ScheduleData_Selector orderBySearchTextAsc() {
        return orderBy(schema.searchText.orderInAscending());
    }

    public SC_ScheduleData_Selector orderBySearchTextDesc() {
        return orderBy(schema.searchText.orderInDescending());
    }

    /** SELECT MIN(sdate) FROM relation ... */
    public Long minBySdate() {
        // MIN keeps the column's own type, so the value is read back through the column's
        // getFromCursor() as sdate itself would be.
        Cursor cursor = executeWithColumns(schema.sdate.buildCallExpr("MIN"));
        try {
            cursor.moveToFirst();
            // An aggregate with no GROUP BY always yields exactly one row, even when no rows
            // match, so moveToFirst() is not checked. Over zero rows that row holds NULL, and this
            // method then returns null rather than reading a number out of a NULL.
            return cursor.isNull(0) ? null : schema.sdate.getFromCursor(conn, cursor, 0);
        }
        finally {
            // The cursor is closed in finally so it is released even when reading the value
            // throws.
            cursor.close();
        }
    }

    /** SELECT MAX(sdate) FROM relation ... */
    public Long maxBySdate() {
        // MAX uses the same one-row rule as minBySdate(): null only when no rows match.
        Cursor cursor = executeWithColumns(schema.sdate.buildCallExpr("MAX"));
        try {
            cursor.moveToFirst();
            return cursor.isNull(0) ? null : schema.sdate.getFromCursor(conn, cursor, 0);
        }
        finally {
            cursor.close();
        }
    }

    /** SELECT SUM(sdate) FROM relation ... */
    public Long sumBySdate() {
        Cursor cursor = executeWithColumns(schema.sdate.buildCallExpr("SUM"));
        try {
            cursor.moveToFirst();
            // SUM is read with getLong() instead of the column's getFromCursor(), because the sum
            // is a plain integer and not a value of the column. It is null only when no rows
            // match.
            return cursor.isNull(0) ? null : cursor.getLong(0);
        }
        finally {
            cursor.close();
        }
    }

    /** SELECT AVG(sdate) FROM relation ... */
    public Double avgBySdate() {
        // AVG gives a fractional result, so the return type is Double: sdate values 1 and 2
        // average to 1.5.
        Cursor cursor = executeWithColumns(schema.sdate.buildCallExpr("AVG"));
        try {
            cursor.moveToFirst();
            return cursor.isNull(0) ? null : cursor.getDouble(0);
        }
        finally {
            cursor.close();
        }
    }

    /** SELECT MIN(edate) FROM relation ... */
    public Long minByEdate() {
        // Behaves as minBySdate(), on edate.
        Cursor cursor = executeWithColumns(schema.edate.buildCallExpr("MIN"));
        try {
            cursor.moveToFirst();
            return cursor.isNull(0) ? null : schema.edate.getFromCursor(conn, cursor, 0);
        }
        finally {
            cursor.close();
        }
    }

    /** SELECT MAX(edate) FROM relation ... */
    public Long maxByEdate() {
        Cursor cursor = executeWithColumns(schema.edate.buildCallExpr("MAX"));
        try {
            cursor.moveToFirst();
            return cursor.isNull(0) ? null : schema.edate.getFromCursor(conn, cursor, 0);
        }
        finally {
            cursor.close();
        }
    }

    /** SELECT SUM(edate) FROM relation ... */
    public Long sumByEdate() {
        // Behaves as sumBySdate(), on edate. A sum of Long values can itself exceed the range of
        // long.
        Cursor cursor = executeWithColumns(schema.edate.buildCallExpr("SUM"));
        try {
            cursor.moveToFirst();
            return cursor.isNull(0) ? null : cursor.getLong(0);
        }
        finally {
            cursor.close();
        }
    }

    /** SELECT AVG(edate) FROM relation ... */
    public Double avgByEdate() {
        Cursor cursor = executeWithColumns(schema.edate.buildCallExpr("AVG"));
        try {
            cursor.moveToFirst();
            return cursor.isNull(0) ? null : cursor.getDouble(0);
        }
        finally {
            cursor.close();
        }
    }

    /** SELECT MIN(unsavedStatus) FROM relation ... */
    public Integer minByUnsavedStatus() {
        // Reads through getFromCursor(), so the result has the column's Integer type; null when no
        // rows match.
        Cursor cursor = executeWithColumns(schema.unsavedStatus.buildCallExpr("MIN"));
        try {
            cursor.moveToFirst();
            return cursor.isNull(0) ? null : schema.unsavedStatus.getFromCursor(conn, cursor, 0);
        }
        finally {
            cursor.close();
        }
    }

    /** SELECT MAX(unsavedStatus) FROM relation ... */
    public Integer maxByUnsavedStatus() {
        Cursor cursor = executeWithColumns(schema.unsavedStatus.buildCallExpr("MAX"));
        try {
            cursor.moveToFirst();
            return cursor.isNull(0) ? null : schema.unsavedStatus.getFromCursor(conn, cursor, 0);
        }
        finally {
            cursor.close();
        }
    }

    /** SELECT SUM(unsavedStatus) FROM relation ... */
    public Long sumByUnsavedStatus() {
        // The sum is a Long although the column reads as Integer: three rows of 2,000,000,000 sum
        // to 6,000,000,000, which is above Integer.MAX_VALUE of 2,147,483,647.
        Cursor cursor = executeWithColumns(schema.unsavedStatus.buildCallExpr("SUM"));
        try {
            cursor.moveToFirst();
            return cursor.isNull(0) ? null : cursor.getLong(0);
        }
        finally {
            cursor.close();
        }
    }

    /** SELECT AVG(unsavedStatus) FROM relation ... */
    public Double avgByUnsavedStatus() {
        // The average of Integer values is still a Double: 0, 1 and 1 average to about 0.667.
        Cursor cursor = executeWithColumns(schema.unsavedStatus.buildCallExpr("AVG"));
        try {
            cursor.moveToFirst();
            return cursor.isNull(0) ? null : cursor.getDouble(0);
        }
        finally {
            cursor.close();
        }
    }

    /** SELECT MIN(deleteFlg) FROM relation ... */
    public Integer minByDeleteFlg() {
        // Returns null, not 0, when no rows match, so an empty selection and an all-zero one stay
        // distinct.
        Cursor cursor = executeWithColumns(schema.deleteFlg.buildCallExpr("MIN"));
        try {
            cursor.moveToFirst();
            return cursor.isNull(0) ? null : schema.deleteFlg.getFromCursor(conn, cursor, 0);
        }
        finally {
            cursor.close();
        }
    }

    /** SELECT MAX(deleteFlg) FROM relation ... */
    public Integer maxByDeleteFlg() {
        Cursor cursor = executeWithColumns(schema.deleteFlg.buildCallExpr("MAX"));
        try {
            cursor.moveToFirst();
            return cursor.isNull(0) ? null : schema.deleteFlg.getFromCursor(conn, cursor, 0);
        }
        finally {
            cursor.close();
        }
    }

    /** SELECT SUM(deleteFlg) FROM relation ... */
    public Long sumByDeleteFlg() {
        // Returns Long for the same reason as sumByUnsavedStatus(): an int column can sum past the
        // Integer range.
        Cursor cursor = executeWithColumns(schema.deleteFlg.buildCallExpr("SUM"));
        try {
            cursor.moveToFirst();
            return cursor.isNull(0) ? null : cursor.getLong(0);
        }
        finally {
            cursor.close();
        }
    }

    /** SELECT AVG(deleteFlg) FROM relation ... */
    public Double avgByDeleteFlg() {
        Cursor cursor = executeWithColumns(schema.deleteFlg.buildCallExpr("AVG"));
        try {
            cursor.moveToFirst();
            return cursor.isNull(0) ? null : cursor.getDouble(0);
        }
        finally {
            cursor.close();
        }
    }

}
