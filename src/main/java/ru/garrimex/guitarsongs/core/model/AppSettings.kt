/*
 * Keeps the app's user settings in a PreferenceStore, one entry per SettingKey code, and gives the
 * rest of the app typed properties over them. Most properties use the int, string or boolean
 * delegates declared here; a few encode enums, lists, sets or time marks as strings or numbers by
 * hand. Every write that goes through setIntPref, setStringPref, setBooleanPref or setLongPref
 * sets the changed flag and then calls each registered listener with the key. On top of plain
 * storage, the class chooses a default chord notation from region or country, creates GUIDs on
 * first read, sets up log targets, and tracks when rewarded feature trials start and end.
 */
package ru.garrimex.guitarsongs.core.model

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import kotlin.time.Duration.Companion.seconds
import kotlin.time.TimeMark
import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.Guid
import ru.garrimex.guitarsongs.core.defaultAppTheme
import ru.garrimex.guitarsongs.core.entities.SongSourceType
import ru.garrimex.guitarsongs.core.entities.enums.AccordsLabelPosition
import ru.garrimex.guitarsongs.core.entities.enums.AccordsPrintMode
import ru.garrimex.guitarsongs.core.entities.enums.AppTheme
import ru.garrimex.guitarsongs.core.entities.enums.BillingServer
import ru.garrimex.guitarsongs.core.entities.enums.InstrumentType
import ru.garrimex.guitarsongs.core.entities.enums.PedalAction
import ru.garrimex.guitarsongs.core.entities.enums.PurchaseFeature
import ru.garrimex.guitarsongs.core.entities.enums.SettingKey
import ru.garrimex.guitarsongs.core.entities.enums.SettingKey.*
import ru.garrimex.guitarsongs.core.entities.enums.SongLanguage
import ru.garrimex.guitarsongs.core.logger.ConsoleLogger
import ru.garrimex.guitarsongs.core.logger.FileLogger
import ru.garrimex.guitarsongs.core.logger.NullLogger
import ru.garrimex.guitarsongs.core.logger.RoutingLogger
import ru.garrimex.guitarsongs.core.logger.debug
import ru.garrimex.guitarsongs.core.logger.error
import ru.garrimex.guitarsongs.core.logErrorFile
import ru.garrimex.guitarsongs.core.logFile
import ru.garrimex.guitarsongs.core.utils.currentUnixTime
import ru.garrimex.guitarsongs.core.utils.elapsedSince
import ru.garrimex.guitarsongs.core.utils.timeSinceYearStart
import ru.garrimex.guitarsongs.pref.PreferenceStore

