/*
 * Two volatile flags, running and cancelled, so a write on one thread is seen by readers on other
 * threads. They are set one at a time, so no update changes both together.
 */
package ru.garrimex.guitarsongs.core.model.concurrency;

public final class StateFlags {
    private volatile boolean running;

    private volatile boolean cancelled;

    public final boolean getRunning() {
        return this.running;
    }

    public final boolean getCancelled() {
        return this.cancelled;
    }

    public final void setRunning(boolean running) {
        this.running = running;
    }

    public final void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
