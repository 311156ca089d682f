/*
 * Builds the accord list presenters and view model by resolving them from the Koin scope held by
 * BaseScreen. Constructor arguments reach Koin through the parametersOf helpers in the companion.
 * The tuning and family presenters also get an InstrumentChooserPresenter as an added delegate.
 * Each presenter is passed to setDelegate before it is returned.
 */
package ru.garrimex.guitarsongs.core.screens.accordlist

import java.util.Objects
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.screens.accordlist.interactors.ChordAccordInteractor
import ru.garrimex.guitarsongs.core.screens.accordlist.interactors.FamilyAccordInteractorImpl
import ru.garrimex.guitarsongs.core.screens.accordlist.presenters.AccordFamilyPresenter
import ru.garrimex.guitarsongs.core.screens.accordlist.presenters.ChordAccordsPresenter
import ru.garrimex.guitarsongs.core.screens.accordlist.presenters.InstrumentChooserPresenter
import ru.garrimex.guitarsongs.core.screens.accordlist.presenters.TuningAccordsPresenter
import ru.garrimex.guitarsongs.core.screens.base.BaseScreen
import ru.garrimex.guitarsongs.core.screens.main.MainViewModel
import ru.garrimex.guitarsongs.core.utils.Chord

/**
 * Provide the accord list presenters.
 */
class AccordListModule(scope: Scope, screenModule: MainViewModel): BaseScreen(scope, screenModule){

    /**
     * Creates the accord list presenter.
     *
     * @return Instance of [ChordAccordsPresenter].
     */
    fun createAccordPresenter(): ChordAccordsPresenter {
        // Resolves the presenter from the scope and hands it to setDelegate before returning it.
        return scope.get<ChordAccordsPresenter>().also { setDelegate(it) }
    }

    /**
     * Creates the chords presenter.
     *
     * @param chords The chords to show.
     * @return Instance of [TuningAccordsPresenter].
     */
    fun createChordsPresenter(chords: List<Chord>): TuningAccordsPresenter {
        // The interactor must be resolved first, with the chords as its parameter, because it is
        // then the parameter of the presenter.
        return scope.get<ChordAccordInteractor> { chordsParams(chords) }
            .let { interactor ->

                val presenter = scope.get<TuningAccordsPresenter> { interactorParams(interactor) }
                val instrumentChooserPresenter = scope.get<InstrumentChooserPresenter>()

                // The instrument chooser is added before setDelegate runs, so the presenter
                // already holds it when it is registered.
                presenter.addDelegates(instrumentChooserPresenter)

                presenter.also { setDelegate(it) }
            }
    }

    /**
     * Creates the accord family (chords with the same names but different layouts) presenter.
     *
     * @param accordFamilyName The family name.
     * @return Instance of [AccordFamilyPresenter].
     */
    fun createAccordFamilyPresenter(accordFamilyName: String): AccordFamilyPresenter {
        // accordFamilyParams resolves the family interactor for this name, and that interactor
        // becomes the presenter's parameter.
        return scope.get<AccordFamilyPresenter> { accordFamilyParams(this, accordFamilyName) }
            .let { presenter ->
                val instrumentChooserPresenter = scope.get<InstrumentChooserPresenter>()

                presenter.apply {
                    addDelegates(instrumentChooserPresenter)
                    // apply returns the presenter itself, whatever the also block yields.
                    presenter.also { setDelegate(it) }
                }
            }
    }

    /**
     * Creates the accord list view model.
     */
    fun createViewModel(): AccordListViewModel {
        // Unlike the presenters, the view model is not passed to setDelegate.
        return scope.get<AccordListViewModel>()
    }

    companion object {
        private fun chordsParams(chords: List<Chord>) = parametersOf(chords)
        private fun interactorParams(interactor: ChordAccordInteractor) = parametersOf(interactor)
        private fun nameParams(name: String) = parametersOf(name)
        /**
         * Opt-in is needed because scopeRegistry is Koin internal API. The chosen scope resolves
         * FamilyAccordInteractorImpl with the family name, and the result is wrapped as a single
         * parameter.
         */
        @OptIn(KoinInternalApi::class)
        private fun accordFamilyParams(module: AccordListModule, accordFamilyName: String) = parametersOf(
            (if(Objects.nonNull(module)) module.scope else module.getKoin().scopeRegistry.rootScope).get<FamilyAccordInteractorImpl> { nameParams(accordFamilyName) }
        )
    }
}
