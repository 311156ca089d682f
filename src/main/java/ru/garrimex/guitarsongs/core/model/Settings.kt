/*
 * Declares read and write access to stored app values: typed lookups by SettingKey with a
 * caller-given fallback, values kept per BillingServer or per string id, user identifiers, ad and
 * billing state, and sync credentials. Members declared var can be read and assigned, while val
 * members are read-only through this interface.
 */
package ru.garrimex.guitarsongs.core.model

import kotlin.time.TimeMark
import ru.garrimex.guitarsongs.core.entities.enums.BillingServer
import ru.garrimex.guitarsongs.core.entities.enums.PurchaseFeature
import ru.garrimex.guitarsongs.core.entities.enums.SettingKey

/**
 * The app's stored settings as AppSettings keeps them.
 */
interface Settings {
    /**
     * These two are keyed by BillingServer, while the dialog-date pair below is keyed by a plain
     * String id.
     */
    fun setLanguageId(id: BillingServer, value: String)
    fun getLanguageId(id: BillingServer): String
    fun getBillingLanguageServiceDialogDate(id: String): Int
    fun setBillingLanguageServiceDialogDate(id: String, value: Int)
    /**
     * The fallback's type matches the returned type.
     */
    fun getIntPref(key: SettingKey, defaultValue: Int): Int
    fun getStringPref(key: SettingKey, defaultValue: String): String
    fun getBooleanPref(key: SettingKey, defaultValue: Boolean): Boolean
    var userDbGuid: String
    val userGuid: String
    val userAnalyticsGuid: String
    fun getUserCrashlyticsGuid(): String
    var dbModuleVersion: Int
    var isFtsTableStale: Boolean
    var canUseFts: Boolean
    var installDate: Int
    var appStartCount: Int
    val adsPriorityList: List<String>
    fun readAdsPriorityList(): List<String>
    var lastRewardedFactoryNum: Int
    var adKeywords: String
    var adStat: String
    var canReuseYandexBannerOnOtherActivity: Boolean
    var ruStorePurchasesDataList: List<String>
    var ruStorePurchasesDataSentList: List<String>
    var oldDropboxToken: String
    var dropboxCredential: String
    var emailForSync: String
    val billingServerUrl: String
    /**
     * A kotlin.time TimeMark is a point on a monotonic clock, not an Int date like installDate.
     */
    var lastFullscreenAdShowDate: TimeMark
    var appModuleVersion: Int
    var billingSdkStatus: Int
    var bVerificationDate: Int
    var bVerificationFailedCount: Int
    fun isRewardedFeaturesInProgress(feature: PurchaseFeature): Boolean
    fun registerFeatureUsage(feature: PurchaseFeature)
}
