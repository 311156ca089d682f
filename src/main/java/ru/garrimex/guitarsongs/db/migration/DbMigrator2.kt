/*
 * Upgrades the app's song database schema in place, one numbered version at a time, from the
 * stored version (at least 8) up to 35. migrate reads the current version, then walks fixed blocks
 * in ascending order. Each block calls per-area helpers with its target number; every helper
 * switches on that number, runs only the SQL for that version, and setDbVersion then records the
 * new value in GS_SETTING. Later steps read tables that earlier steps create or rename (GS_SONGS2,
 * GS_AUTHORS2, GS_SONG_EXT, GS_PLAYLISTS, GS_LANG2), so both block order and call order inside a
 * block matter. Many steps only log their exceptions through the analytics logger and let the
 * version advance, while unguarded steps stop the upgrade with the stored version left at the last
 * completed block.
 */
package ru.garrimex.guitarsongs.db.migration

import ru.garrimex.guitarsongs.core.Guid
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.analytics.logException
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.entities.Playlist
import ru.garrimex.guitarsongs.core.entities.Song
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.enums.SyncSetting
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.utils.Localizer
import ru.garrimex.guitarsongs.core.utils.boolToInt
import ru.garrimex.guitarsongs.db.CursorWrapper
import ru.garrimex.guitarsongs.db.DbValues
import ru.garrimex.guitarsongs.db.SqlDatabaseWrapper
import ru.garrimex.guitarsongs.db.requireString
import ru.garrimex.guitarsongs.db.tables.SettingTable
import ru.garrimex.guitarsongs.pref.PreferenceStore

/**
 * Holds two collaborators. The preference store is read for the last language id during version 26
 * and written during version 28. The analytics logger receives the exceptions that guarded steps
 * catch and keep going past. Every helper takes the database wrapper as a parameter instead of
 * storing it, so one instance can migrate whatever connection is passed to migrate.
 */
