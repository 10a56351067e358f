/*
 * Describes the IconCache table to the mapping library: its name, two columns, index and the SQL
 * used to create, drop and insert into it, plus the conversions between IconCache objects, bind
 * arguments and cursor rows. A single registered INSTANCE serves unaliased queries, while the
 * ColumnPath constructor builds an aliased schema. The column order, upddt then key, is repeated
 * in the result columns, the column list, the insert statement, the argument array, the bind
 * indexes and the cursor reads, so changing it in one place needs the same change in all.
 */
package jp.co.quarivia.nilibrary.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.github.gfx.android.orma.ColumnDef;
import com.github.gfx.android.orma.OrmaConnection;
import com.github.gfx.android.orma.Schema;
import com.github.gfx.android.orma.core.DatabaseStatement;
import com.github.gfx.android.orma.internal.Aliases;
import com.github.gfx.android.orma.internal.Schemas;

import java.util.Arrays;
import java.util.List;

/**
 * A schema class for {@link IconCache}.
 */
public class IconCache_Schema implements Schema<IconCache> {

    /**
     * Built once and passed through Schemas.register when the class initialises.
     */
    public static final IconCache_Schema INSTANCE = Schemas.register(new IconCache_Schema());

    private final String $alias;

    private final String[] $defaultResultColumns;

    public final ColumnDef<IconCache, String> key;

    public final ColumnDef<IconCache, Long> upddt;

    public IconCache_Schema() {
        this(null);
    }

    /**
     * A null path leaves the alias null; a path with alias "t" makes the FROM clause read
     * `IconCache` AS `t`.
     */
    public IconCache_Schema(Aliases.ColumnPath columnPath) {
        $alias = columnPath != null ? columnPath.getAlias() : null;
        // Anonymous column definitions read and write the model's fields directly; key is the
        // primary key and is read from the cursor as a string.
        key = new ColumnDef<IconCache, String>(this, "key", String.class, "TEXT", ColumnDef.PRIMARY_KEY) {
            @Override
            public String get(IconCache model) {
                return model.key;
            }

            @Override
            public String getSerialized(IconCache model) {
                return model.key;
            }

            @Override
            public String getFromCursor(OrmaConnection conn, Cursor cursor, int columnIndex) {
                return cursor.getString(columnIndex);
            }
        };
        // upddt is declared with long.class and INTEGER and read with getLong, matching the NOT
        // NULL INTEGER column in the create statement.
        upddt = new ColumnDef<IconCache, Long>(this, "upddt", long.class, "INTEGER", ColumnDef.INDEXED) {
            @Override
            public Long get(IconCache model) {
                return model.upddt;
            }

            @Override
            public Long getSerialized(IconCache model) {
                return model.upddt;
            }

            @Override
            public Long getFromCursor(OrmaConnection conn, Cursor cursor, int columnIndex) {
                return cursor.getLong(columnIndex);
            }
        };
        // Built after both column definitions exist because it reads their qualified names.
        $defaultResultColumns = new String[] { upddt.getQualifiedName(), key.getQualifiedName() };
    }

    @Override
    public Class<IconCache> getModelClass() {
        return IconCache.class;
    }

    @Override
    public String getTableAlias() {
        return $alias;
    }

    @Override
    public String getEscapedTableAlias() {
        return $alias != null ? "`" + $alias + "`" : null;
    }

    @Override
    public String getSelectFromTableClause() {
        return new StringBuilder()
                .append("`IconCache`")
                .append($alias != null ? (" AS `" + $alias + "`") : "")
                .toString();
    }

    @Override
    public ColumnDef<IconCache, String> getPrimaryKey() {
        return key;
    }

    @Override
    public List<ColumnDef<IconCache, ?>> getColumns() {
        return Arrays.<ColumnDef<IconCache, ?>>asList(
                upddt, key
        );
    }

    @Override
    public String[] getDefaultResultColumns() {
        return $defaultResultColumns;
    }

    @Override
    public List<String> getCreateIndexStatements() {
        return Arrays.asList(

                "CREATE INDEX `index_upddt_on_IconCache` "
                        + "ON `IconCache`"
                        + " (`upddt`)"

        );
    }

    @Override
    public String getInsertStatement(int onConflict, boolean replaceOrIgnore) {
        final StringBuilder builder = new StringBuilder();

        builder.append("INSERT");
        // Maps an SQLiteDatabase conflict constant to its SQL clause, so CONFLICT_IGNORE gives
        // INSERT OR IGNORE INTO ...; any other value throws IllegalArgumentException instead of
        // producing a plain insert.
        switch (onConflict) {
            default:
                throw new IllegalArgumentException("Invalid OnConflict algorithm: " + onConflict);
            case SQLiteDatabase.CONFLICT_NONE:
                break;
            case SQLiteDatabase.CONFLICT_ROLLBACK:
                builder.append(" OR ROLLBACK");
                break;
            case SQLiteDatabase.CONFLICT_ABORT:
                builder.append(" OR ABORT");
                break;
            case SQLiteDatabase.CONFLICT_FAIL:
                builder.append(" OR FAIL");
                break;
            case SQLiteDatabase.CONFLICT_IGNORE:
                builder.append(" OR IGNORE");
                break;
            case SQLiteDatabase.CONFLICT_REPLACE:
                builder.append(" OR REPLACE");
                break;
        }
        builder.append(" INTO `IconCache` (`upddt`,`key`) VALUES (?,?)");

        return builder.toString();
    }

    @Override
    public ContentValues convertToContentValues(OrmaConnection conn, IconCache model, boolean forInsert) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("upddt", model.upddt);
        contentValues.put("key", model.key);

        return contentValues;
    }

    /**
     * Rejects a null key here, before it reaches the primary key column; upddt is a primitive and
     * cannot be null.
     */
    @Override
    public Object[] convertToArgs(OrmaConnection conn, IconCache model, boolean forInsert) {
        Object[] args = new Object[2];

        args[0] = model.upddt;
        if (model.key == null) {
            throw new IllegalArgumentException("IconCache.key must not be null, or use @Nullable to declare it as NULL");
        }
        args[1] = model.key;

        return args;
    }

    @Override
    public void bindArgs(OrmaConnection conn, DatabaseStatement stmt, IconCache model, boolean forInsert) {
        // Placeholders are numbered from 1 in the order of the insert statement: upddt first, then
        // key.
        stmt.bindLong(1, model.upddt);
        stmt.bindString(2, model.key);
    }

    /**
     * columnOffset is where this table's columns start in the row, so with an offset of 3, upddt
     * is read from column 3 and key from column 4.
     */
    @Override
    public IconCache newModelFromCursor(OrmaConnection conn, Cursor cursor, int columnOffset) {
        IconCache m = new IconCache();
        m.upddt = cursor.getLong(columnOffset + 0);
        m.key = cursor.getString(columnOffset + 1);
        return m;
    }

    @Override
    public String getCreateTableStatement() {
        return "CREATE TABLE `IconCache` (`upddt` INTEGER NOT NULL,"
                + " `key` TEXT PRIMARY KEY)";
    }

    @Override
    public String getDropTableStatement() {
        return "DROP TABLE IF EXISTS `IconCache`";
    }

    @Override
    public String getEscapedTableName() {
        return "`IconCache`";
    }

    @Override
    public String getTableName() {
        return "IconCache";
    }

}
