/*
 * Gates view haptic feedback behind one boolean in the default shared preferences.
 * performHapticFeedback reads it through isHapticFeedbackSettingsEnabled on every call, and
 * setHapticFeedbackSettings writes it, so a change applies to the very next feedback without any
 * restart or cached state.
 */
package com.qualadex.android;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

/**
 * Haptic feedback on answers and taps, which the user can switch off under the profile's
 * additional settings.
 */
public class HapticFeedbackHelper {

    /**
     * Default shared preferences key of the haptics setting (a boolean, on when missing).
     */
    private static final String PREFS_HAPTIC_FEEDBACK_ENABLED = "prefs_haptic_feedback_enabled";

    /**
     * Performs the feedback on the window of the activity behind the context, when the setting is
     * on. The type is one of the {@link android.view.HapticFeedbackConstants}, e.g. 3
     * (KEYBOARD_TAP), 16 (CONFIRM) or 17 (REJECT); the device may still ignore it when the user
     * turned haptics off in the system settings.
     *
     * @param context a context of an activity; nothing happens for any other context.
     * @param type    the feedback constant.
     */
    public static void performHapticFeedback(@NonNull Context context, int type) {
        // The setting is checked before the activity is resolved. A key that was never written
        // reads as true, so feedback stays on until the user first saves the setting.
        if (!isHapticFeedbackSettingsEnabled(context)) {
            return;
        }

        Activity activity = Utils.getActivity(context);
        // Without an activity or a window there is no view to perform on, so the call is skipped
        // silently and the caller is not told.
        if (activity != null && activity.getWindow() != null) {
            View decorView = activity.getWindow().getDecorView();
            // The returned flag says whether the view performed the feedback; it is only logged
            // and changes nothing else.
            boolean performed = decorView.performHapticFeedback(type);
            Debug.v("type: %d, performed: %b", type, performed);
        }
    }

    public static boolean isHapticFeedbackSettingsEnabled(@NonNull Context context) {
        // The default of true here must match the setting's default in the settings screen, or the
        // two disagree for a user who never touched it.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREFS_HAPTIC_FEEDBACK_ENABLED, true);
    }

    public static void setHapticFeedbackSettings(@NonNull Context context, boolean enabled) {
        Debug.v("enabled: %b", enabled);
        // apply() writes to disk in the background but updates the in-memory preferences at once,
        // so a following isHapticFeedbackSettingsEnabled already sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(PREFS_HAPTIC_FEEDBACK_ENABLED, enabled)
                .apply();
    }
}
