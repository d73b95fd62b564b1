/*
 * Records input audio as a ring of 1380 analysed frames and later resynthesises notes from those
 * frames as sums of harmonic partials. Each call to processFrame windows one hop and transforms it
 * through the VoiceProcessor. It stores the frame's level, the value toPolar returns, a voicing
 * flag with an autocorrelation-based amplitude, and half of the smoothed spectrum in the next ring
 * slot. finishRecording passes the recorded span to the NoteDetector and derives a normalising
 * gain in dB. During playback, addNote and removeFinishedNotes keep the active note list,
 * synthesize overlap-adds one inverse-transformed frame into a ring output buffer, and readOutput
 * drains that buffer.
 */
package com.ellaro.autofugue.engine;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.AudioConstants;
import unnamed.DeEsser;
import unnamed.StorageBackend;

public class AudioAnalyzer
{
  static final com.ellaro.autofugue.util.Logger log = com.ellaro.autofugue.util.LoggerFactory.getLogger(AudioAnalyzer.class);
  /**
   * Ring of analysed frames indexed by writeIndex; NoteDetector reads it with the same modulo-1380
   * wrap.
   */
  final SynthState[] frames;
  final NoteDetector noteDetector;
  /**
   * Newest note first, capped at 12 entries by addNote.
   */
  private final ArrayList activeNotes;
  private final VoiceProcessor spectrumAnalyzer;
  private final SpectralFilter frameFilter;
  private final DeEsser deEsser;
  private final Envelope pitchDetector;
  private final float[] loudnessCurve;
  private final float[] realPart;
  private final float[] outputReal;
  private final float[] imagPart;
  private final float[] outputImag;
  private final float[] windowed;
  /**
   * Ring of 2 * fftSize samples: synthesize adds a frame at readIndex and readOutput consumes from
   * readIndex.
   */
  private final float[] outputBuffer;
  private final float[] spectrum;
  /**
   * Each row holds a partial's frequency in Hz and its level in dB, filled by synthesize for one
   * note at a time.
   */
  private final float[][] harmonicTable;
  final byte[] rawBytes;
  private final float binsPerHz;
  private final float hzPerBin;
  private final int overlap;
  private final int fftSize;
  private final int outputBufferSize;
  private final int halfFftSize;
  private final int hopSize;
  volatile boolean analysisEnabled;
  private float silenceThreshold;
  private int maxSinusoids;
  private int currentIndex;
  private NoteEvent currentNote;
  private float endValue;
  /**
   * Set by finishRecording to 20 * log10(1 / maximum gain) and added to every partial level.
   */
  float normalizerDb;
  private int nextFrame;
  private float startValue;
  private float endSpectrum[];
  private float noteIncrement;
  private int maxHarmonics;
  private float sinusoidGain;
  private float pitch;
  private float harmonicAmp;
  private float harmonicOffset;
  private float fundamentalHz;
  private float harmonicGain;
  private float harmonicHz;
  private int nextIndex;
  private float noteTime; 
  private float noteFraction;
  private float startSpectrum[];
  private int currentFrame;
  private SynthEventListener noteListener;
  private float peakDb;
  private int noteFrameCount; 
  private int voiceCount;
  private int harmonicBin;
  private float volumeCompensation;
  private int harmonicIndex;
  private float binPosition;
  private float deltaValue;
  private volatile int writeIndex;
  volatile int frameCounter;
  volatile int framesRecorded;
  /**
   * Set by onCpuOverload; once true, synthesize no longer runs the de-esser.
   */
  private boolean bypass;
  private float[][] loudnessTable;
  /**
   * Shared read position of the output ring; synthesize writes from it and readOutput advances it.
   */
  private int readIndex;

