/*
 * Keeps the AccordListView it is attached to and subscribes to the interactor's accords. Each
 * emission is renamed to the user's notation and passed to that view with the repository's current
 * instrument. The reference is cleared on detach, after which emissions show nothing.
 */
package ru.garrimex.guitarsongs.core.screens.accordlist.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.Accord
import ru.garrimex.guitarsongs.core.screens.accordlist.interactors.ChordAccordInteractor
import ru.garrimex.guitarsongs.core.screens.base.presenters.CompositePresenter
import ru.garrimex.guitarsongs.core.utils.AccordTransposer

/**
 * Shows the accords of the given chords, named in the user's notation, for the current instrument.
 * The load reruns when the instrument changes.
 */
class TuningAccordsPresenter(scope: Scope, private val accordsInteractor: ChordAccordInteractor) : CompositePresenter(scope) {

    private var view: AccordListView? = null

    init {
        registerViewHandler<AccordListView> {
            view = it
            accordsInteractor.getObservable().subscribeNext { accords ->
                @Suppress("UNCHECKED_CAST")
                showAccords(accords as List<Accord>)
            }.addDisposable()
            true
        }
    }

    /**
     * The instrument is read at each emission, not when the view attaches.
     */
    private fun showAccords(accords: List<Accord>) {
        view?.showAccords(repository.getInstrument(),
            AccordTransposer.formatCanonicalAccords(accords, repository.userNotation))
    }

    override fun detachView() {
        super.detachView()
        view = null
    }
}
