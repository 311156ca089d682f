package ru.garrimex.guitarsongs.core.screens.accordlist.interactors

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.observable.Observable
import ru.garrimex.guitarsongs.core.screens.base.interactors.BaseInteractor
import ru.garrimex.guitarsongs.core.utils.Chord

/**
 * Loads the accords of the given chords, by their canonical names, for the current instrument.
 */
class ChordAccordInteractor(scope: Scope, private val chords: List<Chord>) : BaseInteractor(scope) {
    fun getObservable(): Observable<*> = repository.loadAccords(chords.map { it.format(true, true) })
}
