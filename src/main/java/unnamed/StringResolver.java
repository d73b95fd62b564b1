/*
 * Turns a string resource name into its localized text for the current configuration by looking up
 * its resource id in the app package.
 */
package unnamed;

import com.ellaro.autofugue.AutoFugueApplication;
import com.ellaro.autofugue.util.Logger;
import com.ellaro.autofugue.util.LoggerFactory;
import com.ellaro.autofugue.util.Transformer;

/**
 * Transformation - resolves a string title ID to a localized string value
 * that is suitable for display.
 */
public class StringResolver implements Transformer
{
    private static final Logger LOG = LoggerFactory.getLogger( StringResolver.class );

    @Override
    public final Object apply( Object o )
    {
        String title = (String) o;
        LOG.verbose( "localizing text id=" + title );
        int titleId = AutoFugueApplication.getAppResources().getIdentifier(
                title, "string", AutoFugueApplication.getAppContext().getPackageName() );
        LOG.verbose( "identifier=" + titleId );
        // An unknown name gives id 0 from getIdentifier, and getString then throws
        // Resources.NotFoundException.
        return AutoFugueApplication.getAppResources().getString( titleId );
    }
}
