// Stand-in for com.unity3d.mediation.LevelPlayAdError (IronSource LevelPlay SDK, not served by the registries).
package com.unity3d.mediation;

public class LevelPlayAdError {
    /** The code the stand-in loaders answer with: no ad to load. */
    public static final int NO_FILL = 509;

    private final String adUnitId;
    private final int errorCode;
    private final String errorMessage;

    public LevelPlayAdError(String adUnitId, int errorCode, String errorMessage) {
        this.adUnitId = adUnitId;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /** The "no fill" answer of the stand-in loaders. */
    public static LevelPlayAdError noFill(String adUnitId) {
        return new LevelPlayAdError(adUnitId, NO_FILL, "no fill");
    }

    public int getErrorCode() { return errorCode; }

    public String getErrorMessage() { return errorMessage; }
}
