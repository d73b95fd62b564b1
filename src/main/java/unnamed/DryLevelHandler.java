/*
 * Reads the first OSC argument as a Float and only logs it as the dry level; no engine setting
 * changes.
 */
package unnamed;

final class DryLevelHandler
implements
	EventListener
{

	final MixerOscController controller;
	
	
	
	DryLevelHandler( final MixerOscController controller ) {
		super();
		this.controller = controller;
	}
	
	
	
	@Override
	public final void handle( OscMessage message ) {
		final Object[] args = message.getArguments();
		float level = (Float) args[0];
		
		controller.log.info( "got dry signal level " + level );
	}

}
