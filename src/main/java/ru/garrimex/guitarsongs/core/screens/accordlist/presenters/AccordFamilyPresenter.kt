/*
 * On attaching a SongsView the presenter shows progress, loads the family through the interactor
 * and fills the rows with the renamed accords, or shows the empty state when none come back. A
 * FilterView gets the family title as its query. The loaded list is kept beside the rows, so a
 * click can look up the canonical name at the same index and open that accord through the main
 * router.
 */
package ru.garrimex.guitarsongs.core.screens.accordlist.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.Accord
import ru.garrimex.guitarsongs.core.screens.accordlist.interactors.AccordListInteractor
import ru.garrimex.guitarsongs.core.screens.base.FilterView
import ru.garrimex.guitarsongs.core.screens.base.SongsView
import ru.garrimex.guitarsongs.core.screens.base.presenters.BaseListPresenter
import ru.garrimex.guitarsongs.core.screens.base.routers.MainRouter
import ru.garrimex.guitarsongs.core.utils.AccordTransposer

/**
 * The accords of one family, named in the user's notation. A click opens the accord's diagrams.
 */
class AccordFamilyPresenter(scope: Scope, private val familyInteractor: AccordListInteractor) : BaseListPresenter(scope) {

    private val mainRouter: MainRouter by scope.inject()

    /**
     * The accords as loaded, with canonical names; the rows hold the same accords renamed.
     */
    private var accords: List<Accord> = emptyList()

    init {
        registerViewHandler<SongsView> {
            showProgress()
            // Each emission replaces both the kept list and the rows. The cast assumes the
            // interactor emits a List<Accord>.
            familyInteractor.getObservable().subscribeNext { list ->
                @Suppress("UNCHECKED_CAST")
                setAccords(list as List<Accord>)
            }.addDisposable()
            true
        }
        registerViewHandler<FilterView> {
            it.setQuery(familyInteractor.getTitle())
            true
        }
    }

    private fun setAccords(list: List<Accord>) {
        accords = list
        router.setItems(AccordTransposer.formatCanonicalAccords(list, repository.userNotation))
        if (list.isEmpty()) showEmptyState() else showList()
    }

    /**
     * position indexes accords directly. This holds only while formatCanonicalAccords returns one
     * row per accord in the same order, because setAccords fills accords and the rows from the
     * same list.
     */
    override fun onItemClick(position: Int) {
        val chord = familyInteractor.findAccord(accords[position].name)
        mainRouter.openFileManager(chord.format(true, false), chord, true)
    }
}
