package com.ixdelin.mobile.module.common.models.db.curd;

import com.ixdelin.mobile.module.common.models.db.DaoSupport;

import java.util.List;

/**
 * Builds one query over a {@link DaoSupport} table: a selection with "?" placeholders and the
 * arguments that fill them.
 */
public class QuerySupport<T> {

    private final DaoSupport<T> daoSupport;
    private String selection;
    private String[] selectionArgs;

    public QuerySupport(DaoSupport<T> daoSupport) {
        this.daoSupport = daoSupport;
    }

    public QuerySupport<T> selection(String selection) {
        this.selection = selection;
        return this;
    }

    public QuerySupport<T> selectionArgs(String... selectionArgs) {
        this.selectionArgs = selectionArgs;
        return this;
    }

    public List<T> query() {
        return daoSupport.query(selection, selectionArgs, null, null);
    }
}
