/*
 * Query builder for SC_GeoWeatherCache rows that adds MIN, MAX, SUM and AVG helpers for lat, lon
 * and updDate on top of RxSelector's filtering. Each helper runs a one-column aggregate over the
 * selector's current conditions, moves to the single result row, converts the value and closes the
 * cursor in a finally block. SQLite returns NULL for these aggregates over zero rows, and each
 * helper turns that NULL into a Java null instead of reading a number.
 */
package jp.co.quarivia.schedule.database;

import android.database.Cursor;

import com.github.gfx.android.orma.rx.RxOrmaConnection;
import com.github.gfx.android.orma.rx.RxSelector;

public class SC_GeoWeatherCache_Selector extends RxSelector<SC_GeoWeatherCache, SC_GeoWeatherCache_Selector> {

    /**
     * The copy and relation constructors take the schema from their source, so derived selectors
     * read columns through the same schema object.
     */
    final SC_GeoWeatherCache_Schema schema;

    public SC_GeoWeatherCache_Selector(RxOrmaConnection conn, SC_GeoWeatherCache_Schema schema) {
        super(conn);
        this.schema = schema;
    }

    public SC_GeoWeatherCache_Selector(SC_GeoWeatherCache_Selector table) {
        super(table);
        this.schema = table.getSchema();
    }

    public SC_GeoWeatherCache_Selector(SC_GeoWeatherCache_Relation relation) {
        super(relation);
        this.schema = relation.getSchema();
    }

    @Override
    public SC_GeoWeatherCache_Selector clone() {
        // Goes through the copy constructor, so the clone keeps this selector's schema.
        return new SC_GeoWeatherCache_Selector(this);
    }

    @Override
    public SC_GeoWeatherCache_Schema getSchema() {
        return schema;
    }

    public Double minByLat() {
        // MIN and MAX read through the column def, so the result keeps the column's own type.
        Cursor cursor = executeWithColumns(schema.lat.buildCallExpr("MIN"));
        try {
            cursor.moveToFirst();
            return cursor.isNull(0) ? null : schema.lat.getFromCursor(conn, cursor, 0);
        } finally {
            cursor.close();
        }
    }

    public Double maxByLat() {
        Cursor cursor = executeWithColumns(schema.lat.buildCallExpr("MAX"));
        try {
            cursor.moveToFirst();
            return cursor.isNull(0) ? null : schema.lat.getFromCursor(conn, cursor, 0);
        } finally {
            cursor.close();
        }
    }

    public Double sumByLat() {
        Cursor cursor = executeWithColumns(schema.lat.buildCallExpr("SUM"));
        try {
            cursor.moveToFirst();
            // SUM and AVG over the REAL lat column are read directly as a double instead of
            // through the column def.
            return cursor.isNull(0) ? null : cursor.getDouble(0);
        } finally {
            cursor.close();
        }
    }

    public Double avgByLat() {
        Cursor cursor = executeWithColumns(schema.lat.buildCallExpr("AVG"));
        try {
            cursor.moveToFirst();
            return cursor.isNull(0) ? null : cursor.getDouble(0);
        } finally {
            cursor.close();
        }
    }

    public Double minByLon() {
        Cursor cursor = executeWithColumns(schema.lon.buildCallExpr("MIN"));
        try {
            cursor.moveToFirst();
            return cursor.isNull(0) ? null : schema.lon.getFromCursor(conn, cursor, 0);
        } finally {
            cursor.close();
        }
    }

    public Double maxByLon() {
        Cursor cursor = executeWithColumns(schema.lon.buildCallExpr("MAX"));
        try {
            cursor.moveToFirst();
            return cursor.isNull(0) ? null : schema.lon.getFromCursor(conn, cursor, 0);
        } finally {
            cursor.close();
        }
    }

    public Double sumByLon() {
        Cursor cursor = executeWithColumns(schema.lon.buildCallExpr("SUM"));
        try {
            cursor.moveToFirst();
            return cursor.isNull(0) ? null : cursor.getDouble(0);
        } finally {
            cursor.close();
        }
    }

    public Double avgByLon() {
        Cursor cursor = executeWithColumns(schema.lon.buildCallExpr("AVG"));
        try {
            cursor.moveToFirst();
            return cursor.isNull(0) ? null : cursor.getDouble(0);
        } finally {
            cursor.close();
        }
    }

    public Long minByUpdDate() {
        Cursor cursor = executeWithColumns(schema.updDate.buildCallExpr("MIN"));
        try {
            cursor.moveToFirst();
            return cursor.isNull(0) ? null : schema.updDate.getFromCursor(conn, cursor, 0);
        } finally {
            cursor.close();
        }
    }

    public Long maxByUpdDate() {
        Cursor cursor = executeWithColumns(schema.updDate.buildCallExpr("MAX"));
        try {
            cursor.moveToFirst();
            return cursor.isNull(0) ? null : schema.updDate.getFromCursor(conn, cursor, 0);
        } finally {
            cursor.close();
        }
    }

    /**
     * The sum of INTEGER values is read with getLong; if it passes the 64-bit range, SQLite raises
     * an integer overflow error instead of returning a value.
     */
    public Long sumByUpdDate() {
        Cursor cursor = executeWithColumns(schema.updDate.buildCallExpr("SUM"));
        try {
            cursor.moveToFirst();
            return cursor.isNull(0) ? null : cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns Double although updDate is a Long, because SQLite's avg always yields a floating
     * value; for example, the values 1 and 2 give 1.5.
     */
    public Double avgByUpdDate() {
        Cursor cursor = executeWithColumns(schema.updDate.buildCallExpr("AVG"));
        try {
            cursor.moveToFirst();
            return cursor.isNull(0) ? null : cursor.getDouble(0);
        } finally {
            cursor.close();
        }
    }

}
