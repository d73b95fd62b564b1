/*
 * Runs the audio engine. fillInput writes 16-bit input blocks into a ring buffer and passes
 * overlapping windows to the AudioAnalyzer. render converts elapsed samples into ticks, steps two
 * PlaybackClocks, the scheduler, the bass synth and the drum machine, then mixes the analyzer's
 * effected output with the drum-machine and render-thread output into 16-bit samples. The clocks
 * are shared with the scheduler and Workout, and mixStep and reset are synchronized so they never
 * interleave. Meter callbacks are forwarded to the drum machine and both clocks.
 */
package com.ellaro.autofugue.engine;

import java.io.IOException;
import java.util.Arrays;

import org.json.JSONException;

import com.ellaro.autofugue.util.Logger;
import com.ellaro.autofugue.util.LoggerFactory;

import unnamed.Compressor;
import unnamed.Declicker;
import unnamed.DelayEffect;
import unnamed.EventBus;
import unnamed.StorageBackend;
import unnamed.LoadContext;
import unnamed.DeEsser;
import unnamed.TempoEvent;
import unnamed.OutputFilter;
import unnamed.PeakNormalizer;
import unnamed.RenderThread;
import unnamed.Reverb;
import unnamed.VoiceManager;

public class Mixer implements MeterListener {
    static final Logger log = LoggerFactory.getLogger(Mixer.class);
    final StorageBackend outputTarget;
    final StorageBackend loadTarget;
    final VoiceManager voiceManager;
    final DrumMachine beatPlayer;
    final boolean threaded;
    final SynthPart bassSynth;
    final RenderThread renderThread;
    final FugueEngine scheduler;
    final AudioAnalyzer analyzer;
    /**
     * About 1/32767, so fillInput turns a short sample into roughly -1..1.
     */
    final float inverseShortScale = 3.051851e-05F;
    int blockLength;
    final LowPassFilter masterFilter;
    final LowPassFilter fadeFilter;
    final RhythmPattern humanizer;
    final PeakNormalizer limiter;
    final Oscillator delay;
    final Compressor compressor;
    final RenderBuffers sampler;
    final Reverb reverb;
    int bufferSize;
    int fullSize;
    int halfSize;
    int channels;
    int blockSize;
    int tempo;
    /**
     * Write offset into delayBuffer; it steps by blockSize and wraps at fullSize (1024).
     */
    int writePosition;
    int readPosition;
    boolean delayed;
    /**
     * Ring of fullSize input samples written by fillInput.
     */
    float[] delayBuffer;
    /**
     * Analysis window of 768 samples (bufferSize plus half of it) copied out of the ring for the
     * analyzer.
     */
    float[] halfBuffer;
    /**
     * Samples carried between render calls that do not yet make up a whole tick.
     */
    float tickAccumulator;
    /**
     * Samples per tick, set by setTempo. render does nothing while this is not positive.
     */
    float interTickInterval;
    float[] buffer;
    int cursor;
    boolean playing;
    boolean mixEnabled;
    float gain;
    float offset;
    float mainGain;
    float masterGain;
    float lastTickTime;
    boolean beatsReady;
    private boolean stopped;
    private boolean alternateFrame;
    volatile boolean beatRepeat;
    String key;
    final DelayEffect delayEffect;
    final Declicker declicker;
    PlaybackClock primaryClock;
    PlaybackClock secondaryClock;
    /**
     * Lowered by fadeStep on each render during a loop restart, and restored to 1 at measure 0.
     */
    float fadeGain;
    float fadeStep;
    float[] mixBuffer;
    float[] outBuffer;
    float[] scratch;
    float[] readBuffer;
    float[] ringBuffer;
    float[] drumBuffer;
    float[] tempBuffer;

