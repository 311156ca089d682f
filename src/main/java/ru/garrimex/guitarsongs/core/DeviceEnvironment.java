package ru.garrimex.guitarsongs.core;

import kotlin.time.TimeMark;

import ru.garrimex.guitarsongs.core.model.Settings;
import ru.garrimex.guitarsongs.core.utils.Localizer;
import ru.garrimex.io.FileEntry;
import ru.garrimex.io.FileNameParts;

/**
 * Интерфейс платформенного окружения приложения: файлы, настройки
 * и сведения об устройстве.
 */
public interface DeviceEnvironment {
    FileEntry getLoadTask();
    FileEntry getSaveTask();
    FileEntry getAsyncResult();
    FileEntry getSyncTask();
    FileEntry getFileEntry();
    String getToken();
    /**
     * Builds a FileEntry from a URL string, the same type as the local entries above.
     */
    FileEntry createRequest(String urlString);
    boolean hasPermission();
    boolean isTablet();
    boolean isTv();
    Localizer getLocalizer();
    boolean isDebug();
    void reset();
    boolean isFirstLaunch();
    /**
     * 1 when /etc/hosts names AdMob, 2 when its host resolves to loopback, 0 otherwise.
     */
    int getAdmobStatus();
    String getPackageName();
    String getInstallerId();
    String getAppVersion();
    int getVersionCode();
    /**
     * Unix time (seconds) the app's expiry check counts from; 0 turns the check off.
     */
    int getExpirationDate();
    String getDeviceModel();
    String getOsVersion();
    String getLanguage2();
    boolean isOnline();
    boolean isLoggedIn();
    void setDarkTheme(boolean dark);
    boolean isPremium();
    TimeMark getClock();
    boolean isNewsChecked();
    boolean isNewsLoading();
    void setNewsLoading(boolean loading);
    boolean isNetworkAvailable();
    boolean isRooted();
    /**
     * Numeric region of the device; AppSettings takes the default song languages from it.
     */
    int getRegionId();
    boolean isAdMobAllowed();
    /**
     * toPx takes an int and returns a float. toPixelsRounded below takes a float and returns an
     * int.
     */
    float toPx(int dp);
    /**
     * Works in floats both ways, so no rounding happens here.
     */
    float toDp(float px);
    int scaleSize(int dp);
    int getScreenWidth();
    int toPixelsRounded(float dp);
    FileNameParts getSongArchive();
    /**
     * Produces a String description of the given Settings.
     */
    String describe(Settings settings);
    /**
     * PDF songs are shown through PdfRenderer, which needs API 21.
     */
    default boolean isPdfEnabled() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    }
}
