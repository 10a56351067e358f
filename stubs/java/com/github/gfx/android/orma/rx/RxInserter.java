// Small stand-in of the Orma runtime written for this project: inserts models with their schema's
// INSERT statement and bindArgs.
package com.github.gfx.android.orma.rx;

import com.github.gfx.android.orma.OrmaConnection;
import com.github.gfx.android.orma.Schema;

public class RxInserter<Model> {
    private final OrmaConnection conn;
    private final Schema<Model> schema;
    private final int onConflictAlgorithm;
    private final boolean withoutAutoId;

    /** onConflictAlgorithm: 0 none, 1 rollback, 2 abort, 3 fail, 4 ignore, 5 replace. */
    public RxInserter(OrmaConnection conn, Schema<Model> schema, int onConflictAlgorithm, boolean withoutAutoId) {
        this.conn = conn;
        this.schema = schema;
        this.onConflictAlgorithm = onConflictAlgorithm;
        this.withoutAutoId = withoutAutoId;
    }

    /** Returns the new row id. */
    public long execute(Model model) {
        return conn.insert(schema, model, onConflictAlgorithm, withoutAutoId);
    }

    public void executeAll(Iterable<Model> models) {
        for (Model model : models) {
            execute(model);
        }
    }

    /** Each execute compiles and closes its own statement, so nothing stays open here. */
    public long executeAndClose(Model model) {
        return execute(model);
    }
}
