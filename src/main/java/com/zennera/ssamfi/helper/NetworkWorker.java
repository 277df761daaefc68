/*
 * Keeps an alternating chain of one-time WorkManager jobs going. A job that needs a metered
 * network enqueues, when it runs, a job that needs an unmetered network, and the other way round.
 * Each job carries DATA_TYPE 0 (metered) or 1 (unmetered), so doWork knows which kind comes next.
 * Unique names with REPLACE keep at most one job per kind, and cancelWorks ends the chain by tag.
 */
package com.zennera.ssamfi.helper;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class NetworkWorker extends Worker
{
    public NetworkWorker(Context context, WorkerParameters params)
    {
        super(context, params);
    }

    /**
     * Cancels both kinds by tag, which ends the alternation.
     */
    public static void cancelWorks()
    {
        WorkManager.getInstance().cancelAllWorkByTag("com.zennera.work.METERED");
        WorkManager.getInstance().cancelAllWorkByTag("com.zennera.work.UNMETERED");
    }
    public static void enqueueMeteredWork()
    {
        Constraints.Builder builder = new Constraints.Builder();
        builder.setRequiredNetworkType(NetworkType.METERED);
        Constraints constraints = builder.build();

        OneTimeWorkRequest.Builder workRequestBuilder = new OneTimeWorkRequest.Builder(NetworkWorker.class);
        workRequestBuilder.setConstraints(constraints);

        Data.Builder dataBuilder = new Data.Builder();
        dataBuilder.putInt("DATA_TYPE", 0);
        workRequestBuilder.setInputData(dataBuilder.build());

        workRequestBuilder.addTag("com.zennera.work.METERED");
        OneTimeWorkRequest workRequest = workRequestBuilder.build();

        // REPLACE cancels any pending job under this unique name before queuing the new one, so
        // repeated calls do not pile up.
        WorkManager.getInstance().enqueueUniqueWork("com.zennera.work.METERED", ExistingWorkPolicy.REPLACE, workRequest);
    }

    public static void enqueueUnmeteredWork()
    {
        Constraints.Builder builder = new Constraints.Builder();
        builder.setRequiredNetworkType(NetworkType.UNMETERED);
        Constraints constraints = builder.build();

        OneTimeWorkRequest.Builder workRequestBuilder = new OneTimeWorkRequest.Builder(NetworkWorker.class);
        workRequestBuilder.setConstraints(constraints);

        Data.Builder dataBuilder = new Data.Builder();
        dataBuilder.putInt("DATA_TYPE", 1);
        workRequestBuilder.setInputData(dataBuilder.build());

        workRequestBuilder.addTag("com.zennera.work.UNMETERED");
        OneTimeWorkRequest workRequest = workRequestBuilder.build();

        WorkManager.getInstance().enqueueUniqueWork("com.zennera.work.UNMETERED", ExistingWorkPolicy.REPLACE, workRequest);
    }

    @Override
    public ListenableWorker.Result doWork()
    {
        Data inputData = getInputData();
        // A missing DATA_TYPE defaults to 1, which schedules the metered job next.
        int value = inputData.getInt("DATA_TYPE", 1);

        if(value == 0)
            enqueueUnmeteredWork();
        else
            enqueueMeteredWork();

        // Reports success right after queuing, without waiting for the next job.
        return ListenableWorker.Result.success();
    }
}
