package unnamed;

import com.google.gson.stream.JsonReader;
import com.ellaro.autofugue.util.Logger;
import com.ellaro.autofugue.util.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class ContentStructureLoader
{
    static final Logger LOG = LoggerFactory.getLogger( ContentStructureLoader.class );

    public static ContentStructure load( StorageBackend backend ) throws IOException
    {
        JsonReader reader = null;

        try
        {
            InputStream inputStream = backend.openInput( "content_structure.json" );
            reader = new JsonReader( new InputStreamReader( inputStream ) );
            ContentStructureReader csr = new ContentStructureReader();
            reader.beginObject();
            int version = ContentStructureReader.readInt( reader );
            int updateVersion = ContentStructureReader.readInt( reader );
            LOG.info( String.format( "reading content structure: version=%d.%d", new Object[] {
                    Integer.valueOf( version ), Integer.valueOf( updateVersion )
            } ) );
            if( version != 1 )
            {
                throw new Exception( "incompatible structure version!" );
            }

            List exs = ContentStructureReader.readList( reader, new MetaPackReader( csr ) );
            List units = ContentStructureReader.readList( reader, new SkuReader( csr ) );
            List groups = ContentStructureReader.readList( reader, new BeatGenreReader( csr ) );
            List beats = ContentStructureReader.readList( reader, new BeatReader( csr ) );
            List composers = ContentStructureReader.readList( reader, new ComposerReader( csr ) );
            List scores = ContentStructureReader.readList( reader, new ScoreReader( csr ) );
            Identifier defaultScore = ContentStructureReader.readId( reader );
            Identifier standardKit = ContentStructureReader.readId( reader );
            Identifier kitFunkyTwo = ContentStructureReader.readId( reader );
            Identifier energyKit = ContentStructureReader.readId( reader );
            Identifier funkyGroove = ContentStructureReader.readId( reader );
            ContentStructure structure = new ContentStructure( version, updateVersion
                    , exs, units, groups, beats, composers, scores, defaultScore, standardKit, kitFunkyTwo, energyKit, funkyGroove );
            reader.endObject();

            return structure;
        }
        catch( IOException e )
        {
            throw e;
        }
        catch( Exception e )
        {
            throw new RuntimeException( e );
        }
        finally
        {
            if( reader != null )
            {
                try
                {
                    reader.close();
                }
                catch( IOException closeError )
                {
                    throw new RuntimeException( closeError );
                }
            }

        }
    }
}
