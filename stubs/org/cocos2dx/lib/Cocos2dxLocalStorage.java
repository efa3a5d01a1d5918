// Stand-in for the Cocos2d-x engine's local storage: a key/value table in an SQLite database.
package org.cocos2dx.lib;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Cocos2dxLocalStorage {

    private static SQLiteDatabase sDatabase = null;
    private static String sTableName = null;

    public static boolean init(String dbName, final String tableName) {
        sTableName = tableName;
        sDatabase = new SQLiteOpenHelper(Cocos2dxActivity.getContext(), dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        sDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + "(key TEXT PRIMARY KEY, value TEXT)");
        return true;
    }

    /**
     * Unlike the engine's class, which catches SQL errors in setItem and getItem and returns null,
     * this stub lets them propagate.
     */
    public static void setItem(String key, String value) {
        sDatabase.execSQL("REPLACE INTO " + sTableName + "(key, value) VALUES (?, ?)", new Object[]{key, value});
    }

    public static String getItem(String key) {
        try (Cursor cursor = sDatabase.rawQuery("SELECT value FROM " + sTableName + " WHERE key = ?", new String[]{key})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
