// Stand-in for DBFlow's FlowManager, written from the app's callers: holds the app context and the
// registered databases, and finds a table's adapter and database.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.ArrayList;
import java.util.List;

public final class FlowManager {

    private static Context context;
    private static final List<DatabaseDefinition> databases = new ArrayList<>();

    private FlowManager() {
    }

    /** Keeps the application context; databases opened with an earlier context are closed. */
    public static synchronized void init(Context ctx) {
        // DBFlow's init also loads the generated database holder; here no database exists until
        // register adds one.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        for (DatabaseDefinition db : databases) db.close();
    }

    /** init(Context), then registers each database (its adapters already added). */
    public static synchronized void init(Context ctx, DatabaseDefinition... definitions) {
        init(ctx);
        for (DatabaseDefinition db : definitions) register(db);
    }

    /** Adds a database; one registered earlier under the same name is closed and replaced. */
    public static synchronized void register(DatabaseDefinition definition) {
        for (int i = databases.size() - 1; i >= 0; i--) {
            if (databases.get(i).getDatabaseName().equals(definition.getDatabaseName())) {
                databases.remove(i).close();
            }
        }
        databases.add(definition);
    }

    /** Closes and forgets every registered database. */
    public static synchronized void destroy() {
        for (DatabaseDefinition db : databases) db.close();
        databases.clear();
    }

    public static synchronized Context getContext() {
        if (context == null) throw new IllegalStateException("FlowManager.init(Context) was not called");
        return context;
    }

    public static synchronized DatabaseDefinition getDatabaseForTable(Class<?> table) {
        for (DatabaseDefinition db : databases) {
            if (db.getModelAdapterForTable(table) != null) return db;
        }
        // DBFlow throws its own InvalidDBConfiguration in this case; this stub throws
        // IllegalStateException instead.
        throw new IllegalStateException("No database registered for " + table.getName());
    }

    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        return getDatabaseForTable(table).getModelAdapterForTable(table);
    }
}
