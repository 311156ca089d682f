// Stand-in for Huawei HMS Core IAP (com.huawei.hms:iap), which the registries here do not serve: only the members the app calls. Without HMS Core (the default) nothing is available; with it (HmsDevice) no Huawei ID is signed in: every IAP request asks for the sign-in, which is cancelled. Nothing is purchased.
package com.huawei.hmf.tasks;

/** One listener of a task, handed the task once it completes (a), or dropped (cancel). */
public interface c {
    void cancel();

    void a(Task<?> task);
}
