/*
 * Resolves content URIs and integer codes to DatabaseUriEnum constants. The constructor registers
 * each constant's path under one fixed provider authority in a UriMatcher, then indexes the same
 * constants by their code in a SparseArray. matchUri turns a Uri into a code with the matcher and
 * then resolves that code through matchCode, so both lookups rely on the same code table.
 */
package com.qualadex.android.provider;

import android.content.UriMatcher;
import android.net.Uri;
import android.util.SparseArray;

public class DatabaseProviderUriMatcher {
    private final SparseArray<DatabaseUriEnum> mEnumsMap;
    private final UriMatcher mUriMatcher;

    public DatabaseProviderUriMatcher() {
        mEnumsMap = new SparseArray<>();
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        buildUriMatcher();
    }

    /**
     * If two constants share a code, the one later in values() order replaces the earlier one in
     * the map.
     */
    private void buildEnumsMap() {
        for (DatabaseUriEnum uriEnum : DatabaseUriEnum.values()) {
            mEnumsMap.put(uriEnum.code, uriEnum);
        }
    }

    private void buildUriMatcher() {
        final String AUTHORITY = "com.qualadex.hesi.provider.DatabaseProvider";
        for (DatabaseUriEnum uriEnum : DatabaseUriEnum.values()) {
            mUriMatcher.addURI(AUTHORITY, uriEnum.path, uriEnum.code);
        }

        buildEnumsMap();
    }

    /**
     * Any code that no constant registered throws, including UriMatcher.NO_MATCH (-1) unless some
     * constant uses -1 as its code.
     */
    public DatabaseUriEnum matchCode(int code) {
        DatabaseUriEnum uriEnum = mEnumsMap.get(code);
        if (uriEnum != null) {
            return uriEnum;
        }
        throw new UnsupportedOperationException("Unknown uri with code " + code);
    }

    public DatabaseUriEnum matchUri(Uri uri) {
        final int code = mUriMatcher.match(uri);
        try {
            return matchCode(code);
        } catch (UnsupportedOperationException e) {
            throw new UnsupportedOperationException("Unknown uri " + uri);
        }
    }
}
