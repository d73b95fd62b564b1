/*
 * Reports Track Details screen actions (screen shown, share, delete, delete cancelled and play) as
 * clicks in the "Track Details" category. Starting playback also resets a stopwatch.
 */
package unnamed;

import com.ellaro.autofugue.util.Stopwatch;

/**
 * Analytics events for the TrackDetails screen.
 */
public final class TrackDetailsEvents
{
    private final AnalyticsEventSender sender;
    private final Stopwatch timer;
    final Analytics tracker;

    public TrackDetailsEvents( Analytics tracker )
    {
        this.tracker = tracker;
        this.sender = new AnalyticsEventSender( this.tracker, "Track Details" );
        this.timer = new Stopwatch();
    }

    public final void onTrackPlayActivated()
    {
        this.timer.reset();
        this.sender.sendClick( "track play activated" );
    }

    /**
     * The screen appearing is sent as a click event, not a screen view, and so also starts a new
     * session through sendClick.
     */
    public final void screenShown()
    {
        this.sender.sendClick( "screen shown" );
    }

    public final void onShareClicked()
    {
        this.sender.sendClick( "share clicked" );
    }

    public final void onTrackDeleted()
    {
        this.sender.sendClick( "track deleted" );
    }

    public final void onTrackDeletionCancelled()
    {
        this.sender.sendClick( "track deletion cancelled" );
    }
}
