package unnamed;

final class MakeupGainListener implements EventListener {

	final MixerOscController owner;

	MakeupGainListener(MixerOscController owner) {
		this.owner = owner;
	}

	@Override
	public final void onMessage(OscMessage message) {

		final Object[] argArray = message.getArguments();

		if (argArray == null || argArray.length < 1 || !(argArray[0] instanceof Float)) {
			owner.log.warn("ignoring compressor MakeupGain message with unexpected arguments");
			return;
		}

		Float arg0 = (Float) argArray[0];

		owner.log.info("got compressor MakeupGain  " + arg0);
		
		owner.engine.getCompressor().setMakeupGain(arg0.floatValue());
	}

}
