/*
 * Declares the read and write pair through which a screen handles a card's int state.
 */
package com.qualadex.android.model;

/**
 * A model shown as a card that carries a completion state while on screen. The state is not
 * stored.
 */
public interface CardState {

    int getState();

    void setState(int state);
}
