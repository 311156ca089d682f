// Stand-in for org.sqlite.database.sqlite.SQLiteException of the sqlite.org Android bindings (not
// served by the registries): what the stand-in SQLiteDatabase throws when android.database.sqlite
// rejects a statement.
package org.sqlite.database.sqlite;

public class SQLiteException extends RuntimeException {
    public SQLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
