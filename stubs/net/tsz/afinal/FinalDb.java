/** Small working replacement for the afinal ORM (not served): beans stored in SQLite by reflection. */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.tsz.afinal.db.sqlite.SqlInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A bean class is a table named by the class's simple name, one column per instance field; the
 * first declared field is the primary key. The table is made on first use.
 */
public class FinalDb {
    private static final String DEFAULT_NAME = "afinal.db";
    private static final HashMap<String, FinalDb> instances = new HashMap<>();

    private final SQLiteDatabase db;

    private FinalDb(SQLiteDatabase db) {
        this.db = db;
    }

    public static FinalDb create(Context context) {
        return create(context, DEFAULT_NAME);
    }

    /** dbName is a name in the app's database folder, or an absolute path. */
    public static synchronized FinalDb create(Context context, String dbName) {
        String path = context.getDatabasePath(dbName).getPath();
        FinalDb finalDb = instances.get(path);
        if (finalDb == null) {
            finalDb = new FinalDb(SQLiteDatabase.openOrCreateDatabase(path, null));
            instances.put(path, finalDb);
        }
        return finalDb;
    }

    private static List<Field> columns(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field f : clazz.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private static boolean isInteger(Class<?> type) {
        return type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class;
    }

    private String table(Class<?> clazz) {
        // The table is named by the simple class name, whereas afinal, when no @Table annotation
        // gives a name, uses the full class name with each dot turned into an underscore.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + clazz.getSimpleName() + " (");
        List<Field> fields = columns(clazz);
        for (int i = 0; i < fields.size(); i++) {
            Field f = fields.get(i);
            sql.append(i == 0 ? "" : ", ").append(f.getName()).append(isInteger(f.getType()) ? " INTEGER" : " TEXT");
            if (i == 0) {
                sql.append(" PRIMARY KEY");
            }
        }
        db.execSQL(sql.append(")").toString());
        return clazz.getSimpleName();
    }

    private static ContentValues values(Object entity) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(entity.getClass())) {
                Object v = f.get(entity);
                if (v == null) {
                    values.putNull(f.getName());
                } else if (v instanceof Boolean) {
                    values.put(f.getName(), (Boolean) v ? 1 : 0);
                } else if (v instanceof Number) {
                    values.put(f.getName(), ((Number) v).longValue());
                } else {
                    values.put(f.getName(), v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    private static <T> T read(Cursor c, Class<T> clazz) {
        try {
            T entity = clazz.getDeclaredConstructor().newInstance();
            for (Field f : columns(clazz)) {
                int i = c.getColumnIndex(f.getName());
                if (i < 0 || c.isNull(i)) {
                    continue;
                }
                Class<?> t = f.getType();
                if (t == int.class || t == Integer.class) {
                    f.set(entity, c.getInt(i));
                } else if (t == long.class || t == Long.class) {
                    f.set(entity, c.getLong(i));
                } else if (t == boolean.class || t == Boolean.class) {
                    f.set(entity, c.getInt(i) != 0);
                } else {
                    f.set(entity, c.getString(i));
                }
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static String idColumn(Class<?> clazz) {
        return columns(clazz).get(0).getName();
    }

    public void save(Object entity) {
        db.insert(table(entity.getClass()), null, values(entity));
    }

    public void update(Object entity) {
        ContentValues values = values(entity);
        String id = idColumn(entity.getClass());
        db.update(table(entity.getClass()), values, id + "=?", new String[]{values.getAsString(id)});
    }

    public void deleteById(Class<?> clazz, Object id) {
        db.delete(table(clazz), idColumn(clazz) + "=?", new String[]{String.valueOf(id)});
    }

    public <T> T findById(Object id, Class<T> clazz) {
        List<T> found = query(clazz, idColumn(clazz) + "=?", new String[]{String.valueOf(id)});
        return found.isEmpty() ? null : found.get(0);
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
        return query(clazz, where, null);
    }

    private <T> List<T> query(Class<T> clazz, String where, String[] args) {
        List<T> list = new ArrayList<>();
        Cursor c = db.query(table(clazz), null, where, args, null, null, null);
        try {
            while (c.moveToNext()) {
                list.add(read(c, clazz));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public void exeSqlInfo(SqlInfo sqlInfo) {
        db.execSQL(sqlInfo.getSql(), sqlInfo.getBindArgsAsArray());
    }
}
