/*
 * Describes the SC_LoadedMonth table to Orma: three TEXT columns (sid, month, execDate) plus
 * SQLite's row ID, with the SQL and value conversions used to create the table, insert rows and
 * read them back. The constructor builds one ColumnDef per column, each tying a model field to how
 * it is read from a cursor, and then caches the qualified result column names. Several lists here
 * work by position, not name: the INSERT column list, convertToArgs, bindArgs,
 * $defaultResultColumns and newModelFromCursor. All of them use the order sid, month, execDate, so
 * a change to that order must be made in every one. The model has no key field, so getPrimaryKey
 * returns the row ID column.
 */
package jp.co.quarivia.schedule.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.github.gfx.android.orma.ColumnDef;
import com.github.gfx.android.orma.OrmaConnection;
import com.github.gfx.android.orma.Schema;
import com.github.gfx.android.orma.core.DatabaseStatement;
import com.github.gfx.android.orma.exception.NoValueException;
import com.github.gfx.android.orma.internal.Aliases;
import com.github.gfx.android.orma.internal.Schemas;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SC_LoadedMonth_Schema implements Schema<SC_LoadedMonth>{

    /**
     * Shared instance with no alias, obtained through Schemas.register.
     */
    public static final SC_LoadedMonth_Schema INSTANCE = Schemas.register(new SC_LoadedMonth_Schema());

    /**
     * Table alias taken from the column path given to the constructor, or null when there is none;
     * when it is null the table is named without an AS clause.
     */
    private final String $alias;

    /**
     * A special column to get a row ID in INTEGER
     */
    public final ColumnDef<SC_LoadedMonth, Long> _rowid_;

    public final ColumnDef<SC_LoadedMonth, String> sid;

    public final ColumnDef<SC_LoadedMonth, String> month;

    public final ColumnDef<SC_LoadedMonth, String> execDate;

    /**
     * Qualified names of the columns selected by default, in the order newModelFromCursor reads
     * them; the row ID is not among them.
     */
    private final String[] $defaultResultColumns;

    public SC_LoadedMonth_Schema() {
        this((Aliases.ColumnPath) null);
    }

    /**
     * The column definitions must be assigned before $defaultResultColumns, because that array is
     * built from them at the end.
     */
    public SC_LoadedMonth_Schema(Aliases.ColumnPath columnPath) {
        this.$alias = columnPath != null ? columnPath.getAlias() : null;

        // Maps SQLite's built-in _rowid_ alias. The model holds no field for it, so get and
        // getSerialized throw NoValueException, and only getFromCursor yields a value, read as a
        // long.
        this._rowid_ = new ColumnDef<SC_LoadedMonth, Long>(
                this, "_rowid_", long.class, "INTEGER", ColumnDef.PRIMARY_KEY | ColumnDef.AUTO_VALUE) {
            @Override
            public Long get(SC_LoadedMonth model) {
                throw new NoValueException("Missing @PrimaryKey definition");
            }

            @Override
            public Long getSerialized(SC_LoadedMonth model) {
                throw new NoValueException("Missing @PrimaryKey definition");
            }

            @Override
            public Long getFromCursor(OrmaConnection conn, Cursor cursor, int index) {
                return cursor.getLong(index);
            }
        };

        // sid, month and execDate are plain TEXT columns with no flags; each reads the same-named
        // model field directly and reads the cursor with getString.
        this.sid = new ColumnDef<SC_LoadedMonth, String>(
                this, "sid", String.class, "TEXT", 0) {
            @Override
            public String get(SC_LoadedMonth model) {
                return model.sid;
            }

            @Override
            public String getSerialized(SC_LoadedMonth model) {
                return model.sid;
            }

            @Override
            public String getFromCursor(OrmaConnection conn, Cursor cursor, int index) {
                return cursor.getString(index);
            }
        };

        this.month = new ColumnDef<SC_LoadedMonth, String>(
                this, "month", String.class, "TEXT", 0) {
            @Override
            public String get(SC_LoadedMonth model) {
                return model.month;
            }

            @Override
            public String getSerialized(SC_LoadedMonth model) {
                return model.month;
            }

            @Override
            public String getFromCursor(OrmaConnection conn, Cursor cursor, int index) {
                return cursor.getString(index);
            }
        };

        this.execDate = new ColumnDef<SC_LoadedMonth, String>(
                this, "execDate", String.class, "TEXT", 0) {
            @Override
            public String get(SC_LoadedMonth model) {
                return model.execDate;
            }

            @Override
            public String getSerialized(SC_LoadedMonth model) {
                return model.execDate;
            }

            @Override
            public String getFromCursor(OrmaConnection conn, Cursor cursor, int index) {
                return cursor.getString(index);
            }
        };

        $defaultResultColumns = new String[] {
                sid.getQualifiedName(),
                month.getQualifiedName(),
                execDate.getQualifiedName() };
    }

    public Class<SC_LoadedMonth> getModelClass() {
        return jp.co.quarivia.schedule.database.SC_LoadedMonth.class;
    }

    public String getTableAlias() {
        return $alias;
    }

    public String getEscapedTableAlias() {
        return $alias != null ? ("`" + $alias + "`") : null;
    }

    public String getSelectFromTableClause() {
        // With alias m1 this yields `SC_LoadedMonth` AS `m1`; without an alias it is just
        // `SC_LoadedMonth`.
        return "`SC_LoadedMonth`" + ($alias != null ? " AS `" + $alias + "`" : "");
    }

    /**
     * Returns the row ID column because the table declares no key column of its own.
     */
    public ColumnDef<SC_LoadedMonth, Long> getPrimaryKey() {
        return _rowid_;
    }

    /**
     * Lists only the three data columns; the row ID is left out, as in CREATE TABLE.
     */
    public List<ColumnDef<SC_LoadedMonth, ?>> getColumns() {
        return Arrays.<ColumnDef<SC_LoadedMonth, ?>>asList(
                sid,
                month,
                execDate);
    }

    public String[] getDefaultResultColumns() {
        return $defaultResultColumns;
    }

    public List<String> getCreateIndexStatements() {
        return Collections.emptyList();
    }

    /**
     * Maps onConflict 0 to 5 onto SQLite conflict clauses: 0 adds nothing, then ROLLBACK, ABORT,
     * FAIL, IGNORE and REPLACE in that order, and any other value throws. For example, 4 yields
     * INSERT OR IGNORE INTO `SC_LoadedMonth` (`sid`,`month`,`execDate`) VALUES (?,?,?).
     */
    public String getInsertStatement(int onConflict, boolean withoutRowId) {
        final StringBuilder sb = new StringBuilder();
        sb.append("INSERT");
        switch (onConflict) {
            case 0:
                break;
            case 1:
                sb.append(" OR ROLLBACK");
                break;
            case 2:
                sb.append(" OR ABORT");
                break;
            case 3:
                sb.append(" OR FAIL");
                break;
            case 4:
                sb.append(" OR IGNORE");
                break;
            case 5:
                sb.append(" OR REPLACE");
                break;
            default:
                throw new IllegalArgumentException("Invalid OnConflict algorithm: " + onConflict);
        }
        sb.append(" INTO `SC_LoadedMonth` (`sid`,`month`,`execDate`) VALUES (?,?,?)");
        return sb.toString();
    }

    /**
     * Keys are the bare column names, and fields are put without the null checks that
     * convertToArgs makes.
     */
    public ContentValues convertToContentValues(OrmaConnection conn, SC_LoadedMonth model, boolean withoutRowId) {
        ContentValues values = new ContentValues();
        values.put("sid", model.sid);
        values.put("month", model.month);
        values.put("execDate", model.execDate);
        return values;
    }

    /**
     * Checks each field in column order and throws IllegalArgumentException at the first null,
     * since all three columns are NOT NULL. For example, a model with sid set but month null fails
     * on month before execDate is looked at.
     */
    public Object[] convertToArgs(OrmaConnection conn, SC_LoadedMonth model, boolean withoutRowId) {
        Object[] result = new Object[3];
        if (model.sid == null) {
            throw new IllegalArgumentException("SC_LoadedMonth.sid must not be null, or use @Nullable to declare it as NULL");
        }
        result[0] = model.sid;
        if (model.month == null) {
            throw new IllegalArgumentException("SC_LoadedMonth.month must not be null, or use @Nullable to declare it as NULL");
        }
        result[1] = model.month;
        if (model.execDate == null) {
            throw new IllegalArgumentException("SC_LoadedMonth.execDate must not be null, or use @Nullable to declare it as NULL");
        }
        result[2] = model.execDate;
        return result;
    }

    /**
     * Binds in the same order as the INSERT placeholders.
     */
    public void bindArgs(OrmaConnection conn, DatabaseStatement stmt, SC_LoadedMonth model, boolean withoutRowId) {
        int index = 1; // SQLite's column is 1-origin
        stmt.bindString(index++, model.sid);
        stmt.bindString(index++, model.month);
        stmt.bindString(index++, model.execDate);
    }

    /**
     * Reads three consecutive cursor columns starting at offset; with offset 2, sid comes from
     * column 2, month from column 3 and execDate from column 4.
     */
    public SC_LoadedMonth newModelFromCursor(OrmaConnection conn, Cursor cursor, int offset) {
        SC_LoadedMonth model = new SC_LoadedMonth();
        model.sid = cursor.getString(offset + 0);
        model.month = cursor.getString(offset + 1);
        model.execDate = cursor.getString(offset + 2);
        return model;
    }

    /**
     * All three columns are NOT NULL and none is a key, so rows are told apart only by SQLite's
     * implicit row ID.
     */
    public String getCreateTableStatement() {
        return "CREATE TABLE `SC_LoadedMonth` (`sid` TEXT NOT NULL, `month` TEXT NOT NULL, `execDate` TEXT NOT NULL)";
    }

    public String getDropTableStatement() {
        return "DROP TABLE IF EXISTS `SC_LoadedMonth`";
    }

    public String getEscapedTableName() {
        return "`SC_LoadedMonth`";
    }

    public String getTableName() {
        return "SC_LoadedMonth";
    }}
