/*
 * Base for screens that collect their presenters in one private composite. The composite is
 * attached to the screen model on construction, delegates join it through setDelegate, and close
 * detaches it.
 */
package ru.garrimex.guitarsongs.core.screens.base

import org.koin.core.component.KoinScopeComponent
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter
import ru.garrimex.guitarsongs.core.screens.base.presenters.CompositePresenter
import ru.garrimex.guitarsongs.core.screens.main.MainViewModel

abstract class BaseScreen(
    override val scope: Scope,
    private val screenModule: MainViewModel
) : KoinScopeComponent {

    private class BaseScreenPresenter(scope: Scope) : CompositePresenter(scope)

    private val presenter: BaseScreenPresenter = BaseScreenPresenter(scope)

    init {
        /**
         * Attaching happens at construction, so delegates added later join a composite that is
         * already on the model.
         */
        screenModule.attachDelegate(presenter)
    }

    /**
     * Takes this screen's presenters off the screen model again.
     */
    fun close() = screenModule.detachDelegate(presenter)

    fun setDelegate(delegate: BasePresenter) {
        presenter.addDelegate(delegate)
        // Each delegate is added to the composite first and then passed to the model's
        // restoreDelegate.
        screenModule.restoreDelegate(delegate)
    }
}
