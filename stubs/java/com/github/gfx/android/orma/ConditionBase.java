// Small stand-in of the Orma runtime written for this project: the WHERE and ORDER BY builder
// shared by relations, selectors, updaters, deleters and association conditions. Each where(...)
// is AND-ed in its own parentheses and changes this object; its values are kept as bound
// arguments, and a Collection among them stands for one argument per element.
package com.github.gfx.android.orma;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class ConditionBase<Model, C extends ConditionBase<Model, C>> {
    protected final OrmaConnection conn;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> whereArgs = new ArrayList<>();
    private final StringBuilder orderBy = new StringBuilder();

    protected ConditionBase(OrmaConnection conn) {
        this.conn = conn;
    }

    /** Copies the conditions and order of other. */
    protected ConditionBase(ConditionBase<Model, ?> other) {
        this(other.conn);
        where.append(other.where);
        whereArgs.addAll(other.whereArgs);
        orderBy.append(other.orderBy);
    }

    public abstract Schema<Model> getSchema();

    @SuppressWarnings("unchecked")
    public C where(String clause, Object... args) {
        where.append(where.length() == 0 ? "(" : " AND (").append(clause).append(')');
        for (Object arg : args) {
            if (arg instanceof Collection) {
                whereArgs.addAll((Collection<?>) arg);
            } else {
                whereArgs.add(arg);
            }
        }
        return (C) this;
    }

    protected C where(ColumnDef<Model, ?> column, String operator, Object value) {
        return where(column.getQualifiedName() + " " + operator + " ?", new Object[]{value});
    }

    protected C in(boolean not, ColumnDef<Model, ?> column, Collection<?> values) {
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            marks.append(i == 0 ? "?" : ",?");
        }
        return where(column.getQualifiedName() + (not ? " NOT IN (" : " IN (") + marks + ")", new Object[]{values});
    }

    protected C whereBetween(ColumnDef<Model, ?> column, Object from, Object to) {
        return where(column.getQualifiedName() + " BETWEEN ? AND ?", from, to);
    }

    /** A term such as "sdate" or "edate DESC"; terms sort in the order they were added. */
    @SuppressWarnings("unchecked")
    public C orderBy(String term) {
        orderBy.append(orderBy.length() == 0 ? "" : ", ").append(term);
        return (C) this;
    }

    protected String getWhereClause() {
        return where.length() == 0 ? "" : " WHERE " + where;
    }

    protected List<Object> getWhereArgs() {
        return whereArgs;
    }

    protected String getOrderByClause() {
        return orderBy.length() == 0 ? "" : " ORDER BY " + orderBy;
    }
}
