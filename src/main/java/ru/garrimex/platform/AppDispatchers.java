package ru.garrimex.platform;

import kotlinx.coroutines.d1;
import kotlinx.coroutines.k0;

/**
 * Singleton; both dispatchers are assigned once, when the class loads.
 */
public final class AppDispatchers {
    public static final AppDispatchers INSTANCE;
    private static final k0 mainDispatcher;
    /**
     * Not final, unlike mainDispatcher, though nothing in this class reassigns it.
     */
    private static k0 ioDispatcher;

    private AppDispatchers() {
    }

    public final k0 getMainDispatcher() {
        return mainDispatcher;
    }

    public final k0 getIoDispatcher() {
        return ioDispatcher;
    }

    static {
        AppDispatchers instance = new AppDispatchers();
        INSTANCE = instance;
        mainDispatcher = d1.c();
        ioDispatcher = d1.b();
    }
}
