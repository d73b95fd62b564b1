package unnamed;

/**
 * Handles the OSC messages sent to one address. The dispatcher calls handle.
 */
public interface EventListener {
    void handle(final OscMessage message);
}
