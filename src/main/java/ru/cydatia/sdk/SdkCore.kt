/*
 * The companion's init must come before any send does real work, since sendNow returns early until
 * deviceIdSource is set; start then posts the repeating tick, which keeps rescheduling itself on
 * the main looper while isStarted holds. Each send moves to the async executor, so network and
 * JSON work stay off the main thread. The touch buffer is shared between the touch callback and
 * collect and is guarded by the instance lock, and alerts from a response are both stored and
 * pushed to subscribers on the main thread.
 */
package ru.cydatia.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import org.json.JSONArray
import org.json.JSONObject
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The SDK's engine: collects the data of the providers and touches, sends it to the server
 * (fingerprint and tracking) on the executor, applies the dynamic configuration the server returns
 * and hands its alerts to the subscribers on the main thread.
 */
class SdkCore private constructor() {
    private val handler = Handler(Looper.getMainLooper())
    private val providers = CopyOnWriteArrayList<InfoProvider>()
    private val subscribers = CopyOnWriteArrayList<Subscriber>()
    /**
     * Touches gathered since the last send; it is always read and replaced under
     * synchronized(this), because onTouch appends while collect hands it off on the executor.
     */
    private var touches = JSONArray()
    /**
     * Zero means no fingerprint has gone out yet, which makes the next tick send one.
     */
    @Volatile
    private var lastFingerprintAt = 0L

    /** Set by [init]; null until the SDK has its context. */
    @Volatile
    var deviceIdSource: String? = null
        private set

    @Volatile
    var isStarted = false
        private set

    @Volatile
    var isPaused = false
        private set

    @Volatile
    var latestEncryptedAlerts: String? = null
        private set

    /** Sends a fingerprint when the last one is older than FINGERPRINT_MIN_INTERVAL, tracking otherwise. */
    private val periodicSend = object : Runnable {
        override fun run() {
            // A tick that finds isStarted false returns without posting itself again, so the loop
            // ends there.
            if (!isStarted) return
            // With FINGERPRINT_MIN_INTERVAL at, say, 600 seconds, a tick five minutes after the
            // last fingerprint sends tracking, and one after ten minutes sends a fingerprint.
            val fingerprintDue = lastFingerprintAt == 0L ||
                SystemClock.elapsedRealtime() - lastFingerprintAt >= millis(ConfigurationKey.FINGERPRINT_MIN_INTERVAL)
            send(if (fingerprintDue) SendType.FINGERPRINT else SendType.TRACKING)
            // The next tick is TRACKING_MAX_INTERVAL seconds after this one ran, not after the
            // send finished, since send only queues the work.
            handler.postDelayed(this, millis(ConfigurationKey.TRACKING_MAX_INTERVAL))
        }
    }

    /**
     * Readiness depends only on init having stored deviceIdSource, not on start.
     */
    fun isReady() = deviceIdSource != null

    fun post(task: Runnable) {
        handler.post(task)
    }

    fun execute(task: Runnable) {
        AsyncExecutor.execute(task)
    }

    fun start(team: String) {
        SdkConfig.clientId = team
        // Touches reach onTouch only from here on.
        TouchListenerView.setTouchEventListener(TouchEventListener { onTouch(it) })
        isStarted = true
        handler.post(periodicSend)
    }

    fun pause() {
        // While paused, ticks keep running and touches keep being buffered, but sendNow drops each
        // send.
        isPaused = true
    }

    fun resume() {
        isPaused = false
    }

    fun subscribe(subscriber: Subscriber) {
        subscribers.add(subscriber)
    }

    fun send(type: SendType) {
        // Returns at once; the request runs on the async executor, and its errors are only logged
        // inside sendNow.
        execute { sendNow(type) }
    }