  AudioAnalyzer(VoiceProcessor processor)
  {
    this.volumeCompensation = 0.0F;
    this.normalizerDb = 0.0F;
    this.peakDb = -99.0F;
    this.writeIndex = 0;
    this.readIndex = 0;
    this.frames = new SynthState[1380];
    this.noteDetector = new NoteDetector();
    this.activeNotes = new ArrayList();

    this.analysisEnabled = true;
    this.rawBytes = new byte[0];
    this.spectrumAnalyzer = processor;
    this.frameFilter = new SpectralFilter();
    this.deEsser = new DeEsser();
    this.pitchDetector = new Envelope();

    // Settings are read once, so later changes to them do not resize these buffers.
    int sampleRate = EngineSettings.getInstance().getSampleRate();
    this.maxSinusoids = EngineSettings.getInstance().getWarmupFrames();
    this.overlap = EngineSettings.getInstance().getGroupSize();
    this.fftSize = EngineSettings.getInstance().getFrameSize();
    this.silenceThreshold = EngineSettings.getInstance().getFloorDb();

    // For example, fftSize 1024 and overlap 4 give halfFftSize 512, hopSize 256 and an output ring
    // of 2048.
    this.halfFftSize = (fftSize / 2);
    this.hopSize = (fftSize / overlap);
    this.outputBufferSize = 2 * fftSize;

    this.hzPerBin = ((float)sampleRate / fftSize);
    this.binsPerHz = ((float)fftSize / sampleRate);

    this.spectrum = new float[fftSize / 2];
    this.harmonicTable = new float[maxSinusoids][2];
    this.outputBuffer = new float[outputBufferSize];
    this.loudnessCurve = new float[fftSize / 2];
    this.realPart = new float[fftSize];
    this.imagPart = new float[fftSize];
    this.outputReal = new float[fftSize];
    this.outputImag = new float[fftSize];
    this.windowed = new float[fftSize];

    // Every slot is preallocated so processFrame only overwrites existing objects.
    for (int i = 0; i < 1380; i++)
      this.frames[i] = new SynthState(fftSize);
    this.loudnessTable = EngineSettings.getInstance().getCurves();
    // Linear interpolation of the loudness table at each bin frequency
    for (int j = 0; j < halfFftSize; j++)
    {
      float freq = j * hzPerBin;
      int k = 0;
      float freqLow = loudnessTable[0][0];
      // Stops at the first table entry whose frequency exceeds the bin frequency, so the table
      // must start at or below 0 Hz (k is at least 1 at bin 0) and must end above the highest bin
      // frequency.
      while (freqLow <= freq)
      {
        k++;
        freqLow = loudnessTable[k][0];
      }
      float freqHigh = loudnessTable[k][0];
      float magHigh = loudnessTable[k][1];
      freqLow = loudnessTable[(-1 + k)][0];
      float magLow = loudnessTable[(-1 + k)][1];
      // For example, freq 150 between entries 100 Hz (-10) and 200 Hz (-20) gives ratio 0.5 and a
      // curve value of -15.
      float ratio = (freq - freqHigh) / (freqLow - freqHigh);
      loudnessCurve[j] = (ratio * magLow + (1.0F - ratio) * magHigh);
    }
  }

  /**
   * The index is not wrapped, so callers must pass 0..1379.
   */
  public final SynthState getFrame(int index)
  {
    return this.frames[index];
  }

  /**
   * Returns null for a null location; otherwise it returns the started daemon thread running
   * RecoverAnalysisTask on this analyzer.
   */
  public final Thread startRecovery(StorageBackend location, MixerHolder callback)
  {
    log.info("recoveringAnalysis " + new Exception().getStackTrace());
    Thread thread;
    if (location == null)
    {
      log.warn("Recovering analysis aborted, null storage location provided");
      thread = null;
    }
    else
    {
      RecoverAnalysisTask task = new RecoverAnalysisTask(this, location, callback);
      thread = new Thread(task);
      thread.setDaemon(true);
      thread.start();
    }
    return thread;
  }

