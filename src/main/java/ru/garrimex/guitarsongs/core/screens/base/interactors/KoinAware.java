/*
 * Lets implementers act as Koin components without writing getKoin themselves.
 */
package ru.garrimex.guitarsongs.core.screens.base.interactors;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;

public interface KoinAware extends KoinComponent {
    @Override
    default Koin getKoin() { return KoinHelper.getKoin(this); }

    // Default implementation of getKoin for implementers of this interface.
    abstract class KoinHelper {
        /**
         * Delegates to KoinComponent's own default, so implementers resolve from whatever Koin
         * instance that default returns.
         */
        public static Koin getKoin(KoinAware koinAware) {
            return KoinComponent.DefaultImpls.getKoin(koinAware);
        }
    }
}
