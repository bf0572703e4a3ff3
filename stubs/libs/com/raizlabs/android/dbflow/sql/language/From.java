// Stand-in for DBFlow's From, written from the app's callers: the table of a query.
package com.raizlabs.android.dbflow.sql.language;

public class From<T> {

    static final int SELECT = 0, COUNT = 1, DELETE = 2;

    final Class<T> table;
    final int kind;

    From(Class<T> table, int kind) {
        this.table = table;
        this.kind = kind;
    }

    public Where<T> where(SQLOperator... conditions) {
        Where<T> where = new Where<>(this);
        for (SQLOperator condition : conditions) where.and(condition);
        return where;
    }
}
