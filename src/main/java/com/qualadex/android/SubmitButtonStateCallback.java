/*
 * Lets a question's answer views ask the screen to re-check whether its Submit button should be
 * enabled.
 */
package com.qualadex.android;

/**
 * Told by a question's answer views whenever the user's answer changed, so that the screen can
 * enable its Submit button only while the answer is complete enough to submit.
 */
public interface SubmitButtonStateCallback {

    void updateSubmitButtonState();
}
