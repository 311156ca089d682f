package ru.garrimex.guitarsongs.billing;

public final class RuStorePayProvider {

    /**
     * The provider keeps no field. Each call asks the static accessor again and returns its
     * result.
     */
    public final ru.rustore.sdk.pay.p getRuStorePayClient() {
        return ru.rustore.sdk.pay.p.e.a();
    }
}
