/*
 * Describes the SC_MasterData key–value table to Orma: a TEXT key column that is the primary key
 * and a TEXT value column. It also holds the SQL and conversions used to create the table, insert
 * rows and read them back. Although the model declares key first, every positional list here puts
 * value first and key second. This holds for the INSERT column list, convertToArgs, bindArgs,
 * getColumns, $defaultResultColumns and newModelFromCursor. A change to that order in one place
 * must be made in all of them.
 */
package jp.co.quarivia.schedule.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.github.gfx.android.orma.ColumnDef;
import com.github.gfx.android.orma.OrmaConnection;
import com.github.gfx.android.orma.Schema;
import com.github.gfx.android.orma.core.DatabaseStatement;
import com.github.gfx.android.orma.internal.Aliases;
import com.github.gfx.android.orma.internal.Schemas;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SC_MasterData_Schema implements Schema<SC_MasterData>{

    /**
     * Shared instance with no alias, obtained through Schemas.register.
     */
    public static final SC_MasterData_Schema INSTANCE = Schemas.register(new SC_MasterData_Schema());

    /**
     * Alias from the constructor's column path, or null, in which case no AS clause is added.
     */
    private final String $alias;

    /**
     * キー
     */
    public final ColumnDef<SC_MasterData, String> key;

    /**
     * 値
     */
    public final ColumnDef<SC_MasterData, String> value;

    private final String[] $defaultResultColumns;

    public SC_MasterData_Schema() {
        this((Aliases.ColumnPath) null);
    }

    public SC_MasterData_Schema(Aliases.ColumnPath columnPath) {
        this.$alias = columnPath != null ? columnPath.getAlias() : null;

        // key carries ColumnDef.PRIMARY_KEY and is what getPrimaryKey returns; value has no flags.
        this.key = new ColumnDef<SC_MasterData, String>(
                this, "key", String.class, "TEXT", ColumnDef.PRIMARY_KEY) {
            @Override
            public String get(SC_MasterData model) {
                return model.key;
            }

            @Override
            public String getSerialized(SC_MasterData model) {
                return model.key;
            }

            @Override
            public String getFromCursor(OrmaConnection conn, Cursor cursor, int index) {
                return cursor.getString(index);
            }
        };

        this.value = new ColumnDef<SC_MasterData, String>(
                this, "value", String.class, "TEXT", 0) {
            @Override
            public String get(SC_MasterData model) {
                return model.value;
            }

            @Override
            public String getSerialized(SC_MasterData model) {
                return model.value;
            }

            @Override
            public String getFromCursor(OrmaConnection conn, Cursor cursor, int index) {
                return cursor.getString(index);
            }
        };

        // Built after both columns are assigned; value is at index 0 and key at 1, as
        // newModelFromCursor reads them.
        $defaultResultColumns = new String[] {
                value.getQualifiedName(),
                key.getQualifiedName() };
    }

    public Class<SC_MasterData> getModelClass() {
        return jp.co.quarivia.schedule.database.SC_MasterData.class;
    }

    public String getTableAlias() {
        return $alias;
    }

    public String getEscapedTableAlias() {
        return $alias != null ? ("`" + $alias + "`") : null;
    }

    /**
     * With alias d this gives `SC_MasterData` AS `d`.
     */
    public String getSelectFromTableClause() {
        return "`SC_MasterData`" + ($alias != null ? " AS `" + $alias + "`" : "");
    }

    public ColumnDef<SC_MasterData, String> getPrimaryKey() {
        return key;
    }

    public List<ColumnDef<SC_MasterData, ?>> getColumns() {
        return Arrays.<ColumnDef<SC_MasterData, ?>>asList(
                value,
                key);
    }

    public String[] getDefaultResultColumns() {
        return $defaultResultColumns;
    }

    public List<String> getCreateIndexStatements() {
        return Collections.emptyList();
    }

    /**
     * onConflict 5 gives INSERT OR REPLACE INTO `SC_MasterData` (`value`,`key`) VALUES (?,?),
     * which replaces any row with the same key. 0 gives a plain INSERT, and values outside 0 to 5
     * throw.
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
        sb.append(" INTO `SC_MasterData` (`value`,`key`) VALUES (?,?)");
        return sb.toString();
    }

    /**
     * Keys here are bare column names, while the relation's upsert uses backtick-quoted names.
     */
    public ContentValues convertToContentValues(OrmaConnection conn, SC_MasterData model, boolean withoutRowId) {
        ContentValues values = new ContentValues();
        values.put("value", model.value);
        values.put("key", model.key);
        return values;
    }

    /**
     * Checks value before key because value fills slot 0, so a model with both fields null fails
     * on value.
     */
    public Object[] convertToArgs(OrmaConnection conn, SC_MasterData model, boolean withoutRowId) {
        Object[] result = new Object[2];
        if (model.value == null) {
            throw new IllegalArgumentException("SC_MasterData.value must not be null, or use @Nullable to declare it as NULL");
        }
        result[0] = model.value;
        if (model.key == null) {
            throw new IllegalArgumentException("SC_MasterData.key must not be null, or use @Nullable to declare it as NULL");
        }
        result[1] = model.key;
        return result;
    }

    /**
     * Binds value to placeholder 1 and key to placeholder 2, matching the column list in
     * getInsertStatement.
     */
    public void bindArgs(OrmaConnection conn, DatabaseStatement stmt, SC_MasterData model, boolean withoutRowId) {
        int index = 1; // SQLite's column is 1-origin
        stmt.bindString(index++, model.value);
        stmt.bindString(index++, model.key);
    }

    /**
     * With offset 0, value comes from cursor column 0 and key from column 1.
     */
    public SC_MasterData newModelFromCursor(OrmaConnection conn, Cursor cursor, int offset) {
        SC_MasterData model = new SC_MasterData();
        model.value = cursor.getString(offset + 0);
        model.key = cursor.getString(offset + 1);
        return model;
    }

    /**
     * key is declared PRIMARY KEY, so two inserts with the same key conflict unless a conflict
     * clause resolves it; value is NOT NULL.
     */
    public String getCreateTableStatement() {
        return "CREATE TABLE `SC_MasterData` (`value` TEXT NOT NULL, `key` TEXT PRIMARY KEY)";
    }

    public String getDropTableStatement() {
        return "DROP TABLE IF EXISTS `SC_MasterData`";
    }

    public String getEscapedTableName() {
        return "`SC_MasterData`";
    }

    public String getTableName() {
        return "SC_MasterData";
    }}
