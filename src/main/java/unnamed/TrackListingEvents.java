/*
 * Reports taps on a track in the listing as clicks in the "Track Listing" category; each tap
 * starts a new analytics session through sendClick.
 */
package unnamed;

/**
 * Analytics events for the track listing screen.
 */
public final class TrackListingEvents
{
    private final AnalyticsEventSender sender;
    final Analytics tracker;

    public TrackListingEvents( Analytics tracker )
    {
        this.tracker = tracker;
        this.sender = new AnalyticsEventSender( this.tracker, "Track Listing" );
    }

    public final void onTrackClicked()
    {
        this.sender.sendClick( "track clicked" );
    }
}
