/*
 * An MVI store whose state starts with the instrument saved in AppSettings. Events either toggle
 * the instrument dialog, save and apply a chosen instrument, or start loading a chord. Loading
 * formats the chord and subscribes to SongsModel. The subscription is kept in state, so the next
 * load or onCleared can dispose it. Each loaded accord's layouts are rendered into images for the
 * instrument current at that moment.
 */
package ru.garrimex.guitarsongs.core.screens.accordlist

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.Accord
import ru.garrimex.guitarsongs.core.model.AppSettings
import ru.garrimex.guitarsongs.core.model.SongsModel
import ru.garrimex.guitarsongs.core.screens.base.mvi.MviStore
import ru.garrimex.guitarsongs.core.utils.Chord
import ru.garrimex.guitarsongs.core.utils.Localizer

/**
 * ViewModel for the accord list screen.
 * Manages accord images and instrument selection state.
 */
class AccordListViewModel(
    scope: Scope,
    private val appPreferences: AppSettings,
    private val localizer: Localizer,
    private val dbInteractor: SongsModel,
    private val accordImageFactory: AccordImageFactory
) : MviStore<AccordListState, AccordListEvent, AccordInfoMessage>(
    scope = scope,
    initialState = AccordListState(instrument = appPreferences.getInstrument())
) {

    /**
     * Process an event.
     * Handles view creation and instrument selection events.
     *
     * @param event AccordListEvent
     */
    override fun handleEvent(event: AccordListEvent) {
        when (event) {
            is AccordListEvent.ViewCreated -> {
                loadAccord(event.chord)
            }
            is AccordListEvent.ShowInstrumentDialog ->
                setState { copy(isChooseInstrumentDialogShown = true) }

            is AccordListEvent.InstrumentDialogItemChosen ->
                setState {
                    // Remember the chosen instrument in the preferences
                    appPreferences.setInstrument(event.instrument)

                    // Only the instrument changes here; images already shown stay as they were
                    // drawn for the previous instrument.
                    copy(
                        instrument = event.instrument,
                        isChooseInstrumentDialogShown = false
                    )
                }

            is AccordListEvent.HideInstrumentDialog ->
                setState { copy(isChooseInstrumentDialogShown = false) }
        }
    }

    /**
     * Load accord images for the chord.
     */
    private fun loadAccord(chord: Chord) {
        val observable = dbInteractor.loadAccord(chord.format(true, true))
            .subscribeNext {
                onAccordLoaded(it)
            }

        // The previous subscription is disposed before the new one is stored, so state holds only
        // one at a time.
        currentState.loadAccordObservable?.dispose()
        setState { copy(loadAccordObservable = observable) }
    }

    /**
     * Process loaded accord.
     */
    private fun onAccordLoaded(accord: Accord) {
        val layouts = accord.layouts
        // mapNotNull drops layouts for which createDiagram returns null, such as an unsupported
        // instrument. With such an instrument, images ends up empty even when layouts exist.
        val images = layouts.mapNotNull { layout ->
            accordImageFactory.createDiagram(
                instrument = currentState.instrument,
                layout = layout
            )
        }

        setState { copy(images = images) }

        // The message depends on the layouts, not the images, so an accord whose layouts all
        // failed to render shows no message.
        if (layouts.isEmpty()) {
            sendEffect(AccordInfoMessage.ShowMessage(localizer.noLayoutsMessage()))
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes the last load subscription, if any, once the store is cleared.
        currentState.loadAccordObservable?.dispose()
    }
}
