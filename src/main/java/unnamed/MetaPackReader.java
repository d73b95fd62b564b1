/*
 * Turns a JsonReader into a MetaPack by reading six values in a fixed order through the shared
 * ContentStructureReader: an id, four strings, then a list of item ids read with a ContentIdReader
 * built on the same reader.
 */
package unnamed;

import com.google.gson.stream.JsonReader;
import com.ellaro.autofugue.util.IoTransformer;

import java.io.IOException;
import java.util.List;

final class MetaPackReader implements IoTransformer
{
    final ContentStructureReader reader;

    MetaPackReader( ContentStructureReader reader )
    {
        this.reader = reader;
    }

    @Override
    public final Object apply( Object o ) throws IOException
    {
        // Any argument other than a JsonReader throws ClassCastException; each read takes the next
        // value, so these reads must match the stored order.
        JsonReader jsonReader = (JsonReader) o;
        Identifier id = reader.readId( jsonReader );
        String sku = reader.readString( jsonReader );
        String imageId = reader.readString( jsonReader );
        String titleId = reader.readString( jsonReader );
        String descriptionId = reader.readString( jsonReader );
        List itemIds = reader.readList( jsonReader, new ContentIdReader( this.reader ) );

        return new MetaPack( id, sku, imageId, titleId, descriptionId, itemIds );
    }
}
