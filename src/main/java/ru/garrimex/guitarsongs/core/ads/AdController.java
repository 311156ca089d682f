/*
 * Contract for an ad controller that loads, shows, hides, pauses and resumes an ad for a NamedItem
 * host. Query methods report whether it is ready, available, loading or enabled.
 */
package ru.garrimex.guitarsongs.core.ads;

import ru.garrimex.guitarsongs.core.NamedItem;

public interface AdController {
    void attach(NamedItem host);
    boolean isReady();
    boolean isAvailable();
    void load(NamedItem host);
    void show(NamedItem host);
    void hide(NamedItem host);
    boolean isLoading();
    void setListener(AdControllerListener listener);
    boolean isEnabled();
    void pause(NamedItem host);
    void resume(NamedItem host);

    /**
     * Each callback receives the controller that raised it, so one listener can tell several
     * controllers apart.
     */
    interface AdControllerListener {
        void onAdReady(AdController controller);
        void onAdFailed(AdController controller);
    }
}
