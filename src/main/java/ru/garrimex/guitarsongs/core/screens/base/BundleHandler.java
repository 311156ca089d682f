/*
 * Two hooks for reading state back from, and writing it into, an IntentBundle.
 */
package ru.garrimex.guitarsongs.core.screens.base;

import ru.garrimex.guitarsongs.core.bundle.IntentBundle;

public interface BundleHandler {
    void restoreBundle(IntentBundle intentBundle);
    void saveBundle(IntentBundle intentBundle);
}
