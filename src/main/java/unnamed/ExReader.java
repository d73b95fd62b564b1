package unnamed;

import com.google.gson.stream.JsonReader;
import com.ellaro.autofugue.util.IoTransformer;

import java.io.IOException;
import java.util.List;

final class ExReader implements IoTransformer
{
    final ContentStructureReader reader;

    ExReader( ContentStructureReader reader )
    {
        this.reader = reader;
    }

    @Override
    public final Object apply( Object o ) throws IOException
    {
        JsonReader jsonReader = (JsonReader) o;
        ContentStructureReader reader = this.reader;
        Identifier pack = reader.readId( jsonReader );
        reader = this.reader;
        String pack_s = reader.readString( jsonReader );
        reader = this.reader;
        String image_id = reader.readString( jsonReader );
        reader = this.reader;
        String title_id = reader.readString( jsonReader );
        reader = this.reader;
        String content_id = reader.readString( jsonReader );
        List content_ids = reader.readList( jsonReader, new ContentIdReader( this.reader ) );

        return new MetaPack( pack, pack_s, image_id, title_id, content_id, content_ids );
    }
}
