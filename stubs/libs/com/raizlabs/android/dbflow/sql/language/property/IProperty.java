// Stand-in for DBFlow's IProperty, written from the app's callers: a table column.
package com.raizlabs.android.dbflow.sql.language.property;

public interface IProperty {

    /** The quoted column name. */
    String getQuery();
}
