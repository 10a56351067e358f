// Small stand-in of the Orma runtime written for this project: UPDATE of the rows that match the
// conditions, setting the columns put into contents (keys are backquoted column names).
package com.github.gfx.android.orma.rx;

import android.content.ContentValues;

import com.github.gfx.android.orma.ConditionBase;
import com.github.gfx.android.orma.OrmaConnection;

import java.util.ArrayList;
import java.util.List;

public abstract class RxUpdater<Model, U extends RxUpdater<Model, U>> extends ConditionBase<Model, U> {
    protected final ContentValues contents = new ContentValues();

    public RxUpdater(OrmaConnection conn) {
        super(conn);
    }

    /** From another updater (conditions and contents) or from a relation (its conditions). */
    public RxUpdater(ConditionBase<Model, ?> other) {
        super(other);
        if (other instanceof RxUpdater) {
            contents.putAll(((RxUpdater<?, ?>) other).contents);
        }
    }

    @SuppressWarnings("unchecked")
    public U putAll(ContentValues values) {
        contents.putAll(values);
        return (U) this;
    }

    /** Returns the number of rows changed. */
    public int execute() {
        StringBuilder sql = new StringBuilder("UPDATE ").append(getSchema().getEscapedTableName()).append(" SET ");
        List<Object> args = new ArrayList<>();
        for (String column : contents.keySet()) {
            sql.append(args.isEmpty() ? "" : ", ").append(column).append(" = ?");
            args.add(contents.get(column));
        }
        args.addAll(getWhereArgs());
        return conn.executeUpdateDelete(sql + getWhereClause(), args.toArray());
    }
}
