// Stand-in for DBFlow's Delete, written from the app's callers: DELETE FROM a table.
package com.raizlabs.android.dbflow.sql.language;

public class Delete {

    Delete() {
    }

    public <T> From<T> from(Class<T> table) {
        return new From<>(table, From.DELETE);
    }
}
