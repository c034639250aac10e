/*
 * Keeps per-URL HTTP state in a SQLite table: each ConfigLoader owns a Table bound to one key,
 * whose query reads that row into ContentValues and whose update writes columns of it, plus a
 * DbOpenHelper that creates one database file per table name. getInt falls back to a default when
 * the row or column is missing. get is unrelated to the table and reads Android system or global
 * settings.
 */
package app.stat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.Settings;

import com.lanvolia.videoeditor.videocreator.VidsMakerApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * The per-URL state of HTTP tasks: one row (keyed by the hashed URL) of a table in the statistics
 * database, with the ETag "het", the last-modified time "tln", the redirect count "rc" and the
 * retry count "nf". get reads a system setting.
 */
public class ConfigLoader extends CodecWrapper {
    public final Table table;

    public ConfigLoader(Context context, String tableName, String key) {
        // Each loader makes its own open helper, even for the same table name.
        table = new Table(new DbOpenHelper(context.getApplicationContext(), tableName), tableName, key);
    }

    /**
     * The value of a system setting ("sys" for Settings.System, else Settings.Global), or def.
     */
    public static String get(String settingsTable, String name, String def) {
        // Uses the application's static context; any exception in the read, including one from a
        // null context, ends in def.
        Context context = VidsMakerApplication.appContext;
        String value = null;
        try {
            value = "sys".equals(settingsTable)
                    ? Settings.System.getString(context.getContentResolver(), name)
                    : Settings.Global.getString(context.getContentResolver(), name);
        } catch (Exception ignored) {
        }
        // An absent setting reads as null and also gives def.
        return value != null ? value : def;
    }

    public int getInt(String column, int def) {
        // query returns empty values when the row is missing, so getAsInteger gives null and def
        // is returned.
        Integer value = table.query().getAsInteger(column);
        return value != null ? value : def;
    }

    public void putInt(String column, int value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // update only changes an existing row; with no row for key nothing is written, and insert
        // must create it first.
        table.update(values);
    }

    public void putLong(String column, long value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        table.update(values);
    }

    public void putString(String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        table.update(values);
    }

    public void delete(String key) {
        // Deletes the row of the given key, not of table.key.
        table.helper.getWritableDatabase().delete(table.name, "url = ?", new String[]{key});
    }

    /**
     * One table of the database, seen from the row of key.
     */
    public static class Table {
        public final SQLiteOpenHelper helper;
        public final String name;
        public final String key;

        public Table(SQLiteOpenHelper helper, String name, String key) {
            this.helper = helper;
            this.name = name;
            this.key = key;
        }

        /** The row of key; empty when there is none. */
        public ContentValues query() {
            ContentValues values = new ContentValues();
            // Selects by the url primary key, so at most one row is read; getColumnIndexOrThrow
            // throws if a column is missing.
            Cursor cursor = helper.getReadableDatabase().query(name, null, "url = ?", new String[]{key}, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    values.put("url", cursor.getString(cursor.getColumnIndexOrThrow("url")));
                    values.put("tln", cursor.getLong(cursor.getColumnIndexOrThrow("tln")));
                    values.put("het", cursor.getString(cursor.getColumnIndexOrThrow("het")));
                    values.put("hcl", cursor.getString(cursor.getColumnIndexOrThrow("hcl")));
                    values.put("rc", cursor.getInt(cursor.getColumnIndexOrThrow("rc")));
                    values.put("nf", cursor.getInt(cursor.getColumnIndexOrThrow("nf")));
                }
            } finally {
                cursor.close();
            }
            return values;
        }

        public Set<String> keys() {
            Set<String> keys = new HashSet<>();
            // Reads the url column of every row, giving the keys of all stored entries.
            Cursor cursor = helper.getReadableDatabase().query(name, new String[]{"url"}, null, null, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    keys.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
            return keys;
        }

        public void insert(ContentValues values) {
            // On a duplicate url the whole row is replaced, so columns absent from values lose
            // their old contents.
            helper.getWritableDatabase().insertWithOnConflict(name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }

        public void update(ContentValues values) {
            helper.getWritableDatabase().update(name, values, "url = ?", new String[]{key});
        }
    }

    /**
     * The statistics database, one per table name.
     */
    public static class DbOpenHelper extends SQLiteOpenHelper {
        public final String tableName;

        public DbOpenHelper(Context context, String tableName) {
            // The database file name is stat_ plus the table name, at version 1.
            super(context, "stat_" + tableName + ".db", null, 1);
            this.tableName = tableName;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // url is the primary key, so each URL has at most one row.
            db.execSQL("CREATE TABLE " + tableName + " (url TEXT PRIMARY KEY, tln INTEGER, het TEXT, hcl TEXT, rc INTEGER, nf INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
