/*
 * Runs the premium-features settings screen as an MVI store that starts in a loading step and
 * renders whatever state the billing interactor reports. It registers two listeners with
 * billingInteractor at construction and removes them in onCleared; each callback re-renders the
 * screen from billingInteractor.state. View events arrive in handleEvent, and most of them end in
 * handleBillingState. That method builds the purchase list, the link button flag and the offer
 * URL, or an error or loading step. Invoice linking runs in two steps: LinkAccountClicked shows
 * the dialog, then the dialog's dismissal with all three values starts linkInvoice in
 * coroutineScope.
 */
package ru.garrimex.guitarsongs.core.screens.settings

import kotlinx.coroutines.launch
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.billing.ClientFactory
import ru.garrimex.guitarsongs.billing.InvoiceLinker
import ru.garrimex.guitarsongs.billing.toFeature
import ru.garrimex.guitarsongs.core.billing.BillingProduct
import ru.garrimex.guitarsongs.core.error.errorCodeOf
import ru.garrimex.guitarsongs.core.error.messageOf
import ru.garrimex.guitarsongs.core.logger.Logger
import ru.garrimex.guitarsongs.core.logger.debug
import ru.garrimex.guitarsongs.core.model.AppSettings
import ru.garrimex.guitarsongs.core.screens.base.mvi.MviStore
import ru.garrimex.guitarsongs.core.screens.base.routers.MainRouter
import ru.garrimex.guitarsongs.core.screens.general.presenters.ParentActionPresenter
import ru.garrimex.guitarsongs.core.utils.Localizer
import ru.garrimex.guitarsongs.screens.interactors.BillingInteractor
import ru.garrimex.guitarsongs.screens.interactors.BillingInteractor.BillingState
import ru.garrimex.guitarsongs.screens.interactors.InteractorCallback
import ru.garrimex.guitarsongs.screens.interactors.InteractorStatus
import ru.garrimex.guitarsongs.screens.interactors.ScreenInteractor
import ru.garrimex.guitarsongs.screens.interactors.attachInteractor

