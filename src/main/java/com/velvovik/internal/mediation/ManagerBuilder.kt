/*
 * Collects initialization options through chained setters and turns them into an AdManager in two
 * phases. build checks the process and casId, registers the manager globally and returns it at
 * once. applyBuilder runs later on the main executor: it copies extras, user ID, consent and
 * test-mode settings into DebugConfig and starts adapter initialization.
 */
package com.velvovik.internal.mediation

import android.content.Context
import android.util.Log
import com.velvovik.internal.main.MainRegistry
import com.velvovik.internal.services.DebugConfig
import com.velvovik.sdk.ProcessInfo
import com.velvovik.sdk.base.MainExecutor
import com.cleversolutions.ads.AdManager
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.ConsentFlow
import com.cleversolutions.ads.InitialConfiguration
import com.cleversolutions.ads.InitializationListener
import com.cleversolutions.ads.android.AdsDebugConfig

internal class ManagerBuilder : AdsDebugConfig.Builder {

    /**
     * applyBuilder adds this to the registered adapter's listeners. When casId is missing outside
     * test mode, build throws only if this is null.
     */
    var listener: InitializationListener? = null
        private set
    var testMode = false
        private set
    var adTypes: Int = 0
        private set
    var userId: String? = null
    var userIdSuffix: String? = null
    var consentFlow: ConsentFlow? = null
    var casId = ""
        private set

    val extras = HashMap<Any, Any>()

    override fun setListener(listener: InitializationListener): AdsDebugConfig.Builder {
        this.listener = listener
        return this
    }

    override fun setAdTypes(vararg adTypes: AdType): AdsDebugConfig.Builder {
        this.adTypes = 0
        for (adType in adTypes) {
            // Flags are OR-ed, so types with values 1 and 4 would give 5. Each call starts again
            // from zero.
            this.adTypes = adType.value or this.adTypes
        }
        return this
    }

    override fun setTestMode(set: Boolean): AdsDebugConfig.Builder {
        testMode = set
        return this
    }

    override fun setCasId(casId: String): AdsDebugConfig.Builder {
        this.casId = casId
        return this
    }

    override fun build(context: Context): AdManager {
        val isMainProcess = ProcessInfo.isMainProcess(context)
        // Every process runs Application.onCreate, so a secondary process gets a bare identity and
        // no initialization.
        if (!isMainProcess) {
            Log.d(
                "CAS.AI",
                "Second process initialized!\n" +
                        "The second process could be created by services such as Yandex App Metric.\n" +
                        "The code in the Application.onCreate() method runs for each processes.\n" +
                        "Make sure the third party libraries is initialized in the main process only."
            )
            DebugConfig.mainProcess = false
            return ManagerIdentity(casId)
        }

        if (casId.isEmpty()) {
            if (!testMode) {
                Log.println(
                    Log.ERROR, "CAS.AI",
                    "Service: The CAS ID cannot be empty. You can use " +
                            "`CAS.buildManager().withCasId(BuildConfig.APPLICATION_ID)` to set CAS ID for your application."
                )
                // With a listener, the failure is reported as a configuration with a placeholder
                // "Invalid" identity instead of as an exception.
                if (listener == null) {
                    throw RuntimeException(
                        "The CAS ID cannot be empty." +
                                " You can use `CAS.buildManager().withCasId(BuildConfig.APPLICATION_ID)`" +
                                " to set CAS ID for your application."
                    )
                }
                val identity = ManagerIdentity("Invalid")
                listener?.onInitialisationComplete(
                    InitialConfiguration("Not registered ID", identity, null, false, 10)
                )
                return identity
            }
            // In test mode an empty casId falls back to "demo". applyBuilder also treats "demo" as
            // forcing test mode.
            casId = "demo"
        }

        val registered = MainRegistry.findAdapter(casId)
        // If a manager is already registered under this casId, it is reused instead of creating
        // another registry.
        val newManager = registered?.manager ?: AdapterRegistry(adTypes, casId)
        AdsDebugConfig.manager = newManager

        // The rest of the setup runs later, so the manager is returned before DebugConfig is
        // initialized.
        MainExecutor.post {
            applyBuilder(this, newManager, context)
        }
        return newManager
    }

    companion object {
        @JvmStatic
        fun applyBuilder(builder: ManagerBuilder, manager: AdapterRegistry, context: Context) {
            if (builder.extras.isNotEmpty()) {
                for (entry in builder.extras.entries) {
                    DebugConfig.extras[entry.key] = entry.value
                }
            }

            // The suffix is joined with an underscore: "u1" and "ios" give "u1_ios". The stored
            // value is cut to its first 25 characters.
            builder.userId?.let {
                val userId = if (builder.userIdSuffix == null) it
                else "${it}_${builder.userIdSuffix}"
                DebugConfig.userId = userId
                DebugConfig.userId = userId.take(25)
            }
            DebugConfig.initialize(context)

            val consent = DebugConfig.consent
            // Builder consent options apply only when DebugConfig already has a flow. An enabled
            // builder flow copies its settings into it, and a disabled one removes the flow.
            if (consent.flow != null) {
                val flow = builder.consentFlow
                if (flow != null) {
                    if (flow.isEnabled) {
                        flow.getDismissListener()?.let(consent.flow!!::setDismissListener)
                        flow.activity?.let(consent.flow!!::setActivity)
                        flow.privacyPolicyUrl?.let(consent.flow!!::setPrivacyPolicyUrl)
                        consent.flow!!.setDebugGeography(flow.debugGeography)
                        consent.flow!!.setForceTesting(flow.forceTesting)
                    } else {
                        if (AdsDebugConfig.settings.debugMode) {
                            Log.println(Log.DEBUG, "CAS.AI", "Consent Flow: Auto present disabled")
                        }
                        consent.flow = null
                    }
                }
            }
            // Test mode is forced for the demo casId even if setTestMode was never called.
            DebugConfig.setTestMode(builder.testMode || manager.type == "demo")

            // Links the manager and listener to the adapter entry before that entry is asked to
            // restart initialization.
            val registered = MainRegistry.adapterFor(manager.type)
            registered.manager = manager
            builder.listener?.let {
                if (registered.listeners == null) {
                    registered.listeners = ArrayList()
                }
                registered.listeners?.add(it)
            }
            registered.config.requestInit(manager.type, null)?.restartInit()
        }
    }
}
