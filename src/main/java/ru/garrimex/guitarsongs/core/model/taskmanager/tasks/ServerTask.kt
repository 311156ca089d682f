/*
 * Base class for tasks that talk to the song server. Every request carries client parameters: OS
 * version, device model, installer, module version, key hashes from buildKeyParams or loadKeys,
 * and the session key. GET paths append them to the query string, and doPostRequest passes them as
 * HttpClientParam entries. Results come back as a TaskResult, and failures become integer codes:
 * an unsuccessful status N becomes 1000+N, and an empty body or a caught exception gets a fixed
 * code. A sync response rewrites the counters, the sync times and the session key, so requests
 * made after performSync in the same instance send the new key.
 */
package ru.garrimex.guitarsongs.core.model.taskmanager.tasks

import java.io.IOException
import org.koin.core.component.inject
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.analytics.logError
import ru.garrimex.guitarsongs.core.analytics.logException
import ru.garrimex.guitarsongs.core.entities.GsFeature
import ru.garrimex.guitarsongs.core.entities.GsNews
import ru.garrimex.guitarsongs.core.error.AppException
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.error.WrappedException
import ru.garrimex.guitarsongs.core.servletUrl
import ru.garrimex.guitarsongs.core.logger.debug
import ru.garrimex.guitarsongs.core.logger.info
import ru.garrimex.guitarsongs.core.model.CallFactory
import ru.garrimex.guitarsongs.core.model.Call2
import ru.garrimex.guitarsongs.core.model.HttpClientParam
import ru.garrimex.guitarsongs.core.server.DetailsResponseParser
import ru.garrimex.guitarsongs.core.server.StatsResponseParser
import ru.garrimex.guitarsongs.core.server.SsrpParser
import ru.garrimex.guitarsongs.core.server.UserGuidParser
import ru.garrimex.guitarsongs.core.utils.XorTextCipher
import ru.garrimex.guitarsongs.core.utils.urlEncode
import ru.garrimex.io.ResponseStream
import ru.garrimex.platform.AppSignatureInfo
import ru.garrimex.platform.Base64Codec
import ru.garrimex.platform.Sha256Encoder
import ru.garrimex.platform.encodeValue

abstract class ServerTask(scope: Scope, idKey:Boolean) : BaseTask(scope, idKey, ) {
    protected companion object {
        const val MAX_RETRIES = 8
        /**
         * These are indexes into resultCounts. Slot 0 is left for the sum of these four, so the
         * array needs five entries.
         */
        private const val TABLE_UPDATE = 1
        private const val TABLE_REPEAT = 2
        private const val TABLE_DELETE = 3
        private const val TABLE_SYNC = 4
    }

    /**
     * This is the outcome of one request: the body as text, the body as a ResponseStream the
     * caller reads from, or an error code. Callers branch on it with when.
     */
    sealed class TaskResult {
        data class StringResult(val responseText: String) : TaskResult()
        data class StreamResult(val response: ResponseStream) : TaskResult()
        data class ErrorResult(val code: Int) : TaskResult()
    }

    /**
     * Set just before execute and cleared only after execute returns normally.
     */
    private var currentCall: Call2? = null
    protected val base64Encoder: Base64Codec by lazy { createBase64Encoder() }
    private val textEncoder: Sha256Encoder by lazy { createTextEncoder() }
    private val httpClient: CallFactory by inject()
    private val keyTransformer: XorTextCipher by lazy { createKeyTransformer() }
    protected val deviceInfo: AppSignatureInfo by inject()
    /**
     * Lazy, so the hashes reflect emailForSync as it was at first use in this instance.
     */
    private val keys: Array<String> by lazy { loadKeys() }
    private var keyIndex = 337
    private var resultCounts:IntArray = IntArray(5)
    /**
     * Sent as "se" on every request; applyKeys replaces it once a stats response supplies a key
     * index.
     */
    private var sessionKey:String = "sfloweyrn"
    private var encodedFirstKey:String?=null
    private var encodedSecondKey:String?=null
    /**
     * The two sync times are exchanged between performSync and applySyncState; performSync sends
     * both as "t" and "tt".
     */
    private var lastSyncTime: Long = 0
    private var syncLevel:Int = 0
    private var pendingSyncTime:Long = 0

