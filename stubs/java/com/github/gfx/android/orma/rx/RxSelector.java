// Small stand-in of the Orma runtime written for this project: SELECT over one table with the
// conditions and order built on it.
package com.github.gfx.android.orma.rx;

import android.database.Cursor;

import com.github.gfx.android.orma.ConditionBase;
import com.github.gfx.android.orma.OrmaConnection;
import com.github.gfx.android.orma.Schema;
import com.github.gfx.android.orma.exception.NoValueException;

import java.util.ArrayList;
import java.util.List;

public abstract class RxSelector<Model, S extends RxSelector<Model, S>> extends ConditionBase<Model, S> {
    public RxSelector(OrmaConnection conn) {
        super(conn);
    }

    /** From another selector or from a relation, taking its conditions and order. */
    public RxSelector(ConditionBase<Model, ?> other) {
        super(other);
    }

    /** The caller closes the cursor. */
    public Cursor executeWithColumns(String... columns) {
        return conn.rawQuery("SELECT " + String.join(", ", columns) + " FROM " + getSchema().getSelectFromTableClause()
                + getWhereClause() + getOrderByClause(), getWhereArgs().toArray());
    }

    public List<Model> toList() {
        Schema<Model> schema = getSchema();
        List<Model> models = new ArrayList<>();
        Cursor cursor = executeWithColumns(schema.getDefaultResultColumns());
        try {
            while (cursor.moveToNext()) {
                models.add(schema.newModelFromCursor(conn, cursor, 0));
            }
        } finally {
            cursor.close();
        }
        return models;
    }

    /** The first row; NoValueException when nothing matches. */
    public Model value() {
        List<Model> models = toList();
        if (models.isEmpty()) {
            throw new NoValueException("No row in " + getSchema().getTableName() + getWhereClause());
        }
        return models.get(0);
    }
}
