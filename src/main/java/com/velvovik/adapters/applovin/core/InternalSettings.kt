package com.velvovik.adapters.applovin.core

import android.util.Log
import com.applovin.impl.r3
import com.applovin.impl.x4
import com.applovin.sdk.AppLovinSdk
import com.velvovik.adapters.applovin.AppLovinUtils

object InternalSettings {

    /**
     * Any failure, including lookup, is logged and swallowed, so one bad property never stops the
     * ones after it.
     */
    private fun setInternalProperty(property: String, value: Any?, sdk: AppLovinSdk) {
        try {
            val internalProperty = getInternalProperty(property) ?: return
            AppLovinUtils.getSettings(sdk).a(internalProperty, value)
        } catch (e: Throwable) {
            Log.w("CAS.AI_C", "Internal settings failed", e)
        }
    }

    /**
     * Returns null with a warning for unknown names; Class.forName may still throw, which the
     * caller catches.
     */
    fun getInternalProperty(property: String): x4? {
        Class.forName(r3::class.java.name) // Ensure the settings class is initialized
        x4.a(property)?.let { return it }
        Log.w(
            "CAS.AI_C",
            "Internal property '$property' not found"
        )
        return null
    }

    fun applyMediationSettings() {
        val adapter = AdapterHelper.instance
        // Without an SDK instance nothing is applied.
        val sdk = adapter.getSdk() ?: return
        setInternalProperty("mra_af", "", sdk)
        setInternalProperty("mra", -1, sdk)
        setInternalProperty("teouauiidb", false, sdk)
        setInternalProperty("susaode", false, sdk)
        setInternalProperty("auto_init_mediation_debugger", false, sdk)
        // Default settings are applied only while the adapter is not enabled.
        if (!adapter.isEnabled()) {
            applyDefaultSettings()
        }
    }

    fun applyDefaultSettings() {
        val sdk = AdapterHelper.instance.getSdk() ?: return
        setInternalProperty("saf", "", sdk)
        setInternalProperty("saui", "", sdk)
    }
}