    protected fun getPendingSyncTime(): Long{ return pendingSyncTime}
    protected fun getSyncLevel(): Int { return syncLevel}
    protected fun getEncodedFirstKey():String? { return encodedFirstKey}
    protected fun getEncodedSecondKey():String?{ return encodedSecondKey}
    protected fun getResultCounts():IntArray { return resultCounts}

    // In limited mode only a single item is allowed
    protected fun limitCount(count: Int): Int = if (!appConfig.isPremium) 1 else count

    @Throws(IOException::class)
    protected fun getServerResponse(url: String): TaskResult {
        logger.info("getServerResponse $url")
        return getServerResponseInternal(url)
    }

    protected fun getServerStream(url: String): TaskResult {
        logger.info("getServerStream $url")
        return getServerStreamInternal(url)
    }

    /**
     * Values are appended with toString and no URL encoding, so callers must pass query-safe text.
     * For example, mapOf("l" to "en") gives "<base>?l=en". The base is the songServerUrl setting
     * plus the servlet, or the built-in host when the setting is empty.
     */
    protected fun getServletUrl(servlet: String, params: Map<String, Any> = emptyMap()): String {
        // For example, songServerUrl "host/" with servlet "get_news" gives "host/get_news".
        // trimEnd avoids a double slash. An empty setting becomes null, so the elvis operator
        // falls back to appConfig.servletUrl.
        val baseUrl = repository.songServerUrl.ifEmpty { null }?.let { "${it.trimEnd('/')}/$servlet" }
            ?: appConfig.servletUrl(servlet)
        return buildString {
            append(baseUrl)
            // No "?" is added for empty params, and buildRequestUrl then chooses "?" as its
            // separator.
            if (params.isNotEmpty()) {
                append("?")
                params.entries.forEachIndexed { index, entry ->
                    if (index > 0) append("&")
                    append("${entry.key}=${entry.value}")
                }
            }
        }
    }

    protected fun getLastSyncTime(): Long { return lastSyncTime}
    protected fun setLastSyncTime(time:Long) { lastSyncTime = time}
    protected fun String.encoded(): String = base64Encoder.encodeValue(this)

    private fun buildRequestUrl(url:String):String {
        // URL-encoded because it goes into a query string, whereas doPostRequest sends the session
        // key raw.
        val encodedKey = sessionKey.urlEncode()
        // Keeps the query that getServletUrl built: "…/get_news?l=7" continues with "&cv=…".
        val separator = if (url.contains("?")) "&" else "?"
        return buildString {
            append(url)
            append(separator)
            append("cv=")
            append(appConfig.osVersion)
            append("&vr=32")
            append("&co=")
            append(appConfig.getLanguage2())
            append("&ak=")
            append(appConfig.getDeviceModel())
            append("&as=")
            append(appConfig.getInstallerId())
            append("&bs=")
            append(repository.appModuleVersion)
            append("&cib=34782705")
            // Each key entry brings its own leading "&". The token is appended verbatim, so it
            // must start with its own separator, which doPostRequest also assumes when it drops
            // the token's first character.
            append(buildKeyParams())
            append(appConfig.getToken())
            append("&se=")
            append(encodedKey)
        }
    }

