/*
 * Singleton holder of Kotlin coroutine dispatchers. The static initializer creates the instance
 * and captures Dispatchers.getMain and getIO once, and the instance getters return those static
 * fields. ioDispatcher is not final, so code can reassign it.
 */
package ru.garrimex.platform;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

public final class AppDispatchers {
    public static final AppDispatchers INSTANCE;
    public static final CoroutineDispatcher mainDispatcher;
    public static CoroutineDispatcher ioDispatcher;

    private AppDispatchers() {
    }

    public final CoroutineDispatcher getMainDispatcher() {
        return mainDispatcher;
    }

    public final CoroutineDispatcher getIoDispatcher() {
        return ioDispatcher;
    }

    static {
        AppDispatchers instance = new AppDispatchers();
        INSTANCE = instance;
        mainDispatcher = Dispatchers.getMain();
        ioDispatcher = Dispatchers.getIO();
    }
}
