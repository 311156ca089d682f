// Stand-in for org.sqlite.database.sqlite.SQLiteOpenHelper of the sqlite.org Android bindings (not
// served by the registries): opens the database file at a path with android.database.sqlite and
// keeps its user_version, as the real helper does.
package org.sqlite.database.sqlite;

public abstract class SQLiteOpenHelper {
    private final String path;
    private final int version;
    private boolean writeAheadLogging;
    private SQLiteDatabase database;

    public SQLiteOpenHelper(String path, int version) {
        this.path = path;
        this.version = version;
    }

    public void onConfigure(SQLiteDatabase db) {
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public void setWriteAheadLoggingEnabled(boolean enabled) {
        writeAheadLogging = enabled;
    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        if (database == null) {
            android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, null);
            SQLiteDatabase wrapped = new SQLiteDatabase(db, path);
            onConfigure(wrapped);
            if (writeAheadLogging) db.enableWriteAheadLogging();
            int current = db.getVersion();
            if (current != version) {
                db.beginTransaction();
                try {
                    // A file whose version is above the helper's also goes to onUpgrade here, for
                    // example onUpgrade(db, 5, 3), where the real helper calls onDowngrade, which
                    // throws by default.
                    if (current == 0) onCreate(wrapped);
                    else onUpgrade(wrapped, current, version);
                    db.setVersion(version);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            database = wrapped;
        }
        return database;
    }

    public SQLiteDatabase getReadableDatabase() {
        return getWritableDatabase();
    }

    public synchronized void close() {
        if (database != null) {
            database.close();
            database = null;
        }
    }
}