  /**
   * Produces one output frame: it builds a spectral envelope from the recorded frames of the first
   * active note, fits harmonic partials for each active note, inverse-transforms their sum and
   * overlap-adds it into outputBuffer.
   */
  public final void synthesize()
  {
    // With no detected notes the whole output ring is cleared and nothing is rendered.
    if ((this.noteDetector.getItems() == null) || (this.noteDetector.getItems().isEmpty()))
    {
      Arrays.fill(this.outputBuffer, 0.0F);
      return;
    }
    Arrays.fill(this.outputReal, 0.0F);
    Arrays.fill(this.outputImag, 0.0F);
    // Partials are shared among voices; for example, maxSinusoids 64 with 3 notes gives 21 each,
    // and the cap keeps the count below the harmonicTable size.
    this.voiceCount = this.activeNotes.size();
    if (this.voiceCount == 0)
      this.maxHarmonics = this.maxSinusoids;
    else
      this.maxHarmonics = (this.maxSinusoids / this.voiceCount);
    this.maxHarmonics = Math.min(-1 + this.maxSinusoids, this.maxHarmonics);
    this.spectrumAnalyzer.release();
    
    if (activeNotes.size() > 0)
    {
      // The envelope comes only from the newest note (index 0), and every voice in the loop below
      // samples this same spectrum.
      currentNote = ((NoteEvent)this.activeNotes.get(0));
      noteTime = currentNote.getPosition();
      // For example, position 5.25 over 4 event frames gives currentIndex 1, nextIndex 2 and a
      // blend of 25% towards the next frame.
      noteFraction = (noteTime - (int)noteTime);
      noteFrameCount = currentNote.getNote().events.size();
      // Returning here leaves outputBuffer untouched for this call.
      if (noteFrameCount == 0)
        return;
      currentIndex = ((int)noteTime % noteFrameCount);
      nextIndex = ((1 + currentIndex) % this.noteFrameCount);
      currentFrame = ((Integer)currentNote.getNote().events.get(currentIndex));
      nextFrame = ((Integer)currentNote.getNote().events.get(nextIndex));
      startSpectrum = this.frames[currentFrame].leftBuffer;
      endSpectrum = this.frames[nextFrame].leftBuffer;
      // Starts far below any real level so the first bin always replaces it.
      peakDb = -9999.0F;
      // Interpolate between the spectra of the two nearest frames
      for (int bin = 0; bin < fftSize / 2; bin++)
      {
        startValue = startSpectrum[bin];
        endValue = endSpectrum[bin];
        deltaValue = endValue - startValue;
        spectrum[bin] = (startValue + deltaValue * noteFraction);
        this.peakDb = Math.max(this.peakDb, this.spectrum[bin]);
      }
      float[] spectrumRef = this.spectrum;
      // Suppressed bins get the lower of -31 and the envelope peak.
      float minValue = Math.min(-31.0F, this.peakDb);
      // With hzPerBin 25, roundBin is 10: bins 0 to 10 take minValue and bins 11, 12 and 13 keep
      // 25%, 50% and 75% of their own value.
      int roundBin = Math.round(250.0F / this.hzPerBin);
      // Suppress bins below 250 Hz and fade back in over the next bins
      for (int bin = 0; bin < 120; bin++)
      {
        if (bin <= roundBin)
        {
          spectrumRef[bin] = minValue;
        }
        else if ((bin > roundBin) && (bin < roundBin + 4))
        {
          float fade = (bin - roundBin) * 0.25F;
          spectrumRef[bin] = (fade * spectrumRef[bin] + minValue * (1.0F - fade));
        }
      }
    }
    // At most getPaddingFrames notes are rendered, taken newest first.
    for (int noteIndex = 0; (noteIndex < activeNotes.size()) && (noteIndex < EngineSettings.getInstance().getPaddingFrames()); noteIndex++)
    {
      currentNote = ((NoteEvent)this.activeNotes.get(noteIndex));
      noteTime = this.currentNote.getPosition();
      noteFrameCount = currentNote.getNote().events.size();
      if (noteFrameCount == 0)
      {
        // A note with no event frames is not rendered; the listener is told to reset instead.
        this.noteListener.onReset();
      }
      else
      {
        // Each call advances the note's position by getVolume.
        noteIncrement = this.currentNote.getVolume();
        noteTime += noteIncrement;
        // When the position reaches getNoteCount, the listener gets the note and the position is
        // not stored, but the note is still rendered this frame.
        if (noteTime >= this.currentNote.getNoteCount())
          this.noteListener.onEvent(this.currentNote);
        else
          this.currentNote.setPosition(noteTime);
        // Notes above 60 get a boost; for example, 70 gives 4 + 3 * (12 / 12) = 7, before
        // volumeCompensation is added.
        this.sinusoidGain = 4.0F;
        this.pitch = this.currentNote.velocity;
        if (this.pitch > 60.0F)
          this.sinusoidGain += 3.0F * ((this.pitch - 58.0F) / 12.0F);
        this.sinusoidGain += this.volumeCompensation;
        // Equal-tempered mapping with 57 at 220 Hz, so 69 gives 440 Hz.
        this.fundamentalHz = ((float)(220.0D * Math.pow(2.0D, (this.pitch - 57.0F) / 12.0F)));
        this.harmonicIndex = 1;
        this.harmonicHz = 0.0F;
        this.harmonicGain = -0.1F;
        // Low notes fall off faster per partial; for example, 36 gives -0.1 - 0.15 = -0.25 dB per
        // written harmonic.
        if (this.pitch <= 48.0F)
          this.harmonicGain = ((float)(this.harmonicGain + -0.15D * ((48.0F - this.pitch) / 12.0F)));
        this.harmonicOffset = 0.0F;
        // Skipped harmonics take no table slot, so only the written slots are rendered.
        int harmonicCount = 0;
        // Harmonics are taken in order until one passes maxFrequency, the index reaches
        // maxHarmonics, or the bin comes within two of the top bin.
        while ((this.harmonicHz < AudioConstants.maxFrequency) && (this.harmonicIndex < this.maxHarmonics))
        {
          this.harmonicHz = (this.fundamentalHz * this.harmonicIndex);
          this.binPosition = (this.harmonicHz * this.binsPerHz);
          // The harmonic frequency is rounded to the nearest bin, and that bin's envelope level is
          // used.
          this.harmonicBin = ((int)(0.5D + this.binPosition));
          if (this.harmonicBin >= -2 + this.halfFftSize)
            break;
          this.harmonicAmp = this.spectrum[this.harmonicBin];
          // Bins at or above -1 dB are passed over without using a table row or adding to the
          // offset.
          if (this.harmonicAmp >= -1.0F)
          {
            harmonicIndex += 1;
          }
          else
          {
            this.harmonicTable[harmonicCount][0] = this.harmonicHz;
            // The level is the envelope value plus an offset that grows by harmonicGain per
            // written partial, so with -0.1 the third written partial is lowered by 0.2 dB.
            this.harmonicTable[harmonicCount++][1] = (this.harmonicAmp + this.harmonicOffset + this.normalizerDb);
            this.harmonicOffset += this.harmonicGain;
            this.harmonicIndex += 1;
          }
        }
        // harmonicCount tells the renderer how many rows are valid, since rows past it hold data
        // from earlier notes.
        this.spectrumAnalyzer.renderPartials(this.harmonicTable, this.outputReal, this.outputImag, harmonicCount, this.sinusoidGain, noteIndex);
      }
    }
    this.outputReal[0] *= 2.0F;
    if (!bypass)
      this.deEsser.process(this.outputReal, this.outputImag);
    this.spectrumAnalyzer.inverseFft(this.outputReal, this.outputImag, this.fftSize);
    // Overlap-add: the fftSize samples land at readIndex and wrap around the 2 * fftSize ring.
    for (int i = 0; i < this.fftSize; i++)
      this.outputBuffer[((i + this.readIndex) % this.outputBufferSize)] += this.outputReal[i];
  }

