/*
 * Reads the first OSC argument as a Float, logs it and passes it to the reverb's setLeftFeedback;
 * a missing or non-Float argument throws.
 */
package unnamed;

final class ReverbFeedback1Handler
implements
	EventListener
{

	final MixerOscController controller;
	
	
	
	ReverbFeedback1Handler( final MixerOscController controller ) {
		this.controller = controller;
	}
	
	
	
	@Override
	public final void handle( OscMessage message ) {
		final Object[] args = message.getArguments();
		float feedback = (Float) args[0];
		
		controller.log.info( "got reverb feedback1 " + feedback );
		controller.engine.getReverb().setLeftFeedback( feedback );
	}

}