    @Throws(IOException::class)
    private fun getServerResponseInternal(url: String): TaskResult {
        try {
            val urlWithParams = buildRequestUrl(url)
            currentCall = httpClient.create(urlWithParams, null)
            val response = currentCall!!.execute()
            currentCall = null

            // A successful response with no body maps to 109. Any other status N maps to 1000+N,
            // so 404 becomes 1404.
            return if (response.isSuccessful) {
                response.body()?.let {
                    TaskResult.StringResult(it.string())
                } ?: TaskResult.ErrorResult(109)
            } else {
                TaskResult.ErrorResult(1000 + response.code)
            }
        } catch (e: AppException) {
            return TaskResult.ErrorResult(50)
        } catch (e: WrappedException) {
            analytics.logException("getServerResponseInternal", e)
            return TaskResult.ErrorResult(111)
        }
    }

    private fun getServerStreamInternal(url: String): TaskResult {
        try {
            val urlWithParams = buildRequestUrl(url)
            currentCall = httpClient.create(urlWithParams, null)
            val response = currentCall!!.execute()
            currentCall = null

            // The body is handed over unread as a StreamResult. A missing body maps to 105, and a
            // WrappedException below maps to 139 instead of 111.
            return if (response.isSuccessful) {
                response.body()?.let {
                    TaskResult.StreamResult(it.source())
                } ?: TaskResult.ErrorResult(105)
            } else {
                TaskResult.ErrorResult(1000 + response.code)
            }
        } catch (e: AppException) {
            return TaskResult.ErrorResult(50)
        } catch (e: WrappedException) {
            analytics.logException("getServerStreamInternal", e)
            return TaskResult.ErrorResult(139)
        }
    }

    /**
     * Keys [h0, h1] give "&ehh0=h0&ehh1=h1".
     */
    private fun buildKeyParams(): String {

        return buildString {
            keys.forEachIndexed { index, key ->
                append("&")
                append("ehh").append(index).append("=").append(key)
            }
        }
    }

    protected fun parseServerResponse(response: String): Int {
        return SsrpParser(analytics).parseSsrp(response)
    }

    private fun processSyncResponse(
        syncType: Int, response: String ): Int {
        // The parser calls back into applySyncState and applyKeys with values from the response.
        // Its return value becomes performSync's result code.
        return StatsResponseParser(analytics).parseStats(
            response,
            { syncLevel, syncCount, updateCount, dropCount, repeatCount, syncTime ->
                applySyncState(syncType, syncLevel, syncCount, updateCount, dropCount, repeatCount, syncTime)
            },
            { keyIndex, encodedFirstKey, encodedSecondKey ->
                applyKeys(keyIndex, encodedFirstKey, encodedSecondKey)
            }
        )
    }

    private fun applySyncState(
        syncType: Int,
        syncLevel: Int,
        syncCount: Int,
        updateCount: Int,
        dropCount: Int,
        repeatCount: Int,
        syncTime: Long
    ) {
        resultCounts[TABLE_SYNC] = syncCount
        resultCounts[TABLE_UPDATE] = updateCount
        resultCounts[TABLE_REPEAT] = repeatCount
        resultCounts[TABLE_DELETE] = dropCount

        // Slot 0 holds the total; for example, sync 3, update 2, drop 1 and repeat 0 give 6.
        resultCounts[0] = syncCount + updateCount + dropCount + repeatCount
        this.syncLevel = syncLevel
        // A positive syncType stores the server time as lastSyncTime; zero or a negative value
        // stores it as pending.
        if(syncType > 0) lastSyncTime = syncTime else pendingSyncTime = syncTime
    }

