/*
 * Stand-in for net.sqlcipher.database.SQLiteOpenHelper (SQLCipher for Android, an encrypted
 * SQLite). SQLCipher's Android library needs its own native code, which does not load on the JVM
 * that runs Android here (Robolectric), so this class hands the work on to
 * android.database.sqlite.SQLiteOpenHelper, which the host serves. The password is ignored and the
 * database file is a plain SQLite file. Written from DBHelper's calls; it holds only the members
 * DBHelper uses.
 */
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {
    private final android.database.sqlite.SQLiteOpenHelper helper;

    public SQLiteOpenHelper(Context context, String name,
                            android.database.sqlite.SQLiteDatabase.CursorFactory factory, int version) {
        helper = new android.database.sqlite.SQLiteOpenHelper(context, name, factory, version) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(new SQLiteDatabase(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(new SQLiteDatabase(db), oldVersion, newVersion);
            }
        };
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * Creates the database file (and its folder) when missing. The password is ignored.
     */
    public SQLiteDatabase getReadableDatabase(String password) {
        return new SQLiteDatabase(helper.getReadableDatabase());
    }

    public synchronized void close() {
        helper.close();
    }
}
