/*
 * Three ad layout kinds; reordering the constants changes each one's ordinal and its position in
 * values().
 */
package ru.garrimex.guitarsongs.core.ads;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AdType {
    NoAd,
    LandscapeBanner,
    SmallBanner;

    private static final EnumEntries<AdType> $ENTRIES = EnumEntriesKt.enumEntries(values());
}
