/*
 * Turns a JsonReader into a Sku by reading seven values in a fixed order through the shared
 * ContentStructureReader: three ids (its own, a composer and a beat genre), then four strings.
 */
package unnamed;

import com.google.gson.stream.JsonReader;
import com.ellaro.autofugue.util.IoTransformer;

import java.io.IOException;

final class SkuReader implements IoTransformer
{
    final ContentStructureReader reader;

    SkuReader( ContentStructureReader reader )
    {
        this.reader = reader;
    }

    @Override
    public final Object apply( Object o ) throws IOException
    {
        // Any argument other than a JsonReader throws ClassCastException; each read consumes the
        // next value, so reordering these lines would mismatch the fields.
        JsonReader jsonReader = (JsonReader) o;
        Identifier id = reader.readId( jsonReader );
        Identifier composerId = reader.readId( jsonReader );
        Identifier beatGenreId = reader.readId( jsonReader );
        String sku = reader.readString( jsonReader );
        String imageId = reader.readString( jsonReader );
        String titleId = reader.readString( jsonReader );
        String descriptionId = reader.readString( jsonReader );

        return new Sku( id, composerId, beatGenreId, sku, imageId, titleId, descriptionId );
    }
}
