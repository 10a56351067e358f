// Small stand-in of the Orma runtime written for this project: one SQLiteOpenHelper database whose
// tables and indexes come from the schemas when it is created. All SQL runs with bound arguments.
package com.github.gfx.android.orma;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.github.gfx.android.orma.core.DatabaseStatement;

import java.util.List;

public class OrmaConnection {
    private final SQLiteOpenHelper helper;
    private final List<Schema<?>> schemas;
    private final boolean trace;

    public OrmaConnection(OrmaDatabaseBuilderBase<?> settings, final List<Schema<?>> schemas) {
        this.schemas = schemas;
        this.trace = settings.trace;
        this.helper = new SQLiteOpenHelper(settings.context, settings.name, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (Schema<?> schema : schemas) {
                    execSQL(db, schema.getCreateTableStatement());
                    for (String sql : schema.getCreateIndexStatements()) {
                        execSQL(db, sql);
                    }
                }
            }

            // An empty body in this stub: the version stays 1 and no schema change is ever
            // migrated. Orma's own connection instead runs its migration engine when the schema
            // differs from the stored one.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public SQLiteDatabase getWritableDatabase() {
        return helper.getWritableDatabase();
    }

    public void transactionSync(Runnable transaction) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        runTransaction(db, transaction);
    }

    public void transactionNonExclusiveSync(Runnable transaction) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransactionNonExclusive();
        runTransaction(db, transaction);
    }

    private static void runTransaction(SQLiteDatabase db, Runnable transaction) {
        try {
            transaction.run();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Empties every table in one transaction; the tables themselves stay. */
    public void deleteAll() {
        transactionSync(() -> {
            for (Schema<?> schema : schemas) {
                executeUpdateDelete("DELETE FROM " + schema.getEscapedTableName());
            }
        });
    }

    public <Model> Model createModel(Schema<Model> schema, ModelFactory<Model> factory) {
        return findByRowId(schema, insert(schema, factory.call(), 0, true));
    }

    /** Inserts one model with the schema's INSERT statement; returns the new row id. */
    public <Model> long insert(Schema<Model> schema, Model model, int onConflictAlgorithm, boolean withoutAutoId) {
        String sql = schema.getInsertStatement(onConflictAlgorithm, withoutAutoId);
        log(sql);
        SQLiteStatement statement = getWritableDatabase().compileStatement(sql);
        try {
            schema.bindArgs(this, new DatabaseStatement(statement), model, withoutAutoId);
            return statement.executeInsert();
        } finally {
            statement.close();
        }
    }

    /** Keys of values are column names (backquoted or not); returns the new row id. */
    public <Model> long insert(Schema<Model> schema, ContentValues values, int onConflictAlgorithm) {
        log("INSERT INTO " + schema.getEscapedTableName() + " " + values.keySet());
        return getWritableDatabase().insertWithOnConflict(schema.getEscapedTableName(), null, values, onConflictAlgorithm);
    }

    /** The row with that rowid, or null if there is none. */
    public <Model> Model findByRowId(Schema<Model> schema, long rowId) {
        Cursor cursor = rawQuery("SELECT " + String.join(", ", schema.getDefaultResultColumns())
                + " FROM " + schema.getSelectFromTableClause() + " WHERE _rowid_ = ?", rowId);
        try {
            return cursor.moveToFirst() ? schema.newModelFromCursor(this, cursor, 0) : null;
        } finally {
            cursor.close();
        }
    }

    /** Runs a SELECT with its arguments bound by type (numbers as numbers, not as text). */
    public Cursor rawQuery(String sql, Object... args) {
        log(sql);
        return getWritableDatabase().rawQueryWithFactory((db, driver, editTable, query) -> {
            bind(query, args);
            return new SQLiteCursor(driver, editTable, query);
        }, sql, null, null);
    }

    /** Runs an UPDATE or DELETE; returns the number of rows it changed. */
    public int executeUpdateDelete(String sql, Object... args) {
        log(sql);
        SQLiteStatement statement = getWritableDatabase().compileStatement(sql);
        try {
            bind(statement, args);
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    private static void bind(SQLiteProgram program, Object[] args) {
        for (int i = 0; i < args.length; i++) {
            Object value = args[i];
            if (value == null) {
                program.bindNull(i + 1);
            } else if (value instanceof Double || value instanceof Float) {
                program.bindDouble(i + 1, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                program.bindLong(i + 1, ((Number) value).longValue());
            } else if (value instanceof Boolean) {
                program.bindLong(i + 1, (Boolean) value ? 1 : 0);
            } else {
                program.bindString(i + 1, value.toString());
            }
        }
    }

    private void execSQL(SQLiteDatabase db, String sql) {
        log(sql);
        db.execSQL(sql);
    }

    private void log(String sql) {
        if (trace) {
            Log.d("Orma", sql);
        }
    }
}
