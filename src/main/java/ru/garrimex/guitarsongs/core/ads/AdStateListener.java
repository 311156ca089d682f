/*
 * Notified when an ad type changes, loads or fails; the change callback receives the previous type
 * and an index.
 */
package ru.garrimex.guitarsongs.core.ads;

public interface AdStateListener {
    void onAdTypeChanged(AdType oldAdType, int oldAdTypeIndex);
    void onAdTypeLoaded(AdType type);
    void onAdTypeFailed(AdType adType);
}
