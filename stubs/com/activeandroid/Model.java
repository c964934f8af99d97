/*
 * Stand-in for ActiveAndroid's com.activeandroid.Model: a row of its class's @Table, whose
 * @Column fields (public Strings) are saved and deleted through SQLite.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;

public abstract class Model {
    private Long mId;

    /** Inserts the row, or updates it once saved. */
    public final Long save() {
        String table = ActiveAndroid.table(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field f : getClass().getFields()) {
                Column c = f.getAnnotation(Column.class);
                if (c != null) {
                    // Only String fields work here, since any other field type fails this cast,
                    // whereas ActiveAndroid also saves numbers, booleans and other types.
                    values.put(c.name(), (String) f.get(this));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (mId == null) {
            mId = ActiveAndroid.getDatabase().insert(table, null, values);
        } else {
            ActiveAndroid.getDatabase().update(table, values, "Id = ?", new String[] {mId.toString()});
        }
        return mId;
    }

    public final void delete() {
        if (mId != null) {
            ActiveAndroid.getDatabase().delete(ActiveAndroid.table(getClass()), "Id = ?",
                    new String[] {mId.toString()});
        }
    }

    /** Fills the model from the cursor's current row. */
    public final void loadFromCursor(Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
        try {
            for (Field f : getClass().getFields()) {
                Column c = f.getAnnotation(Column.class);
                if (c != null) {
                    f.set(this, cursor.getString(cursor.getColumnIndexOrThrow(c.name())));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
