/** Replacement for afinal's SqlInfo (afinal is not served): an SQL statement with its bound values. */
package net.tsz.afinal.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class SqlInfo {
    private String sql;
    private final List<Object> bindArgs = new ArrayList<>();

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public Object[] getBindArgsAsArray() {
        return bindArgs.toArray();
    }
}
