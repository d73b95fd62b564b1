/*
 * Routes decoded OSC packets to listeners registered by exact address string. A bundle is walked
 * depth-first in element order. Each message goes to the listener registered under an address
 * equal to its own, with no pattern matching.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class OscDispatcher
{
    /**
     * Holds one listener per address, so registering again under the same address replaces the
     * earlier listener.
     */
    private Map listeners = new HashMap();

    private void dispatchBundle( OscBundle bundle )
    {
        // the bundle's timestamp is read but not used for scheduling
        bundle.getTimestamp();
        OscPacket[] packets = bundle.getElements();

        for( OscPacket packet : packets )
        {
            if( packet instanceof OscBundle )
            {
                this.dispatchBundle( (OscBundle) packet );
            }
            else
            {
                this.dispatchMessage( (OscMessage) packet );
            }
        }
    }

    private void dispatchMessage( OscMessage message )
    {
        Set entrySet = this.listeners.entrySet();

        for( Object aListenerSet : entrySet )
        {
            Map.Entry map = (Map.Entry ) aListenerSet;

            if( ( (String) map.getKey() ).equals( message.getAddress() ) )
            {
                ( (EventListener) map.getValue() ).handle( message );
            }
        }
    }

    public final void dispatch( OscPacket packet )
    {
        if( packet instanceof OscBundle )
        {
            this.dispatchBundle( (OscBundle) packet );
        }
        else
        {
            // Any packet that is not a bundle is cast to OscMessage.
            this.dispatchMessage( (OscMessage) packet );
        }
    }

    public final void addListener( String address, EventListener listener )
    {
        this.listeners.put( address, listener );
    }
}
