package unnamed;

/**
 * Per-class logger for the OSC code, over AppLogger.
 */
public final class ClassLogger {

    private final AppLogger target;

    private ClassLogger(final Class<?> type) {
        this.target = AppLogger.forClass(type);
    }

    public static ClassLogger getLogger(final Class<?> type) {
        return new ClassLogger(type);
    }

    public void info(final String message) {
        target.info(message);
    }
}
