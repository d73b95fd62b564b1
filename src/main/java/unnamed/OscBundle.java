/*
 * Holds an OSC bundle: a timestamp and an ordered list of packets, which may be messages or nested
 * bundles.
 */
package unnamed;

import java.math.BigInteger;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public final class OscBundle extends OscPacket
{
    /**
     * Seconds between the NTP era start and the Java epoch; OscDecoder subtracts this from a
     * bundle's NTP seconds.
     */
    public static final BigInteger NTP_EPOCH_OFFSET;
    public static final Date EPOCH;

    static
    {
        NTP_EPOCH_OFFSET = new BigInteger( "2208988800" );
        EPOCH = new Date( 0l );
    }

    private Date timestamp;
    private List elements;

    /**
     * A bundle built without a timestamp gets EPOCH, the same value OscDecoder uses for the
     * immediate time tag.
     */
    public OscBundle()
    {
        this( EPOCH );
    }

    public OscBundle( Date timestamp )
    {
        this.elements = new LinkedList();
        this.timestamp = timestamp;
    }

    public Date getTimestamp()
    {
        return timestamp;
    }

    public void addElement( OscPacket p )
    {
        elements.add( p );
    }

    /**
     * The elements are copied into a new array in the order they were added.
     */
    public OscPacket[] getElements()
    {
        OscPacket[] oscPacketArray = new OscPacket[elements.size()];
        final OscPacket[] objectArray = (OscPacket[]) elements.toArray( oscPacketArray );

        return objectArray;
    }
}
