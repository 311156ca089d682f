package ru.garrimex.guitarsongs.jobs

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import android.widget.CompoundButton
import android.widget.ImageView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import kotlin.math.abs
import ru.garrimex.guitarsongs.core.utils.AccordTransposer
import ru.garrimex.guitarsongs.core.entities.Accord
import ru.garrimex.guitarsongs.core.entities.enums.InstrumentType
import org.junit.Assert.assertFalse
import ru.garrimex.guitarsongs.activities.accordinfo.AccordChordsFragment
import ru.garrimex.guitarsongs.activities.dialogs.MetronomeDialog
import ru.garrimex.guitarsongs.core.model.bundle.parcelable.ChordData
import java.io.File
import java.io.IOException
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
import ru.garrimex.guitarsongs.activities.views.SongWidgetView
import ru.garrimex.guitarsongs.core.screens.songtext.presenters.SongTextPresenterImpl
import ru.garrimex.guitarsongs.core.entities.GsFolder
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.SongOwnership
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.model.SongsModel
import ru.garrimex.guitarsongs.core.screens.base.routers.MainRouter
import ru.garrimex.guitarsongs.db.await
import ru.garrimex.guitarsongs.db.first
import android.app.Activity
import android.net.Uri
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintJob
import android.print.PrintManager
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.RecyclerView
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.roundToInt
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import ru.garrimex.guitarsongs.R
import ru.garrimex.guitarsongs.activities.fragments.drawer.SidePanelAdapter
import ru.garrimex.guitarsongs.core.AppServices
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.setString
import ru.garrimex.guitarsongs.core.bundle.setStringList
import ru.garrimex.guitarsongs.core.entities.enums.PurchaseFeature
import ru.garrimex.guitarsongs.core.model.AppSettings
import ru.garrimex.guitarsongs.core.screens.main.presenters.ListItem.Primary.PrimaryId
import ru.garrimex.guitarsongs.core.screens.prefs.SettingsSection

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
        AppServices.getEnvironment().setDarkTheme(false)
        stopKoin()
        // What Compose's main dispatcher has queued runs now, or the next test's Compose screens never recompose.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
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
    private val settings get() = GlobalContext.get().get<AppSettings>()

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

    private fun Activity.shown(item: Int): Boolean {
        invalidateOptionsMenu()
        idle()
        return shadowOf(this).optionsMenu.findItem(item)?.isVisible == true
    }

    /** Picks a shown item of the screen's menu. */
    private fun Activity.menu(item: Int) {
        assertTrue(getString(item), shown(item))
        shadowOf(this).clickMenuItem(item)
        idle()
    }

    /**
     * Taps the n-th button the song widget draws above the text: favourite, rate, share (full
     * version only), chords shown or hidden, all chords.
     */
    private fun ActionActivity.tapButton(n: Int) {
        val line = (50 * resources.displayMetrics.density).roundToInt()
        val margin = line / 5
        val size = line * 2 / 3
        val x = margin * 2 + n * (margin * 5 / 2 + size) + size / 2f
        val y = (line - size + margin) / 2 + size / 2f
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            page().requireView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        idle()
    }

    /** The song's page that has the controls, in the pager of songs or alone (a file's text). */
    private fun ActionActivity.page(): SongTextFragment =
        (supportFragmentManager.fragments + supportFragmentManager.fragments.first().childFragmentManager.fragments)
            .filterIsInstance<SongTextFragment>().first { it.hasControl }

    private fun Fragment.dialog(tag: String) = childFragmentManager.findFragmentByTag(tag)
        ?: requireActivity().supportFragmentManager.findFragmentByTag(tag)

    private fun dialogs(fm: FragmentManager): List<DialogFragment> =
        fm.fragments.flatMap { (if (it is DialogFragment) listOf(it) else emptyList()) + dialogs(it.childFragmentManager) }

    /** Taps row [index] of the list dialog whose tag ends with [tag], once the screen shows it. */
    private fun FragmentActivity.pick(tag: String, index: Int) {
        waitFor { dialogs(supportFragmentManager).any { it.tag!!.endsWith(tag) } }
        val list = (dialogs(supportFragmentManager).last { it.tag!!.endsWith(tag) }.dialog as AlertDialog).listView
        list.performItemClick(list.adapter.getView(index, null, list), index, index.toLong())
        idle()
    }

    /** The share dialogs: Send (0) or Save to file (1), then PDF (0), Guitar Songs (1) or Link (2). */
    private fun FragmentActivity.share(option: Int, format: Int) {
        pick(".CMDT", option)
        pick(".CFTDT", format)
    }

    /** What the app hands the system chooser (a file of DbContentProvider or text) once it is ready. */
    private fun sent(): Intent {
        val chooser = nextScreen()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    private fun Intent.file() = app.contentResolver.openInputStream(getParcelableExtra(Intent.EXTRA_STREAM)!!)!!.use { it.reader().readText() }

    private fun findList(view: View): RecyclerView? = view as? RecyclerView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { findList(group.getChildAt(it)) } }

    private fun list(root: View): RecyclerView = findList(root)!!.apply {
        measure(0, 0)
        layout(0, 0, 1000, 4000)
    }

    private fun RecyclerView.row(index: Int) = findViewHolderForAdapterPosition(index)!!.itemView

    /** The answer of the file manager, as FileManagerPresenter sends it. */
    private fun Activity.picked(request: Intent, paths: List<String>, name: String? = null) {
        val answer = IntentBundle().apply {
            setStringList(BundleKey.Paths, paths)
            name?.let { setString(BundleKey.Name, it) }
        }
        shadowOf(this).receiveResult(request, Activity.RESULT_OK, Intent().putExtras(answer.getBundle()))
        idle()
    }

    /** The screen the app starts next, once it has started one. */
    private fun nextScreen(): Intent {
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun openSongFromListSwipeAndOpenFile() {
        val song = openSong(0, "Дорога домой")
        song.act(MenuAction.SwipeNext)
        waitFor { song.supportActionBar?.title == "Костёр у реки" }

        // A text file with chords, opened in the song-text screen.
        val file = File(app.filesDir, "Песня.txt").apply { writeText(">Am|Dm   C\nГорит костёр\n") }
        val text = start(ActionActivity::class.java, ActionActivity.songTextIntent(app, file.path))
        waitFor { text.supportActionBar?.title == "Песня" }
        // Its chords, each one apart from the bar beside it.
        render(text.page().requireView().findViewById(ViewIds.songWidget))
        text.act(MenuAction.ShowAllChords)
        @Suppress("DEPRECATION")
        assertEquals(listOf("Am", "Dm", "C"), (nextScreen().extras!!.get("Chords") as List<*>).map { (it as ChordData).entity.symbol })
    }

    /**
     * The device's PDF library, which refuses a file that isn't a PDF (an IOException, as the
     * platform's). Robolectric has none: its PdfRenderer fails in ParcelFileDescriptor.detachFd.
     */
    @Implements(PdfRenderer::class)
    class PdfLibrary {
        @Implementation
        protected fun __constructor__(input: ParcelFileDescriptor) {
            throw IOException("file not in PDF format or corrupted")
        }
    }

    @Test
    @Config(shadows = [PdfLibrary::class])
    fun emptyTextFileShowsTheFileError() {
        // An empty text file in a device folder, opened from the Folders section.
        val dir = File(app.filesDir, "songs").apply { mkdirs() }
        File(dir, "Пустая.txt").writeText("")
        settings.lastRootScreenId = PrimaryId.MENU_FOLDERS_ID.ordinal
        val folders = start(MainActivity::class.java, null)
        // The device folder, added as a virtual folder while the full version was on.
        model.saveFolder(GsFolder(name = dir.path, isVirtual = true)).subscribe { }
        waitFor { items(folders).isNotEmpty() }
        row(folders, 0).performClick()
        idle()
        waitFor { items(folders).size == 1 }
        row(folders, 0).performClick()
        idle()
        // Not a song and not a PDF: the screen says so and stays.
        val song = start(ActionActivity::class.java, nextScreen())
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.fullErrorMessage, 163) }
        assertFalse(song.isFinishing)
    }

    @Test
    fun transposeAndAllChordsOfTheSong() {
        val song = openSong(1, "Костёр у реки")
        song.menu(R.string.action_transpose)
        // Picking a step stores the song's key; the song comes back transposed.
        song.pick("TSA.TTDT", 7)
        val sa = songs()[1]
        waitFor { first<SongAuthor>(model.loadSongAuthor(sa.requireSongGuid(), sa.requireAuthorGuid())).song!!.sed.hasTransposeNum }

        // The song's own button lists the chords it shows.
        render(song.page().requireView().findViewById(ViewIds.songWidget))
        song.tapButton(3)
        val chords = nextScreen().extras!!
        assertEquals(AccordChordsFragment::class.java, chords.getSerializable("AA.DFC"))
        @Suppress("DEPRECATION")
        assertTrue((chords.get("Chords") as List<*>).isNotEmpty())
    }

    /** The screen as the display shows it. */
    private fun picture(a: Activity): Bitmap = a.window.decorView.let { root ->
        Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
    }

    /** The diagram's grid lines in [r] of the picture: runs of rows (or columns) mostly in its dark grey. */
    private fun gridLines(p: Bitmap, r: Rect, rows: Boolean): Int {
        fun grey(c: Int) = Color.alpha(c) > 128 && Color.red(c) < 110 && abs(Color.red(c) - Color.blue(c)) < 24
        val (lines, along) = if (rows) Pair(r.top until r.bottom, r.left until r.right) else Pair(r.left until r.right, r.top until r.bottom)
        val full = lines.map { i -> along.count { j -> grey(if (rows) p.getPixel(j, i) else p.getPixel(i, j)) } > along.count() * 3 / 5 }
        return full.indices.count { full[it] && (it == 0 || !full[it - 1]) }
    }

    // Jobs 14, 32: a chord's diagrams show whole, the guitar's 6 strings and 5 fret lines in each
    // tile: on the chord screen (Chords → a family → a chord) and, smaller, in a song's all-chords list;
    // another instrument's too, once chosen.
    @Test
    fun chordDiagramsShowWhole() {
        val main = start(MainActivity::class.java, null)
        (main.findViewById<RecyclerView>(ViewIds.drawerList).adapter as SidePanelAdapter).selectItem(PrimaryId.MENU_ACCORDS_ID)
        waitFor { items(main).size == 12 }
        row(main, AccordTransposer.noteNames.indexOf("A")).performClick()
        val family = start(ActionActivity::class.java, nextScreen())
        waitFor { items(family).size == 1 }
        /** The grid lines of the family's chord's first diagram, on the chord screen. */
        fun chordGrid(): List<Int> {
            row(family, 0).performClick()
            val chord = start(ActionActivity::class.java, nextScreen())
            fun compose(v: View): ViewRootForTest? = v as? ViewRootForTest
                ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { compose(g.getChildAt(it)) } }
            val root = compose(chord.window.decorView)!!
            // Compose lays its grid out when the screen is drawn, on the frames the clock brings.
            waitFor { picture(chord); shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); root.semanticsOwner.getAllSemanticsNodes(true).any { it.config.getOrNull(SemanticsProperties.ContentDescription) != null } }
            val tile = root.semanticsOwner.getAllSemanticsNodes(true).first { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("Chord layout 1") }
            val onScreen = tile.boundsInWindow.let { Rect(it.left.roundToInt(), it.top.roundToInt(), it.right.roundToInt(), it.bottom.roundToInt()) }
            val shown = picture(chord)
            return listOf(gridLines(shown, onScreen, false), gridLines(shown, onScreen, true))
        }
        assertEquals(listOf(6, 5), chordGrid())

        val song = openSong(1, "Костёр у реки")
        song.tapButton(3)
        val sheet = start(ActionActivity::class.java, nextScreen())
        val image = find(sheet.window.decorView, ImageView::class.java) { it.id == ViewIds.accordImage }!!
        val inList = IntArray(2).also { image.getLocationInWindow(it) }.let { (x, y) -> Rect(x, y, x + image.width, y + image.height) }
        val listed = picture(sheet)
        assertEquals(listOf(6, 5), listOf(gridLines(listed, inList, false), gridLines(listed, inList, true)))
        // Another instrument, the 7-string Russian guitar: the family lists its chord, whose diagram shows its 7 strings.
        family.menu(R.string.action_choose_instrument)
        family.pick(".CIDT", 1)
        waitFor { (items(family).singleOrNull() as Accord?)?.instrument == InstrumentType.ERussianGuitarNikitin }
        assertEquals(listOf(7, 5), chordGrid())
    }

    @Test
    fun scrollFullscreenKeepScreenOn() {
        val song = openSong(1, "Костёр у реки")
        val view = song.page().requireView()
        assertTrue(view.keepScreenOn)
        // Zoomed in, the text scrolls; the speed buttons' toggle shows and hides the arrows together with their labels.
        repeat(10) { song.act(MenuAction.ZoomIn) }
        render(view.findViewById(ViewIds.songWidget))
        val arrows = { listOf(ViewIds.arrowUp, ViewIds.arrowUpText, ViewIds.arrowDown, ViewIds.arrowDownText).map { view.findViewById<View>(it).isShown }.distinct() }
        val before = arrows()
        song.act(MenuAction.ScrollSpeed)
        assertEquals(setOf(listOf(true), listOf(false)), setOf(before, arrows()))
        song.act(MenuAction.StartScrolling)
        // The speed arrows say what they do: up scrolls faster, down slower.
        assertEquals("Faster", view.findViewById<TextView>(ViewIds.arrowUpText).text)
        assertEquals("Slower", view.findViewById<TextView>(ViewIds.arrowDownText).text)
        song.act(MenuAction.PauseScrolling)
        song.act(MenuAction.EnterFullscreen)
        assertEquals(View.VISIBLE, view.findViewById<View>(ViewIds.exitFullscreen).visibility)
        song.act(MenuAction.ExitFullscreen)
        assertEquals(View.VISIBLE, view.findViewById<View>(ViewIds.enterFullscreen).visibility)
    }

    @Test
    fun metronomeFavouritesRatingComments() {
        val song = openSong(1, "Костёр у реки")
        // The metronome's tempo needs the full version: switching it on shows the unlock text.
        song.menu(R.string.action_metronome_settings)
        val metronome = song.page().dialog("MPD.MSDT") as MetronomeDialog
        val settings = metronome.dialog!!.findViewById<CompoundButton>(ViewIds.swEnabled)
        settings.isChecked = true
        idle()
        assertEquals(View.VISIBLE, metronome.dialog!!.findViewById<View>(ViewIds.tvProInfo).visibility)
        assertFalse(metronome.dialog!!.findViewById<View>(ViewIds.rb60).isEnabled)
        metronome.dismiss()
        idle()

        // A catalogue song offers rating (which asks for sign-in) and favourites.
        assertTrue(song.shown(R.string.action_rate_song))
        song.menu(R.string.action_append_to_fav)
        waitFor { first<Pair<List<SongAuthor>, String>>(model.loadSongs(SongsModel.ListType.Fav)).first.any { it.name == "Костёр у реки" } }
        assertTrue(song.shown(R.string.action_remove_from_fav))
        // The song looked up on YouTube.
        song.menu(R.string.action_search_on_youtube)
        assertTrue(nextScreen().dataString!!.startsWith("https://www.youtube.com/results?search_query="))
        // Information: the song's comments and links.
        song.menu(R.string.action_information)
        val comments = start(ActionActivity::class.java, nextScreen())
        assertTrue(list(comments.findViewById(ViewIds.comments_list)).adapter!!.itemCount > 0)
    }

    @Test
    fun complaintNeedsTextAndGoesToTheServer() {
        val posted = CopyOnWriteArrayList<String>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange -> posted.add(exchange.requestURI.path); exchange.sendResponseHeaders(200, -1); exchange.close() }
            start()
        }
        try {
            val song = openSong(1, "Костёр у реки")
            settings.songServerUrl = "http://127.0.0.1:${server.address.port}/"
            song.menu(R.string.action_post_complain)
            val form = start(ActionActivity::class.java, nextScreen())
            form.menu(R.string.action_send)
            assertEquals(app.getString(R.string.requiredFieldMessage), ShadowToast.getTextOfLatestToast())
            form.findViewById<EditText>(ViewIds.complainTextEdit).setText("Неверные аккорды")
            form.menu(R.string.action_send)
            waitFor { "/post_complain" in posted }
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun shareSongAndList() {
        val song = openSong(0, "Дорога домой")
        // The song's share button is drawn in the full version only: the test's own switch, on the
        // environment the song widget reads (the process keeps it from the first test).
        AppServices.getEnvironment().setDarkTheme(true)
        render(song.page().requireView().findViewById(ViewIds.songWidget))
        song.tapButton(2)
        song.share(0, 1)
        assertTrue(sent().file().contains("song=\"Дорога домой\""))
        song.tapButton(2)
        song.share(0, 2)
        assertTrue(sent().getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("/song/guid/${songs()[0].requireSongGuid()}"))
        // Saved to a file in the folder the file manager gives back.
        song.tapButton(2)
        song.share(1, 1)
        val folder = File(app.filesDir, "shared").apply { mkdirs() }
        val picker = nextScreen()
        song.picked(picker, listOf(folder.path + "/"), picker.getStringExtra("Name"))
        waitFor { folder.listFiles()!!.any { it.readText().contains("Дорога домой") } }
        // Saved again under that name: the app asks before it replaces the file, naming it as it is.
        song.tapButton(2)
        song.share(1, 1)
        val again = nextScreen()
        song.picked(again, listOf(folder.path + "/"), again.getStringExtra("Name"))
        val ask = dialogs(song).last { it.tag!!.endsWith(".OVWDT") }.dialog as AlertDialog
        assertEquals("${folder.listFiles()!!.single().name} already exists. Overwrite it?", ask.findViewById<TextView>(android.R.id.message)!!.text.toString())

        // The favourites list, shared once its feature is granted (a free use, the test's own call).
        song.menu(R.string.action_append_to_fav)
        settings.setRewardedFeaturesTime(PurchaseFeature.SharePlaylists)
        val main = start(MainActivity::class.java, null)
        (main.findViewById<RecyclerView>(ViewIds.drawerList).adapter as SidePanelAdapter).selectItem(PrimaryId.MENU_FAVS_ID)
        idle()
        shadowOf(main).clickMenuItem(R.string.action_share)
        idle()
        main.share(0, 1)
        assertTrue(sent().file().contains("song=\"Дорога домой\""))
    }

    /** The print service of the device: keeps the jobs the app hands it. */
    @Implements(PrintManager::class)
    class PrintService {
        @Implementation
        fun print(name: String, adapter: PrintDocumentAdapter, attributes: PrintAttributes?): PrintJob? {
            jobs.add(adapter)
            return null
        }

        companion object {
            val jobs = mutableListOf<PrintDocumentAdapter>()
        }
    }

    @Test
    @Config(shadows = [PrintService::class])
    fun printNeedsTheFeature() {
        val song = openSong(1, "Костёр у реки")
        // Not bought: the billing stand-in refuses and nothing is printed.
        song.menu(R.string.action_share_print)
        assertTrue(PrintService.jobs.isEmpty())
        // A free use of the feature (the test's own call, as a rewarded ad grants it).
        settings.setRewardedFeaturesTime(PurchaseFeature.PrintSongs)
        song.menu(R.string.action_share_print)
        waitFor { PrintService.jobs.isNotEmpty() }
    }

    @Test
    fun propertiesAudioLinkPlaysAndStops() {
        // In the file manager's local files, where the picker opens with no audio folder set.
        val local = File(AppServices.getEnvironment().saveTask.path).apply { mkdirs() }
        val audio = File(local, "Костёр.mp3").apply { writeBytes(ByteArray(64)) }
        // The device's player knows the file as one minute of sound.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(audio.path)), ShadowMediaPlayer.MediaInfo(60_000, 0))
        val song = openSong(1, "Костёр у реки")
        song.menu(R.string.action_properties)
        val properties = start(ActionActivity::class.java, nextScreen())
        // "Change" the audio link: from a file, picked in the file manager.
        properties.findViewById<View>(ViewIds.viewLowerH0).performClick()
        idle()
        properties.pick("PAMDT", 0)
        val picker = nextScreen()
        val files = start(ActionActivity::class.java, picker)
        waitFor { find(list(files.window.decorView), TextView::class.java) { it.text == audio.name } != null }
        properties.picked(picker, listOf(audio.path))
        assertEquals(audio.path, properties.findViewById<TextView>(ViewIds.viewLowerD1).text.toString())
        properties.menu(R.string.action_save)
        waitFor { properties.isFinishing }

        val view = openSong(1, "Костёр у реки").page().requireView()
        waitFor { view.findViewById<View>(ViewIds.audioPanel).visibility == View.VISIBLE }
        view.findViewById<View>(ViewIds.audioPlayButton).performClick()
        idle()
        assertEquals(View.VISIBLE, view.findViewById<View>(ViewIds.audioStopButton).visibility)
        view.findViewById<View>(ViewIds.audioStopButton).performClick()
        idle()
        assertEquals(View.VISIBLE, view.findViewById<View>(ViewIds.audioPlayButton).visibility)
        assertEquals(View.GONE, view.findViewById<View>(ViewIds.audioStopButton).visibility)
    }

    // Jobs 13 and 42: with the fixed size on in the view settings, the song text shows at the size set there.
    @Test
    fun fixedSongTextSize() {
        val view = start(ActionActivity::class.java, ActionActivity.prefsIntent(app, SettingsSection.ViewSettings, null))
        val prefs = view.supportFragmentManager.fragments.first() as PreferenceFragmentCompat
        prefs.findPreference<Preference>("ESongTextSize")!!.performClick()
        idle()
        input(view, "24")
        prefs.findPreference<Preference>("EIsFixedSongTextSize")!!.performClick()
        idle()
        val widget = openSong(1, "Костёр у реки").page().requireView().findViewById<SongWidgetView>(ViewIds.songWidget)
        assertEquals(24, (widget.presenter!!.currentMode as SongTextPresenterImpl).getFontSizeStep())
    }

    @Test
    fun dpadKeyBindingTurnsThePage() {
        // Settings, Keys: "Pedal and D-pad keys" opens the list of key actions.
        val keys = start(ActionActivity::class.java, ActionActivity.prefsIntent(app, SettingsSection.DPadSettings, null))
        (keys.supportFragmentManager.fragments.first() as PreferenceFragmentCompat)
            .findPreference<Preference>("EDPadKeysScreen")!!.performClick()
        val screen = start(ActionActivity::class.java, nextScreen())
        val rows = list(screen.window.decorView)
        assertEquals("Next page", rows.row(5).findViewById<TextView>(ViewIds.viewLowerX).text)
        // The key pressed once in the dialog becomes the action's key.
        rows.row(5).performClick()
        idle()
        val dialog = dialogs(screen.supportFragmentManager).last().dialog!!
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP))
            dialog.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_DPAD_RIGHT))
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400))
        assertEquals("D-pad right", list(screen.window.decorView).row(5).findViewById<TextView>(ViewIds.viewLowerB1).text)

        val song = openSong(0, "Дорога домой")
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP))
            song.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_DPAD_RIGHT))
        waitFor { song.supportActionBar?.title == "Костёр у реки" }
    }
}
