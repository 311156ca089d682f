/*
 * Public facade of the SDK: a single eagerly built instance that forwards to the SdkCore singleton
 * and the static SdkConfig store. Configuration setters validate their input, write into SdkConfig
 * and return this for chaining. The start overloads check arguments, store the server base URL and
 * partner id, start the core once and return the session id. Captcha and fingerprint requests are
 * queued with core.execute, and their results reach the caller's callback through tasks handed to
 * core.post.
 */
package ru.cydatia.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.cydatia.sdk.exc.CybertonicaInitializationException;
import ru.cydatia.sdk.exc.InvalidConfigurationException;

public class Cybertonica {

    /**
     * Data categories the SDK gathers. Passing one to disableDataGathering adds it to SdkConfig's
     * ignored types, and collectors such as BluetoothInfoProvider are tagged with their constant.
     */
    public enum Type {
        BATTERY,
        OS,
        TOUCH_EVENT,
        NETWORK,
        MOTION,
        CYBERTONICA_INFO,
        DEVICE,
        DISPLAY_INFO,
        BLUETOOTH,
        CYBERTONICA_INNER,
        CPU,
        DEVICE_SETTINGS,
        INSTALLED_APPS,
        SIGNALS
    }

    /**
     * Built when the class loads, so SdkCore.getInstance runs the first time Cybertonica is
     * touched.
     */
    private static final Cybertonica INSTANCE = new Cybertonica();
    private final SdkCore core;

    private Cybertonica() {
        core = SdkCore.getInstance();
    }

    /**
     * Unwraps the numeric result for onIntResult. Its only caller, sendFingerprint, reaches it
     * after hasNumber returned true.
     */
    private static void notifyIntResult(final SdkResultCallback callback, VerifyResult result) {
        callback.onIntResult(result.getNumber());
    }

    private static
    void notifyPairResult(final SdkResultCallback callback, VerifyResult result) {
        callback.onPairResult(result.getFirst(), result.getSecond());
    }

    private static void notifyError(final SdkResultCallback callback, final Exception e) {
        callback.onError(e);
    }

    @NonNull
    public static Cybertonica getInstance() {
        return INSTANCE;
    }

    /**
     * Calls CaptchaApi.createCaptchaOne on the current thread, then posts a success task carrying
     * the returned id or an error task carrying the exception. The callback is reached only
     * through core.post.
     */
    void sendCaptchaOne(final String sessionId, final String captchaId, final StringResultCallback callback) {
        try {
            final String axId = CaptchaApi.createCaptchaOne(sessionId, captchaId);
            core.post(new CaptchaOneSuccessTask(callback, axId));
        } catch (Exception e) {
            core.post(new CaptchaOneErrorTask(callback, e));
        }
    }

    /**
     * Same pattern as sendCaptchaOne, sending the list of coordinate pairs through
     * CaptchaApi.createCaptchaList.
     */
    void sendCaptchaList(final String sessionId, final Collection<Pair<Integer, Integer>> captchaIds, final StringResultCallback callback) {
        try {
            final String axId = CaptchaApi.createCaptchaList(sessionId, captchaIds);
            core.post(new CaptchaListSuccessTask(callback, axId));
        } catch (Exception e) {
            core.post(new CaptchaListErrorTask(callback, e));
        }
    }

    /**
     * Sends a "v1" event. A result with a number goes to onIntResult; otherwise a failure task
     * receives the whole result. Any exception, including one from CaptchaApi, becomes an error
     * task.
     */
    private void sendFingerprint(final SdkResultCallback callback) {
        try {
            final VerifyResult result = CaptchaApi.sendEvent("v1");
            if (result.hasNumber()) {
                final VerifyResult captchaNumber = result;
                core.post(new Runnable() {
                    @Override
                    public final void run() {
                        notifyIntResult(callback, (captchaNumber));
                    }
                });
            } else {
                core.post(new FingerprintFailureTask(callback, result));
            }
        } catch (Exception e) {
            core.post(new FingerprintErrorTask(callback, e));
        }
    }

    /**
     * The "v2" counterpart of sendFingerprint. Its error path posts an inline runnable that calls
     * onError directly.
     */
    void sendTracking(final SdkResultCallback callback) {
        try {
            final VerifyResult result = CaptchaApi.sendEvent("v2");
            if (result.hasNumber()) {
                core.post(new TrackingSuccessTask(callback, result));
            } else {
                core.post(new TrackingFailureTask(callback, result));
            }
        } catch (Exception e) {
            final Exception exception = e;
            core.post(new Runnable() {
                @Override
                public final void run() {
                    notifyError(callback, exception);
                }
            });
        }
    }