class AppSettings(
    private val gsContext: DeviceEnvironment,
    val prefManager: PreferenceStore
): Settings {

    companion object

    /**
     * Called in the order they were added; nothing removes entries, and a listener added twice is
     * called twice for each change.
     */
    private val listeners = ArrayList<Settings2.Listener>()

    /**
     * Set by every notifying write and read-and-cleared by isSettingsChanged.
     */
    private var settingsChanged = false

    /**
     * Uses the server's serverCode directly as the preference key and writes without notifying
     * listeners or setting the changed flag.
     */
    override fun setLanguageId(id: BillingServer, value: String) {
        prefManager.putString(id.serverCode, value)
    }

    override fun getLanguageId(id: BillingServer): String {
        return prefManager.getString(id.serverCode, "")
    }

    /**
     * The key is the string form of EBillingSdkServicesDialogDate, not its code, joined to the id
     * with an underscore. With no entry stored, the result is 0.
     */
    override fun getBillingLanguageServiceDialogDate(id: String): Int {
        return prefManager.getInt("${SettingKey.EBillingSdkServicesDialogDate}_$id", 0)
    }

    override fun setBillingLanguageServiceDialogDate(id: String, value: Int) {
        prefManager.putInt("${SettingKey.EBillingSdkServicesDialogDate}_$id", value)
    }

    /**
     * Listeners are only called for writes made through the set*Pref methods, including writes
     * made by the delegates. Writes made directly on prefManager do not reach them.
     */
    fun addListener(listener: Settings2.Listener) {listeners.add(listener)}

    /**
     * Sets the flag before calling listeners, so a listener that calls isSettingsChanged sees true
     * and clears it.
     */
    private fun notifyListeners(key: SettingKey) {
        settingsChanged = true
        for (l in listeners) l.onChange(key)
    }

    /**
     * Whether any setting was written since the last call; each call clears the flag.
     */
    fun isSettingsChanged(): Boolean {
        val changed = settingsChanged
        settingsChanged = false
        return changed
    }

    override fun getIntPref(key: SettingKey, defaultValue: Int): Int {
        return prefManager.getInt(key.code, defaultValue)
    }

    /**
     * Writes and then notifies, so listeners that read the key get the new value.
     */
    fun setIntPref(key: SettingKey, value: Int) {
        prefManager.putInt(key.code, value)
        notifyListeners(key)
    }

    override fun getStringPref(key: SettingKey, defaultValue: String): String {
        return prefManager.getString(key.code, defaultValue)
    }

    /**
     * Private, like setLongPref, so long values are reached only through the rewarded-feature
     * methods below.
     */
    private fun getLongPref(key: SettingKey, defaultValue: Long): Long {
        return prefManager.getLong(key.code, defaultValue)
    }

    fun setStringPref(key: SettingKey, value: String) {
        prefManager.putString(key.code, value)
        notifyListeners(key)
    }
    fun setBooleanPref(key: SettingKey, value: Boolean) {
        prefManager.putBoolean(key.code, value)
        notifyListeners(key)
    }

    override fun getBooleanPref(key: SettingKey, defaultValue: Boolean): Boolean {
        return prefManager.getBoolean(key.code, defaultValue)
    }

    private fun setLongPref(key: SettingKey, value: Long) {
        prefManager.putLong(key.code, value)
        notifyListeners(key)
    }

    /**
     * Reads the current value before writing and skips the write when it is unchanged, so no-op
     * assignments notify nobody. Because the comparison uses the default, assigning the default to
     * a key that has no entry stores nothing.
     */
    private class IntPrefDelegate(
        val key: SettingKey,
        val default: Int
    ): ReadWriteProperty<AppSettings, Int> {
        override fun getValue(thisRef: AppSettings, property: KProperty<*>) =
            thisRef.getIntPref(key, default)
        override fun setValue(thisRef: AppSettings, property: KProperty<*>, value: Int) {
            // An absent key reads as the default. Assigning that same default leaves the store
            // without an entry for the key.
            if (thisRef.getIntPref(key, default) != value) {
                thisRef.setIntPref(key, value)
            }
        }
    }

    private fun intPref(key: SettingKey, default: Int): ReadWriteProperty<AppSettings, Int> {
        return IntPrefDelegate(key, default)
    }

    /**
     * Stores a TimeMark as whole Unix seconds in an int preference. A stored 0 means no time was
     * ever saved.
     */
    private class TimeMarkPrefDelegate(
        val key: SettingKey
    ): ReadWriteProperty<AppSettings, TimeMark> {
        /**
         * A stored 0 maps to timeSinceYearStart(). Otherwise the mark is rebuilt as that many
         * seconds in the past: stored 1000 with the clock at 1600 gives elapsedSince(600 s).
         */
        private fun getTimeMarkByTimestamp(timestamp: Int): TimeMark {
            return if (timestamp == 0) {
                timeSinceYearStart()
            } else {
                val sec = currentUnixTime() - timestamp
                elapsedSince(sec.seconds)
            }
        }

        override fun getValue(thisRef: AppSettings, property: KProperty<*>): TimeMark {
            val saved = thisRef.getIntPref(key, 0)
            return getTimeMarkByTimestamp(saved)
        }

        /**
         * Skips the write when the mark rebuilt from the stored value compares equal to the new
         * one.
         */
        override fun setValue(
            thisRef: AppSettings,
            property: KProperty<*>,
            value: TimeMark
        ) {
            val oldValue = thisRef.getIntPref(key, 0)
            if (getTimeMarkByTimestamp(oldValue) == value) return
            // Turns the mark back into an absolute time. With a mark 90 s old and the clock at
            // 2000, this stores 1910. Precision below one second is dropped.
            val time = currentUnixTime() - value.elapsedNow().inWholeSeconds
            thisRef.setIntPref(key, time.toInt())
        }
    }

    private fun dateTimePref(key: SettingKey): ReadWriteProperty<AppSettings, TimeMark> {
        return TimeMarkPrefDelegate(key)
    }

    /**
     * Same write-only-on-change rule as IntPrefDelegate, so assigning the default to an absent key
     * stores nothing.
     */
    private class StringPrefDelegate(
        val key: SettingKey,
        val default: String
    ): ReadWriteProperty<AppSettings, String> {
        override fun getValue(thisRef: AppSettings, property: KProperty<*>) =
            thisRef.getStringPref(key, default)
        override fun setValue(thisRef: AppSettings, property: KProperty<*>, value: String) {
            if (thisRef.getStringPref(key, default) != value) {
                thisRef.setStringPref(key, value)
            }
        }
    }

    private fun stringPref(key: SettingKey, default: String): ReadWriteProperty<AppSettings, String> {
        return StringPrefDelegate(key, default)
    }

    /**
     * Same write-only-on-change rule as IntPrefDelegate.
     */
    private class BooleanPrefDelegate(
        val key: SettingKey,
        val default: Boolean
    ): ReadWriteProperty<AppSettings, Boolean> {
        override fun getValue(thisRef: AppSettings, property: KProperty<*>) =
            thisRef.getBooleanPref(key, default)
        override fun setValue(thisRef: AppSettings, property: KProperty<*>, value: Boolean) {
            if (thisRef.getBooleanPref(key, default) != value) {
                thisRef.setBooleanPref(key, value)
            }
        }
    }

    private fun booleanPref(key: SettingKey, default: Boolean): ReadWriteProperty<AppSettings, Boolean> {
        return BooleanPrefDelegate(key, default)
    }

    // <editor-fold desc="Core Features">
    var userNotation: SongLanguage
    get() {
        // Stored as the notation's code in string form. An empty entry means no choice was made,
        // and then the default is worked out on every read without being saved.
        val saved = this.getStringPref(EUserNotation, "")
        return if (saved.isEmpty()) {
            defaultNotation()
        } else {
            // The stored text must parse as an Int, or toInt throws NumberFormatException.
            SongLanguage.fromCode(saved.toInt())
        }
    }
    set(value) {
        this.setStringPref(EUserNotation, value.code.toString())
    }

    // tries the region id first, then the country code, else the default notation
    private fun defaultNotation(): SongLanguage {
        val byRegion = notationByRegion(gsContext.regionId)
        if (byRegion != SongLanguage.EUnknown) {
            return byRegion
        }
        val byCountry = notationByCountry()
        if (byCountry != SongLanguage.EUnknown) {
            return byCountry
        }
        return SongLanguage.EDefault
    }

    /**
     * A region id that is not listed, or is listed as EUnknown, makes defaultNotation go on to
     * notationByCountry.
     */
    private fun notationByRegion(regionId: Int): SongLanguage {
        return when (regionId) {
            1, 3, 4, 5, 7, 8, 9, 10, 12, 16, 18, 22, 25, 32, 38, 40, 46 ->
                SongLanguage.EGerman
            6, 13, 17, 23, 24, 43 ->
                SongLanguage.ESpanish
            11, 14, 20, 21, 27, 28, 29, 30, 31, 33, 34, 35, 36, 37, 39, 41, 42, 44, 45 ->
                SongLanguage.EUnknown
            15 ->
                SongLanguage.EPolish
            19, 26 ->
                SongLanguage.EDefault
            else -> SongLanguage.EUnknown
        }
    }

    /**
     * Matches gsContext.language2 against two-letter codes. Any unlisted value gives EUnknown,
     * which makes defaultNotation fall back to EDefault.
     */
    private fun notationByCountry(): SongLanguage {
        val country2 = gsContext.language2
        return when (country2) {
            "AM", "AT", "AZ", "BY", "CZ", "DE", "DK", "EE", "FI", "GE", "HR", "HU", "IS", "KG", "KZ", "LT", "LV", "MD", "NO", "RS", "RU", "SE", "SK", "TJ", "TM", "UA", "UZ" ->
                SongLanguage.EGerman
            "AN", "AU", "GB", "NL", "US" ->
                SongLanguage.EDefault
            "AR", "BR", "CL", "CU", "ES", "FR", "IL", "IT", "PT", "TL", "VE" ->
                SongLanguage.ESpanish
            "PL" ->
                SongLanguage.EPolish
            else -> SongLanguage.EUnknown
        }
    }

    var isCrashlyticsEnabled by booleanPref(ECrashlyticsEnabled, true)

    override var userDbGuid by stringPref(EUserDbGuid, "")

    /**
     * Creates and saves a new Guid on the first read of an empty key, which notifies listeners
     * once. Later reads return the same stored string.
     */
    private fun getOrCreateGuid(key: SettingKey): String {
        var g = this.getStringPref(key, "")
        if (g.isEmpty()) {
            g = Guid().toString()
            setStringPref(key, g)
        }
        return g
    }

    /**
     * A getter with no backing field, so each read goes to the store. Only the first read on a
     * device creates the value.
     */
    override val userGuid: String get() = getOrCreateGuid(EUserGuid)

    override val userAnalyticsGuid: String get() = getOrCreateGuid(EUserAnalyticsGuid)

    override fun getUserCrashlyticsGuid(): String {
        return getOrCreateGuid(EUserCrashlyticsGuid)
    }

    fun getInstrument(): InstrumentType {
        // Stored as a string code, and "1" is used when nothing is stored. A non-numeric stored
        // value makes toInt throw.
        val saved = this.getStringPref(EInstrument, "1").toInt()
        return InstrumentType.fromCode(saved)
    }

    fun setInstrument(instr: InstrumentType) {
        this.setStringPref(SettingKey.EInstrument, instr.code.toString())
    }

    var appTheme: AppTheme
        get() {
            // The default is computed from defaultAppTheme() on each read and is not saved until
            // the theme is assigned.
            val saved = getStringPref(EDesign, defaultAppTheme().code.toString())
            return AppTheme.fromCode(saved.toInt())
        }
        set(value) {
            setStringPref(EDesign, value.code.toString())
        }

    // </editor-fold>

    // <editor-fold desc="Database settings">
    override var dbModuleVersion by intPref(EDbModuleVersion, 0)
    override var isFtsTableStale by booleanPref(EIsFtsTableStale, true)
    /**
     * Delegate arguments are evaluated when the object is built, so the default is
     * gsContext.isLoggedIn as it was at construction time.
     */
    override var canUseFts by booleanPref(ECanUseFts, gsContext.isLoggedIn)
    // </editor-fold>

    // <editor-fold desc="App create settings">
    override var installDate by intPref(EInstallDate, 0)
    override var appStartCount by intPref(EAppStartCount, 0)
    var needRateDialog by intPref(ENeedRateDialog, 1)
    var rateDialogDate by intPref(ERateDialogDate, 0)
    var needSupportGroupDialog by intPref(ENeedFacebookDialog, 1)
    var supportGroupDialogDate by intPref(EFacebookDialogDate, 0)
    var newsDialogDate by intPref(ENewsDialogDate, 0)
    var specialOfferDialogDate by intPref(ESpecialOfferDialogDate, 0)
    var appIsExpiredDialogDate by intPref(EExpireDialogDate, 0)
    var dbOutdatedDialogTime by intPref(EDbOutdatedDialogTime, 0)
    var isDbOutdatedReminderEnabled by booleanPref(EDbOutdatedReminder, true)
    var useLogFile by booleanPref(EUseLogfile, false)
    var useLogFileTime by intPref(EUseLogfileTime, 0)

    // remembers when file logging was switched on
    private fun updateUseLogFile(enabled: Boolean) {
        // Only a change of state writes anything. Enabling when logging is already on keeps the
        // old useLogFileTime, so the one-week check in reinitLogger counts from the first
        // enabling.
        val current = useLogFile
        if (enabled && !current) {
            useLogFile = true
            useLogFileTime = currentUnixTime()
            return
        }
        if (!enabled && current) {
            useLogFile = false
        }
    }

    /**
     * value null keeps the stored choice, true forces file logging on and false forces it off. The
     * chosen state is saved through updateUseLogFile before the default logger is replaced.
     */
    fun reinitLogger(logger: RoutingLogger, value: Boolean?) {
        // The error logger always goes to the error file, whatever the main setting is.
        logger.setErrorLogger(FileLogger(gsContext.logErrorFile(), null))
        var useMain = useLogFile
        // With no explicit choice, a main log that has been on for more than 604,800 s (seven
        // days) and has grown past 5,248,000 bytes is switched off and deleted. Eight days with a
        // 6 MB file turns it off; eight days with a 4 MB file keeps it.
        if (value == null) {
            if (useMain) {
                val oldTime = useLogFileTime
                val nowTime = currentUnixTime()
                val f = gsContext.logFile()
                if (
                    nowTime - oldTime > 3600 * 24 * 7 //one week
                    && f.size > 5248000L) {
                    updateUseLogFile(false)
                    f.delete()
                    useMain = false
                }
            }
        } else if (value) {
            useMain = true
            updateUseLogFile(true)
        } else {
            updateUseLogFile(false)
            useMain = false
        }
        // If building the FileLogger throws, logging falls back to the console and the failure is
        // written to the error logger set above.
        if (useMain) {
            try {
                logger.setDefaultLogger(FileLogger(gsContext.logFile()))
            } catch (e: Exception) {
                logger.setDefaultLogger(ConsoleLogger())
                logger.error("Can't create FileLogger: $e")
            }
        } else {
            // When file logging is off, premium users still get console output and everyone else
            // gets a NullLogger.
            if (gsContext.isPremium) {
                logger.setDefaultLogger(ConsoleLogger())
            } else {
                logger.setDefaultLogger(NullLogger())
            }
        }
        logger.error("-------------------------------")
        logger.debug("app reinit log")
    }

    var useCustomFont by booleanPref(EUseCustomFont, true)

    var quickEditSongAllowed by booleanPref(EQuickEditSongAllowed, true)
    var isSpeedButtonsSwapped by booleanPref(ESpeedButtonsSwapped, false)
    var isLargePauseButtonAllowed by booleanPref(ELargePauseButtonAllowed, false)
    var lastRootScreenId by intPref(ELastRootScreenId, 1)
    var shouldHideAccords by booleanPref(EHideAccords, false)

    var isManageLangsScreenShowed by booleanPref(EManageLangsScreenShowed, false)
    var isLangAvailableOnServerScreenShowed by booleanPref(ELangAvailableScreenShowed, false)

    var isFolderSectionEnabled by booleanPref(EFoldersSectionEnabled, false)

    // true when the value is stored, i.e. both defaults give the same result
    fun hasFolderSectionSetting(): Boolean {
        return getBooleanPref(EFoldersSectionEnabled, false) == getBooleanPref(EFoldersSectionEnabled, true)
    }

    var helpToTranslateUrl: String by stringPref(EHelpToTranslateUrl, "")

    var shareFilename: String by stringPref(EShareItems, "")

    var adsPriorityListStr by stringPref(
        EAdsPriorityList, "YB%YI%YR%AB%AI%AR"
    )
    /**
     * Worked out on the first access and then kept for the life of this instance. Later changes to
     * adsPriorityListStr show up only through readAdsPriorityList.
     */
    override val adsPriorityList: List<String> by lazy { readAdsPriorityList() }

    /**
     * Splits on "%" and keeps only two-character entries. Entries starting with 'A' are dropped
     * when gsContext.isAdMobAllowed is false. For example, "YB%%AI%XYZ" without AdMob gives
     * ["YB"].
     */
    override fun readAdsPriorityList(): List<String> {
        return adsPriorityListStr.split("%").mapNotNull { part ->
            if (part.isEmpty() || part.length != 2 || (part[0] == 'A' && !gsContext.isAdMobAllowed)) null
            else part
        }
    }

    override var lastRewardedFactoryNum by intPref(ELastRewardedFactoryNum, 0)

    override var adKeywords by stringPref(EAdKeywords, "")
    override var adStat by stringPref(EAdStat, "")

    var specialOfferCode by stringPref(ESpecialOfferCode, "")

    var shouldBlockCrackedVersions by booleanPref(EBlockCrackedVersions, false)

    var shouldUseStrictAdShowMode by booleanPref(EShouldUseStrictAdShowMode, true)
    override var canReuseYandexBannerOnOtherActivity by booleanPref(ECanReuseYandexBannerOnOtherActivity, true)

    private var ruStorePurchasesDataStr by stringPref(ERuStorePurchasesData, "")
    /**
     * Kept as one string joined with the separator "^%&*#@". The getter and setter convert on
     * every access.
     */
    override var ruStorePurchasesDataList: List<String>
        get() = parseStringList(ruStorePurchasesDataStr)
        set(value) {
            ruStorePurchasesDataStr = joinStringList(value)
        }

    private var ruStorePurchasesDataSentStr by stringPref(ERuStorePurchasesDataSent, "")
    override var ruStorePurchasesDataSentList: List<String>
        get() = parseStringList(ruStorePurchasesDataSentStr)
        set(value) {
            ruStorePurchasesDataSentStr = joinStringList(value)
        }

    private fun parseStringList(value: String): List<String> {
        return value.split("^%&*#@").map { it.trim() }.filter { it.isNotEmpty() }
    }

    private fun joinStringList(value: List<String>): String {
        return value.joinToString("^%&*#@") { it.trim() }
    }

    private var dpadActionsStr by stringPref(EDPadActions, "")
    /**
     * Stored as "|"-separated "key,code" entries, so {(19, action with code 3)} is saved as
     * "19,3". An empty string, or an entry whose first or last part does not parse, is skipped.
     */
    var dpadActions: Set<Pair<Int, PedalAction>>
    get() {
        // An entry with no comma uses the same text for both key and code, so "5" reads as key 5
        // with the action for code 5. Duplicate pairs collapse in the resulting set.
        return dpadActionsStr.split("|").mapNotNull {entry ->
            val parts = entry.split(",")
            val key = parts.firstOrNull()?.toIntOrNull()
            val action = parts.lastOrNull()?.toIntOrNull()?.let { PedalAction.fromCode(it) }
            if ((key != null) && (action != null)) Pair(key, action) else null
        }.toSet()
    }
    set(value) {
        dpadActionsStr = value.joinToString("|") { "${it.first},${it.second.code}" }
    }

    private var dpadDoubleActionsStr by stringPref(EDPadDoubleActions, "")
    /**
     * Uses the same format and parsing rules as dpadActions, under a separate key.
     */
    var dpadDoubleActions: Set<Pair<Int, PedalAction>>
    get() {
        return dpadDoubleActionsStr.split("|").mapNotNull {entry ->
            val parts = entry.split(",")
            val key = parts.firstOrNull()?.toIntOrNull()
            val action = parts.lastOrNull()?.toIntOrNull()?.let { PedalAction.fromCode(it) }
            if ((key != null) && (action != null)) Pair(key, action) else null
        }.toSet()
    }
    set(value) {
        dpadDoubleActionsStr = value.joinToString("|") { "${it.first},${it.second.code}" }
    }
    // </editor-fold>

    // <editor-fold desc="Cloud Annotations">
    override var oldDropboxToken: String by stringPref(EOldDropboxToken, "")
    override var dropboxCredential: String by stringPref(EDropboxCredential, "")
    var googleAccount: String by stringPref(EGoogleAccount, "")
    var firebaseAccount: String by stringPref(EFirebaseAccount, "")
    var facebookAccount: String by stringPref(EFacebookAccount, "")
    // </editor-fold>

    // <editor-fold desc="User Interface">
    var appLanguage: String by stringPref(EAppLanguage, gsContext.regionId.toString())
    val blankSongsScreenBackground: Boolean by booleanPref(EUseBlankSongsScreenBackground, false)
    var syncDialogDate: Int by intPref(ESyncDialogDate, 0)

    var lastAnayticsPolicyDialogDate: Int by intPref(ELastAnalyticsPolicyDate, 0)

    var needSyncWithServerDialog: Boolean by booleanPref(ENeedSyncDbDialog, true)
    var audioFolderPath: String by stringPref(EAudioFolderPath, "")
    var shouldAutoplayAudio: Boolean by booleanPref(EAudioAutoplay, false)
    var autoSearchAudioFiles: Boolean by booleanPref(EAutoSearchAudioFiles, false)
    // </editor-fold>

    // <editor-fold desc="Song UI">
    var songTextSize: Int
        get() = getStringPref(ESongTextSize, "30").toInt()
        set(value) {
            setStringPref(ESongTextSize, value.toString())
        }
    var maxTextSize: Int by intPref(EMaxTextSize, 27)
    var shouldDrawButtonsOnCanvas: Boolean by booleanPref(EShouldDrawButtonsOnCanvas, true)
    var isSongTextBold: Boolean by booleanPref(ESongTextBold, false)
    var tryToLayoutTextInColumns: Boolean by booleanPref(ETryToLayoutTextInColumns, false)
    var isFixedSongTextSize: Boolean by booleanPref(EIsFixedSongTextSize, false)
    var shouldHideActionBar: Boolean by booleanPref(EHideActionBar, false)
    var shouldShowScrollSpeedButtons: Boolean by booleanPref(EShowScrollSpeedButtons, false)
    var shouldShowSongPaused: Boolean by booleanPref(EShowSongPaused, false)
    var shouldDrawNotesOnCanvas: Boolean by booleanPref(EShouldDrawNotesOnCanvas, true)
    var isMetronomeEnabled: Boolean by booleanPref(EMetronomeEnabled, false)
    var needMetronomeSound: Boolean by booleanPref(EMetronomeNeedSound, false)
    // </editor-fold>

    // <editor-fold desc="Social Network">
    var isNicknamesAllowed: Boolean by booleanPref(ENickanamesAllowed, true)
    var isAuthorsModeEnabled: Boolean by booleanPref(EAuthorsModeEnabled, true)
    var isMyAuthorsModeEnabled: Boolean by booleanPref(EMyAuthorsModeEnabled, true)
    var isFavAuthorsModeEnabled: Boolean by booleanPref(EFavAuthorsModeEnabled, true)
    var isFavNicknamesAllowed: Boolean by booleanPref(EFavNickanamesAllowed, false)
    var isAbusiveSongsAllowed: Boolean by booleanPref(EIsAbusiveAllowed, false)

    var isSongsLanguagesListDirty: Boolean by booleanPref(ESongsLanguageDirty, false)
    private var songsLanguagesListStr: String by stringPref(ESongsLanguage, "")
    /**
     * With nothing stored and defForEmpty true, region 1 or 2 gives just that id and any other
     * region gives "2,<region>"; region 7, for example, gives "2,7". This default is returned but
     * never stored.
     */
    private fun getSongsLanguages(defForEmpty: Boolean): String {
        var langToSelect = songsLanguagesListStr
        if (langToSelect.isEmpty() && defForEmpty) {
            val country = gsContext.regionId
            langToSelect = when(country) {
                1, 2 -> country.toString()
                else -> "2,$country"
            }
        }
        return langToSelect
    }
    /**
     * Splits on commas, drops trailing empty pieces and keeps ids above zero, so "2,0,7," gives
     * ["2","7"]. Each remaining piece must parse as an Int, or toInt throws.
     */
    fun selectedLanguages(defForEmpty: Boolean): List<String> {
        val langets = getSongsLanguages(defForEmpty)
        if (langets.isEmpty()) {
            return emptyList()
        } else {
            val items = langets.split(",").dropLastWhile { it.isEmpty() }.filter {
                it.toInt() > 0
            }
            return items
        }
    }
    val songsLanguages: List<String> get() = selectedLanguages(false)

    /**
     * Saving a new list also clears the dirty flag, and hasNewLanguagesToDownload depends on that
     * flag.
     */
    fun setSelectedLanguages(value: List<String>) {
        songsLanguagesListStr = value.joinToString(",")
        isSongsLanguagesListDirty = false
    }

    /**
     * True only when a list is actually stored (the region default is not used here) and the dirty
     * flag is clear.
     */
    fun hasNewLanguagesToDownload(): Boolean {
        return selectedLanguages(false).isNotEmpty() && !isSongsLanguagesListDirty
    }

    var isMixModeEnabled: Boolean by booleanPref(EMixModeEnabled, true)
    var isMyMixModeEnabled: Boolean by booleanPref(EMixModeEnabled, true)

    var isLettersScreenEnabled: Boolean by booleanPref(ELettersScreenEnabled, false)
    // </editor-fold>

    // <editor-fold desc="Cloud sync">
    var shouldSyncSongs: Boolean by booleanPref(ESyncSongs, true)
    var shouldSyncAccords: Boolean by booleanPref(ESyncAccords, true)
    var shouldSyncSeds: Boolean by booleanPref(ESyncExtData, false)
    var shouldSyncMsds: Boolean by booleanPref(ESyncMySongs, false)
    /** Sync is on once an account is set for it; the same test ServerTask uses for the server key. */
    val isSyncEnabled: Boolean get() = emailForSync.isNotEmpty()
    /** Base URL of the song servlets; empty means the built-in host. */
    var songServerUrl: String by stringPref(ESongServerUrl, "")
    /** Base URL of the billing servlets; empty means the built-in host. */
    override var billingServerUrl: String by stringPref(EBillingServerUrl, "")
    // </editor-fold>

    // <editor-fold desc="Song Sharing">
    var shareType: SongSourceType
        get() {
            // Stored as the enum name. A missing or unknown name makes valueOf throw, and the
            // catch turns that into GuitarSongs.
            val saved = getStringPref(EShareType, SongSourceType.GuitarSongs.toString())
            return try {
                SongSourceType.valueOf(saved)
            } catch (e: Exception) {
                SongSourceType.GuitarSongs
            }
        }
        set(value) {
            setStringPref(EShareType, value.toString())
        }
    /**
     * A stored value with no "@" is written back unchanged, which notifies listeners. Then
     * extended-data and my-songs sync are turned off and "" is returned, so isSyncEnabled reads
     * false.
     */
    override var emailForSync: String
        get() {
            val email = getStringPref(EEmailForSync, "")
            if (email.isNotEmpty() && !email.contains("@")) {
                emailForSync = email
                shouldSyncSeds = false
                shouldSyncMsds = false
                return ""
            }
            return email
        }
        set(value) {
            setStringPref(EEmailForSync, value)
        }
    // </editor-fold>

    //<editor-fold desc="Printings">
    var printLayouts: AccordsPrintMode
    get() {
        // Print and display layouts are stored as string codes with "2" as the default. A
        // non-numeric stored value makes toInt throw.
        val settingsStr = getStringPref(EPrintLayouts, "2")
        return AccordsPrintMode.fromCode(settingsStr.toInt())
    }
    set(value) {
        setStringPref(EPrintLayouts, value.code.toString())
    }

    var printAccordsLayouts: AccordsLabelPosition
        get() {
            val settingsStr = getStringPref(EPrintAccordsLayouts, "2")
            return AccordsLabelPosition.fromCode(settingsStr.toInt())
        }
        set(value) {
            setStringPref(EPrintAccordsLayouts, value.code.toString())
        }

    var showAccordsLayout: AccordsLabelPosition
        get() {
            val settingsStr = getStringPref(EShowAccordsLayouts, "2")
            return AccordsLabelPosition.fromCode(settingsStr.toInt())
        }
        set(value) {
            setStringPref(EShowAccordsLayouts, value.code.toString())
        }
    //</editor-fold>

    // <editor-fold desc="Time tracking">
    override var lastFullscreenAdShowDate: TimeMark by dateTimePref(ELastInterstitialAdShowingDate)
    // </editor-fold>

    // <editor-fold desc="Not Presets and modules">
    override var appModuleVersion by intPref(EAppModuleVersion, 0)

    val databasePathDeprecated by stringPref(EDatabasePath, "")

    override var billingSdkStatus by intPref(EBillingSdkStatus, -1)

    override var bVerificationDate by intPref(EBillingVerificationDate, 0)
    override var bVerificationFailedCount by intPref(EBillingVerificationFailedCount, 0)
    // </editor-fold>

    // <editor-fold desc="Ads">
    var disableAdsFeatureForFreeUsagesCount by intPref(EDisableAdsFeatureForFreeUsagesCount, 0)

    var printFeatureFreeUsagesCount by intPref(EPrintFeatureFreeUsagesCount, 0)

    var sharePlaylistsFeatureFreeUsagesCount by intPref(ESharePlaylistsFeatureFreeUsagesCount, 0)

    var googleDriveFeatureFreeUsagesCount by intPref(EGoogleDriveFeatureFreeUsagesCount, 0)

    var dropboxFeatureFreeUsagesCount by intPref(EDropboxFeatureFreeUsagesCount, 0)

    var adsClicksCount by intPref(EAdsClickCount, 0)
    var fullscreenAdsShowedCount by intPref(EFullscreenAdsShowedCount, 0)
    var fullscreenAdsClickCount by intPref(EFullscreenAdsClickCount, 0)
    // </editor-fold>

    // <editor-fold desc="Policies">
    private var acceptedPrivacyPoliciesStr by stringPref(
        EAcceptedPrivacyPolicies, ""
    )

    /**
     * Stored as "%"-separated "typeId|version" entries, built by setAcceptedPrivacyPolicies. An
     * empty string gives an empty set without splitting.
     */
    val acceptedPrivacyPolicies: Set<PolicyAcceptance>
        get() {
            if (acceptedPrivacyPoliciesStr.isEmpty()) return emptySet()
            return acceptedPrivacyPoliciesStr.split("%")
                .mapNotNull {
                    val parts = it.split("|")
                    // An entry is skipped when its type id does not parse or PolicyType.fromId
                    // yields null. "1|3%x|2" keeps only the first entry. A kept entry must have a
                    // numeric version after "|", or the line throws.
                    val type = parts[0].toIntOrNull()?.let { t -> PolicyType.fromId(t) } ?: return@mapNotNull null
                    PolicyAcceptance(type, parts[1].toInt())
                }.toSet()
        }

    /**
     * Writes the exact format the getter parses; an empty set stores "".
     */
    fun setAcceptedPrivacyPolicies(value: Set<PolicyAcceptance>) {
        acceptedPrivacyPoliciesStr = value.joinToString("%") { "${it.type.id}|${it.version}" }
    }

    // </editor-fold>

    // <editor-fold desc="Purchase Features">
    fun setRewardedFeaturesTime(feature: PurchaseFeature) {
        // Start times are kept in milliseconds, derived from whole Unix seconds. FullPro cannot be
        // granted this way and throws.
        val now = currentUnixTime() * 1000L
        when(feature) {
            PurchaseFeature.DisableAds -> setLongPref(EDisableAdsStartTime, now)
            PurchaseFeature.PrintSongs -> setLongPref(EEnablePrintFeatureStartTime, now)
            PurchaseFeature.SharePlaylists -> setLongPref(EEnableSharePlaylistsFeatureStartTime, now)
            PurchaseFeature.GoogleDrive -> setLongPref(EEnableGoogleDriveFeatureStartTime, now)
            PurchaseFeature.Dropbox -> setLongPref(EEnableDropboxFeatureStartTime, now)
            PurchaseFeature.FullPro -> throw IllegalStateException("Unexpected")
        }
    }

    /**
     * Reads the start time stored by setRewardedFeaturesTime. A start time of 0 means no trial is
     * running.
     */
    override fun isRewardedFeaturesInProgress(feature: PurchaseFeature): Boolean {
        // 604,800,000 ms, which is seven days.
        val week = 1000L * 60 * 60 * 24 * 7
        return when(feature) {
            PurchaseFeature.DisableAds -> {
                val startTime = getLongPref(EDisableAdsStartTime, 0L)
                val now = currentUnixTime() * 1000L
                // Only ad removal expires by time. A start eight days ago is over; one six days
                // ago is still active.
                startTime > 0L && now - startTime < week
            }
            // The other features stay active from the time they are granted until
            // registerFeatureUsage resets their start time to 0.
            PurchaseFeature.PrintSongs -> getLongPref(EEnablePrintFeatureStartTime, 0L) > 0L
            PurchaseFeature.SharePlaylists -> getLongPref(EEnableSharePlaylistsFeatureStartTime, 0L) > 0L
            PurchaseFeature.GoogleDrive -> getLongPref(EEnableGoogleDriveFeatureStartTime, 0L) > 0L
            PurchaseFeature.Dropbox -> getLongPref(EEnableDropboxFeatureStartTime, 0L) > 0L
            PurchaseFeature.FullPro -> false
        }
    }

    /**
     * Counts one free use and ends the running trial by resetting its start time to 0. This also
     * ends ad removal early. Calling it for FullPro throws.
     */
    override fun registerFeatureUsage(feature: PurchaseFeature) {
        when(feature) {
            PurchaseFeature.DisableAds -> {
                disableAdsFeatureForFreeUsagesCount += 1
                setLongPref(EDisableAdsStartTime, 0L)
            }
            PurchaseFeature.PrintSongs -> {
                printFeatureFreeUsagesCount += 1
                setLongPref(EEnablePrintFeatureStartTime, 0L)
            }
            PurchaseFeature.SharePlaylists -> {
                sharePlaylistsFeatureFreeUsagesCount += 1
                setLongPref(EEnableSharePlaylistsFeatureStartTime, 0L)
            }
            PurchaseFeature.GoogleDrive -> {
                googleDriveFeatureFreeUsagesCount += 1
                setLongPref(EEnableGoogleDriveFeatureStartTime, 0L)
            }
            PurchaseFeature.Dropbox -> {
                dropboxFeatureFreeUsagesCount += 1
                setLongPref(EEnableDropboxFeatureStartTime, 0L)
            }
            PurchaseFeature.FullPro -> throw IllegalStateException("Unexpected")
        }
    }

    //</editor-fold>
}
