/*
 * Immutable general screen state where only versionName is required; a fresh state is loading, has
 * empty sync and database text, hides the opt-out buttons and the ads caption, and has no pending
 * policy or screen.
 */
package ru.garrimex.guitarsongs.core.screens.general

import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.model.PolicyType
import ru.garrimex.guitarsongs.core.screens.base.mvi.ViewIntent

data class GeneralState(
    val versionName: String,
    val lastSyncDate: String = "",
    val dbInfo: String = "",
    val isLoading: Boolean = true,
    val isOptOutCrashlyticsPolicyButtonVisible: Boolean = false,
    val isOptOutAnalyticsPolicyButtonVisible: Boolean = false,
    val isAdsPolicyCaptionVisible: Boolean = false,
    val policyAcceptRequested: PolicyType? = null,
    val screen: NamedItem? = null,
) : ViewIntent
