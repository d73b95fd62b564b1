package unnamed;

import android.content.Context;

/**
 * Told by ServiceConnector when its service is bound.
 */
public interface ServiceListener {
    Context getHostContext();

    void onServiceReady(Object service);
}
