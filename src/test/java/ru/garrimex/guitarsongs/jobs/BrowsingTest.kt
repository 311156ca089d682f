package ru.garrimex.guitarsongs.jobs

import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import org.robolectric.shadows.ShadowToast
import android.view.View
import androidx.core.view.isVisible
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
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
import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.activities.action.ActionActivity
import ru.garrimex.guitarsongs.activities.authorlist.AuthorListFragment
import ru.garrimex.guitarsongs.activities.base.BaseItemAdapter
import ru.garrimex.guitarsongs.activities.fragments.drawer.SidePanelAdapter
import ru.garrimex.guitarsongs.activities.general.TabsFragment
import ru.garrimex.guitarsongs.activities.langlist.LanguageListFragment
import ru.garrimex.guitarsongs.activities.letterlist.LetterListScreens
import ru.garrimex.guitarsongs.activities.main.MainActivity
import ru.garrimex.guitarsongs.activities.salist.SaListFragment
import ru.garrimex.guitarsongs.activities.salist.SaPagerFragment
import ru.garrimex.guitarsongs.activities.search.SearchFragment
import ru.garrimex.guitarsongs.activities.views.viewpager.CViewPager
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.entities.GsLanguage
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.model.AppSettings
import ru.garrimex.guitarsongs.core.screens.base.routers.SongsTab
import ru.garrimex.guitarsongs.core.screens.letters.LettersModule
import ru.garrimex.guitarsongs.core.screens.main.presenters.ListItem.Primary.PrimaryId

