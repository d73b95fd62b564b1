package unnamed;

import com.ellaro.autofugue.AutoFugueApplication;
import com.ellaro.autofugue.util.Logger;
import com.ellaro.autofugue.util.LoggerFactory;
import com.ellaro.autofugue.util.Transformer;

/**
 * Transformation - Resolves a String drawable ID to an int value used by the
 * Android resource system.
 */
public class DrawableResolver implements Transformer
{
    private static final Logger LOG;

    static
    {
        LOG = LoggerFactory.getLogger( DrawableResolver.class );
    }

    @Override
    public final Object apply( Object o )
    {
        String str = (String) o;
        LOG.debug( "resolving image id=" + str );
        return AutoFugueApplication.getAppResources().getIdentifier(
                str, "drawable", AutoFugueApplication.getAppContext().getPackageName());
    }
}
