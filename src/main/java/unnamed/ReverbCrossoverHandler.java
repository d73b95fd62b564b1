/*
 * Reads the first OSC argument as a Float, logs it as the reverb crossover and passes it to the
 * reverb's setCrossFeedback; a missing or non-Float argument throws.
 */
package unnamed;

final class ReverbCrossoverHandler
implements
	EventListener
{

	final MixerOscController controller;
	
	
	
	ReverbCrossoverHandler( final MixerOscController controller ) {
		this.controller = controller;
	}
	
	
	
	@Override
	public final void handle( OscMessage message ) {
		final Object[] args = message.getArguments();
		float crossover = (Float) args[0];
		
		controller.log.info( "got reverb crossover " + crossover );
		controller.engine.getReverb().setCrossFeedback( crossover );
	}

}
