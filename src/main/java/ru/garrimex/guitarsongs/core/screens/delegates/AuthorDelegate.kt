/*
 * Base presenter that opens an author: showAuthor hands the GsAuthor to the MainRouter injected
 * from Koin, read through the private resolveModel accessor.
 */
package ru.garrimex.guitarsongs.core.screens.delegates

import org.koin.core.component.inject
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.screens.base.routers.MainRouter
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2

abstract class AuthorDelegate(scope: Scope) : BasePresenter2(scope) {

    /**
     * Koin's inject() is lazy, so the router is looked up on first use, in the first showAuthor
     * call.
     */
    private val model: MainRouter by inject()

    // The delegated property has a getter of the same JVM name.
    @JvmName("resolveModel")
    private fun getModel(): MainRouter {
        return model
    }

    protected fun showAuthor(author: GsAuthor) {
        getModel().onSongOpened(author)
    }

}
