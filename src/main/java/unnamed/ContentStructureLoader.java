/*
 * Reads content_structure.json from a storage backend and builds a ContentStructure from it. The
 * JSON object is consumed strictly by position through ContentStructureReader, whose helpers
 * discard each field name. The file must therefore list the version, the update version, the six
 * item lists and the five root and default ids in exactly this order. Each item list is parsed by
 * a dedicated reader, and all of them share one ContentStructureReader.
 */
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

    /**
     * I/O failures propagate as IOException. A version other than 1, malformed values and any
     * other exception are wrapped in a RuntimeException.
     */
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
            LOG.info( String.format( "reading content structure: version=%d.%d", version, updateVersion ) );
            // Only structure version 1 is accepted; the update version is logged but not checked.
            if( version != 1 )
            {
                throw new Exception( "incompatible structure version!" );
            }

            List metaPacks = ContentStructureReader.readList( reader, new MetaPackReader( csr ) );
            List skus = ContentStructureReader.readList( reader, new SkuReader( csr ) );
            List genres = ContentStructureReader.readList( reader, new BeatGenreReader( csr ) );
            List beats = ContentStructureReader.readList( reader, new BeatReader( csr ) );
            List composers = ContentStructureReader.readList( reader, new ComposerReader( csr ) );
            List scores = ContentStructureReader.readList( reader, new ScoreReader( csr ) );
            Identifier rootId = ContentStructureReader.readId( reader );
            Identifier defaultGenreId = ContentStructureReader.readId( reader );
            Identifier defaultBeatId = ContentStructureReader.readId( reader );
            Identifier defaultComposerId = ContentStructureReader.readId( reader );
            Identifier defaultScoreId = ContentStructureReader.readId( reader );
            ContentStructure structure = new ContentStructure( version, updateVersion
                    , metaPacks, skus, genres, beats, composers, scores, rootId, defaultGenreId, defaultBeatId, defaultComposerId, defaultScoreId );
            // endObject fails if fields remain after the default score id, so extra trailing keys
            // end in a RuntimeException.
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
            // Closing the JsonReader also closes the stream beneath it. A close failure is
            // rethrown as a RuntimeException, which replaces any exception already leaving the try
            // block.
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