    public Mixer(PlayerControls controls, StorageBackend outputTarget, StorageBackend loadTarget, VoiceProcessor processor) {
        this.stopped = false;
        this.beatRepeat = false;
        this.delayed = false;
        this.writePosition = 0;
        this.readPosition = 0;
        this.tickAccumulator = 0.0F;
        this.interTickInterval = 0.0F;
        this.buffer = new float[512];
        this.cursor = 0;
        this.halfSize = 256;
        this.playing = false;
        this.mixEnabled = true;
        this.gain = 1.0F;
        this.offset = 0.0F;
        this.mainGain = 1.0F;
        this.masterGain = 1.0F;
        this.lastTickTime = 0.0F;
        this.beatsReady = true;
        this.alternateFrame = true;
        this.fadeGain = 1.0F;
        this.fadeStep = -0.003F;
        this.outputTarget = outputTarget;
        this.loadTarget = loadTarget;
        this.bufferSize = 512;
        this.channels = 2;
        this.fullSize = this.bufferSize * 2;
        this.blockSize = EngineSettings.getInstance().getHopSize();
        this.blockLength = this.blockSize;
        this.delayBuffer = new float[this.fullSize];
        // Sized as 512 + 256 = 768, matching the window fillInput copies. The declicker is built
        // with the same length.
        this.halfBuffer = new float[this.bufferSize + this.bufferSize / 2];
        this.mixBuffer = new float[this.blockSize];
        this.outBuffer = new float[this.blockSize];
        this.scratch = new float[this.blockSize];
        this.readBuffer = new float[this.blockSize];
        this.ringBuffer = new float[this.fullSize];
        this.drumBuffer = new float[this.blockSize];
        this.tempBuffer = new float[this.blockSize];
        this.key = "Major";
        this.voiceManager = new VoiceManager();
        this.bassSynth = new SynthPart(this.voiceManager);
        this.renderThread = new RenderThread(this.voiceManager);
        this.beatPlayer = new DrumMachine(EngineSettings.getInstance().getHopSize(), this.bassSynth, controls, outputTarget, processor);
        this.delayEffect = new DelayEffect(this.blockSize);
        this.masterFilter = new LowPassFilter(this.blockSize);
        this.fadeFilter = new LowPassFilter(this.blockSize);
        this.analyzer = new AudioAnalyzer(processor);
        this.primaryClock = new PlaybackClock(this.analyzer, true);
        this.secondaryClock = new PlaybackClock(this.analyzer, false);
        this.compressor = new Compressor();
        this.declicker = new Declicker(this.halfBuffer.length);
        this.reverb = new Reverb();
        this.limiter = new PeakNormalizer();
        this.humanizer = new RhythmPattern(this.blockSize);
        this.delay = new Oscillator(this.blockSize);
        this.sampler = new RenderBuffers(this.blockSize);
        // The scheduler gets this mixer and the drum machine as its MeterListeners.
        this.scheduler = new FugueEngine(this.analyzer, this.bassSynth, Arrays.asList(new MeterListener[]{this, this.beatPlayer}));
        // Runs after humanizer, delayEffect and scheduler exist, because setTempo calls into all
        // three.
        this.setTempo(120);
        // When the settings report ready, blocks are rendered on a daemon thread, which does not
        // keep the process alive. Otherwise render calls renderBlocks inline.
        this.threaded = EngineSettings.getInstance().isReady();
        if(this.threaded) {
            Thread thread = new Thread(this.renderThread);
            thread.setDaemon(true);
            thread.start();
        }

        log.info("MIXER INIT");
    }

    /**
     * Synchronized with reset(), so the clocks are never reset partway through a step. The
     * scheduler and analyzer update only on full steps, while half steps still drive the bass synth
     * and the drum machine.
     */
    private synchronized void mixStep(float scale) {
        this.primaryClock.advance();
        this.secondaryClock.advance();
        // Read after the primary has advanced, so the secondary sees this step's end state.
        this.secondaryClock.setAtEnd(this.primaryClock.isAtEnd());
        if(!this.primaryClock.isHalfStep()) {
            this.scheduler.onFrame(this.primaryClock);
            this.analyzer.applySettings(this.primaryClock);
        }

        this.bassSynth.processTick(this.secondaryClock);
        this.beatPlayer.processFrame(this.secondaryClock, scale);
    }

    final Thread startRecovery(StorageBackend target) {
        // Hands the analyzer a MixerHolder wrapping this mixer and returns the thread it gives
        // back.
        return this.analyzer.startRecovery(target, new MixerHolder(this));
    }

    public final void setVoicePosition(float position) {
        this.scheduler.setPosition(position);
    }

    @Override
    public final void onBeatsPerMeasureChanged(int beatsPerMeasure) {
        log.info("Beats per measure " + beatsPerMeasure);
        // The drum machine and both clocks all get the new value, so they agree on measure length.
        this.beatPlayer.onBeatsPerMeasureChanged(beatsPerMeasure);
        this.secondaryClock.setBeatsPerMeasure(beatsPerMeasure);
        this.primaryClock.setBeatsPerMeasure(beatsPerMeasure);
    }

