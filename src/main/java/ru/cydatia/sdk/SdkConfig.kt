package ru.cydatia.sdk

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import org.json.JSONObject

/**
 * Configuration keeper.
 *
 * Keeps configuration items with default values, loads dynamic configuration (if exists) on init and keeps it
 * in cache.
 */
@SuppressLint("ApplySharedPref")
object SdkConfig {

    @JvmStatic
    var appId: String? = null
        private set
    @JvmStatic
    var clientId: String? = null
    @JvmStatic
    var partnerId: String? = null
    private val sessionId = IdGenerator.generateSessionId()
    /**
     * Keyed by ConfigurationKey so lookups can use !!. Every key passed to getConfigValue or
     * setConfigValue needs an entry in buildDefaultConfiguration, or the call throws
     * NullPointerException.
     */
    private val configuration = buildDefaultConfiguration().associateBy { it.key }
    private val ignoredTypes = mutableSetOf<Cybertonica.Type>()
    /**
     * Assigned only in init. If applyDynamicConfig runs before init, it fails inside its try block
     * and the error is only logged.
     */
    private lateinit var sPref: SharedPreferences
    @JvmStatic
    var listener: EventListener? = null

    @JvmStatic
    fun getConfigValue(key: ConfigurationKey) = configuration[key]!!.value

    @Suppress("NestedBlockDepth")
    private fun buildDefaultConfiguration(): MutableList<ConfigEntry> {
        // All values are kept as strings. Readers such as Parsers.parseInt convert them at each
        // use, so a dynamic value that cannot be parsed fails there, not here.
        val config = mutableListOf(
            // Server
            ConfigEntry(
                ConfigurationKey.SERVER_BASE_URL,
                "https://session.riskservice.example",
                ValueTypes.text()
            ),
            ConfigEntry(
                ConfigurationKey.SERVER_FINGERPRINT_SUFFIX,
                "/v3/fingerprint",
                ValueTypes.text()
            ),
            ConfigEntry(
                ConfigurationKey.SERVER_TRACKING_SUFFIX,
                "/v3/tracking",
                ValueTypes.text()
            ),
            ConfigEntry(
                ConfigurationKey.SERVER_LOGEVENT_SUFFIX,
                "/v2/logevent",
                ValueTypes.text()
            ),
            ConfigEntry(
                ConfigurationKey.SERVER_CONNECTION_TIMEOUT,
                "30",
                ValueTypes.integer()
            ),
            ConfigEntry(
                ConfigurationKey.SERVER_READ_TIMEOUT,
                "30",
                ValueTypes.integer()
            ),

            ConfigEntry(
                ConfigurationKey.MAX_REQUEST_DELAY,
                "10",
                ValueTypes.integer()
            ),
            ConfigEntry(
                ConfigurationKey.MAX_RETRIES_COUNT,
                "5",
                ValueTypes.integer()
            ),

            // Fingerprints and tracking
            ConfigEntry(
                ConfigurationKey.FINGERPRINT_MIN_INTERVAL,
                "14400",
                ValueTypes.integer()
            ),
            ConfigEntry(
                ConfigurationKey.TRACKING_MIN_INTERVAL,
                "10",
                ValueTypes.integer()
            ),
            ConfigEntry(
                ConfigurationKey.TRACKING_MAX_INTERVAL,
                "60",
                ValueTypes.integer()
            ),

            // Sensors
            ConfigEntry(
                ConfigurationKey.SENSORS_INTERVAL,
                "3",
                ValueTypes.integer()
            ),
            ConfigEntry(
                ConfigurationKey.SENSORS_ACCURACY_THRESHOLD,
                "0.01",
                ValueTypes.decimal()
            ),

            // Logging
            ConfigEntry(
                ConfigurationKey.LOG_SENT_DATA,
                "disabled",
                ValueTypes.toggle()
            ),
            ConfigEntry(
                ConfigurationKey.DEBUG_LOG,
                "disabled",
                ValueTypes.toggle()
            )
        )

        return config
    }

    /**
     * Load or create application ID, read dynamic configuration from persistent storage.
     */
    @JvmStatic
    fun init(context: Context) {
        // Load or create APP-ID
        PerfTracer.getInstance().start("init_cfg_spref")
        // sPref must be assigned first, because both loadOrCreateAppId and
        // loadDynamicConfigFromStorage read from it.
        sPref = context.getSharedPreferences("CybertonicaSPref", Context.MODE_PRIVATE)
        PerfTracer.getInstance().stop("init_cfg_spref")

        PerfTracer.getInstance().start("init_cfg_app_id")
        appId = loadOrCreateAppId()
        PerfTracer.getInstance().stop("init_cfg_app_id")

        // Read dynamic config from SharedPreferences
        PerfTracer.getInstance().start("init_cfg_dyn_cfg")
        loadDynamicConfigFromStorage()
        PerfTracer.getInstance().stop("init_cfg_dyn_cfg")
    }

