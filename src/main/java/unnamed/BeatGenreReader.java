/*
 * Builds a BeatGenre from a JSON stream by reading an id, a title id, a description id and a list
 * of content ids, using the shared ContentStructureReader for each field.
 */
package unnamed;

import com.google.gson.stream.JsonReader;
import com.ellaro.autofugue.util.IoTransformer;

import java.io.IOException;
import java.util.List;

final class BeatGenreReader implements IoTransformer
{
    final ContentStructureReader reader;

    BeatGenreReader( ContentStructureReader reader )
    {
        this.reader = reader;
    }

    @Override
    public final Object apply( Object o ) throws IOException
    {
        // The argument must be a JsonReader, or the cast throws ClassCastException.
        JsonReader jsonReader = (JsonReader) o;
        // The reads consume the stream in sequence, so their order must match the order of fields
        // in the input.
        Identifier id = reader.readId( jsonReader );
        String titleId = reader.readString( jsonReader );
        String descriptionId = reader.readString( jsonReader );
        List itemIds = reader.readList( jsonReader, new ContentIdReader( this.reader ) );

        return new BeatGenre( id, titleId, descriptionId, itemIds );
    }
}
