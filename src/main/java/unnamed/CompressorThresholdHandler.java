/*
 * Handles an OSC message by setting the engine compressor's threshold to its first argument, a
 * Float, after logging it.
 */
package unnamed;

final class CompressorThresholdHandler
implements
	EventListener
{

	final MixerOscController controller;
	
	
	
	CompressorThresholdHandler( final MixerOscController controller ) {
		super();
		this.controller = controller;
	}
	
	
	
	@Override
	public final void handle( OscMessage message ) {
		final Object[] args = message.getArguments();
		// A message with no arguments or a non-Float first argument is logged and dropped, so it
		// never reaches the compressor.
		if ( args == null || args.length < 1 || !( args[0] instanceof Float ) ) {
			controller.log.warn( "ignoring compressor threshold message with unexpected arguments" );
			return;
		}
		float value = (Float) args[0];
		
		controller.log.info( "got compressor threshold " + value );
		controller.engine.getCompressor().setThreshold( value );
	}

}