    @Override
    public final void onTimeSignatureChanged(int newNumerator, int newDenominator) {
        this.beatPlayer.onTimeSignatureChanged(newNumerator, newDenominator);
        log.debug("numerator " + newNumerator + " denominator " + newDenominator);
    }

    public final void addListener(PlaybackListener listener) {
        this.scheduler.setListener(listener);
    }

    public final void loadScore(String fileName) throws IOException, JSONException {
        ScoreReader.loadScore(this.scheduler, Arrays.asList(new MeterListener[]{this, this.beatPlayer}), this.outputTarget, fileName);
        // After loading, active notes are cleared and both clocks and the scheduler restart at
        // measure 0, so nothing from the previous score carries over.
        this.analyzer.getActiveNotes().clear();
        this.primaryClock.setCurrentMeasure(0);
        this.secondaryClock.setCurrentMeasure(0);
        this.scheduler.reset();
    }

    public final void loadBeat(String fileName, String tag, LoadContext context) throws EngineException, IOException, JSONException {
        // While this is false, render skips clock steps. The finally block restores it even if the
        // load throws.
        this.beatsReady = false;
        log.info("loadBeat: file=" + fileName + " name=" + tag);
        try {
            this.beatPlayer.load(fileName, tag, context);
        } finally {
            this.beatsReady = true;
        }
    }

