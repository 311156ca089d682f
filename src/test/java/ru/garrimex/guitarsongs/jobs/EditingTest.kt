package ru.garrimex.guitarsongs.jobs

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import java.nio.file.Paths
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.garrimex.guitarsongs.R
import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.activities.ModelActivity
import ru.garrimex.guitarsongs.activities.accordinfo.AccordChordsFragment
import ru.garrimex.guitarsongs.activities.accordinfo.AccordInfoFragment
import ru.garrimex.guitarsongs.activities.accordlist.AccordListFragment
import ru.garrimex.guitarsongs.activities.action.ActionActivity
import ru.garrimex.guitarsongs.activities.base.BaseItemAdapter
import ru.garrimex.guitarsongs.activities.dialogs.AlertDialogFragment
import ru.garrimex.guitarsongs.activities.fragments.drawer.SidePanelAdapter
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.getStringListOrUris
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.entities.GsFolder
import ru.garrimex.guitarsongs.core.entities.Playlist
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.SongOwnership
import ru.garrimex.guitarsongs.core.entities.enums.InstrumentType
import ru.garrimex.guitarsongs.core.entities.enums.SongLanguage
import ru.garrimex.guitarsongs.core.model.AppSettings
import ru.garrimex.guitarsongs.core.model.SongsModel
import ru.garrimex.guitarsongs.core.utils.AccordTransposer
import ru.garrimex.guitarsongs.core.utils.Chord
import ru.garrimex.guitarsongs.core.screens.main.presenters.ListItem.Primary.PrimaryId
import ru.garrimex.guitarsongs.db.first
import ru.garrimex.io.FileEntry
import ru.garrimex.platform.fromIntent
import stubserver.SongServer

