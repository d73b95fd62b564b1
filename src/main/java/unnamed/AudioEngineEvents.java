/*
 * Reports audio engine settings and buffer values as custom metrics in the AudioEngine category.
 * Each method sends its value under its own fixed metric index.
 */
package unnamed;

/**
 * Analytics for the audio engine.
 */
public final class AudioEngineEvents
{
    private final AnalyticsEventSender sender;
    final Analytics tracker;

    public AudioEngineEvents( Analytics tracker )
    {
        this.tracker = tracker;
        this.sender = new AnalyticsEventSender( this.tracker, "AudioEngine" );
    }

    public final void setVolume( float newValue )
    {
        this.sender.sendMetric( 6, newValue );
    }

    /**
     * Integer values widen to float when passed to sendMetric.
     */
    public final void setTempo( int newValue )
    {
        this.sender.sendMetric( 1, newValue );
    }

    public final void setKit( int newValue )
    {
        this.sender.sendMetric( 2, newValue );
    }

    public final void onTrackBuffer( int newValue )
    {
        this.sender.sendMetric( 3, newValue );
    }

    public final void onRecordBuffer( int newValue )
    {
        this.sender.sendMetric( 4, newValue );
    }
}
