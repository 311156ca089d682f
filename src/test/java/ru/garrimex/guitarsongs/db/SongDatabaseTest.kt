/*
 * Checks SongDatabase on a real SQLite file under Robolectric. Each test builds it with
 * TestEnvironment's fakes over a fresh folder and calls validateDbFile, then reads through the
 * settings, authorToSong, songs, seds and authors members. The opened database is kept in one
 * field so that close runs after every test.
 */
package ru.garrimex.guitarsongs.db

import android.app.Application
import org.robolectric.annotation.Config
import android.database.sqlite.SQLiteDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.garrimex.guitarsongs.core.Guid
import ru.garrimex.guitarsongs.core.entities.enums.SyncSetting
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.io.FileEntry
import ru.garrimex.io.FileSystem

@RunWith(RobolectricTestRunner::class)
// A plain Application: the app's own one starts Koin, which these tests set up themselves.
@Config(application = Application::class)
class SongDatabaseTest {
    /**
     * Holds the last database opened; it stays null when a test fails before open, and close then
     * does nothing.
     */
    private var database: SongDatabase? = null

    private fun open(folder: FileEntry) = SongDatabase(TestEnvironment.platform, TestEnvironment.assets,
        TestEnvironment.preferences(), TestEnvironment.analytics, folder).also { database = it }

    @After
    fun close() {
        database?.close()
    }

    @Test
    fun freshInstallCopiesBundledDatabaseAndReadsIt() {
        val db = open(TestEnvironment.emptyDbFolder())
        // validateDbFile runs before any read: with no songs.db in the folder, this test expects
        // it to bring in the bundled database.
        db.validateDbFile()

        assertEquals(41, db.settings.getSetting(SyncSetting.EDbVersion).toInt())
        val authors = db.authorToSong.getAuthorsByLanguage(1, false, true, true)
        assertEquals(listOf("Дворовый ансамбль", "Лесные барды"), authors.map { it.name })
        val songs = db.authorToSong.getSongsOfAuthor(authors[0], true)
        assertEquals(listOf("Дорога домой", "Костёр у реки"), songs.map { it.name })

        db.seds.setFavorite(songs[1].guid!!, true)
        assertEquals(listOf("Костёр у реки"), db.authorToSong.getFavoriteSongs(true).map { it.name })
        assertEquals(listOf("Harbour Song"), db.authorToSong.searchSongs("harbour", true, true, true).map { it.name })
        // searchByFullText is called only after createSearchIndex; the query "костер", written
        // without ё, must still find "Костёр у реки".
        db.authorToSong.createSearchIndex()
        assertEquals(listOf("Костёр у реки"), db.authorToSong.searchByFullText("костер реки", true).map { it.name })
    }

    @Test
    fun upgradesVersion8DatabaseToCurrent() {
        val folder = TestEnvironment.emptyDbFolder()
        // The old file is written straight through SQLite before open, from statements split on
        // ";\n", so validateDbFile finds an existing version-8 database to upgrade.
        SQLiteDatabase.openOrCreateDatabase(folder.resolveChild("songs.db")!!.path, null).use { old ->
            javaClass.getResource("/songs-v8.sql")!!.readText().split(";\n").filter { it.isNotBlank() }
                .forEach { old.execSQL(it) }
        }

        val db = open(folder)
        db.validateDbFile()

        assertEquals(41, db.settings.getSetting(SyncSetting.EDbVersion).toInt())
        val song = Guid(2, 1)
        assertEquals("Костёр у реки", db.songs.getByGuid(song)!!.name)
        // the version-8 favourite became the song's favourite flag, the author took the song's language
        assertTrue(db.seds.findByGuid(song)!!.isFav)
        assertEquals(1, db.authors.findAuthorByGuid(Guid(1, 1))!!.langId)
    }

    @Test
    fun refusesFreshInstallWithoutFreeSpace() {
        val folder = TestEnvironment.emptyDbFolder()
        // Delegates every FileEntry call to folder except getLastModified, which answers 100L *
        // 1024 * 1024 = 104857600.
        val fullDisk = object : FileEntry by folder {
            override fun getLastModified() = 100L * 1024 * 1024
        }
        // The try expression yields null when validateDbFile returns normally, so the error-code
        // assertion then fails.
        val error = try {
            open(fullDisk).validateDbFile()
            null
        } catch (e: ErrorCodeException) {
            e
        }
        assertEquals(25, error?.errorCode)
        // The refusal must leave no songs.db behind in the folder.
        assertTrue(!(folder.resolveChild("songs.db") as FileSystem).file.exists())
    }
}
