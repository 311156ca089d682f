/*
 * Rebuilds the main navigation menu each time the database state stream emits and remembers which
 * root entry was chosen last. onMenuItemSelected stores the chosen id in the repository, and
 * updateMenu reads it back to pick the entry to select. The firstResume flag changes that pick on
 * the first build and is carried through IntentBundle by saveBundle and restoreBundle. A stream
 * error or an empty database calls router.openDbInit().
 */
package ru.garrimex.guitarsongs.core.screens.main.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.getBoolean
import ru.garrimex.guitarsongs.core.bundle.setBoolean
import ru.garrimex.guitarsongs.core.logger.logUsage
import ru.garrimex.guitarsongs.core.model.SongsModel
import ru.garrimex.guitarsongs.core.screens.base.routers.MainRouter
import ru.garrimex.guitarsongs.core.screens.base.BundleHandler
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2

class MainMenuPresenter (
        scope: Scope,
        private val router: MainRouter) : BasePresenter2(scope), BundleHandler {
    private var menuView: MainView? = null
    /**
     * These entries are not restored on the first build; if one of them was saved, the first
     * primary entry is selected instead.
     */
    private val menuIds = listOf(ListItem.Primary.PrimaryId.MENU_ACCORDS_ID,
            ListItem.Primary.PrimaryId.MENU_FAQ_ID,
            ListItem.Primary.PrimaryId.MENU_SETTINGS_ID)
    /**
     * This stays true until a menu has been shown, and is set back to true whenever the database
     * state is neither InitComplete nor MySongsOnly.
     */
    private var firstResume = true

    init {
        registerViewHandler { view ->
            if (view is MainView) {
                menuView = view
                // The menu is rebuilt on every database state emission. A failed database goes to
                // DbInitActivity, which shows the error.
                storage.getDbState()
                    .subscribe({ state -> updateMenu(state) }, { router.openDbInit() }).addDisposable()
                true
            } else false
        }
    }

    /**
     * Header always comes first, so the first Primary entry is songs under InitComplete and my
     * songs otherwise. The entries from playlists to FAQ are the same in both states.
     */
    private fun buildMenuItems(state : SongsModel.InitState) : List<ListItem> {
        val items = mutableListOf<ListItem>()
        items.add(ListItem.Header)
        if(state == SongsModel.InitState.InitComplete) {
            items.add(ListItem.Primary(ListItem.Primary.PrimaryId.MENU_SONGS_ID, resources.menuSongs()))
            items.add(ListItem.Primary(ListItem.Primary.PrimaryId.MENU_FAVS_ID, resources.menuFavs()))
            items.add(ListItem.Primary(ListItem.Primary.PrimaryId.MENU_MY_SONGS_ID, resources.menuMySongs()))
        } else {
            items.add(ListItem.Primary(ListItem.Primary.PrimaryId.MENU_MY_SONGS_ID, resources.menuMySongs()))
            items.add(ListItem.Primary(ListItem.Primary.PrimaryId.MENU_FAVS_ID, resources.menuFavs()))
        }
        items.add(ListItem.Primary(ListItem.Primary.PrimaryId.MENU_PLAYLISTS_ID, resources.menuPlaylists()))
        items.add(ListItem.Primary(ListItem.Primary.PrimaryId.MENU_HISTORY_ID, resources.menuHistory()))
        items.add(ListItem.Primary(ListItem.Primary.PrimaryId.MENU_FOLDERS_ID, resources.menuFolders()))
        items.add(ListItem.Primary(ListItem.Primary.PrimaryId.MENU_ACCORDS_ID, resources.menuAccords()))
        items.add(ListItem.Divider)
        items.add(ListItem.Primary(ListItem.Primary.PrimaryId.MENU_SETTINGS_ID, resources.getPreferences()))
        items.add(ListItem.Primary(ListItem.Primary.PrimaryId.MENU_FAQ_ID, resources.menuFaq()))
        return items
    }

    private fun updateMenu(newState : SongsModel.InitState) {
        // Only these two states draw a menu, so the else branch in buildMenuItems serves
        // MySongsOnly.
        if(newState == SongsModel.InitState.InitComplete
            || newState == SongsModel.InitState.MySongsOnly) {
            val view = menuView
            if(view != null) {
                val menu = buildMenuItems(newState)
                if(menu.isNotEmpty()) {
                    view.showSongs(menu)
                    var lastMenuId = ListItem.Primary.fromValue(repository.lastRootScreenId)
                    val selected = menu.filterIsInstance<ListItem.Primary>()
                        .firstOrNull { it.id == lastMenuId }
                    // The fallback applies when the saved entry is missing from this menu, for
                    // example songs saved while the state is MySongsOnly. It also applies on the
                    // first build when the saved entry is in menuIds, for example FAQ saved under
                    // InitComplete, which gives MENU_SONGS_ID.
                    if(selected == null || (firstResume && lastMenuId in menuIds)) {
                        // fall back to the first primary menu entry
                        lastMenuId = menu.filterIsInstance<ListItem.Primary>().first().id
                    }
                    // The second argument is false only on the first build after start, or after
                    // firstResume was reset.
                    view.updateItem(lastMenuId, !firstResume)
                    firstResume = false
                }
            }
        } else {
            // Resetting makes the next InitComplete or MySongsOnly emission count as a first build
            // again.
            firstResume = true
            // An empty database goes to DbInitActivity, which offers my songs only or a backup.
            if (newState == SongsModel.InitState.DbIsEmpty) router.openDbInit()
        }
    }

    fun onMenuItemSelected(menuId: ListItem.Primary.PrimaryId) {
        // The id is stored before dispatching, so the next database emission selects this entry
        // again.
        repository.lastRootScreenId = with(ListItem.Primary) { menuId.toValue() }
        when (menuId) {
            ListItem.Primary.PrimaryId.MENU_SONGS_ID -> {
                router.onCreate()
                logUsage(logger2, "sp", "rm_songs")
            }
            ListItem.Primary.PrimaryId.MENU_FAVS_ID -> {
                router.onPause()
                logUsage(logger2, "sp", "rm_favs")
            }
            ListItem.Primary.PrimaryId.MENU_MY_SONGS_ID -> {
                router.onResume()
                logUsage(logger2, "sp", "rm_my_songs")
            }
            ListItem.Primary.PrimaryId.MENU_PLAYLISTS_ID -> {
                router.onSearch()
                logUsage(logger2, "sp", "rm_playlists")
            }
            ListItem.Primary.PrimaryId.MENU_HISTORY_ID -> {
                router.onRefresh()
                logUsage(logger2, "sp", "rm_history")
            }
            ListItem.Primary.PrimaryId.MENU_FOLDERS_ID -> {
                router.onDestroy()
                logUsage(logger2, "sp", "rm_folders")
            }
            ListItem.Primary.PrimaryId.MENU_ACCORDS_ID -> {
                router.onSelect()
                logUsage(logger2, "sp", "rm_accords")
            }
            ListItem.Primary.PrimaryId.MENU_FAQ_ID -> {
                router.onBack2()
                logUsage(logger2, "sp", "rm_faq")
            }
            ListItem.Primary.PrimaryId.MENU_SETTINGS_ID -> {
                router.onAddRequested()
                logUsage(logger2, "sp", "rm_settings")
            }
            else -> {}
        }
        // This runs for every id, including ids with no branch in the when; those ids are still
        // stored.
        menuView?.refreshList()
    }

    override fun detachView() {
        super.detachView()
        menuView = null
    }

    override fun saveBundle(bundle: IntentBundle) {
        // Reads FirstResume, defaulting to true when the key is absent. MainViewModel reaches this
        // through restoreBundle and restoreDelegate.
        firstResume = bundle.getBoolean(BundleKey.FirstResume, true)
    }

    override fun restoreBundle(bundle: IntentBundle) {
        // Writes the flag so that saveBundle can read it back after recreation.
        bundle.setBoolean(BundleKey.FirstResume, firstResume)
    }
}
