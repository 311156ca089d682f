// Stand-in for the CAS.AI mediation server (not reachable from here): it answers the mediation
// settings of a CAS ID, the units of the networks that serve it, as the SDK asks for them when its
// manager initialises. Settings are registered as the service's dashboard does; a CAS ID nobody
// registered has no units, so every load of it ends in "no fill".
package com.cleversolutions.ads.server

object MediationSettingsServer {
    private val settings = HashMap<String, String>()

    /** Registers the settings (JSON) of a CAS ID, replacing earlier ones. */
    @JvmStatic
    fun register(casId: String, json: String) {
        synchronized(settings) { settings[casId] = json }
    }

    /** The settings of the CAS ID as the server answers them. */
    @JvmStatic
    fun settingsFor(casId: String): String = synchronized(settings) { settings[casId] } ?: "{\"units\":[]}"
}
