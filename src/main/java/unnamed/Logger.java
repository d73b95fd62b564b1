/*
 * Forwards each log call to an AppLogger tagged with the class's simple name. Verbose, debug and
 * both trace forms land on AppLogger's debuggable-gated levels and print nothing until
 * setDebuggable(true) is called, while info, warn and error always print. getLogger and forClass
 * both build a new instance on each call.
 */
package unnamed;

/**
 * Second logging facade, a thin layer over AppLogger.
 */
public final class Logger {

    private final AppLogger target;

    private Logger(final Class<?> type) {
        this.target = AppLogger.forClass(type);
    }

    public static Logger getLogger(final Class<?> type) {
        return new Logger(type);
    }

    public static Logger forClass(final Class<?> type) {
        return getLogger(type);
    }

    /**
     * Writes the fixed word "trace" at verbose level.
     */
    public void trace() {
        target.verbose("trace");
    }

    /**
     * Logged at debug level with the throwable, not at verbose level.
     */
    public void trace(final String message, final Throwable throwable) {
        target.debugWithThrowable(message, throwable);
    }

    public void verbose(final String message) {
        target.verbose(message);
    }

    public void debug() {
        // Logs an empty message at debug level.
        target.debug("");
    }

    public void debug(final String message) {
        target.debug(message);
    }

    public void debug(final String message, final Throwable throwable) {
        target.debugWithThrowable(message, throwable);
    }

    public void info(final String message) {
        target.info(message);
    }

    public void info(final String message, final Throwable throwable) {
        target.infoWithThrowable(message, throwable);
    }

    public void warn(final String message) {
        target.warn(message);
    }

    public void error(final String message) {
        target.error(message);
    }

    public void errorWithThrowable(final String message, final Throwable throwable) {
        target.errorWithThrowable(message, throwable);
    }
}