    /**
     * Writes blockSize samples into output, so output must hold at least that many. When
     * interTickInterval is not positive, only a warning is logged and output is left untouched.
     */
    public final void render(short[] output) {
        int i;
        if(this.interTickInterval <= 0.0F) {
            log.warn("negative intertick interval. this is bad.");
        } else {
            if(this.beatsReady && this.playing) {
                // Example with blockSize 256, an output of 256 and 120 bpm (about 114.84 samples
                // per tick): an empty accumulator reaches 256, steps at 141.16 (scale 0.551) and
                // at 26.32 (scale 0.103), then carries 26.32 into the next call. The 0.999 cap
                // keeps scale below 1.
                float accumulated = this.tickAccumulator + (float)output.length;
                while(accumulated > this.interTickInterval) {
                    accumulated -= this.interTickInterval;
                    this.mixStep(Math.min(accumulated / (float)this.blockSize, 0.999F));
                }

                this.tickAccumulator = accumulated;
            }

            if(this.threaded) {
                // The render thread is started here so its work overlaps the analyzer and effects
                // below. The wait further down collects the result.
                this.renderThread.requestRender();
            } else {
                this.renderThread.renderBlocks();
            }

            Arrays.fill(this.outBuffer, 0.0F);
            if(EngineSettings.getInstance().getHopSize() == 128) {
                // at a hop size of 128 the analyzer only synthesizes every other frame
                if(this.alternateFrame) {
                    this.analyzer.synthesize();
                }

                this.alternateFrame = !this.alternateFrame;
            } else {
                this.analyzer.synthesize();
            }

            // Analyzer output passes through reverb, masterFilter and delayEffect, then compressor,
            // unless fadeOut() has set stopped.
            this.analyzer.readOutput(this.drumBuffer);
            this.reverb.process(this.drumBuffer);
            this.masterFilter.process(this.drumBuffer);
            this.delayEffect.process(this.drumBuffer);
            if(!this.stopped) {
                this.compressor.process(this.drumBuffer);
            }

            Arrays.fill(this.mixBuffer, 0.0F);
            this.beatPlayer.render(this.mixBuffer);
            if(this.threaded) {
                synchronized(this.renderThread) {
                    // Waits until the block is ready. An InterruptedException is printed and
                    // waiting continues.
                    while(!this.renderThread.isBlockReady()) {
                        try {
                            this.renderThread.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            float[] rendered = this.renderThread.getOutput();

            for(i = 0; i < this.blockSize; ++i) {
                // The analyzer path is scaled by masterGain, the drum machine is added as is, and
                // the render-thread output is added at 0.4.
                this.outBuffer[i] += this.drumBuffer[i] * this.masterGain + this.mixBuffer[i] + rendered[i] * 0.4F;
            }

            if(this.primaryClock.isLoopRestart()) {
                // Falling 0.003 per render, fadeGain goes from 1 to 0 in about 334 renders. The
                // fade filter's cutoff is locked to that gain.
                this.fadeGain = Math.max(0.0F, this.fadeGain + this.fadeStep);
                this.fadeFilter.lockCutoff(this.fadeGain);
                this.fadeFilter.process(this.outBuffer);
            } else if(this.primaryClock.getMeasure() == 0) {
                this.fadeFilter.locked = false;
                this.fadeGain = 1.0F;
            }

            this.limiter.process(this.outBuffer);

            for(i = 0; i < this.blockSize; ++i) {
                // Scales by 32767 into the 16-bit range.
                output[i] = (short)((int)(this.outBuffer[i] * 32767.0F));
            }
        }

    }

    public final void fillInput(short[] input, int length) {
        // Samples beyond blockSize are ignored. A shorter length leaves the rest of the slot
        // holding older samples.
        int end = Math.min(length, this.blockSize);

        for(int i = 0; i < end; ++i) {
            short sample = input[i];
            this.delayBuffer[this.writePosition + i] = (float)sample * this.inverseShortScale;
        }

        if(!this.delayed) {
            // copy the latest analysis window out of the ring buffer
            boolean contiguous = true;
            int start;
            // Picks the start of the 768-sample window that ends at the block just written. For
            // example, with blockSize 256 at writePosition 512, the block fills 512..767 and the
            // window is 0..767. Any other position, such as 128 with a hop of 128, only advances
            // and skips analysis.
            switch(this.writePosition) {
            case 0:
                start = 512;
                contiguous = false;
                break;
            case 256:
                start = 768;
                contiguous = false;
                break;
            case 512:
                start = 0;
                break;
            case 768:
                start = 256;
                break;
            default:
                this.writePosition = (this.writePosition + this.blockSize) % this.delayBuffer.length;
                return;
            }

            // The start offset was taken from the old position, so advancing here does not affect
            // the copy below.
            this.writePosition = (this.writePosition + this.blockSize) % this.delayBuffer.length;
            if(contiguous) {
                System.arraycopy(this.delayBuffer, start, this.halfBuffer, 0, this.halfBuffer.length);
            } else {
                // Wrapping window example: at writePosition 0, start is 512, so 512 samples come
                // from 512..1023 and the remaining 256 from 0..255.
                int firstPart = this.delayBuffer.length - start;
                end = this.halfBuffer.length - firstPart;
                System.arraycopy(this.delayBuffer, start, this.halfBuffer, 0, firstPart);
                System.arraycopy(this.delayBuffer, 0, this.halfBuffer, firstPart, end);
            }

            this.declicker.repairClipping(this.halfBuffer);
            this.analyzer.processFrame(this.halfBuffer);
        } else if(this.delayed) {
            // Reads blockSize samples starting blockSize behind readPosition and wraps at both
            // ends. For example, readPosition 100 with blockSize 256 starts at 868.
            end = this.readPosition - this.blockSize;
            if(end < 0) {
                end += this.delayBuffer.length;
            }

            for(int i = 0; i < this.blockSize; ++i) {
                this.readBuffer[i] = this.delayBuffer[end];
                ++end;
                end %= this.fullSize;
            }
        }

    }

    public final boolean toggleHalftime() {
        // The primary clock's pause flag serves as the halftime state. Integer halving turns 125
        // bpm into 62.
        boolean paused = this.primaryClock.togglePause();
        if(paused) {
            this.scheduler.setBpm(this.tempo / 2);
        } else {
            this.scheduler.setBpm(this.tempo);
        }

        log.warn("Mixer halftime " + paused);
        return paused;
    }

    /**
     * Starting locks on the analyzer's raw byte buffer around startRecording and returns false.
     * Stopping resets both clocks, finishes recording and returns the scheduler's answer after it
     * takes the detected notes.
     */
    public final boolean setRecording(boolean mode) {
        boolean result = false;
        if(mode) {
            synchronized(this.analyzer.getRawBytes()) {
                log.info("Mixer.setRecording(true) synchronizing on tunebox anal lock");
                this.analyzer.startRecording();
                result = false;
            }
        } else {
            this.primaryClock.reset();
            this.secondaryClock.reset();
            this.analyzer.finishRecording();
            result = this.scheduler.setDetectedNotes(this.analyzer.getNoteDetector().getItems());
        }

        return result;
    }

    public final void setPlaying(boolean playing) {
        this.playing = playing;
        if(!playing) {
            // Stopping releases all 128 MIDI note numbers on the drum machine's synth, so no note
            // keeps sounding.
            SynthPart synth = this.beatPlayer.getSynth();

            for(int i = 0; i < 128; ++i) {
                synth.getSynth().releaseNote(i);
            }
        }

    }

    public final boolean isHalftime() {
        return this.primaryClock.isPaused();
    }

    public final boolean toggleMute(int i) {
        // Index 3 addresses the bass synth and all other indices the drum machine. This call
        // toggles mute.
        return i == 3?this.bassSynth.toggleMute():this.beatPlayer.toggleMute(i);
    }

    public final void saveAnalysis() {
        this.analyzer.saveAnalysis(this.loadTarget);
    }

    public final void setVoiceHeld(boolean held) {
        this.scheduler.setFrozen(held);
    }

    public final boolean isMuted(int i) {
        // Uses the same index mapping as toggleMute.
        return i == 3?this.bassSynth.isMuted():this.beatPlayer.isMuted(i);
    }

    public final synchronized void reset() {
        this.scheduler.reset();
        this.primaryClock.reset();
        this.secondaryClock.reset();
    }

    @Override
    public final void onTotalMeasuresChanged(int totalMeasures) {
        // Only the two clocks are told. The drum machine is not.
        this.primaryClock.setTotalMeasures(totalMeasures);
        this.secondaryClock.setTotalMeasures(totalMeasures);
    }

    public final FugueEngine getScheduler() {
        return this.scheduler;
    }

    public final void setTempo(int bpm) {
        // A tick is one ninety-sixth of a beat at 22050 Hz, so 120 bpm gives 0.5 / 96 * 22050,
        // about 114.84 samples per tick.
        this.interTickInterval = (float)(60.0D / (double)bpm / 96.0D * 22050.0D);
        log.debug("tempo " + bpm + " inter tick interval " + this.interTickInterval);
        this.tempo = bpm;
        this.humanizer.setTempo(bpm);
        EventBus.post(new TempoEvent(bpm));
        // Keeps the scheduler at half the bpm while halftime is on, the same as toggleHalftime.
        if(this.primaryClock.isPaused()) {
            this.scheduler.setBpm(bpm / 2);
        } else {
            this.scheduler.setBpm(bpm);
        }

        this.delayEffect.setTempo(bpm);
        log.info("Mixer.setTempo(). interTickInterval = " + this.interTickInterval);
        this.scheduler.notifyTempo(bpm);
    }

    final PlaybackClock getPrimaryClock() {
        return this.primaryClock;
    }

    final PlaybackClock getSecondaryClock() {
        return this.secondaryClock;
    }

    public final int getTempo() {
        return this.tempo;
    }

    public final boolean toggleBeatRepeat() {
        this.beatRepeat = !this.beatRepeat;
        boolean toggle = this.beatRepeat;
        log.debug("mixer beatRepeat " + toggle);
        this.beatRepeat = toggle;
        // The new value puts both clocks into free-running mode and is also passed to the
        // scheduler.
        this.primaryClock.setFreeRunning(toggle);
        this.secondaryClock.setFreeRunning(toggle);
        this.scheduler.setBeatRepeat(toggle);
        return this.beatRepeat;
    }

    public final AudioAnalyzer getAnalyzer() {
        return this.analyzer;
    }

    public final LowPassFilter getMasterFilter() {
        return this.masterFilter;
    }

    public final boolean toggleDelay() {
        return this.delayEffect.toggle();
    }

    public final OutputFilter getOutputFilter() {
        // Returns the same analyzer de-esser as getDeEsser, typed as an OutputFilter.
        return this.analyzer.getDeEsser();
    }

    public final Reverb getReverb() {
        return this.reverb;
    }

    public final Compressor getCompressor() {
        return this.compressor;
    }

    public final DeEsser getDeEsser() {
        return this.analyzer.getDeEsser();
    }

    final float getVoicePosition() {
        // Reads the scheduler's position field directly.
        return this.scheduler.position;
    }

    public final void fadeOut() {
        // Nothing in this class clears stopped, so the compressor stage stays off after this call.
        this.stopped = true;
        // Workout calls fadeOut when its measured load passes cpuThreshold. The analyzer is also
        // told about the overload.
        this.analyzer.onCpuOverload();
    }

}
