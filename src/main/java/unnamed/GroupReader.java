package unnamed;

import com.google.gson.stream.JsonReader;
import com.ellaro.autofugue.util.IoTransformer;

import java.io.IOException;
import java.util.List;

final class GroupReader implements IoTransformer
{
    final ContentStructureReader reader;

    GroupReader( ContentStructureReader reader )
    {
        this.reader = reader;
    }

    @Override
    public final Object apply( Object o ) throws IOException
    {
        JsonReader jsonReader = (JsonReader) o;
        ContentStructureReader reader = this.reader;
        Identifier group = reader.readId( jsonReader );
        reader = this.reader;
        String title_id = reader.readString( jsonReader );
        reader = this.reader;
        String content = reader.readString( jsonReader );
        List group_items = reader.readList( jsonReader, new ContentIdReader( this.reader ) );

        return new BeatGenre( group, title_id, content, group_items );
    }
}
