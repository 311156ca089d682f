/*
 * Koin scope component whose scope is created lazily, on the first getScope call, and ended by
 * close. Koin lookup and closeScope use the interface defaults.
 */
package ru.garrimex.guitarsongs.core.model.taskmanager;

import kotlin.Lazy;

import org.koin.core.Koin;
import org.koin.core.component.KoinScopeComponent;
import org.koin.core.component.KoinScopeComponentKt;
import org.koin.core.scope.Scope;

public final class ScopeHolder implements KoinScopeComponent {
    private final Lazy scopeLazy = KoinScopeComponentKt.getOrCreateScope(this);

    @Override
    public Scope getScope() {
        return (Scope) scopeLazy.getValue();
    }

    /**
     * If the scope has not been made yet, getScope creates it here, just before it is closed.
     */
    public final void close() {
        getScope().close();
    }

    @Override
    public void closeScope() {
        KoinScopeComponent.DefaultImpls.closeScope(this);
    }

    @Override
    public Koin getKoin() {
        return KoinScopeComponent.DefaultImpls.getKoin(this);
    }
}
