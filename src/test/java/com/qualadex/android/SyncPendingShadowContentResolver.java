/*
 * Lets isSyncPending report a sync as pending from the requests that Robolectric's
 * ShadowContentResolver has recorded, so code under test sees its own requested sync as pending.
 */
package com.qualadex.android;

import android.accounts.Account;
import android.content.ContentResolver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Robolectric's ShadowContentResolver records requested syncs but leaves
 * ContentResolver.isSyncPending to the framework, which has no content service here. This answers
 * it from the recorded requests, as the host's sync manager would: a requested sync that has not
 * run yet is pending. Used with @Config(shadows = ...) where the app requests a sync.
 */
@Implements(ContentResolver.class)
public class SyncPendingShadowContentResolver extends ShadowContentResolver {

    @Implementation
    protected static boolean isSyncPending(Account account, String authority) {
        Status status = getStatus(account, authority);
        // No recorded status for the account and authority means nothing was requested, so the
        // answer is false.
        return status != null && status.syncRequests > 0;
    }
}