class PremiumFeaturesPresenter(
    scope: Scope,
    private val appPreferences: AppSettings,
    private val localizer: Localizer,
    private val logger: Logger,
    private val router: MainRouter,
    private val billingInteractor: BillingInteractor,
    private val actionControlInteractor: ParentActionPresenter,
    linkRuStoreInvoiceUseCaseFactory: ClientFactory,
) : MviStore<SettingsState2, SettingsEvent2, PremiumEffect>(
    scope,
    SettingsState2(step = SettingsStep2.Loading(localizer.loadingText())),
) {
    /**
     * May be null. When present, link requests open the invoice dialog and the link button shows
     * whenever a screen is set; when absent, link requests call removeSong.
     */
    private val linkRuStoreInvoice = linkRuStoreInvoiceUseCaseFactory.create()
    private val billingStateListener = InteractorCallback { _, state ->
        handleBillingState(state)
    }

    /**
     * Every callback ignores its argument and re-renders from the interactor's current state.
     */
    private val billingListener: ScreenInteractor = object : ScreenInteractor {
        override fun showError(message: String?) {
            handleBillingState(billingInteractor.state)
        }

        override fun loadSongs() {
            handleBillingState(billingInteractor.state)
        }

        override fun refresh() {
            handleBillingState(billingInteractor.state)
        }

        override fun openSong(status: InteractorStatus) {
            handleBillingState(billingInteractor.state)
        }
    }

    /**
     * Both registrations last until onCleared removes them, so a presenter that is never cleared
     * keeps receiving billing callbacks.
     */
    init {
        billingInteractor.addErrorListener(billingStateListener)
        billingInteractor.addListener(billingListener)
    }

    override fun handleEvent(event: SettingsEvent2) {
        debug(logger, "handleEvent: $event")
        when (event) {
            is SettingsEvent2.ViewResumed -> {
                // The screen is stored first because handleBillingState reads currentState.screen
                // to decide whether the link button is visible.
                setState { copy(screen = event.screen) }
                billingInteractor.attachInteractor(event.screen)
                handleBillingState(billingInteractor.state)
            }

            is SettingsEvent2.BackClicked -> router.onBack()
            is SettingsEvent2.PayInvoiceClicked -> {
                // Needs an earlier ViewResumed to have set screen; otherwise the !! throws.
                val screen = currentState.screen!!
                billingInteractor.setFavorite(screen, true)
            }

            is SettingsEvent2.PurchaseClicked ->
                actionControlInteractor.dispatchAction(event.item.featureType)

            is SettingsEvent2.LinkAccountClicked -> {
                onLinkAccountRequested()
            }

            is SettingsEvent2.ShowPurchaseOfferClicked ->
                router.openUrl(event.purchaseOfferUrl)

            is SettingsEvent2.LinkInvoiceDialogDismissed -> {
                // Linking starts only when the dialog returns an invoice id, card mask and phone
                // mask; if any of them is null, the screen just re-renders from the billing state.
                if (
                    event.invoiceId != null &&
                    event.cardMask != null &&
                    event.phoneMask != null
                ) {
                    startLinkInvoice(
                        invoiceId = event.invoiceId,
                        cardMask = event.cardMask,
                        phoneMask = event.phoneMask,
                    )
                    // Returning here keeps the LinkingInvoice step that startLinkInvoice just set,
                    // because handleBillingState would replace it.
                    return
                }

                handleBillingState(billingInteractor.state)
            }
        }
    }

    private fun onLinkAccountRequested() {
        if (linkRuStoreInvoice != null) {
            // A blank sync email stops here with a login-required message, and no dialog is shown.
            if (appPreferences.emailForSync.isBlank()) {
                sendEffect(PremiumEffect.ShowMessage(localizer.getLoginRequiredMessage()))
                return
            }
            // Outside the product list (while loading or after an error) the request sets up
            // billing again instead.
            val loadedStep = currentState.step as? SettingsStep2.Loaded
            if (loadedStep == null) {
                billingInteractor.setFavorite(currentState.screen!!, true)
                return
            }
            // The dialog is shown only by copying the Loaded step, so the product list stays as it
            // is.
            setState { copy(step = loadedStep.copy(isLinkingDialogVisible = true)) }
        } else {
            val screen = currentState.screen!!
            billingInteractor.removeSong(screen)
        }
    }

    private fun startLinkInvoice(
        invoiceId: String,
        cardMask: String,
        phoneMask: String,
    ) {
        // Does nothing if no link use case was created.
        val linkInvoiceUseCase = linkRuStoreInvoice ?: return
        setState { copy(step = SettingsStep2.LinkingInvoice(localizer.loadingText())) }
        coroutineScope.launch {
            when (
                val result = linkInvoiceUseCase.linkInvoice(
                    invId = invoiceId,
                    cardMask = cardMask,
                    phoneMask = phoneMask,
                )
            ) {
                is InvoiceLinker.LinkResult.Success -> {
                    // On success the presenter calls setFavorite on the stored screen instead of
                    // re-rendering directly.
                    val screen = currentState.screen!!
                    billingInteractor.setFavorite(screen, true)
                }

                is InvoiceLinker.LinkResult.WasLinked -> {
                    // The message is sent first, then the re-render replaces the LinkingInvoice
                    // step.
                    sendEffect(PremiumEffect.ShowMessage(localizer.linkedMessage()))
                    handleBillingState(billingInteractor.state)
                }

                is InvoiceLinker.LinkResult.NotFound -> {
                    sendEffect(PremiumEffect.ShowMessage(localizer.notFoundMessage()))
                    handleBillingState(billingInteractor.state)
                }

                is InvoiceLinker.LinkResult.Error -> {
                    sendEffect(PremiumEffect.ShowMessage(result.message))
                    handleBillingState(billingInteractor.state)
                }
            }
        }
    }

    /**
     * Returns null when the product is neither purchased nor available, when it has no product
     * details, or when it is FullProLimited, FullProWithDiscount or DisableAdsWithDiscount. For
     * example, a purchased FullProWithDiscount still gives null, while an available DisableAds
     * with details gives an item.
     */
    private fun buildPurchaseItem(
        product: BillingProduct,
    ): PurchaseItem? {
        val isPurchased = billingInteractor.isPurchased(product)
        val isAvailable = billingInteractor.isAvailableFor(product.toFeature())
        if (isPurchased || isAvailable) {
            val purchaseItem = billingInteractor.getProductDetails(product) ?: return null
            // The offer URL comes from the url of startPurchase's result, and it is null if that
            // result is null.
            val productDetails = billingInteractor.startPurchase(product)
            val purchaseOfferUrl = productDetails?.url

            val proType = when (product) {
                BillingProduct.FullProLimited,
                BillingProduct.FullProWithDiscount,
                BillingProduct.DisableAdsWithDiscount -> return null

                else -> product
            }

            return PurchaseItem(
                product = proType,
                text = purchaseItem.title,
                isPurchased = isAvailable,
                purchaseOfferUrl = purchaseOfferUrl,
            )
        } else {
            return null
        }
    }

    private fun handleBillingState(state: BillingState) {
        when (state) {
            is BillingState.Initialized -> {
                // Keeps the enum's order and drops every product for which buildPurchaseItem
                // returns null.
                val items = BillingProduct.entries.mapNotNull(::buildPurchaseItem)

                val song = currentState.screen

                // With no screen the button is hidden. With the link use case it is always shown.
                // Otherwise it depends on isInLibrary for the screen.
                val linkButtonVisible = when {
                    song == null -> false
                    linkRuStoreInvoice != null -> true
                    else -> billingInteractor.isInLibrary(song)
                }

                // Takes the URL of the first listed item that is flagged purchased and has a URL;
                // if no item matches, the state's URL becomes null.
                val existsOfferUrl = items.firstOrNull { it.isPurchased && it.purchaseOfferUrl != null }

                setState {
                    copy(
                        step = SettingsStep2.Loaded(items),
                        restorePurchasesButtonVisible = linkButtonVisible,
                        purchaseOfferUrl = existsOfferUrl?.purchaseOfferUrl,
                    )
                }
            }
            // While billing initializes, the step is Idle, not Loading.
            BillingState.Initializing -> setState { copy(step = SettingsStep2.Idle) }

            BillingState.Uninitialized,
            BillingState.Closed,
            BillingState.Disposed -> setState {
                copy(
                    step = SettingsStep2.Loading(
                        localizer.loadingText()
                    )
                )
            }

            is BillingState.ErrorState -> {
                // Error code 995 gets the localized message and the pricing help
                val errorModel = if (state.exception!!.errorCodeOf() == 995) {
                    // Shows the login-required message together with a button that opens sync
                    // settings.
                    SettingsStep2.Error(
                        message = localizer.getLoginRequiredMessage(),
                        hasOpenSyncSettingsButton = true,
                    )
                } else {
                    // Any other error code shows the exception's own message; both branches
                    // require a non-null exception.
                    SettingsStep2.Error(
                        message = state.exception!!.messageOf(),
                    )
                }
                setState { copy(step = errorModel) }
            }
        }
    }

    override fun onStateChanged(
        oldState: SettingsState2,
        newState: SettingsState2,
    ) {
        debug(logger, "onStateChanged: oldState=$oldState, newState=$newState")
    }

    override fun onCleared() {
        super.onCleared()
        // Removes both listeners added in init, so no more callbacks reach this presenter.
        billingInteractor.removeListener(billingListener)
        billingInteractor.removeErrorListener(billingStateListener)
    }
}
