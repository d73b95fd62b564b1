/*
 * Holds one app-wide analytics tracker and the per-screen event helpers that report through it.
 * The single INSTANCE is built at class load, and its constructor hands itself to each helper,
 * whose sender reads the tracker field only when an event is sent. init must therefore run before
 * any helper sends anything, because the tracker stays null until then. init creates the tracker
 * from the application context and a tracking ID string resource, then turns on automatic activity
 * tracking.
 */
package unnamed;

import com.ellaro.autofugue.AutoFugueApplication;
import com.ellaro.autofugue.util.Logger;
import com.ellaro.autofugue.util.LoggerFactory;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Singleton responsible for initializing the tracker, and providing named tracker
 * helpers for specific events within the application.
 *
 * @see AudioEngineEvents
 * @see PerformanceEvents
 */
public class Analytics
{
    private static final Logger LOG;

    static
    {
        LOG = LoggerFactory.getLogger( Analytics.class );
    }

    public static final Analytics INSTANCE;

    static
    {
        INSTANCE = new Analytics();
    }

    private final AtomicBoolean initialized;
    /**
     * Package-private so each AnalyticsEventSender can reach it directly; it is assigned by the
     * first init call only.
     */
    com.google.android.gms.analytics.Tracker tracker;
    public final InspirationsEvents inspirationsEvents;
    public final PerformanceEvents performanceEvents;
    public final StoreEvents storeEvents;
    public final TrackListingEvents trackListingEvents;
    public final TrackDetailsEvents trackDetailsEvents;
    public final AudioEngineEvents audioEngineEvents;

    private Analytics()
    {
        this.initialized = new AtomicBoolean( false );
        this.inspirationsEvents = new InspirationsEvents( this );
        this.performanceEvents = new PerformanceEvents( this );
        this.storeEvents = new StoreEvents( this );
        this.trackListingEvents = new TrackListingEvents( this );
        this.trackDetailsEvents = new TrackDetailsEvents( this );
        this.audioEngineEvents = new AudioEngineEvents( this );
    }

    public final void init()
    {
        // compareAndSet lets only the first caller, even across threads, create the tracker; later
        // calls just log a warning.
        if( !this.initialized.compareAndSet( false, true ) )
        {
            LOG.warn( "tracker is already initialized!" );
        }
        else
        {
            com.google.android.gms.analytics.GoogleAnalytics analytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance( AutoFugueApplication.getAppContext() );
            this.tracker = analytics.newTracker( AutoFugueApplication.getAppResources().getString( com.ellaro.autofugue.R.string.ga_tracking_id ) );
            this.tracker.enableAutoActivityTracking( true );
        }
    }
}
