/*
 * Drives a playlist screen that can switch into a manual sort mode, on top of a composite
 * presenter whose child delegates run the normal screen. Menu actions arrive through
 * isFeatureAvailable. Entering sort mode disables every delegate and replaces the query text with
 * a sort-mode title. The sort actions reorder the shared SectionedList, and saving or Back leaves
 * the mode. isSortMode is the shared switch that onStart reads to decide whether children start
 * and which menu items show.
 */
package ru.garrimex.guitarsongs.core.screens.playlist.presenters

import java.util.Comparator

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.completable.fireAndForget
import ru.garrimex.guitarsongs.core.entities.Playlist
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.screens.base.ErrorView
import ru.garrimex.guitarsongs.core.screens.base.FilterView
import ru.garrimex.guitarsongs.core.screens.base.SectionedList
import ru.garrimex.guitarsongs.core.screens.base.presenters.CompositePresenter
import ru.garrimex.guitarsongs.core.screens.playlist.interactors.FolderInteractor

/**
 * Презентер плейлиста с режимом ручной сортировки.
 **/
class PlaylistPresenter3 (
    scope: Scope,
    private val dataSource: SectionedList,
    private val folderInteractor: FolderInteractor,
): CompositePresenter(scope) {


    companion object {
        /**
         * Both comparators dereference with !!, so sorting throws NullPointerException if any
         * playlist in the list has no author, or, for the song comparator, no song.
         */
        private val BY_AUTHOR_NAME = Comparator<Playlist> { p1, p2 -> p1.getAuthor()!!.name.compareTo(p2.getAuthor()!!.name) }
        private val BY_SONG_NAME = Comparator<Playlist> { p1, p2 -> p1.getSong()!!.name.compareTo(p2.getSong()!!.name) }
    }

    private var view: PlaylistView? = null
    /**
     * Readable from outside but changed only by enterSortMode and exitSortMode, each of which sets
     * it before toggling the delegates.
     */
    var isSortMode = false; private set
    /**
     * Search text captured when sort mode is entered and put back as the query on exit; if it was
     * null, the sort-mode title stays as the query.
     */
    private var savedTitle: String? = null

    /**
     * The handler returns true only for a PlaylistView and stores it; for any other view it
     * returns false.
     */
    init {
        // Регистрируем обработчик для PlaylistView
        registerViewHandler { view-> if (view is PlaylistView) {this.view = view; true} else false }
    }

    private fun enterSortMode() {
        isSortMode = true
        // Отключаем все делегаты
        getDelegates().forEach { it.setEnabled(false) }
        view?.setShuffle(true)
        savedTitle = currentView?.getSearchText()
        currentView?.setQuery(resources.sortModeTitle())
        currentView?.showErrorDialog()
    }

    private fun exitSortMode(save: Boolean) {
        isSortMode = false
        // Включаем все компоненты (выходим из режима сортировки)
        getDelegates().forEach { it.setEnabled(true) }
        view?.setShuffle(false)

        if (save) {
            // Snapshots every row in its current order; each item must be a Playlist, or the cast
            // throws ClassCastException.
            val items = (0 until dataSource.getCount()).map { dataSource.getItem(it) as Playlist }
            // The call's result goes to fireAndForget and is not awaited here, so the method
            // continues straight on to restore the title.
            fireAndForget(folderInteractor.removeSongs(items))
        } else {
            // Back exits with save=false, which refreshes through the interactor instead of
            // passing on the new order.
            folderInteractor.refresh()
        }

        savedTitle?.let { currentView?.setQuery(it) }
        currentView?.showErrorDialog()
    }

    /**
     * In sort mode the children are not started, matching their disabled delegates;
     * EnterToSortMode is shown only outside sort mode, and the four other sort actions are shown
     * only inside it.
     */
    override fun onStart() {
        // Если не в режиме сортировки - запускаем все дочерние компоненты
        if (!isSortMode) super.onStart()

        // Настраиваем видимость кнопок (общее состояние)
        currentView?.setSortOrder(MenuAction.EnterToSortMode, !isSortMode)
        currentView?.setSortOrder(MenuAction.SaveSort, isSortMode)
        currentView?.setSortOrder(MenuAction.SortByAuthorName, isSortMode)
        currentView?.setSortOrder(MenuAction.SortBySongName, isSortMode)
        currentView?.setSortOrder(MenuAction.SortByRandom, isSortMode)
    }

    override fun isFeatureAvailable(action: MenuAction): Boolean {

        // Returns true when the action is consumed here; any action not listed falls through to
        // the composite parent.
        return when (action) {
            MenuAction.EnterToSortMode -> {
                enterSortMode()
                true
            }
            MenuAction.SaveSort -> {
                exitSortMode(true)
                true
            }
            MenuAction.SortByAuthorName -> {
                dataSource.sort(BY_AUTHOR_NAME)
                view?.showEmptyState()
                true
            }
            MenuAction.SortBySongName -> {
                dataSource.sort(BY_SONG_NAME)
                view?.showEmptyState()
                true
            }
            MenuAction.SortByRandom -> {
                dataSource.clear()
                view?.showEmptyState()
                true
            }
            MenuAction.Back -> {
                // Outside sort mode Back returns false, so the action is left unconsumed.
                if (isSortMode) {
                    exitSortMode(false)
                    return true
                }
                // Иначе просто пропускаем событие дальше
                return false
            }
            else -> {
                super.isFeatureAvailable(action)
            }
        }
    }

    override fun detachView() {
        super.detachView()
        // Cleared after the parent detaches so that no stale PlaylistView is kept.
        view = null
    }
}
