// Stand-in for org.sqlite.database.sqlite.SQLiteDatabase of the sqlite.org Android bindings (not
// served by the registries): hands every call on to android.database.sqlite.SQLiteDatabase. That
// SQLite has FTS4 but no FTS5, so the FTS5 forms the app writes for songs_fts (the fts5 table, its
// 'delete-all' command and NEAR(...) queries) are turned into their FTS4 equivalents.
package org.sqlite.database.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SQLiteDatabase {
    public static final int CONFLICT_REPLACE = android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

    private static final Pattern DELETE_ALL = Pattern.compile("INSERT INTO (\\w+)\\(\\1\\) VALUES\\('delete-all'\\)");
    private static final Pattern NEAR = Pattern.compile("NEAR\\((.*), (\\d+)\\)");

    private final android.database.sqlite.SQLiteDatabase db;
    private final String path;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db, String path) {
        this.db = db;
        this.path = path;
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public void execSQL(String sql) {
        // For example, fts5(body, content='songs', content_rowid='id', tokenize='unicode61
        // remove_diacritics 2') becomes fts4(body, tokenize=unicode61 "remove_diacritics=2"), an
        // FTS4 table that holds its own copy of the text.
        if (sql.contains("USING fts5(")) {
            sql = sql.replace("USING fts5(", "USING fts4(")
                    .replaceAll(",\\s*content(_rowid)?='[^']*'", "")
                    .replaceAll("tokenize='(\\w+) (\\w+) (\\w+)'", "tokenize=$1 \"$2=$3\"");
        }
        Matcher deleteAll = DELETE_ALL.matcher(sql);
        // INSERT INTO songs_fts(songs_fts) VALUES('delete-all') becomes DELETE FROM songs_fts.
        if (deleteAll.matches()) sql = "DELETE FROM " + deleteAll.group(1);
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public Cursor rawQuery(String sql, String[] args) {
        if (args != null && sql.contains(" MATCH ")) {
            for (int i = 0; i < args.length; i++) {
                Matcher near = NEAR.matcher(args[i]);
                // A MATCH argument NEAR("a" "b", 10) is rewritten in the caller's own array to "a"
                // NEAR/10 "b"; every other argument passes through unchanged.
                if (near.matches()) args[i] = near.group(1).replace("\" \"", "\" NEAR/" + near.group(2) + " \"");
            }
        }
        return db.rawQuery(sql, args);
    }

    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        return db.insertOrThrow(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String where, String[] args) {
        return db.update(table, values, where, args);
    }

    public int updateWithOnConflict(String table, ContentValues values, String where, String[] args, int conflictAlgorithm) {
        return db.updateWithOnConflict(table, values, where, args, conflictAlgorithm);
    }

    public int delete(String table, String where, String[] args) {
        return db.delete(table, where, args);
    }

    /** The bytes of the database file, with what write-ahead logging holds apart checkpointed into it. */
    public byte[] getJournal() {
        try (Cursor checkpoint = db.rawQuery("PRAGMA wal_checkpoint(FULL)", null)) {
            checkpoint.moveToFirst();
        }
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    void close() {
        db.close();
    }
}
