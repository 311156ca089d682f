/*
 * Presents a folder's contents as a list. When a SongsView attaches, it shows progress and
 * subscribes to the interactor's loader, whose callback fills the list accessor and switches the
 * view to the list or to the empty state. A FilterView gets the interactor's title as its query. A
 * tap passes the entry path on, and songsView is held only from attach until detachView.
 */
package ru.garrimex.guitarsongs.core.screens.folderlist.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.screens.base.FilterView
import ru.garrimex.guitarsongs.core.screens.base.SongsView
import ru.garrimex.guitarsongs.core.screens.base.presenters.BaseListPresenter
import ru.garrimex.guitarsongs.core.screens.folderlist.interactors.DirectoryListInteractor
import ru.garrimex.io.FileEntry

/**
 * Коннектор между view и списком (адаптер списка внутрии). Является посредником между обоими
 */
class FolderListPresenter2(
    scope: Scope,
    private val directoryInteractor: DirectoryListInteractor,
    private val router: FolderListActions,
) : BaseListPresenter(scope) {

    private var songsView: SongsView? = null
    /**
     * The loader is made once, when the presenter is built, so each SongsView attach subscribes
     * again to the same loader.
     */
    private val loader = directoryInteractor.loadFolderContents()

    /**
     * Обработчик загрузки списка
     */
    private class ListLoadedCallback(
        private val presenter: FolderListPresenter2,
    ) : (List<FileEntry>) -> Unit {
        override fun invoke(list: List<FileEntry>) {
            presenter.showList(list = list)
        }
    }

    init {
        /**
         * Подгружает данные в список (адаптер)
         */
        registerViewHandler<SongsView> {
            songsView = it
            showProgress()
            loader.subscribe(ListLoadedCallback(this))
            true
        }

        /**
         * Предустанавливает строку фильтра.
         */
        registerViewHandler<FilterView> {
            it.setQuery(directoryInteractor.title)
            true
        }
    }

    /**
     * Выводит полученный список файлов/папок
     */
    private fun showList(list: List<FileEntry>) {
        // The count is read back from the list accessor after setItems, so a load with zero
        // entries leads to the empty state.
        getRouter().setItems(list)
        if (getRouter().getCount() > 0) {
            showList()
        } else {
            showEmptyState()
        }
    }

    /**
     * Действие на тап элемента списка
     */
    override fun onItemClick(position: Int) {
        // getRouter() is the list accessor, not the router field; the cast fails if the item at
        // that position is not a FileEntry.
        val entry = getRouter().getItem(position) as FileEntry
        if (entry.isDirectory) {
            this.router.showRename(entry.path)
        } else {
            router.showMessage(entry.path)
        }
    }

    /**
     * Действие на удержание элемента списка
     */
    override fun onItemLongClick(position: Int) {
    }

    override fun detachView() {
        super.detachView()
        songsView = null
    }
}
