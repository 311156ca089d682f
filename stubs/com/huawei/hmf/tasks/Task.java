// Stand-in for Huawei HMS Core IAP (com.huawei.hms:iap), which the registries here do not serve: only the members the app calls. There is no HMS: every answer is "unavailable / not purchased".
package com.huawei.hmf.tasks;

/** An already finished task; without HMS it always ends with its exception. */
public final class Task<T> {
    private final Exception exception;

    public Task(Exception exception) {
        this.exception = exception;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        listener.onFailure(exception);
        return this;
    }
}
