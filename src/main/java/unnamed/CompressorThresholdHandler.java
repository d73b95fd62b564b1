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
		float value = ( (Float) args[0] ).floatValue();
		
		controller.log.info( "got compressor threshold " + value );
		controller.engine.getCompressor().setThreshold( value );
	}

}
