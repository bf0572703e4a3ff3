// Stand-in for DBFlow's FlowCursor, written from the app's callers: a cursor whose getters by
// column name give a default for a missing or NULL column.
package com.raizlabs.android.dbflow.structure.database;

import android.database.Cursor;
import android.database.CursorWrapper;

public class FlowCursor extends CursorWrapper {

    public FlowCursor(Cursor cursor) {
        super(cursor);
    }

    private int index(String columnName) {
        int index = getColumnIndex(columnName);
        return index != -1 && !isNull(index) ? index : -1;
    }

    public int getIntOrDefault(String columnName) {
        int index = index(columnName);
        return index == -1 ? 0 : getInt(index);
    }

    public long getLongOrDefault(String columnName) {
        int index = index(columnName);
        return index == -1 ? 0L : getLong(index);
    }

    public String getStringOrDefault(String columnName) {
        int index = index(columnName);
        return index == -1 ? null : getString(index);
    }
}