    /**
     * INSTALLED_APPS can only be disabled when the InstalledAppsInfo class is present in the
     * build. Other types go to SdkConfig.addIgnoredType without any check.
     */
    public Cybertonica disableDataGathering(Type type) {
        // If disabled Installed Apps Info gatherer in build that doesn't include this class then crash
        if (type == Type.INSTALLED_APPS) {
            try {
                Class.forName("ru.cydatia.sdk.InstalledAppsInfo");
            } catch (ClassNotFoundException e) {
                throw new CybertonicaInitializationException("This version of Cybertonica SDK doesn't support INSTALLED_APPS feature, please use another build.");
            }
        }

        SdkConfig.addIgnoredType(type);
        return this;
    }

    /**
     * Returns false without sending unless the core is both started and ready. True means the send
     * was handed to core.send, not that it succeeded.
     */
    public boolean forceSendFingerprint() {
        if (!isStarted() || !core.isReady()) {
            return false;
        }
        core.send(SendType.FINGERPRINT);
        return true;
    }

    /**
     * Same gating as forceSendFingerprint, for the TRACKING send type.
     */
    public boolean forceSendTracking() {
        if (!isStarted() || !core.isReady()) {
            return false;
        }
        core.send(SendType.TRACKING);
        return true;
    }

    @Deprecated
    @NonNull
    public String getApplicationId() {
        // Throws while SdkConfig holds no app id. The id is read again after the check.
        if (SdkConfig.getAppId() == null) {
            throw new RuntimeException("applicationId is not ready yet");
        }
        return SdkConfig.getAppId();
    }

    /**
     * Returns at once. sendFingerprint runs on the core's executor, and the callback later gets an
     * int result, a failure or an error.
     */
    public void getCaptcha(@NonNull final SdkResultCallback callback) {
        core.execute(new Runnable() {
            @Override
            public final void run() {
                sendFingerprint(callback);
            }
        });
    }

    public void getCaptchaV2(@NonNull SdkResultCallback callback) {
        core.execute(new GetCaptchaV2Task(this, callback));
    }

    @Deprecated
    @Nullable
    public String getDeviceId() {
        return DeviceIdHasher.hash(SdkCore.getInstance().getDeviceIdSource());
    }

    /**
     * Returns the latest encrypted alerts, or null if there are none.
     */
    @Nullable
    public String getLatestEncryptedAlerts() {
        return core.getLatestEncryptedAlerts();
    }

    /**
     * Returns whatever SdkConfig currently stores for key.
     */
    public String getProperty(ConfigurationKey key) {
        return SdkConfig.getConfigValue(key);
    }

    @NonNull
    public String getSdkVersion() {
        return "4.11.5-ts";
    }

    @NonNull
    public String getSessionId() {
        return SdkConfig.getSessionId();
    }

    @NonNull
    public String getTeam() {
        // Throws while SdkConfig holds no client id, with a message that the SDK is not started.
        if (SdkConfig.getClientId() == null) {
            throw new RuntimeException("Cybertonica SDK not started!");
        }
        return SdkConfig.getClientId();
    }

    /**
     * Returns a previously set userId
     *
     * @return id of user or null
     */
    @Nullable
    public String getUserId() {
        return SdkConfig.getPartnerId();
    }

    /**
     * Returns whether the SDK is paused.
     */
    public boolean isPaused() {
        return core.isPaused();
    }

    /**
     * Returns whether the SDK is started.
     */
    public boolean isStarted() {
        return core.isStarted();
    }

    /**
     * Pause SDK
     */
    public void pause() {
        core.pause();
    }

    /**
     * Resume SDK
     */
    public void resume() {
        core.resume();
    }

    /**
     * Hands the activity to the same ActivityTracker instance that setApplicationContext and
     * ApplicationWrapper register for lifecycle callbacks.
     */
    public void setActivityContext(@NonNull Activity activity) {
        ActivityTracker.getInstance().setActivity(activity);
    }

    /**
     * Performs the same init and tracker registration as ApplicationWrapper.onCreate, but with no
     * primary-process check and no exception handling.
     */
    public void setApplicationContext(@NonNull final Application context) {
        // Initialise only if no application context is set yet
        if (SdkCore.getInstance().getDeviceIdSource() != null) {
            return;
        }
        // SdkCore.init receives the application context, not the passed Application object.
        final Context applicationContext = context.getApplicationContext();
        SdkCore.init(applicationContext);
        final ActivityTracker tracker = ActivityTracker.getInstance();
        context.registerActivityLifecycleCallbacks(tracker);
    }

    /**
     * Both values are required. They are stored through SdkConfig.setListener as a new
     * EventListener.
     */
    public Cybertonica setEventId(String channel, String extId) {
        if (channel == null) {
            throw new InvalidConfigurationException("channel", null);
        }
        if (extId == null) {
            throw new InvalidConfigurationException("extid", null);
        }

        SdkConfig.setListener(new EventListener(channel, extId));
        return this;
    }

    /**
     * Only the key is checked. A null value is passed to ExtraFieldStore unchanged.
     */
    public void setExtraField(String key, String value) {
        if (key == null) {
            throw new CybertonicaInitializationException("key is null!");
        }

        ExtraFieldStore.getInstance().put(key, value);
    }

