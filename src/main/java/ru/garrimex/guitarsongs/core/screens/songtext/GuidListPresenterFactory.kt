/*
 * Builds the song pager screen's presenter from an IntentBundle. The song guid list and start
 * position are read into State. A SongPagerPresenter is then taken from the Koin scope, an
 * optional SongTextScreenPresenter is attached to it, and the result becomes this screen's
 * delegate.
 */
package ru.garrimex.guitarsongs.core.screens.songtext

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.entities.SongAuthorGuid
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.getInt
import ru.garrimex.guitarsongs.core.bundle.getSAGuids
import ru.garrimex.guitarsongs.core.screens.base.BaseScreen
import ru.garrimex.guitarsongs.core.screens.base.presenters.CompositePresenter
import ru.garrimex.guitarsongs.core.screens.main.MainViewModel
import ru.garrimex.guitarsongs.core.screens.songtext.presenters.SongPagerPresenter
import ru.garrimex.guitarsongs.core.screens.songtext.presenters.SongTextScreenPresenter
import ru.garrimex.guitarsongs.core.utils.lazyValue

class GuidListPresenterFactory(
    scope: Scope,
    screenModule: MainViewModel,
    bundle: IntentBundle
) :
    BaseScreen(scope, screenModule) {
    /**
     * Состояние экрана, позволяющее определить его уникальность
     */
    data class State(
        var guidList: MutableList<SongAuthorGuid>,
        var currentPos: Int
    ) {
        /** Хранилище переменных */
        val results = mutableMapOf<String, Any>()
    }

    /**
     * guidList is a new mutable copy of the bundle's guids, and currentPos falls back to 0 when
     * Position is absent.
     */
    private val lazyState = lazyValue { readState(bundle) }

    /**
     * As a data class, State compares by guidList and currentPos only; the results map declared in
     * its body is left out of equals and hashCode.
     */
    val state: State
        get() = lazyState.value

    fun createPresenter(): SongPagerPresenter {
        val presenter = scope.get<SongPagerPresenter>()
        bindOptionalPresenter(presenter)
        setDelegate(presenter)
        return presenter
    }

    /**
     * Считывание состояние из [bundle]
     */
    private fun readState(bundle: IntentBundle) =
        State(
            guidList = bundle.getSAGuids().toMutableList(),
            currentPos = bundle.getInt(BundleKey.Position, 0)
        )

    /** Подключение опционального презентера, если он доступен */
    private fun bindOptionalPresenter(presenter: CompositePresenter) {
        // Looked up in the presenter's own scope; getOrNull leaves the presenter unchanged when no
        // definition exists.
        presenter.scope.getOrNull<SongTextScreenPresenter>()?.let(presenter::addDelegate)
    }
}
