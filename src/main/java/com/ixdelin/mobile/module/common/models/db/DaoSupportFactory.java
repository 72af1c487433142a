package com.ixdelin.mobile.module.common.models.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixdelin.mobile.module.common.CommonApplication;

import java.util.HashMap;

/**
 * Opens the app's local database once and hands out one {@link IDaoSupport} per entity class,
 * each keeping its entities in a table named after the class.
 */
public final class DaoSupportFactory {

    private static final String DB_NAME = "appmaker.db";

    private static final DaoSupportFactory factory = new DaoSupportFactory();

    private SQLiteDatabase database;
    private final HashMap<Class<?>, IDaoSupport<?>> daos = new HashMap<>();

    private DaoSupportFactory() {
    }

    public static DaoSupportFactory getFactory() {
        return factory;
    }

    public synchronized void init() {
        if (database == null) {
            database = CommonApplication.getInstance().getApplicationContext().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> IDaoSupport<T> getDao(Class<T> clazz) {
        IDaoSupport<T> dao = (IDaoSupport<T>) daos.get(clazz);
        if (dao == null) {
            dao = new DaoSupport<>();
            dao.init(database, clazz);
            daos.put(clazz, dao);
        }
        return dao;
    }
}