    /**
     * Set SDK configuration property value
     *
     * @param key   configuration property name
     * @param value configuration property value
     */
    public Cybertonica setProperty(ConfigurationKey key, String value) throws InvalidConfigurationException {
        // The exception message uses key.toString(), so key must be non-null when value is null.
        if (value == null) {
            throw new InvalidConfigurationException(key.toString(), null);
        }

        SdkConfig.setConfigValue(key, value);
        return this;
    }

    /**
     * Set the host of a proxy server for Cybertonica requests.
     */
    public Cybertonica setProxyUrl(String proxyUrl) {
        if (proxyUrl == null) {
            throw new InvalidConfigurationException("proxyUrl", null);
        }

        // The proxy is stored under SERVER_BASE_URL, the same key that start(team, proxyUrl)
        // writes.
        SdkConfig.setConfigValue(ConfigurationKey.SERVER_BASE_URL, proxyUrl);
        return this;
    }

    /**
     * Sets the user id for the session
     *
     * @param userId user id string
     */
    public Cybertonica setUserId(String userId) {
        // userId is passed to SdkConfig as is, null included, without validation.
        SdkConfig.setPartnerId(userId);
        return this;
    }

    /**
     * Both arguments are checked before any state changes, so a null team or proxyUrl leaves the
     * user id untouched. The user id is then set, and start(team, proxyUrl) checks the same
     * arguments again.
     */
    @NonNull
    public String start(String team, String proxyUrl, String userId) throws CybertonicaInitializationException {
        if (team == null) {
            throw new InvalidConfigurationException("team", null);
        }
        if (proxyUrl == null) {
            throw new InvalidConfigurationException("proxyUrl", null);
        }
        setUserId(userId);
        return start(team, proxyUrl);
    }

    public Cybertonica subscribe(@NonNull ru.cydatia.sdk.Subscriber subscriber) {
        core.subscribe(subscriber);
        return this;
    }

    /**
     * Queued on the core's executor. VerifyCaptchaTask receives this instance together with the
     * callback.
     */
    public void verifyCaptcha(@NonNull String captchaId, @NonNull String captchaCode, @NonNull StringResultCallback callback) {
        core.execute(new VerifyCaptchaTask(this, captchaId, captchaCode, callback));
    }

    public void verifyCaptchaV2(@NonNull String captchaV2Id, @NonNull Collection<Pair<Integer, Integer>> captchaCoordsList, @NonNull StringResultCallback callback) {
        core.execute(new VerifyCaptchaV2Task(this, captchaV2Id, captchaCoordsList, callback));
    }

    /**
     * verifyCaptchaV2 variant taking Kotlin pairs
     *
     * @param captchaV2Id         session Id
     * @param captchaCoordsKtList list of click coordinates in pixels
     * @param callback            callback method
     */
    public void verifyCaptchaV2(@NonNull String captchaV2Id, @NonNull List<kotlin.Pair> captchaCoordsKtList, @NonNull StringResultCallback callback) {
        // Each element's first and second values are cast to Integer. A non-Integer value throws
        // ClassCastException here, before anything is queued.
        final Collection<Pair<Integer, Integer>> captchaCoordsList = new ArrayList<>();

        for (kotlin.Pair coords : captchaCoordsKtList) {
            Pair<Integer, Integer> p = Pair.create((Integer) coords.getFirst(), (Integer) coords.getSecond());
            captchaCoordsList.add(p);
        }

        // Delegates to the android.util.Pair overload, so both overloads end in a
        // VerifyCaptchaV2Task.
        verifyCaptchaV2(captchaV2Id, captchaCoordsList, callback);
    }

    @NonNull
    public String start(String team, String proxyUrl) throws CybertonicaInitializationException {
        if (team == null) {
            throw new InvalidConfigurationException("team", null);
        }
        if (proxyUrl == null) {
            throw new InvalidConfigurationException("proxyUrl", null);
        }
        // The proxy is written before start(team) runs, even when the SDK is already started; in
        // that case start(team) only returns the current session id.
        SdkConfig.setConfigValue(ConfigurationKey.SERVER_BASE_URL, proxyUrl);
        return start(team);
    }

    /**
     * Starts the SDK for the given team.
     *
     * @param team Cybertonica team
     * @return current session id
     */
    @NonNull
    public String start(String team) throws CybertonicaInitializationException {
        if (team == null) {
            throw new InvalidConfigurationException("team", null);
        }

        // Repeated calls do not restart the core, even with a different team; they return the
        // existing session id.
        if (isStarted()) {
            return getSessionId();
        }
        // PerfTracer brackets core.start under the label "start". If core.start throws, stop is
        // never reached.
        PerfTracer.getInstance().start("start");
        core.start(team);
        PerfTracer.getInstance().stop("start");
        return getSessionId();
    }
}
