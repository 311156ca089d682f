/*
 * Passes a task's failure, with its exception, to one OnFailureListener on the given executor.
 * cancel() clears the listener under the shared lock, so a posted callback that has not run yet
 * does nothing.
 */
package com.huawei.hmf.tasks.a;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.Task;

import java.util.concurrent.Executor;

public final class d implements com.huawei.hmf.tasks.c {
    private final Object c = new Object();
    private OnFailureListener a;
    private Executor b;

    @Override
    public final void cancel() {
        synchronized (c) {
            a = null;
        }
    }

    @Override
    public final void a(final Task task) {
        // A canceled task is also not successful, so without the second check it would reach
        // onFailure, with a null exception.
        if (!task.isSuccessful() && !task.isCanceled()) {
            b.execute(new Runnable() {
                @Override
                public final void run() {
                    synchronized (c) {
                        if (d.this.a != null) {
                            d.this.a.onFailure(task.getException());
                        }
                    }
                }
            });
        }
    }

    d(Executor executor, OnFailureListener onFailureListener) {
        a = onFailureListener;
        this.b = executor;
    }
}
