/*
 * Holds one asynchronous task that ends once, by success c(Object), failure b(Exception) or
 * cancellation d(), and hands the outcome to listeners wrapped in dispatchers b, c, d and f.
 * Dispatchers added before completion wait in list k. The first completing call sets g, stores the
 * value, notifies lock f and runs e() to dispatch them. Dispatchers added later are dispatched at
 * once by a(). The continuation methods create a new g and register listeners on this task that
 * complete it.
 */
package com.huawei.hmf.tasks.a;

import android.app.Activity;

import com.huawei.hmf.tasks.Continuation;
import com.huawei.hmf.tasks.OnCanceledListener;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.SuccessContinuation;
import com.huawei.hmf.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public final class g extends Task {
    /**
     * Guards the completion state and the listener list; completing calls also notifyAll on it.
     */
    private final Object f = new Object();
    /**
     * Only a() adds to it, and only while the task is incomplete; e() drains it and then sets it
     * to null.
     */
    private List k = new ArrayList();
    /**
     * Completion flag: the first of b(Exception), c(Object) or d() to find it false wins, and any
     * later call is ignored.
     */
    private boolean g;
    /**
     * Volatile because isCanceled() reads it without taking the lock.
     */
    private volatile boolean h;
    private Exception j;
    private Object i;

    @Override
    public final Task addOnCanceledListener(Activity activity, OnCanceledListener onCanceledListener) {
        // The dispatcher is handed to e.c together with the activity before it is registered.
        b canceledDispatcher = new b(com.huawei.hmf.tasks.k.a(), onCanceledListener);
        e.c(activity, canceledDispatcher);
        return a(canceledDispatcher);
    }

    @Override
    public final Task addOnCompleteListener(Activity activity, OnCompleteListener onCompleteListener) {
        c completeDispatcher = new c(com.huawei.hmf.tasks.k.a(), onCompleteListener);
        e.c(activity, completeDispatcher);
        return a(completeDispatcher);
    }

    @Override
    public final Task addOnFailureListener(OnFailureListener onFailureListener) {
        return addOnFailureListener(com.huawei.hmf.tasks.k.a(), onFailureListener);
    }

    @Override
    public final Task addOnSuccessListener(OnSuccessListener onSuccessListener) {
        return addOnSuccessListener(com.huawei.hmf.tasks.k.a(), onSuccessListener);
    }

    /**
     * A null exception leaves j null, so the task then reports success and getResult() returns
     * null.
     */
    public final void b(Exception exception) {
        synchronized (f) {
            if (!g) {
                g = true;
                this.j = exception;
                this.f.notifyAll();
                e();
            }
        }
    }

    public final void c(Object obj) {
        synchronized (f) {
            if (!g) {
                g = true;
                i = obj;
                this.f.notifyAll();
                e();
            }
        }
    }

    @Override
    public final Task continueWith(Continuation continuation) {
        return continueWith(com.huawei.hmf.tasks.k.a(), continuation);
    }

    @Override
    public final Task continueWithTask(Continuation continuation) {
        return continueWithTask(com.huawei.hmf.tasks.k.a(), continuation);
    }

    /**
     * Returns true only if this call completed the task; it returns false if the task had already
     * ended in any way.
     */
    public final boolean d() {
        synchronized (f) {
            if (g) {
                return false;
            }
            g = true;
            h = true;
            this.f.notifyAll();
            e();
            return true;
        }
    }

    @Override
    public final Task onSuccessTask(SuccessContinuation successContinuation) {
        return onSuccessTask(com.huawei.hmf.tasks.k.a(), successContinuation);
    }

    @Override
    public final Task addOnCanceledListener(OnCanceledListener onCanceledListener) {
        return addOnCanceledListener(com.huawei.hmf.tasks.k.a(), onCanceledListener);
    }

    @Override
    public final Task addOnCompleteListener(OnCompleteListener onCompleteListener) {
        return addOnCompleteListener(com.huawei.hmf.tasks.k.a(), onCompleteListener);
    }

    public final Task addOnFailureListener(Executor executor, OnFailureListener onFailureListener) {
        return a(new d(executor, onFailureListener));
    }

    public final Task addOnSuccessListener(Executor executor, OnSuccessListener onSuccessListener) {
        return a(new f(executor, onSuccessListener));
    }

    @Override
    public final Task continueWith(Executor executor, final Continuation continuation2) {
        final g taskImpl = new g();
        addOnCompleteListener(executor, new OnCompleteListener() {
            @Override
            public final void onComplete(Task task) {
                // When the source task is canceled, the derived task is canceled as well.
                if (task.isCanceled()) {
                    taskImpl.d();
                    return;
                }
                // the continuation is not run; the new task always fails with a NullPointerException
                try {
                    throw null;
                } catch (Exception e) {
                    taskImpl.b(e);
                }
            }
        });
        return taskImpl;
    }

    @Override
    public final Task continueWithTask(Executor executor, final Continuation continuation2) {
        final g taskImpl = new g();
        addOnCompleteListener(executor, new OnCompleteListener() {
            @Override
            public final void onComplete(Task task) {
                // the continuation is not run; the new task always fails with a NullPointerException
                try {
                    throw null;
                } catch (Exception e) {
                    taskImpl.b(e);
                }
            }
        });
        return taskImpl;
    }

    @Override
    public final Task onSuccessTask(Executor executor, final SuccessContinuation successContinuation) {
        final g taskImpl = new g();
        // Success is observed on the caller's executor, while the failure and cancellation
        // listeners below use the one-argument overloads and their k.a() executor.
        addOnSuccessListener(executor, new OnSuccessListener() {
            @Override
            public final void onSuccess(Object obj) {
                // the continuation is not run; the new task always fails with a NullPointerException
                try {
                    throw null;
                } catch (Exception e) {
                    taskImpl.b(e);
                }
            }
        });
        addOnFailureListener(new OnFailureListener() {
            @Override
            public final void onFailure(Exception exception) {
                taskImpl.b(exception);
            }
        });
        addOnCanceledListener(new OnCanceledListener() {
            @Override
            public final void onCanceled() {
                taskImpl.d();
            }
        });
        return taskImpl;
    }

    @Override
    public final Task addOnCanceledListener(Executor executor, OnCanceledListener onCanceledListener) {
        return a(new b(executor, onCanceledListener));
    }

    @Override
    public final Task addOnCompleteListener(Executor executor, OnCompleteListener onCompleteListener) {
        return a(new c(executor, onCompleteListener));
    }

    /**
     * The check and the add share lock f with completion, so a listener can't be added after e()
     * has drained the list and then be lost. A task that is already complete dispatches outside
     * the lock.
     */
    private Task a(com.huawei.hmf.tasks.c dispatchListener) {
        boolean complete;
        synchronized (f) {
            complete = isComplete();
            if (!complete) {
                k.add(dispatchListener);
            }
        }
        if (complete) {
            dispatchListener.a(this);
        }
        return this;
    }

    @Override
    public final Exception getException() {
        Exception exception;
        synchronized (f) {
            exception = this.j;
        }
        return exception;
    }

    @Override
    public final Object getResult() {
        Object result;
        synchronized (f) {
            // A failed task throws its stored exception wrapped in a RuntimeException; a canceled
            // task returns null because i was never set.
            if (j != null) {
                throw new RuntimeException(j);
            }
            result = this.i;
        }
        return result;
    }

    @Override
    public final boolean isCanceled() {
        // This flag is set true only in d(), together with g.
        return h;
    }

    public final boolean isComplete() {
        boolean complete;
        synchronized (f) {
            complete = g;
        }
        return complete;
    }

    @Override
    public final boolean isSuccessful() {
        boolean successful;
        synchronized (f) {
            // For example, a task completed by c(null) is successful, with a null result.
            successful = g && !isCanceled() && j == null;
        }
        return successful;
    }

    /**
     * Each completing method calls this while it still holds f, so every queued dispatcher sees
     * the final state when it posts its listener to its executor.
     */
    private void e() {
        synchronized (f) {
            for (com.huawei.hmf.tasks.c onComplete : (List<com.huawei.hmf.tasks.c>) k) {
                try {
                    onComplete.a(this);
                } catch (RuntimeException e) {
                    // Unchecked exceptions pass through unchanged and checked ones are wrapped.
                    // Either kind stops the loop and reaches the caller of the completing method,
                    // after g has already been set.
                    throw e;
                } catch (Exception e2) {
                    throw new RuntimeException(e2);
                }
            }
            k = null;
        }
    }
}
