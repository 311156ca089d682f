/*
 * Three license tiers, FullPro, Paid and Free, with a Kotlin entries list.
 */
package ru.garrimex.guitarsongs.core.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LicenseType {
    FullPro, Paid, Free;
    private static final EnumEntries<LicenseType> entries = EnumEntriesKt.enumEntries(values());
}
