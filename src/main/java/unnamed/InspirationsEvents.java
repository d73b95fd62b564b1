/*
 * Reports voice recording on the Inspirations screen. Starting a recording logs a click and
 * restarts a stopwatch. Stopping it sends the milliseconds since that restart as a timing hit in
 * the Inspirations category.
 */
package unnamed;

import com.ellaro.autofugue.util.Stopwatch;

/**
 * Analytics events for the Inspirations screen.
 */
public final class InspirationsEvents
{
    private final AnalyticsEventSender sender;
    private final Stopwatch timer;
    final Analytics tracker;

    public InspirationsEvents( Analytics tracker )
    {
        this.tracker = tracker;
        this.sender = new AnalyticsEventSender( this.tracker, "Inspirations" );
        this.timer = new Stopwatch();
    }

    public final void onRecordVoiceStarted()
    {
        this.timer.reset();
        this.sender.sendClick( "record voice started" );
    }

    public final void onRecordVoiceStopped()
    {
        this.sender.sendTiming( "record voice stopped", this.timer.elapsedMillis() );
    }
}
