/*
 * Collects one asset type across paged downloads. assets is a fixed list that callers add to,
 * while lastUpdatedAt, status and successful start at 0 and false until a page sets them.
 */
package com.qualadex.android.network

import com.qualadex.android.model.Asset

/**
 * The assets of one type downloaded from the API, gathered over all pages. lastUpdatedAt is the
 * sync watermark in seconds; status and successful describe the last page requested.
 */
class AssetData<T : Asset> {
    val assets: ArrayList<T> = ArrayList()
    var lastUpdatedAt: Long = 0
    var status: Int = 0
    var successful: Boolean = false
}
