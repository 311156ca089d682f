/*
 * Passes a task's successful result to one OnSuccessListener on the given executor. cancel()
 * clears the listener under the shared lock, so a posted callback that has not run yet does
 * nothing.
 */
package com.huawei.hmf.tasks.a;

import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;

import java.util.concurrent.Executor;

public final class f implements com.huawei.hmf.tasks.c {
    private final Object c = new Object();
    private OnSuccessListener a;
    private Executor b;

    @Override
    public final void cancel() {
        synchronized (c) {
            a = null;
        }
    }

    @Override
    public final void a(final Task task) {
        // A task counts here only if it succeeded and was not canceled; any other outcome posts
        // nothing.
        if (task.isSuccessful() && !task.isCanceled()) {
            b.execute(new Runnable() {
                @Override
                public final void run() {
                    synchronized (c) {
                        if (f.this.a != null) {
                            // The result is read on the executor thread when the callback runs,
                            // not at the moment a() was called.
                            f.this.a.onSuccess(task.getResult());
                        }
                    }
                }
            });
        }
    }

    f(Executor executor, OnSuccessListener onSuccessListener) {
        a = onSuccessListener;
        this.b = executor;
    }
}
