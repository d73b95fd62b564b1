/*
 * The callback that BillingManager.start passes to the helper's startSetup. When setup ends it
 * moves the manager to state 2 whatever the result, so updateCache becomes allowed. On success it
 * posts an InventoryRefreshTask to the UI thread; on failure it only logs an error.
 */
package unnamed;

final class SetupListener
implements
	SetupCallback
{

	final BillingManager manager;

	
	
	SetupListener( final BillingManager manager ) {
		super();
		this.manager = manager;
	}

	
	
	@Override
	public final void onSetupFinished( final BillingOutcome result ) {
		// setup has finished, successfully or not
		manager.setupState = 2;
		if ( ! result.isSuccess() )
			BillingManager.log.error(
				"Problem when setting up in-app billing: "
				+ result + ""
			);
		else {
			BillingManager.log.debug( "IAB setup successful... queuing inventory refresh." );
			com.ellaro.autofugue.util.UiThread.post(
				new InventoryRefreshTask( this )
			);
		}
	} // onSetupFinished

} // SetupListener
