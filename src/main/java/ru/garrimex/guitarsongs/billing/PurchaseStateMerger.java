/*
 * Combines two BillingManager states: when both are Ready, their product and free-feature sets are
 * united and the cached flag is OR-ed; otherwise the first state is returned as is.
 */
package ru.garrimex.guitarsongs.billing;

import java.util.Set;

import kotlin.collections.SetsKt;

public abstract class PurchaseStateMerger {

    public static final BillingManager.BillingState mergeStates(BillingManager.BillingState a, BillingManager.BillingState b) {return mergeCompat(a, b);}

    /**
     * Объединяет два состояния Ready; в остальных случаях возвращает первое состояние.
     */
    private static final BillingManager.BillingState mergeCompat(BillingManager.BillingState a, BillingManager.BillingState b) {
        if (!(a instanceof BillingManager.BillingState.Ready)) return a;
        // A non-Ready second state is dropped, so a Ready a comes back unchanged.
        if (!(b instanceof BillingManager.BillingState.Ready)) return a;

        // The result counts as cached if either input was; true and false give true.
        boolean fromCache = ((BillingManager.BillingState.Ready) a).isWithCachedResult() || ((BillingManager.BillingState.Ready) b).isWithCachedResult();
        // Kotlin set union: items from a come first, then new ones from b, and duplicates appear
        // once.
        Set mergedProducts = SetsKt.plus(((BillingManager.BillingState.Ready) a).getProducts(), ((BillingManager.BillingState.Ready) b).getProducts());
        Set mergedRemove = SetsKt.plus(((BillingManager.BillingState.Ready) a).getFreeFeatures(), ((BillingManager.BillingState.Ready) b).getFreeFeatures());
        return new BillingManager.BillingState.Ready(fromCache, mergedProducts, mergedRemove);
    }
}
