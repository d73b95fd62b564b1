/*
 * Reads the first OSC argument as an Integer, logs it and passes it to the reverb's setLeftDelay;
 * a missing or non-Integer argument throws.
 */
package unnamed;

final class ReverbDelay1Handler
implements
	EventListener
{

	final MixerOscController controller;
	
	
	
	ReverbDelay1Handler( final MixerOscController controller ) {
		this.controller = controller;
	}
	
	
	
	@Override
	public final void handle( OscMessage message ) {
		final Object[] args = message.getArguments();
		int delay = ( (Integer) args[0] ).intValue();
		
		controller.log.info( "got reverb delay1 " + delay );
		controller.engine.getReverb().setLeftDelay( delay );
	}

}
