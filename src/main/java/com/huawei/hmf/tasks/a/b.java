/*
 * Passes a task's cancellation to one OnCanceledListener through the given executor. a(task) posts
 * the callback only when the task is canceled, and cancel() detaches the listener.
 */
package com.huawei.hmf.tasks.a;

import com.huawei.hmf.tasks.OnCanceledListener;
import com.huawei.hmf.tasks.Task;

import java.util.concurrent.Executor;

public final class b implements com.huawei.hmf.tasks.c {
    private final Object c = new Object();
    private OnCanceledListener a;
    private Executor b;

    @Override
    public final void cancel() {
        // Setting the listener to null under the same lock as run() makes cancel() wait for a
        // callback already in progress, and any later run finds no listener.
        synchronized (c) {
            a = null;
        }
    }

    @Override
    public final void a(final Task task) {
        if (task.isCanceled()) {
            b.execute(new Runnable() {
                @Override
                public final void run() {
                    synchronized (c) {
                        if (b.this.a != null) {
                            b.this.a.onCanceled();
                        }
                    }
                }
            });
        }
    }

    b(Executor executor, OnCanceledListener onCanceledListener) {
        a = onCanceledListener;
        this.b = executor;
    }
}
