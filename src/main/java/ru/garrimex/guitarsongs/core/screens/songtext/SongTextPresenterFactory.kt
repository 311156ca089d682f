/*
 * Builds the composite song text presenter for one screen from an IntentBundle. A non-null path
 * selects a playback interactor built from that path; otherwise a database interactor is used, and
 * delegates are attached only when hasControl is set. Each delegate is resolved from the Koin
 * scope with the interactor passed through parametersOf. The finished presenter is registered
 * through setDelegate only after all its delegates are added.
 */
package ru.garrimex.guitarsongs.core.screens.songtext

import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.getBoolean
import ru.garrimex.guitarsongs.core.bundle.getInt
import ru.garrimex.guitarsongs.core.bundle.getStringOrDefault
import ru.garrimex.guitarsongs.core.screens.base.BaseScreen
import ru.garrimex.guitarsongs.core.screens.base.presenters.CompositePresenter
import ru.garrimex.guitarsongs.core.screens.main.MainViewModel
import ru.garrimex.guitarsongs.core.screens.songcomments.SongCommentsPresenter
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.AudioPlayerInteractor
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.PlaybackInteractor
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.SongDataByGuidInteractor
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.SongDataListInteractor
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.SongTextActionsInteractor
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.SongTextPlaybackInteractor
import ru.garrimex.guitarsongs.core.screens.songtext.presenters.*
import ru.garrimex.guitarsongs.core.utils.lazyValue

class SongTextPresenterFactory(
    scope: Scope,
    screenModule: MainViewModel,
    bundle: IntentBundle
) :
    BaseScreen(scope, screenModule) {
    /**
     * Состояние экрана, позволяющее определить его уникальность
     */
    data class State(val position: Int, val path: String?, val hasControl: Boolean)

    private val lazyState = lazyValue { readState(bundle) }

    val state: State
        get() = lazyState.value

    fun createPresenter(): SongTextPresenter7 {
        // Copied to a local so that state.path can be smart-cast to String; the property has a
        // custom getter, so checking this.state.path directly would not allow it.
        val state = this.state
        return when {
            state.path != null -> createFromPath(state.path)
            else -> createFromState(state.hasControl)
        }
    }

    private fun createFromPath(path: String): SongTextPresenter7 {
        // The path reaches the interactor through parametersOf, and the same interactor is then
        // given to the presenter and to every delegate, with null in place of an actions
        // interactor.
        val interactor = scope.get<SongTextPlaybackInteractor> { parametersOf(path) }
        val presenter = scope.get<SongTextPresenter7> { parametersOf(interactor) }
        bindPresenters(presenter, interactor, null)
        bindOptionalPresenter(presenter)
        setDelegate(presenter)
        return presenter
    }

    /**
     * With hasControl false the presenter gets no delegates at all, only the database interactor,
     * and this branch never does the optional SongTextScreenPresenter lookup.
     */
    private fun createFromState(hasControl: Boolean): SongTextPresenter7 {
        val dbInteractor = scope.get<SongDataByGuidInteractor>()
        val presenter = scope.get<SongTextPresenter7> { parametersOf(dbInteractor) }
        if (hasControl) {
            // Only this branch passes a real actions interactor, so the delegates in
            // bindPresenters that take one receive null when built from a path.
            val actionsInteractor = scope.get<SongTextActionsInteractor>()
            bindPresenters(presenter, dbInteractor, actionsInteractor)
            presenter.addDelegates(
                scope.get<KeepScreenOnPresenter>(),
                scope.get<SongTextAddToPlaylistPresenter> { parametersOf(dbInteractor) },
                scope.get<FavouritePresenter> { parametersOf(dbInteractor) },
                scope.get<SongTextPresenter2> { parametersOf(dbInteractor) },
                scope.get<SongSharePresenter> { parametersOf(dbInteractor) },
                scope.get<SongComplainPresenter> { parametersOf(dbInteractor) },
                scope.get<SongEditPresenter> { parametersOf(dbInteractor) },
                scope.get<SongTextPresenter5> { parametersOf(dbInteractor) }
            )
        }
        setDelegate(presenter)
        return presenter
    }

    /**
     * Считывание состояние из [bundle]
     */
    private fun readState(bundle: IntentBundle) =
        State(
            position = bundle.getInt(BundleKey.Position, 0),
            path = bundle.getStringOrDefault(BundleKey.Path, null),
            hasControl = bundle.getBoolean(BundleKey.HasControl),
        )

    /**
     * Adds the ten delegates shared by both branches; SongTitlePresenter, TransposePresenter,
     * SongTextZoomPresenter and SongTextPresenter4 also receive actionsInteractor, which may be
     * null.
     */
    private fun bindPresenters(
        presenter: SongTextPresenter7,
        dbInteractor: PlaybackInteractor,
        actionsInteractor: SongTextActionsInteractor?
    ) {
        presenter.addDelegates(
            scope.get<SongTextScreenPresenter2>(),
            scope.get(FullscreenPresenter::class),
            scope.get<SongTitlePresenter> { parametersOf(dbInteractor, actionsInteractor) },
            scope.get<TransposePresenter> { parametersOf(dbInteractor, actionsInteractor) },
            scope.get<SongTextPresenter3> { parametersOf(dbInteractor) },
            scope.get<SongTextZoomPresenter> { parametersOf(dbInteractor, actionsInteractor) },
            scope.get<SongCommentsPresenter> { parametersOf(dbInteractor) },
            scope.get<MetronomePresenter> { parametersOf(dbInteractor) },
            scope.get<SongTextPresenter4> { parametersOf(dbInteractor, actionsInteractor) },
            scope.get<SongInfoPresenter> { parametersOf(dbInteractor) },
        )

        // SongDataListInteractor must be defined, since get fails otherwise, while
        // SongTextBasePresenter is optional and is added only when getOrNull finds a definition;
        // its second parameter is always null.
        scope.get<SongDataListInteractor> { parametersOf(dbInteractor) }.let { dataListInteractor ->
            scope.getOrNull<SongTextBasePresenter> { parametersOf(dataListInteractor,null) }?.let { presenter.addDelegate(it) }
        }

        // The AudioPlayerInteractor result is only tested for presence and then discarded;
        // SongTextPresenter is added only when the scope can supply one.
        if (scope.getOrNull<AudioPlayerInteractor>() != null) {
            presenter.addDelegate(scope.get<SongTextPresenter> { parametersOf(dbInteractor) })
        }
    }

    /** Подключение опционального презентера, если он доступен */
    private fun bindOptionalPresenter(presenter: CompositePresenter) {
        // Resolved from the presenter's own scope, not the factory's; called only on the path
        // branch.
        presenter.scope.getOrNull<SongTextScreenPresenter>()?.let(presenter::addDelegate)
    }
}