/**
 * Editing jobs from their screens: a catalogue song edited as a copy, songs imported into a
 * playlist through the file picker, the cloud pickers, authors hidden, copies and deletions,
 * playlists and their share, device folders. The database stays for the whole class, and the
 * catalogue shows one author in the device's language: its song is edited, then copied and deleted
 * with my author (which hides the song), and the author is hidden and restored last.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class EditingTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun stop() = stopKoin()

    /** The song server stand-in, started by the test that sets it as the app's server. */
    private val server = lazy { SongServer(Paths.get("stubs/stubserver/catalogue.txt")) }

    @After
    fun stopServer() {
        if (server.isInitialized()) server.value.stop()
    }

    private val model get() = GlobalContext.get().get<SongsModel>()

    @Suppress("UNCHECKED_CAST")
    private fun songs(author: String, ownership: SongOwnership) =
        first<Pair<List<SongAuthor>, String>>(model.loadAuthorSongs(author, ownership)).first

    /** Song files in the folder the pickers open first: a text, an OpenSong page, a folder. */
    private fun songFiles(): File = app.getExternalFilesDir(null)!!.apply {
        File(this, "Road home.txt").writeText("Road home\nAm  C\nWe walk the road\n")
        File(this, "Night.html").writeText("<html><body><div id=\"title\">Night</div><div id=\"author\">Night Riders</div>" +
            "<table><tr><td class=\"chords\">Em G</td></tr><tr><td class=\"lyrics\">Stars above</td></tr></table></body></html>")
        File(this, "cover.jpg").writeText("x")
        File(this, "campfire").mkdirs()
        File(this, "campfire/Embers.txt").writeText("Embers\nEm G\nThe fire is low\n")
    }

    /** Taps the row and gives the screen it opens. */
    private fun open(a: Activity, position: Int): Activity {
        row(a, position).performClick()
        idle()
        return next()
    }

    private fun names(picker: Activity) = items(picker).map { (it as FileEntry).name }

    /** Accepts the picker's selection; its answer goes back to the screen that opened it. */
    private fun accept(picker: Activity, screen: Activity) {
        tapSelected(picker, R.string.action_yes)
        assertTrue(picker.isFinishing)
        shadowOf(screen).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        idle()
    }

    /** Presses OK in the message the screen shows. */
    private fun confirm(a: Activity) {
        (dialogs(a).filterIsInstance<AlertDialogFragment>().last().dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun authorNames(a: Activity) = items(a).map { (it as GsAuthor).name }

    /** The rows shown now, none too. */
    private fun rows(a: Activity) = (list(a).adapter as BaseItemAdapter<*>).let { rows -> (0 until rows.itemCount).map { rows.getItem(it) } }

    private fun playlistSongs(playlist: Activity) = items(playlist).map { (it as Playlist).getSong()!!.name }

    @Test
    fun catalogueSongIsEditedAsACopy() {
        val main = openSection(PrimaryId.MENU_SONGS_ID)
        items(main)
        val list = open(main, 0)
        val original = items(list)[0] as SongAuthor
        val song = open(list, 0)
        waitFor("the song") { title(song) == original.name }
        tap(song, R.string.action_edit)
        waitFor("the editor") { shadowOf(app).peekNextStartedActivity() != null }
        val editor = next()
        val name = editor.findViewById<EditText>(ViewIds.name_edit)
        assertEquals(original.name, name.text.toString())
        name.setText(original.name + " (my)")
        tap(editor, R.string.action_save)
        waitFor("saved") { editor.isFinishing }
        // The copy is my song with the catalogue song's text; the catalogue keeps the original.
        val author = original.getAuthor()!!.name
        val copy = songs(author, SongOwnership.My).single()
        assertEquals(original.name + " (my)", copy.name)
        val text = { sa: SongAuthor -> first<SongAuthor>(model.loadSongAuthor(sa.requireSongGuid(), sa.getAuthorGuid()!!)).song!!.text }
        assertEquals(text(original), text(copy))
        assertTrue(original.name in songs(author, SongOwnership.System).map { it.name })
    }

    @Test
    fun importFilesAndAFolderIntoAPlaylist() {
        songFiles()
        val playlists = openSection(PrimaryId.MENU_PLAYLISTS_ID)
        tap(playlists, R.string.action_add_pl_folder)
        input(playlists, "Imported")
        waitFor("the playlist") { items(playlists).any { (it as GsFolder).name == "Imported" } }
        val playlist = open(playlists, items(playlists).indexOfFirst { (it as GsFolder).name == "Imported" })

        // The picker lists the folder and the text files; a tap picks a file, another one more.
        tap(playlist, R.string.action_import_from_file)
        var picker = next()
        assertEquals(listOf("campfire", "Night.html", "Road home.txt"), names(picker))
        row(picker, 1).performClick()
        row(picker, 2).performClick()
        idle()
        accept(picker, playlist)
        waitFor("imported files") { playlistSongs(playlist).sorted() == listOf("Night", "Road home") }
        assertEquals(app.getString(R.string.importedFilesMessage, 2), ShadowToast.getTextOfLatestToast())

        // A long press picks the folder: its songs come in too.
        tap(playlist, R.string.action_import_from_file)
        picker = next()
        names(picker)
        row(picker, 0).performLongClick()
        idle()
        accept(picker, playlist)
        waitFor("imported folder") { "Embers" in playlistSongs(playlist) }
        // A text takes its folder's name as author, the OpenSong page its own.
        assertEquals(listOf("Embers"), songs("campfire", SongOwnership.My).map { it.name })
        assertEquals(listOf("Night"), songs("Night Riders", SongOwnership.My).map { it.name })
    }

    @Test
    fun filePickerKeepsTheLastFileWhenOnlyOneMayBePicked() {
        val dir = songFiles()
        openSection(PrimaryId.MENU_SONGS_ID)
        val picker = Robolectric.buildActivity(ActionActivity::class.java,
            ActionActivity.fileManagerTypeIntent(app, "text/*", dir.path)).setup().get().also { idle() }
        names(picker)
        row(picker, 1).performClick()
        idle()
        row(picker, 2).performClick()
        idle()
        tapSelected(picker, R.string.action_yes)
        assertEquals(listOf(File(dir, "Road home.txt").path),
            shadowOf(picker).resultIntent.fromIntent().getStringListOrUris(BundleKey.Paths))
    }

    @Test
    fun cloudPickersAnswerWithoutAnAccount() {
        openSection(PrimaryId.MENU_SONGS_ID)
        // Google Drive: its sign-in finds no account, the picker says it may not read the folder.
        val drive = Robolectric.buildActivity(ActionActivity::class.java,
            ActionActivity.fileManagerTypeIntent(app, "gs/backup", "gdrive:///")).setup().get()
        waitFor("Drive's answer") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.no_permission_message), ShadowToast.getTextOfLatestToast())
        assertTrue(drive.findViewById<TextView>(ViewIds.noDataText).isShown)
        // Dropbox without an account: the picker goes back.
        val dropbox = Robolectric.buildActivity(ActionActivity::class.java,
            ActionActivity.fileManagerTypeIntent(app, "gs/backup", "dropbox:///")).setup().get()
        idle()
        assertTrue(dropbox.isFinishing)
    }

    @Test
    fun hideACatalogueAuthorAndRestoreIt() {
        // The song server stand-in is the app's server.
        GlobalContext.get().get<AppSettings>().songServerUrl = "http://127.0.0.1:${server.value.start(0)}"
        val main = openSection(PrimaryId.MENU_SONGS_ID)
        val author = authorNames(main)[0]
        row(main, 0).performLongClick()
        idle()
        tapSelected(main, R.string.action_delete)
        confirm(main)
        waitFor("hidden") { rows(main).none { (it as GsAuthor).name == author } }
        // The hidden authors' list shows it; a tap on its row offers to restore it, which downloads
        // it again from the song server.
        tap(main, R.string.action_all_authors)
        val hidden = next()
        assertTrue(author in authorNames(hidden))
        row(hidden, authorNames(hidden).indexOf(author)).performClick()
        idle()
        confirm(hidden)
        waitFor("restored") { rows(main).any { (it as GsAuthor).name == author } }
    }

    @Test
    fun copyToMySongsDeleteAndRemoveFromHistory() {
        // A reader of English songs (the build's region alone gives Russian ones).
        GlobalContext.get().get<AppSettings>().setSelectedLanguages(listOf("2"))
        val main = openSection(PrimaryId.MENU_SONGS_ID)
        val author = authorNames(main)[0]
        val list = open(main, 0)
        val song = items(list)[0] as SongAuthor
        // Reading a song puts it in the history; the song screen marks it a favourite, which the
        // copy to my songs takes.
        val screen = open(list, 0)
        waitFor("the song") { title(screen) == song.name }
        tap(screen, R.string.action_append_to_fav)
        // My songs, open already, shows the copy as it is made.
        val my = openSection(PrimaryId.MENU_MY_SONGS_ID)
        row(main, 0).performLongClick()
        idle()
        tapSelected(main, R.string.action_copy)
        waitFor("copied") { author in authorNames(my) }
        row(my, authorNames(my).indexOf(author)).performLongClick()
        idle()
        tapSelected(my, R.string.action_delete)
        confirm(my)
        waitFor("deleted") { rows(my).none { (it as GsAuthor).name == author } }

        val history = openSection(PrimaryId.MENU_HISTORY_ID)
        assertEquals(song.name, (items(history)[0] as SongAuthor).name)
        row(history, 0).performLongClick()
        idle()
        tapSelected(history, R.string.action_delete)
        confirm(history)
        waitFor("removed from history") { rows(history).isEmpty() }
    }

    @Test
    fun playlistsEditDuplicateDeleteAndShare() {
        val playlists = openSection(PrimaryId.MENU_PLAYLISTS_ID)
        tap(playlists, R.string.action_add_pl_folder)
        input(playlists, "Campfire")
        val names = { items(playlists).map { (it as GsFolder).name } }
        waitFor("the playlist") { "Campfire" in names() }
        row(playlists, names().indexOf("Campfire")).performLongClick()
        idle()
        tapSelected(playlists, R.string.action_edit_pl_folder)
        input(playlists, "Bonfire")
        waitFor("renamed") { "Bonfire" in names() }
        row(playlists, names().indexOf("Bonfire")).performLongClick()
        idle()
        tapSelected(playlists, R.string.action_duplicate_pl_folder)
        input(playlists, "Bonfire 2")
        waitFor("duplicated") { "Bonfire 2" in names() }
        row(playlists, names().indexOf("Bonfire 2")).performLongClick()
        idle()
        tapSelected(playlists, R.string.action_delete)
        confirm(playlists)
        waitFor("deleted") { rows(playlists).none { (it as GsFolder).name == "Bonfire 2" } }

        // Sharing a playlist is a paid feature: unpaid, its offer comes up.
        val playlist = open(playlists, names().indexOf("Bonfire"))
        tap(playlist, R.string.action_share)
        assertTrue(dialogs(playlist).none { it.tag!!.startsWith("SATFA") })
    }

    @Test
    fun deviceFolderListsSongFiles() {
        val dir = songFiles()
        val folders = openSection(PrimaryId.MENU_FOLDERS_ID)
        // A virtual folder saved while the full version was on.
        model.saveFolder(GsFolder(name = dir.path, isVirtual = true)).subscribe { }
        waitFor("the folder") { items(folders).isNotEmpty() }
        row(folders, 0).performClick()
        idle()
        // The sub-folder and the .txt song; the page and the picture are left out.
        assertEquals(listOf("campfire", "Road home.txt"), items(folders).map { (it as FileEntry).name })
        row(folders, 1).performClick()
        idle()
        waitFor("the song") { title(next()) == "Road home" }
    }

    @Test
    fun songPropertiesAreSaved() {
        val main = openSection(PrimaryId.MENU_SONGS_ID)
        val song = songs("Лесные барды", SongOwnership.System).first()
        main.startActivity(ActionActivity.songPropertiesIntent(main, song))
        val props = next()
        props.findViewById<View>(ViewIds.viewLowerF2).performClick()
        props.findViewById<EditText>(ViewIds.viewLowerW1).setText("capo 2")
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        tap(props, R.string.action_save)
        waitFor("saved") { props.isFinishing }
        waitFor("favourite") {
            song.name in first<Pair<List<SongAuthor>, String>>(model.loadSongs(SongsModel.ListType.Fav)).first.map { it.name }
        }
    }

    @Test
    fun chordFamiliesOpenAccordsAndChordDiagrams() {
        val main = openSection(PrimaryId.MENU_SONGS_ID)
        (main.findViewById<RecyclerView>(ViewIds.drawerList).adapter as SidePanelAdapter).selectItem(PrimaryId.MENU_ACCORDS_ID)
        idle()
        waitFor("families") { items(main).size == 12 }
        val accords = open(main, AccordTransposer.noteNames.indexOf("A")) as ModelActivity
        assertTrue(accords.currentFragment is AccordListFragment)
        waitFor("accords of A") { items(accords).size == 1 }
        assertTrue((open(accords, 0) as ModelActivity).currentFragment is AccordInfoFragment)
        // Choose the ukulele: the family is listed again for it, with the ukulele's chord.
        tap(accords, R.string.action_choose_instrument)
        val choice = dialogs(accords).map { it.dialog }.filterIsInstance<AlertDialog>().last { it.listView != null }
        choice.listView.apply { measure(0, 0); layout(0, 0, 600, 2000) }
        choice.listView.performItemClick(choice.listView.getChildAt(3), 3, 3)
        idle()
        assertEquals(InstrumentType.EUkulele, GlobalContext.get().get<AppSettings>().getInstrument())
        waitFor("accords for the ukulele") { list(accords).adapter!!.itemCount == 1 }
        // All chords of a song.
        val chords = listOf("Am", "C").map { Chord(AccordTransposer(SongLanguage.EGerman, SongLanguage.EGerman), it) }
        val sheet = Robolectric.buildActivity(ActionActivity::class.java, ActionActivity.chordsIntent(app, chords)).setup().get()
        assertTrue(sheet.currentFragment is AccordChordsFragment)
    }

    @Test
    fun virtualFoldersNeedTheFullVersion() {
        val main = openSection(PrimaryId.MENU_FOLDERS_ID)
        tap(main, R.string.action_add_virtual_folder)
        // Unpaid: no folder picker opens.
        assertEquals(null, shadowOf(app).nextStartedActivity?.extras?.getSerializable("AA.DFC"))
    }
}
