package ru.garrimex.guitarsongs.core.screens.accordlist

import ru.garrimex.concurrency.disposable.Disposable
import ru.garrimex.guitarsongs.core.entities.enums.InstrumentType
import ru.garrimex.guitarsongs.core.graphics.BitmapWrapper
import ru.garrimex.guitarsongs.core.screens.base.mvi.ViewIntent

/**
 * State of accord screen.
 *
 * @param instrument The instrument for which chord diagrams are formed.
 * @param images The chord diagrams.
 * @param isChooseInstrumentDialogShown Whether the instrument selection dialog is shown right now.
 * @param loadAccordObservable The image loading observable.
 */
data class AccordListState(
    val instrument: InstrumentType,
    val images: List<BitmapWrapper> = emptyList(),
    val isChooseInstrumentDialogShown: Boolean = false,
    val loadAccordObservable: Disposable? = null
) : ViewIntent{

    /**
     * This prints "State(" rather than the class name a data class would use. images and the
     * disposable appear through their own toString.
     */
    override fun toString(): String = "State(instrument=$instrument, " +
            "images=$images, " +
            "isChooseInstrumentDialogShown=$isChooseInstrumentDialogShown," +
            " loadAccordObservable=$loadAccordObservable)"
}