    private fun sendNow(type: SendType) {
        // A dropped send is not retried; the next tick is the next chance.
        if (isPaused || !isReady()) return
        val fingerprint = type == SendType.FINGERPRINT
        val suffix = if (fingerprint) ConfigurationKey.SERVER_FINGERPRINT_SUFFIX else ConfigurationKey.SERVER_TRACKING_SUFFIX
        try {
            // The address names the team and session: the service derives the key of the enciphered data from them.
            val url = URL(
                SdkConfig.getConfigValue(ConfigurationKey.SERVER_BASE_URL) + SdkConfig.getConfigValue(suffix) +
                    "?team=" + URLEncoder.encode(SdkConfig.clientId, "UTF-8") + "&session_id=" + SdkConfig.getSessionId()
            )
            val text = RequestSender.postRequest(url, collect(fingerprint).toString(), true)
            // The fingerprint time is stamped only after the server call returns without throwing,
            // so a failed fingerprint leaves the next tick due to try again.
            if (fingerprint) {
                lastFingerprintAt = SystemClock.elapsedRealtime()
            }
            // A blank body counts as an empty object, so applyDynamicConfig and the alert lookup
            // always get a JSONObject.
            val response = if (text.isBlank()) JSONObject() else JSONObject(text)
            SdkConfig.applyDynamicConfig(response)
            val alerts = response.optString("alerts", "")
            if (alerts.isNotEmpty()) {
                latestEncryptedAlerts = alerts
                // Each subscriber gets its own post to the main thread; the list is copy-on-write,
                // so a subscribe during this loop does not disturb it.
                subscribers.forEach { subscriber -> post { subscriber.onAlerts(alerts) } }
            }
        } catch (e: Exception) {
            // Any failure, including a response that is not valid JSON, ends only this send; the
            // tick reschedules on its own.
            Logger.error("Cannot send $type", e)
        }
    }

    private fun collect(fingerprint: Boolean): JSONObject {
        // Types the configuration marks as ignored are left out of the fixed sections and of the
        // provider data alike.
        val ignored = SdkConfig.getIgnoredTypes()
        val json = JSONObject()
            .put("team", SdkConfig.clientId)
            .put("app_id", SdkConfig.appId)
            .put("session_id", SdkConfig.getSessionId())
            .put("user_id", SdkConfig.partnerId)
            .put("time", System.currentTimeMillis())
            .put("screen", ActivityTracker.getInstance().activityName)
            .put("extra", ExtraFieldStore.getInstance().toJson())
        SdkConfig.listener?.let { json.put("channel", it.channel).put("extid", it.extId) }
        if (Cybertonica.Type.CYBERTONICA_INFO !in ignored) {
            json.put(Cybertonica.Type.CYBERTONICA_INFO.name, JSONObject().put("sdk_version", Cybertonica.getInstance().sdkVersion))
        }
        // Provider data goes only into fingerprints; tracking sends carry the common fields and
        // touches.
        if (fingerprint) {
            providers.filter { it.type !in ignored }.forEach { provider ->
                try {
                    provider.collect()?.let { json.put(provider.type.name, it) }
                } catch (e: Exception) {
                    Logger.error("Cannot collect ${provider.type}", e)
                }
            }
        }
        if (Cybertonica.Type.TOUCH_EVENT !in ignored) {
            // Handing off the buffer and replacing it happen in one locked step, so a touch
            // arriving meanwhile lands in exactly one send.
            synchronized(this) {
                json.put(Cybertonica.Type.TOUCH_EVENT.name, touches)
                touches = JSONArray()
            }
        }
        return json
    }

    private fun onTouch(event: MotionEvent) {
        synchronized(this) {
            // Once MAX_TOUCHES are buffered, later touches are dropped until the next send empties
            // the buffer, so the 101st touch between two sends is not kept.
            if (touches.length() < MAX_TOUCHES) {
                touches.put(
                    JSONObject().put("action", event.actionMasked).put("x", event.x.toDouble())
                        .put("y", event.y.toDouble()).put("time", event.eventTime)
                )
            }
        }
    }

    /**
     * Settings hold seconds as text, so "30" becomes 30000 ms; a value that is not an integer
     * throws from parseInt.
     */
    private fun millis(key: ConfigurationKey) = Parsers.parseInt(SdkConfig.getConfigValue(key)) * 1000L

    companion object {
        private const val MAX_TOUCHES = 100
        private val instance = SdkCore()

        @JvmStatic
        fun getInstance() = instance

        /** Reads the configuration and sets up the data providers; the SDK is ready after it. */
        @JvmStatic
        fun init(context: Context) {
            SdkConfig.init(context)
            // Clearing first lets init run again without stacking duplicate providers.
            instance.providers.clear()
            instance.providers.add(BluetoothInfoProvider(context))
            // Setting deviceIdSource last marks the SDK ready only after configuration and
            // providers are in place.
            instance.deviceIdSource = SdkConfig.appId
        }
    }
}
