/*
 * Hands out the RuStore Pay client taken from the SDK's getInstance.
 */
package ru.garrimex.guitarsongs.billing;

import ru.rustore.sdk.pay.RuStorePayClient;

public final class RuStorePayProvider {

    public final RuStorePayClient getRuStorePayClient() {
        return RuStorePayClient.Companion.getInstance();
    }
}
