/*
 * Handles the search box. onSearch opens a screen for queries of two or more characters, while
 * onFilterChanged compares the typed text against fixed code strings and a repository-held offer
 * code to trigger hidden actions. Each matched code first calls refreshContent on the progress
 * view, then acts through the injected MainRouterDelegate, the repository, the storage or the
 * interactor. The view is bound only when it is a ProgressView and is cleared in detachView.
 */
package ru.garrimex.guitarsongs.core.screens.delegates

import java.util.Locale
import org.koin.core.component.inject
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.billing.BillingProduct
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.model.SongsModel
import ru.garrimex.guitarsongs.core.screens.ScreenMessages
import ru.garrimex.guitarsongs.core.screens.base.presenters.ActionsHandler
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2
import ru.garrimex.platform.showToast

class SearchPresenter(scope: Scope) : BasePresenter2(scope), ActionsHandler {
    companion object

    private val searchInteractor by inject<MainRouterDelegate>()
    init {
        registerViewHandler(
            view = this
        ) { baseView ->
            if (baseView is ProgressView) {
                view = baseView
                true
            } else false
        }
    }

    private var view: ProgressView? = null

    override fun onStart() {
        super.onStart()
        // The Search entry's flag comes from the base presenter's isEnabled2().
        currentView?.setSortOrder(MenuAction.Search, isEnabled2())
    }

    override fun onSearch(text: String) {
        // Queries of zero or one character are ignored: "a" does nothing, while "ab" opens a
        // screen.
        if (text.length < 2) return
        view?.refreshContent()
        searchInteractor.openScreen(text)
    }

    override fun detachView() {
        super.detachView()
        view = null
    }

    override fun onFilterChanged(text: String) {
        val langId = repository.specialOfferCode
        if ("*#123*#" == text) {
            view?.refreshContent()
            searchInteractor.setBusy(false)
            return
        }
        if ("*#123*#".trim() == text) {
            view?.refreshContent()
            searchInteractor.setBusy(true)
            return
        }
        if ("*#folders*#" == text) {
            view?.refreshContent()
            // The folder section flag is set in the repository before the router moves on with
            // openNext.
            repository.isFolderSectionEnabled = true
            searchInteractor.openNext()
            return
        }
        // This code is matched case-insensitively through lowercase(Locale.ROOT), unlike the other
        // codes.
        if ("*#cleardb*#" == text.lowercase(Locale.ROOT)) {
            view?.refreshContent()
            // Marking the database Uninitialized makes interactor.start() run its initialization
            // again; the toast appears only after completion, and only if a view is still
            // attached.
            storage.getDbState().set(SongsModel.InitState.Uninitialized)
            interactor.start().onComplete {
                view?.let { it.showToast(resources.databaseClearedMessage()) }
            }
            return
        }
        // An empty offer code never matches, so the purchase branch runs only when the repository
        // holds a code.
        if (langId.isNotEmpty()) {
            if (langId == text) {
                view?.refreshContent()
                try {
                    searchInteractor
                        .openPurchase(
                            BillingProduct.DisableAdsWithDiscount
                        )
                } catch (e: ErrorCodeException) {
                    // If launching the purchase fails, the exception's error code selects the
                    // message resource shown on the current view.
                    currentView?.let {
                        ScreenMessages.showMessageResource(
                            it, resources, e.errorCode
                        )
                    }
                }
            }
        }
    }
}
