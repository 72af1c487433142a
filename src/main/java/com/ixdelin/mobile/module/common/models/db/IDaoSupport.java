/*
 * Declares generic persistence operations for one entity type: setup with a database and class,
 * single and batch insert, a query builder, and delete and update by a where clause with bound
 * arguments.
 */
package com.ixdelin.mobile.module.common.models.db;

import android.database.sqlite.SQLiteDatabase;

import com.ixdelin.mobile.module.common.models.db.curd.QuerySupport;

import java.util.List;

public interface IDaoSupport<T> {

    void init(SQLiteDatabase database, Class<T> clazz);

    long insert(T t);

    void insert(List<T> datas);

    QuerySupport<T> querySupport();

    int delete(String whereClause, String... whereArgs);

    int update(T obj, String whereClause, String... whereArgs);
}
