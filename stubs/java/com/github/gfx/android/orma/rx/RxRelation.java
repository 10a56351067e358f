// Small stand-in of the Orma runtime written for this project: a table's conditions and order,
// from which its selector, updater, deleter and inserter are made.
package com.github.gfx.android.orma.rx;

import com.github.gfx.android.orma.ConditionBase;
import com.github.gfx.android.orma.OrmaConnection;

public abstract class RxRelation<Model, R extends RxRelation<Model, R>> extends ConditionBase<Model, R> {
    public RxRelation(OrmaConnection conn) {
        super(conn);
    }

    public RxRelation(RxRelation<Model, ?> other) {
        super(other);
    }

    public abstract Model upsertWithoutTransaction(Model model);

    public abstract RxSelector<Model, ?> selector();

    public abstract RxUpdater<Model, ?> updater();

    public abstract RxDeleter<Model, ?> deleter();

    public RxInserter<Model> inserter() {
        return new RxInserter<>(conn, getSchema(), 0, true);
    }
}
