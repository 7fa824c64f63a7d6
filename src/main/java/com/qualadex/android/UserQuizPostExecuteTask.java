/*
 * Parses the successful response's content into user quiz assets and saves each one through
 * AssetHelper; a failed response is only logged.
 */
package com.qualadex.android;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.model.UserQuizAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;

/**
 * Runs after the POST that creates a user quiz, before the caller's callback: the quiz the server
 * returns is saved locally, so the screen that opens it next finds it in the database.
 */
public class UserQuizPostExecuteTask implements NetworkClient.PostExecuteTask {
    private final Context mContext;

    public UserQuizPostExecuteTask(@NonNull Context context) {
        // The application context is kept rather than the one passed in, so the task can outlive
        // the activity that created it without holding on to it.
        mContext = context.getApplicationContext();
    }

    @Override
    public void success(@NonNull Response response) {
        // Every parsed asset is saved in turn; an empty asset list saves nothing.
        for (UserQuizAsset asset : AssetFactory.createAssetsFromResponse(UserQuizAsset.class,
                response.getContent()).assets) {
            AssetHelper.saveState(mContext, asset);
        }
    }

    @Override
    public void failed(@NonNull Response response) {
        // Nothing was created; the caller's callback reports the failure.
        Debug.v(response);
    }
}
