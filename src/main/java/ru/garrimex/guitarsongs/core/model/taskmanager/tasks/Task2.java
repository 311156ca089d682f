/*
 * Koin-aware unit of work: call either returns an IntentBundle or fails with IOException or
 * ErrorCodeException.
 */
package ru.garrimex.guitarsongs.core.model.taskmanager.tasks;

import java.io.IOException;

import org.koin.core.Koin;
import org.koin.core.component.KoinScopeComponent;

import ru.garrimex.guitarsongs.core.bundle.IntentBundle;
import ru.garrimex.guitarsongs.core.error.ErrorCodeException;

public interface Task2 extends KoinScopeComponent {
    IntentBundle call() throws IOException, ErrorCodeException;

    // Provide default Koin delegation
    abstract class KoinDelegate {
        /**
         * A static route to the default Koin lookup for a given task.
         */
        public static Koin getKoin(Task2 self) {
            return KoinScopeComponent.DefaultImpls.getKoin(self);
        }
    }
}