  /**
   * Sets a temporary gain boost near the start and end of each beat's tick range; for example,
   * tick 0 on beat 0 gives 3, tick 3 on another beat gives 0.375, and tick 97 gives 0.5.
   */
  public final void applySettings(PlaybackClock clock)
  {
    int beat = clock.getBeat();
    int tick = clock.getTick();
    this.volumeCompensation = 0.0F;
    float factor = 1.5F;
    if (tick < 20)
    {
      if (beat == 0)
        factor = 3.0F;
      this.volumeCompensation = (factor / (tick + 1));
    }
    if (tick > 92)
      this.volumeCompensation = (factor / (100 - tick));
  }

  /**
   * New notes go to the front; when more than 12 are held, the oldest ones at the end are dropped.
   */
  public final void addNote(NoteEvent event)
  {
    this.activeNotes.add(0, event);
    while (this.activeNotes.size() > 12)
      this.activeNotes.remove(12);
  }

  final void setListener(SynthEventListener listener)
  {
    this.noteListener = listener;
  }

  /**
   * A null location only logs; otherwise the save runs on a new minimum-priority, non-daemon
   * thread.
   */
  public final void saveAnalysis(StorageBackend location)
  {
    if (location == null)
    {
      log.warn("Storing analysis aborted, null storage location provided");
    }
    else
    {
      PersistAnalysisTask task = new PersistAnalysisTask(this, location);
      Thread thread = new Thread(task);
      thread.setPriority(1);
      thread.start();
    }
  }

