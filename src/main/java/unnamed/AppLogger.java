/*
 * Each instance holds one tag and forwards every call to the matching Log method. Verbose and
 * debug calls check the shared debuggable flag first, and info, warn and error always write. The
 * flag starts false, so verbose and debug messages are dropped until setDebuggable(true) is
 * called. forClass and getLogger both build a new instance on each call.
 */
package unnamed;

import android.util.Log;

import com.ellaro.autofugue.util.Logger;

/**
 * The app's one real logger, over android.util.Log with the class's simple name as the tag.
 * Verbose and debug messages are written only in a debuggable app.
 */
public final class AppLogger implements Logger {

    /**
     * Shared by every instance and volatile, so a change made on one thread reaches loggers used
     * on any thread.
     */
    private static volatile boolean debuggable;

    private final String tag;

    private AppLogger(final Class<?> type) {
        this.tag = type.getSimpleName();
    }

    public static AppLogger forClass(final Class<?> type) {
        return new AppLogger(type);
    }

    public static AppLogger getLogger(final Class<?> type) {
        return forClass(type);
    }

    public static void setDebuggable(final boolean value) {
        debuggable = value;
    }

    @Override
    public void verbose(final String message) {
        if (debuggable) {
            Log.v(tag, message);
        }
    }

    @Override
    public void debug(final String message) {
        if (debuggable) {
            Log.d(tag, message);
        }
    }

    /**
     * The throwable variants hand the exception to Log with the message, so its stack trace is
     * written too.
     */
    public void debugWithThrowable(final String message, final Throwable throwable) {
        if (debuggable) {
            Log.d(tag, message, throwable);
        }
    }

    @Override
    public void info(final String message) {
        // Not gated by the debuggable flag, unlike verbose and debug.
        Log.i(tag, message);
    }

    public void infoWithThrowable(final String message, final Throwable throwable) {
        Log.i(tag, message, throwable);
    }

    @Override
    public void warn(final String message) {
        Log.w(tag, message);
    }

    @Override
    public void warnWithThrowable(final String message, final Throwable throwable) {
        Log.w(tag, message, throwable);
    }

    @Override
    public void error(final String message) {
        Log.e(tag, message);
    }

    @Override
    public void errorWithThrowable(final String message, final Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
