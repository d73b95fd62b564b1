package com.ellaro.autofugue.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ellaro.autofugue.engine.AudioService;
import com.ellaro.autofugue.engine.EngineState;
import com.ellaro.autofugue.engine.PlayerControls;
import com.ellaro.autofugue.engine.ScoreLoadedEvent;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import unnamed.EventBus;
import unnamed.Identifier;
import unnamed.ServiceConnector;
import unnamed.ServiceListener;

/**
 * Starts the AudioService, binds it as the tabs do, sings into its microphone and listens to its
 * output.
 */
public final class EngineHarness {
	public final AudioService service;
	public PlayerControls controls;
	final ByteArrayOutputStream played = new ByteArrayOutputStream();
	private final ServiceConnector connector;
	private final AtomicInteger loaded = new AtomicInteger();
	private volatile short[] voice = new short[0];
	private volatile int sung;
	private volatile boolean singing;
	/** The output track never blocks here, so its output is kept only once a test listens. */
	private boolean listening;
	/** Set by rewindAndListen until the mixer renders its next block. */
	private boolean awaitingRender;

	public EngineHarness() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			synchronized (played) {
				if (awaitingRender && rendering()) {
					awaitingRender = false;
				}
				if (listening && !awaitingRender) {
					played.write(data, 0, data.length);
				}
			}
		});
		Intent intent = new Intent(app, AudioService.class);
		service = Robolectric.buildService(AudioService.class, intent).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(intent));
		ShadowAudioRecord.setSourceProvider(rec -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] b, int off, int n, boolean blocking) {
				// As a real microphone in a take, it waits for the voice and, once it is sung, for the end.
				while (service.isRecording() && (!singing || sung >= voice.length)) {
					LockSupport.parkNanos(1000000);
				}
				Arrays.fill(b, off, off + n, (short) 0);
				if (service.isRecording() && singing) {
					int k = Math.max(0, Math.min(n, voice.length - sung));
					System.arraycopy(voice, sung, b, off, k);
					sung += k;
				}
				return n;
			}
		});
		connector = new ServiceConnector(new ServiceListener() {
			@Override
			public Context getHostContext() {
				return app;
			}

			@Override
			public void onServiceReady(Object bound) {
				controls = (PlayerControls) bound;
			}
		}, AudioService.class);
		connector.bind();
		shadowOf(Looper.getMainLooper()).idle();
		EventBus.subscribe(event -> loaded.incrementAndGet(), ScoreLoadedEvent.class);
	}

	/** The catalogue's id number n (content_structure.json). */
	public static Identifier id(int n) {
		return new Identifier(String.format("00000000-0000-4000-8000-%012d", n));
	}

	/** How many scores and beats have been loaded so far. */
	public int loads() {
		return loaded.get();
	}

	/** Loads a score and a beat through the controls and waits until both are loaded. */
	public void load(Identifier score, Identifier beat) {
		int before = loaded.get();
		controls.loadScore(score);
		controls.loadBeat(beat);
		waitFor(() -> loaded.get() >= before + 2);
	}

	/** A sung phrase: three notes with harmonics and vibrato, each half a second. */
	public static short[] phrase(double... hz) {
		int noteLength = 11025;
		short[] voice = new short[noteLength * hz.length];
		double phase = 0;
		for (int i = 0; i < voice.length; i++) {
			double f = hz[i / noteLength] * (1 + 0.005 * Math.sin(2 * Math.PI * 5 * i / 22050.0));
			phase += 2 * Math.PI * f / 22050.0;
			double s = Math.sin(phase) + 0.5 * Math.sin(2 * phase) + 0.25 * Math.sin(3 * phase);
			voice[i] = (short) (7000 * s * Math.min(1, (i % noteLength) / 500.0));
		}
		return voice;
	}

	/** Records the voice, which the microphone hears once recording has started. */
	public boolean record(short[] voice) {
		return record(voice, () -> {
		});
	}

	/** Records the voice, which the microphone hears once recording has started and whenStarted has run. */
	public boolean record(short[] voice, Runnable whenStarted) {
		singing = false;
		controls.startRecording();
		whenStarted.run();
		sing(voice);
		return controls.stopRecording();
	}

	/** Sings the voice into the take that has started, and waits until the microphone has heard it. */
	public void sing(short[] voice) {
		singing = false;
		this.voice = voice;
		sung = 0;
		singing = true;
		waitFor(() -> sung >= voice.length);
	}

	public static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	/** Clears what was played so far, and listens from now on. */
	public void clearOutput() {
		synchronized (played) {
			listening = true;
			played.reset();
		}
	}

	/** The audio thread writes the blocks that the mixer renders under this lock, silence outside it. */
	private boolean rendering() {
		return Thread.holdsLock(EngineState.renderLock(service));
	}

	/**
	 * Rewinds the piece between two blocks of output and listens from the first block that the mixer
	 * renders after it, so that what is heard starts at the top of the piece wherever the audio
	 * thread was.
	 */
	public void rewindAndListen() {
		synchronized (EngineState.renderLock(service)) {
			controls.rewind();
			synchronized (played) {
				listening = true;
				awaitingRender = true;
				played.reset();
			}
		}
	}

	/** Waits for the given number of samples of output and returns them. */
	public short[] output(int samples) {
		waitFor(() -> {
			synchronized (played) {
				return played.size() >= samples * 2;
			}
		});
		short[] out = new short[samples];
		synchronized (played) {
			ByteBuffer.wrap(played.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(out);
		}
		return out;
	}

	public static double rms(short[] samples) {
		double sum = 0;
		for (short s : samples) {
			sum += (double) s * s;
		}
		return Math.sqrt(sum / samples.length);
	}

	public void shutDown() {
		connector.unbind();
		service.onDestroy();
	}
}
