// Small stand-in of the Orma runtime written for this project: conditions on an associated table
// (see ConditionBase for how they are built).
package com.github.gfx.android.orma;

public abstract class AssociationCondition<Model, C extends AssociationCondition<Model, C>> extends ConditionBase<Model, C> {
    public AssociationCondition(OrmaConnection conn) {
        super(conn);
    }

    /** From another condition or from a relation, taking its conditions. */
    public AssociationCondition(ConditionBase<Model, ?> other) {
        super(other);
    }
}
