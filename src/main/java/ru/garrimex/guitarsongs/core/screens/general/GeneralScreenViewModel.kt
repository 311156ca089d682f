/*
 * Backs the general screen by keeping a GeneralState that starts with the app version. The state
 * is updated from four sources: the policy interactor's two state streams, the effects of a policy
 * presenter, and a one-time database read. View events arrive through handleEvent, which routes
 * them to the router, to the policy interactor or to the private policy helpers. The presenter is
 * shared by two parts: openPolicy changes its policy type, and the effect collector in init clears
 * the pending request when the presenter finishes.
 */
package ru.garrimex.guitarsongs.core.screens.general

import kotlinx.coroutines.launch
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.model.AppSettings
import ru.garrimex.guitarsongs.core.model.PolicyConsentManager
import ru.garrimex.guitarsongs.core.model.PolicyType
import ru.garrimex.guitarsongs.core.model.SongsModel
import ru.garrimex.guitarsongs.core.model.concurrency.ConcurrencyFactory
import ru.garrimex.guitarsongs.core.screens.base.mvi.MviStore
import ru.garrimex.guitarsongs.core.screens.base.routers.MainRouter
import ru.garrimex.guitarsongs.core.screens.policy.PolicyAcceptRequestViewModel
import ru.garrimex.guitarsongs.core.screens.policy.PolicyCompletion
import ru.garrimex.guitarsongs.core.screens.policy.PolicyEvent2
import ru.garrimex.guitarsongs.core.utils.Localizer
import ru.garrimex.platform.TimeStamp

class GeneralScreenViewModel(
    scope: Scope,
    gsContext: DeviceEnvironment,
    private val dbInteractor: SongsModel,
    private val appPreferences: AppSettings,
    private val policyInteractor: PolicyConsentManager,
    private val router: MainRouter,
    private val localizer:Localizer
)
    : MviStore<GeneralState, GeneralEvent, GeneralEffect>(
    scope, initialState = GeneralState(versionName = gsContext.appVersion)
) {
    /**
     * Resolved by Koin on first access, with AnalyticsPrivacyPolicy as its starting type;
     * openPolicy may switch that type later.
     */
    val policyPresenter by inject<PolicyAcceptRequestViewModel> {
        parametersOf(PolicyType.AnalyticsPrivacyPolicy)
    }

    init {
        policyInteractor.pendingPoliciesState.subscribeNext {
            // Both flags are read from the interactor on each emission rather than from the
            // emitted value, and a button shows only while its policy is non-null.
            val adsRequired = policyInteractor.getCrashlyticsPolicy() != null
            val analyticsOptVisible = policyInteractor.getAnalyticsPolicy() != null
            setState {
                copy(isOptOutCrashlyticsPolicyButtonVisible = adsRequired, isOptOutAnalyticsPolicyButtonVisible = analyticsOptVisible)
            }
        }.addDisposable()

        policyInteractor.policyDialogShownState.subscribeNext {
            // The caption follows isAdsReady each time the dialog-shown state emits.
            val adsIsAvailable = policyInteractor.isAdsReady
            setState { copy(isAdsPolicyCaptionVisible = adsIsAvailable) }
        }.addDisposable()

        coroutineScope.launch {
            // PolicyFinish clears policyAcceptRequested, which undoes the state that openPolicy sets
            // when no latest policy exists.
            policyPresenter.effects.collect { message->
                when (message) {
                    is PolicyCompletion.PolicyFinish -> {
                        setState { copy(policyAcceptRequested = null) }
                    }
                }
            }
        }

        // isLoading is set to false only when this read succeeds.
        subscribeToDb()
    }

    private fun subscribeToDb() {
        // The lambda runs on this scheduler and receives the stored instrument and a dao. It packs
        // three values into one Triple: the song count, the accord count for that instrument and
        // the sync counter.
        val setupScheduler = dbInteractor.roundRobinThread()
        ConcurrencyFactory.createSingle(
            setupScheduler,
            appPreferences.getInstrument()){instrument,dao->
            Triple(dao.getSongCount(1), dao.countAccords(instrument),dao.getSyncCounter())}.subscribe {
            val songsMessage = localizer.songsCountText(it.first)
            val accordsMessage = localizer.accordCountText(it.second)
            // A sync counter of 0 means no sync yet, so the localized never text is shown; any
            // other value is passed to TimeStamp and shown as its date string.
            val lastSyncDate =
                if (it.third == 0) localizer.neverText() else (TimeStamp(
                    it.third
                ).dateString)
            setState {
                copy(
                    lastSyncDate = lastSyncDate,
                    dbInfo = "$songsMessage\n$accordsMessage",
                    isLoading = false
                )
            }
        }
    }

    /**
     * With no latest policy of this type, nothing is stored and no message is shown.
     */
    private fun dismissPolicy(it: PolicyType) {
        policyInteractor.getLatestPolicy(it)?.let { policy->
            policyInteractor.setPolicy(policy.type)
            sendEffect(GeneralEffect.ShowMessage(localizer.isPolicyAccepted()))
        }

    }

    private fun openPolicy(it: PolicyType) {
        // If a latest policy exists, its details are opened. If not, the presenter switches to
        // this type and policyAcceptRequested is set.
        policyInteractor.getLatestPolicy(it)?.let {
            router.openSongDetails(it)
        }?: run {
            policyPresenter.handleEvent(PolicyEvent2.OnPolicyTypeChanged(it))
            setState { copy(policyAcceptRequested = it) }
        }

    }

    /**
     * AdditionalPoliciesClicked only navigates, ViewResumed only stores the screen, and the policy
     * events go through the helpers below.
     */
    override fun handleEvent(event: GeneralEvent) {
        when (event) {
            GeneralEvent.AdditionalPoliciesClicked -> router.openNext()
            is GeneralEvent.ViewResumed -> {
                setState {
                    copy(screen = event.screen)
                }
            }
            is GeneralEvent.ShowPolicyClicked ->
                openPolicy(event.policyType)
            is GeneralEvent.OptOutPolicyClicked -> dismissPolicy(event.policyType)
            // ViewResumed must come before this event, because screen is only set there and
            // `!!` throws on null.
            GeneralEvent.AdsPolicyClicked -> policyInteractor.releaseAd(currentState.screen!!)
        }
    }
}
