package com.qualadex.android;

/**
 * Completion callback for background work such as the state upload in
 * {@link com.qualadex.android.sync.SyncUtils#uploadStates}. It is called once, on the thread the
 * caller posts it to.
 */
public interface Callback {

    /**
     * @param success whether the work finished successfully.
     */
    void onCompleted(boolean success);
}
