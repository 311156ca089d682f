/*
 * Success callback for the list subscription. It unpacks the loaded songs and the section string
 * and passes them to SaListPresenter2.applyLoaded.
 */
package ru.garrimex.guitarsongs.core.screens.salist.presenters

import ru.garrimex.guitarsongs.core.entities.SongAuthor

internal class PairConsumer(private val presenter: SaListPresenter2) : (Pair<List<SongAuthor>, String>) -> Unit {
    override fun invoke(pair: Pair<List<SongAuthor>, String>) {
        presenter.applyLoaded(
            list = pair.first,
            sections = pair.second,
        )
    }
}