class DbMigrator2(
    private val prefManager: PreferenceStore,
    private val analytics: AnalyticsLogger,
) {
        /**
         * Version 34 only: merges non-system authors that share exactly the same name. Rows are
         * read ordered by author_name, so equal names sit next to each other, and the first author
         * of each run is kept. For example, rows A(g1), A(g2), A(g3), B(g4) move the GS_SA links
         * of g2 and g3 onto g1 and delete g2 and g3, while B stays. System authors are left
         * untouched, and any other version number does nothing.
         */
        private fun mergeDuplicateAuthors(db: SqlDatabaseWrapper, version: Int) {
            when (version) {
                34 -> {
                    db.execSql("DROP TABLE IF EXISTS FAV_TEMP")
                    val authors = mutableListOf<GsAuthor>()
                    // All candidates are loaded into memory and the cursor is closed before any
                    // row changes, so the updates and deletes below never run against a table that
                    // is still being iterated.
                    db.rawQuery(
                        "SELECT * FROM GS_AUTHORS2 WHERE author_system=0 ORDER BY author_name",
                        null
                    ).use { cursor ->
                        while (cursor.moveToNextRow()) {
                            val author = GsAuthor()
                            val loIndex = cursor.getColumnIndex("author_guid_lo_id")
                            val hiIndex = cursor.getColumnIndex("author_guid_hi_id")
                            // Guid takes the high half first. Writes use the same pairing:
                            // mostSignificantBits goes to the _hi_ column and leastSignificantBits
                            // to the _lo_ column.
                            author.guid = Guid(cursor.getLong(hiIndex), cursor.getLong(loIndex))
                            author.name = cursor.requireString(cursor.getColumnIndex("author_name"))
                            authors.add(author)
                        }
                    }
                    // Points at the first author of the current run of equal names. It is replaced
                    // only when the name changes, so every later duplicate in the run merges into
                    // that first row rather than into its immediate predecessor.
                    var previous : GsAuthor? = null
                    // All merges share one transaction. setTransactionSuccessful is reached only
                    // when every update and delete ran without throwing, and endTransaction in the
                    // finally block closes the transaction on both paths.
                    db.beginTransaction()
                    try {
                        for (author in authors) {
                            if(previous==null || previous.name!=author.name){
                                previous = author
                                continue
                            }
                            // Same name as the previous author: move its links there and drop the duplicate
                            val values = DbValues()
                            // The replacement values carry the keeper's guid, split into its lo
                            // and hi columns. The guid is set here because every author read above
                            // was given one.
                            values.putLong("author_guid_lo_id", previous.guid!!.leastSignificantBits)
                            values.putLong("author_guid_hi_id", previous.guid!!.mostSignificantBits)

                            val duplicateGuid = author.guid!!

                            // Arguments are in lo, hi order to match the placeholders, and the
                            // same list serves both the link update and the author delete.
                            val args = arrayOf(
                                duplicateGuid.leastSignificantBits,
                                duplicateGuid.mostSignificantBits
                            ).asList()
                            // Rewrites every GS_SA link of the duplicate so it names the keeper.
                            // This happens before the delete, so the duplicate's links end up on
                            // the kept author instead of pointing at a removed row.
                            db.updateOrReplace("GS_SA", values, "author_guid_lo_id=? AND author_guid_hi_id=?", args)

                            db.delete(
                                "GS_AUTHORS2", "author_guid_lo_id=? AND author_guid_hi_id=?", args
                            )
                        }
                        db.setTransactionSuccessful()
                    } finally {
                        db.endTransaction()
                    }
                }

            }
        }

        /**
         * Builds a GsAuthor from whichever author columns the current row carries. Each column is
         * looked up by name and read only when getColumnIndex returns 0 or more, so a query that
         * omits author_name or author_system leaves those fields at their defaults. The guid is
         * set only when both halves are present. Any failure is rethrown as ErrorCodeException
         * with code 3003 and the original exception as cause.
         */
        private fun readAuthor(cursor: CursorWrapper): GsAuthor {
            return try {
                GsAuthor().apply {
                    val hiIndex = cursor.getColumnIndex("author_guid_hi_id")
                    val loIndex = cursor.getColumnIndex("author_guid_lo_id")
                    if (hiIndex >= 0 && loIndex >= 0) {
                        guid = Guid(
                            cursor.getLong(hiIndex),
                            cursor.getLong(loIndex)
                        )
                    }
                    val nameIndex = cursor.getColumnIndex("author_name")
                    if (nameIndex >= 0) {
                        name = cursor.requireString(nameIndex)
                    }
                    val systemIndex = cursor.getColumnIndex("author_system")
                    if (systemIndex >= 0) {
                        // Any positive author_system value counts as system; 0 or a negative value
                        // does not.
                        isSystem = cursor.getInt(systemIndex) > 0
                    }
                }
            } catch (e: Exception) {
                throw ErrorCodeException(3003, e)
            }
        }

        /**
         * Builds a SongAuthor link from one row: the song guid comes from the aliases and the
         * author guid from the author columns, each only when both halves are present. The same
         * row is read again by readSongExt and readAuthor to fill the nested song and author, so
         * callers must select the columns they need. Any failure becomes ErrorCodeException 3003.
         */
        private fun readSong(cursor: CursorWrapper): SongAuthor {
            return try {
                SongAuthor().apply {
                    // Song guid columns are selected under the DFSGHI/DFSGLO aliases
                    val songHiIndex = cursor.getColumnIndex("DFSGHI")
                    val songLoIndex = cursor.getColumnIndex("DFSGLO")
                    if (songHiIndex >= 0 && songLoIndex >= 0) {
                        setSongGuid(
                            Guid(
                                cursor.getLong(songHiIndex),
                                cursor.getLong(songLoIndex),
                            )
                        )
                    }
                    val authorHiIndex = cursor.getColumnIndex("author_guid_hi_id")
                    val authorLoIndex = cursor.getColumnIndex("author_guid_lo_id")
                    if (authorHiIndex >= 0 && authorLoIndex >= 0) {
                        setAuthorGuid(
                            Guid(
                                cursor.getLong(authorHiIndex),
                                cursor.getLong(authorLoIndex),
                            )
                        )
                    }
                    // Rating is copied only when song_rating is in the row. None of the queries in
                    // this class select that column, so rating keeps the SongAuthor default.
                    val ratingIndex = cursor.getColumnIndex("song_rating")
                    if (ratingIndex >= 0){
                        setRating(cursor.getInt(ratingIndex))
                    }
                    // The nested Song gets the same song guid as the link, since readSongExt reads
                    // the same aliased columns.
                    song = readSongExt(cursor)
                    setAuthor(readAuthor(cursor))

                }
            } catch (e: Exception) {
                throw ErrorCodeException(3003, e)
            }
        }

        /**
         * Builds a Song holding only the guid from the DFSGHI/DFSGLO aliases and, when selected,
         * song_rating. Missing columns are skipped as in readAuthor, and read failures become
         * ErrorCodeException 3003.
         */
        private fun readSongExt(cursor: CursorWrapper): Song {
            return try {
                Song().apply {
                    val hiIndex = cursor.getColumnIndex("DFSGHI")
                    val loIndex = cursor.getColumnIndex("DFSGLO")
                    if (hiIndex >= 0 && loIndex >= 0) {
                        setGuid(Guid(
                                cursor.getLong(hiIndex),
                                cursor.getLong(loIndex)
                        ))
                    }
                    val ratingIndex = cursor.getColumnIndex("song_rating")
                    if(ratingIndex>=0) rating = cursor.getInt(ratingIndex)
                }
            } catch (e: Exception) {
                throw ErrorCodeException(3003, e)
            }
        }

        /**
         * Runs a query without bound arguments and maps every row through readSong. The list is
         * empty when nothing matches, and use closes the cursor even when readSong throws.
         */
        private fun querySongs(db: SqlDatabaseWrapper, sql: String): ArrayList<SongAuthor> {
            val list = ArrayList<SongAuthor>()
            db.rawQuery(sql, null).use { cursor ->
                while (cursor.moveToNextRow()) {
                    list.add(readSong(cursor))
                }
            }
            return list
        }

        /**
         * Collects only song guids from the DFSGHI/DFSGLO aliases. Unlike readSong, it makes no
         * index check, so the SQL must select both aliases. use closes the cursor on every path.
         */
        private fun queryGuids(db: SqlDatabaseWrapper, sql: String): ArrayList<Guid> {
            val list = ArrayList<Guid>()
            db.rawQuery(sql, null).use { cursor ->
                while (cursor.moveToNextRow()) {
                    val hiIndex = cursor.getColumnIndex("DFSGHI")
                    val loIndex = cursor.getColumnIndex("DFSGLO")
                    list.add(
                        Guid(
                            cursor.getLong(hiIndex),
                            cursor.getLong(loIndex),
                        )
                    )
                }
            }
            return list
        }

        /**
         * Version 15 only: drops and recreates GS_ACCORDS, so any rows already in it are
         * discarded. accord_layout1 is required, and the fourteen further layout columns may be
         * null.
         */
        private fun createAccordsTable(db: SqlDatabaseWrapper, version: Int) {
            if (version == 15) {
                db.execSql("DROP TABLE IF EXISTS GS_ACCORDS")
                db.execSql("CREATE TABLE GS_ACCORDS (accord_id INTEGER NOT NULL, accord_type INTEGER NOT NULL, accord_notation INTEGER NOT NULL, accord_name TEXT NOT NULL, accord_layout1 TEXT NOT NULL, accord_layout2 TEXT, accord_layout3 TEXT, accord_layout4 TEXT, accord_layout5 TEXT, accord_layout6 TEXT, accord_layout7 TEXT, accord_layout8 TEXT, accord_layout9 TEXT, accord_layout10 TEXT, accord_layout11 TEXT, accord_layout12 TEXT, accord_layout13 TEXT, accord_layout14 TEXT, accord_layout15 TEXT, PRIMARY KEY (accord_id))")
            }
        }

        /**
         * Version 32 only: rebuilds GS_AUTHOR_EXT keyed by author guid, with ON CONFLICT REPLACE
         * so a second row for the same author replaces the first. It is seeded from every hidden
         * author in GS_AUTHORS2; since only the guid columns are inserted, each seeded row takes
         * ae_removed=1 and ae_sync=0. migrate calls this after migrateAuthorsAndSongs(32), which
         * deletes songs and links but no author rows, so the seed still sees all hidden authors.
         */
        private fun createAuthorExtTable(db: SqlDatabaseWrapper, version: Int) {
            when (version) {
                32 -> {
                    db.execSql("DROP TABLE IF EXISTS GS_AUTHOR_EXT")
                    db.execSql("CREATE TABLE GS_AUTHOR_EXT (ae_guid_lo_id INTEGER NOT NULL, ae_guid_hi_id INTEGER NOT NULL, ae_removed INTEGER NOT NULL DEFAULT(1), ae_sync INTEGER NOT NULL DEFAULT(0), PRIMARY KEY (ae_guid_lo_id,ae_guid_hi_id) on conflict replace)")
                    db.execSql(
                        "INSERT INTO GS_AUTHOR_EXT(ae_guid_lo_id, ae_guid_hi_id) " +
                                "SELECT author_guid_lo_id,author_guid_hi_id FROM GS_AUTHORS2 WHERE author_hidden=1"
                    )
                }
            }
        }

        /**
         * Applies author and song-link changes for versions 11, 23, 26, 32 and 33; any other
         * number does nothing. migrate calls steps 23, 26, 32 and 33 without a guard, so a failure
         * inside them propagates out of migrate.
         */
        private fun migrateAuthorsAndSongs(db: SqlDatabaseWrapper, version: Int) {
            when (version) {
                11 -> {
                    db.execSql("ALTER TABLE GS_AUTHORS ADD COLUMN author_abusive INTEGER NOT NULL DEFAULT(0)")
                }

                // Moves authors from GS_AUTHORS into the new GS_AUTHORS2, which has a composite
                // guid primary key. A failed CREATE is only logged, and the statements after it
                // still run.
                23 -> {
                    db.execSql("DROP TABLE IF EXISTS GS_AUTHORS2")
                    try {
                        db.execSql("CREATE TABLE GS_AUTHORS2 (author_guid_lo_id INTEGER NOT NULL,author_guid_hi_id INTEGER NOT NULL,author_name TEXT,author_system INTEGER NOT NULL DEFAULT(0),author_hidden INTEGER NOT NULL DEFAULT(0),author_abusive INTEGER NOT NULL DEFAULT(0), PRIMARY KEY (author_guid_lo_id,author_guid_hi_id))")
                    } catch (e: Exception) {
                        analytics.logException("UTTV::A23", e)
                    }

                    // author_hidden is NOT NULL in GS_AUTHORS2, so NULLs are first turned into 0.
                    // Copying a NULL would violate the constraint and abort the INSERT below.
                    db.execSql("UPDATE GS_AUTHORS SET author_hidden=0 WHERE author_hidden IS NULL")
                    db.execSql(
                        "INSERT INTO GS_AUTHORS2" +
                                "(author_guid_lo_id,author_guid_hi_id,author_name,author_system,author_abusive,author_hidden)" +
                                " SELECT author_guid_lo_id,author_guid_hi_id,author_name,author_system,author_abusive,author_hidden" +
                                " FROM GS_AUTHORS"
                    )
                    // The old table is dropped only after the copy succeeded, because a failing
                    // INSERT throws before reaching this line.
                    db.execSql("DROP TABLE IF EXISTS GS_AUTHORS")
                    try {
                        // Creates an index on author_hidden. If this fails, the failure is logged
                        // and the step still completes.
                        db.execSql("CREATE INDEX I_HIDDEN ON GS_AUTHORS2(author_hidden)")
                    } catch (e: Exception) {
                        analytics.logException("UTTV::A23", e)
                    }
                }

                26 -> {
                    // Turns every author with author_system=0 into a system author, so no row
                    // keeps 0 after this statement; the hidden ones among them are deleted next.
                    // migrateAuthorsFromSongs(26) runs right after in migrate and inserts fresh
                    // non-system copies for user songs, so those copies are not touched here.
                    db.execSql("UPDATE GS_AUTHORS2 SET author_system=1 WHERE author_system=0")
                    db.execSql("DELETE FROM GS_AUTHORS2 WHERE author_system=1 AND author_hidden=1")
                }
                32->{
                    // Pass one of three: loads each link between a song and a hidden system
                    // author. The song guid columns are aliased so readSong can read them.
                    var songAuthors = querySongs(db,"SELECT C.song_guid_lo_id AS DFSGLO,"
                            + "C.song_guid_hi_id AS DFSGHI,A.author_guid_lo_id,A.author_guid_hi_id"
                            + " FROM GS_SA C, GS_AUTHORS2 A"
                            + " WHERE A.author_system=1 AND A.author_hidden=1 AND"
                            + " C.author_guid_lo_id=A.author_guid_lo_id AND C.author_guid_hi_id=A.author_guid_hi_id")
                    db.beginTransaction()
                    try {
                        // Deletes each such song and all its links, including links to other
                        // authors. A song linked to two hidden authors appears twice; the second
                        // delete simply matches no rows.
                        for (sa in songAuthors) {
                            val songGuid = sa.requireSongGuid()
                            db.delete("GS_SONGS2","song_guid_lo_id=? AND song_guid_hi_id=?", listOf(songGuid.leastSignificantBits,songGuid.mostSignificantBits))
                            db.delete("GS_SA","song_guid_lo_id=? AND song_guid_hi_id=?", listOf(songGuid.leastSignificantBits,songGuid.mostSignificantBits))
                        }
                        db.setTransactionSuccessful()
                    } finally {
                        db.endTransaction()
                    }
                    // Pass two finds links whose song no longer exists in GS_SONGS2: the LEFT JOIN
                    // returns NULL song columns for them. Those links are deleted; for example, a
                    // GS_SA row for song S with no GS_SONGS2 row for S is removed here.
                    songAuthors = querySongs(db,"SELECT C.song_guid_lo_id AS DFSGLO,C.song_guid_hi_id AS DFSGHI,C.author_guid_lo_id,C.author_guid_hi_id" +
                            " FROM GS_SA C" +
                            " LEFT JOIN GS_SONGS2 S ON C.song_guid_lo_id=S.song_guid_lo_id AND C.song_guid_hi_id=S.song_guid_hi_id" +
                            " WHERE S.song_guid_lo_id IS NULL")
                    db.beginTransaction()
                    try {
                        for (sa in songAuthors) {
                            val songGuid = sa.requireSongGuid()
                            db.delete("GS_SA","song_guid_lo_id=? AND song_guid_hi_id=?", listOf(songGuid.leastSignificantBits,songGuid.mostSignificantBits))
                        }
                        db.setTransactionSuccessful()
                    } finally {
                        db.endTransaction()
                    }
                    // Pass three removes songs in GS_SONGS2 that have no GS_SA link at all. Each
                    // pass reads into a list first and writes in its own transaction, so a later
                    // pass sees the committed result of the earlier one.
                    val songGuids = queryGuids(db, "SELECT S.song_guid_lo_id AS DFSGLO,S.song_guid_hi_id AS DFSGHI" +
                            " FROM GS_SONGS2 S" +
                            " LEFT JOIN GS_SA C ON S.song_guid_lo_id=C.song_guid_lo_id AND S.song_guid_hi_id=C.song_guid_hi_id" +
                            " WHERE C.song_guid_lo_id IS NULL")
                    db.beginTransaction()
                    try {
                        for (songGuid in songGuids) {
                            db.delete("GS_SONGS2", "song_guid_lo_id=? AND song_guid_hi_id=?", listOf(
                                songGuid.leastSignificantBits,songGuid.mostSignificantBits
                            ))
                        }
                        db.setTransactionSuccessful()
                    } finally {
                        db.endTransaction()
                    }
                }
                33-> {
                    try {
                        // Adds author_lang_id with default 0. A failure is logged, and the step
                        // still goes on to fill the column.
                        db.execSql("ALTER TABLE GS_AUTHORS2 ADD COLUMN author_lang_id INTEGER NOT NULL DEFAULT(0)")
                    } catch (e: Exception) {
                        analytics.logException("UTTV::A33", e)
                    }
                    // Language ids come from GS_LANG2 rows not marked removed, so this step
                    // depends on the GS_LANG2 table created in version 30.
                    val langs = arrayListOf<Int>()
                    db.rawQuery("SELECT lang_id " +
                            "FROM GS_LANG2" +
                            " WHERE lang_removed=0",null).use {
                        while (it.moveToNextRow()){
                            langs.add(it.getInt(it.getColumnIndex("lang_id")))
                        }
                    }
                    // For each language, finds distinct authors that still have author_lang_id=0
                    // and at least one song in that language, then sets their language to it.
                    // Because the filter skips authors already set, an author with songs in
                    // several languages keeps the first language processed. The language query has
                    // no ORDER BY, so which language comes first follows the order GS_LANG2
                    // returns.
                    for(lId in langs){
                        val ses = arrayListOf<SongAuthor>()
                        db.rawQuery("SELECT DISTINCT C.author_guid_lo_id,C.author_guid_hi_id" +
                                " FROM GS_SA C, GS_SONGS2 S, GS_AUTHORS2 A" +
                                " WHERE song_lang_id=?" +
                                " AND C.author_guid_lo_id=A.author_guid_lo_id AND C.author_guid_hi_id=A.author_guid_hi_id" +
                                " AND C.song_guid_lo_id=S.song_guid_lo_id AND C.song_guid_hi_id=S.song_guid_hi_id" +
                                " AND A.author_lang_id=0",listOf(lId)).use {
                            while (it.moveToNextRow()){
                                // readSong tolerates the missing song columns here, so each
                                // SongAuthor carries just the author guid needed for the update.
                                ses.add(readSong(it))
                            }
                        }
                        // Each language's updates commit in their own transaction before the next
                        // language's query runs. That is what lets the next query skip authors
                        // assigned a moment earlier.
                        db.beginTransaction()
                        try {
                            for(se in ses){
                                val authorGuid = se.requireAuthorGuid()
                                val cv = DbValues()
                                cv.putInteger("author_lang_id",lId)
                                db.update("GS_AUTHORS2",cv,"author_guid_lo_id=? AND author_guid_hi_id=?", listOf(authorGuid.leastSignificantBits,authorGuid.mostSignificantBits))
                            }
                            db.setTransactionSuccessful()
                        } finally {
                            db.endTransaction()
                        }
                    }
                }
            }
        }

        /**
         * Version 9 only: drops and recreates GS_COMMENTS with ON CONFLICT REPLACE on its primary
         * key, so inserting a row with an existing key replaces the stored row.
         */
        private fun createCommentsTable(db: SqlDatabaseWrapper, version: Int) {
            when (version) {
                9 -> {
                    db.execSql("DROP TABLE IF EXISTS GS_COMMENTS")
                    db.execSql("CREATE TABLE GS_COMMENTS (comment_guid_lo_id INTEGER NOT NULL, comment_guid_hi_id INTEGER NOT NULL, comment_created INTEGER NOT NULL, comment_modified INTEGER NOT NULL, comment_user_name TEXT, comment_text TEXT, PRIMARY KEY (comment_guid_lo_id,comment_guid_lo_id,comment_created) on conflict replace)")
                }
            }
        }

        /**
         * Version 26 only: gives every user song (song_system=0) and its authors fresh guids. One
         * new non-system author is inserted per distinct old author guid, copying its name, and
         * one new guid is drawn per distinct song. GS_SONGS2, the matching GS_FAV rows and the
         * GS_SA link are then rewritten from the old pair to the new pair, and the link's
         * song_rating is reset to 0. The old author rows are not deleted here.
         */
        private fun migrateAuthorsFromSongs(db: SqlDatabaseWrapper, version: Int) {
            when (version) {
                26 -> {
                    // Selects one row per link between a user song and an author, including the
                    // author's name so the copy can reuse it.
                    val songAuthors = querySongs(db,
                        "SELECT US.song_guid_lo_id AS DFSGLO,"
                                + "US.song_guid_hi_id AS DFSGHI,"
                                + "A.author_guid_lo_id,"
                                + "A.author_guid_hi_id,"
                                + "A.author_name"
                                + " FROM GS_SA C,"
                                + " GS_SONGS2 US,"
                                + " GS_AUTHORS2 A"
                                + " WHERE US.song_system=0"
                                + " AND C.song_guid_lo_id=US.song_guid_lo_id"
                                + " AND C.song_guid_hi_id=US.song_guid_hi_id"
                                + " AND C.author_guid_lo_id=A.author_guid_lo_id"
                                + " AND C.author_guid_hi_id=A.author_guid_hi_id"
                    )
                    // With no user songs, no transaction is opened and nothing changes.
                    if (songAuthors.size > 0) {
                        try {
                            db.beginTransaction()
                            // Keyed by old author guid, so each old author is copied once. Author
                            // A linked to songs S1 and S2 yields one new author A', used for both
                            // links.
                            val newAuthors: MutableMap<Guid?, GsAuthor> = mutableMapOf()
                            // Maps old song guid to new song guid. A song S3 with authors A and B
                            // gets a single S3' via getOrPut. The second row's GS_SONGS2 update
                            // then matches nothing, because the row already carries S3'. Its
                            // GS_FAV and GS_SA updates still match, because they filter on the old
                            // song together with the old author.
                            val newSongGuids: MutableMap<Guid, Guid> = mutableMapOf()
                            for(songAuthor in songAuthors){
                                var author: GsAuthor? = newAuthors[songAuthor.getAuthorGuid()]
                                if (author == null) {
                                    author = GsAuthor()
                                    author.guid = Guid()
                                    // The name comes from the author_name column joined in the
                                    // query, which readSong passes into the nested author.
                                    author.name = songAuthor.getAuthor()!!.name
                                    author.isSystem = false
                                    val cv1 = DbValues()
                                    cv1.putLong("author_guid_lo_id", author.guid!!.leastSignificantBits)
                                    cv1.putLong("author_guid_hi_id", author.guid!!.mostSignificantBits)
                                    cv1.putString("author_name", author.name)
                                    cv1.putInteger("author_system", boolToInt(author.isSystem))
                                    db.insert("GS_AUTHORS2", cv1)
                                    newAuthors[songAuthor.requireAuthorGuid()] = author
                                }
                                /*
                                 * Songs
                                 */
                                val songGuid: Guid = songAuthor.requireSongGuid()
                                val newSongGuid = newSongGuids.getOrPut(songGuid) { Guid() }
                                val authorGuid: Guid =
                                    songAuthor.requireAuthorGuid()
                                val newAuthorGuid: Guid = author.guid!!
                                val sv = DbValues()
                                sv.putLong("song_guid_lo_id", newSongGuid.leastSignificantBits)
                                sv.putLong("song_guid_hi_id", newSongGuid.mostSignificantBits)
                                // The WHERE clause embeds the old guid halves as numbers, with no
                                // bound arguments.
                                db.update(
                                    "GS_SONGS2", sv,
                                    "song_guid_lo_id=" + songGuid.leastSignificantBits + " AND " +
                                            "song_guid_hi_id=" + songGuid.mostSignificantBits,
                                    null
                                )

                                /*
                                 * Favourites
                                 */
                                sv.clear()
                                // The same values object is cleared and refilled with both new
                                // guids. GS_FAV rows are matched on the old song and old author
                                // together.
                                sv.putLong("song_guid_lo_id", newSongGuid.leastSignificantBits)
                                sv.putLong("song_guid_hi_id", newSongGuid.mostSignificantBits)
                                sv.putLong("author_guid_lo_id", newAuthorGuid.leastSignificantBits)
                                sv.putLong("author_guid_hi_id", newAuthorGuid.mostSignificantBits)
                                val whereStr =
                                    "song_guid_lo_id=" + songGuid.leastSignificantBits + " AND " +
                                            "song_guid_hi_id=" + songGuid.mostSignificantBits + " AND " +
                                            "author_guid_lo_id=" + authorGuid.leastSignificantBits + " AND " +
                                            "author_guid_hi_id=" + authorGuid.mostSignificantBits
                                db.update("GS_FAV", sv, whereStr, null)

                                /*
                                 * SA
                                 */
                                sv.putInteger("song_rating", 0)
                                // sv still holds the four guid columns from the GS_FAV update plus
                                // song_rating=0, so the link gets the new pair and a reset rating.
                                db.update("GS_SA", sv, whereStr, null)
                            }
                            // Every rewrite for every link commits together. If any statement
                            // throws, setTransactionSuccessful is skipped and endTransaction
                            // closes the transaction without it.
                            db.setTransactionSuccessful()
                        } finally {
                            db.endTransaction()
                        }
                    }
                }
            }
        }

        /**
         * Writes the version into the GS_SETTING row whose _id is the EDbVersion code. It only
         * updates, so the row must already exist; migrate read the starting version for this same
         * setting, and the result of update is not checked. _id is rewritten with its own value,
         * so the key stays the same.
         */
        private fun setDbVersion(db: SqlDatabaseWrapper, version: Int) {
            val values = DbValues()
            val setting = SyncSetting.EDbVersion
            values.putInteger("_id", setting.code)
            values.putInteger("val", version)
            db.update(
                "GS_SETTING", values, "_id=?",
                listOf(setting.code)
            )
        }

        /**
         * Version 31 only: creates GS_HISTORY keyed by author and song guid, with h_date
         * defaulting to 0. ON CONFLICT REPLACE makes a repeated author/song pair replace the
         * earlier row, leaving one row per pair.
         */
        private fun createHistoryTable(db: SqlDatabaseWrapper, version: Int) {
            when (version) {
                31 -> {
                    db.execSql("DROP TABLE IF EXISTS GS_HISTORY")
                    db.execSql("CREATE TABLE GS_HISTORY (author_guid_lo_id INTEGER NOT NULL, author_guid_hi_id INTEGER NOT NULL, song_guid_lo_id INTEGER NOT NULL, song_guid_hi_id INTEGER NOT NULL, h_date INTEGER NOT NULL DEFAULT(0), PRIMARY KEY (author_guid_lo_id,author_guid_hi_id,song_guid_lo_id,song_guid_hi_id) on conflict replace)")
                }
            }
        }

        /**
         * Version 30 only: copies GS_LANG into the new GS_LANG2, moving lang_name_rus into
         * lang_name_loc. lang_removed takes its default 0 for every copied row, so all languages
         * count as active for migrateAuthorsAndSongs(33). GS_LANG is dropped after the copy.
         */
        private fun migrateLanguageTable(db: SqlDatabaseWrapper, version: Int) {
            when (version) {
                30 -> {
                    db.execSql("DROP TABLE IF EXISTS GS_LANG2")
                    db.execSql("CREATE TABLE GS_LANG2 (lang_id INTEGER NOT NULL, lang_sign TEXT NOT NULL, lang_name_eng TEXT NOT NULL, lang_name_loc TEXT NOT NULL, lang_removed INTEGER NOT NULL DEFAULT(0), PRIMARY KEY (lang_id))")
                    db.execSql("INSERT INTO GS_LANG2(lang_id,lang_sign,lang_name_eng,lang_name_loc) " +
                            "SELECT lang_id,lang_sign,lang_name_eng,lang_name_rus FROM GS_LANG")
                    db.execSql("DROP TABLE IF EXISTS GS_LANG")
                }
            }
        }

        /**
         * Version 15 creates GS_NEWS from scratch, dropping any existing one. Version 18 adds
         * news_lang, filled with 1 for existing rows.
         */
        private fun migrateNewsTable(db: SqlDatabaseWrapper, version: Int) {
            when (version) {
                15 -> {
                    db.execSql("DROP TABLE IF EXISTS GS_NEWS")
                    db.execSql("CREATE TABLE GS_NEWS (news_group INTEGER NOT NULL, news_text TEXT NOT NULL, news_url1 TEXT, news_url2 TEXT, news_readed INTEGER NOT NULL, PRIMARY KEY (news_group))")
                }

                18 -> {
                    db.execSql("ALTER TABLE GS_NEWS ADD COLUMN news_lang INTEGER NOT NULL DEFAULT(1)")
                }
            }
        }

        /**
         * Version 20 only: creates GS_NICKNAMES with the name inside the key. One guid can
         * therefore hold several nicknames, and a repeated guid plus name pair replaces the old
         * row.
         */
        private fun createNicknamesTable(db: SqlDatabaseWrapper, version: Int) {
            when (version) {
                20 -> {
                    db.execSql("DROP TABLE IF EXISTS GS_NICKNAMES")
                    db.execSql("CREATE TABLE GS_NICKNAMES (nickname_guid_lo_id INTEGER NOT NULL, nickname_guid_hi_id INTEGER NOT NULL, nickname_name TEXT NOT NULL, PRIMARY KEY (nickname_guid_lo_id,nickname_guid_hi_id,nickname_name) on conflict replace)")
                }
            }
        }

        /**
         * Moves favourites through several layouts: a folder column on GS_FAVOURITES (12), the
         * GS_FAV table (14, 16, 17), sync flags (19), and finally a split into GS_PLAYLISTS and
         * the se_is_fav flag of GS_SONG_EXT (27).
         */
        private fun migrateFavourites(db: SqlDatabaseWrapper, version: Int) {
            when (version) {
                12 -> {
                    // Existing favourites get folder 1, the folder that migrateFolders(12) inserts
                    // just before this call in migrate.
                    db.execSql("ALTER TABLE GS_FAVOURITES ADD COLUMN fav_folder_id INTEGER NOT NULL DEFAULT(1)")
                }

                14 -> {
                    // Creates GS_FAV with every column in the primary key and ON CONFLICT REPLACE,
                    // so a favourite copied twice into the same folder leaves a single row.
                    // GS_FAVOURITES is dropped after the copy.
                    db.execSql("CREATE TABLE GS_FAV (song_guid_lo_id INTEGER NOT NULL, song_guid_hi_id INTEGER NOT NULL, author_guid_lo_id INTEGER NOT NULL, author_guid_hi_id INTEGER NOT NULL, fav_folder_id INTEGER NOT NULL, PRIMARY KEY (song_guid_lo_id,song_guid_hi_id,author_guid_lo_id,author_guid_hi_id,fav_folder_id) on conflict replace)")
                    db.execSql("INSERT INTO GS_FAV" +
                            "(song_guid_lo_id, song_guid_hi_id, author_guid_lo_id, author_guid_hi_id, fav_folder_id) " +
                            "SELECT song_guid_lo_id, song_guid_hi_id, " +
                            "author_guid_lo_id, author_guid_hi_id, fav_folder_id " +
                            "FROM GS_FAVOURITES")
                    db.execSql("DROP TABLE GS_FAVOURITES")
                }

                16 -> {
                    try {
                        // Probe query: it throws when GS_FAV or one of the listed columns is
                        // missing, and only then is GS_FAV recreated empty. The fetched row itself
                        // is not used.
                        db.rawQuery(
                            "SELECT song_guid_lo_id, song_guid_hi_id, " +
                                    "author_guid_lo_id, author_guid_hi_id, fav_folder_id " +
                                    "FROM GS_FAV WHERE fav_folder_id=1", null).use {
                            it.moveToNextRow()
                        }
                    } catch (e: Exception) {
                        db.execSql("DROP TABLE IF EXISTS GS_FAV")
                        db.execSql("CREATE TABLE GS_FAV (song_guid_lo_id INTEGER NOT NULL, song_guid_hi_id INTEGER NOT NULL, author_guid_lo_id INTEGER NOT NULL, author_guid_hi_id INTEGER NOT NULL, fav_folder_id INTEGER NOT NULL, PRIMARY KEY (song_guid_lo_id,song_guid_hi_id,author_guid_lo_id,author_guid_hi_id,fav_folder_id) on conflict replace)")
                    }

                }

                17 -> {
                    try {
                        // If GS_FAVOURITES still exists, its rows are copied into GS_FAV and the
                        // table is dropped. If the probe select fails, the outer catch skips the
                        // whole step silently.
                        db.rawQuery("SELECT * FROM GS_FAVOURITES LIMIT 1", null).use {
                            it.moveToNextRow()
                            try {
                                // Tries to add fav_folder_id. A failure is ignored so the copy
                                // still runs. These statements run while the probe cursor is still
                                // open inside use.
                                db.execSql("ALTER TABLE GS_FAVOURITES ADD COLUMN fav_folder_id INTEGER NOT NULL DEFAULT(1)")
                            } catch (e: Exception) {
                            }
                            db.execSql("INSERT INTO GS_FAV" +
                                    "(song_guid_lo_id, song_guid_hi_id, author_guid_lo_id, author_guid_hi_id, fav_folder_id) " +
                                    "SELECT song_guid_lo_id, song_guid_hi_id, " +
                                    "author_guid_lo_id, author_guid_hi_id, fav_folder_id " +
                                    "FROM GS_FAVOURITES")
                            db.execSql("DROP TABLE GS_FAVOURITES")
                        }
                    } catch (_: Exception) {
                    }
                }

                19 -> {
                    // Existing favourites start with fav_sync=0 and fav_removed=0.
                    db.execSql("ALTER TABLE GS_FAV ADD COLUMN fav_sync INTEGER NOT NULL DEFAULT(0)")
                    db.execSql("ALTER TABLE GS_FAV ADD COLUMN fav_removed INTEGER NOT NULL DEFAULT(0)")
                }

                27 -> {
                    try {
                        // Creates GS_PLAYLISTS, deletes favourites marked removed, and copies
                        // every favourite outside folder 1 with pl_num 0 and cleared flags. All
                        // three statements share one try: if one fails, the failure is logged and
                        // the rest of the try is skipped, but the folder-1 handling below still
                        // runs.
                        db.execSql("CREATE TABLE GS_PLAYLISTS (song_guid_lo_id INTEGER NOT NULL, song_guid_hi_id INTEGER NOT NULL, pl_folder_id INTEGER NOT NULL, pl_num INTEGER NOT NULL, pl_sync INTEGER NOT NULL DEFAULT(0), pl_removed INTEGER NOT NULL DEFAULT(0), PRIMARY KEY (song_guid_lo_id,song_guid_hi_id,pl_folder_id) on conflict replace)")
                        db.execSql(
                            "DELETE FROM GS_FAV " +
                                    "WHERE fav_removed=1"
                        )
                        db.execSql(
                            "INSERT INTO GS_PLAYLISTS " +
                                    "(song_guid_lo_id, song_guid_hi_id, pl_folder_id, pl_num, pl_sync, pl_removed) " +
                                    "SELECT song_guid_lo_id, song_guid_hi_id, fav_folder_id, 0, 0, 0 " +
                                    "FROM GS_FAV " +
                                    "WHERE fav_folder_id<>1"
                        )
                    } catch (e: Exception) {
                        analytics.logException("UTTV::P27", e)
                    }

                    // Folder 1 favourites become flags instead of playlist rows. Each song found
                    // here gets se_is_fav=1 in GS_SONG_EXT, the table created at version 26.
                    val favs = mutableListOf<Playlist>()
                    db.rawQuery(
                        "SELECT * FROM GS_FAV WHERE fav_folder_id=1",
                        null
                    ).use { cursor ->
                        while (cursor.moveToNextRow()) {
                            val playlist = Playlist()
                            val hiIndex = cursor.getColumnIndex("song_guid_hi_id")
                            val loIndex = cursor.getColumnIndex("song_guid_lo_id")
                            playlist.setGuidSong( Guid(cursor.getLong(hiIndex), cursor.getLong(loIndex)))
                            favs.add(playlist)
                        }
                    }
                    for (f in favs) {
                        val songGuid = f.requireSongGuid()
                        val cv2 = DbValues()
                        cv2.putInteger("se_is_fav", 1)
                        // When update returns false, a new GS_SONG_EXT row is inserted with only
                        // the guid and se_is_fav=1. Its other columns take their defaults or NULL.
                        if (!db.update(
                                "GS_SONG_EXT", cv2, "se_guid_lo_id=" + songGuid.leastSignificantBits +
                                        " AND se_guid_hi_id=" + songGuid.mostSignificantBits, null
                            )
                        ) {
                            val cv = DbValues()
                            cv.putLong("se_guid_lo_id", songGuid.leastSignificantBits)
                            cv.putLong("se_guid_hi_id", songGuid.mostSignificantBits)
                            cv.putInteger("se_is_fav", 1)
                            db.insert("GS_SONG_EXT", cv)
                        }
                        // Removes the flagged folder-1 favourite from GS_FAV. The folder is bound
                        // as the text "1" alongside the numeric guid halves.
                        db.delete(
                            "GS_FAV",
                            "fav_folder_id=? AND " +
                                    "song_guid_lo_id=? AND " +
                                    "song_guid_hi_id=?",
                            listOf(
                                "1",
                                songGuid.leastSignificantBits,
                                songGuid.mostSignificantBits
                            )
                        )
                    }
                    // GS_FAV is dropped after its rows were moved. A failure here is only logged.
                    try {
                        db.execSql("DROP TABLE GS_FAV")
                    } catch (e: Exception) {
                        analytics.logException("UTTV::P27", e)
                    }
                }
            }
        }

        /**
         * Version 24 only: reads setting 4, using 0 when that row is missing, and inserts settings
         * 7 and 8 with that same value. toInt throws on a value that is not an integer, and
         * migrate calls this step without a guard, so that error stops the upgrade with version 24
         * not recorded.
         */
        private fun migrateSettings(db: SqlDatabaseWrapper, version: Int) {
            when (version) {
                24 -> {
                    var langID = 0
                    db.rawQuery("SELECT * FROM GS_SETTING WHERE _id=?", listOf(4))
                        .use { cursor ->
                            if (cursor.moveToNextRow()) langID =
                                cursor.requireString(cursor.getColumnIndex("val")).toInt()
                        }

                    val values = DbValues()
                    values.putInteger("_id", 7)
                    values.putInteger("val", langID)
                    db.insert("GS_SETTING", values)
                    // The values object is reused, so setting 8 receives the same val as setting
                    // 7.
                    values.putInteger("_id", 8)
                    db.insert("GS_SETTING", values)
                }
            }
        }

        /**
         * Creates GS_SONG_EXT at 26 with per-song values keyed by guid, indexes se_is_fav at 27,
         * and adds se_nots at 28. The 27 and 28 statements log their failures instead of throwing.
         */
        private fun migrateSongExt(db: SqlDatabaseWrapper, version: Int) {
            when (version) {
                26 -> {
                    db.execSql("DROP TABLE IF EXISTS GS_SONG_EXT")
                    // ON CONFLICT REPLACE on the guid key means a second insert for the same song
                    // replaces the row rather than failing. migrate runs this before
                    // migrateSongs(26) and migrateFavourites(27), which both write to this table.
                    db.execSql("CREATE TABLE GS_SONG_EXT (se_guid_lo_id INTEGER NOT NULL, se_guid_hi_id INTEGER NOT NULL, se_is_fav INTEGER NOT NULL DEFAULT(0), se_duration INTEGER, se_font INTEGER, se_my_rating INTEGER, se_transpose_num INTEGER, se_audio_link TEXT, se_sync INTEGER NOT NULL DEFAULT(0), PRIMARY KEY (se_guid_lo_id,se_guid_hi_id) on conflict replace)")
                }
                27 -> {
                    try {
                        db.execSql("CREATE INDEX I_IS_FAV" +
                                " ON GS_SONG_EXT(se_is_fav)")
                    } catch (e: Exception) {
                        analytics.logException("UTTV::SE27", e)
                    }
                }

                28 -> {
                    try {
                        db.execSql("ALTER TABLE GS_SONG_EXT ADD COLUMN se_nots TEXT")
                    } catch (e: Exception) {
                        analytics.logException("UTTV::SE28", e)
                    }
                }
            }
        }

        /**
         * Applies changes to the song table: column additions on GS_SONGS up to version 22, its
         * rebuild into GS_SONGS2 at 24, then data moves and indexes at 26, 29 and 35.
         */
        private fun migrateSongs(db: SqlDatabaseWrapper, version: Int) {
            when (version) {
                8 -> {
                    db.execSql("ALTER TABLE GS_SONGS ADD COLUMN song_lang_id INTEGER NOT NULL")
                }

                9 -> {
                    db.execSql("ALTER TABLE GS_SONGS ADD COLUMN song_modified INTEGER NOT NULL DEFAULT(0)")
                }

                11 -> {
                    db.execSql("ALTER TABLE GS_SONGS ADD COLUMN song_abusive INTEGER NOT NULL DEFAULT(0)")
                }

                12 -> {
                    db.execSql("ALTER TABLE GS_SONGS ADD COLUMN song_hidden INTEGER NOT NULL DEFAULT(0)")
                }

                15 -> {
                    db.execSql("ALTER TABLE GS_SONGS ADD COLUMN song_notation INTEGER NOT NULL DEFAULT(0)")
                }

                // Probes for columns added earlier. If the select fails, song_hidden is added
                // again, and any failure of that ALTER is ignored.
                19 -> {
                    try {
                        db.rawQuery(
                            "SELECT song_guid_lo_id, song_guid_hi_id,song_lang_id,song_system,song_modified,song_hidden,song_name " +
                                    "FROM GS_SONGS LIMIT 1", null).use {
                            it.moveToNextRow()
                        }
                    } catch (e: Exception) {
                        try {
                            db.execSql("ALTER TABLE GS_SONGS ADD COLUMN song_hidden INTEGER NOT NULL DEFAULT(0)")
                        } catch (e1: Exception) {
                        }
                    }

                }

                22 -> {
                    db.execSql("ALTER TABLE GS_SONGS ADD COLUMN song_uploaded INTEGER NOT NULL DEFAULT(0)")
                }

                24 -> {

                    // Any previous GS_SONGS2 is dropped so the copy starts from an empty table. A
                    // failed CREATE is only logged.
                    db.execSql("DROP TABLE IF EXISTS GS_SONGS2")

                    try {
                        db.execSql("CREATE TABLE GS_SONGS2 (song_guid_lo_id INTEGER NOT NULL, song_guid_hi_id INTEGER NOT NULL, song_lang_id INTEGER NOT NULL,song_name TEXT, text TEXT, comments TEXT, sender TEXT, delay INTEGER NOT NULL DEFAULT(12), duration INTEGER NOT NULL DEFAULT(130), my_rating INTEGER NOT NULL DEFAULT(0), transpose_num INTEGER NOT NULL DEFAULT(0), song_system INTEGER NOT NULL DEFAULT(0),song_modified INTEGER NOT NULL DEFAULT(0),song_abusive INTEGER NOT NULL DEFAULT(0),song_hidden INTEGER NOT NULL DEFAULT(0),song_notation INTEGER NOT NULL DEFAULT(0),song_uploaded INTEGER NOT NULL DEFAULT(0), PRIMARY KEY (song_guid_lo_id,song_guid_hi_id))")
                    } catch (e: Exception) {
                        analytics.logException("UTTV::S24", e)
                    }

                    // INSERT and SELECT list their columns in matching positions, so each value
                    // lands in the same-named column even though the order differs from the CREATE
                    // statement. GS_SONGS is dropped only after this copy succeeds.
                    db.execSql("INSERT INTO GS_SONGS2" +
                            "(song_guid_lo_id,song_guid_hi_id,song_lang_id,song_name,comments," +
                            "text,sender,duration,song_notation,my_rating," +
                            "transpose_num,delay,song_system,song_abusive," +
                            "song_modified,song_hidden,song_uploaded) " +
                            "SELECT song_guid_lo_id,song_guid_hi_id,song_lang_id,song_name,comments," +
                            "text,sender,duration,song_notation,my_rating," +
                            "transpose_num,delay,song_system,song_abusive," +
                            "song_modified,song_hidden,song_uploaded " +
                            "FROM GS_SONGS")
                    db.execSql("DROP TABLE IF EXISTS GS_SONGS")

                    try {
                        db.execSql("CREATE INDEX I_LANG_ID" +
                                " ON GS_SONGS2(song_lang_id)")
                    } catch (e: Exception) {
                        analytics.logException("UTTV::S24", e)
                    }
                }

                26 ->{
                    // Copies per-song rating and transposition into GS_SONG_EXT for songs that
                    // have either. migrate has already run migrateAuthorsFromSongs(26), so user
                    // songs are copied under their new guids.
                    db.execSql("INSERT INTO GS_SONG_EXT" +
                        "(se_guid_lo_id,se_guid_hi_id," +
                            "se_my_rating,se_transpose_num)" +
                        " SELECT song_guid_lo_id,song_guid_hi_id,my_rating," +
                            " transpose_num FROM GS_SONGS2 " +
                            "WHERE my_rating!=0 OR transpose_num!=0")
                    // Ratings of 1000 and above are shifted down by 1000, so 1004 becomes 4. A
                    // stored 1000 becomes 0, and the next statement turns it into NULL, as it does
                    // for every row copied only for its transposition.
                    db.execSql("UPDATE GS_SONG_EXT SET se_my_rating=se_my_rating-1000 WHERE se_my_rating>=1000")
                    db.execSql("UPDATE GS_SONG_EXT SET se_my_rating=NULL WHERE se_my_rating=0")
                    // Language falls back to 2 when the preference is absent or reading it throws.
                    var defLangID = 2
                    try{
                        defLangID = prefManager.getInt("ELastLangId", 2)
                    }catch(e1: Exception){
                    }
                    // Moves every user song into that language and clears song_modified. The id is
                    // placed into the SQL text by replacing the question mark, not bound as an
                    // argument.
                    db.execSql("UPDATE GS_SONGS2 SET song_lang_id=?, song_modified=0 WHERE song_system=0".replace("?",defLangID.toString()))
                }

                29->
                {
                    // Replaces the single-column language index with a composite one on language,
                    // abusive and hidden flags, and adds an index on song_system.
                    db.execSql("DROP INDEX IF EXISTS I_LANG_ID")
                    db.execSql("CREATE INDEX I_LHA on GS_SONGS2 (song_lang_id ASC, song_abusive ASC, song_hidden ASC)")
                    db.execSql("CREATE INDEX I_SYS on GS_SONGS2 (song_system)")
                }
                35 -> {
                    // Resets my_rating and song_uploaded on every song that has a non-zero value.
                    db.execSql("UPDATE GS_SONGS2 SET my_rating=0 WHERE my_rating<>0")
                    db.execSql("UPDATE GS_SONGS2 SET song_uploaded=0 WHERE song_uploaded<>0")
                }
            }
        }

        /**
         * Folder table changes: created with a default folder at 12, sync and removed flags at 19,
         * a virtual flag at 21, and at 27 a cleanup that marks empty folders removed.
         */
        private fun migrateFolders(localizer: Localizer, db: SqlDatabaseWrapper, version: Int) {
            when (version) {
                12 -> {
                    db.execSql("DROP TABLE IF EXISTS GS_FOLDERS")
                    db.execSql("CREATE TABLE GS_FOLDERS (folder_id INTEGER PRIMARY KEY, folder_name TEXT)")
                    val cv = DbValues()
                    cv.putInteger("folder_id", 1)
                    // Folder 1 is the default folder, named by the localizer. It is also the
                    // fav_folder_id that existing favourites receive.
                    cv.putString("folder_name", localizer.defaultFolderName())
                    db.insert("GS_FOLDERS", cv)
                }

                19 -> {
                    db.execSql("ALTER TABLE GS_FOLDERS ADD COLUMN folder_sync INTEGER NOT NULL DEFAULT(0)")
                    db.execSql("ALTER TABLE GS_FOLDERS ADD COLUMN folder_removed INTEGER NOT NULL DEFAULT(0)")
                }

                21 -> {
                    db.execSql("ALTER TABLE GS_FOLDERS ADD COLUMN folder_virtual INTEGER NOT NULL DEFAULT(0)")
                }

                27 -> {
                    val delRate = mutableListOf<Int>()

                    // Counts live playlist entries per active, non-virtual folder. pl_removed=0
                    // sits in the ON clause rather than the WHERE, so a folder whose entries are
                    // all removed still yields a row. COUNT(pl_folder_id) counts only matched
                    // entries, so that row shows 0. For example, folder 3 with two entries both
                    // marked removed returns one row with a count of 0.
                    val cursor = db.rawQuery("SELECT *," +
                            " COUNT(pl_folder_id) AS folder_count" +
                            " FROM GS_FOLDERS" +
                            " LEFT OUTER JOIN GS_PLAYLISTS" +
                            " ON folder_id=pl_folder_id " +
                            "AND pl_removed=0" +
                            " WHERE folder_removed=0" +
                            " AND folder_virtual=0" +
                            " GROUP BY folder_id", null)
                    cursor.use { rows ->
                        while (rows.moveToNextRow()) {
                            val folderId = rows.getInt(rows.getColumnIndex("folder_id"))
                            val cnt = rows.getInt(rows.getColumnIndex("folder_count"))
                            // Empty folders are collected here and marked removed after the cursor
                            // closes. migrateFavourites(27) copies no folder-1 favourites into
                            // GS_PLAYLISTS, so folder 1 counts 0 here unless the playlist table
                            // already held entries for it.
                            if(cnt==0) delRate.add(folderId)
                        }
                }
                    val cv = DbValues()
                    cv.putInteger("folder_removed", 1)
                    for(folderId in delRate){
                        // folder_id is an Int read from the database and concatenated into the
                        // WHERE text.
                        db.update("GS_FOLDERS", cv, "folder_id="+folderId, null)
                    }
                    // Every removed folder, including ones removed before this step, gets
                    // folder_sync=0. Removed virtual folders are then deleted outright; virtual
                    // folders were excluded from the count above, so only those already marked
                    // removed go.
                    db.execSql("UPDATE GS_FOLDERS SET folder_sync=0 WHERE folder_removed=1")
                    db.execSql("DELETE FROM GS_FOLDERS WHERE folder_removed=1 AND folder_virtual=1")
                }
            }
        }

        /**
         * Version 13 creates GS_URLS keyed by url_id with ON CONFLICT REPLACE; version 30 empties
         * it without changing the schema.
         */
        private fun migrateUrls(db: SqlDatabaseWrapper, version: Int) {
            when (version) {
                13 -> {
                    db.execSql("DROP TABLE IF EXISTS GS_URLS")
                    db.execSql("CREATE TABLE GS_URLS (url_id INTEGER NOT NULL, url_guid_lo_id INTEGER NOT NULL, url_guid_hi_id INTEGER NOT NULL, url_modified INTEGER NOT NULL, url_url TEXT, url_title TEXT, PRIMARY KEY (url_id) on conflict replace)")
                }

                30 -> {
                    db.execSql("DELETE FROM GS_URLS")
                }
            }
        }

        // Each block upgrades the schema by one version and stores the new version
        fun migrate(localizer: Localizer, dbConnection: SqlDatabaseWrapper, tableSetting: SettingTable) {
            var dbVersion: Int = tableSetting.getSetting(SyncSetting.EDbVersion).toInt()
            // No block upgrades anything older than 8, so such a database is rejected with error
            // code 3011 before any change.
            if (dbVersion < 8) throw ErrorCodeException(
                3011,
                null,
                "DB version $dbVersion too old"
            )
            // Each block runs only when the version so far is below its target, then records that
            // target. Blocks therefore apply in ascending order, and a database at 30 runs only
            // the blocks for 31 to 35. Here only ErrorCodeException from the song step is caught;
            // other exceptions leave migrate.
            if (dbVersion < 9) {
                try {
                    migrateSongs(dbConnection, 9)
                } catch (e: ErrorCodeException) {
                    analytics.logException("checkDbVersion::9", e)
                }
                createCommentsTable(dbConnection, 9)
                setDbVersion(dbConnection, 9)
                dbVersion = 9
            }
            var vers = 10
            // Version 10 changes no table; the version is just recorded.
            if (dbVersion < vers) {
                run {
                    setDbVersion(dbConnection, vers)
                }
                dbVersion = vers
            }
            vers = 11
            if (dbVersion < vers) {
                // Guarded steps log the exception and continue. setDbVersion still records the new
                // version even when a step failed, so a later run does not retry that step.
                try {
                    migrateSongs(dbConnection, 11)
                } catch (e: Exception) {
                    analytics.logException("checkDbVersion::11", e)
                }
                try {
                    migrateAuthorsAndSongs(dbConnection, 11)
                } catch (e: Exception) {
                    analytics.logException("checkDbVersion::11", e)
                }
                setDbVersion(dbConnection, vers)
                dbVersion = vers
            }
            vers = 12
            if (dbVersion < vers) {
                // migrateFolders is called first and without a guard. It creates folder 1, the
                // default that migrateFavourites(12) gives existing favourites; if it throws, the
                // version stays at 11.
                migrateFolders(localizer, dbConnection, vers)
                try {
                    migrateFavourites(dbConnection, vers)
                } catch (e: Exception) {
                    analytics.logException("checkDbVersion::12", e)
                }
                try {
                    migrateSongs(dbConnection, vers)
                } catch (e: Exception) {
                    analytics.logException("checkDbVersion::12", e)
                }
                setDbVersion(dbConnection, vers)
                dbVersion = vers
            }
            vers = 13
            if (dbVersion < vers) {
                migrateUrls(dbConnection, vers)
                setDbVersion(dbConnection, vers)
                dbVersion = vers
            }
            vers = 14
            if (dbVersion < vers) {
                try {
                    migrateFavourites(dbConnection, vers)
                } catch (e: Exception) {
                    analytics.logException("checkDbVersion::14", e)
                }
                setDbVersion(dbConnection, vers)
                dbVersion = vers
            }
            vers = 15
            if (dbVersion < vers) {
                try {
                    migrateSongs(dbConnection, vers)
                } catch (e: Exception) {
                    analytics.logException("checkDbVersion::15", e)
                }
                try {
                    createAccordsTable(dbConnection, vers)
                } catch (e: Exception) {
                    analytics.logException("checkDbVersion::15", e)
                }
                try {
                    migrateNewsTable(dbConnection, vers)
                } catch (e: Exception) {
                    analytics.logException("checkDbVersion::15", e)
                }
                setDbVersion(dbConnection, vers)
                dbVersion = vers
            }
            vers = 16
            if (dbVersion < vers) {
                try {
                    migrateFavourites(dbConnection, vers)
                } catch (e: Exception) {
                    analytics.logException("checkDbVersion::16", e)
                }
                setDbVersion(dbConnection, vers)
                dbVersion = vers
            }
            vers = 17
            if (dbVersion < vers) {
                try {
                    migrateFavourites(dbConnection, vers)
                } catch (e: Exception) {
                    analytics.logException("checkDbVersion::17", e)
                }
                setDbVersion(dbConnection, vers)
                dbVersion = vers
            }
            vers = 18
            if (dbVersion < vers) {
                try {
                    migrateNewsTable(dbConnection, vers)
                } catch (e: Exception) {
                    analytics.logException("checkDbVersion::18", e)
                }
                setDbVersion(dbConnection, vers)
                dbVersion = vers
            }
            vers = 19
            if (dbVersion < vers) {
                try {
                    migrateFolders(localizer, dbConnection, vers)
                } catch (e: Exception) {
                    analytics.logException("checkDbVersion::19", e)
                }
                try {
                    migrateFavourites(dbConnection, vers)
                } catch (e: Exception) {
                    analytics.logException("checkDbVersion::19", e)
                }
                try {
                    migrateSongs(dbConnection, vers)
                } catch (e: Exception) {
                    analytics.logException("checkDbVersion::19", e)
                }
                setDbVersion(dbConnection, vers)
                dbVersion = vers
            }
            vers = 20
            if (dbVersion < vers) {
                try {
                    createNicknamesTable(dbConnection, vers)
                } catch (e: Exception) {
                    analytics.logException("checkDbVersion::20", e)
                }
                setDbVersion(dbConnection, vers)
                dbVersion = vers
            }
            vers = 21
            if (dbVersion < vers) {
                try {
                    migrateFolders(localizer, dbConnection, vers)
                } catch (e: Exception) {
                    analytics.logException("checkDbVersion::21", e)
                }
                setDbVersion(dbConnection, vers)
                dbVersion = vers
            }
            vers = 22
            if (dbVersion < vers) {
                try {
                    migrateSongs(dbConnection, vers)
                } catch (e: Exception) {
                    analytics.logException("checkDbVersion::22", e)
                }
                setDbVersion(dbConnection, vers)
                dbVersion = vers
            }
            vers = 23
            if (dbVersion < vers) {
                // Unguarded: a failure in the author table rebuild stops migrate with the version
                // still at 22.
                migrateAuthorsAndSongs(dbConnection, vers)
                setDbVersion(dbConnection, vers)
                dbVersion = vers
            }
            vers = 24
            if (dbVersion < vers) {
                // Both steps are unguarded. GS_SONGS2 is built before the settings copy, and the
                // version is recorded only after both succeed.
                migrateSongs(dbConnection, vers)
                migrateSettings(dbConnection, vers)
                setDbVersion(dbConnection, vers)
                dbVersion = vers
            }
            // No block produces 25, so a database reporting 25 cannot be upgraded and is rejected
            // with code 3009.
            if (dbVersion == 25) throw ErrorCodeException(3009, null, "Wrong DB version $dbVersion")
            vers = 26
            if (dbVersion < vers) {
                // Order matters in this block. GS_SONG_EXT must exist before migrateSongs(26)
                // copies ratings into it. Authors are marked system before migrateAuthorsFromSongs
                // inserts the new non-system copies. Song guids are renewed before migrateSongs
                // copies values under them. Only the GS_SONG_EXT creation is guarded.
                try {
                    migrateSongExt(dbConnection, vers)
                } catch (e: Exception) {
                    analytics.logException("checkDbVersion::26 1", e)
                }
                migrateAuthorsAndSongs(dbConnection, vers)
                migrateAuthorsFromSongs(dbConnection, vers)
                migrateSongs(dbConnection, vers)
                setDbVersion(dbConnection, vers)
                dbVersion = vers
            }
            vers = 27
            if (dbVersion < vers) {
                // From here on, dbVersion is assigned before the steps run. Any exception still
                // leaves migrate before setDbVersion, so the stored version keeps its previous
                // value.
                dbVersion = vers
                // migrateFavourites(27) creates and fills GS_PLAYLISTS, which migrateFolders(27)
                // then counts, so this order has to stay.
                migrateFavourites(dbConnection, vers)
                migrateFolders(localizer, dbConnection, vers)
                migrateSongExt(dbConnection, vers)
                setDbVersion(dbConnection, vers)
            }
            vers = 28
            if (dbVersion < vers) {
                dbVersion = vers
                migrateSongExt(dbConnection, vers)
                // Clears the ESongsLanguage preference by storing an empty string.
                prefManager.putString("ESongsLanguage","")
                setDbVersion(dbConnection, vers)
            }
            vers=29
            if (dbVersion < vers){
                dbVersion = vers
                migrateSongs(dbConnection, vers)
                setDbVersion(dbConnection, vers)
            }
            vers=30
            if (dbVersion < vers){
                dbVersion = vers
                // The GS_LANG2 table built here is what migrateAuthorsAndSongs(33) later reads for
                // language ids.
                migrateLanguageTable(dbConnection, vers)
                migrateUrls(dbConnection, vers)
                setDbVersion(dbConnection, vers)
            }
            vers=31
            if (dbVersion < vers){
                dbVersion = vers
                createHistoryTable(dbConnection, vers)
                setDbVersion(dbConnection, vers)
            }
            vers=32
            if (dbVersion < vers){
                dbVersion = vers
                // Song cleanup runs before the author extension table is seeded from hidden
                // authors.
                migrateAuthorsAndSongs(dbConnection, vers)
                createAuthorExtTable(dbConnection, vers)
                setDbVersion(dbConnection, vers)
            }
            vers=33
            if (dbVersion < vers){
                dbVersion = vers
                migrateAuthorsAndSongs(dbConnection, vers)
                setDbVersion(dbConnection, vers)
            }
            vers=34
            if (dbVersion < vers){
                dbVersion = vers
                // Merges duplicate authors, rewriting GS_SA links and deleting author rows, all in
                // one transaction.
                mergeDuplicateAuthors(dbConnection, vers)
                setDbVersion(dbConnection, vers)
            }
            vers=35
            if (dbVersion < vers){
                // Unlike the blocks just before it, this block updates dbVersion only after the
                // step and the write succeed.
                migrateSongs(dbConnection, vers)
                setDbVersion(dbConnection, vers)
                dbVersion = vers
            }

            // Any start from 8 to 35, except 25, ends at 35 here. A stored version above 35 skips
            // every block and is rejected with code 3009.
            if (dbVersion != 35) {
                throw ErrorCodeException(3009, null, "Version $dbVersion != 35")
            }
        }

        companion object
}
