package ru.garrimex.guitarsongs.jobs

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import android.widget.CompoundButton
import org.junit.Assert.assertFalse
import ru.garrimex.guitarsongs.activities.accordinfo.AccordChordsFragment
import ru.garrimex.guitarsongs.activities.dialogs.ChoiceDialog
import ru.garrimex.guitarsongs.activities.dialogs.MetronomeDialog
import ru.garrimex.guitarsongs.activities.general.ComplaintFragment
import ru.garrimex.guitarsongs.activities.songcomment.SongCommentsFragment
import java.io.File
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.activities.action.ActionActivity
import ru.garrimex.guitarsongs.activities.main.MainActivity
import ru.garrimex.guitarsongs.activities.songtext.SongTextFragment
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.SongOwnership
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.model.SongsModel
import ru.garrimex.guitarsongs.core.screens.base.routers.MainRouter
import ru.garrimex.guitarsongs.db.await
import ru.garrimex.guitarsongs.db.first

@RunWith(RobolectricTestRunner::class)
// Real font metrics, so the song text lays out in lines and chords as on a device.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReadingTest {

    private val started = mutableListOf<ActivityController<*>>()
    private val app get() = RuntimeEnvironment.getApplication()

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

    private val model get() = GlobalContext.get().get<SongsModel>()

    /** A catalogue author's songs ("Дорога домой", "Костёр у реки"), as the author's song list shows them. */
    private fun songs(): List<SongAuthor> {
        await<Unit> { done -> model.getDbState().subscribe({ if (it == SongsModel.InitState.InitComplete) done(Unit) }, { throw it }) }
        return first<Pair<List<SongAuthor>, String>>(model.loadAuthorSongs("Дворовый ансамбль", SongOwnership.System)).first
    }

    private fun <T : android.app.Activity> start(type: Class<T>, intent: Intent?): T =
        Robolectric.buildActivity(type, intent).also { started.add(it) }.setup().get().also { idle() }

    /** Opens the song at position from MainActivity through its router, as a song list does. */
    private fun openSong(position: Int, title: String): ActionActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).create().also { started.add(it) }.get()
        idle()
        main.screenController.scope.get<MainRouter>().openSongsAt(songs(), position)
        val song = start(ActionActivity::class.java, shadowOf(app).nextStartedActivity)
        waitFor { song.supportActionBar?.title == title }
        render(song.page().requireView().findViewById(ViewIds.songWidget))
        return song
    }

    /** Draws the screen, as the display would: the song widget lays out its text and chords. */
    private fun render(root: View) {
        idle()
        root.draw(Canvas(Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)))
        idle()
    }

    /** A menu item or control of the song screen, handed to the activity's presenter as the fragment does. */
    private fun ActionActivity.act(action: MenuAction) {
        screenController.presenter.isFeatureAvailable(action)
        idle()
    }

    private fun ActionActivity.page(): SongTextFragment =
        supportFragmentManager.fragments.first().childFragmentManager.fragments
            .filterIsInstance<SongTextFragment>().first { it.hasControl }

    private fun Fragment.dialog(tag: String) = childFragmentManager.findFragmentByTag(tag)
        ?: requireActivity().supportFragmentManager.findFragmentByTag(tag)

    private fun nextScreen(): Intent = shadowOf(app).nextStartedActivity

    @Test
    fun openSongFromListSwipeAndOpenFile() {
        val song = openSong(0, "Дорога домой")
        song.act(MenuAction.SwipeNext)
        waitFor { song.supportActionBar?.title == "Костёр у реки" }

        // A text file with chords, opened in the song-text screen.
        val file = File(app.filesDir, "Песня.txt").apply { writeText(">Am   Dm\nГорит костёр\n") }
        val text = start(ActionActivity::class.java, ActionActivity.songTextIntent(app, file.path))
        waitFor { text.supportActionBar?.title == "Песня" }
    }

    @Test
    fun transposeAndChords() {
        val song = openSong(1, "Костёр у реки")
        song.act(MenuAction.Transpose)
        val picker = song.page().dialog("TSA.TTDT") as ChoiceDialog
        // Picking a step stores the song's key; the song comes back transposed.
        picker.listener!!.onPickProgress(picker, 7)
        val sa = songs()[1]
        waitFor { first<SongAuthor>(model.loadSongAuthor(sa.requireSongGuid(), sa.requireAuthorGuid())).song!!.sed.hasTransposeNum }

        song.act(MenuAction.ShowAllChords)
        val chords = nextScreen()
        assertEquals(AccordChordsFragment::class.java, chords.extras!!.getSerializable("AA.DFC"))
    }

    @Test
    fun scrollFullscreenKeepScreenOn() {
        val song = openSong(1, "Костёр у реки")
        val view = song.page().requireView()
        assertTrue(view.keepScreenOn)
        song.act(MenuAction.StartScrolling)
        song.act(MenuAction.PauseScrolling)
        song.act(MenuAction.EnterFullscreen)
        assertEquals(View.VISIBLE, view.findViewById<View>(ViewIds.exitFullscreen).visibility)
        song.act(MenuAction.ExitFullscreen)
        assertEquals(View.VISIBLE, view.findViewById<View>(ViewIds.enterFullscreen).visibility)
    }

    @Test
    fun metronomeFavouritesInfoComplaint() {
        val song = openSong(1, "Костёр у реки")
        // The metronome's tempo needs the full version: switching it on shows the unlock text.
        song.act(MenuAction.MetronomeSettings)
        val metronome = song.page().dialog("MPD.MSDT") as MetronomeDialog
        val settings = metronome.dialog!!.findViewById<CompoundButton>(ViewIds.swEnabled)
        settings.isChecked = true
        idle()
        assertEquals(View.VISIBLE, metronome.dialog!!.findViewById<View>(ViewIds.tvProInfo).visibility)
        assertFalse(metronome.dialog!!.findViewById<View>(ViewIds.rb60).isEnabled)
        metronome.dismiss()
        idle()

        song.act(MenuAction.AppendToFav)
        waitFor { first<Pair<List<SongAuthor>, String>>(model.loadSongs(SongsModel.ListType.Fav)).first.any { it.name == "Костёр у реки" } }
        song.act(MenuAction.Information)
        assertEquals(SongCommentsFragment::class.java, nextScreen().extras!!.getSerializable("AA.DFC"))
        song.act(MenuAction.PostComplain)
        assertEquals(ComplaintFragment::class.java, nextScreen().extras!!.getSerializable("AA.DFC"))
    }
}
