/*
 * Tracks which policies the user has accepted and publishes the result through observable
 * subjects. Accepting or resetting a policy first updates the acceptance list in AppSettings and
 * then runs per-type side effects. After that, refreshPolicyState recomputes the pending-policy
 * list and the ads flag. Billing results arrive through onResult, which updates whether ads are
 * disabled before running the same refresh. A policy counts as accepted only when its newest
 * stored record has the type's current version, so raising a version in PolicyType makes that
 * policy pending again.
 */
package ru.garrimex.guitarsongs.core.model

import ru.garrimex.concurrency.observable.ObservableSubject
import ru.garrimex.concurrency.observable.toggleBoolean
import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.ads.AdController
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.entities.enums.PurchaseFeature
import ru.garrimex.guitarsongs.core.logger.Logger
import ru.garrimex.guitarsongs.core.logger.debug
import ru.garrimex.guitarsongs.core.utils.currentUnixTime
import ru.garrimex.guitarsongs.screens.interactors.BillingInteractor
import ru.garrimex.guitarsongs.screens.interactors.InteractorCallback

class PolicyConsentManager(
    private val analytics: AnalyticsLogger,
    private val appPreferences: AppSettings,
    billingInteractor: BillingInteractor,
    val adsPolicyHelper: AdController,
    private val policyStorage: PolicyStorage
) : InteractorCallback, AdController.AdControllerListener {

    private val logger: Logger = analytics.logger
    /**
     * Starts as true, so adsAcceptedState stays false until the first billing result arrives in
     * onResult.
     */
    private var adsDisabled: Boolean = true

    val pendingPoliciesState: ObservableSubject<List<PolicyType>> = ObservableSubject("nps")
    val policyDialogShownState: ObservableSubject<Boolean> = ObservableSubject("ntscd")
    val adsAcceptedState: ObservableSubject<Boolean> = ObservableSubject("aas", false)
    val privacyAcceptedState: ObservableSubject<Boolean> = ObservableSubject("cia", false)

    /**
     * Registers itself with billing and with the ad controller so that onResult and the ad
     * callbacks reach this object.
     */
    init {
        billingInteractor.addErrorListener(this)
        adsPolicyHelper.setListener(this)
    }

    /**
     * Rebuilds the pending list from scratch on every call, in the order analytics, privacy,
     * terms.
     */
    private fun refreshPolicyState() {
        val illegalPolicies = mutableListOf<PolicyType>()
        val currentTime = currentUnixTime()
        // Analytics is pending only when it is not accepted and its last dialog stamp is older
        // than 60*60*24*31 = 2,678,400 seconds, which is 31 days.
        if (!isAnalyticsAccepted() && currentTime - appPreferences.lastAnayticsPolicyDialogDate > 60L * 60L * 24L * 31L)
            illegalPolicies += PolicyType.AnalyticsPrivacyPolicy

        if (!isPrivacyAccepted()) {
            illegalPolicies += PolicyType.PrivacyPolicy
        }

        if (!isTermsAccepted()) {
            illegalPolicies += PolicyType.TermsOfService
        }

        // adsAcceptedState is always the inverse of adsDisabled.
        if (adsDisabled) {
            adsAcceptedState.set(false)
        } else {
            adsAcceptedState.set(true)
        }

        pendingPoliciesState.set(illegalPolicies)
    }

    private fun onPolicyAccepted(policyType: PolicyType) {
        when(policyType) {
            PolicyType.PrivacyPolicy -> {
                privacyAcceptedState.set(adsPolicyHelper.isAvailable)
            }
            PolicyType.AnalyticsPrivacyPolicy -> {
                val crashlyticsEnabledByDefault = appPreferences.isCrashlyticsEnabled
                analytics.setEnabled(crashlyticsEnabledByDefault, true)
            }
            else -> {}
        }
    }

    private fun onPolicySet(policyType: PolicyType) {
        when(policyType) {
            PolicyType.PrivacyPolicy -> {
                privacyAcceptedState.set(adsPolicyHelper.isAvailable)
            }
            PolicyType.AnalyticsPrivacyPolicy -> {
                val setEnabledByDefault = appPreferences.isCrashlyticsEnabled
                // Stamping the date here keeps refreshPolicyState from listing analytics again for
                // the next 31 days.
                appPreferences.lastAnayticsPolicyDialogDate = currentUnixTime()
                analytics.setEnabled(setEnabledByDefault, false)
            }
            else -> {}
        }
    }

    fun showAdIfAllowed(screen: NamedItem) {
        // Only an explicit true lets the ad resume.
        if (adsAcceptedState.value != true) return
        adsPolicyHelper.resume(screen)
    }

    fun prepareAd(screen: NamedItem) {
        adsPolicyHelper.pause(screen)
    }

    fun releaseAd(screen: NamedItem) {
        adsPolicyHelper.show(screen)
    }

    override fun onAdReady(helper: AdController) {
        privacyAcceptedState.set(isPrivacyAccepted())
    }

    override fun onAdFailed(helper: AdController) {
        policyDialogShownState.toggleBoolean()
    }

    /**
     * Order matters here. Each policy's text, time and button are stored first, then the
     * acceptance list is extended, and only then do the side effects and refreshPolicyState run,
     * because the refresh reads the list back.
     */
    fun acceptPolicies(acceptedPolicies: Set<PolicyType>, acceptButton: String) {
        acceptedPolicies.forEach {
            policyStorage.savePolicyAcceptance(it, acceptButton)
        }
        appPreferences.setAcceptedPrivacyPolicies(appPreferences.acceptedPrivacyPolicies + acceptedPolicies.map { PolicyAcceptance(it) })
        acceptedPolicies.forEach(::onPolicyAccepted)
        refreshPolicyState()
    }

    fun acceptPolicy(acceptedPolicy: PolicyType, acceptButton: String) {
        acceptPolicies(setOf(acceptedPolicy), acceptButton)
    }

    fun getAnalyticsPolicy(): PolicyAcceptance? = getLatestPolicy(PolicyType.AnalyticsPrivacyPolicy)
    fun getCrashlyticsPolicy(): PolicyAcceptance? = getLatestPolicy(PolicyType.CrashlyticsPrivacyPolicy)

    /**
     * Picks the highest version among the stored records of this type, or returns null if there
     * are none. For example, records at versions 1 and 2 give the version 2 record.
     */
    fun getLatestPolicy(type: PolicyType): PolicyAcceptance? {
        return appPreferences.acceptedPrivacyPolicies
            .filter { it.type == type }
            .maxByOrNull { it.version }
    }

    fun getPrivacyPolicy(): PolicyAcceptance? = getLatestPolicy(PolicyType.PrivacyPolicy)
    fun getTermsPolicy(): PolicyAcceptance? = getLatestPolicy(PolicyType.TermsOfService)

    /**
     * If AnalyticsPrivacyPolicy.version becomes 2 while the newest stored record is at version 1,
     * this returns false and the policy is pending again.
     */
    fun isAnalyticsAccepted(): Boolean {
        val policy = getAnalyticsPolicy()
        return policy != null && policy.version == PolicyType.AnalyticsPrivacyPolicy.version
    }

    val isAdsReady: Boolean get() {
        return adsPolicyHelper.isLoading
    }

    val isAdsLoaded: Boolean get() {
        return adsPolicyHelper.isEnabled
    }

    val isAdsBlocked: Boolean get() {
        return adsPolicyHelper.isReady
    }

    fun isAllPoliciesAccepted(): Boolean {
        return isPrivacyAccepted() && isTermsAccepted()
    }

    fun isPrivacyAccepted(): Boolean {
        val policy = getPrivacyPolicy()
        return policy != null && policy.version == PolicyType.PrivacyPolicy.version
    }

    fun isTermsAccepted(): Boolean {
        val policy = getTermsPolicy()
        return policy != null && policy.version == PolicyType.TermsOfService.version
    }

    /**
     * Removes records that equal the type at its current version, using PolicyAcceptance.equals.
     * Records at older versions stay in the list but never count as accepted.
     */
    fun setPolicies(policyTypes: Set<PolicyType>) {
        appPreferences.setAcceptedPrivacyPolicies(appPreferences.acceptedPrivacyPolicies.minus(policyTypes.map { PolicyAcceptance(it) }))
        policyTypes.forEach(::onPolicySet)
        refreshPolicyState()
    }

    fun setPolicy(policyType: PolicyType) {
        setPolicies(setOf(policyType))
    }

    override fun onResult(interactor: BillingInteractor, state: BillingInteractor.BillingState) {
        // Ads count as disabled when billing reports the DisableAds feature as available.
        adsDisabled = interactor.isAvailableFor(PurchaseFeature.DisableAds)
        logger.debug("billingStateChanged $state")
        refreshPolicyState()
    }
}
