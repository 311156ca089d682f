/*
 * One read/write lock shared by the whole process through a singleton. The boolean flag chooses
 * the read side or the write side, and every acquire must be matched by a release with the same
 * flag.
 */
package ru.garrimex.guitarsongs.core.model.concurrency;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class ConcurrencyLock {
    public static final ConcurrencyLock instance = new ConcurrencyLock();

    public static final int POOL_SIZE;

    private static final ReentrantReadWriteLock rwLock;

    private ConcurrencyLock() {
    }

    static {
        POOL_SIZE = 8;
        rwLock = new ReentrantReadWriteLock();
    }

    /**
     * Unlocking a side the current thread does not hold throws IllegalMonitorStateException.
     */
    public final void release(boolean reading) {
        if (reading)
            rwLock.readLock().unlock();
        else
            rwLock.writeLock().unlock();
    }

    public final void acquire(boolean reading) {
        if (reading)
            rwLock.readLock().lock();
        else
            rwLock.writeLock().lock();
    }
}
