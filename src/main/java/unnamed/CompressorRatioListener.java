package unnamed;

final class CompressorRatioListener implements EventListener {

	final MixerOscController owner;

	CompressorRatioListener(MixerOscController owner) {
		this.owner = owner;
	}

	@Override
	public final void onMessage(OscMessage message) {

		final Object[] argArray = message.getArguments();

		if (argArray == null || argArray.length < 1 || !(argArray[0] instanceof Float)) {
			owner.log.warn("ignoring compressor ratio message with unexpected arguments");
			return;
		}

		Float arg0 = (Float) argArray[0];

		owner.log.info("got compressor ratio " + arg0);
		
		owner.engine.getCompressor().setRatio(arg0);
	}

}
