/*
 * Reads the first OSC argument as a Float, logs it and passes it to the reverb's setRightFeedback;
 * a missing or non-Float argument throws.
 */
package unnamed;

final class ReverbFeedback2Handler
implements
	EventListener
{

	final MixerOscController controller;
	
	
	
	ReverbFeedback2Handler( final MixerOscController controller ) {
		this.controller = controller;
	}
	
	
	
	@Override
	public final void handle( OscMessage message ) {
		final Object[] args = message.getArguments();
		float feedback = (Float) args[0];
		
		controller.log.info( "got reverb feedback2 " + feedback );
		controller.engine.getReverb().setRightFeedback( feedback );
	}
	
}
