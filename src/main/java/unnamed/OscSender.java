package unnamed;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * OscSender is a wrapper class around the datagram socket used for
 * OSC packet sending. The target address defaults to 127.0.0.1.
 */
public class OscSender extends OscSocket
{
    private static ClassLogger log = ClassLogger.getLogger( OscSender.class );
    private final InetAddress localAddress;

    public OscSender() throws SocketException, UnknownHostException
    {
        this( InetAddress.getByName( "127.0.0.1" ) );

        // Who am I?
        InetAddress ip = InetAddress.getLocalHost();
        System.out.println( "localhost " + ip.toString() );
    }

    private OscSender( InetAddress ip ) throws SocketException
    {
        super( new DatagramSocket(), 57110 );
        this.localAddress = ip;
        log.info( "Binding OSC sender to ip " + ip.getHostAddress() + " and port" + 57110 );
    }

    public OscSender( InetAddress address, byte tag ) throws SocketException
    {
        this( address );
    }
}
