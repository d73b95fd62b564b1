/*
 * Listens on a UDP port on a background thread. It decodes each datagram with one OscDecoder and
 * hands the result to an OscDispatcher. Listener callbacks run on that thread, so the next
 * datagram is not read until the previous one has been dispatched.
 */
package unnamed;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * OscReceiver class encapsulates all details of dispatching OSC packets
 * from a remote host to user-defined events.
 *
 * @see OscDecoder
 * @see EventListener
 */
public final class OscReceiver extends OscSocket implements Runnable
{
    private final OscDecoder decoder;
    private final OscDispatcher dispatcher;
    private boolean running;

    public OscReceiver( int port ) throws SocketException
    {
        super( new DatagramSocket( port ), port );
        this.decoder = new OscDecoder();
        this.dispatcher = new OscDispatcher();
    }

    public final void addListener( String address, EventListener listener )
    {
        this.dispatcher.addListener( address, listener );
    }

    public final void start()
    {
        // running must be true before the thread starts, or run would leave its loop at once.
        this.running = true;
        (new Thread( this )).start();
    }

    @Override
    public final void run()
    {
        // receive truncates any datagram longer than this 1536-byte buffer.
        byte[] bytes = new byte[1536];
        DatagramPacket pkg = new DatagramPacket( bytes, 1536 );
        DatagramSocket socket = this.getSocket();

        while( this.running )
        {
            try
            {
                try
                {
                    socket.receive( pkg );
                }
                catch( SocketException e )
                {
                    // while running the error is reported below, otherwise it is ignored
                    if( this.running )
                    {
                        throw e;
                    }

                    continue;
                }

                // The byte buffer is reused for every datagram; decoding and dispatch finish
                // before the next receive overwrites it.
                OscPacket p = this.decoder.decode( bytes, pkg.getLength() );
                this.dispatcher.dispatch( p );
            }
            catch( IOException e )
            {
                e.printStackTrace();
            }
        }
    }
}
