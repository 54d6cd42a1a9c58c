/*
 * Stand-in for afinal's database helper (the afinal library is served by no registry): a small SQLite
 * store of beans with just the members the app calls. A bean's plain fields (strings, int, long,
 * float, double, boolean) are its columns, named as the fields; other fields are not stored.
 */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class OurFinalDB {
    private final SQLiteDatabase db;

    /** A name without '/' is the context's database of that name, else a path. */
    public OurFinalDB(Context context, String dbPathOrName) {
        String path = dbPathOrName.contains("/") ? dbPathOrName
                : context.getDatabasePath(dbPathOrName).getAbsolutePath();
        new java.io.File(path).getParentFile().mkdirs();
        db = SQLiteDatabase.openOrCreateDatabase(path, null);
    }

    /** Opens the database and creates the table from the bean's plain fields. */
    public OurFinalDB(Context context, String dbName, Object bean, String table, Object unused) {
        this(context, dbName);
        createTable(bean.getClass(), table);
    }

    public void insertObject(Object bean, String table) {
        createTable(bean.getClass(), table);
        db.insert(table, null, values(bean));
    }

    public void updateValuesByJavaBean(String table, String where, String[] whereArgs, Object bean) {
        if (exists(table)) {
            db.update(table, values(bean), where, whereArgs);
        }
    }

    public void deleteItem(String table, String where, String[] whereArgs) {
        if (exists(table)) {
            db.delete(table, where, whereArgs);
        }
    }

    /** Rows whose column equals value (a null column: all rows), as beans of the class. */
    public <T> List<T> findItemsByWhereAndWhereValue(String column, String value, Class<T> clazz,
            String table, String orderBy) {
        List<T> list = new ArrayList<T>();
        if (!exists(table)) {
            return list;
        }
        Cursor c = column == null ? db.query(table, null, null, null, null, null, orderBy)
                : db.query(table, null, column + "=?", new String[] { value }, null, null, orderBy);
        try {
            while (c.moveToNext()) {
                T bean = clazz.newInstance();
                for (Field f : fields(clazz)) {
                    int i = c.getColumnIndex(f.getName());
                    if (i >= 0 && !c.isNull(i)) {
                        f.set(bean, read(c, i, f.getType()));
                    }
                }
                list.add(bean);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            c.close();
        }
        return list;
    }

    private boolean exists(String table) {
        Cursor c = db.rawQuery("select name from sqlite_master where type='table' and name=?", new String[] { table });
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    private void createTable(Class<?> clazz, String table) {
        StringBuilder sql = new StringBuilder("create table if not exists " + table + " (");
        List<Field> fields = fields(clazz);
        for (int i = 0; i < fields.size(); i++) {
            Class<?> t = fields.get(i).getType();
            sql.append(i == 0 ? "" : ", ").append(fields.get(i).getName())
                    .append(t == String.class ? " text" : t == float.class || t == Float.class
                            || t == double.class || t == Double.class ? " real" : " integer");
        }
        db.execSQL(sql.append(")").toString());
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> list = new ArrayList<Field>();
        for (Field f : clazz.getDeclaredFields()) {
            Class<?> t = f.getType();
            if (!Modifier.isStatic(f.getModifiers()) && t != char.class && (t.isPrimitive()
                    || t == String.class || t == Integer.class || t == Long.class || t == Float.class
                    || t == Double.class || t == Boolean.class)) {
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    private static ContentValues values(Object bean) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : fields(bean.getClass())) {
                Object v = f.get(bean);
                if (v == null) {
                    values.putNull(f.getName());
                } else if (v instanceof Boolean) {
                    values.put(f.getName(), (Boolean) v ? 1 : 0);
                } else {
                    values.put(f.getName(), v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        if (t == String.class) return c.getString(i);
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == float.class || t == Float.class) return c.getFloat(i);
        if (t == double.class || t == Double.class) return c.getDouble(i);
        return c.getInt(i) != 0;
    }
}
