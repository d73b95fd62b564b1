/*
 * Implements the Android ServiceConnection callbacks. bind() takes the context from the listener
 * and starts a bind with BIND_AUTO_CREATE. The system then calls onServiceConnected, which unwraps
 * the ServiceBinder and forwards its service to listener.onServiceReady. unbind() acts only when a
 * bind is recorded.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds a local service for a listener and hands it the service once connected.
 */
public class ServiceConnector implements ServiceConnection {

    private static final Logger log = Logger.getLogger(ServiceConnector.class);

    private final ServiceListener listener;
    private final Class<?> serviceClass;
    /**
     * Set by bind and cleared by unbind; null means no bind is outstanding, so a second unbind
     * does nothing.
     */
    private Context boundContext;

    public ServiceConnector(final ServiceListener listener, final Class<?> serviceClass) {
        this.listener = listener;
        this.serviceClass = serviceClass;
    }

    public void bind() {
        // Kept so that unbind releases the bind through the same context that made it.
        boundContext = listener.getHostContext();
        boundContext.bindService(new Intent(boundContext, serviceClass), this, Context.BIND_AUTO_CREATE);
    }

    public void unbind() {
        if (boundContext != null) {
            boundContext.unbindService(this);
            boundContext = null;
        }
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder binder) {
        // A binder of any other type does not reach the listener; only a warning is logged.
        if (binder instanceof ServiceBinder) {
            listener.onServiceReady(((ServiceBinder) binder).getService());
        } else {
            log.warn("No local binder for " + serviceClass.getSimpleName());
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
    }
}
