/*
 * Stand-in for the ActiveAndroid ORM library (com.activeandroid.ActiveAndroid), which no registry
 * serves: the app's SQLite database, with each model's table made on first use.
 */
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {
    private static SQLiteDatabase db;
    private static final Set<Class<?>> made = new HashSet<>();

    /** Opens the app's database (again for each new Application, as in a test run). */
    public static synchronized void initialize(Context context) {
        db = context.openOrCreateDatabase("Application.db", Context.MODE_PRIVATE, null);
        made.clear();
    }

    public static synchronized SQLiteDatabase getDatabase() {
        return db;
    }

    /** The model's table name; the table (an Id key and a TEXT column per @Column) is made if new. */
    public static synchronized String table(Class<? extends Model> type) {
        String name = type.getAnnotation(Table.class).name();
        if (made.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                    .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : type.getFields()) {
                Column c = f.getAnnotation(Column.class);
                if (c != null) {
                    // Every column is made TEXT here, whereas ActiveAndroid maps each field's Java
                    // type to its own SQLite type.
                    sql.append(", ").append(c.name()).append(" TEXT");
                }
            }
            db.execSQL(sql.append(")").toString());
        }
        return name;
    }
}
