/*
 * Holds an OSC address and its arguments in the order they were added. An array argument is stored
 * as a single Object[] entry, and getArguments returns a fresh array on each call.
 */
package unnamed;

import java.util.LinkedList;
import java.util.List;

public final class OscMessage extends OscPacket
{
    private String address;
    private List arguments = new LinkedList();

    public String getAddress()
    {
        return this.address;
    }

    public void addArgument( Object arg )
    {
        arguments.add( arg );
    }

    public void setAddress( String address )
    {
        this.address = address;
    }

    public Object[] getArguments()
    {
        return arguments.toArray();
    }
}
