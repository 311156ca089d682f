/*
 * Runs a fresh install through a SongsModel built by hand over a fake ContextHolder, without the
 * app's own Application. Each test starts Koin with a DbThreadHolder factory and a NonDbExecutor,
 * then builds the model. The test waits until the database state is InitComplete and then makes
 * four checks in order: it reads authors, reads one author's songs, marks a favourite and reads it
 * back, and searches. The After step closes the database on the model's thread before stopping
 * Koin.
 */
package ru.garrimex.guitarsongs.core.model

import android.app.Application
import org.robolectric.annotation.Config
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import ru.garrimex.concurrency.observable.Observable
import ru.garrimex.guitarsongs.billing.ProductStateStore
import ru.garrimex.guitarsongs.core.broadcast.EventBroadcaster
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.SongOwnership
import ru.garrimex.guitarsongs.core.model.concurrency.ConcurrencyFactory
import ru.garrimex.guitarsongs.core.model.concurrency.DbThreadHolder
import ru.garrimex.guitarsongs.core.model.concurrency.NonDbExecutor
import ru.garrimex.guitarsongs.db.TestEnvironment
import ru.garrimex.guitarsongs.db.await
import ru.garrimex.guitarsongs.db.first
import ru.garrimex.guitarsongs.db.fake
import ru.garrimex.io.FileSystem
import ru.garrimex.platform.ContextHolder

/** A fresh install through SongsModel: the bundled database is copied, migrated and read. */
@RunWith(RobolectricTestRunner::class)
// A plain Application: the app's own one starts Koin, which these tests set up themselves.
@Config(application = Application::class)
class SongsModelTest {
    /**
     * fake maps method names to the values the proxy returns, so the environment answers only
     * these calls from the test folders and assets.
     */
    private val env = fake(ContextHolder::class.java, mapOf(
        "getContext" to TestEnvironment.platform.context,
        "getSongArchive" to TestEnvironment.platform.songArchive,
        "getLocalizer" to TestEnvironment.localizer,
        "getSyncTask" to TestEnvironment.emptyDbFolder(),
        "getRegionId" to 1,
        // the folder an older version kept its files in: holds no database here
        "getLoadTask" to FileSystem(File(System.getProperty("java.io.tmpdir")).apply { mkdirs() })))
    /**
     * The settings read from the same fake environment and from test preferences.
     */
    private val settings = AppSettings(env, TestEnvironment.preferences())
    private lateinit var model: SongsModel

    @Before
    fun start() {
        startKoin {
            modules(module {
                // A factory with a parameter builds a new holder, read-only or not, each time it
                // is resolved.
                factory { (readOnly: Boolean) ->
                    DbThreadHolder(env, TestEnvironment.assets, settings, TestEnvironment.analytics, readOnly)
                }
                single { NonDbExecutor() }
            })
        }
        // as core/SongsModelSingleton builds it
        model = SongsModel(env, settings, TestEnvironment.analytics, fake(ProductStateStore::class.java), EventBroadcaster())
    }

    @After
    fun stop() {
        // The database is closed on the model's own thread, and await blocks until that finishes,
        // so Koin stops only after the close.
        await<Any?> { done -> ConcurrencyFactory.createCompletable(model.getDefaultThread(), Unit) { _, dao -> dao.closeDb() }.subscribe { done(null) } }
        stopKoin()
    }


    @Test
    fun freshInstallLoadsAuthorsSongsFavouritesAndSearch() {
        // The state stream can emit several states, and only InitComplete ends the wait. An error
        // is rethrown to fail the test.
        await<Unit> { done -> model.getDbState().subscribe({ if (it == SongsModel.InitState.InitComplete) done(Unit) }, { throw it }) }

        // first takes the first emission, and the pair's first part is the list.
        val authors = first<Pair<List<GsAuthor>, String>>(model.loadAuthors(SongsModel.AuthorListType.Main)).first
        assertEquals(listOf("Дворовый ансамбль", "Лесные барды"), authors.map { it.name })

        val songs = first<Pair<List<SongAuthor>, String>>(
            model.loadAuthorSongs(authors[0].name, SongOwnership.System)).first
        assertEquals(listOf("Дорога домой", "Костёр у реки"), songs.map { it.name })

        // The second song is marked as a favourite. Its guid must be set, or requireSongGuid
        // fails.
        await<Unit> { done -> model.setSongsFavorite(listOf(songs[1].requireSongGuid()), true).subscribe { done(Unit) } }
        val favourites = first<Pair<List<SongAuthor>, String>>(model.loadSongs(SongsModel.ListType.Fav)).first
        assertEquals(listOf("Костёр у реки"), favourites.map { it.name })

        settings.isAuthorsModeEnabled = false
        val found = await<List<SongAuthor>> { done ->
            var last: List<SongAuthor> = emptyList()
            @Suppress("UNCHECKED_CAST")
            model.search("harbour").subscribeWithComplete({ last = it as List<SongAuthor> }, { throw it }, { done(last) })
        }
        // A result holds either a song or an author, and the name is taken from the song when
        // there is one.
        assertEquals(listOf("The Harbour Lights", "Harbour Song"), found.map { it.song?.name ?: it.getAuthor()!!.name })
    }
}
