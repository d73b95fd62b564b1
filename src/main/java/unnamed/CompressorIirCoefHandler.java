/*
 * Handles an OSC message by reading its first argument as a Float, logging it and setting the
 * engine compressor's IIR coefficient to it.
 */
package unnamed;

final class CompressorIirCoefHandler
implements
	EventListener
{

	final MixerOscController controller;
	
	
	
	CompressorIirCoefHandler( final MixerOscController controller ) {
		super();
		this.controller = controller;
	}
	
	
	
	@Override
	public final void handle( OscMessage message ) {
		final Object[] args = message.getArguments();
		// Throws if the first argument is missing, null or not a Float.
		float value = (Float) args[0];
		
		controller.log.info( "got compressor IIR coef " + value );
		controller.engine.getCompressor().setIirCoefficient( value );
	}

}
