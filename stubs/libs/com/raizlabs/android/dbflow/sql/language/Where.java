// Stand-in for DBFlow's Where, written from the app's callers: runs the query with its conditions
// joined by AND and their values bound as parameters.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

public class Where<T> {

    private final From<T> from;
    private final OperatorGroup conditions = OperatorGroup.clause();

    Where(From<T> from) {
        this.from = from;
    }

    public Where<T> and(SQLOperator condition) {
        conditions.and(condition);
        return this;
    }

    private String sql(String start, List<Object> args) {
        StringBuilder query = new StringBuilder(start)
                .append(FlowManager.getModelAdapter(from.table).getTableName());
        if (!conditions.isEmpty()) {
            query.append(" WHERE ");
            conditions.appendConditionToQuery(query, args);
        }
        return query.toString();
    }

    private DatabaseWrapper database() {
        return FlowManager.getDatabaseForTable(from.table).getWritableDatabase();
    }

    /** The first matching row as a model, or null. */
    public T querySingle() {
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(from.table);
        List<Object> args = new ArrayList<>();
        String query = sql("SELECT * FROM ", args) + " LIMIT 1";
        FlowCursor cursor = database().rawQuery(query, args.toArray());
        try {
            if (!cursor.moveToFirst()) return null;
            T model = adapter.newInstance();
            adapter.loadFromCursor(cursor, model);
            return model;
        } finally {
            cursor.close();
        }
    }

    /** The number of matching rows. */
    public long count(DatabaseWrapper wrapper) {
        List<Object> args = new ArrayList<>();
        DatabaseStatement statement = wrapper.compileStatement(sql("SELECT COUNT(*) FROM ", args));
        try {
            statement.bindAll(args.toArray());
            return statement.simpleQueryForLong();
        } finally {
            statement.close();
        }
    }

    public boolean hasData(DatabaseWrapper wrapper) {
        return count(wrapper) > 0;
    }

    /** Runs a delete; for a select, only checks that the query runs. */
    public void execute() {
        DatabaseWrapper wrapper = database();
        if (from.kind != From.DELETE) {
            count(wrapper);
            return;
        }
        List<Object> args = new ArrayList<>();
        DatabaseStatement statement = wrapper.compileStatement(sql("DELETE FROM ", args));
        try {
            statement.bindAll(args.toArray());
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }
}
