// Stand-in for LitePal, a small ORM over Android's SQLite: one table per model class, one
// column per declared field, values always bound as parameters.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LitePal {

    private static final String DATABASE_NAME = "litepal.db";

    private static Context context;
    private static SQLiteDatabase database;

    public static synchronized void initialize(Context appContext) {
        if (database != null) {
            database.close();
            database = null;
        }
        context = appContext;
    }

    public static synchronized <T> List<T> findAll(Class<T> modelClass) {
        List<Field> fields = columns(modelClass);
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = table(modelClass, fields).query(tableName(modelClass),
                null, null, null, null, null, "id")) {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T row = constructor.newInstance();
                for (Field field : fields) {
                    field.set(row, read(cursor, cursor.getColumnIndexOrThrow(field.getName()), field.getType()));
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("cannot build " + modelClass.getName(), e);
        }
        return rows;
    }

    public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
        String where = conditions.length > 0 ? conditions[0] : null;
        String[] args = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        return table(modelClass, columns(modelClass)).delete(tableName(modelClass), where, args);
    }

    /** Inserts the model as a new row; returns its row id, or -1. */
    public static synchronized long insert(Object model) throws IllegalAccessException {
        List<Field> fields = columns(model.getClass());
        ContentValues values = new ContentValues();
        for (Field field : fields) {
            Object value = field.get(model);
            String key = field.getName();
            if (value == null) {
                values.putNull(key);
            } else if (value instanceof String) {
                values.put(key, (String) value);
            } else if (value instanceof Boolean) {
                values.put(key, (Boolean) value ? 1 : 0);
            } else if (value instanceof Float || value instanceof Double) {
                values.put(key, ((Number) value).doubleValue());
            } else {
                values.put(key, ((Number) value).longValue());
            }
        }
        return table(model.getClass(), fields).insertOrThrow(tableName(model.getClass()), null, values);
    }

    private static SQLiteDatabase table(Class<?> modelClass, List<Field> fields) {
        if (context == null) {
            throw new IllegalStateException("LitePal.initialize(context) has not been called");
        }
        if (database == null) {
            database = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(tableName(modelClass)).append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : fields) {
            sql.append(", ").append(field.getName()).append(' ').append(columnType(field.getType()));
        }
        database.execSQL(sql.append(')').toString());
        return database;
    }

    private static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase(Locale.ROOT);
    }

    /** Declared, non-static, non-transient fields of a supported type. */
    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Field field : modelClass.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                    || columnType(field.getType()) == null) {
                continue;
            }
            field.setAccessible(true);
            fields.add(field);
        }
        return fields;
    }

    private static String columnType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        } else if (type == boolean.class || type == int.class || type == long.class) {
            return "INTEGER";
        } else if (type == float.class || type == double.class) {
            return "REAL";
        }
        return null;
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(index);
        } else if (type == boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == int.class) {
            return cursor.getInt(index);
        } else if (type == long.class) {
            return cursor.getLong(index);
        } else if (type == float.class) {
            return cursor.getFloat(index);
        }
        return cursor.getDouble(index);
    }
}
