// Stand-in for DBFlow's SQLite query entry, written from the app's callers:
// select()/selectCountOf()/delete() ... from(table) ... where(...).
package com.raizlabs.android.dbflow.sql.language;

public class SQLite {

    public static Select select() {
        return new Select(false);
    }

    public static Select selectCountOf() {
        return new Select(true);
    }

    public static Delete delete() {
        return new Delete();
    }
}
