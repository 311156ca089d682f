/*
 * Drives the list screens, the song editor, the song screen and the file picker in Robolectric as
 * a user would, then checks what the app stored through the SongsModel held in Koin's global
 * context. Each test opens a section, follows each newly started screen with next, and polls the
 * main looper until asynchronous database results show before it asserts. Koin is stopped after
 * every test, so the model is looked up on each use rather than kept.
 */
package ru.garrimex.guitarsongs.jobs

import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import java.io.File
import java.time.Duration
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
import ru.garrimex.guitarsongs.R
import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.activities.action.ActionActivity
import ru.garrimex.guitarsongs.activities.dialogs.InputDialogFragment
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.getStringListOrUris
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.entities.GsFolder
import ru.garrimex.guitarsongs.core.entities.Playlist
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.SongOwnership
import ru.garrimex.guitarsongs.core.model.SongsModel
import ru.garrimex.guitarsongs.core.screens.main.presenters.ListItem.Primary.PrimaryId
import ru.garrimex.guitarsongs.db.first
import ru.garrimex.platform.fromIntent

/**
 * The toolbar menus and the selection bar of the list screens, the playlist, the song editor, the
 * song screen and the file picker, tapped as a user taps them.
 */
@RunWith(RobolectricTestRunner::class)
class MenusTest {

    /**
     * A getter, so each use reads the application Robolectric made for the running test, not one
     * captured when the class was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Stopping Koin after each test leaves the global context empty for the next test's
     * application; a second start while one is running would fail.
     */
    @After
    fun stop() = stopKoin()

    private val model get() = GlobalContext.get().get<SongsModel>()

    @Test
    fun authorListSongListAndSongEditor() {
        // My songs: add an author, rename it from the selection bar.
        val my = openSection(PrimaryId.MENU_MY_SONGS_ID)
        tap(my, R.string.action_add_author)
        input(my, "Campfire Crew")
        // A lambda rather than a value, because the list reloads after each change and the row's
        // index must be found again on every call; it gives -1 until the author shows, and the
        // prefix finds it both as Campfire Crew and after the rename to Campfire Band.
        val crew = { items(my).indexOfFirst { (it as GsAuthor).name.startsWith("Campfire") } }
        waitFor("the new author") { crew() >= 0 }
        // The long press selects the row, so the selection bar's edit action works on this author.
        row(my, crew()).performLongClick()
        idle()
        tapSelected(my, R.string.action_edit_author)
        input(my, "Campfire Band")
        waitFor("the renamed author") { items(my).any { (it as GsAuthor).name == "Campfire Band" } }

        // The author's songs: add a song; the editor saves it, with undo on its text page.
        row(my, crew()).performClick()
        idle()
        val songs = next()
        tap(songs, R.string.action_add_song)
        val editor = next()
        editor.findViewById<EditText>(ViewIds.name_edit).setText("Evening song")
        editor.findViewById<View>(ViewIds.save_button).performClick()
        idle()
        val text = editor.findViewById<EditText>(ViewIds.song_text_edit)
        text.setText("Am C")
        // The real sleep plus 500 ms of looper time let the first text settle before the second is
        // set, so that the undo below restores "Am C", as asserted.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        text.setText("Am C\nWe sing")
        tap(editor, R.string.action_undo)
        assertEquals("Am C", text.text.toString())
        editor.onBackPressed()
        idle()
        // The save item finishes the editor only once the song is stored, which the next line
        // polls for.
        tap(editor, R.string.action_save)
        waitFor("saved") { editor.isFinishing }
        @Suppress("UNCHECKED_CAST")
        val saved = first<Pair<List<SongAuthor>, String>>(model.loadAuthorSongs("Campfire Band", SongOwnership.My)).first
        assertEquals(listOf("Evening song"), saved.map { it.name })
    }

    @Test
    fun songScreenSelectionBarAndPlaylistSort() {
        val main = openSection(PrimaryId.MENU_SONGS_ID)
        items(main)
        row(main, 0).performClick()
        idle()
        val songs = next()
        // The first song is kept to match the song screen's title and, later, the favourites and
        // the playlist.
        val song = items(songs)[0] as SongAuthor
        // The song screen offers favourites.
        row(songs, 0).performClick()
        idle()
        val screen = next()
        waitFor("the song") { title(screen) == song.name }
        tap(screen, R.string.action_append_to_fav)
        // Polls the favourites, because the add is written asynchronously.
        waitFor("favourite") {
            @Suppress("UNCHECKED_CAST")
            first<Pair<List<SongAuthor>, String>>(model.loadSongs(SongsModel.ListType.Fav)).first.any { it.name == song.name }
        }

        // A long press selects the song; the selection bar adds it to a new playlist.
        row(songs, 0).performLongClick()
        idle()
        tapSelected(songs, R.string.action_item_add_to_pl)
        // With other playlists the choice comes first; its neutral button asks for a new one.
        if (dialogs(songs).none { it is InputDialogFragment }) {
            (dialogs(songs).last().dialog as AlertDialog).getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
            idle()
        }
        input(songs, "Road trip")

        // The playlist's own menu sorts it and keeps the order.
        val playlists = openSection(PrimaryId.MENU_PLAYLISTS_ID)
        waitFor("the playlist") { items(playlists).any { (it as GsFolder).name == "Road trip" } }
        // The index is looked up again here, since rows may shift while the list loads.
        row(playlists, items(playlists).indexOfFirst { (it as GsFolder).name == "Road trip" }).performClick()
        idle()
        val playlist = next()
        // Each entry's song is taken with !!, and the new playlist must hold only the selected
        // song.
        assertEquals(listOf(song.name), items(playlist).map { (it as Playlist).getSong()!!.name })
        tap(playlist, R.string.action_enter_sort_mode)
        tap(playlist, R.string.action_sort_by_author_name)
        tap(playlist, R.string.action_sort_by_song_name)
        tap(playlist, R.string.action_save_sort)
        assertEquals("Road trip", title(playlist))
        tap(playlist, R.string.action_enter_sort_mode)
    }

    @Test
    fun filePickerAcceptsAFolder() {
        openSection(PrimaryId.MENU_SONGS_ID)
        // mkdirs makes the folder before the picker opens at it; its path is also the expected
        // answer.
        val dir = File(app.filesDir, "backups").apply { mkdirs() }
        val picker = Robolectric.buildActivity(ActionActivity::class.java,
            ActionActivity.fileManagerOpenIntent(app, dir.path)).setup().get().also { idle() }
        tap(picker, R.string.action_accept)
        assertTrue(picker.isFinishing)
        // The picker's result carries the accepted folder as a one-item Paths list.
        assertEquals(listOf(dir.path), shadowOf(picker).resultIntent.fromIntent().getStringListOrUris(BundleKey.Paths))
    }
}
