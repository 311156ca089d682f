package ru.garrimex.guitarsongs.jobs

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.garrimex.guitarsongs.R
import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.activities.action.ActionActivity
import ru.garrimex.guitarsongs.activities.authorlist.AuthorListFragment
import ru.garrimex.guitarsongs.activities.base.BaseItemAdapter
import ru.garrimex.guitarsongs.activities.fragments.drawer.SidePanelAdapter
import ru.garrimex.guitarsongs.activities.general.TabsFragment
import ru.garrimex.guitarsongs.activities.langlist.LanguageListFragment
import ru.garrimex.guitarsongs.activities.letterlist.LetterListScreens
import ru.garrimex.guitarsongs.activities.salist.SaListFragment
import ru.garrimex.guitarsongs.activities.salist.SaPagerFragment
import ru.garrimex.guitarsongs.activities.views.viewpager.CViewPager
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.entities.GsLanguage
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.model.AppSettings
import ru.garrimex.guitarsongs.core.screens.main.presenters.ListItem.Primary.PrimaryId

/**
 * Browsing jobs 5-9, from MainActivity on the bundled song database. The database stays for the
 * whole JVM, so the language removal of job 9 runs last.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class BrowsingTest {

    @org.junit.Before
    fun returningUser() = acceptedPolicies()

    @After
    fun stop() = stopKoin()

    private val app get() = RuntimeEnvironment.getApplication()

    private fun select(main: Activity, id: PrimaryId) {
        (main.findViewById<RecyclerView>(ViewIds.drawerList).adapter as SidePanelAdapter).selectItem(id)
        idle()
    }

    private fun shownFragment(main: Activity) =
        (main as FragmentActivity).supportFragmentManager.findFragmentById(ViewIds.fragmentContainer)!!

    private fun <T : Fragment> find(fm: androidx.fragment.app.FragmentManager, type: Class<T>): T? {
        for (f in fm.fragments) {
            if (type.isInstance(f) && f.view != null) return type.cast(f)
            find(f.childFragmentManager, type)?.let { return it }
        }
        return null
    }

    /** The rows of a page of the tabs screen, once its data (or its empty text) is there. */
    private fun pageItems(page: Fragment): List<Any?> {
        val list = page.requireView().findViewById<RecyclerView>(ViewIds.list).apply { measure(0, 0); layout(0, 0, 1000, 4000) }
        waitFor("${page.javaClass.simpleName} rows") {
            (list.adapter?.itemCount ?: 0) > 0 || page.requireView().findViewById<View>(ViewIds.noDataText).isShown
        }
        val adapter = list.adapter as BaseItemAdapter<*>
        return (0 until adapter.itemCount).map { adapter.getItem(it) }
    }

    /** Clicks the settings entry with this title. */
    private fun preference(a: Activity, title: String) {
        val list = (a as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<PreferenceFragmentCompat>().single()
            .listView.apply { measure(0, 0); layout(0, 0, 1000, 4000) }
        (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
            .single { it.findViewById<TextView>(android.R.id.title)?.text == title }.performClick()
        idle()
    }

    /** The language chooser that the screen shows: checks the languages named and presses the button. */
    private fun chooseLanguages(a: Activity, names: List<String>, button: Int = DialogInterface.BUTTON_POSITIVE) {
        val chooser = { dialogs(a).filterIsInstance<ru.garrimex.guitarsongs.activities.dialogs.MultiChoiceDialogFragment>() }
        waitFor("the language chooser") { chooser().isNotEmpty() }
        val dialog = chooser().last().dialog as AlertDialog
        val list = dialog.listView.apply { measure(0, 0); layout(0, 0, 600, 2000) }
        for (i in 0 until list.adapter.count) {
            if (list.adapter.getItem(i).toString() in names && !list.isItemChecked(i)) list.performItemClick(list.getChildAt(i), i, i.toLong())
        }
        dialog.getButton(button).performClick()
        idle()
    }

    private fun authorNames(a: Activity) = items(a).map { (it as GsAuthor).name }

    @Test
    fun job5_drawerItemsOpenTheirScreens() {
        // Playlists, Folders, Chords and FAQ open their screens once their own jobs' definitions are in.
        val main = openSection(PrimaryId.MENU_SONGS_ID)
        val expected = mapOf(
            PrimaryId.MENU_SONGS_ID to "Songs",
            PrimaryId.MENU_FAVS_ID to "Favourites",
            PrimaryId.MENU_MY_SONGS_ID to "My songs")
        for ((id, name) in expected) {
            select(main, id)
            assertEquals(id.name, AuthorListFragment::class.java, shownFragment(main).javaClass)
            waitFor("$name title") { title(main) == name }
        }
        select(main, PrimaryId.MENU_HISTORY_ID)
        assertEquals(TabsFragment::class.java, shownFragment(main).javaClass)
        // Settings open in ActionActivity.
        select(main, PrimaryId.MENU_SETTINGS_ID)
        assertEquals(ActionActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun job6_authorOpensItsSongs() {
        val main = openSection(PrimaryId.MENU_SONGS_ID)
        val author = items(main)[0] as GsAuthor
        row(main, 0).performClick()
        idle()
        val songsScreen = next()
        find((songsScreen as FragmentActivity).supportFragmentManager, SaPagerFragment::class.java)!!
        val songs = items(songsScreen).map { it as SongAuthor }
        assertTrue(songs.all { it.getAuthor()?.name == author.name })
    }

    @Test
    fun job7_songLists() {
        // The view settings of the song list turn on the grid of first letters; a letter opens its authors.
        val main = openSection(PrimaryId.MENU_SONGS_ID)
        tap(main, R.string.action_view_settings)
        val settings = dialogs(main).mapNotNull { it.dialog as? AlertDialog }
            .last { it.findViewById<CheckBox>(ViewIds.check_dialog_song_options_letters) != null }
        settings.findViewById<CheckBox>(ViewIds.check_dialog_song_options_letters)!!.performClick()
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(LetterListScreens::class.java, shownFragment(main).javaClass)
        val letter = items(main)[0] as Char
        row(main, 0).performClick()
        idle()
        assertTrue(authorNames(next()).all { it[0] == letter })

        // History: latest updates, history, top songs and top users, the pages of the tabs screen.
        select(main, PrimaryId.MENU_HISTORY_ID)
        val tabs = shownFragment(main) as TabsFragment
        val pager = tabs.requireView().findViewById<CViewPager>(ViewIds.tabsViewPager)
        val counts = mutableMapOf<String, Int>()
        for (page in 0 until 4) {
            pager.currentItem = page
            idle()
            for (f in tabs.childFragmentManager.fragments.filter { it.view != null }) {
                counts[(f as? SaListFragment)?.getName() ?: f.javaClass.simpleName] = pageItems(f).size
            }
        }
        assertEquals(setOf("LastUpdated", "History", "TopSongs", "UserListFragment"), counts.keys)
        assertTrue(counts.toString(), counts.getValue("LastUpdated") > 0 && counts.getValue("TopSongs") > 0)
        assertEquals("General", title(main))
        // Songs again: the letters, under the list's title.
        select(main, PrimaryId.MENU_SONGS_ID)
        assertEquals(LetterListScreens::class.java, shownFragment(main).javaClass)
        waitFor("the title") { title(main) == "Songs" }
    }

    @Test
    fun job8_searchTitlesAndTexts() {
        val main = openSection(PrimaryId.MENU_SONGS_ID)
        // Without full-text search a title or a piece of the text is found as it is written.
        assertTrue("Harbour Song" in search(main, "Harbour Song"))
        assertTrue("Harbour Song" in search(main, "boats"))
        assertEquals(emptyList<String>(), search(main, "boats harbour"))
        // Full-text search (Settings, Miscellaneous) finds words near each other as well.
        select(main, PrimaryId.MENU_SETTINGS_ID)
        preference(next(), "Miscellaneous")
        preference(next(), "Full-text search")
        val prefs = GlobalContext.get().get<AppSettings>()
        waitFor("the full-text table") { prefs.canUseFts && !prefs.isFtsTableStale }
        assertTrue("Harbour Song" in search(main, "Harbour Song"))
        assertTrue("Harbour Song" in search(main, "boats harbour"))
    }

    @Test
    fun job9_languages() {
        // The toolbar's chooser: Russian brings its authors into the list of a reader of English songs.
        GlobalContext.get().get<AppSettings>().setSelectedLanguages(listOf("2"))
        val main = openSection(PrimaryId.MENU_SONGS_ID)
        assertEquals(listOf("The Harbour Lights"), authorNames(main))
        tap(main, R.string.action_choose_lng)
        chooseLanguages(main, listOf("Русский (Russian)"))
        waitFor("the Russian authors") { authorNames(main).containsAll(listOf("Дворовый ансамбль", "Лесные барды")) }
        // Settings offer the same chooser; its other button leads to the list where languages are removed.
        select(main, PrimaryId.MENU_SETTINGS_ID)
        val settings = next()
        preference(settings, "Song languages")
        chooseLanguages(settings, emptyList(), DialogInterface.BUTTON_NEUTRAL)
        val screen = next()
        val fragment = find((screen as FragmentActivity).supportFragmentManager, LanguageListFragment::class.java)!!
        val langs = items(screen).map { it as GsLanguage }
        val position = langs.indexOfFirst { !it.isRemoved }
        val language = { (list(screen).adapter as BaseItemAdapter<*>).getItem(position) as GsLanguage }
        val action = { row(screen, position).findViewById<View>(ViewIds.langActionButton).performClick(); idle() }
        // Remove an installed language, after confirming.
        action()
        val confirm = fragment.childFragmentManager.findFragmentByTag("LLP.RLDT") as DialogFragment
        (confirm.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the language removed") { language().isRemoved }
        // Download it again: no song server listens where the setting points, the error is shown and
        // it stays removed.
        GlobalContext.get().get<AppSettings>().songServerUrl = "http://127.0.0.1:9"
        action()
        waitFor("the server error") { ShadowToast.getTextOfLatestToast() != null }
        assertTrue(language().isRemoved)
        // Its authors are gone from the list.
        assertTrue(authorNames(openSection(PrimaryId.MENU_SONGS_ID)).size < 3)
    }
}
