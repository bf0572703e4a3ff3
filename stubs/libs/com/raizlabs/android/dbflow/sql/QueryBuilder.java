// Stand-in for DBFlow's QueryBuilder, written from the app's callers: only the name quoting.
package com.raizlabs.android.dbflow.sql;

public class QueryBuilder {

    /** Wraps a name in backquotes unless it already is. */
    public static String quoteIfNeeded(String name) {
        if (name == null || (name.length() > 1 && name.startsWith("`") && name.endsWith("`"))) return name;
        return "`" + name + "`";
    }
}
