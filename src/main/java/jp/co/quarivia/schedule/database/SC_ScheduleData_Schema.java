/*
 * Maps SC_ScheduleData objects to one SQLite table for the Orma library: eleven stored fields plus
 * SQLite's implicit rowid. Each field gets a ColumnDef that reads its value either from a model
 * object or from a Cursor. The schema also builds the SQL to create the table and its five
 * indexes, insert rows and drop the table. Writes go through convertToArgs, bindArgs or
 * convertToContentValues, and reads come back through newModelFromCursor. All of these depend on
 * the same fixed column order, from sid through recordRegdate. An optional alias taken from a
 * parent column path qualifies table references.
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
import java.util.List;

public class SC_ScheduleData_Schema implements Schema<SC_ScheduleData> {
    /**
     * Shared unaliased schema, registered with Orma's Schemas registry when the class loads;
     * aliased schemas come from the ColumnPath constructor instead.
     */
    public static final SC_ScheduleData_Schema INSTANCE = Schemas.register(new SC_ScheduleData_Schema());

    /**
     * Stands for SQLite's implicit rowid: the model has no field for it, so it is never written
     * and appears in neither getColumns nor the insert statement.
     */
    public final ColumnDef<SC_ScheduleData, Long> _rowid_;

    public final ColumnDef<SC_ScheduleData, String> sid;

    public final ColumnDef<SC_ScheduleData, String> rawData;

    public final ColumnDef<SC_ScheduleData, String> ukey;

    public final ColumnDef<SC_ScheduleData, String> datatype;

    public final ColumnDef<SC_ScheduleData, String> datakey;

    public final ColumnDef<SC_ScheduleData, Long> sdate;

    public final ColumnDef<SC_ScheduleData, Long> edate;

    public final ColumnDef<SC_ScheduleData, Integer> unsavedStatus;

    public final ColumnDef<SC_ScheduleData, Integer> deleteFlg;

    public final ColumnDef<SC_ScheduleData, String> searchText;

    public final ColumnDef<SC_ScheduleData, String> recordRegdate;

    /**
     * Null for the plain table; otherwise the name that getEscapedTableAlias and
     * getSelectFromTableClause put into SQL.
     */
    private final String alias;

    /**
     * Qualified column names in the exact order newModelFromCursor reads them; built once in the
     * constructor and handed out by getDefaultResultColumns.
     */
    private final String[] defaultResultColumns;

    public SC_ScheduleData_Schema() {
        // Delegates with no parent path, which leaves alias null.
        this((Aliases.ColumnPath) null);
    }

    public SC_ScheduleData_Schema(Aliases.ColumnPath parentPath) {
        // A null parentPath means the table is referenced by its own name with no AS clause.
        this.alias = (parentPath != null ? parentPath.getAlias() : null);

        // The flags mark an auto-assigned primary key, and the long type with SQL type INTEGER
        // matches SQLite's rowid.
        this._rowid_ = new ColumnDef<SC_ScheduleData, Long>(this, "_rowid_", long.class, "INTEGER", ColumnDef.PRIMARY_KEY | ColumnDef.AUTO_VALUE) {
            @Override
            public Long get(SC_ScheduleData m) {
                // Reading the key from a model always throws, because SC_ScheduleData has no field
                // bound to it; the value is only available through getFromCursor.
                throw new NoValueException("Missing @PrimaryKey definition");
            }

            @Override
            public Long getSerialized(SC_ScheduleData m) {
                throw new NoValueException("Missing @PrimaryKey definition");
            }

            @Override
            public Long getFromCursor(OrmaConnection orma, Cursor cursor, int i) {
                return cursor.getLong(i);
            }
        };

        // Flagged INDEXED to match index_sid_on_SC_ScheduleData in getCreateIndexStatements; get
        // and getSerialized both return the raw field since no type conversion is applied.
        this.sid = new ColumnDef<SC_ScheduleData, String>(this, "sid", String.class, "TEXT", ColumnDef.INDEXED) {
            @Override
            public String get(SC_ScheduleData m) {
                return m.sid;
            }

            @Override
            public String getSerialized(SC_ScheduleData m) {
                return m.sid;
            }

            @Override
            public String getFromCursor(OrmaConnection orma, Cursor cursor, int i) {
                return cursor.getString(i);
            }
        };

        // Flags 0 means no index; like every column here, the value is stored as-is with no
        // conversion.
        this.rawData = new ColumnDef<SC_ScheduleData, String>(this, "rawData", String.class, "TEXT", 0) {
            @Override
            public String get(SC_ScheduleData m) {
                return m.rawData;
            }

            @Override
            public String getSerialized(SC_ScheduleData m) {
                return m.rawData;
            }

            @Override
            public String getFromCursor(OrmaConnection orma, Cursor cursor, int i) {
                return cursor.getString(i);
            }
        };

        this.ukey = new ColumnDef<SC_ScheduleData, String>(this, "ukey", String.class, "TEXT", ColumnDef.INDEXED) {
            @Override
            public String get(SC_ScheduleData m) {
                return m.ukey;
            }

            @Override
            public String getSerialized(SC_ScheduleData m) {
                return m.ukey;
            }

            @Override
            public String getFromCursor(OrmaConnection orma, Cursor cursor, int i) {
                return cursor.getString(i);
            }
        };

        this.datatype = new ColumnDef<SC_ScheduleData, String>(this, "datatype", String.class, "TEXT", 0) {
            @Override
            public String get(SC_ScheduleData m) {
                return m.datatype;
            }

            @Override
            public String getSerialized(SC_ScheduleData m) {
                return m.datatype;
            }

            @Override
            public String getFromCursor(OrmaConnection orma, Cursor cursor, int i) {
                return cursor.getString(i);
            }
        };

        this.datakey = new ColumnDef<SC_ScheduleData, String>(this, "datakey", String.class, "TEXT", 0) {
            @Override
            public String get(SC_ScheduleData m) {
                return m.datakey;
            }

            @Override
            public String getSerialized(SC_ScheduleData m) {
                return m.datakey;
            }

            @Override
            public String getFromCursor(OrmaConnection orma, Cursor cursor, int i) {
                return cursor.getString(i);
            }
        };

        // Stored as INTEGER and indexed, as is edate below, so lookups filtering on either date
        // column can use its own index.
        this.sdate = new ColumnDef<SC_ScheduleData, Long>(this, "sdate", Long.class, "INTEGER", ColumnDef.INDEXED) {
            @Override
            public Long get(SC_ScheduleData m) {
                return m.sdate;
            }

            @Override
            public Long getSerialized(SC_ScheduleData m) {
                return m.sdate;
            }

            @Override
            public Long getFromCursor(OrmaConnection orma, Cursor cursor, int i) {
                return cursor.getLong(i);
            }
        };

        this.edate = new ColumnDef<SC_ScheduleData, Long>(this, "edate", Long.class, "INTEGER", ColumnDef.INDEXED) {
            @Override
            public Long get(SC_ScheduleData m) {
                return m.edate;
            }

            @Override
            public Long getSerialized(SC_ScheduleData m) {
                return m.edate;
            }

            @Override
            public Long getFromCursor(OrmaConnection orma, Cursor cursor, int i) {
                return cursor.getLong(i);
            }
        };

        // Boxed Integer in the model and plain INTEGER in SQL, with no index; deleteFlg below
        // follows the same pattern.
        this.unsavedStatus = new ColumnDef<SC_ScheduleData, Integer>(this, "unsavedStatus", Integer.class, "INTEGER", 0) {
            @Override
            public Integer get(SC_ScheduleData m) {
                return m.unsavedStatus;
            }

            @Override
            public Integer getSerialized(SC_ScheduleData m) {
                return m.unsavedStatus;
            }

            @Override
            public Integer getFromCursor(OrmaConnection orma, Cursor cursor, int i) {
                return cursor.getInt(i);
            }
        };

        this.deleteFlg = new ColumnDef<SC_ScheduleData, Integer>(this, "deleteFlg", Integer.class, "INTEGER", 0) {
            @Override
            public Integer get(SC_ScheduleData m) {
                return m.deleteFlg;
            }

            @Override
            public Integer getSerialized(SC_ScheduleData m) {
                return m.deleteFlg;
            }

            @Override
            public Integer getFromCursor(OrmaConnection orma, Cursor cursor, int i) {
                return cursor.getInt(i);
            }
        };

        // Indexed TEXT, matching index_searchText_on_SC_ScheduleData.
        this.searchText = new ColumnDef<SC_ScheduleData, String>(this, "searchText", String.class, "TEXT", ColumnDef.INDEXED) {
            @Override
            public String get(SC_ScheduleData m) {
                return m.searchText;
            }

            @Override
            public String getSerialized(SC_ScheduleData m) {
                return m.searchText;
            }

            @Override
            public String getFromCursor(OrmaConnection orma, Cursor cursor, int i) {
                return cursor.getString(i);
            }
        };

        // Kept as TEXT, unlike the INTEGER sdate and edate, and not indexed.
        this.recordRegdate = new ColumnDef<SC_ScheduleData, String>(this, "recordRegdate", String.class, "TEXT", 0) {
            @Override
            public String get(SC_ScheduleData m) {
                return m.recordRegdate;
            }

            @Override
            public String getSerialized(SC_ScheduleData m) {
                return m.recordRegdate;
            }

            @Override
            public String getFromCursor(OrmaConnection orma, Cursor cursor, int i) {
                return cursor.getString(i);
            }
        };

        // Must run after every ColumnDef above is assigned, since it calls getQualifiedName on
        // each one. Its order fixes the cursor positions 0 to 10 that newModelFromCursor expects,
        // and _rowid_ is left out.
        this.defaultResultColumns = new String[]{sid.getQualifiedName(),
                rawData.getQualifiedName(),
                ukey.getQualifiedName(),
                datatype.getQualifiedName(),
                datakey.getQualifiedName(),
                sdate.getQualifiedName(),
                edate.getQualifiedName(),
                unsavedStatus.getQualifiedName(),
                deleteFlg.getQualifiedName(),
                searchText.getQualifiedName(),
                recordRegdate.getQualifiedName(),
        };
    }

    @Override
    public Class<SC_ScheduleData> getModelClass() {
        return SC_ScheduleData.class;
    }

    @Override
    public String getTableAlias() {
        return alias;
    }

    @Override
    public String getEscapedTableAlias() {
        // Backquotes the alias for use in SQL; returns null when the schema has no alias.
        return alias != null ? "`" + alias + "`" : null;
    }

    @Override
    public String getSelectFromTableClause() {
        // With alias "s" this yields `SC_ScheduleData` AS `s`; with no alias it yields just the
        // backquoted table name.
        return "`SC_ScheduleData`" + (alias != null ? (" AS `" + alias + "`") : "");
    }

    @Override
    public ColumnDef<SC_ScheduleData, Long> getPrimaryKey() {
        // Returns the rowid column even though getColumns omits it, so primary-key operations use
        // SQLite's implicit rowid.
        return _rowid_;
    }

    @Override
    public List<ColumnDef<SC_ScheduleData, ?>> getColumns() {
        // The eleven stored columns in insert and cursor order; a new list is built on each call.
        return Arrays.<ColumnDef<SC_ScheduleData, ?>>asList(
                sid,
                rawData,
                ukey,
                datatype,
                datakey,
                sdate,
                edate,
                unsavedStatus,
                deleteFlg,
                searchText,
                recordRegdate);
    }

    @Override
    public String[] getDefaultResultColumns() {
        return defaultResultColumns;
    }

    @Override
    public List<String> getCreateIndexStatements() {
        // One statement per column flagged INDEXED in the constructor; a column newly flagged
        // INDEXED needs a matching entry here.
        return Arrays.asList(
                "CREATE INDEX `index_sid_on_SC_ScheduleData` ON `SC_ScheduleData` (`sid`)",
                "CREATE INDEX `index_ukey_on_SC_ScheduleData` ON `SC_ScheduleData` (`ukey`)",
                "CREATE INDEX `index_sdate_on_SC_ScheduleData` ON `SC_ScheduleData` (`sdate`)",
                "CREATE INDEX `index_edate_on_SC_ScheduleData` ON `SC_ScheduleData` (`edate`)",
                "CREATE INDEX `index_searchText_on_SC_ScheduleData` ON `SC_ScheduleData` (`searchText`)"
        );
    }

    @Override
    public String getInsertStatement(int algorithm, boolean withColumns) {
        // Builds the INSERT verb, then the conflict clause, then a fixed column list; withColumns
        // does not change the result.
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT");
        // OnConflict algorithm codes: 0 none, 1 rollback, 2 abort, 3 fail, 4 ignore, 5 replace
        switch (algorithm) {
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
                throw new IllegalArgumentException("Invalid OnConflict algorithm: " + algorithm);
        }
        // The column list and the eleven placeholders follow the order of convertToArgs and
        // bindArgs, so placeholder 1 receives sid and placeholder 11 receives recordRegdate.
        return sb.append(" INTO `SC_ScheduleData` (`sid`,`rawData`,`ukey`,`datatype`,`datakey`,`sdate`,`edate`,`unsavedStatus`,`deleteFlg`,`searchText`,`recordRegdate`) VALUES (?,?,?,?,?,?,?,?,?,?,?)").toString();
    }

    @Override
    public ContentValues convertToContentValues(OrmaConnection orma, SC_ScheduleData object, boolean withColumns) {
        // Keys are bare column names; no null check runs here, so a null field is put as a null
        // value.
        ContentValues values = new ContentValues();

        values.put("sid", object.sid);

        values.put("rawData", object.rawData);

        values.put("ukey", object.ukey);

        values.put("datatype", object.datatype);

        values.put("datakey", object.datakey);

        values.put("sdate", object.sdate);

        values.put("edate", object.edate);

        values.put("unsavedStatus", object.unsavedStatus);

        values.put("deleteFlg", object.deleteFlg);

        values.put("searchText", object.searchText);

        values.put("recordRegdate", object.recordRegdate);

        return values;
    }

    @Override
    public Object[] convertToArgs(OrmaConnection orma, SC_ScheduleData object, boolean withColumns) {
        // Each field is checked in column order before being stored at its zero-based index. The
        // first null found throws IllegalArgumentException, so a model with both ukey and sdate
        // null reports ukey. The checks mirror the NOT NULL constraints in
        // getCreateTableStatement.
        Object[] args = new Object[11];

        if (object.sid == null) {
            throw new IllegalArgumentException("SC_ScheduleData.sid must not be null, or use @Nullable to declare it as NULL");
        }
        args[0] = object.sid;

        if (object.rawData == null) {
            throw new IllegalArgumentException("SC_ScheduleData.rawData must not be null, or use @Nullable to declare it as NULL");
        }
        args[1] = object.rawData;

        if (object.ukey == null) {
            throw new IllegalArgumentException("SC_ScheduleData.ukey must not be null, or use @Nullable to declare it as NULL");
        }
        args[2] = object.ukey;

        if (object.datatype == null) {
            throw new IllegalArgumentException("SC_ScheduleData.datatype must not be null, or use @Nullable to declare it as NULL");
        }
        args[3] = object.datatype;

        if (object.datakey == null) {
            throw new IllegalArgumentException("SC_ScheduleData.datakey must not be null, or use @Nullable to declare it as NULL");
        }
        args[4] = object.datakey;

        if (object.sdate == null) {
            throw new IllegalArgumentException("SC_ScheduleData.sdate must not be null, or use @Nullable to declare it as NULL");
        }
        args[5] = object.sdate;

        if (object.edate == null) {
            throw new IllegalArgumentException("SC_ScheduleData.edate must not be null, or use @Nullable to declare it as NULL");
        }
        args[6] = object.edate;

        if (object.unsavedStatus == null) {
            throw new IllegalArgumentException("SC_ScheduleData.unsavedStatus must not be null, or use @Nullable to declare it as NULL");
        }
        args[7] = object.unsavedStatus;

        if (object.deleteFlg == null) {
            throw new IllegalArgumentException("SC_ScheduleData.deleteFlg must not be null, or use @Nullable to declare it as NULL");
        }
        args[8] = object.deleteFlg;

        if (object.searchText == null) {
            throw new IllegalArgumentException("SC_ScheduleData.searchText must not be null, or use @Nullable to declare it as NULL");
        }
        args[9] = object.searchText;

        if (object.recordRegdate == null) {
            throw new IllegalArgumentException("SC_ScheduleData.recordRegdate must not be null, or use @Nullable to declare it as NULL");
        }
        args[10] = object.recordRegdate;

        return args;
    }

    @Override
    public void bindArgs(OrmaConnection orma, DatabaseStatement stmt, SC_ScheduleData object, boolean withColumns) {
        // Binds by one-based placeholder index in the insert statement's column order. sdate,
        // edate, unsavedStatus and deleteFlg are unboxed for bindLong, so a null in any of them
        // throws NullPointerException; convertToArgs is the path that gives a named error for
        // nulls.
        stmt.bindString(1, object.sid);
        stmt.bindString(2, object.rawData);
        stmt.bindString(3, object.ukey);
        stmt.bindString(4, object.datatype);
        stmt.bindString(5, object.datakey);
        stmt.bindLong(6, object.sdate);
        stmt.bindLong(7, object.edate);
        stmt.bindLong(8, object.unsavedStatus);
        stmt.bindLong(9, object.deleteFlg);
        stmt.bindString(10, object.searchText);
        stmt.bindString(11, object.recordRegdate);
    }

    @Override
    public SC_ScheduleData newModelFromCursor(OrmaConnection orma, Cursor cursor, int startIndex) {
        // startIndex lets the model's eleven columns begin anywhere in a wider row. Each field
        // reads startIndex plus its position in defaultResultColumns, so with startIndex 3, sdate
        // comes from column 8. The rowid is not read.
        SC_ScheduleData object = new SC_ScheduleData();

        object.sid = cursor.getString(startIndex + 0);

        object.rawData = cursor.getString(startIndex + 1);

        object.ukey = cursor.getString(startIndex + 2);

        object.datatype = cursor.getString(startIndex + 3);

        object.datakey = cursor.getString(startIndex + 4);

        object.sdate = cursor.getLong(startIndex + 5);

        object.edate = cursor.getLong(startIndex + 6);

        object.unsavedStatus = cursor.getInt(startIndex + 7);

        object.deleteFlg = cursor.getInt(startIndex + 8);

        object.searchText = cursor.getString(startIndex + 9);

        object.recordRegdate = cursor.getString(startIndex + 10);

        return object;
    }

    @Override
    public String getCreateTableStatement() {
        // Declares only the eleven stored columns, all NOT NULL; no key column is listed because
        // the primary key is SQLite's implicit rowid.
        return "CREATE TABLE `SC_ScheduleData` (`sid` TEXT NOT NULL, `rawData` TEXT NOT NULL, `ukey` TEXT NOT NULL, `datatype` TEXT NOT NULL, `datakey` TEXT NOT NULL, `sdate` INTEGER NOT NULL, `edate` INTEGER NOT NULL, `unsavedStatus` INTEGER NOT NULL, `deleteFlg` INTEGER NOT NULL, `searchText` TEXT NOT NULL, `recordRegdate` TEXT NOT NULL)";
    }

    @Override
    public String getDropTableStatement() {
        // IF EXISTS keeps the drop from failing when the table was never created.
        return "DROP TABLE IF EXISTS `SC_ScheduleData`";
    }

    @Override
    public String getEscapedTableName() {
        // Backquoted form for building SQL; getTableName below returns the bare name.
        return "`SC_ScheduleData`";
    }

    @Override
    public String getTableName() {
        return "SC_ScheduleData";
    }
}
