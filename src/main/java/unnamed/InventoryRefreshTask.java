/*
 * A Runnable that SetupListener posts to the UI thread after a successful setup; running it calls
 * the manager's updateCache to query the inventory.
 */
package unnamed;

final class InventoryRefreshTask
implements
	Runnable
{

	final SetupListener setupListener;

	
	
	InventoryRefreshTask( final SetupListener setupListener ) {
		super();
		this.setupListener = setupListener;
	}

	
	
	@Override
	public final void run() {
		BillingManager.log.debug( "Actually starting inventory refresh." );
		setupListener.manager.updateCache();
	}
	
}
