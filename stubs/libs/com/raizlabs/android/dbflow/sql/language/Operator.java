// Stand-in for DBFlow's Operator, written from the app's callers: "column = ?" with its value.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public class Operator<T> implements SQLOperator {

    private final String column;
    private final String operation;
    private final T value;

    public Operator(String column, String operation, T value) {
        this.column = column;
        this.operation = operation;
        this.value = value;
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<Object> args) {
        // DBFlow writes the value into the SQL text; here it goes in as a bound parameter.
        query.append(column).append(operation).append('?');
        args.add(value);
    }
}