    /**
     * Store configuration values and expiration time of them into the [configuration] object and in SharedPrefs.
     *
     * @param data Dynamic configuration retrieved from the server (JSON).
     */
    @SuppressLint("ApplySharedPref")
    @JvmStatic
    fun applyDynamicConfig(data: JSONObject) {
        // Without a "config" object the whole payload is ignored, including config_ttl and
        // ignored_data.
        if (!data.has("config")) {
            return
        }

        try {
            // Read expiration time of configuration, ignored data types and other configuration values
            val expirationTime = data.getLong("config_ttl") + System.currentTimeMillis()
            val editor = sPref.edit()
            editor.putLong("CYBERTONICA_CONFIG_EXPIRATION_T", expirationTime)

            val ignoredTypesList = data.getJSONArray("ignored_data")
            val ignoredTypesSet = Parsers.jsonArrayToStringSet(ignoredTypesList)
            // Ignored types are only persisted here. They reach ignoredTypes on a later init
            // through loadDynamicConfigFromStorage, not in the current session.
            editor.putStringSet("CYBERTONICA_IGNORED_DATA", ignoredTypesSet)

            val scriptObject = data.getJSONObject("config")

            // An unknown key makes valueOf throw. Keys applied before it stay changed in memory,
            // but none are saved, because apply is never reached.
            scriptObject.keys().forEach {
                val value = scriptObject.getString(it)
                // Each JSON key must match a ConfigurationKey name exactly. The same name is the
                // preference key that loadDynamicConfigFromStorage reads back.
                setConfigValue(ConfigurationKey.valueOf(it), value)
                editor.putString(it, value)
            }

            editor.apply()
        } catch (e: Exception) {
            Logger.error("Cannot apply dynamic configuration", e)
        }
    }

    /**
     * Store configuration value into the [configuration].
     */
    @JvmStatic
    fun setConfigValue(key: ConfigurationKey, value: String) {
        val entry = configuration[key]!!
        entry.value = value
    }

    @JvmStatic
    fun addIgnoredType(type: Cybertonica.Type) {
        ignoredTypes.add(type)
    }

    @JvmStatic
    fun getSessionId() = sessionId

    @JvmStatic
    fun getIgnoredTypes() = ignoredTypes

    /**
     * Load the application ID from storage or generate a new one if no application ID is stored.
     *
     * @return application ID
     */
    private fun loadOrCreateAppId(): String {
        // A key stored with a null value passes contains but yields null, so a new ID is generated
        // and saved.
        return if (sPref.contains("app_id")) {
            // App ID presents, return it
            sPref.getString("app_id", null) ?: generateAndSaveAppId()
        } else {
            // App ID is missed, generate and save it
            generateAndSaveAppId()
        }
    }

    private fun generateAndSaveAppId(): String {
        // This uses the same generator as the session ID but is persisted, so appId survives
        // restarts while sessionId is new for each process.
        val newAppId = IdGenerator.generateSessionId()
        sPref.edit().putString("app_id", newAppId).apply()
        return newAppId
    }

    @JvmStatic
    fun isDebugLogEnabled(): Boolean {
        // Any value other than exactly "enabled" leaves debug logging off.
        return configuration[ConfigurationKey.DEBUG_LOG]?.value == "enabled"
    }

    /**
     * Read the dynamic configuration from the [sPref] provided by Android.
     */
    private fun loadDynamicConfigFromStorage() {
        // A missing expiry reads as 0, which is always in the past. In that case, and after
        // expiry, stored values are left in storage but the defaults stay in use.
        try {
            // Read expiration time
            val expirationTimeMillis = sPref.getLong("CYBERTONICA_CONFIG_EXPIRATION_T", 0)

            // Cache is expired
            if (expirationTimeMillis < System.currentTimeMillis()) {
                return
            }

            // Read configured values - server URLs, logging levels etc.
            ConfigurationKey.values().forEach {
                if (!sPref.contains(it.name)) {
                    return@forEach
                }

                val value = sPref.getString(it.name, null) ?: return@forEach
                setConfigValue(it, value)
            }

            // Read ignored data types
            val ignoredTypesStringSet = sPref.getStringSet("CYBERTONICA_IGNORED_DATA", null)

            if (ignoredTypesStringSet != null) {
                // An unknown type name throws and none of the stored types are added. Config
                // values already set above are kept.
                val ignoredTypes = ignoredTypesStringSet.map { Cybertonica.Type.valueOf(it) }
                ignoredTypes.forEach(this::addIgnoredType)
            }
        } catch (e: Exception) {
            Logger.error("cannot read dyn config from storage", e)
        }
    }
}
