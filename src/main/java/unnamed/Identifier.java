/*
 * Wraps a UUID parsed from text so content structure entries can be compared, hashed and
 * serialized by value.
 */
package unnamed;

import java.io.Serializable;
import java.util.UUID;

/**
 * Represents an identifier for an object in the content structure,
 * backed by a java.util.UUID.
 *
 * @see ContentStructureLoader
 */
public class Identifier implements Serializable
{
    private static final long serialVersionUID = -6848466972206635157L;
    private final UUID uuid;

    public Identifier( String uuidString )
    {
        // A string that is not a valid UUID makes UUID.fromString throw IllegalArgumentException.
        this.uuid = UUID.fromString( uuidString );
    }

    @Override
    public boolean equals( Object o )
    {
        boolean result;

        if( this == o )
        {
            result = true;
        }
        else if( null == o )
        {
            result = false;
        }
        else if( this.getClass() != o.getClass() )
        {
            result = false;
        }
        else
        {
            Identifier other = (Identifier) o;

            if( this.uuid == null )
            {
                if( other.uuid != null )
                {
                    result = false;
                }
                else
                {
                    result = true;
                }
            }
            else if( !this.uuid.equals( other.uuid ) )
            {
                result = false;
            }
            else
            {
                result = true;
            }
        }

        return result;
    }

    @Override
    public int hashCode()
    {
        int hash;

        if( this.uuid == null )
        {
            hash = 0;
        }
        else
        {
            hash = this.uuid.hashCode();
        }

        // Equal identifiers share the UUID's hash, so adding 31 keeps hashCode consistent with
        // equals.
        return hash + 31;
    }

    @Override
    public String toString()
    {
        // UUID.toString gives the lowercase canonical form, which may differ in letter case from
        // the string passed in.
        return this.uuid.toString();
    }
}