    @Throws(IOException::class)
    protected fun performSync(syncType: Int, syncTime: Long, jsonData: ByteArray?): Int {
        return try {
            // With a positive syncType, the previous pending time becomes lastSyncTime and
            // syncTime becomes pending. Otherwise syncTime becomes lastSyncTime and pending is
            // cleared. Example: pending 100, syncType 1 and syncTime 200 send t=100 and tt=200.
            this.lastSyncTime = if(syncType>0) pendingSyncTime else syncTime
            this.pendingSyncTime = if(syncType>0) syncTime else 0

            val params = listOf(
                "t" to lastSyncTime.toString(),
                "tt" to pendingSyncTime.toString(),
                "l" to syncType.toString(),
                "co" to appConfig.getLanguage2(),
                "p" to appConfig.getPackageName(),
                "i" to deviceInfo.signatureHash,
                "j" to (jsonData?.let { base64Encoder.encode(it) } ?: "null"),
                "a" to appConfig.getVersionCode().toString()
            )
            // A null jsonData is sent as the literal text "null" under "j".
            val result = doPostRequest(getServletUrl("get_sync_data_size"), params)

            // Only a text reply is parsed. doPostRequest never returns a StreamResult, so the 999
            // branch is not reached from here.
            when (result) {
                is TaskResult.StringResult -> processSyncResponse(syncType, result.responseText)
                is TaskResult.ErrorResult -> result.code
                else -> 999
            }
        } catch (e: ErrorCodeException) {
            // ErrorCodeException maps to 102; other exceptions propagate.
            102
        }
    }

    @Throws(IOException::class)
    protected fun doPostRequest(url: String, params: List<Pair<String, String>>): TaskResult {
        logger.info("doPostRequest $url")
        try {
            // The caller's params come first and the common client params after them, all sent to
            // the bare URL without a query string.
            val requestParams = params.map { (key, value) ->
                HttpClientParam(key, value)
            }.toMutableList()

            requestParams.add(HttpClientParam("cv", appConfig.osVersion))
            requestParams.add(HttpClientParam("vr", "32"))
            requestParams.add(HttpClientParam("ak", appConfig.getDeviceModel()))
            requestParams.add(HttpClientParam("as", appConfig.getInstallerId()))
            requestParams.add(HttpClientParam("bs", repository.appModuleVersion.toString()))
            // Can be empty until initUserGuid has stored a GUID.
            requestParams.add(HttpClientParam("ug", repository.userDbGuid))

            keys.forEachIndexed { index, key ->
                requestParams.add(HttpClientParam("ehh$index", key))
            }

            requestParams.add(HttpClientParam("se", sessionKey))
            // The token has the shape "<sep>name=value". The name loses its first character and
            // the value is the second piece of the split, so "&tk=abc" becomes param tk=abc.
            if(appConfig.getToken().isNotEmpty()) {
                val param = appConfig.getToken().split("=")
                requestParams.add(HttpClientParam(param[0].substring(1), param[1]))
            }
            currentCall = httpClient.create(url, requestParams)
            val response = currentCall!!.execute()
            currentCall = null
            return if (response.isSuccessful) {
                response.body()?.let {
                    TaskResult.StringResult(it.string())
                } ?: TaskResult.ErrorResult(113)
            } else {
                TaskResult.ErrorResult(1000 + response.code)
            }

        } catch (e: WrappedException) {
            logger.info("Exception while post request: $e")
            return TaskResult.ErrorResult(112)
        }
    }

    @Throws(IOException::class)
    protected fun initUserGuid(): Int {
        // A request is made only when no GUID is stored and emailForSync is set. It then returns
        // the parser's code or an error code (999, 166 or a request code). Otherwise it skips the
        // network and returns 0xFFFF.
        if (!hasUserGuid() && hasServerKey()) {
            return try {
                val result = doPostRequest(getServletUrl("get_user_guid"), emptyList())
                when (result) {
                    is TaskResult.StringResult -> parseUserGuid(result.responseText)
                    is TaskResult.ErrorResult -> result.code
                    else -> 999
                }
            } catch (e: ErrorCodeException) {
                166
            }
        }
        logger.debug("initUserGuid: ${hasUserGuid()}, ${hasServerKey()}")
        return 0xFFFF
    }

    private fun parseUserGuid(response: String): Int {
        // The parser hands the extracted GUID to the lambda, which persists it so later POSTs send
        // it as "ug".
        return UserGuidParser(analytics).parseUserGuid(response)
        {
            repository.userDbGuid = it
        }
    }

