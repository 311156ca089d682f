/*
 * Shows the folder list. When a FolderListPresenterView attaches, it shows progress and subscribes
 * to the data source's folder stream. Each emitted list gets a section index and is handed to
 * getRouter(), whose count then picks between the list and the empty state. A FilterView receives
 * the data source title as its query. Clicking an item opens that folder through the folder
 * router.
 */
package ru.garrimex.guitarsongs.core.screens.folderlist.presenters

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.observable.Observable
import ru.garrimex.guitarsongs.core.entities.GsFolder
import ru.garrimex.guitarsongs.core.logger.error
import ru.garrimex.guitarsongs.core.model.SectionIndexBuilder
import ru.garrimex.guitarsongs.core.screens.base.FilterView
import ru.garrimex.guitarsongs.core.screens.base.presenters.BaseListPresenter
import ru.garrimex.guitarsongs.core.screens.folderlist.FolderListRouter
import ru.garrimex.guitarsongs.core.screens.folderlist.interactors.FolderListDataSource

class FolderListPresenter(scope: Scope, private val foldersSource: FolderListDataSource, private val router: FolderListRouter):
	BaseListPresenter(scope) {

	private var view: FolderListPresenterView? = null
	/**
	 * Unchecked cast; renderFolders and onItemClick both rely on the stream carrying GsFolder
	 * items.
	 */
	@Suppress("UNCHECKED_CAST")
	private val itemsObservable = foldersSource.observeFolders() as Observable<List<GsFolder>>

	/**
	 * A FolderListPresenterView view starts the folder subscription. A FilterView receives the
	 * interactor title as its query.
	 */
	init {
		registerViewHandler {
			if (it is FolderListPresenterView) {
				view = it
				showProgress()
				// Subscribes again on every attach of such a view; errors are only logged.
				itemsObservable.subscribe({ renderFolders(it) }
				) { e -> logger2.error("Unexpected error in FolderListPresenter: $e") }.addDisposable()
				true
			}else false
		}
		registerViewHandler {
			if (it is FilterView){
				it.setQuery(foldersSource.title)
				true
			}else false
		}
	}

	private fun renderFolders(list: List<GsFolder>) {
		val index = SectionIndexBuilder.buildSectionIndex(list)
		getRouter().sections = index
		getRouter().setItems(list)
		// Count is read after setItems, so an empty emission shows the empty state.
		if (getRouter().getCount() > 0){
			showList()
		} else{
			showEmptyState()
		}
	}

	override fun onItemClick(position: Int) {
		// The item at the clicked position is cast to GsFolder before the folder router opens it.
		val folder: GsFolder = getRouter().getItem(position) as GsFolder
		router.openFolder(folder)
	}

	override fun detachView() {
		super.detachView()
		view = null
	}
}
