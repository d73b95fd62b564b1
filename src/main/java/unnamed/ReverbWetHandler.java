/*
 * Reads the first OSC argument as a Float, logs it and sets the reverb's wet level to it; a
 * missing or non-Float argument throws.
 */
package unnamed;

final class ReverbWetHandler
implements
	EventListener
{

	final MixerOscController controller;
	
	
	
	ReverbWetHandler( final MixerOscController controller ) {
		this.controller = controller;
	}
	
	
	
	@Override
	public final void handle( OscMessage message ) {
		final Object[] args = message.getArguments();
		float wet = (Float) args[0];
		
		controller.log.info( "got reverb wet " + wet );
		controller.engine.getReverb().setWetLevel( wet );
	}
	
}
