/*
 * Accepts an OSC message and drops it: the arguments are fetched, but nothing is logged or sent to
 * the engine.
 */
package unnamed;

final class DiscardHandler
implements
	EventListener
{

	final MixerOscController controller;
	
	
	
	DiscardHandler( final MixerOscController controller ) {
		super();
		this.controller = controller;
	}
	
	
	
	@Override
	public final void handle( OscMessage message ) {
		message.getArguments();
	}
	
}
