/*
 * Maps an entity class onto one SQLite table. init reads the class's fields by reflection, creates
 * the table and keeps the mapped fields, which toValues and query then use to write and read rows.
 * init must run before any other call, since all of them use the database, class and field list it
 * sets. Row ids live in an extra _id column added by init.
 */
package com.ixdelin.mobile.module.common.models.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixdelin.mobile.module.common.models.db.curd.QuerySupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps entities of one class in a table named after it, one column per instance field of the
 * types String, int, long, boolean, float and double. Values always go in as parameters.
 */
public class DaoSupport<T> implements IDaoSupport<T> {

    private SQLiteDatabase database;
    private Class<T> clazz;
    private final List<Field> fields = new ArrayList<>();

    @Override
    public void init(SQLiteDatabase database, Class<T> clazz) {
        this.database = database;
        this.clazz = clazz;
        // create table if not exists leaves an existing table as it is, so its columns stay those
        // of the class at the time the table was first created.
        StringBuilder sql = new StringBuilder("create table if not exists ").append(getTableName())
                .append(" (_id integer primary key autoincrement");
        for (Field field : clazz.getDeclaredFields()) {
            String type = columnType(field.getType());
            // Fields of other types, and static fields, get no column and are neither written nor
            // read.
            if (type == null || Modifier.isStatic(field.getModifiers())) continue;
            field.setAccessible(true);
            // Each init appends here, so an instance takes one init; DaoSupportFactory calls it
            // once when it first creates a DAO for a class.
            fields.add(field);
            sql.append(", ").append(field.getName()).append(' ').append(type);
        }
        sql.append(')');
        database.execSQL(sql.toString());
    }

    String getTableName() {
        // The simple name drops the package, so two entity classes with the same simple name share
        // one table.
        return clazz.getSimpleName();
    }

    private static String columnType(Class<?> type) {
        if (type == String.class) return "text";
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) return "integer";
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) return "real";
        return null;
    }

    private ContentValues toValues(T t) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields) {
                // field.get boxes primitive values, so the instanceof checks below cover int,
                // long, boolean, float and double fields as well.
                Object value = field.get(t);
                String name = field.getName();
                if (value == null) values.putNull(name);
                else if (value instanceof String) values.put(name, (String) value);
                else if (value instanceof Integer) values.put(name, (Integer) value);
                else if (value instanceof Long) values.put(name, (Long) value);
                else if (value instanceof Boolean) values.put(name, (Boolean) value ? 1 : 0);
                else if (value instanceof Float) values.put(name, (Float) value);
                else if (value instanceof Double) values.put(name, (Double) value);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    @Override
    public long insert(T t) {
        // Returns the new row id, or -1 when SQLite rejects the row.
        return database.insert(getTableName(), null, toValues(t));
    }

    @Override
    public void insert(List<T> datas) {
        // All rows go in one transaction: if any insert throws, endTransaction runs without
        // setTransactionSuccessful, and every row of the batch is rolled back.
        database.beginTransaction();
        try {
            for (T t : datas) {
                insert(t);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public QuerySupport<T> querySupport() {
        return new QuerySupport<>(this);
    }

    @Override
    public int delete(String whereClause, String... whereArgs) {
        return database.delete(getTableName(), whereClause, whereArgs);
    }

    @Override
    public int update(T obj, String whereClause, String... whereArgs) {
        // Every mapped field is written, nulls included, to each row the where clause matches.
        return database.update(getTableName(), toValues(obj), whereClause, whereArgs);
    }

    /**
     * Rows matching the selection, read back into new entities.
     */
    public List<T> query(String selection, String[] selectionArgs, String orderBy, String limit) {
        List<T> result = new ArrayList<>();
        Cursor cursor = database.query(getTableName(), null, selection, selectionArgs, null, null, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                // newInstance needs a no-argument constructor the code may call; otherwise the
                // exception is rethrown as IllegalStateException.
                T t = clazz.newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    // A column missing from the table, or NULL in this row, leaves the field at
                    // the value the constructor gave it.
                    if (index < 0 || cursor.isNull(index)) continue;
                    Class<?> type = field.getType();
                    if (type == String.class) field.set(t, cursor.getString(index));
                    else if (type == int.class || type == Integer.class) field.set(t, cursor.getInt(index));
                    else if (type == long.class || type == Long.class) field.set(t, cursor.getLong(index));
                    else if (type == boolean.class || type == Boolean.class) field.set(t, cursor.getInt(index) != 0);
                    else if (type == float.class || type == Float.class) field.set(t, cursor.getFloat(index));
                    else if (type == double.class || type == Double.class) field.set(t, cursor.getDouble(index));
                }
                result.add(t);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return result;
    }
}
