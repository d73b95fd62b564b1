/*
 * Logger handed out per class. forClass ignores its argument and every method body is empty, so
 * log calls produce no output.
 */
package unnamed;

/**
 * Per-class logger used by the players.
 */
public final class TaggedLogger {

    public static TaggedLogger forClass(final Class<?> type) {
        return new TaggedLogger();
    }

    public void debug(final String message) {
    }

    public void debug(final String message, final Throwable throwable) {
    }

    public void warn(final String message) {
    }

    public void warnWithThrowable(final String message, final Throwable throwable) {
    }

    public void error(final String message) {
    }
}
