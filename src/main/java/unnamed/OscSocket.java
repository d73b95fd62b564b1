/*
 * Serves as the base for OSC endpoints. It holds the datagram socket and port given by a subclass
 * and closes the socket when the object is finalized.
 */
package unnamed;

import java.net.DatagramSocket;

public abstract class OscSocket
{
    private DatagramSocket socket;
    private int port;

    protected OscSocket( DatagramSocket socket, int port )
    {
        super();
        this.socket = socket;
        this.port = port;
    }

    protected final DatagramSocket getSocket()
    {
        return socket;
    }

    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
        socket.close();
    }
}
