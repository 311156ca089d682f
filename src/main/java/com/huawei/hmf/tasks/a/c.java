/*
 * Passes every completion of a task, whatever its outcome, to one OnCompleteListener on the given
 * executor. cancel() clears the listener under the shared lock, so a callback that has not run yet
 * does nothing.
 */
package com.huawei.hmf.tasks.a;

import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;

import java.util.concurrent.Executor;

public final class c implements com.huawei.hmf.tasks.c {
    private final Object c = new Object();
    private OnCompleteListener a;
    Executor b;

    @Override
    public final void cancel() {
        synchronized (c) {
            a = null;
        }
    }

    @Override
    public final void a(final Task task) {
        // Unlike the other dispatchers, this one posts without checking the task's outcome.
        b.execute(new Runnable() {
            @Override
            public final void run() {
                synchronized (c) {
                    if (c.this.a != null) {
                        c.this.a.onComplete(task);
                    }
                }
            }
        });
    }

    c(Executor executor, OnCompleteListener onCompleteListener) {
        a = onCompleteListener;
        this.b = executor;
    }
}
