/*
 * Builds Google Analytics hits for one fixed category and sends them through the tracker held by
 * Analytics. Each send method assembles a map with a HitBuilders builder and passes it to sendHit.
 * sendHit first sets the tracker's screen name to the category, and that name stays on the shared
 * tracker for later hits from any sender.
 */
package unnamed;

import java.util.Map;

/**
 * Sends analytics hits for one event category through the shared tracker.
 */
final class AnalyticsEventSender
{
    private final String category;
    final Analytics tracker;

    AnalyticsEventSender( Analytics tracker, String category )
    {
        this.tracker = tracker;
        this.category = category;
    }

    private void sendHit( Map map )
    {
        this.tracker.tracker.setScreenName( this.category );
        this.tracker.tracker.send( map );
    }

    final void sendMetric( int metricId, float metricValue )
    {
        this.sendHit( new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory( this.category ).setCustomMetric( metricId, metricValue ).build() );
    }

    /**
     * Reports a purchase as a screen-view hit carrying one product and a purchase action whose
     * revenue equals the parsed price. For example, "$1,234.56" keeps "1,234.56", loses the comma
     * before "234" and becomes 1234.56. "1.234,50 €" becomes "1234,50" and then 1234.5.
     */
    final void sendPurchase( ProductInfo productInfo )
    {
        // Grouping separators (before exactly three digits) go, the decimal one becomes a point;
        // a price with no digits counts as 0.
        double price = Double.parseDouble( "0" + productInfo.price.replaceAll( "[^\\d.,]", "" )
                .replaceAll( "[.,](?=\\d{3}(?!\\d))", "" ).replace( ',', '.' ) );
        com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder builder = new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder();
        com.google.android.gms.analytics.ecommerce.Product itemBuilder = new com.google.android.gms.analytics.ecommerce.Product().setId( productInfo.sku )
                .setName( ContentManager.instance.getLocalizedTitleForSku( productInfo.sku ) ).setPrice( price );
        builder = builder.addProduct( itemBuilder );
        com.google.android.gms.analytics.ecommerce.ProductAction transactionBuilder = new com.google.android.gms.analytics.ecommerce.ProductAction( com.google.android.gms.analytics.ecommerce.ProductAction.ACTION_PURCHASE ).setTransactionRevenue( price );
        builder = builder.setProductAction( transactionBuilder );
        this.sendHit( builder.build() );
    }

    /**
     * setNewSession marks every click as the start of a new analytics session, and the label
     * carries the action text.
     */
    final void sendClick( String action )
    {
        Map map = new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                .setAction( "click" )
                .setCategory( this.category )
                .setLabel( action )
                .setNewSession()
                .build();
        this.sendHit( map );
    }

    /**
     * The duration goes out as the timing value under the fixed variable "timed", labelled with
     * the message.
     */
    final void sendTiming( String message, long duration )
    {
        Map map = new com.google.android.gms.analytics.HitBuilders.TimingBuilder()
                .setVariable( "timed" )
                .setCategory( this.category )
                .setLabel( message )
                .setValue( duration )
                .build();
        this.sendHit( map );
    }
}
