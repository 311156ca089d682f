/*
 * Callbacks an ad network uses to report load, show, close and click events, each naming the
 * AdNetwork that raised it.
 */
package ru.garrimex.guitarsongs.core.ads;

public interface AdNetworkListener {

    /**
     * Сообщает, что загрузка прошла успешно
     * @param adNetwork сетка
     */
    void onAdLoaded(AdNetwork adNetwork);

    void onAdShown(AdNetwork adNetwork);

    void onAdClosed(AdNetwork adNetwork);

    void onAdClicked(AdNetwork adNetwork);

    /**
     * Load failures and show failures are separate callbacks, and each carries a numeric error
     * code and a text message.
     */
    void onAdLoadFailed(AdNetwork adNetwork, int errorCode, String message);

    void onAdShowFailed(AdNetwork adNetwork, int errorCode, String message);
}
