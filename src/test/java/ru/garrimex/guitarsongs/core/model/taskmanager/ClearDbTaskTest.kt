/*
 * Runs ClearDbTask directly on the model's database thread after a fresh install. It then checks
 * the result code, that selected languages are emptied, that the FTS table is marked stale, that
 * songs.db is back in the test folder, and that authors still load. Kotlin runs field initializers
 * and the init block in textual order, so Koin starts before taskScope and model are built. JUnit
 * builds a new instance for each test, so each test gets its own Koin context. stop closes the
 * task scope, then the database, then Koin.
 */
package ru.garrimex.guitarsongs.core.model.taskmanager

import android.app.Application
import org.robolectric.annotation.Config
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import ru.garrimex.concurrency.observable.Observable
import ru.garrimex.guitarsongs.billing.ProductStateStore
import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.broadcast.EventBroadcaster
import ru.garrimex.guitarsongs.core.bundle.getResult
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.model.AppSettings
import ru.garrimex.guitarsongs.core.model.SongsModel
import ru.garrimex.guitarsongs.core.model.concurrency.ConcurrencyFactory
import ru.garrimex.guitarsongs.core.model.concurrency.DbThreadHolder
import ru.garrimex.guitarsongs.core.model.concurrency.NonDbExecutor
import ru.garrimex.guitarsongs.core.model.taskmanager.tasks.ClearDbTask
import ru.garrimex.guitarsongs.core.utils.Localizer
import ru.garrimex.guitarsongs.db.TestEnvironment
import ru.garrimex.guitarsongs.db.await
import ru.garrimex.guitarsongs.db.first
import ru.garrimex.guitarsongs.db.fake
import ru.garrimex.io.FileSystem
import ru.garrimex.platform.ContextHolder

/** Job 40, "clear the database": ClearDbTask on the installed asset resets the language and FTS settings and leaves a working database. */
@RunWith(RobolectricTestRunner::class)
// A plain Application: the app's own one starts Koin, which these tests set up themselves.
@Config(application = Application::class)
class ClearDbTaskTest {
    /**
     * The folder is kept as a field, so the test can check that songs.db exists in it after
     * clearing.
     */
    private val dbFolder = TestEnvironment.emptyDbFolder()
    /**
     * The localizer fake returns fixed texts for the two names given, defaultFolderName and
     * clearDataProgressText.
     */
    private val env = fake(ContextHolder::class.java, mapOf(
        "getContext" to TestEnvironment.platform.context,
        "getSongArchive" to TestEnvironment.platform.songArchive,
        "getLocalizer" to fake(Localizer::class.java, mapOf(
            "defaultFolderName" to "Favourites", "clearDataProgressText" to "Clearing the database…")),
        "getSyncTask" to dbFolder,
        "getRegionId" to 1,
        "getLoadTask" to FileSystem(File(System.getProperty("java.io.tmpdir")).apply { mkdirs() })))
    private val settings = AppSettings(env, TestEnvironment.preferences())

    /**
     * The init block sits before taskScope and model, so anything they resolve from Koin while
     * being built is already registered.
     */
    init {
        startKoin { modules(module {
            factory { (readOnly: Boolean) ->
                DbThreadHolder(env, TestEnvironment.assets, settings, TestEnvironment.analytics, readOnly)
            }
            single { NonDbExecutor() }
            single<DeviceEnvironment> { env }
            single<AnalyticsLogger> { TestEnvironment.analytics }
            single { settings }
            // A fake TaskListener lets the task report to a listener without anything acting on
            // it.
            single<TaskListener> { fake(TaskListener::class.java) }
        }) }
    }
    // as TaskManager.runTask gets its tasks' scope
    private val taskScope = ScopeHolder()
    private val model = SongsModel(env, settings, TestEnvironment.analytics, fake(ProductStateStore::class.java), EventBroadcaster())

    @After
    fun stop() {
        // The scope is closed first, then the database on its own thread, and Koin last, after
        // both.
        taskScope.close()
        await<Any?> { done -> ConcurrencyFactory.createCompletable(model.getDefaultThread(), Unit) { _, dao -> dao.closeDb() }.subscribe { done(null) } }
        stopKoin()
    }


    @Test
    fun clearDbResetsItsSettingsAndLeavesAWorkingDatabase() {
        await<Unit> { done -> model.getDbState().subscribe({ if (it == SongsModel.InitState.InitComplete) done(Unit) }, { throw it }) }
        // Non-default values are set, so the reset done by the task can be seen.
        settings.setSelectedLanguages(listOf("1", "2"))
        settings.isFtsTableStale = false

        var code = 0
        // The task is called on the model's database thread with that thread's dao, and its result
        // code is captured for the check below.
        await<Unit> { done ->
            ConcurrencyFactory.createCompletable(model.getDefaultThread(), Unit) { _, dao ->
                code = ClearDbTask(taskScope.scope, dao).call().getResult()
            }.subscribe { done(Unit) }
        }

        // The code the task returns on this path is 0xFFFF.
        assertEquals(0xFFFF, code)
        assertEquals(emptyList<String>(), settings.selectedLanguages(false))
        assertTrue(settings.isFtsTableStale)
        // clearAllData hands back a valid database (validated, from the bundled asset when missing)
        assertTrue(dbFolder.resolveChild("songs.db")!!.exists())
        val authors = first<Pair<List<GsAuthor>, String>>(model.loadAuthors(SongsModel.AuthorListType.Main)).first
        // Two authors, the same count as a fresh install, show that the database was reloaded and
        // is usable.
        assertEquals(2, authors.size)
    }
}
