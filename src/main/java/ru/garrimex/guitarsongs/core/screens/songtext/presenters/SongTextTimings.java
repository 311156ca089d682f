package ru.garrimex.guitarsongs.core.screens.songtext.presenters;

import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

public abstract class SongTextTimings {

    /**
     * The raw long form of a Kotlin Duration of 300 ms. Treat it as a Duration, not as a count of
     * milliseconds.
     */
    private static final long delay = DurationKt.toDuration(300, DurationUnit.MILLISECONDS);

    public static final long getDelay() {
        return delay;
    }
}
