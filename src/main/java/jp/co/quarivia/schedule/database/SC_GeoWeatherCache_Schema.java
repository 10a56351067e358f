/*
 * Maps the SC_GeoWeatherCache model to an SQLite table of five NOT NULL columns (address, lat,
 * lon, weather, updDate) for the Orma library, and supplies the SQL text and conversion routines
 * that Orma calls. The constructor builds one ColumnDef per column; each reads a model field,
 * serializes it unchanged and reads it back from a cursor. The column order address, lat, lon,
 * weather, updDate is shared by defaultResultColumns, the INSERT text, convertToArgs, bindArgs,
 * newModelFromCursor and the CREATE TABLE text, so a change to one must be made in all. No key
 * column is stored; the primary key is SQLite's implicit _rowid_, which can be read from a cursor
 * but not from a model.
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

public class SC_GeoWeatherCache_Schema implements Schema<SC_GeoWeatherCache> {

    /**
     * Shared schema with no alias, built through the no-arg constructor and passed to
     * Schemas.register, whose return value is what is kept.
     */
    public static final SC_GeoWeatherCache_Schema INSTANCE = Schemas.register(new SC_GeoWeatherCache_Schema());

    /**
     * Null when no column path was given; getTableAlias, getEscapedTableAlias and
     * getSelectFromTableClause all branch on it.
     */
    private final String alias;

    final public ColumnDef<SC_GeoWeatherCache, Long> _rowid_;
    final public ColumnDef<SC_GeoWeatherCache, String> address;
    final public ColumnDef<SC_GeoWeatherCache, Double> lat;
    final public ColumnDef<SC_GeoWeatherCache, Double> lon;
    final public ColumnDef<SC_GeoWeatherCache, String> weather;
    final public ColumnDef<SC_GeoWeatherCache, Long> updDate;

    /**
     * Qualified names of the five model columns in cursor order; _rowid_ is left out, so a default
     * SELECT does not return it.
     */
    private final String[] defaultResultColumns;

    public SC_GeoWeatherCache_Schema() {
        this(null);
    }

    /**
     * A null path gives an unaliased schema, the same as the no-arg constructor.
     */
    public SC_GeoWeatherCache_Schema(Aliases.ColumnPath path) {
        alias = path != null ? path.getAlias() : null;

        // _rowid_ is flagged primary key and auto value, but the model has no field for it, so get
        // and getSerialized throw NoValueException while getFromCursor still reads it as a long.
        _rowid_ = new ColumnDef<SC_GeoWeatherCache, Long>(this, "_rowid_", long.class, "INTEGER", ColumnDef.PRIMARY_KEY | ColumnDef.AUTO_VALUE) {
            @Override
            public Long get(SC_GeoWeatherCache model) {
                throw new NoValueException("Missing @PrimaryKey definition");
            }

            @Override
            public Long getSerialized(SC_GeoWeatherCache model) {
                throw new NoValueException("Missing @PrimaryKey definition");
            }

            @Override
            public Long getFromCursor(OrmaConnection conn, Cursor cursor, int columnIndex) {
                return cursor.getLong(columnIndex);
            }
        };
        address = new ColumnDef<SC_GeoWeatherCache, String>(this, "address", String.class, "TEXT", 0) {
            @Override
            public String get(SC_GeoWeatherCache model) {
                return model.address;
            }

            @Override
            public String getSerialized(SC_GeoWeatherCache model) {
                return model.address;
            }

            @Override
            public String getFromCursor(OrmaConnection conn, Cursor cursor, int columnIndex) {
                return cursor.getString(columnIndex);
            }
        };
        lat = new ColumnDef<SC_GeoWeatherCache, Double>(this, "lat", Double.class, "REAL", 0) {
            @Override
            public Double get(SC_GeoWeatherCache model) {
                return model.lat;
            }

            @Override
            public Double getSerialized(SC_GeoWeatherCache model) {
                return model.lat;
            }

            @Override
            public Double getFromCursor(OrmaConnection conn, Cursor cursor, int columnIndex) {
                return cursor.getDouble(columnIndex);
            }
        };
        lon = new ColumnDef<SC_GeoWeatherCache, Double>(this, "lon", Double.class, "REAL", 0) {
            @Override
            public Double get(SC_GeoWeatherCache model) {
                return model.lon;
            }

            @Override
            public Double getSerialized(SC_GeoWeatherCache model) {
                return model.lon;
            }

            @Override
            public Double getFromCursor(OrmaConnection conn, Cursor cursor, int columnIndex) {
                return cursor.getDouble(columnIndex);
            }
        };
        weather = new ColumnDef<SC_GeoWeatherCache, String>(this, "weather", String.class, "TEXT", 0) {
            @Override
            public String get(SC_GeoWeatherCache model) {
                return model.weather;
            }

            @Override
            public String getSerialized(SC_GeoWeatherCache model) {
                return model.weather;
            }

            @Override
            public String getFromCursor(OrmaConnection conn, Cursor cursor, int columnIndex) {
                return cursor.getString(columnIndex);
            }
        };
        updDate = new ColumnDef<SC_GeoWeatherCache, Long>(this, "updDate", Long.class, "INTEGER", 0) {
            @Override
            public Long get(SC_GeoWeatherCache model) {
                return model.updDate;
            }

            @Override
            public Long getSerialized(SC_GeoWeatherCache model) {
                return model.updDate;
            }

            @Override
            public Long getFromCursor(OrmaConnection conn, Cursor cursor, int columnIndex) {
                return cursor.getLong(columnIndex);
            }
        };

        // Built only after every ColumnDef is assigned, because it calls getQualifiedName on each
        // of them.
        defaultResultColumns = new String[]{
                address.getQualifiedName(), lat.getQualifiedName(), lon.getQualifiedName(), weather.getQualifiedName(), updDate.getQualifiedName()
        };
    }

    @Override
    public Class<SC_GeoWeatherCache> getModelClass() {
        return SC_GeoWeatherCache.class;
    }

    @Override
    public String getTableName() {
        return "SC_GeoWeatherCache";
    }

    @Override
    public String getTableAlias() {
        return alias;
    }

    @Override
    public String getEscapedTableName() {
        return "`SC_GeoWeatherCache`";
    }

    @Override
    public String getEscapedTableAlias() {
        // Example: alias g becomes `g`; an unaliased schema returns null rather than an empty
        // string.
        return alias != null ? ("`" + alias + "`") : null;
    }

    @Override
    public String getSelectFromTableClause() {
        // Example: with alias g the clause is `SC_GeoWeatherCache` AS `g`; without an alias it is
        // only the quoted table name.
        return "`SC_GeoWeatherCache`" + (alias != null ? (" AS `" + alias + "`") : "");
    }

    @Override
    public ColumnDef<SC_GeoWeatherCache, Long> getPrimaryKey() {
        // The implicit row id def stands in as the key because the model declares no key column.
        return _rowid_;
    }

    @Override
    public List<ColumnDef<SC_GeoWeatherCache, ?>> getColumns() {
        // Only the five model columns, leaving out _rowid_; Arrays.asList builds a new fixed-size
        // list on each call.
        return Arrays.asList(address, lat, lon, weather, updDate);
    }

    @Override
    public String[] getDefaultResultColumns() {
        return defaultResultColumns;
    }

    @Override
    public List<String> getCreateIndexStatements() {
        // No indexes are declared for this table.
        return Collections.emptyList();
    }

    @Override
    public String getInsertStatement(int onConflict, boolean replace) {
        StringBuilder builder = new StringBuilder();

        // Example: onConflict 4 yields INSERT OR IGNORE INTO `SC_GeoWeatherCache` (...) VALUES
        // (?,?,?,?,?); onConflict 0 leaves out the OR clause.
        builder.append("INSERT");
        // 0: none, 1: rollback, 2: abort, 3: fail, 4: ignore, 5: replace
        switch (onConflict) {
            case 0: {
                break;
            }
            case 3: {
                builder.append(" OR FAIL");
                break;
            }
            case 2: {
                builder.append(" OR ABORT");
                break;
            }
            case 1: {
                builder.append(" OR ROLLBACK");
                break;
            }
            case 4: {
                builder.append(" OR IGNORE");
                break;
            }
            case 5: {
                builder.append(" OR REPLACE");
                break;
            }
            default:
                // Any value outside 0 to 5 is rejected before any SQL text is returned.
                throw new IllegalArgumentException("Invalid OnConflict algorithm: " + onConflict);
        }

        // The placeholder order must match convertToArgs and bindArgs, which fill positions in the
        // same column order.
        builder.append(" INTO `SC_GeoWeatherCache` (`address`,`lat`,`lon`,`weather`,`updDate`) VALUES (?,?,?,?,?)");

        return builder.toString();
    }

    @Override
    public ContentValues convertToContentValues(OrmaConnection conn, SC_GeoWeatherCache model, boolean ignorePrimaryKey) {
        // Puts all five columns by bare name; unlike convertToArgs, null fields are not checked
        // here, and ignorePrimaryKey changes nothing because no key column is stored.
        ContentValues contentValues = new ContentValues();

        contentValues.put("address", model.address);
        contentValues.put("lat", model.lat);
        contentValues.put("lon", model.lon);
        contentValues.put("weather", model.weather);
        contentValues.put("updDate", model.updDate);

        return contentValues;
    }

    @Override
    public Object[] convertToArgs(OrmaConnection conn, SC_GeoWeatherCache model, boolean ignorePrimaryKey) {
        // Fills the five INSERT parameters in placeholder order, checking each field before
        // storing it; for example, a model whose weather is null fails with
        // IllegalArgumentException after address, lat and lon pass, and no array is returned.
        Object[] result = new Object[5];

        if (model.address == null) {
            throw new IllegalArgumentException("SC_GeoWeatherCache.address must not be null, or use @Nullable to declare it as NULL");
        }
        result[0] = model.address;
        if (model.lat == null) {
            throw new IllegalArgumentException("SC_GeoWeatherCache.lat must not be null, or use @Nullable to declare it as NULL");
        }
        result[1] = model.lat;
        if (model.lon == null) {
            throw new IllegalArgumentException("SC_GeoWeatherCache.lon must not be null, or use @Nullable to declare it as NULL");
        }
        result[2] = model.lon;
        if (model.weather == null) {
            throw new IllegalArgumentException("SC_GeoWeatherCache.weather must not be null, or use @Nullable to declare it as NULL");
        }
        result[3] = model.weather;
        if (model.updDate == null) {
            throw new IllegalArgumentException("SC_GeoWeatherCache.updDate must not be null, or use @Nullable to declare it as NULL");
        }
        result[4] = model.updDate;

        return result;
    }

    @Override
    public void bindArgs(OrmaConnection conn, DatabaseStatement stmt, SC_GeoWeatherCache model, boolean ignorePrimaryKey) {
        // ++column makes the bind indexes 1 to 5, matching SQLite's 1-based parameters; lat, lon
        // and updDate are unboxed to primitives here, so a null in one of them throws
        // NullPointerException.
        int column = 0;

        stmt.bindString(++column, model.address);
        stmt.bindDouble(++column, model.lat);
        stmt.bindDouble(++column, model.lon);
        stmt.bindString(++column, model.weather);
        stmt.bindLong(++column, model.updDate);
    }

    @Override
    public SC_GeoWeatherCache newModelFromCursor(OrmaConnection conn, Cursor cursor, int columnOffset) {
        // Reads five consecutive columns starting at columnOffset, in defaultResultColumns order;
        // with offset 2, address comes from index 2 and updDate from index 6.
        SC_GeoWeatherCache model = new SC_GeoWeatherCache();

        model.address = cursor.getString(columnOffset + 0);
        model.lat = cursor.getDouble(columnOffset + 1);
        model.lon = cursor.getDouble(columnOffset + 2);
        model.weather = cursor.getString(columnOffset + 3);
        model.updDate = cursor.getLong(columnOffset + 4);

        return model;
    }

    @Override
    public String getCreateTableStatement() {
        // Every column is NOT NULL, matching the checks in convertToArgs; with no key column
        // declared, SQLite supplies the row id.
        return "CREATE TABLE `SC_GeoWeatherCache` (`address` TEXT NOT NULL, `lat` REAL NOT NULL, `lon` REAL NOT NULL, `weather` TEXT NOT NULL, `updDate` INTEGER NOT NULL)";
    }

    @Override
    public String getDropTableStatement() {
        // IF EXISTS stops the drop from failing when the table is absent.
        return "DROP TABLE IF EXISTS `SC_GeoWeatherCache`";
    }
}
