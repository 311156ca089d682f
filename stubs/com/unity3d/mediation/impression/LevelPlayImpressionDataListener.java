// Stand-in for com.unity3d.mediation.impression.LevelPlayImpressionDataListener (IronSource LevelPlay SDK, not
// served by the registries).
package com.unity3d.mediation.impression;

public interface LevelPlayImpressionDataListener {
    void onImpressionSuccess(LevelPlayImpressionData impressionData);
}
