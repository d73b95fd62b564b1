/*
 * Turns a raw OSC datagram into an OscMessage or a nested tree of OscBundle objects. decode stores
 * the buffer and length, resets the read position, and chooses bundle or message parsing from the
 * first seven bytes. Every helper advances the shared position field as it reads big-endian
 * values, zero-terminated strings and padding, so the helpers must run in the order the OSC layout
 * sets. Bundle elements are decoded by a second OscDecoder, so the outer decoder's buffer and
 * position stay intact.
 */
package unnamed;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A class for decoding OSC packets and extracting the message and bundle data
 * they carry.
 *
 * The class is not thread safe and is meant to be used repeatedly by
 * a single thread.
 */
public final class OscDecoder
{
    private byte[] buffer;
    private int position;
    private int length;

    /**
     Decode raw data from an OSC message or bundle into an OscPacket object.
     <b>Important!</b> Calling <code>decode()</code> is <em>not</em>
     thread safe.
     */
    public OscPacket decode( byte[] buf, int len )
    {
        this.buffer = buf;
        this.length = len;
        this.position = 0;

        // buf must hold at least seven bytes, because the prefix check reads them whatever len
        // says.
        String message = new String( this.buffer, 0, 7 );

        return ( message.startsWith( "#bundle" ) ? this.parseBundle() : this.parseMessage() );
    }

    private OscBundle parseBundle()
    {
        // Skips the eight-byte "#bundle" header, including its terminating zero.
        this.position = 8;

        // Starting the time stamp calculations
        byte[] seconds = new byte[8];
        byte[] partial_sec = new byte[8];
        // The OSC immediate tag is seconds 0 with fraction 1. immediate is cleared when a seconds
        // byte is positive, an upper fraction byte is positive, or the last fraction byte exceeds
        // 1.
        boolean immediate = true;

        int i;

        // Four leading zero bytes in each array make BigInteger read the four wire bytes as an
        // unsigned 32-bit value.
        for( i = 0; i < 4; i++ )
        {
            seconds[i] = 0;
            partial_sec[i] = 0;
        }

        for( i = 4; i < 8; i++ )
        {
            seconds[i] = this.buffer[this.position++];

            if( seconds[i] > 0 )
            {
                immediate = false;
            }
        }

        for( i = 4; i < 8; i++ )
        {
            partial_sec[i] = this.buffer[this.position++];

            if( i < 7 )
            {
                if( partial_sec[i] > 0 )
                {
                    immediate = false;
                }
            }
            else if( partial_sec[i] > 1 )
            {
                immediate = false;
            }
        }

        Date time;

        if( immediate )
        {
            time = OscBundle.EPOCH;
        }
        else
        {
            // Converts NTP seconds to Java-epoch seconds, clamping times before the Java epoch to
            // zero.
            long sec = new BigInteger( seconds ).longValue() - OscBundle.NTP_EPOCH_OFFSET.longValue();

            if( sec < 0 )
            {
                sec = 0;
            }

            long partial = ( new BigInteger( partial_sec ) ).longValue();
            // The fraction counts units of 1/2^32 second. A fraction of 2147483648 gives 1000 *
            // 2147483648 / 4294967296 = 500 ms, which the next step raises to 501. The product
            // stays within long range.
            long ms = 1000L * partial / 4294967296L;

            if( ms > 0 )
            {
                ms++;
            }

            time = new Date( sec * 1000 + ms );
        }

        // Ending the time stamp calculations
        OscBundle bundle = new OscBundle( time );
        OscDecoder decoder = new OscDecoder();

        while( this.position < this.length )
        {
            // Each bundle element is preceded by its byte length as a 32-bit integer.
            int packetLength = ( (Integer) this.readInt() ).intValue();

            // A negative length, or one running past len, ends parsing and keeps the elements read
            // so far.
            if( packetLength < 0 || packetLength > this.length - this.position )
            {
                break;
            }

            byte[] messageBuffer = new byte[packetLength];

            for( i = 0; i < packetLength; i++ )
            {
                messageBuffer[i] = this.buffer[this.position++];
            }

            // The nested decoder handles either a message or another bundle, so bundles can nest
            // to any depth.
            OscPacket packet = decoder.decode( messageBuffer, packetLength );
            bundle.addElement( packet );
        }

        return bundle;
    }

