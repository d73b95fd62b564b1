package com.ellaro.autofugue.engine;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.ellaro.autofugue.AutoFugueApplication;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.Analytics;
import unnamed.AudioFormat;
import unnamed.ContentManager;
import unnamed.Identifier;
import unnamed.Logger;
import unnamed.MixerOscController;
import unnamed.Recorder;
import unnamed.StorageBackend;
import unnamed.StorageFactory;
import unnamed.Track;
import unnamed.TrackRepository;

/**
 * Owns the audio engine: the Mixer and the audio thread that records the voice and plays the
 * fugue. The tabs bind it and drive it through PlayerControls.
 */
public class AudioService extends Service implements PlayerControls {
	static final Logger log = Logger.getLogger(AudioService.class);

	private static AudioService instance;

	final Object lock = new Object();
	Mixer audioPipeline;
	final List<PlaybackListener> listeners = new CopyOnWriteArrayList<PlaybackListener>();

	volatile boolean audioRunning;
	volatile boolean recording;
	/** Whether the mixer renders to the output (playback is on). */
	volatile boolean playing;
	volatile boolean outputPending;
	volatile long lastStartTime;

	private final ExecutorService loader = Executors.newSingleThreadExecutor();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ListenerForwarder forwarder = new ListenerForwarder();
	private Thread audioThread;
	private Identifier composerId;
	private Identifier beatId;
	private File capturedOutput;

