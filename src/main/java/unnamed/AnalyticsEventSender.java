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
        this.tracker.tracker.a( this.category );
        this.tracker.tracker.a( map );
    }

    final void sendMetric( int metricId, float metricValue )
    {
        this.sendHit( new com.google.android.gms.analytics.g().a( this.category ).a( metricId, metricValue ).b() );
    }

    final void sendPurchase( ProductInfo productInfo )
    {
        double price = Double.parseDouble( productInfo.price.replaceAll( "[^\\d.]", "" ) );
        com.google.android.gms.analytics.j builder = new com.google.android.gms.analytics.j();
        ItemBuilder itemBuilder = new ItemBuilder().setId( productInfo.sku )
                .setName( ContentManager.instance.getLocalizedTitleForSku( productInfo.sku ) ).setPrice( price );
        builder = builder.a( itemBuilder );
        TransactionBuilder transactionBuilder = new TransactionBuilder( "purchase" ).setRevenue( price );
        builder = builder.a( transactionBuilder );
        this.sendHit( builder.b() );
    }

    final void sendClick( String action )
    {
        Map map = new com.google.android.gms.analytics.g()
                .b( "click" )
                .a( this.category )
                .c( action )
                .a()
                .b();
        this.sendHit( map );
    }

    final void sendTiming( String message, long duration )
    {
        Map map = new com.google.android.gms.analytics.k()
                .a( "timed" )
                .b( this.category )
                .c( message )
                .a( duration )
                .b();
        this.sendHit( map );
    }
}
