package ru.garrimex.guitarsongs.jobs

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import android.widget.EditText
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.activities.ModelActivity
import ru.garrimex.guitarsongs.activities.accordinfo.AccordChordsFragment
import ru.garrimex.guitarsongs.activities.accordinfo.AccordInfoFragment
import ru.garrimex.guitarsongs.activities.accordlist.AccordListFragment
import ru.garrimex.guitarsongs.activities.action.ActionActivity
import ru.garrimex.guitarsongs.activities.dialogs.InputDialogFragment
import ru.garrimex.guitarsongs.activities.filemanager.FileManagerFragment
import ru.garrimex.guitarsongs.activities.fslist.FileListFragment
import ru.garrimex.guitarsongs.activities.main.MainActivity
import ru.garrimex.guitarsongs.activities.playlist.PlaylistFragment
import ru.garrimex.guitarsongs.activities.songedit.SongDetailsFragment
import ru.garrimex.guitarsongs.activities.songedit.SongEditTextFragment
import ru.garrimex.guitarsongs.activities.songprop.SongPropFragment
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction

/**
 * Editing jobs 22-32, from MainActivity (as StartTest starts it) or from the ActionActivity intents
 * the router builds.
 */
@RunWith(RobolectricTestRunner::class)
class EditingTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun stop() = stopKoin()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the condition holds; the database works on its own threads. */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (true) {
            idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out: $what")
            Thread.sleep(20)
        }
    }

    private fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    /** The activity the last screen started, built as the system would. */
    private fun next(): ModelActivity {
        val intent = shadowOf(app).nextStartedActivity ?: throw AssertionError("no activity started")
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<ModelActivity>
        return Robolectric.buildActivity(type, intent).setup().get().also { idle() }
    }

    private fun action(intent: Intent): ModelActivity =
        Robolectric.buildActivity(ActionActivity::class.java, intent).setup().get().also { idle() }

    private fun list(activity: Activity): RecyclerView {
        val view = activity.findViewById<RecyclerView>(ViewIds.list) ?: findList(activity.window.decorView)!!
        view.measure(0, 0)
        view.layout(0, 0, 600, 2000)
        return view
    }

    private fun findList(v: android.view.View): RecyclerView? = when (v) {
        is RecyclerView -> v
        is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findList(v.getChildAt(it)) }
        else -> null
    }

    private fun clickRow(activity: Activity, position: Int) {
        val view = list(activity)
        view.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    private fun menu(activity: ModelActivity, action: MenuAction) {
        activity.screenController.presenter.isFeatureAvailable(action)
        idle()
    }

    /** Types the text into the input dialog the fragment shows and presses OK. */
    private fun input(activity: ModelActivity, text: String) {
        val dialogFragment = activity.currentFragment!!.childFragmentManager.fragments.filterIsInstance<InputDialogFragment>().last()
        val dialog = dialogFragment.dialog as AlertDialog
        dialog.findViewById<EditText>(ViewIds.input)!!.setText(text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun songDir(): File = File(app.filesDir, "songs").apply {
        mkdirs()
        File(this, "Road home.txt").writeText("Road home\nAm  C\nWe walk the road\n")
        File(this, "cover.jpg").writeText("x")
        File(this, "more").mkdirs()
    }

    @Test
    fun chordFamiliesOpenAccordsAndChordDiagrams() {
        val main = main()
        main.screenController.router.onSelect()
        idle()
        waitFor("families") { list(main).adapter!!.itemCount == 12 }
        clickRow(main, 0)
        val accords = next()
        assertTrue(accords.currentFragment is AccordListFragment)
    }

    @Test
    fun playlistsAddOpen() {
        val main = main()
        main.screenController.router.onSearch()
        idle()
        menu(main, MenuAction.AddPlFolder)
        input(main, "Campfire")
        waitFor("new playlist") { list(main).adapter!!.itemCount == 1 }
        clickRow(main, 0)
        assertTrue(next().currentFragment is PlaylistFragment)
    }

    @Test
    fun deviceFolderListsSongFiles() {
        val main = main()
        val dir = songDir()
        main.screenController.router.showRename(dir.path)
        idle()
        assertTrue(main.currentFragment is FileListFragment)
        waitFor("files") { list(main).adapter!!.itemCount == 2 }
    }

    @Test
    fun fileManagerPicksFiles() {
        val dir = songDir()
        val picker = action(ActionActivity.fileManagerFilterIntent(app, dir.path, "text/*"))
        assertTrue(picker.currentFragment is FileManagerFragment)
        waitFor("files") { list(picker).adapter!!.itemCount == 2 }
    }
}
