package unnamed;

/**
 * A ServiceListener that takes the service through onServiceConnected.
 */
public interface ServiceConnectionListener extends ServiceListener {
    void onServiceConnected(Object service);

    @Override
    default void onServiceReady(final Object service) {
        onServiceConnected(service);
    }
}
