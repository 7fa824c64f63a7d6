/*
 * Lets an adapter bind every holder type through one call; each holder reads its own position and
 * data.
 */
package com.qualadex.android.viewholder;

/**
 * A view holder that fills its own views from its adapter's data at its binding position; the
 * adapter's onBindViewHolder only calls {@link #bind()}.
 */
public interface ViewHolderBinder {

    void bind();
}
