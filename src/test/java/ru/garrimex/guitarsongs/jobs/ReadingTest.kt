package ru.garrimex.guitarsongs.jobs

import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import ru.garrimex.guitarsongs.activities.action.ActionActivity
import ru.garrimex.guitarsongs.activities.main.MainActivity
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.SongOwnership
import ru.garrimex.guitarsongs.core.model.SongsModel
import ru.garrimex.guitarsongs.core.screens.base.routers.MainRouter
import ru.garrimex.guitarsongs.db.await
import ru.garrimex.guitarsongs.db.first

@RunWith(RobolectricTestRunner::class)
class ReadingTest {

    private val started = mutableListOf<ActivityController<*>>()

    @After
    fun stop() {
        // Activities leave before Koin stops, so their scopes close with their definitions.
        started.reversed().forEach { it.pause().stop().destroy() }
        stopKoin()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper, where the database's results arrive, until [done] holds. */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < deadline) {
            idle()
            Thread.sleep(5)
        }
        assertTrue(done())
    }

    /** A catalogue author's songs ("Дорога домой", "Костёр у реки"), as the author's song list shows them. */
    private fun songs(): List<SongAuthor> {
        val model = GlobalContext.get().get<SongsModel>()
        await<Unit> { done -> model.getDbState().subscribe({ if (it == SongsModel.InitState.InitComplete) done(Unit) }, { throw it }) }
        return first<Pair<List<SongAuthor>, String>>(model.loadAuthorSongs("Дворовый ансамбль", SongOwnership.System)).first
    }

    /** Opens the song at position from MainActivity through its router, as a song list does. */
    private fun openSong(position: Int): ActionActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).create().also { started.add(it) }.get()
        idle()
        main.screenController.scope.get<MainRouter>().openSongsAt(songs(), position)
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val song = Robolectric.buildActivity(ActionActivity::class.java, intent).also { started.add(it) }.setup().get()
        idle()
        return song
    }

    @Test
    fun openSongShowsText() {
        val song = openSong(1)
        waitFor { song.supportActionBar?.title == "Костёр у реки" }
    }
}
