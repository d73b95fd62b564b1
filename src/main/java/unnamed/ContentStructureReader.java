/*
 * Provides positional helpers over a Gson JsonReader for the content structure file. Each helper
 * consumes one field name, logs it at verbose level and reads the value that follows, whatever
 * that name is.
 */
package unnamed;

import com.google.gson.stream.JsonReader;
import com.ellaro.autofugue.util.IoTransformer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility class wrapping the raw JsonReader
 */
final class ContentStructureReader
{
    /**
     * Reads an array of objects. For each one it opens the object, lets inner read its fields,
     * then closes it in the loop update, so inner must consume every field. An empty array yields
     * an empty list.
     */
    static List readList( JsonReader jsonReader, IoTransformer inner ) throws IOException
    {
        List ret = new ArrayList();
        skipName( jsonReader );

        for( jsonReader.beginArray(); jsonReader.hasNext(); jsonReader.endObject() )
        {
            jsonReader.beginObject();
            Object innerValue = inner.apply( jsonReader );
            ret.add( innerValue );
        }

        jsonReader.endArray();
        return ret;
    }

    /**
     * An id is stored as an object with a single string field holding the UUID text.
     */
    static Identifier readId( JsonReader jsonReader ) throws IOException
    {
        skipName( jsonReader );
        jsonReader.beginObject();
        Identifier uuid = new Identifier( readString( jsonReader ) );
        jsonReader.endObject();
        return uuid;
    }

    static String readString( JsonReader jsonReader ) throws IOException
    {
        skipName( jsonReader );
        return jsonReader.nextString();
    }

    static int readInt( JsonReader jsonReader ) throws IOException
    {
        skipName( jsonReader );
        return jsonReader.nextInt();
    }

    private static void skipName( JsonReader jsonReader ) throws IOException
    {
        String name = jsonReader.nextName();
        ContentStructureLoader.LOG.verbose( "name=" + name );
    }
}
