/*
 * Nine purchasable billing products, DisableAds through FullProLimited, including discounted and
 * limited variants.
 */
package ru.garrimex.guitarsongs.core.billing;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum BillingProduct {
    DisableAds,
    DisableAdsWithDiscount,
    PrintSongs,
    SharePlaylists,
    GoogleDrive,
    Dropbox,
    FullPro,
    FullProWithDiscount,
    FullProLimited;

    private static final EnumEntries<BillingProduct> $ENTRIES = EnumEntriesKt.enumEntries(values());

    /**
     * Returns the Kotlin EnumEntries list built once at class load. Unlike values(), which clones
     * its array on every call, it hands out the same immutable list in declaration order.
     */
    public static EnumEntries<BillingProduct> getEntries() {
        return $ENTRIES;
    }
}
