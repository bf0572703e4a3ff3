// Stand-in for DBFlow's SQLOperator, written from the app's callers: a WHERE condition that writes
// its SQL with "?" for each value and adds the values to args.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public interface SQLOperator {

    void appendConditionToQuery(StringBuilder query, List<Object> args);
}
