// Stand-in for com.unity3d.mediation.LevelPlay (IronSource LevelPlay SDK, not served by the registries).
// No ad is ever shown, so no impression is ever reported to the listeners kept here.
package com.unity3d.mediation;

import com.unity3d.mediation.impression.LevelPlayImpressionDataListener;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LevelPlay {
    private static final CopyOnWriteArrayList<LevelPlayImpressionDataListener> impressionListeners =
            new CopyOnWriteArrayList<>();

    private LevelPlay() {}

    public static void addImpressionDataListener(LevelPlayImpressionDataListener listener) {
        impressionListeners.addIfAbsent(listener);
    }

    public static void removeImpressionDataListener(LevelPlayImpressionDataListener listener) {
        impressionListeners.remove(listener);
    }
}
