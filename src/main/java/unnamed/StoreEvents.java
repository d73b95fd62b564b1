/*
 * Reports Store screen activity in the Store category. Taps on unpurchased composers or beat
 * genres go out as clicks, and completed purchases go out as e-commerce hits built from the
 * product information.
 */
package unnamed;

/**
 * Analytics events for the Store screen.
 */
public final class StoreEvents
{
    private final AnalyticsEventSender sender;
    final Analytics tracker;

    public StoreEvents( Analytics tracker )
    {
        this.tracker = tracker;
        this.sender = new AnalyticsEventSender( this.tracker, "Store" );
    }

    public final void onUnpurchasedComposerClicked()
    {
        this.sender.sendClick( "unpurchased composer clicked" );
    }

    public final void onPurchase( ProductInfo productInfo )
    {
        this.sender.sendPurchase( productInfo );
    }

    public final void onUnpurchasedBeatGenreClicked()
    {
        this.sender.sendClick( "unpurchased beat genre clicked" );
    }
}
