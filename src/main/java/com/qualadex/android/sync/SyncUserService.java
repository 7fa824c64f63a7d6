/*
 * Schedules, and then runs, a one-shot job that uploads the active user's unsynced states.
 * schedule builds a job under the fixed id with a minimum delay and an any-network constraint.
 * When the job runs, onStartJob loads the active user on a fresh single-thread executor and calls
 * SyncUtils.uploadStatesNetworkRequest only when the user has an authentication token. It then
 * shuts the executor down and reports the job finished without a reschedule.
 */
package com.qualadex.android.sync;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.UserAsset;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Job service that uploads the active user's unsynced states, such as a purchase receipt saved
 * locally, once a network is available.
 */
public class SyncUserService extends JobService {

    /**
     * The job id is fixed, so a new schedule replaces a job that is still waiting.
     */
    private static final int JOB_ID = 3001;

    /**
     * Schedules the upload to run no sooner than delaySeconds from now, on any network.
     */
    public static void schedule(@NonNull Context context, int delaySeconds) {
        Debug.v("delaySeconds: %d", delaySeconds);
        // With no job scheduler service, nothing is scheduled and nothing is reported.
        JobScheduler jobScheduler = (JobScheduler) context.getApplicationContext().getSystemService(JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            // The long multiply keeps large delays from overflowing an int: 5 seconds gives 5000
            // ms.
            JobInfo jobInfo = new JobInfo.Builder(JOB_ID, new ComponentName(context.getApplicationContext(), SyncUserService.class))
                    .setMinimumLatency(delaySeconds * 1000L)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .build();
            jobScheduler.schedule(jobInfo);
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Debug.v("params: %s", params);
        // A new executor is made for each job, and its single thread runs this one task.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            Context context = getApplicationContext();
            UserAsset user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
            // Without a signed-in user there is nothing the server would accept.
            if (user != null && user.getAuthenticationToken() != null) {
                SyncUtils.uploadStatesNetworkRequest(context, user);
            }
            // Shutting down from inside the task lets the task finish, and the thread ends
            // afterward.
            executor.shutdown();
            // false means the job is done and needs no retry, even when no upload was made.
            jobFinished(params, false);
        });
        // The upload runs on another thread, so the job is still in progress.
        return true;
    }

    /**
     * Returns false; unsynced states stay marked so and go with the next upload.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        Debug.v("params: %s", params);
        return false;
    }
}
