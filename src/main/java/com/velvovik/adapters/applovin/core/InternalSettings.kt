/*
 * Pushes fixed extra parameters into the AppLovin SDK settings held by AdapterHelper, each through
 * a helper that turns the value into a string and logs any failure. applyMediationSettings sets
 * one group of parameters and, when AdapterHelper.enabled is false, also runs
 * applyDefaultSettings. Both methods do nothing if no SDK instance is available.
 */
package com.velvovik.adapters.applovin.core

import android.util.Log
import com.applovin.sdk.AppLovinSdk

object InternalSettings {

    /**
     * Any failure is logged and swallowed, so one bad property never stops the ones after it.
     */
    private fun setInternalProperty(property: String, value: Any?, sdk: AppLovinSdk) {
        try {
            // A null value is passed as null rather than the string "null"; -1 becomes "-1" and
            // false becomes "false".
            sdk.settings.setExtraParameter(property, value?.toString())
        } catch (e: Throwable) {
            Log.w("CAS.AI_C", "Internal settings failed", e)
        }
    }

    fun applyMediationSettings() {
        val sdk = AdapterHelper.sdk ?: return
        setInternalProperty("mra_af", "", sdk)
        setInternalProperty("mra", -1, sdk)
        setInternalProperty("teouauiidb", false, sdk)
        setInternalProperty("susaode", false, sdk)
        setInternalProperty("auto_init_mediation_debugger", false, sdk)
        if (!AdapterHelper.enabled) {
            applyDefaultSettings()
        }
    }

    fun applyDefaultSettings() {
        val sdk = AdapterHelper.sdk ?: return
        setInternalProperty("saf", "", sdk)
        setInternalProperty("saui", "", sdk)
    }
}