  /**
   * Analyses one input hop into the next ring slot; samples must hold at least hopSize + fftSize
   * values.
   */
  public final void processFrame(float[] samples)
  {
    // The slot advances before writing, so after startRecording the first frame goes to slot 1.
    this.writeIndex += 1;
    this.framesRecorded += 1;
    this.writeIndex %= 1380;
    System.arraycopy(samples, this.hopSize, this.windowed, 0, this.fftSize);
    float level = this.spectrumAnalyzer.windowFrame(this.windowed, this.realPart, this.fftSize);
    // Non-finite levels are forced just below silenceThreshold, which marks the frame unvoiced.
    if ((Float.isInfinite(level)) || (Float.isNaN(level)))
      level = this.silenceThreshold - 1.0F;
    SynthState frame = this.frames[this.writeIndex];
    frame.pitch = level;
    // The transform runs in place on realPart and imagPart, so the imaginary input is cleared for
    // each frame.
    Arrays.fill(this.imagPart, 0.0F);
    this.spectrumAnalyzer.forwardFft(this.realPart, this.imagPart, this.fftSize);
    this.frameFilter.filterSpectrum(frame, this.realPart, this.imagPart);
    frame.pan = this.spectrumAnalyzer.toPolar(this.realPart, this.imagPart, this.fftSize);
    boolean voiced;
    float amplitude;
    // Only the voicing flag depends on the level here; the amplitude is found by the detector
    // below.
    if (level >= silenceThreshold)
    {
      amplitude = 0.0F;
      voiced = true;
    }
    else
    {
      amplitude = 0.0F;
      voiced = false;
    }
    if (voiced)
    {
      // Autocorrelation pitch detection on the filtered, downsampled input
      Envelope detector = this.pitchDetector;
      // Detection reads samples from index 0 over the full array, not the fftSize slice copied
      // above.
      float[] x = samples;
      int inputLength = x.length;
      float y1 = 0.0F;
      float y2 = 0.0F;
      Arrays.fill(detector.bandA, 0.0F);
      float frac = 0.0F;
      for (int i = 0; i < inputLength; i++)
      {
        float xi = x[i];
        float y1Prev = y1;
        float y2Prev = y2;
        // Two cascaded one-pole stages using the detector's wet and feedback coefficients.
        y1 = detector.wet * xi - detector.feedback * y1Prev;
        y2 = detector.wet * y1 - detector.feedback * y2Prev;
        // frac grows by 0.5 per sample, so each pair of filtered samples is summed into one bandA
        // cell, halving the rate; bandA must hold at least half of inputLength cells.
        int f = (int)frac;
        detector.bandA[f] += y2;
        frac += 0.5F;
      }
      // -1 marks lags that have not been scored yet; later steps test for this value.
      for (int i = 0; i < 170; i++)
      {
        detector.bandB[i] = -1.0F;
      }
      int bestOffset = 0;
      boolean risingEdge = false;
      boolean skipNext = false;
      float bestLevel = -1.0F;
      int lag = 12;
      while (true)
      {
        if (lag >= 170)
        {
          bestOffset = 0;
          break;
        }
        float sumBSq = 0.0F;
        float sumASq = 0.0F;
        float sumAB = 0.0F;
        // Compares 169 cells ending at bandA[383] with the same span shifted back by lag, so bandA
        // needs at least 384 cells.
        for (int j = 1; j < 170; j++)
        {
          float sampleA = detector.bandA[384 - j];
          float sampleB = detector.bandA[384 - j - lag];
          sumAB += sampleA * sampleB;
          sumBSq += sampleB * sampleB;
          sumASq += sampleA * sampleA;
        }
        float normA = (float)Math.sqrt(sumASq);
        // Normalised correlation, so scores lie between -1 and 1.
        float autocorrelationScore = sumAB / ((float)Math.sqrt(sumBSq) * normA);
        detector.bandB[lag] = autocorrelationScore;
        if (autocorrelationScore > bestLevel)
        {
          bestOffset = lag;
          bestLevel = autocorrelationScore;
        }
        if ((!risingEdge) && (autocorrelationScore > 1.0F - detector.attack))
          risingEdge = true;
        // Once a score has passed 1 - attack, the search stops at the first lag where the score
        // falls, which means it has just passed that peak.
        if ((risingEdge) && (autocorrelationScore < detector.bandB[(lag - 1)]))
          break;
        int stride;
        if (skipNext)
        {
          skipNext = false;
          stride = 1;
        }
        else
        {
          // Rising scores at or above release step by 1; otherwise the lag jumps ahead, for
          // example by 60 * 0.0333 + 4 = 6 at lag 60.
          stride = (!(autocorrelationScore < detector.release) && !(autocorrelationScore < detector.bandB[(lag - 1)])) ? 1 : (int)(lag * 0.033333335F + 4.0F);
          // After a jump lands on a good score, the search backs up 2 lags and then moves by 1, so
          // the unscored neighbours are filled in.
          if ((autocorrelationScore > detector.release) && (detector.bandB[(lag - 1)] == -1.0F))
          {
            skipNext = true;
            stride = -2;
          }
        }
        lag = stride + lag;
      }
      detector.gain = bestLevel;
      if (bestLevel >= detector.release)
      {
        // Picks the first local maximum within attack of the best score, which favours the
        // shortest matching lag.
        int numBins = 168;
        float prevPrevVal = detector.bandB[10];
        float prevVal = detector.bandB[11];
        for (int i = 12; i < numBins; i++)
        {
          float currentVal = detector.bandB[i];
          if (prevVal > bestLevel - detector.attack)
          {
            if ((prevVal >= prevPrevVal) && (prevVal >= currentVal))
            {
              bestOffset = i - 1;
              break;
            }
          }
          prevPrevVal = prevVal;
          prevVal = currentVal;
        }
        float refinedLag = 0.0F;
        // If bestOffset is 0, refinedLag stays 0 and the frame is marked unvoiced below.
        if (bestOffset != 0)
        {
          // Parabolic interpolation of the peak around bestOffset
          float x0 = detector.bandB[(bestOffset - 1)];
          float x1 = detector.bandB[bestOffset];
          float x2 = detector.bandB[(bestOffset + 1)];
          int prevOffset = bestOffset - 1;
          int nextOffset = bestOffset + 1;
          float x0_sq = prevOffset * prevOffset;
          float x1_sq = bestOffset * bestOffset;
          float x2_sq = nextOffset * nextOffset;
          float denominator = (prevOffset - bestOffset) * (prevOffset - nextOffset) * (bestOffset - nextOffset);
          float linear = (x2 - x0) * x1_sq + x2_sq * (x0 - x1) + x0_sq * (x1 - x2);
          float curvature = nextOffset * (x1 - x0) + bestOffset * (x0 - x2) + prevOffset * (x2 - x1);
          // Vertex of the parabola through the three scores; for example, 0.8, 0.9 and 0.85 at
          // lags 49, 50 and 51 give about 50.17.
          refinedLag = -(linear / denominator) / (2.0F * (curvature / denominator));
        }
        if (refinedLag < 1.0F)
        {
          voiced = false;
          amplitude = 0.0F;
        }
        else
        {
          // Larger lags give smaller values; a refined lag of 50.17 gives about 219.8.
          amplitude = 11025.0F / refinedLag;
        }
      }
      else
      {
        voiced = false;
        amplitude = 0.0F;
      }
    }
    frame.enabled = voiced;
    frame.amplitude = amplitude;
    // The spectrum is smoothed before its lower half is stored for synthesize to interpolate.
    this.spectrumAnalyzer.smoothSpectrum(this.realPart, this.imagPart, this.fftSize);
    System.arraycopy(this.realPart, 0, frame.leftBuffer, 0, this.halfFftSize);
  }

