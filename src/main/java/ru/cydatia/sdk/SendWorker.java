/*
 * WorkManager worker whose doWork does nothing and reports success at once, so any scheduled run
 * completes without sending data.
 */
package ru.cydatia.sdk;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

@Deprecated
public class SendWorker extends Worker {

    public SendWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        return Result.success();
    }

}
