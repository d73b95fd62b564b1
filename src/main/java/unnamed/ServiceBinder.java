package unnamed;

import android.app.Service;

/**
 * A local binder that hands out the service it belongs to.
 */
public interface ServiceBinder {
    Service getService();
}