  public final ArrayList getActiveNotes()
  {
    return this.activeNotes;
  }

  /**
   * output.length must not exceed fftSize; each sample read also clears the cell fftSize ahead,
   * which is the tail the next synthesize call adds into after readIndex advances.
   */
  public final void readOutput(float[] output)
  {
    int length = output.length;
    int clearOffset = fftSize + readIndex;
    for (int k = 0; k < length; k++)
    {
      output[k] = outputBuffer[((k + readIndex) % outputBufferSize)];
      outputBuffer[((clearOffset + k) % outputBufferSize)] = 0.0F;
    }
    readIndex += output.length;
    readIndex %= outputBufferSize;
  }

  /**
   * Removes every note whose index is at or below the given value; i is decremented so the element
   * shifted into slot i is checked.
   */
  public final void removeFinishedNotes(int index)
  {
    for (int i = 0; i < activeNotes.size(); i++)
      if (((NoteEvent)this.activeNotes.get(i)).index <= index)
      {
        this.activeNotes.remove(i);
        i--;
      }
  }

  /**
   * Resets the ring write position; frames from an earlier take stay in the ring until they are
   * overwritten.
   */
  public final void startRecording()
  {
    log.info("Starting recording input");
    this.spectrumAnalyzer.reset();
    this.writeIndex = 0;
    this.framesRecorded = 0;
  }

