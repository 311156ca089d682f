package ru.garrimex.guitarsongs.core.screens.accordlist

import ru.garrimex.guitarsongs.core.entities.enums.InstrumentType
import ru.garrimex.guitarsongs.core.utils.Chord

/**
 * Events that can happen on the accord list screen.
 */
sealed interface AccordListEvent {
    /**
     * Event that user opened accord layout screen.
     *
     * @param chord The chord.
     */
    data class ViewCreated(val chord: Chord): AccordListEvent

    /**
     * User opened a dialog to choose instrument type.
     */
    object ShowInstrumentDialog: AccordListEvent

    /**
     * User hide an instrument type dialog.
     */
    object HideInstrumentDialog: AccordListEvent

    /**
     * User has chosen an instrument.
     */
    data class InstrumentDialogItemChosen(val instrument: InstrumentType): AccordListEvent
}
