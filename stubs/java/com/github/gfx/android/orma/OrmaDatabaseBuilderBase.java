// Small stand-in of the Orma runtime written for this project: the settings a generated
// OrmaDatabase.Builder collects before it opens a connection.
package com.github.gfx.android.orma;

import android.content.Context;

public abstract class OrmaDatabaseBuilderBase<T extends OrmaDatabaseBuilderBase<T>> {
    final Context context;
    String name;
    boolean trace;

    public OrmaDatabaseBuilderBase(Context context) {
        this.context = context;
    }

    /** With true, every SQL statement is logged. */
    @SuppressWarnings("unchecked")
    public T trace(boolean trace) {
        this.trace = trace;
        return (T) this;
    }

    protected abstract String getSchemaHash();

    /**
     * Each database gets its own file, named after the package of its OrmaDatabase (for example
     * jp.co.quarivia.schedule.database.orma.db), so two databases in one app never share tables.
     */
    @SuppressWarnings("unchecked")
    protected T fillDefaults() {
        String builderClass = getClass().getName();
        name = builderClass.substring(0, builderClass.lastIndexOf('.')) + ".orma.db";
        return (T) this;
    }
}
