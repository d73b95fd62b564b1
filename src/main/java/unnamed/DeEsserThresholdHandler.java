/*
 * Reads the first OSC argument as a Float, logs it and sets the engine de-esser's threshold to it;
 * a missing or non-Float argument throws.
 */
package unnamed;

final class DeEsserThresholdHandler
implements
	EventListener
{

	final MixerOscController controller;
	
	
	
	DeEsserThresholdHandler( final MixerOscController controller ) {
		super();
		this.controller = controller;
	}
	
	
	
	@Override
	public final void handle( OscMessage message ) {
		final Object[] args = message.getArguments();
		float value = (Float) args[0];
		
		controller.log.info( "got compressor DeEsser threshold " + value );
		controller.engine.getDeEsser().setThreshold( value );
	}
	
}
