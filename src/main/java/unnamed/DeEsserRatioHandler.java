/*
 * Reads the first OSC argument as a Float, logs it and sets the engine de-esser's ratio to it; a
 * missing or non-Float argument throws.
 */
package unnamed;

final class DeEsserRatioHandler
implements
	EventListener
{

	final MixerOscController controller;
	
	
	
	DeEsserRatioHandler( final MixerOscController controller ) {
		super();
		this.controller = controller;
	}
	
	
	
	@Override
	public final void handle( OscMessage message ) {
		final Object[] args = message.getArguments();
		float value = (Float) args[0];
		
		controller.log.info( "got compressor DeEsser ratio " + value );
		controller.engine.getDeEsser().setRatio( value );
	}
	
}
