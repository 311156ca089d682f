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
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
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
import ru.garrimex.guitarsongs.core.entities.enums.ItemAction
import ru.garrimex.guitarsongs.core.entities.enums.SongLanguage
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.entities.Song
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.SongOwnership
import ru.garrimex.guitarsongs.core.model.SongsModel
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.getSA
import ru.garrimex.guitarsongs.core.bundle.getStringListOrUris
import ru.garrimex.guitarsongs.core.bundle.setStringList
import ru.garrimex.guitarsongs.core.screens.base.ScreenType
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter
import ru.garrimex.guitarsongs.core.screens.base.routers.TabType
import ru.garrimex.guitarsongs.core.utils.AccordTransposer
import ru.garrimex.guitarsongs.core.utils.Chord
import ru.garrimex.guitarsongs.activities.authorlist.AuthorListFragment
import ru.garrimex.guitarsongs.activities.dialogs.AlertDialogFragment
import ru.garrimex.guitarsongs.activities.fragments.base.BaseFragment
import ru.garrimex.guitarsongs.db.await
import ru.garrimex.guitarsongs.db.first
import ru.garrimex.platform.fromIntent
import java.time.Duration
import ru.garrimex.guitarsongs.core.model.AppSettings
import ru.garrimex.guitarsongs.core.screens.main.presenters.ListItem.Primary.PrimaryId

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

    /**
     * MainActivity reopens the drawer section chosen last; the tests start at the one they drive.
     */
    private fun main(section: PrimaryId = PrimaryId.MENU_PLAYLISTS_ID): MainActivity {
        GlobalContext.get().get<AppSettings>().lastRootScreenId = section.ordinal
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
    }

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

    private val model get() = GlobalContext.get().get<SongsModel>()

    @Suppress("UNCHECKED_CAST")
    private fun authors(type: SongsModel.AuthorListType) =
        first<Pair<List<GsAuthor>, String>>(model.loadAuthors(type)).first.map { it.name }

    @Suppress("UNCHECKED_CAST")
    private fun songs(author: String, ownership: SongOwnership) =
        first<Pair<List<SongAuthor>, String>>(model.loadAuthorSongs(author, ownership)).first

    /** Lets debounced input and timers run out. */
    private fun settle() {
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    /** The presenter of the screen's fragment, which its selection bar and rows call. */
    private fun presenter(activity: ModelActivity): BasePresenter =
        BaseFragment::class.java.getDeclaredMethod("getPresenter").apply { isAccessible = true }
            .invoke(activity.currentFragment) as BasePresenter

    /** Selected rows and an action of the selection bar. */
    private fun select(activity: ModelActivity, action: ItemAction, vararg positions: Int) {
        presenter(activity).updateSongs(positions.toList())
        presenter(activity).setSongs(action, positions.toList())
        idle()
    }

    /** Presses the positive button of the message the screen shows. */
    private fun confirm(activity: ModelActivity) {
        val dialogs = activity.currentFragment!!.childFragmentManager.fragments + activity.supportFragmentManager.fragments
        val dialog = dialogs.filterIsInstance<AlertDialogFragment>().last().dialog as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Suppress("UNCHECKED_CAST")
    private fun playlists() = first<List<ru.garrimex.guitarsongs.core.entities.GsFolder>>(model.loadFolders(false)).map { it.name }

    @Suppress("UNCHECKED_CAST")
    private fun playlistSongs(name: String) = first<List<Any>>(model.loadFolderItems(
        first<List<ru.garrimex.guitarsongs.core.entities.GsFolder>>(model.loadFolders(false)).first { it.name == name })).size

    @Suppress("UNCHECKED_CAST")
    private fun playlistSongNames(name: String) = first<List<ru.garrimex.guitarsongs.core.entities.Playlist>>(model.loadFolderItems(
        first<List<ru.garrimex.guitarsongs.core.entities.GsFolder>>(model.loadFolders(false)).first { it.name == name }))
        .map { it.getSong()!!.name }

    /** A new playlist, opened, with a text song and an OpenSong page imported into it. */
    private fun importedPlaylist(main: MainActivity, name: String): ModelActivity {
        val dir = songDir()
        File(dir, "Night.html").writeText("<html><body><div id=\"title\">Night</div><div id=\"author\">Night Riders</div>" +
            "<table><tr><td class=\"chords\">Em G</td></tr><tr><td class=\"lyrics\">Stars above</td></tr></table></body></html>")
        menu(main, MenuAction.AddPlFolder)
        input(main, name)
        waitFor("playlist") { name in playlists() && count(main) == playlists().size }
        clickRow(main, playlists().indexOf(name))
        val playlist = next()
        menu(playlist, MenuAction.ImportFromFile)
        assertEquals(FileManagerFragment::class.java, shadowOf(app).nextStartedActivity.extras!!.getSerializable("AA.DFC"))
        // The picker's answer, as FileManagerPresenter sends it.
        playlist.screenController.router.showResultOf(ScreenType.PickFilesScreen.ordinal, IntentBundle().apply {
            setStringList(BundleKey.Paths, arrayListOf(File(dir, "Road home.txt").path, File(dir, "Night.html").path))
        })
        waitFor("imported songs") { playlistSongNames(name).sorted() == listOf("Night", "Road home") }
        waitFor("imported rows") { count(playlist) == 2 }
        return playlist
    }

    private fun count(activity: Activity) = list(activity).adapter!!.itemCount

    private fun songDir(): File = File(app.filesDir, "songs").apply {
        mkdirs()
        File(this, "Road home.txt").writeText("Road home\nAm  C\nWe walk the road\n")
        File(this, "cover.jpg").writeText("x")
        File(this, "more").mkdirs()
    }

    @Test
    fun authorsAddEditHideRestore() {
        // My songs: add an author, then rename it.
        val my = main(PrimaryId.MENU_MY_SONGS_ID)
        assertTrue(my.currentFragment is AuthorListFragment)
        menu(my, MenuAction.AddAuthor)
        input(my, "Campfire Crew")
        waitFor("added author") { "Campfire Crew" in authors(SongsModel.AuthorListType.My) }
        waitFor("author row") { count(my) == authors(SongsModel.AuthorListType.My).size }
        select(my, ItemAction.EditAuthor, authors(SongsModel.AuthorListType.My).indexOf("Campfire Crew"))
        input(my, "Campfire Band")
        waitFor("renamed author") { "Campfire Band" in authors(SongsModel.AuthorListType.My) }

        // Songs: hiding a catalogue author takes it off the list; the hidden list restores it.
        val main = main(PrimaryId.MENU_SONGS_ID)
        val catalogue = authors(SongsModel.AuthorListType.Main)
        waitFor("catalogue") { count(main) == catalogue.size }
        select(main, ItemAction.DeleteItems, 0)
        confirm(main)
        waitFor("hidden") { authors(SongsModel.AuthorListType.Main) == catalogue.drop(1) }
        main.screenController.router.openAuthor(TabType.Hidden.name)
        val hidden = next()
        waitFor("hidden list") { count(hidden) > 0 }
        // Restoring downloads the author's songs again; with no song server where the setting points
        // the error is shown and the author stays hidden.
        GlobalContext.get().get<AppSettings>().songServerUrl = "http://127.0.0.1:9"
        ShadowToast.reset()
        select(hidden, ItemAction.RestoreItems, authors(SongsModel.AuthorListType.Hidden).indexOf(catalogue[0]))
        waitFor("server error shown") { ShadowToast.getLatestToast() != null }
        assertEquals(catalogue.drop(1), authors(SongsModel.AuthorListType.Main))
    }

    @Test
    fun songEditorAddsASongWithUndoAndEditsCatalogueSongAsCopy() {
        val main = main(PrimaryId.MENU_MY_SONGS_ID)
        // As AddSongPresenter opens it: a blank song under my author.
        main.screenController.router.openSongAdd(SongAuthor().apply {
            setSong(Song())
            setAuthor(GsAuthor(name = "Evening Crew"))
        })
        val editor = next()
        assertTrue(editor.currentFragment is SongDetailsFragment)
        editor.findViewById<EditText>(ViewIds.name_edit).setText("Evening song")
        editor.findViewById<android.view.View>(ViewIds.save_button).performClick()
        idle()
        assertTrue(editor.currentFragment is SongEditTextFragment)
        val text = editor.findViewById<EditText>(ViewIds.song_text_edit)
        text.setText("Am C")
        settle()
        text.setText("Am C\nWe sing")
        menu(editor, MenuAction.Undo)
        assertEquals("Am C", text.text.toString())
        menu(editor, MenuAction.Back)
        assertTrue(editor.currentFragment is SongDetailsFragment)
        menu(editor, MenuAction.Save)
        waitFor("saved") { editor.isFinishing }
        assertEquals("Evening song", shadowOf(editor).resultIntent.fromIntent().getSA()!!.name)
        waitFor("my song") { songs("Evening Crew", SongOwnership.My).map { it.name } == listOf("Evening song") }

        // A catalogue song is edited as a copy of my own; the catalogue keeps the original.
        val listed = songs("Дворовый ансамбль", SongOwnership.System).first { it.name == "Дорога домой" }
        // As EditSongPresenter opens it: the whole song, text included.
        val original = first<SongAuthor>(model.loadSongAuthor(listed.requireSongGuid(), listed.getAuthorGuid()!!))
        main.screenController.router.openSongAdd(original)
        val copy = next()
        copy.findViewById<EditText>(ViewIds.name_edit).setText("Дорога домой (моя)")
        menu(copy, MenuAction.Save)
        waitFor("saved copy") { copy.isFinishing }
        assertTrue("Дорога домой" in songs("Дворовый ансамбль", SongOwnership.System).map { it.name })
    }

    @Test
    fun songPropertiesAreSaved() {
        val main = main()
        val song = songs("Лесные барды", SongOwnership.System).first()
        main.startActivity(ActionActivity.songPropertiesIntent(main, song))
        val props = next()
        assertTrue(props.currentFragment is SongPropFragment)
        props.findViewById<android.view.View>(ViewIds.viewLowerF2).performClick()
        props.findViewById<EditText>(ViewIds.viewLowerW1).setText("capo 2")
        settle()
        menu(props, MenuAction.Save)
        waitFor("saved") { props.isFinishing }
        waitFor("favourite") {
            song.name in first<Pair<List<SongAuthor>, String>>(model.loadSongs(SongsModel.ListType.Fav)).first.map { it.name }
        }
    }

    @Test
    fun copyToMySongsAndDeleteMyAuthor() {
        val main = main(PrimaryId.MENU_SONGS_ID)
        val catalogue = authors(SongsModel.AuthorListType.Main)
        waitFor("catalogue") { count(main) == catalogue.size }
        // The copy takes the author's favourite songs.
        val song = songs(catalogue[0], SongOwnership.System).first()
        await<Unit> { done -> model.setSongsFavorite(listOf(song.requireSongGuid()), true).subscribe { done(Unit) } }
        select(main, ItemAction.CopyToMySongs, 0)
        waitFor("copied") { catalogue[0] in authors(SongsModel.AuthorListType.My) }
        val my = main(PrimaryId.MENU_MY_SONGS_ID)
        waitFor("my authors") { count(my) == authors(SongsModel.AuthorListType.My).size }
        select(my, ItemAction.DeleteItems, authors(SongsModel.AuthorListType.My).indexOf(catalogue[0]))
        confirm(my)
        waitFor("deleted") { catalogue[0] !in authors(SongsModel.AuthorListType.My) }
    }

    @Test
    fun chordFamiliesOpenAccordsAndChordDiagrams() {
        val main = main()
        main.screenController.router.onSelect()
        idle()
        waitFor("families") { count(main) == 12 }
        clickRow(main, AccordTransposer.noteNames.indexOf("A"))
        val accords = next()
        assertTrue(accords.currentFragment is AccordListFragment)
        waitFor("accords of A") { count(accords) == 1 }
        clickRow(accords, 0)
        assertTrue(next().currentFragment is AccordInfoFragment)
        // Choose the ukulele: the family is listed again for it (the catalogue has guitar chords only).
        menu(accords, MenuAction.ChooseInstrument)
        val choice = accords.currentFragment!!.childFragmentManager.fragments
            .filterIsInstance<androidx.fragment.app.DialogFragment>().last().dialog as AlertDialog
        choice.listView.apply { measure(0, 0); layout(0, 0, 600, 2000) }
        choice.listView.performItemClick(choice.listView.getChildAt(3), 3, 3)
        idle()
        assertEquals(ru.garrimex.guitarsongs.core.entities.enums.InstrumentType.EUkulele,
            GlobalContext.get().get<AppSettings>().getInstrument())
        waitFor("accords for the ukulele") { count(accords) == 0 }
        // All chords of a song.
        val chords = listOf("Am", "C").map { Chord(AccordTransposer(SongLanguage.EGerman, SongLanguage.EGerman), it) }
        val sheet = action(ActionActivity.chordsIntent(app, chords))
        assertTrue(sheet.currentFragment is AccordChordsFragment)
    }

    @Test
    fun playlistsAddEditDuplicateDeleteAndOpen() {
        val main = main()
        menu(main, MenuAction.AddPlFolder)
        input(main, "Campfire")
        waitFor("new playlist") { "Campfire" in playlists() && count(main) == playlists().size }
        select(main, ItemAction.EditPlFolder, playlists().indexOf("Campfire"))
        input(main, "Bonfire")
        waitFor("renamed") { "Bonfire" in playlists() }
        select(main, ItemAction.DuplicatePlFolder, playlists().indexOf("Bonfire"))
        input(main, "Bonfire 2")
        waitFor("duplicate") { "Bonfire 2" in playlists() && count(main) == playlists().size }
        select(main, ItemAction.DeleteItems, playlists().indexOf("Bonfire 2"))
        confirm(main)
        waitFor("deleted") { "Bonfire 2" !in playlists() }
        clickRow(main, playlists().indexOf("Bonfire"))
        assertTrue(next().currentFragment is PlaylistFragment)

        // Sort a playlist's songs by name and keep the order.
        val playlist = importedPlaylist(main, "Sorted")
        menu(playlist, MenuAction.EnterToSortMode)
        menu(playlist, MenuAction.SortBySongName)
        menu(playlist, MenuAction.SaveSort)
        waitFor("sorted") { playlistSongNames("Sorted") == listOf("Night", "Road home") }
    }

    @Test
    fun virtualFoldersNeedTheFullVersion() {
        val main = main(PrimaryId.MENU_FOLDERS_ID)
        menu(main, MenuAction.AddVirtualFolder)
        // Unpaid: no folder picker opens.
        assertEquals(null, shadowOf(app).nextStartedActivity?.extras?.getSerializable("AA.DFC"))
    }

    @Test
    fun deviceFolderListsSongFiles() {
        val main = main(PrimaryId.MENU_FOLDERS_ID)
        val dir = songDir()
        main.screenController.router.showRename(dir.path)
        idle()
        assertTrue(main.currentFragment is FileListFragment)
        // The sub-folder and the .txt song; the picture is left out.
        waitFor("files") { count(main) == 2 }
        clickRow(main, 1)
        assertEquals(ru.garrimex.guitarsongs.activities.songtext.SongTextFragment::class.java,
            shadowOf(app).nextStartedActivity.extras!!.getSerializable("AA.DFC"))
    }

    @Test
    fun importSongFilesIntoAPlaylist() {
        importedPlaylist(main(), "Imported")
        // The text song takes its folder's name as author, the OpenSong page its own.
        assertTrue("Road home" in songs("songs", SongOwnership.My).map { it.name })
        assertTrue("Night" in songs("Night Riders", SongOwnership.My).map { it.name })
    }

    @Test
    fun addSongsToANewPlaylist() {
        val playlist = importedPlaylist(main(), "Evening")
        select(playlist, ItemAction.AddToPlaylist, 0, 1)
        // With other playlists the choice comes first; its neutral button asks for a new one.
        val fragments = playlist.currentFragment!!.childFragmentManager.fragments
        if (fragments.none { it is InputDialogFragment }) {
            (fragments.filterIsInstance<androidx.fragment.app.DialogFragment>().last().dialog as AlertDialog)
                .getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
            idle()
        }
        input(playlist, "Road trip")
        waitFor("new playlist with the songs") { "Road trip" in playlists() && playlistSongNames("Road trip").size == 2 }
    }

    @Test
    fun fileManagerPicksFiles() {
        val dir = songDir()
        val picker = action(ActionActivity.fileManagerFilterIntent(app, dir.path, "text/*"))
        assertTrue(picker.currentFragment is FileManagerFragment)
        waitFor("files") { count(picker) == 2 }
        select(picker, ItemAction.Accept, 1)
        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        assertEquals(listOf(File(dir, "Road home.txt").path),
            shadowOf(picker).resultIntent.fromIntent().getStringListOrUris(BundleKey.Paths))
    }
}
