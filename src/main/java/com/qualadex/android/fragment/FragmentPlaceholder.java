package com.qualadex.android.fragment;

/**
 * Final and has no members, so it adds no behaviour.
 */
public final class FragmentPlaceholder {
}