	public static AudioService getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		EngineSettings.init();
		StorageBackend internalStorage = StorageFactory.INSTANCE.internalStorage();
		audioPipeline = new Mixer(this, StorageFactory.assetStorage(), internalStorage, new SpectrumAnalyzer());
		audioPipeline.addListener(forwarder);
		// The workout overwrites the analysis, beat and score, so it runs first and the recovery of
		// the last take after it; content loads queue behind both.
		loader.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					new Workout(audioPipeline).runWorkout();
				}
				Thread recovery = audioPipeline.startRecovery(internalStorage);
				try {
					recovery.join();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		});
		if (AutoFugueApplication.isDebuggable()) {
			try {
				new MixerOscController(audioPipeline);
			} catch (IOException e) {
				log.warn("No OSC tuning: " + e);
			}
		}
		startAudio();
	}

	@Override
	public void onDestroy() {
		releaseAudioResources();
		loader.shutdown();
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new AudioServiceBinder(this);
	}

	private synchronized void startAudio() {
		if (!audioRunning) {
			audioRunning = true;
			audioThread = new Thread(new AudioRecordingTask(this), "audio");
			audioThread.start();
		}
	}

	/**
	 * Stops the audio thread and so releases the microphone and the output track.
	 */
	public synchronized void releaseAudioResources() {
		audioRunning = false;
		if (audioThread != null) {
			try {
				audioThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			audioThread = null;
		}
	}

	void setComposer(Identifier composerId) {
		this.composerId = composerId;
	}

	void setBeat(Identifier beatId) {
		this.beatId = beatId;
	}

	/** Stops playback. */
	@Override
	public void stopPlayback() {
		audioPipeline.setPlaying(false);
		playing = false;
		endCapture();
	}

	private void endCapture() {
		File captured = Recorder.INSTANCE.finishCapture();
		if (captured != null) {
			capturedOutput = captured;
		}
	}

	/** Starts or resumes playback and captures the output. */
	@Override
	public void startPlayback() {
		startAudio();
		synchronized (lock) {
			audioPipeline.setPlaying(true);
			try {
				Recorder.INSTANCE.startCapture();
			} catch (IOException e) {
				log.warn("Cannot capture the output: " + e);
			}
			playing = true;
		}
	}

	@Override
	public boolean isPlaying() {
		return playing;
	}

	@Override
	public boolean isReady() {
		return playing;
	}

	@Override
	public void rewind() {
		audioPipeline.reset();
	}

	@Override
	public void pause() {
	}

	@Override
	public void stop() {
		playing = false;
	}

	/**
	 * Ends the output capture.
	 *
	 * @return whether there is output to save
	 */
	@Override
	public boolean stopCapture() {
		endCapture();
		boolean pending = outputPending;
		outputPending = false;
		return pending;
	}

	/** The default title of a saved performance: composer and beat names. */
	@Override
	public String getName() {
		return ContentManager.instance.getLocalizedComposerName(composerId) + " - "
				+ ContentManager.instance.getLocalizedBeatName(beatId);
	}

	@Override
	public void saveTrack(String title) {
		if (capturedOutput == null) {
			log.warn("No captured output to save");
			return;
		}
		long durationMs = capturedOutput.length() * 1000 / 2 / EngineSettings.getInstance().getSampleRate();
		Track track = TrackRepository.INSTANCE.createTrack(title, AudioFormat.PCM, new Date(), durationMs, composerId, beatId);
		if (!capturedOutput.renameTo(Recorder.INSTANCE.fileFor(track))) {
			log.warn("Failed to move the capture to " + track.getFileName());
		}
		capturedOutput = null;
	}

	@Override
	public void startRecording() {
		startAudio();
		synchronized (lock) {
			audioPipeline.getAnalyzer().stop();
			audioPipeline.setRecording(true);
		}
		recording = true;
	}

	/**
	 * Ends the voice recording.
	 *
	 * @return whether notes were found
	 */
	@Override
	public boolean stopRecording() {
		recording = false;
		boolean found;
		synchronized (lock) {
			found = audioPipeline.setRecording(false);
		}
		if (found) {
			audioPipeline.saveAnalysis();
			forwarder.onPlaybackStarted();
		}
		return found;
	}

	@Override
	public boolean isRecording() {
		return recording;
	}

	@Override
	public boolean toggleMute(int i) {
		return audioPipeline.toggleMute(i);
	}

	@Override
	public boolean isTrackMuted(int i) {
		return audioPipeline.isMuted(i);
	}

	/** Toggles beat repeat and returns whether it is on. */
	@Override
	public boolean toggleBeatRepeat() {
		return audioPipeline.toggleBeatRepeat();
	}

	/** Toggles the filter effect and returns whether it is on. */
	@Override
	public boolean toggleFilterEffect() {
		return audioPipeline.toggleDelay();
	}

	/** Holds the voice at a position from 0 to 1 in the detected notes. */
	@Override
	public void holdVoice(float position) {
		audioPipeline.setVoicePosition(position);
		audioPipeline.setVoiceHeld(true);
	}

	/** Releases the held voice. */
	@Override
	public void releaseVoice() {
		audioPipeline.setVoiceHeld(false);
	}

	@Override
	public void setSpeed(float speed) {
	}

	@Override
	public void loadScore(Identifier id) {
		loader.execute(new LoadScoreTask(this, id));
	}

	@Override
	public void loadBeat(Identifier id) {
		loader.execute(new LoadBeatTask(this, id));
	}

	@Override
	public void addListener(PlaybackListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(PlaybackListener listener) {
		listeners.remove(listener);
	}

	/** Sets the tempo in beats per minute. */
	@Override
	public void setTempo(int bpm) {
		audioPipeline.setTempo(bpm);
		Analytics.INSTANCE.audioEngineEvents.setTempo(bpm);
	}

	/** The tempo in beats per minute. */
	@Override
	public int getTempo() {
		return audioPipeline.getTempo();
	}

	@Override
	public void setLooping(boolean looping) {
	}

	@Override
	public boolean isFinished() {
		return !playing;
	}

	@Override
	public float getLevel() {
		return 0;
	}

	@Override
	public boolean isMuted() {
		return !playing;
	}

	@Override
	public void setVolume(float volume) {
	}

	@Override
	public Identifier lookupContent(String str) {
		return null;
	}

	/** Passes the mixer's callbacks from the audio thread on to the listeners on the UI thread. */
	private final class ListenerForwarder implements PlaybackListener {
		@Override
		public void onTempoChanged(final int bpm) {
			mainHandler.post(() -> {
				for (PlaybackListener listener : listeners) {
					listener.onTempoChanged(bpm);
				}
			});
		}

		@Override
		public void onPlaybackStarted() {
			mainHandler.post(() -> {
				for (PlaybackListener listener : listeners) {
					listener.onPlaybackStarted();
				}
			});
		}

		@Override
		public void onMeasureStarted(final int beat) {
			mainHandler.post(() -> {
				for (PlaybackListener listener : listeners) {
					listener.onMeasureStarted(beat);
				}
			});
		}
	}
}