/**
 * Browsing jobs 5-9, from MainActivity on the bundled song database. The database stays for the
 * whole JVM, so the language removal of job 9 runs last.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class BrowsingTest {

    @After
    fun stop() = stopKoin()

    private val app get() = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper, where the database's results arrive, until [done]. */
    private fun waitFor(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < deadline)
            idle()
            Thread.sleep(10)
        }
    }

    private fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    private fun select(main: MainActivity, id: PrimaryId) {
        (main.findViewById<RecyclerView>(ViewIds.drawerList).adapter as SidePanelAdapter).selectItem(id)
        idle()
    }

    /** The activity the last router call started. */
    private fun started(): ActionActivity {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(ActionActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(ActionActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun <T : Fragment> find(fm: FragmentManager, type: Class<T>): T? {
        for (f in fm.fragments) {
            if (type.isInstance(f) && f.view != null) return type.cast(f)
            find(f.childFragmentManager, type)?.let { return it }
        }
        return null
    }

    private fun <T : Fragment> find(activity: FragmentActivity, type: Class<T>): T =
        find(activity.supportFragmentManager, type) ?: throw AssertionError("no ${type.simpleName} shown")

    private fun list(fragment: Fragment): RecyclerView = fragment.requireView().findViewById<RecyclerView>(ViewIds.list).apply {
        measure(0, 0)
        layout(0, 0, 1000, 4000)
    }

    /** The items the list shows once its data has arrived, or none when it shows its empty text. */
    private fun items(fragment: Fragment): List<Any?> {
        val empty = fragment.requireView().findViewById<View>(ViewIds.noDataText)
        waitFor("${fragment.javaClass.simpleName} items") { (list(fragment).adapter?.itemCount ?: 0) > 0 || empty.isVisible }
        val adapter = list(fragment).adapter as BaseItemAdapter<*>
        return (0 until adapter.itemCount).map { adapter.getItem(it) }
    }

    private fun click(fragment: Fragment, position: Int) {
        val rv = list(fragment)
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    @Test
    fun job5_drawerItemsOpenTheirScreens() {
        // Playlists, Folders, Chords and FAQ open their screens once their own jobs' definitions are in.
        val main = main()
        val expected = mapOf(
            PrimaryId.MENU_SONGS_ID to AuthorListFragment::class.java,
            PrimaryId.MENU_FAVS_ID to AuthorListFragment::class.java,
            PrimaryId.MENU_MY_SONGS_ID to AuthorListFragment::class.java,
            PrimaryId.MENU_HISTORY_ID to SaListFragment::class.java)
        val names = mutableListOf<String>()
        for ((id, type) in expected) {
            select(main, id)
            val shown = main.supportFragmentManager.findFragmentById(ViewIds.fragmentContainer)!!
            assertEquals(id.name, type, shown.javaClass)
            if (shown is AuthorListFragment) names.add(shown.getName())
        }
        assertEquals(listOf("Main", "Fav", "My"), names)
        // Settings open in ActionActivity.
        select(main, PrimaryId.MENU_SETTINGS_ID)
        assertEquals(ActionActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun job6_authorOpensItsSongs() {
        val main = main()
        select(main, PrimaryId.MENU_SONGS_ID)
        val authors = find(main, AuthorListFragment::class.java)
        val author = items(authors)[0] as GsAuthor
        click(authors, 0)
        val songsScreen = started()
        find(songsScreen, SaPagerFragment::class.java)
        val songs = items(find(songsScreen, SaListFragment::class.java)).map { it as SongAuthor }
        assertTrue(songs.all { it.getAuthor()?.name == author.name })
    }

    @Test
    fun job7_songLists() {
        val main = main()
        // Main, favourites (empty on a fresh install) and my songs.
        for (tab in listOf(SongsTab.Main, SongsTab.Fav, SongsTab.My)) {
            main.openFragment(SaListFragment.newInstance(tab))
            idle()
            val songs = items(find(main, SaListFragment::class.java))
            assertTrue(tab.name, tab != SongsTab.Main || songs.isNotEmpty())
        }
        // By letter: the letter grid opens the songs under a letter.
        main.openFragment(LetterListScreens.newInstance(LettersModule.ListType.Songs))
        idle()
        val letters = find(main, LetterListScreens::class.java)
        val letter = items(letters)[0] as Char
        click(letters, 0)
        val byLetter = items(find(started(), SaListFragment::class.java)).map { (it as SongAuthor).name[0] }
        assertTrue(byLetter.all { it == letter })
        // Latest updates, history, top songs and top users, the pages of the tabs screen.
        main.openFragment(TabsFragment())
        idle()
        val tabs = find(main, TabsFragment::class.java)
        val pager = tabs.requireView().findViewById<CViewPager>(ViewIds.tabsViewPager)
        val counts = mutableMapOf<String, Int>()
        for (page in 0 until 4) {
            pager.currentItem = page
            idle()
            for (f in tabs.childFragmentManager.fragments.filter { it.view != null }) {
                counts[(f as? SaListFragment)?.getName() ?: f.javaClass.simpleName] = items(f).size
            }
        }
        assertEquals(setOf("LastUpdated", "History", "TopSongs", "UserListFragment"), counts.keys)
        assertTrue(counts.toString(), counts.getValue("LastUpdated") > 0 && counts.getValue("TopSongs") > 0)
    }

    @Test
    fun job8_searchSongsAndAuthors() {
        val main = main()
        select(main, PrimaryId.MENU_SONGS_ID)
        val authors = find(main, AuthorListFragment::class.java)
        val author = items(authors)[0] as GsAuthor
        (authors as SearchView.OnQueryTextListener).onQueryTextSubmit(author.name)
        idle()
        val results = items(find(started(), SearchFragment::class.java)).map { it as SongAuthor }
        assertTrue(results.any { it.getAuthor()?.name == author.name })
    }

    @Test
    fun job9_languages() {
        main()
        // Where the language chooser leads (LanguageListPresenter -> router.onStop).
        val screen = Robolectric.buildActivity(ActionActivity::class.java, ActionActivity.languageListIntent(app)).setup().get()
        idle()
        val fragment = find(screen, LanguageListFragment::class.java)
        val langs = items(fragment).map { it as GsLanguage }
        val position = langs.indexOfFirst { !it.isRemoved }
        val language = { (list(fragment).adapter as BaseItemAdapter<*>).getItem(position) as GsLanguage }
        val action = { list(fragment).findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(ViewIds.langActionButton).performClick(); idle() }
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
    }
}
