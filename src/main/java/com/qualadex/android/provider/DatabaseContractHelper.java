/*
 * Builds and reads the query-parameter marks that tell DatabaseProvider whose rows a URI touches
 * and whether the sync adapter wrote through it, and prefixes a projection column so that a query
 * returns distinct rows. Callers add the marks with the public builders. Only the provider, in the
 * same package, reads them back through the package-private getters.
 */
package com.qualadex.android.provider;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Marks that callers put on provider URIs and projections, and their readers for
 * {@link DatabaseProvider}.
 */
public class DatabaseContractHelper {

    /**
     * Query parameter naming the user whose rows a URI reads or writes, in place of the active
     * user.
     */
    static final String QUERY_PARAMETER_OVERRIDE_USER_ID = "override_user_id";

    /**
     * Query parameter set on URIs written by the sync adapter. Changes made through such a URI
     * are announced without asking for a sync to the network.
     */
    static final String QUERY_PARAMETER_CALLER_IS_SYNC_ADAPTER = "caller_is_sync_adapter";

    /**
     * Prefix of a projection's first column. The provider writes the projection after SELECT
     * unchanged, so the query reads SELECT DISTINCT and returns each distinct row once.
     */
    private static final String QUERY_DISTINCT_PREFIX = "DISTINCT ";

    /**
     * Appends rather than replaces, so a URI that already carries the parameter ends up with it
     * twice, and getQueryParameter then reads the first value.
     */
    public static Uri addOverrideUserId(@NonNull Uri uri, @NonNull String userId) {
        return uri.buildUpon().appendQueryParameter(QUERY_PARAMETER_OVERRIDE_USER_ID, userId).build();
    }

    /**
     * The value is always the text true, which isCalledFromSyncAdapter compares against exactly.
     */
    public static Uri setUriAsCalledFromSyncAdapter(@NonNull Uri uri) {
        return uri.buildUpon().appendQueryParameter(QUERY_PARAMETER_CALLER_IS_SYNC_ADAPTER, "true").build();
    }

    /**
     * Marks a projection column, which must be the projection's first, so that the query returns
     * distinct rows.
     */
    public static String formatQueryDistinctParameter(@NonNull String column) {
        // Example: the column _id becomes DISTINCT _id, so the provider's query reads SELECT
        // DISTINCT _id followed by the other columns.
        return QUERY_DISTINCT_PREFIX + column;
    }

    /**
     * Returns the override user id of the URI, or null when it has none.
     */
    @Nullable
    static String getOverrideUserId(@NonNull Uri uri) {
        return uri.getQueryParameter(QUERY_PARAMETER_OVERRIDE_USER_ID);
    }

    static boolean isCalledFromSyncAdapter(@NonNull Uri uri) {
        // Any other value, and a missing parameter, counts as not written by the sync adapter;
        // calling equals on the literal means a null needs no check.
        return "true".equals(uri.getQueryParameter(QUERY_PARAMETER_CALLER_IS_SYNC_ADAPTER));
    }
}
