// Stand-in for DBFlow's Property, written from the app's callers: a typed column of a table.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Operator;

public class Property<T> implements IProperty {

    private final String columnName;

    /** A column of the table of the given model class. */
    public Property(Class<?> table, String columnName) {
        // The table is ignored here, while DBFlow's Property keeps it.
        this.columnName = columnName;
    }

    @Override
    public String getQuery() {
        return QueryBuilder.quoteIfNeeded(columnName);
    }

    /** column = value, the value bound as a parameter. */
    public Operator<T> eq(T value) {
        return new Operator<>(getQuery(), "=", value);
    }
}
