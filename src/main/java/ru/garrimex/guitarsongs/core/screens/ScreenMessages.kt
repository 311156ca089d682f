package ru.garrimex.guitarsongs.core.screens

import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.utils.Localizer
import ru.garrimex.guitarsongs.core.utils.errorMessage
import ru.garrimex.guitarsongs.core.utils.fretLabel
import ru.garrimex.platform.showToast

/**
 * Show numbered fret message.
 */
fun NamedItem.showMessage(localizer: Localizer, fret: Int, isBarred: Boolean){
    this.showToast(fretLabel(localizer, fret, isBarred))
}

/**
 * Show error message.
 */
fun NamedItem.showError(localizer: Localizer, error: Exception, accurate: Boolean){
    // When errorMessage yields null, no toast is shown at all.
    errorMessage(localizer, error, accurate)?.let { this.showToast(it) }
}

/**
 * Show message resource.
 */
fun NamedItem.showMessageResource(localizer: Localizer, resId: Int) =
    this.showToast(localizer.getString(resId))
