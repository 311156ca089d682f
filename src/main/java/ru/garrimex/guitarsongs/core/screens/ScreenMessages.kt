/*
 * Turns a fret, an exception or a string resource into text through the Localizer and shows it as
 * a toast on the NamedItem. The ScreenMessages object only forwards to these extensions, with the
 * screen passed as the first argument.
 */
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
    this.showToast(localizer.fretLabel(fret, isBarred))
}

/**
 * Show error message.
 */
fun NamedItem.showError(localizer: Localizer, error: Exception, accurate: Boolean){
    // If errorMessage returns null for this error, no toast is shown at all.
    localizer.errorMessage(error, accurate)?.let { this.showToast(it) }
}

/**
 * Show message resource.
 */
fun NamedItem.showMessageResource(localizer: Localizer, resId: Int) =
    this.showToast(localizer.getString(resId))

/**
 * The same messages, called with the screen as the first argument.
 */
object ScreenMessages {
    fun showMessage(view: NamedItem, localizer: Localizer, fret: Int, isBarred: Boolean) =
        view.showMessage(localizer, fret, isBarred)

    // isLocal is passed on as the accurate flag of the extension.
    fun showError(view: NamedItem, localizer: Localizer, error: Exception, isLocal: Boolean) =
        view.showError(localizer, error, isLocal)

    fun showMessageResource(view: NamedItem, localizer: Localizer, resId: Int) =
        view.showMessageResource(localizer, resId)
}
