// Small stand-in of the Orma runtime written for this project: DELETE of the rows that match the
// conditions (every row when there is none).
package com.github.gfx.android.orma.rx;

import com.github.gfx.android.orma.ConditionBase;
import com.github.gfx.android.orma.OrmaConnection;

public abstract class RxDeleter<Model, D extends RxDeleter<Model, D>> extends ConditionBase<Model, D> {
    public RxDeleter(OrmaConnection conn) {
        super(conn);
    }

    /** From another deleter or from a relation, taking its conditions. */
    public RxDeleter(ConditionBase<Model, ?> other) {
        super(other);
    }

    /** Returns the number of rows deleted. */
    public int execute() {
        return conn.executeUpdateDelete("DELETE FROM " + getSchema().getEscapedTableName() + getWhereClause(),
                getWhereArgs().toArray());
    }
}
