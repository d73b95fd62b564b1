/*
 * Applies OSC compressor-ratio messages. A first argument that is a Float is logged and set on the
 * owner engine's compressor. Any other message is dropped with a warning.
 */
package unnamed;

final class CompressorRatioHandler implements EventListener {

	final MixerOscController owner;

	CompressorRatioHandler(MixerOscController owner) {
		this.owner = owner;
	}

	@Override
	public final void handle(OscMessage message) {

		final Object[] argArray = message.getArguments();

		if (argArray == null || argArray.length < 1 || !(argArray[0] instanceof Float)) {
			owner.log.warn("ignoring compressor ratio message with unexpected arguments");
			return;
		}

		Float ratio = (Float) argArray[0];

		owner.log.info("got compressor ratio " + ratio);
		
		owner.engine.getCompressor().setRatio(ratio);
	}

}
