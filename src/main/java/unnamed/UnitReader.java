package unnamed;

import com.google.gson.stream.JsonReader;
import com.ellaro.autofugue.util.IoTransformer;

import java.io.IOException;

final class UnitReader implements IoTransformer
{
    final ContentStructureReader reader;

    UnitReader( ContentStructureReader reader )
    {
        this.reader = reader;
    }

    @Override
    public final Object apply( Object o ) throws IOException
    {
        JsonReader jsonReader = (JsonReader) o;
        ContentStructureReader reader = this.reader;
        Identifier unit = reader.readId( jsonReader );
        reader = this.reader;
        Identifier unit_s = reader.readId( jsonReader );
        reader = this.reader;
        Identifier unit_id = reader.readId( jsonReader );
        reader = this.reader;
        String sku_id = reader.readString( jsonReader );
        reader = this.reader;
        String image_id = reader.readString( jsonReader );
        reader = this.reader;
        String title_id = reader.readString( jsonReader );
        reader = this.reader;
        String content = reader.readString( jsonReader );

        return new Sku( unit, unit_s, unit_id, sku_id, image_id, title_id, content );
    }
}
