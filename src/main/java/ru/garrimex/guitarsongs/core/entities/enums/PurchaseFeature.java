/*
 * Six purchasable features, from DisableAds at ordinal 0 to FullPro at ordinal 5.
 */
package ru.garrimex.guitarsongs.core.entities.enums;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PurchaseFeature {
    DisableAds,
    PrintSongs,
    SharePlaylists,
    GoogleDrive,
    Dropbox,
    FullPro;

    private static final EnumEntries<PurchaseFeature> $ENTRIES = EnumEntriesKt.enumEntries(values());

    /**
     * Returns the shared immutable entries list, built once at class load, in declaration order.
     */
    public static EnumEntries<PurchaseFeature> getEntries() {
        return $ENTRIES;
    }
}
