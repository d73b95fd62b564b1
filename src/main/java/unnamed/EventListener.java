package unnamed;

/**
 * Handles the OSC messages sent to one address. The dispatcher calls onMessage; handlers write
 * onMessage or handle.
 */
public interface EventListener {
    default void onMessage(final OscMessage message) {
        handle(message);
    }

    default void handle(final OscMessage message) {
    }
}
