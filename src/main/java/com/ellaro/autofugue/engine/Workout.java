/*
 * Benchmarks audio load on a Mixer. It loads a fixed beat and score, then feeds 150 blocks of a
 * synthetic harmonic tone with short quiet dips through fillInput. It steps the scheduler until at
 * least four notes are active or 9999 steps have run, then times 80 render calls and turns the
 * result into a CPU percentage. If that percentage exceeds cpuThreshold, the mixer is faded out.
 * stop(), which can be called from another thread, clears the volatile running flag to end the
 * loops early and resets both clocks.
 */
package com.ellaro.autofugue.engine;

import com.ellaro.autofugue.util.Logger;
import com.ellaro.autofugue.util.LoggerFactory;

import unnamed.Oscillator;
import unnamed.WavetableBuilder;

public class Workout {

    private static final Logger log = LoggerFactory.getLogger(Workout.class);
    /**
     * Public and mutable. It is compared with cpuPercent at the end of runWorkout.
     */
    public static float cpuThreshold = 50;
    private final Mixer mixer;
    private volatile boolean running = true;
    private float cpuPercent;

    public Workout(Mixer mixer) {
        this.mixer = mixer;
    }

    public final float getCpuPercent() {
        return cpuPercent;
    }

    /**
     * Runs a synthetic analysis and playback pass to measure the audio CPU load.
     */
    public final void runWorkout() {
        float phase = 0.0F;
        // -1 means no result. It stays -1 if loading fails or no render is timed.
        cpuPercent = -1;
        try {
            log.info("Lou has started");
            SilentCallback callback = new SilentCallback();
            try {
                mixer.loadBeat("beats/techno/techno.json", "techno_1", callback);
                mixer.loadScore("scores/handel/messiah_44_hallelujah.fugue");
            } catch (Exception e) {
                log.warn(e.toString());
                // Returns at once, which skips the cleanup after the outer try.
                return;
            }

            log.info("Lou loaded beats");
            mixer.setTempo(120);
            mixer.setRecording(true);
            short[] buffer = new short[EngineSettings.getInstance().getHopSize()];
            int period = EngineSettings.getInstance().getFrameSize();
            int size = EngineSettings.getInstance().getFrameSize();
            float[] weights = new float[size];

            for(int m = 1; m < 50; ++m) {
                // Harmonic m gets weight 1/m for m from 1 to 49. Index 0 stays 0.
                weights[m] = 1.0F / (float)m;
            }

            float[] table = WavetableBuilder.buildWavetable(50, size, weights, 0.0F);
            log.info("wavetable size " + table.length);
            float[] input = new float[EngineSettings.getInstance().getFrameSize()];
            float sampleRate = EngineSettings.getInstance().getSampleRateFloat();

            float pitchHz;
            // Starts at the frequency whose period is one frame and doubles it. For example, 22050
            // Hz over a 1024-sample frame gives about 21.5 Hz, then 43.1, then 86.1.
            for(pitchHz = sampleRate / (float)EngineSettings.getInstance().getFrameSize(); pitchHz < 80.0F; pitchHz *= 2.0F) {
                // raise by octaves until at least 80 Hz
            }

            // period and input.length are both the frame size, so increment equals pitchHz.
            float increment = pitchHz / ((float)period / (float)input.length);

            for(size = 0; size < period; ++size) {
                input[size] = Oscillator.interpolate(table, phase);

                for(phase += increment; phase >= (float)(table.length - 1); phase -= (float)table.length) {
                    // wrap around the table
                }
            }

            log.info("Lou populated input");
            size = 0;

            for(int block = 0; running; ++block) {
                if(block >= 150) {
                    break;
                }

                float level = 1.0F;
                // Blocks 8 and 9 of every ten drop to 1% level, giving short dips between loud
                // stretches.
                if(block % 10 == 8 || block % 10 == 9) {
                    level = 0.01F;
                }

                // phase is reused as the sample index. size cycles through the one-frame input, so
                // the tone runs on across blocks.
                for(phase = 0.0F; (float)phase < (float)buffer.length; ++phase) {
                    buffer[(int)phase] = (short)((int)(input[size] * level * 32767.0F));
                    ++size;
                    size %= input.length;
                }

                mixer.fillInput(buffer, EngineSettings.getInstance().getHopSize());
            }

            mixer.setRecording(false);
            log.info("Lou ran analysis");
            mixer.setPlaying(true);
            mixer.getPrimaryClock().setCurrentMeasure(20);
            long startTime = 0L;
            int i = 0;

            // Only the primary clock and the scheduler are stepped here, with no audio rendered.
            for(; ; ++i) {
                if(mixer.getAnalyzer().getActiveNotes().size() >= 4) {
                    break;
                }

                if(i >= 9999) {
                    break;
                }

                mixer.getPrimaryClock().advance();
                mixer.getScheduler().onFrame(mixer.getPrimaryClock());
            }

            long t = 0L;
            int j = 0;

            // Renders 1 to 20 are warm-up. The clock starts at render 21, and t counts renders 21
            // to 100, giving 80 timed renders unless stop() ends the loop early.
            while(running && j < 100) {
                ++j;
                if(j == 21) {
                    startTime = System.currentTimeMillis();
                }

                mixer.render(buffer);
                if(j > 20) {
                    ++t;
                }
            }

            mixer.getPrimaryClock().reset();
            mixer.getSecondaryClock().reset();
            float millisPerFrame = (float)(System.currentTimeMillis() - startTime) / (float)t;
            mixer.setPlaying(false);
            log.info("Lou finished playback");
            log.info("Millis per frame " + millisPerFrame);
            // Divides by the real-time length of half a frame. For example, a half frame of 512 at
            // 22050 Hz lasts 23.2 ms, so 11.6 ms per frame reads as 50%. With no timed render,
            // after an early stop(), cpuPercent stays -1.
            if(t > 0) {
                // For example, a 1000 ms span over 80 renders gives 12.5 ms per frame. With a half
                // frame of 512 at 22050 Hz, about 23.2 ms, that reads as about 54%.
                this.cpuPercent = millisPerFrame / (1000.0F * EngineSettings.getInstance().getHalfFrame() / EngineSettings.getInstance().getSampleRate());
                this.cpuPercent *= 100.0F;
            }
            log.info("Lou says Audio CPU percentage is " + cpuPercent);
        } catch (Exception e) {
            log.warnWithThrowable("error during workout", e);
        }

        // Runs after success or a caught exception, leaving playback and recording off and the
        // detected notes cleared.
        mixer.setPlaying(false);
        mixer.setRecording(false);
        mixer.getAnalyzer().getNoteDetector().getItems().clear();
        log.info("Lou\'s workout has finished.");
        // For example, 60 against the default threshold of 50 fades the mixer out.
        if(cpuPercent > cpuThreshold) {
            mixer.fadeOut();
        }
    }

    public final void stop() {
        // Ends the input and render loops in runWorkout at their next check.
        this.running = false;
        mixer.getPrimaryClock().reset();
        mixer.getSecondaryClock().reset();
    }
}
