/*
 * Lets the mixer settings be changed remotely over OSC. The constructor resolves the static host,
 * opens an OscSender to it, and opens an OscReceiver on the static port. It then registers one
 * handler for each OSC address. Every handler is constructed with this controller, which gives it
 * access to engine. The receiver is started last, so all listeners are in place before any message
 * is dispatched. Resolving the host or opening a socket can throw, and either failure aborts
 * construction.
 */
package unnamed;

import com.ellaro.autofugue.engine.Mixer;

import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * OSC controller that lets the mixer settings of the audio engine be tuned remotely.
 */
public class MixerOscController {

	/**
	 * These static fields are read only in the constructor, so changing them affects only
	 * controllers built afterwards.
	 */
	public static String host = "10.0.0.4";
	public static int port = 57120;

	final OscReceiver server;
	final OscSocket sender;
	
	final Mixer engine;

	Logger log = Logger.getLogger(MixerOscController.class);
	
	public MixerOscController(Mixer engine) throws SocketException, UnknownHostException {
		
		this.engine = engine;
		
		// The sender is held only through its OscSocket type.
		sender = new OscSender(InetAddress.getByName(host), (byte) 0);
		server = new OscReceiver(port);
		// Each address string must match the incoming OSC address exactly for its handler to run.
		server.addListener("/mixer/voloco/setDrySignalGain", new DryLevelHandler(this));
		server.addListener("/mixer/compressor/setIIRCoef", new CompressorIirCoefHandler(this));
		server.addListener("/mixer/compressor/setThreshold", new CompressorThresholdHandler(this));
		server.addListener("/mixer/compressor/setRatio", new CompressorRatioHandler(this));
		server.addListener("/mixer/compressor/makeup", new MakeupGainHandler(this));
		server.addListener("/mixer/de-esser/setCutoff", new DeEsserCutoffHandler(this));
		server.addListener("/mixer/de-esser/setIIRCoef", new DeEsserIirCoefHandler(this));
		server.addListener("/mixer/de-esser/setRatio", new DeEsserRatioHandler(this));
		server.addListener("/mixer/de-esser/setThreshold", new DeEsserThresholdHandler(this));
		server.addListener("/mixer/voloco/maxFreq", new DiscardHandler(this));
		server.addListener("/mixer/reverb/wet", new ReverbWetHandler(this));
		server.addListener("/mixer/reverb/crossover", new ReverbCrossoverHandler(this));
		server.addListener("/mixer/reverb/delay1", new ReverbDelay1Handler(this));
		server.addListener("/mixer/reverb/feedback1", new ReverbFeedback1Handler(this));
		server.addListener("/mixer/reverb/delay2", new ReverbDelay2Handler(this));
		server.addListener("/mixer/reverb/feedback2", new ReverbFeedback2Handler(this));

		// Start only after every addListener call above has been made.
		server.start();
		
	}

}
