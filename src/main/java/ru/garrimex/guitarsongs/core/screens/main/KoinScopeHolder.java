/*
 * Holds a Koin scope bound to this object, resolved lazily through getScope and closed by release.
 */
package ru.garrimex.guitarsongs.core.screens.main;

import kotlin.Lazy;

import org.koin.core.Koin;
import org.koin.core.component.KoinScopeComponent;
import org.koin.core.component.KoinScopeComponentKt;
import org.koin.core.scope.Scope;

public final class KoinScopeHolder implements KoinScopeComponent {

    private final Lazy<Scope> scopeLazy = KoinScopeComponentKt.getOrCreateScope(this);

    /**
     * Goes through getScope before closing, so on a holder whose scope was never used this first
     * creates the scope and then closes it.
     */
    public final void release() {
        getScope().close();
    }

    @Override
    public Koin getKoin() {
        return KoinScopeComponent.DefaultImpls.getKoin(this);
    }

    @Override
    public void closeScope() {
        KoinScopeComponent.DefaultImpls.closeScope(this);
    }

    @Override
    public Scope getScope() {
        return scopeLazy.getValue();
    }
}
