// Stand-in for Huawei HMS Core IAP (com.huawei.hms:iap), which the registries here do not serve: only the members the app calls. There is no HMS: every answer is "unavailable / not purchased".
package com.huawei.hmf.tasks;

/** One listener of a task, handed the task once it completes (a), or dropped (cancel). */
public interface c {
    void cancel();

    void a(Task<?> task);
}
