/*
 * Rewarded-ad callbacks for a coin count, a plain reward, a numeric error code and closing.
 */
package ru.garrimex.guitarsongs.core.ads;

public interface RewardedAdListener2 {
    void onCoinsRewarded(int coins);
    void onRewarded();
    void onErrorCode(int errorCode);
    void onAdClosed();
}