    /**
     * Reads one argument for type tag c. 'T' and 'F' carry no data bytes, and unknown tags yield
     * null without moving the position.
     */
    private Object parseValue( char c )
    {
        Object o;
        BigInteger val;

        switch( c )
        {
            case 'T':
                o = Boolean.TRUE;
                return o;
            case 'F':
                o = Boolean.FALSE;
                return o;
            case 'c':
                o = new Character( (char) this.buffer[this.position++] );
                return o;
            case 'd':
                // A 64-bit big-endian double, handed on as a Float like 'f' values.
                o = new Float( (float) java.nio.ByteBuffer.wrap( this.buffer, this.position, 8 ).getDouble() );
                this.position += 8;
                return o;
            case 'f':
                o = this.readFloat();
                return o;
            case 'h':
                val = new BigInteger( new byte[] {
                        buffer[this.position++], this.buffer[this.position++], this.buffer[this.position++], this.buffer[this.position++],
                        this.buffer[this.position++], this.buffer[this.position++], this.buffer[this.position++], this.buffer[this.position++]
                } );
                o = val;
                return o;
            case 'i':
                o = this.readInt();
                return o;
            case 's':
                o = this.readString();
                return o;
            default:
                o = null;
                return o;
        }
    }

    /**
     * Reads the argument tags from offset up to the next ']' and returns their values in order.
     * The caller moves its own tag index past the ']'.
     */
    private List parseArray( List tags, int offset )
    {
        int length = 0;

        while( ( (Character) tags.get( offset + length ) ).charValue() != ']' )
        {
            ++length;
        }

        List list = new ArrayList( length );

        for( int i = 0; i < length; ++i )
        {
            list.add( this.parseValue( ( (Character) tags.get( offset + i ) ).charValue() ) );
        }

        return list;
    }

    private OscMessage parseMessage()
    {
        OscMessage message = new OscMessage();
        String address = this.readString();
        message.setAddress( address );

        List tags = null;

        // A type tag string starts with ','. Without it, the message keeps its address and gets no
        // arguments.
        if( this.buffer[this.position] != 44 )
        {
            tags = null;
        }
        else
        {
            this.position++;
            int len = this.measureString();
            tags = null;

            if( len != 0 )
            {
                tags = new ArrayList( len );

                for( int i = 0; i < len; i++ )
                {
                    tags.add( Character.valueOf( (char) this.buffer[this.position++] ) );
                }
            }
        }

        if( tags != null )
        {
            // Pads past the tag string's terminating zero to the four-byte boundary where argument
            // data begins.
            this.alignToFourBytes();

            for( int j = 0; j < tags.size(); j++ )
            {
                // '[' opens an array. Its values are added as one Object[] argument, and j is
                // advanced to the closing ']', which the loop increment then steps over.
                if( 91 == ( (Character) tags.get( j ) ).charValue() )
                {
                    List arr = this.parseArray( tags, ++j );
                    Object[] arg = arr.toArray();
                    message.addArgument( arg );

                    while( ( (Character) tags.get( j ) ).charValue() != ']' )
                    {
                        ++j;
                    }
                }
                else
                {
                    message.addArgument( this.parseValue( ( (Character) tags.get( j ) ).charValue() ) );
                }
            }
        }

        return message;
    }

    /**
     * Reads bytes up to the terminating zero as one char per byte, then skips the zero and its
     * padding.
     */
    private String readString()
    {
        int len = this.measureString();
        char[] stringBuffer = new char[len];

        for( int i = 0; i < len; i++ )
        {
            stringBuffer[i] = (char) this.buffer[this.position++];
        }

        this.alignToFourBytes();
        return new String( stringBuffer );
    }

    private Object readFloat()
    {
        BigInteger val = new BigInteger( new byte[] {
                this.buffer[this.position++], this.buffer[this.position++], this.buffer[this.position++], this.buffer[this.position++]
        } );
        // Reinterprets the big-endian 32-bit pattern as an IEEE 754 float.
        return new Float( Float.intBitsToFloat( val.intValue() ) );
    }

    private Object readInt()
    {
        BigInteger val = new BigInteger( new byte[] {
                this.buffer[this.position++], this.buffer[this.position++], this.buffer[this.position++], this.buffer[this.position++]
        } );

        return new Integer( val.intValue() );
    }

    /**
     * Counts bytes from position to the next zero without moving position; that zero must lie
     * within buf.
     */
    private int measureString()
    {
        int i;

        for( i = 0; this.buffer[this.position + i] != 0; i++ )
        {
            ;
        }

        return i;
    }

    private void alignToFourBytes()
    {
        // Always moves at least one byte, so a terminator at a multiple of four skips four bytes.
        // For example, position 13 becomes 16 and 16 becomes 20.
        this.position += 4 - this.position % 4;
    }
}
