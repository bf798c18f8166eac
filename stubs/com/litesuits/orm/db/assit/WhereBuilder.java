/*
 * Stand-in for the LiteOrm library, which no registry serves: only the parts this app calls.
 */
package com.litesuits.orm.db.assit;

import java.util.ArrayList;
import java.util.List;

/**
 * A WHERE clause for one entity class. Values are kept apart as selection arguments and bound by
 * SQLite; only column names go into the clause text.
 */
public class WhereBuilder {
    private final Class<?> tableClass;
    private final StringBuilder where = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    WhereBuilder(Class<?> tableClass) {
        this.tableClass = tableClass;
    }

    public static WhereBuilder create(Class<?> tableClass) {
        return new WhereBuilder(tableClass);
    }

    /**
     * Adds column = value. A boolean is matched as the 1 or 0 it is stored as.
     */
    public WhereBuilder equals(String column, Object value) {
        where.append('"').append(column).append("\"=?");
        args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
        return this;
    }

    WhereBuilder append(String text) {
        where.append(text);
        return this;
    }

    public Class<?> getTableClass() {
        return tableClass;
    }

    /**
     * Null when nothing was added, so the whole table matches.
     */
    public String getWhere() {
        return where.length() == 0 ? null : where.toString();
    }

    public String[] getWhereArgs() {
        return args.isEmpty() ? null : args.toArray(new String[args.size()]);
    }
}
