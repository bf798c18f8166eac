/*
 * Stand-in for the LiteOrm library, which no registry serves: only the parts this app calls.
 */
package com.litesuits.orm.db.assit;

/**
 * A query on one entity class: equality conditions joined by whereAppendAnd, and an ORDER BY.
 */
public class QueryBuilder<T> {
    private final Class<T> queryClass;
    private final WhereBuilder where;
    private String orderBy;

    public QueryBuilder(Class<T> queryClass) {
        this.queryClass = queryClass;
        this.where = new WhereBuilder(queryClass);
    }

    public QueryBuilder<T> whereEquals(String column, Object value) {
        where.equals(column, value);
        return this;
    }

    public QueryBuilder<T> whereAppendAnd() {
        where.append(" AND ");
        return this;
    }

    public QueryBuilder<T> appendOrderAscBy(String column) {
        return appendOrder(column, " ASC");
    }

    public QueryBuilder<T> appendOrderDescBy(String column) {
        return appendOrder(column, " DESC");
    }

    private QueryBuilder<T> appendOrder(String column, String direction) {
        String term = "\"" + column + "\"" + direction;
        orderBy = orderBy == null ? term : orderBy + ", " + term;
        return this;
    }

    public Class<T> getQueryClass() {
        return queryClass;
    }

    public WhereBuilder getWhereBuilder() {
        return where;
    }

    /**
     * Null when no order was asked for.
     */
    public String getOrderBy() {
        return orderBy;
    }
}