  /**
   * Picks the last framesRecorded - 6 frames ending at writeIndex; for example, writeIndex 10 with
   * 1380 or more frames recorded gives 1374 frames starting at slot 16.
   */
  public final void finishRecording()
  {
    int lastWritten = this.writeIndex;
    if (this.framesRecorded > 1380)
      this.framesRecorded = 1380;
    this.framesRecorded -= 6;
    if (this.framesRecorded > 1380)
      this.framesRecorded = 1379;
    int startIndex = lastWritten - this.framesRecorded;
    if (startIndex < 0)
      startIndex = startIndex + 1380;
    this.frameCounter = startIndex;
    this.noteDetector.detectNotes(this.frames, startIndex, this.framesRecorded);
    float maxAmplitude = this.spectrumAnalyzer.getGain();
    log.info("max amp " + Float.toString(maxAmplitude));
    // For example, a maximum gain of 0.5 gives about +6.02 dB.
    this.normalizerDb = (1.0F / maxAmplitude);
    this.normalizerDb = ((float)(20.0D * Math.log10(this.normalizerDb)));
    log.info("normalizer " + Float.toString(this.normalizerDb) + " dB");
  }

  final DeEsser getDeEsser()
  {
    return this.deEsser;
  }

  final ItemProvider getNoteDetector()
  {
    return this.noteDetector;
  }

  /**
   * Only clears the flag; no thread is stopped here.
   */
  public final void stop()
  {
    this.analysisEnabled = false;
  }

  final byte[] getRawBytes()
  {
    return this.rawBytes;
  }

  /**
   * Halves the partial budget; harmonicTable keeps its original size, which is still large enough.
   */
  public final void onCpuOverload()
  {
    this.bypass = true;
    log.warn("Audio CPU is high! Let's cut maxSinusoids in half.");
    this.maxSinusoids = (EngineSettings.getInstance().getWarmupFrames() / 2);
  }
}
