/*
 * Sends every SDK message through one level filter: anything below logLevel is dropped, and the
 * rest goes to the Android log and then to the optional callback with the same level, tag and
 * text. Both settings are public statics read on each call, so a change applies from the next
 * message.
 */
package com.brarilia.mavapi.internal.log;

import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * SDK log: messages at or above logLevel (android.util.Log priorities) go to the system log and,
 * when set, to logCallback as (level, tag, message).
 */
public final class NLOKLog {
    public static int logLevel = Log.INFO;
    public static Function3<? super Integer, ? super String, ? super String, Unit> logCallback = null;

    private NLOKLog() {
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public static Function3<? super Integer, ? super String, ? super String, Unit> getLogCallback() {
        return logCallback;
    }

    public static void d(String tag, String message) {
        log(Log.DEBUG, tag, message);
    }

    /**
     * Checks the level before formatting, so a dropped message costs no String.format; the US
     * locale makes numbers read alike on every device.
     */
    public static void d(String tag, String format, Object... args) {
        if (Log.DEBUG >= logLevel) {
            log(Log.DEBUG, tag, String.format(java.util.Locale.US, format, args));
        }
    }

    public static void i(String tag, String message) {
        log(Log.INFO, tag, message);
    }

    public static void w(String tag, String message) {
        log(Log.WARN, tag, message);
    }

    public static void e(String tag, String message) {
        log(Log.ERROR, tag, message);
    }

    public static void e(String tag, String message, Throwable error) {
        log(Log.ERROR, tag, message + "\n" + Log.getStackTraceString(error));
    }

    private static void log(int level, String tag, String message) {
        // With logLevel at INFO (4), DEBUG (3) is dropped and WARN (5) passes.
        if (level < logLevel) {
            return;
        }
        // Turns a null message into the text "null".
        String text = String.valueOf(message);
        Log.println(level, tag, text);
        // Read once into a local, so a callback cleared by another thread between the check and
        // the call is not invoked.
        Function3<? super Integer, ? super String, ? super String, Unit> callback = logCallback;
        if (callback != null) {
            callback.invoke(level, tag, text);
        }
    }
}
