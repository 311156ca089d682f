package com.cleversolutions.ads

import android.app.Activity

/**
 * Options for the consent form shown on initialisation. A disabled flow is never shown
 * automatically.
 */
class ConsentFlow @JvmOverloads constructor(val isEnabled: Boolean = true) {
    var activity: Activity? = null
    var privacyPolicyUrl: String? = null
    var debugGeography: Int = 0
    var forceTesting: Boolean = false
    @JvmField
    var dismissListener: OnDismissListener? = null

    fun getDismissListener(): OnDismissListener? = dismissListener

    fun interface OnDismissListener {
        fun onConsentFlowDismissed(status: Int)
    }
}
