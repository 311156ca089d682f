/*
 * Two billing servers, each carrying a fixed server code string that its constructor stores and
 * getServerCode returns.
 */
package ru.garrimex.guitarsongs.core.entities.enums;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum BillingServer {
    RuStore("RSBSRCS"),
    GsBillingServer("GBSBSRCS");

    public final String getServerCode() {
        return this.serverCode;
    }

    /**
     * The field is final and set once per constant, so the getter always returns the literal given
     * in that constant's declaration.
     */
    private final String serverCode;
    private static final EnumEntries<BillingServer> $ENTRIES = EnumEntriesKt.enumEntries(values());

    BillingServer(String serverCode) {
        this.serverCode = serverCode;
    }
}