    protected fun hasUserGuid(): Boolean = repository.userDbGuid.isNotEmpty()
    /**
     * emailForSync also decides which keys loadKeys produces.
     */
    private fun hasServerKey(): Boolean = repository.emailForSync.isNotEmpty()

    /**
     * The session key is derived from the first key hash and the server's index. Both keys from
     * the response are re-encrypted with the same cipher and exposed through the protected
     * getters.
     */
    private fun applyKeys(keyIndex:Int, encodedFirstKey:String, encodedSecondKey:String) {
        this.keyIndex = keyIndex
        sessionKey = keyTransformer.decrypt(keys[0], keyIndex)
        this.encodedFirstKey = keyTransformer.encrypt(encodedFirstKey)
        this.encodedSecondKey = keyTransformer.encrypt(encodedSecondKey)
    }

    @Throws(IOException::class)
    protected fun doGetNews(): GsNews? {
        // The region id goes into "l" unencoded, as getServletUrl requires.
        val result = getServerResponse(getServletUrl("get_news", mapOf("l" to appConfig.getRegionId())))
        when (result) {
            is TaskResult.StringResult -> {
                val parser = DetailsResponseParser(base64Encoder, analytics)
                parser.parseDetails(result.responseText)
                // Feature settings in the reply are written to the repository before the summary
                // is returned.
                parser.details?.let { applySettings(it) }
                return parser.summary
            }

            is TaskResult.ErrorResult -> {
                // The error is only logged, and the caller gets null.
                analytics.logError("doGetNews", "error=${result.code}")
            }

            else -> {}
        }
        return null
    }

    /**
     * Each repository value is written only when it differs from the stored one. Note that
     * settings.adsEnabled is stored as shouldBlockCrackedVersions.
     */
    private fun applySettings(settings:GsFeature){
        val i = settings.adKeywords
        if (repository.adKeywords != i)
            repository.adKeywords = i

        val siy = settings.adsPriorityList
        if(repository.adsPriorityListStr != siy) {
            repository.adsPriorityListStr = siy
        }
        val sipb = settings.specialOfferCode
        if(repository.specialOfferCode != sipb) {
            repository.specialOfferCode = sipb
        }
        val amcc = settings.adsEnabled
        if(repository.shouldBlockCrackedVersions != amcc) {
            repository.shouldBlockCrackedVersions = amcc
        }
        val srba = settings.shouldUseStrictAdShowMode
        if(repository.shouldUseStrictAdShowMode != srba) {
            repository.shouldUseStrictAdShowMode = srba
        }
        val css = settings.canReuseYandexBannerOnOtherActivity
        if(repository.canReuseYandexBannerOnOtherActivity != css) {
            repository.canReuseYandexBannerOnOtherActivity = css
        }
    }

    /**
     * The cipher shares the task's Base64Codec instance.
     */
    private fun createKeyTransformer(): XorTextCipher = XorTextCipher(base64Encoder)
    private fun createTextEncoder(): Sha256Encoder = Sha256Encoder()
    private fun createBase64Encoder(): Base64Codec = Base64Codec()
    /**
     * With no sync e-mail, one built-in key is used. An all-lowercase e-mail gives one SHA-256
     * hash. Otherwise two hashes are sent, lowercase first and then as typed, so "User" yields
     * [sha256("user"), sha256("User")] as ehh0 and ehh1. keys[0] also seeds the session key in
     * applyKeys.
     */
    private fun loadKeys(): Array<String> {
        val key = repository.emailForSync
        return if (key.isEmpty()){
            arrayOf("79XsbkHxoshdGTSf")
        }
        else{
            val lowerKey = key.lowercase()
            if (key == lowerKey) {
                val hash0: String = textEncoder.sha256(key)
                arrayOf(hash0)
            }
            else {
                val hash1: String = textEncoder.sha256(lowerKey)
                val hash2: String = textEncoder.sha256(key)
                arrayOf(hash1, hash2)
            }
        }
    }
}
