/*
 * Drives policy-consent prompts for an ExtendedView from the state exposed by
 * PolicyConsentManager. When a view registers, the presenter keeps it and subscribes to three
 * state streams, and each emission can ask the view to refresh while the presenter is active.
 * isEnabled and getCount2 read the consent state and the pending-policy cache to decide what to
 * request. A requested dialog comes back through select, which sets this presenter as its handler.
 * onConnected or onViewAttached then releases that dialog and refreshes, and detachView clears
 * everything.
 */
package ru.garrimex.guitarsongs.core.screens.main.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.model.PolicyConsentManager
import ru.garrimex.guitarsongs.core.model.PolicyType
import ru.garrimex.guitarsongs.core.screens.base.ExtendedView
import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2
import ru.garrimex.guitarsongs.core.screens.dialogs.ConnectHandler
import ru.garrimex.guitarsongs.core.screens.dialogs.ConnectView
import ru.garrimex.guitarsongs.core.screens.dialogs.ViewAttachHandler
import ru.garrimex.guitarsongs.core.screens.dialogs.ViewAttachView
import ru.garrimex.guitarsongs.screens.interactors.BillingInteractor
import ru.garrimex.guitarsongs.screens.interactors.InteractorCallback

class PolicyPresenter(
    scope: Scope,
    private val policyInteractor: PolicyConsentManager,
) : BasePresenter2(scope), ConnectHandler, ViewAttachHandler, InteractorCallback {
    /**
     * Set only through onViewCreated and cleared in detachView; every use is null-safe, so
     * callbacks arriving after detach do nothing.
     */
    private var view: ExtendedView? = null

    private var policyDialog: ConnectView? = null

    private var infoDialog: ViewAttachView? = null

    private var skipRefresh: Boolean = false

    /**
     * Insertion-ordered copy of the latest pendingPoliciesState emission; isEnabled shows its
     * first entry.
     */
    private val pendingPolicies = LinkedHashSet<PolicyType>()

    companion object {}

    init {
        // The handler returns true only for an ExtendedView, and only after storing it and wiring
        // the subscriptions below.
        registerViewHandler { baseView ->
            if (baseView is ExtendedView) {
                onViewCreated(baseView)
                policyInteractor.pendingPoliciesState.subscribeNext { policies ->
                    pendingPolicies.clear()
                    pendingPolicies += policies
                    if (policies.isNotEmpty()) {
                        runWhenActive {
                            view?.onRefresh()
                        }
                    }
                }.addDisposable()
                policyInteractor.policyDialogShownState.subscribeNext { shown ->
                    runWhenActive {
                        view?.onRefresh()
                    }
                }.addDisposable()
                policyInteractor.adsAcceptedState.subscribeNext { accepted ->
                    runWhenActive {
                        view?.let {
                            policyInteractor.showAdIfAllowed(it)
                            it.onRefresh()
                        }
                    }
                }.addDisposable()
                // Registered only for an ExtendedView; detachView removes it again.
                filesInteractor.addErrorListener(this)
                true
            } else { false }
        }
    }

    private fun onViewCreated(view: ExtendedView) {
        this.view = view
    }

    /**
     * Clears this presenter as handler on any held dialog before dropping the reference, so that
     * dialog no longer holds the presenter.
     */
    private fun dismissDialogs() {
        policyDialog?.setConnectHandler(null)
        policyDialog = null
        infoDialog?.setAttachHandler(null)
        infoDialog = null
    }

    private fun hasUnacceptedPolicies(): Boolean {
        return policyInteractor.isAdsLoaded
    }

    /**
     * Checked in priority order: unaccepted policies request "PPUA.NPD"; otherwise a true
     * isAdsLoaded prepares an ad; otherwise the first pending policy is shown with "PPUA.D".
     * Returns false when none of these applies or no view is attached.
     */
    override fun isEnabled(): Boolean {
        val view = this.view ?: return false
        if (!policyInteractor.isAllPoliciesAccepted()) {
            view.showError("PPUA.NPD")
            return true
        } else if (hasUnacceptedPolicies()) {
            policyInteractor.prepareAd(view)
            return true
        } else {
            val pending = pendingPolicies.firstOrNull()
            if (pending != null) {
                view.showSongInfo("PPUA.D", pending)
                return true
            } else {
                return false
            }
        }
    }

    override fun getItems(): List<String> {
        val result = mutableListOf(
            "PPUA.D"
        )
        result.addAll(super.getItems())
        return result
    }

    override fun isEmpty2(): Boolean {
        // True while either dialog reference is held or ads are blocked, in addition to the base
        // check.
        return policyInteractor.isAdsBlocked || policyDialog != null || infoDialog != null || super.isEmpty2()
    }

    override fun onViewAttached(dialog: ViewAttachView) {
        dismissDialogs()
        if (!skipRefresh) {
            this.view?.onRefresh()
        }
    }

    override fun onCreate() {
        super.onCreate()
        skipRefresh = false
        view?.let { policyInteractor.showAdIfAllowed(it) }
    }

    override fun detachView() {
        super.detachView()
        view = null
        filesInteractor.removeErrorListener(this)
        dismissDialogs()
    }

    override fun onConnected(dialog: ConnectView) {
        dismissDialogs()
        if (!skipRefresh) {
            this.view?.onRefresh()
        }
    }

    /**
     * A dialog is kept only when its tag and type match one of the two pairs; any other
     * combination is ignored and existing references stay as they are.
     */
    override fun select(tag: String, dialogView: ScreenArgs) {
        if (tag == "PPUA.D" && dialogView is ConnectView) {
            policyDialog = dialogView
            dialogView.setConnectHandler(this)
        } else if (tag == "PPUA.NPD" && dialogView is ViewAttachView) {
            infoDialog = dialogView
            dialogView.setAttachHandler(this)
        }
    }

    /**
     * Returns exactly 1 when the view can show the accept dialog and consent work remains
     * (unaccepted policies, pending entries or loaded ads); otherwise it defers to the base count.
     */
    override fun getCount2(): Int {
        val view = this.view ?: return super.getCount2()
        return if (!view.canShowPolicyAcceptRequestDialog) {
            super.getCount2()
        } else {
            if (!skipRefresh &&
                (!policyInteractor.isAllPoliciesAccepted() ||
                    pendingPolicies.isNotEmpty() ||
                    hasUnacceptedPolicies())
            ) {
                1
            } else {
                super.getCount2()
            }
        }
    }

    /**
     * When billing reports Initialized while the presenter is active, the ad check is retried
     * against the current view.
     */
    override fun onResult(interactor: BillingInteractor, state: BillingInteractor.BillingState) {
        if (state is BillingInteractor.BillingState.Initialized && isActive) {
            view?.let { policyInteractor.showAdIfAllowed(it) }
        }
    }

}
