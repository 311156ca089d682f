package ru.garrimex.guitarsongs.core.model.taskmanager;

import kotlin.Lazy;

import org.koin.core.Koin;
import org.koin.core.component.KoinScopeComponent;
import org.koin.core.component.d;
import org.koin.core.scope.Scope;

public final class ScopeHolder implements KoinScopeComponent {
    /**
     * The scope is built on the first getScope call and reused after that.
     */
    private final Lazy scopeLazy = d.f(this);

    @Override
    public Scope getScope() {
        return (Scope) scopeLazy.getValue();
    }

    /**
     * This goes through getScope, so closing a holder that was never used creates the scope first.
     */
    public final void close() {
        getScope().c();
    }

    @Override
    public Koin getKoin() {
        return KoinScopeComponent.DefaultImpls.getKoin(this);
    }
}
