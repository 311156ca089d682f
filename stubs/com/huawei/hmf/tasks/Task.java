// Stand-in for Huawei HMS Core IAP (com.huawei.hms:iap), which the registries here do not serve: only the members the app calls. Without HMS Core (the default) nothing is available; with it (HmsDevice) no Huawei ID is signed in: every IAP request asks for the sign-in, which is cancelled. Nothing is purchased.
package com.huawei.hmf.tasks;

import android.app.Activity;

import java.util.concurrent.Executor;

/**
 * A task's outcome and the listeners that hear it, as the shrunk task class
 * com.huawei.hmf.tasks.a.g implements them.
 */
public abstract class Task<TResult> {
    public abstract Task<TResult> addOnCanceledListener(Activity activity, OnCanceledListener listener);

    public abstract Task<TResult> addOnCanceledListener(OnCanceledListener listener);

    public abstract Task<TResult> addOnCanceledListener(Executor executor, OnCanceledListener listener);

    public abstract Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener);

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    public abstract Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener);

    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);

    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener);

    public abstract Task<?> continueWith(Continuation continuation);

    public abstract Task<?> continueWith(Executor executor, Continuation continuation);

    public abstract Task<?> continueWithTask(Continuation continuation);

    public abstract Task<?> continueWithTask(Executor executor, Continuation continuation);

    public abstract Task<?> onSuccessTask(SuccessContinuation continuation);

    public abstract Task<?> onSuccessTask(Executor executor, SuccessContinuation continuation);

    public abstract Exception getException();

    public abstract TResult getResult();

    public abstract boolean isCanceled();

    public abstract boolean isSuccessful();
}
