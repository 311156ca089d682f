/*
 * Holds a Koin-injected KoinScopeHolder for as long as this ViewModel lives, across configuration
 * changes. It calls release on that holder when the ViewModel is cleared.
 */
package ru.garrimex.guitarsongs.activities.main

import androidx.lifecycle.ViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.garrimex.guitarsongs.core.screens.main.KoinScopeHolder

class ActivityScopeViewModel : ViewModel(), KoinComponent {

    val presenter: KoinScopeHolder by inject()

    override fun onCleared() {
        super.onCleared()
        presenter.release()
    }

}
