// Stand-in for DBFlow's ModelAdapter, written from the app's callers: the methods its generated
// _Table classes override, and save() built on their SQL and bindings.
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public abstract class ModelAdapter<T> {

    private final DatabaseDefinition databaseDefinition;

    public ModelAdapter(DatabaseDefinition databaseDefinition) {
        this.databaseDefinition = databaseDefinition;
    }

    public DatabaseDefinition getDatabaseDefinition() {
        return databaseDefinition != null ? databaseDefinition : FlowManager.getDatabaseForTable(getModelClass());
    }

    public abstract Class<T> getModelClass();

    public abstract Property getProperty(String columnName);

    public abstract IProperty[] getAllColumnProperties();

    public abstract void bindToInsertValues(ContentValues contentValues, T model);

    public abstract void bindToInsertStatement(DatabaseStatement statement, T model, int start);

    public abstract void bindToUpdateStatement(DatabaseStatement statement, T model);

    public abstract void bindToDeleteStatement(DatabaseStatement statement, T model);

    public abstract void loadFromCursor(FlowCursor cursor, T model);

    public abstract boolean exists(T model, DatabaseWrapper wrapper);

    public abstract OperatorGroup getPrimaryConditionClause(T model);

    public abstract String getCompiledStatementQuery();

    public abstract String getCreationQuery();

    public abstract String getDeleteStatementQuery();

    public abstract String getTableName();

    public abstract String getUpdateStatementQuery();

    public abstract T newInstance();

    /** Update when exists() finds the primary key, insert otherwise; true when a row was written. */
    public synchronized boolean save(T model) {
        // No change notification reaches model listeners here, unlike DBFlow's save.
        DatabaseWrapper db = getDatabaseDefinition().getWritableDatabase();
        boolean update = exists(model, db);
        DatabaseStatement statement = db.compileStatement(update ? getUpdateStatementQuery() : getCompiledStatementQuery());
        try {
            if (update) {
                bindToUpdateStatement(statement, model);
                // DBFlow's save falls back to an insert when the update changes no row; here that
                // case returns false and inserts nothing.
                return statement.executeUpdateDelete() > 0;
            }
            bindToInsertStatement(statement, model, 0);
            return statement.executeInsert() != -1;
        } finally {
            statement.close();
        }
    }
}
