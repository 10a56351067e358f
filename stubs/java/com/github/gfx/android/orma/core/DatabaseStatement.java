// Small stand-in of the Orma runtime written for this project: the compiled statement a schema's
// bindArgs fills (positions are 1-based), over android.database.sqlite.
package com.github.gfx.android.orma.core;

import android.database.sqlite.SQLiteProgram;

public class DatabaseStatement {
    private final SQLiteProgram program;

    public DatabaseStatement(SQLiteProgram program) {
        this.program = program;
    }

    public void bindString(int index, String value) {
        program.bindString(index, value);
    }

    public void bindLong(int index, long value) {
        program.bindLong(index, value);
    }

    public void bindDouble(int index, double value) {
        program.bindDouble(index, value);
    }
}
