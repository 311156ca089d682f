/*
 * Error callback for the list subscription in SaListPresenter2. It logs each exception's string
 * form at error level.
 */
package ru.garrimex.guitarsongs.core.screens.salist.presenters

import ru.garrimex.guitarsongs.core.logger.Logger
import ru.garrimex.guitarsongs.core.logger.error

internal class ErrorLogger(private val logger: Logger) : (Exception) -> Unit {
    override fun invoke(e: Exception) {
        logger.error("Unexpected error in SaListPresenter: $e")
    }
}
