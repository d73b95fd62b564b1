/*
 * Receives an OSC message, checks that its first argument is a Float, and passes that value to the
 * owner engine's compressor as its makeup gain, logging either outcome.
 */
package unnamed;

final class MakeupGainHandler implements EventListener {

	final MixerOscController owner;

	MakeupGainHandler(MixerOscController owner) {
		this.owner = owner;
	}

	@Override
	public final void handle(OscMessage message) {

		final Object[] argArray = message.getArguments();

		// A missing, empty or non-Float argument list is only logged, so the compressor keeps its
		// current gain.
		if (argArray == null || argArray.length < 1 || !(argArray[0] instanceof Float)) {
			owner.log.warn("ignoring compressor MakeupGain message with unexpected arguments");
			return;
		}

		Float gain = (Float) argArray[0];

		owner.log.info("got compressor MakeupGain  " + gain);
		
		owner.engine.getCompressor().setMakeupGain(gain);
	}

}
