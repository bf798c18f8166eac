/*
 * Stand-in for the LiteOrm library, which no registry serves: a small ORM over
 * android.database.sqlite with only the calls this app makes.
 */
package com.litesuits.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.annotation.Unique;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One SQLite database holding a table per entity class. The table is named by @Table or the
 * class's simple name; each non-static, non-transient field of the class and its superclasses is
 * a column, named by @Column or the field name; the @PrimaryKey field is the key. Tables are
 * created on first use. Every value goes in as a bound argument.
 */
public class LiteOrm {
    private static final int SAVE = 0, INSERT = 1, UPDATE = 2;

    private final SQLiteDatabase db;
    private final Set<Class<?>> createdTables = new HashSet<Class<?>>();

    public LiteOrm(Context context, String dbName) {
        db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
    }

    public <T> ArrayList<T> query(QueryBuilder<T> qb) {
        Class<T> type = qb.getQueryClass();
        WhereBuilder where = qb.getWhereBuilder();
        ArrayList<T> list = new ArrayList<T>();
        Cursor cursor = db.query(table(type), null, where.getWhere(), where.getWhereArgs(), null, null,
                qb.getOrderBy());
        try {
            List<Field> fields = fields(type);
            while (cursor.moveToNext()) {
                T item = type.getDeclaredConstructor().newInstance();
                for (Field field : fields) {
                    read(cursor, field, item);
                }
                list.add(item);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Inserts the row, replacing a stored row with the same key. Returns the row id, or -1.
     */
    public long save(Object entity) {
        return db.replace(table(entity.getClass()), null, values(entity));
    }

    /**
     * Returns how many of the rows were saved.
     */
    public int save(Collection<?> list) {
        return each(list, SAVE);
    }

    /**
     * Returns the row id, or -1 when the row cannot be inserted (for example a key already
     * stored).
     */
    public long insert(Object entity) {
        return db.insert(table(entity.getClass()), null, values(entity));
    }

    public int insert(Collection<?> list) {
        return each(list, INSERT);
    }

    /**
     * Rewrites the stored row with the entity's key. Returns the number of rows changed.
     */
    public int update(Object entity) {
        Field key = primaryKey(entity.getClass());
        return db.update(table(entity.getClass()), values(entity), quote(column(key)) + "=?",
                new String[]{String.valueOf(get(key, entity))});
    }

    public int update(Collection<?> list) {
        return each(list, UPDATE);
    }

    /**
     * Deletes the stored row with the entity's key.
     */
    public int delete(Object entity) {
        Field key = primaryKey(entity.getClass());
        return db.delete(table(entity.getClass()), quote(column(key)) + "=?",
                new String[]{String.valueOf(get(key, entity))});
    }

    public int delete(WhereBuilder where) {
        return db.delete(table(where.getTableClass()), where.getWhere(), where.getWhereArgs());
    }

    public int deleteAll(Class<?> type) {
        return db.delete(table(type), null, null);
    }

    /**
     * Runs one operation per element in a single transaction; a null list counts as empty.
     */
    private int each(Collection<?> list, int operation) {
        if (list == null) {
            return 0;
        }
        int count = 0;
        db.beginTransaction();
        try {
            for (Object entity : list) {
                boolean done;
                if (operation == SAVE) {
                    done = save(entity) != -1;
                } else if (operation == INSERT) {
                    done = insert(entity) != -1;
                } else {
                    done = update(entity) > 0;
                }
                if (done) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * Returns the quoted table name of the class, creating the table the first time.
     */
    private synchronized String table(Class<?> type) {
        Table annotation = type.getAnnotation(Table.class);
        String name = quote(annotation != null ? annotation.value() : type.getSimpleName());
        if (!createdTables.contains(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
            List<Field> fields = fields(type);
            for (int i = 0; i < fields.size(); i++) {
                Field field = fields.get(i);
                Class<?> t = field.getType();
                sql.append(i > 0 ? ", " : "").append(quote(column(field)))
                        .append(t == String.class ? " TEXT" : isReal(t) ? " REAL" : " INTEGER");
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    sql.append(" PRIMARY KEY");
                } else if (field.isAnnotationPresent(Unique.class)) {
                    sql.append(" UNIQUE");
                }
            }
            db.execSQL(sql.append(")").toString());
            createdTables.add(type);
        }
        return name;
    }

    private ContentValues values(Object entity) {
        ContentValues values = new ContentValues();
        for (Field field : fields(entity.getClass())) {
            String column = quote(column(field));
            Object value = get(field, entity);
            if (value == null) {
                values.putNull(column);
            } else if (value instanceof String) {
                values.put(column, (String) value);
            } else if (value instanceof Boolean) {
                values.put(column, (Boolean) value ? 1 : 0);
            } else if (isReal(value.getClass())) {
                values.put(column, ((Number) value).doubleValue());
            } else {
                values.put(column, ((Number) value).longValue());
            }
        }
        return values;
    }

    private static void read(Cursor cursor, Field field, Object item) throws IllegalAccessException {
        int index = cursor.getColumnIndex(column(field));
        Class<?> t = field.getType();
        if (index < 0 || (cursor.isNull(index) && t.isPrimitive())) {
            return;
        }
        Object value;
        if (cursor.isNull(index)) {
            value = null;
        } else if (t == String.class) {
            value = cursor.getString(index);
        } else if (t == int.class || t == Integer.class) {
            value = cursor.getInt(index);
        } else if (t == long.class || t == Long.class) {
            value = cursor.getLong(index);
        } else if (t == boolean.class || t == Boolean.class) {
            value = cursor.getInt(index) != 0;
        } else if (t == double.class || t == Double.class) {
            value = cursor.getDouble(index);
        } else {
            value = cursor.getFloat(index);
        }
        field.set(item, value);
    }

    /**
     * The stored fields of the class and its superclasses: not static, not transient, of a type
     * this ORM stores.
     */
    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                Class<?> t = field.getType();
                boolean stored = t == String.class || t == int.class || t == Integer.class || t == long.class
                        || t == Long.class || t == boolean.class || t == Boolean.class || isReal(t);
                if (stored && !field.isSynthetic() && !Modifier.isStatic(modifiers)
                        && !Modifier.isTransient(modifiers)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Field primaryKey(Class<?> type) {
        for (Field field : fields(type)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        throw new IllegalArgumentException(type.getName() + " has no @PrimaryKey field");
    }

    private static String column(Field field) {
        Column annotation = field.getAnnotation(Column.class);
        return annotation != null ? annotation.value() : field.getName();
    }

    private static boolean isReal(Class<?> t) {
        return t == double.class || t == Double.class || t == float.class || t == Float.class;
    }

    private static Object get(Field field, Object entity) {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }
}
