/*
 * Wraps Android's Log so every message goes under one tag. Several overloads let callers log a
 * bare method trace, a value, or a format string with arguments.
 */
package com.qualadex.android;

import android.util.Log;

/**
 * Debug logging through {@link Log}, all under the tag "Debug".
 */
public final class Debug {

    private static final String TAG = "Debug";

    private Debug() {
    }

    /** Logs the calling method, read from the stack trace. */
    public static void v() {
        // Index 0 is this v() frame itself, so index 1 is the method that called it.
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        Log.v(TAG, caller.getClassName() + "." + caller.getMethodName() + "()");
    }

    /** Logs the object's string form; a String passed alone lands here and is not formatted. */
    public static void v(Object object) {
        Log.v(TAG, String.valueOf(object));
    }

    /** Logs String.format(format, args); with no args (a Kotlin call with one String) the text is logged as is. */
    public static void v(String format, Object... args) {
        // Skipping String.format when there are no args keeps a literal % in the text from being
        // read as a format specifier.
        Log.v(TAG, args.length == 0 ? format : String.format(format, args));
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void w(Throwable throwable) {
        Log.w(TAG, throwable);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(Throwable throwable) {
        // The throwable's own toString becomes the message, and the stack trace is logged with it.
        Log.e(TAG, throwable.toString(), throwable);
    }
}
