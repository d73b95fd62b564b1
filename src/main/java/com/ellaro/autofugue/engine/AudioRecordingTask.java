/*
 * Runs the audio loop at audio thread priority: it opens a 22050 Hz mono 16-bit output track and a
 * microphone recorder, then loops while service.audioRunning is set. Each pass reads one hop of
 * microphone samples and hands them to service.audioPipeline while service.recording is set. It
 * then writes one hop to the track: the pipeline's render under service.lock while service.playing
 * is set, otherwise silence. Rendered hops also go to Recorder while it records, and the finally
 * block releases whichever devices were created.
 */
package com.ellaro.autofugue.engine;

import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Process;

import java.util.Arrays;

import com.ellaro.autofugue.AudioBuffer;
import unnamed.Analytics;
import unnamed.Recorder;

final class AudioRecordingTask implements Runnable {
	final AudioService service;

AudioRecordingTask(AudioService service)
{
	this.service = service;
}

@Override
public final void run() {
	// With no thread id, this changes only the thread running the task, so it must stay inside
	// run.
	Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
	// Both buffers are sized once to the hop size, but each read and write asks for the current
	// hop size, so that setting must not change while the loop runs.
	short[] sampleBuffer = new short[EngineSettings
		.getInstance()
		.getHopSize()];
	short[] mixBuffer = new short[EngineSettings
		.getInstance()
		.getHopSize() * 1];

	AudioService.log.debug("audioTrackBufferSize " +
		AudioBuffer.bufferSize);

	AudioRecord in = null;
	AudioTrack out = null;

	try {
		Analytics.INSTANCE.audioEngineEvents.onTrackBuffer(AudioBuffer.bufferSize);
		// The size is in bytes, and 16-bit samples take two bytes each, so a bufferSize of 1024
		// gives 2048 bytes, room for 1024 samples.
		out = new AudioTrack(android.media.AudioManager.STREAM_MUSIC,
			22050,
			android.media.AudioFormat.CHANNEL_OUT_MONO,
			android.media.AudioFormat.ENCODING_PCM_16BIT,
			AudioBuffer.bufferSize * 2,
			AudioTrack.MODE_STREAM);

		out.flush();
		out.play();

		int recordingBufferSize = AudioRecord.getMinBufferSize(22050,
				android.media.AudioFormat.CHANNEL_IN_MONO,
				android.media.AudioFormat.ENCODING_PCM_16BIT);

		Analytics.INSTANCE.audioEngineEvents.onRecordBuffer(recordingBufferSize);

		AudioService.log.debug("recording buffer size " + recordingBufferSize);

		in = new AudioRecord(android.media.MediaRecorder.AudioSource.MIC,
				22050,
				android.media.AudioFormat.CHANNEL_IN_MONO,
				android.media.AudioFormat.ENCODING_PCM_16BIT,
				recordingBufferSize);

		// The state is only logged, and recording starts either way.
		switch (in.getState()) {
			case AudioRecord.STATE_UNINITIALIZED:
				AudioService.log.info("UNINITIALIZED");
				break;
			case AudioRecord.STATE_INITIALIZED:
				AudioService.log.info("INITIALIZED");
				break;
		}

		in.startRecording();
		AudioService.log.info("AUDIO RECORD STATE: " + in.getState());

		while (service.audioRunning) {
			// The returned count, not the hop size, is the length passed to fillInput.
			int read = in.read(sampleBuffer,
				0,
				EngineSettings
					.getInstance()
					.getHopSize());

			// feed the input to the pipeline while recording
			if (service.recording) {
				service.audioPipeline.fillInput(sampleBuffer, read);
			}

			if (service.playing) {
				// LoadBeatTask and LoadScoreTask hold this same lock while loading, so rendering
				// waits for any load in progress.
				synchronized (service.lock) {
					try {
						service.audioPipeline.render(mixBuffer);

						// Advances by the count that write returns, so 512 written samples add
						// 512.
						service.lastStartTime +=
							(long) out.write(mixBuffer,
									0,
									EngineSettings
										.getInstance()
										.getHopSize() * 1);

						if(Recorder.INSTANCE.isRecording()) {
							if (!service.outputPending) {
								service.outputPending = true;
							}
							Recorder.INSTANCE.writeSamples(mixBuffer, EngineSettings.getInstance().getHopSize() * 1);
						}
					} catch (Exception e) {
						// An exception from render, write or Recorder is only logged, so the loop
						// goes on to the next hop.
						AudioService.log.debug("FUCK FUCK FUCK", e);
					}
				}
			} else {
				// Writing silence keeps the track fed and lastStartTime advancing while nothing
				// plays.
				Arrays.fill(mixBuffer, (short) 0);

				service.lastStartTime +=
				(long) out.write(mixBuffer,
								0,
								EngineSettings
									.getInstance()
									.getHopSize() * 1);
			}
		}
	} finally {
		// Either may be null if a constructor above threw before assignment.
		if (in != null) {
			in.release();
		}
		if (out != null) {
			out.release();
		}
	}
}
}
